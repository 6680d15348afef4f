/*
 * Runs a task again and again on the thread of the Handler it creates. startTimer posts a runnable
 * that runs the task and then posts itself again. stopTimer removes pending runs and sets the
 * handler to null, which also ends the reposting. Calling startTimer twice without a stop queues
 * two repeating chains.
 */
package com.soldarix.lib.effect;

import android.os.Handler;

public class IntervalTimer {

	protected static final String TAG = "IntervalTimer";
	private long mDelayTime = 0;
	private Handler mHandler;
	private Runnable mRunnableTask = null;
	
	public IntervalTimer(Runnable task, long delayTime) {
		mDelayTime = delayTime;
		mRunnableTask = task;

		mHandler = new Handler();
	}
	
	private Runnable	mRunnable = new Runnable()
	{
		public void run()
		{
			if (mRunnableTask != null)
				mRunnableTask.run();

			// After stopTimer sets the handler to null, this check ends the loop.
			if (mHandler != null)
				mHandler.postDelayed(this, mDelayTime);
		}
	};
	
	public void startTimer() {
		if (mHandler == null)
			mHandler = new Handler();

		mHandler.postDelayed(mRunnable, mDelayTime);
	}

	public void resetTimer() {
		stopTimer();
		startTimer();
	}
	
	public void setDelayTime(long time) {
		mDelayTime = time;
	}
	
	public void stopTimer() {
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnable);
		mHandler = null;
	}
	
	public long getDelayTime() {
		return mDelayTime;
	}
}
