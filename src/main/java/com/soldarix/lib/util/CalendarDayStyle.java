package com.soldarix.lib.util;

import java.text.DateFormatSymbols;

/**
 * Shared look of the calendar views. Week days use Calendar numbering, 1 for Sunday to 7 for
 * Saturday.
 */
public class CalendarDayStyle {

	private static final int COLOR_FRAME_HEADER = 0xff404040;

	/**
	 * Short name of the week day in the default locale, e.g. "Sun" for 1.
	 */
	public static String getWeekDayName(int weekDay) {
		return new DateFormatSymbols().getShortWeekdays()[weekDay];
	}

	public static int getColorFrameHeader() {
		return COLOR_FRAME_HEADER;
	}

	/**
	 * Week day shown in the given header column (0 to 6) when weeks start on firstDayOfWeek.
	 */
	public static int getWeekDay(int column, int firstDayOfWeek) {
		return ((firstDayOfWeek - 1 + column) % 7) + 1;
	}
}
