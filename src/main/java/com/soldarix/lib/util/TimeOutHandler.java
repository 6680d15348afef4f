/*
 * Turns a delayed message into an inactivity timeout. startTimeOutCounter clears any pending
 * timeout and posts MSG_TIMEOUT after mTimeOutDelay milliseconds. When the message arrives, the
 * handler sets the timed-out flag and calls the subclass hook. Restarting the counter on every
 * user event keeps the message from firing while the user is active, and notifyTimeOutNow fires it
 * immediately instead.
 */
package com.soldarix.lib.util;

import android.os.Handler;
import android.os.Message;

/**
 * @Name TimeOutHandler.java
 * @Brief 本Handler主要用于处理锁屏超时处理逻辑，非Handler功能
 * @Note 需在Activity(Frgament)的OnCreate方法内启动计数器 
 */
public abstract class TimeOutHandler extends Handler{

	private static final String TAG = "TimeOutHandler";
	
	public static final int MSG_TIMEOUT = 0x110;
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch(msg.what){
		case MSG_TIMEOUT:
			Log.w(TAG, "TIME OUT EVENT COME. Kick interface for event catching.");
			setIsTimeOut(true);
			onTimeOutEventCome();
			break;
		}
	}

	public void notifyTimeOutNow(){
		removeMessages(MSG_TIMEOUT);
		sendEmptyMessage(MSG_TIMEOUT);
	}

	public void startTimeOutCounter(){
		stopTimeOutCounter();
		sendEmptyMessageDelayed(MSG_TIMEOUT, mTimeOutDelay);
	}

	/**
	 * @Note 建议在按键事件内（onTouchEvent）重置计数器,同时在其前面加上：
	 * if(run.isTimeOut()){
	 * 	run.startTimeOutCounter();
	 * 	return true;	// 如果屏保结束后，仅执行一次startTimerCounter函数，不再执行其他逻辑代码
	 * }
	 * run.startTimeOutCounter();
	 */
	public void stopTimeOutCounter(){
		setIsTimeOut(false);
		removeMessages(MSG_TIMEOUT);
	}
	
	public void setIsTimeOut(boolean wasTimeOut){
		mIsTimeOut = wasTimeOut;
	}
	
	public boolean isTimeOut(){
		return mIsTimeOut;
	}
	
	public void setTimeOutDelay(long delay){
		mTimeOutDelay = delay;
	}
	
	public long getTimeOutDelay(){
		return mTimeOutDelay;
	}
	
	/**
	 * @note 超时事件到来时回调，由子类实现
	 */
	abstract protected void onTimeOutEventCome();
	
	private boolean mIsTimeOut = false;
	/**
	 * Default of 15000 ms, which is 15 seconds. setTimeOutDelay only affects counters started
	 * after it is called.
	 */
	private long mTimeOutDelay = 15000L;
}
