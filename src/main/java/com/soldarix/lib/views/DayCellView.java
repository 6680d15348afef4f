package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One day of the month grid: the day number on a frame, greyed out for days outside the shown
 * month, red on Sundays and holidays, blue on Saturdays.
 */
public class DayCellView extends View {

	private static final int COLOR_FRAME = Color.WHITE;
	private static final int COLOR_FRAME_OTHER_MONTH = 0xffeeeeee;
	private static final int COLOR_FRAME_TODAY = 0xffffe08a;
	private static final int COLOR_FRAME_SELECTED = 0xff99ccff;
	private static final int COLOR_BORDER = 0xffcccccc;

	private Paint mpt = new Paint();
	private RectF mrect = new RectF();

	private int miYear = 0;
	private int miMonth = 0;
	private int miDay = -1;
	private boolean mbToday = false;
	private int miHoliday = 0;
	private boolean mbHoliday = false;
	private int miDisplayedMonth = 0;
	private boolean mbSelected = false;

	public DayCellView(Context context, int iWidth, int iHeight) {
		super(context);

		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	/**
	 * iHoliday is 7 for Saturday, 8 for Sunday and 0 otherwise; bHoliday is also set on January 1.
	 * iDisplayedMonth is the month the grid shows, so days of other months are greyed out.
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, int iHoliday,
			boolean bHoliday, int iDisplayedMonth) {
		miYear = iYear;
		miMonth = iMonth;
		miDay = iDay;
		mbToday = bToday;
		miHoliday = iHoliday;
		mbHoliday = bHoliday;
		miDisplayedMonth = iDisplayedMonth;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		mbSelected = selected;
		invalidate();
	}

	public boolean getSelected() {
		return mbSelected;
	}

	private boolean isInDisplayedMonth() {
		return miMonth == miDisplayedMonth;
	}

	private int getFrameColor() {
		if (mbSelected) {
			return COLOR_FRAME_SELECTED;
		}
		if (mbToday) {
			return COLOR_FRAME_TODAY;
		}
		if (!isInDisplayedMonth()) {
			return COLOR_FRAME_OTHER_MONTH;
		}
		return COLOR_FRAME;
	}

	private int getTextColor() {
		if (!isInDisplayedMonth()) {
			return Color.GRAY;
		}
		// January 1 keeps its weekday value but is flagged, so it is red like a Sunday.
		if (miHoliday == 8 || (mbHoliday && miHoliday != 7)) {
			return Color.RED;
		}
		if (miHoliday == 7) {
			return Color.BLUE;
		}
		return Color.BLACK;
	}

	private void drawDayCell(Canvas canvas) {
		// Draws nothing until setData has been called.
		if (miDay == -1) {
			return;
		}

		mpt.setAntiAlias(true);
		mpt.setStyle(Paint.Style.FILL);
		mpt.setColor(COLOR_BORDER);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mpt);

		mpt.setColor(getFrameColor());
		canvas.drawRect(mrect, mpt);

		String sDay = String.valueOf(miDay);
		mpt.setTypeface(null);
		mpt.setFakeBoldText(mbToday);
		mpt.setTextSize(mrect.height() * 0.5f);
		mpt.setColor(getTextColor());

		float fPosX = mrect.centerX() - mpt.measureText(sDay) / 2;
		// Baseline placed so the text is centred vertically between ascent and descent.
		float fPosY = mrect.centerY() - (mpt.ascent() + mpt.descent()) / 2;
		canvas.drawText(sDay, fPosX, fPosY, mpt);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mrect.set(0, 0, getWidth(), getHeight());
		// A one-pixel inset leaves a border line between the cells.
		mrect.inset(1, 1);

		drawDayCell(canvas);
	}
}
