/*
 * Shows the current time as text formatted by a SimpleDateFormat, rewritten by an IntervalTimer
 * that runs mCallBackDrawing. The AttributeSet constructors set the text and start the timer at
 * once. The Context-only constructor, used by ClockView, only styles the view and builds the
 * timer, so the owner must call startClockNow. setFormatDateTime swaps the pattern and redraws
 * immediately.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarix.lib.effect.IntervalTimer;
import com.soldarix.lib.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeTextView extends TextView {
    protected static final String TAG = "DatimeTextView";

    protected IntervalTimer mCallBackTimer;
    protected Runnable mCallBackDrawing;

    private Calendar mCalendar;
    /**
     * Pattern used until setFormatDateTime replaces it.
     */
    private SimpleDateFormat mFormatDate = new SimpleDateFormat("yyyy / MM");

    public DateTimeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Log.d(TAG, "DateTimeTextView3---setup date time text view");
        setText(getFormatDate());
        initTimer();
        startClockNow();
    }

    public DateTimeTextView(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
        this.setTextColor(Color.BLACK);
        this.setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(para);

        // The timer is created here but not started.
        initTimer();
    }

    public void initTimer() {
        mCallBackDrawing = new Runnable() {
            public void run() {
                setText(getFormatDate());
            }
        };
        // The runnable rewrites the text with a freshly formatted time on each run; the timer is
        // built with an interval of 1000.
        mCallBackTimer = new IntervalTimer(mCallBackDrawing, 1000L);
    }

    public void setFormatDateTime(SimpleDateFormat formatDate) {
        mFormatDate = formatDate;
        // Redraws now so the new pattern shows without waiting for the next timer run.
        setText(getFormatDate());
    }

    public void startClockNow() {
        // Stopping first means a call made while the timer is running restarts it.
        stopClockNow();
        if (mCallBackTimer != null) {
            mCallBackTimer.startTimer();
        }
    }

    public void stopClockNow() {
        if (mCallBackTimer != null) {
            mCallBackTimer.stopTimer();
        }
    }

    public String getFormatDate() {
        // A new Calendar is taken on every call, so each result reflects the moment of the call in
        // the default time zone.
        mCalendar = Calendar.getInstance();

        String sDateTime = new String();

        sDateTime = mFormatDate.format(mCalendar.getTime());

        return sDateTime;
    }

}
