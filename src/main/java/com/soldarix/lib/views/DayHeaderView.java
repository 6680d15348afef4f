/*
 * Draws one weekday header cell: a frame-colored rectangle inset by one pixel, with the weekday
 * name centered on it. Saturday text is light blue, Sunday red, and other days white. Nothing is
 * drawn until setData supplies a weekday. The cell's size is fixed by the LinearLayout params
 * given at construction.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.soldarix.lib.R;
import com.soldarix.lib.util.CalendarDayStyle;

import java.util.Calendar;

public class DayHeaderView extends View {

	private Paint mpt = new Paint();
	private RectF mrect = new RectF();
	/**
	 * -1 means no day has been set, and drawDayHeader returns without drawing.
	 */
	private int miWeekDay = -1;
	private int miHoliday = -1;

	private static final int miDayHeaderFontSize = 16;

	public DayHeaderView(Context context, int iWidth, int iHeight) {
		super(context);

		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	/**
	 * iWeekDay follows Calendar numbering, 1 for Sunday and 7 for Saturday.
	 */
	public void setData(int iWeekDay) {
		miWeekDay = iWeekDay;

		// holiday marker: 7 for Saturday, 8 for Sunday
		miHoliday = -1;
		// Any other weekday leaves miHoliday at -1, which selects the white text color.
		switch (iWeekDay) {
		case Calendar.SATURDAY:
			miHoliday = 7;
			break;
		case Calendar.SUNDAY:
			miHoliday = 8;
			break;
		}
	}

	private void drawDayHeader(Canvas canvas) {
		if (miWeekDay == -1) {
			return;
		}

		mpt.setColor(CalendarDayStyle.getColorFrameHeader());
		canvas.drawRect(mrect, mpt);

		// A null typeface selects the default typeface.
		mpt.setTypeface(null);

		mpt.setTextSize(miDayHeaderFontSize);
		mpt.setAntiAlias(true);
		// The baseline is placed one text height below the rect top. For example, an ascent of -15
		// and a descent of 4 give a height of 19, so text is drawn at top + 18.
		int iTextPosY = getTextHeight();

		String sDayName = CalendarDayStyle.getWeekDayName(miWeekDay);
		int textColor;
		if (miHoliday == 7) {
			textColor = getContext().getResources().getColor(
					R.color.calendar_lightblue);
		} else if (miHoliday == 8) {
			textColor = Color.RED;
		} else {
			textColor = getContext().getResources().getColor(
					R.color.eden_white);
		}
		mpt.setColor(textColor);
		mpt.setFakeBoldText(true);
		// Half the rect width minus half the text width centers the name. For example, left 1,
		// width 98 and text width 30 give 1 + 49 - 15 = 35.
		int iDayNamePosX = (int) mrect.left + ((int) mrect.width() >> 1)
				- ((int) mpt.measureText(sDayName) >> 1);
		canvas.drawText(sDayName, iDayNamePosX, mrect.top + iTextPosY - 1, mpt);
	}

	private int getTextHeight() {

		return (int) (-mpt.ascent() + mpt.descent());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The rect is rebuilt from the current size on each draw, then shrunk by 1 on every side,
		// leaving a one-pixel margin around the filled area.
		mrect.set(0, 0, getWidth(), getHeight());
		mrect.inset(1, 1);

		drawDayHeader(canvas);
	}
}
