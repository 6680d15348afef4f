/*
 * Shows a month grid: a header row of seven weekday names above six rows of seven DayCellView
 * cells, starting on the weekday held in miFirstDayOfWeek. Build creates the views once and fills
 * them. updateCalendar refills the 42 cells in place from mcalStartDate, marking today, weekends,
 * the first of January and the selected date. The previous, today and next methods move
 * mcalStartDate to another month and realign it with UpdateStartDateForMonth before refilling. A
 * Handler message is scheduled for the next local midnight; it calls reBuild and schedules itself
 * again, and it is cancelled on detach and rescheduled on attach.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.soldarix.lib.util.CalendarDayStyle;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarView extends LinearLayout
{
	private static final String TAG = "CalendarView";
	/**
	 * Overwritten with the milliseconds until the next midnight before each scheduling.
	 */
	private long TIME_INTERVAL = 5000;

	private static final int TIME_MSG = 0;

	private int mPercent = 0;

	/**
	 * Cell size and total width start at 38 and 266 px, but both are recomputed in the constructor
	 * and in onLayout.
	 */
	private int miDayCellSize = 38;
	private int miDayHeaderHeight = 24;
	private int miTotalWidth = miDayCellSize * 7;

	private Context mContext = null;

	private ArrayList<DayCellView> mlistDays = null;

	private Calendar mcalStartDate = null;
	private Calendar mcalToday = null;
	private Calendar mcalCalendar = null;
	private Calendar mcalSelected = null;

	private int miFirstDayOfWeek;
	private int miMonthViewCurrentMonth;
	private int miMonthViewCurrentYear;

	private LinearLayout mlayContent = null;

	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;

		// A third of the screen width; e.g. 1080 px gives a total of 360 and cells of 51 px, since
		// integer division drops the remainder.
		miTotalWidth = mContext.getResources().getDisplayMetrics().widthPixels * 1 / 3 ;
		miDayCellSize = miTotalWidth / 7;

		// Build creates the cell list and content layout that reBuild and updateCalendar reuse
		// later.
		Build();
		
		// Delay until the next midnight, when the date changes.
		TIME_INTERVAL = getMiliTimeFromNowToTomorow();
		Log.d("TIME", "TIME_INTERVAL = " + TIME_INTERVAL);
		// Scheduled here and again in onAttachedToWindow, which first removes this pending message
		// so that only one stays queued.
		handler.sendEmptyMessageDelayed(TIME_MSG, TIME_INTERVAL);
	}
	
	public long getMiliTimeFromNowToTomorow()
	{
		// cal2 becomes tomorrow at 00:00:00.000 local time; e.g. at 22:30 the result is 5,400,000
		// ms.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
	    cal2.add(Calendar.DATE, 1);
	    cal2.set(Calendar.HOUR_OF_DAY, 0);
	    cal2.set(Calendar.MINUTE, 0);
	    cal2.set(Calendar.SECOND, 0);
	    cal2.set(Calendar.MILLISECOND, 0);
	    
	    // Time left from now until the next midnight.
	    return cal2.getTimeInMillis() - cal1.getTimeInMillis();
	}

	public CalendarView(Context main)
	{
		this(main, null);
	}

	public void setIDayCellSize(int width)
	{
		// Only affects cells created afterwards, and onLayout overwrites this value.
		miDayCellSize = width;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Log.d("onDraw", "Test onDraw");
	}

	/**
	 * rebuild when date changes
	 */
	public void reBuild()
	{
		// Unlike Build, keeps the existing views and cells and only resets the dates: the
		// selection is cleared and the grid moves to the current month, while miFirstDayOfWeek is
		// kept.
		mcalStartDate = Calendar.getInstance();
		mcalSelected = Calendar.getInstance();
		mcalCalendar = Calendar.getInstance();
		mcalToday = Calendar.getInstance();

		miMonthViewCurrentMonth = 0;
		miMonthViewCurrentYear = 0;

		// Time 0 marks "no selection"; getCalendarStartDate and updateCalendar both test for it.
		mcalSelected.setTimeInMillis(0);

		mcalStartDate = getCalendarStartDate();
		DayCellView daySelected = updateCalendar();

		if (daySelected != null)
		{
			daySelected.requestFocus();
		}
	}

	public void Build()
	{
		// The order matters: the list must exist before generateContentView fills it with cells,
		// and the cells must exist before updateCalendar writes dates into them.
		mlistDays = new ArrayList<DayCellView>();

		mcalStartDate = Calendar.getInstance();
		mcalSelected = Calendar.getInstance();
		mcalCalendar = Calendar.getInstance();
		mcalToday = Calendar.getInstance();

		mlayContent = new LinearLayout(mContext);

		miMonthViewCurrentMonth = 0;
		miMonthViewCurrentYear = 0;

		mcalSelected.setTimeInMillis(0);
		// Must be set before generateContentView, because the header row reads it to label the
		// days.
		miFirstDayOfWeek = Calendar.SUNDAY;

		generateContentView();

		mcalStartDate = getCalendarStartDate();
		DayCellView daySelected = updateCalendar();

		if (daySelected != null)
		{
			daySelected.requestFocus();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Recomputed from the laid-out width; e.g. a 700 px width gives 100 px cells. Cells that
		// are already built are not resized here.
		miDayCellSize = (r - l) / 7;
		miTotalWidth = miDayCellSize * 7;

		Log.d(TAG, "cell size " + miDayCellSize + " total width " + miTotalWidth);
	}

	/**
	 * Return the base view for this widget.
	 * 
	 * @return The root of the main layout of the widget.
	 */
	public View getMainView()
	{
		return this;
	}

	/**
	 * Create layout with specified settings.
	 * 
	 * @param iOrientation Desired orientation of layout: VERTICAL - 1, HORIZONTAL - 0
	 * @return The created layout.
	 */
	public LinearLayout createLayout(int iOrientation)
	{
		LinearLayout lay = new LinearLayout(mContext);
		lay.setLayoutParams(new LinearLayout.LayoutParams
							(
								LinearLayout.LayoutParams.FILL_PARENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT
							));
		lay.setOrientation(iOrientation);
		
		
		return lay;
	}

	/**
	 * Set up this widget's own layout.
	 * 
	 * @param iOrientation Desired orientation of layout: VERTICAL - 1, HORIZONTAL - 0
	 */
	private void setupLayout(int iOrientation)
	{
		setLayoutParams(new LinearLayout.LayoutParams
							(
									LinearLayout.LayoutParams.FILL_PARENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT
							));
		setOrientation(iOrientation);
		setVerticalGravity(Gravity.CENTER_VERTICAL);
		
	}

	/**
	 * Create the main content for the widget.
	 */
	public void generateContentView()
	{
		
		// The content layout wraps both dimensions, replacing the fill-parent width that
		// createLayout set.
		setupLayout(VERTICAL);

		mlayContent = createLayout(VERTICAL);
		mlayContent.setLayoutParams(new LinearLayout.LayoutParams
				(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT
				));
		mlayContent.setBackgroundColor( Color.WHITE);
		
		generateCalendar(mlayContent);

		addView(mlayContent);
	}
	
	/**
	 * Generate a row with empty cells.
	 * @return Layout row with day cells.
	 */
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(HORIZONTAL);

		for (int iDay = 0; iDay < 7; ++iDay)
		{
			// Each cell is square at the current miDayCellSize and is appended to mlistDays in row
			// order, which updateCalendar relies on to step one day per index.
			DayCellView dayCell = new DayCellView(mContext, miDayCellSize, miDayCellSize);

			mlistDays.add(dayCell);
			layRow.addView(dayCell);
		}

		return layRow;
	}
	
	/**
	 * Generate a calendar header row.
	 * @return Layout header row.
	 */
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(HORIZONTAL);

		layRow.setBackgroundColor(Color.BLACK);

		for (int iDay = 0; iDay < 7; ++iDay)
		{
			DayHeaderView day = new DayHeaderView(mContext, miDayCellSize, miDayHeaderHeight);
			// Maps the column index to a weekday for the configured first day of the week.
			int iWeekDay = CalendarDayStyle.getWeekDay(iDay, miFirstDayOfWeek);
			day.setData(iWeekDay);
			layRow.addView(day);
		}

		return layRow;
	}
	
	/**
	 * Generate empty calendar. 
	 * @param mlayContent - main layout.
	 */
	private void generateCalendar(LinearLayout mlayContent) {
		mlayContent.addView(generateCalendarHeader());

		// Cleared so that the list holds exactly the 42 cells (6 rows of 7) built below.
		mlistDays.clear();

		for (int iRow = 0; iRow < 6; ++iRow)
			mlayContent.addView(generateCalendarRow());
	}

	/**
	 * Get start date for calendar according to first day of week.
	 * @return Start for calendar.
	 */
	private Calendar getCalendarStartDate() {
		mcalToday.setTimeInMillis(System.currentTimeMillis());
		mcalToday.setFirstDayOfWeek(miFirstDayOfWeek);

		// With no selection the grid opens on the current month; otherwise it opens on the
		// selected date's month.
		if (mcalSelected.getTimeInMillis() == 0)
		{
			mcalStartDate.setTimeInMillis(System.currentTimeMillis());
			mcalStartDate.setFirstDayOfWeek(miFirstDayOfWeek);
		}
		else
		{
			mcalStartDate.setTimeInMillis(mcalSelected.getTimeInMillis());
			mcalStartDate.setFirstDayOfWeek(miFirstDayOfWeek);
		}

		UpdateStartDateForMonth();

		return mcalStartDate;
	}

	/**
	 * Update the day cells of the calendar when next/previous month was loaded.
	 * @return Day cell currently selected.
	 */
	private DayCellView updateCalendar() {
		DayCellView daySelected = null;

		// The selected fields are read even with no selection, but they are compared only when
		// bIsSelection is true.
		boolean bIsSelection = (this.mcalSelected.getTimeInMillis() != 0);
		int iSelectedYear = this.mcalSelected.get(Calendar.YEAR);
		int iSelectedMonth = this.mcalSelected.get(Calendar.MONTH);
		int iSelectedDay = this.mcalSelected.get(Calendar.DAY_OF_MONTH);

		// mcalCalendar is a walking copy, so mcalStartDate stays at the grid's first day.
		this.mcalCalendar.setTimeInMillis(this.mcalStartDate.getTimeInMillis());

		for (int i = 0; i < this.mlistDays.size(); ++i)
		{
			int iYear = mcalCalendar.get(Calendar.YEAR);
			int iMonth = mcalCalendar.get(Calendar.MONTH);
			int iDay = mcalCalendar.get(Calendar.DAY_OF_MONTH);
			int iDayOfWeek = mcalCalendar.get(Calendar.DAY_OF_WEEK);

			DayCellView dayCell = this.mlistDays.get(i);

			boolean bToday = false;
			if ((this.mcalToday.get(Calendar.YEAR) == iYear)
					&& (this.mcalToday.get(Calendar.MONTH) == iMonth)
					&& (this.mcalToday.get(Calendar.DAY_OF_MONTH) == iDay))
			{
				bToday = true;
			}

			boolean bHoliday = false;
			int iHoliday = 0;

			// Saturday gives holiday code 7 and Sunday gives 8. The first of January is flagged as
			// a holiday but keeps code 0 unless it falls on a weekend.
			if (iDayOfWeek == Calendar.SATURDAY)
			{
				iHoliday = 7;
				bHoliday = true;
			}
			if (iDayOfWeek == Calendar.SUNDAY)
			{
				iHoliday = 8;
				bHoliday = true;
			}
			if ((iMonth == Calendar.JANUARY) && (iDay == 1))
				bHoliday = true;

			dayCell.setData(iYear, iMonth, iDay, bToday, iHoliday, bHoliday, this.miMonthViewCurrentMonth);

			boolean bSelected = false;
			if (bIsSelection && (iSelectedDay == iDay) && (iSelectedMonth == iMonth) && (iSelectedYear == iYear))
			{
				bSelected = true;
			}
			dayCell.setSelected(bSelected);
			if (bSelected)
				daySelected = dayCell;

			// Steps one day per cell, so 42 consecutive days are shown from the start date.
			this.mcalCalendar.add(Calendar.DATE, 1);
		}

		mlayContent.invalidate();

		return daySelected;
	}

	/**
	 * Updates the start date when switching to different month in calendar.
	 */
	private void UpdateStartDateForMonth() {
		// Records the month being shown before the date is moved back into the previous month.
		miMonthViewCurrentMonth = mcalStartDate.get(Calendar.MONTH);
		miMonthViewCurrentYear = mcalStartDate.get(Calendar.YEAR);

		mcalStartDate.set(Calendar.DATE, 1);

		int iDay = 0;
		int iStartDay = miFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY)
		{
			// With Monday first, a Sunday 1st gives 1 - 2 = -1, which becomes 6, so the grid
			// starts six days earlier.
			iDay = mcalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY)
		{
			// With Sunday first and the 1st on a Wednesday (4), the offset is 3, so the grid
			// starts three days earlier; this offset is never negative.
			iDay = mcalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		// Adding to DAY_OF_WEEK moves the date by whole days, rolling into the previous month and
		// year when needed.
		mcalStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * Set the previous month.
	 */
	public void setPrevViewItem() {
		miMonthViewCurrentMonth--;

		// Wraps from January (0) to December (11) of the previous year.
		if (miMonthViewCurrentMonth == -1)
		{
			miMonthViewCurrentMonth = 11;
			miMonthViewCurrentYear--;
		}

		// The day is set to 1 first, so a start date such as the 31st does not overflow a shorter
		// target month.
		mcalStartDate.set(Calendar.DATE, 1);
		mcalStartDate.set(Calendar.MONTH, miMonthViewCurrentMonth);
		mcalStartDate.set(Calendar.YEAR, miMonthViewCurrentYear);

		UpdateStartDateForMonth();

		updateCalendar();
	}

	/**
	 * Set current date.
	 */
	public void setTodayViewItem() {
		// Jumps back to the current month but keeps mcalSelected, so a selected day stays
		// highlighted if it is in view.
		mcalToday.setTimeInMillis(System.currentTimeMillis());
		mcalToday.setFirstDayOfWeek(miFirstDayOfWeek);

		mcalStartDate.setTimeInMillis(mcalToday.getTimeInMillis());
		mcalStartDate.setFirstDayOfWeek(miFirstDayOfWeek);

		UpdateStartDateForMonth();

		updateCalendar();
	}

	/**
	 * Set the next month.
	 */
	public void setNextViewItem() {
		miMonthViewCurrentMonth++;

		// Wraps from December (11) to January (0) of the next year.
		if (miMonthViewCurrentMonth == 12)
		{
			miMonthViewCurrentMonth = 0;
			miMonthViewCurrentYear++;
		}

		mcalStartDate.set(Calendar.DATE, 1);
		mcalStartDate.set(Calendar.MONTH, miMonthViewCurrentMonth);
		mcalStartDate.set(Calendar.YEAR, miMonthViewCurrentYear);

		UpdateStartDateForMonth();
		updateCalendar();
		
	}

	/**
	 * Deselect all date cells.
	 */
	public void deselectAll() {
		// Time 0 means no selection, so later refills also show none.
		mcalSelected.setTimeInMillis(0);

		for (int i = 0; i < mlistDays.size(); ++i)
		{
			DayCellView dayCell = mlistDays.get(i);

			if (dayCell.getSelected())
				dayCell.setSelected(false);
		}

		mlayContent.invalidate();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Removing first keeps a single pending message when the view is attached more than once.
		handler.removeMessages(TIME_MSG);
		TIME_INTERVAL = getMiliTimeFromNowToTomorow();
		handler.sendEmptyMessageDelayed(TIME_MSG, TIME_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the midnight refresh while the view is detached.
		handler.removeMessages(TIME_MSG);
		super.onDetachedFromWindow();
	}

	/**
	 * Bound to the thread that creates the view, so reBuild runs on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case TIME_MSG:
				{
					// Refreshes today's date and month, then schedules the next run for the
					// following midnight.
					reBuild();
					
					TIME_INTERVAL = getMiliTimeFromNowToTomorow();
					handler.sendEmptyMessageDelayed(TIME_MSG, TIME_INTERVAL);
				}
					break;
				}
		
			}
	};
}
