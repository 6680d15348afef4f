/*
 * Shows a two-line clock: a vertical layout holding a date line ("MM/dd E") above a time line
 * ("HH:mm"), each a DateTimeTextView. onLayout records the view's width into mWidth, and
 * refreshClockView reads it. On the first changed layout, refreshClockView writes the current
 * time, fits both lines' text sizes to that width, and starts both timers. destroy stops the
 * timers and drops both children. After that, the start, stop, refresh and update calls do nothing
 * beyond logging.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.soldarix.lib.R;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.TextViewUtil;

import java.text.SimpleDateFormat;

public class ClockView extends LinearLayout {
    private static final String TAG = "ClockView";

    private DateTimeTextView mDayView;
    private DateTimeTextView mTimeView;

    /**
     * Stays 0 until the first onLayout, so calling refreshClockView before layout sizes the text
     * against a width of 0.
     */
    private int mWidth = 0;

    private static final int DAY_PADDING_LEFT_RIGHT = 40;
    private static final int TIME_PADDING_LEFT_RIGHT = 25;

    /**
     * Set by setupView and cleared by refreshClockView, so only the first changed layout resizes
     * the text. Later size changes keep the old text sizes unless refreshClockView is called
     * directly.
     */
    private boolean mHaveNotAdjustedYet = true;

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public ClockView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        this.setOrientation(VERTICAL);
        this.setBackgroundResource(R.drawable.bg_clock);
        // The null checks keep a repeated setupView call from adding a second copy of each child.
        if (mDayView == null) {
            mDayView = new DateTimeTextView(getContext());
            mDayView.setFormatDateTime(new SimpleDateFormat("MM/dd E"));
            addView(mDayView);
        }
        if (mTimeView == null) {
            mTimeView = new DateTimeTextView(getContext());
            mTimeView.setFormatDateTime(new SimpleDateFormat("HH:mm"));
            addView(mTimeView);
        }
        mHaveNotAdjustedYet = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mWidth = this.getWidth();
        Log.d(TAG, "onLayout of ClockView, " + "left=" + left + ", top=" + top + ", right="
                + right + ", bottom=" + bottom + ", width=" + mWidth + ", changed=" + changed);

        // Both conditions are needed: changed alone would resize on every layout pass that moves
        // or resizes the view.
        if (changed && mHaveNotAdjustedYet) {
            Log.d(TAG, "layout changed, and time size haven't adjusted yet, refresh clock view now");
            refreshClockView();
        }
    }

    public void stopClock() {
        if (mDayView != null) {
            mDayView.stopClockNow();
        }
        if (mTimeView != null) {
            mTimeView.stopClockNow();
        }
    }

    public void startClock() {
        if (mDayView != null) {
            mDayView.startClockNow();
        }
        if (mTimeView != null) {
            mTimeView.startClockNow();
        }
    }

    public void refreshClockView() {
        if (mDayView != null && mTimeView != null) {
            // The current text is set before the sizes are adjusted, so the sizing works on real
            // content rather than on an empty or stale string.
            updateCurrentTime();

            float tmpSize1 = mDayView.getTextSize();
            float tmpSize2 = mTimeView.getTextSize();
            Log.d(TAG, "Start adjust clock text size,DayView have size=" + tmpSize1
                    + ",TimeView have size=" + tmpSize2);

            TextViewUtil.autoAdjustTextSize(mDayView, mWidth, DAY_PADDING_LEFT_RIGHT);
            TextViewUtil.autoAdjustTextSize(mTimeView, mWidth, TIME_PADDING_LEFT_RIGHT);
            mHaveNotAdjustedYet = false;
            // Each child's startClockNow stops its timer before starting it, so calling
            // refreshClockView repeatedly restarts the clocks.
            startClock();
        } else {
            Log.w(TAG, "day or time view is null, refresh clock view fail");
            return;
        }
    }

    public void updateCurrentTime() {
        Log.d(TAG, "update Current time to Clock view");
        if (mDayView != null && mTimeView != null) {
            mDayView.setText(mDayView.getFormatDate());
            mTimeView.setText(mTimeView.getFormatDate());
        } else {
            Log.e(TAG, "mDayView or TimeView is null, update current time is fail");
        }
    }

    public void destroy() {
        // Timers are stopped while the child references still exist; once the fields are null,
        // stopClock can no longer reach them.
        stopClock();
        mDayView = null;
        mTimeView = null;
        setBackgroundDrawable(null);
        removeAllViews();
    }

}
