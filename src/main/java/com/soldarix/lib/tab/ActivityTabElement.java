/*
 * Base screen for an activity hosted inside an ActivityTabGroup. Navigation, title, menu and tab
 * queries are passed up to the parent group found through getParent. They do nothing, or return
 * null or -1, when there is no such parent. Subclasses supply onBackEvent, which the back key
 * triggers instead of the default back handling. mIsDestroyed is set in onDestroy and cleared in
 * onResume, and the dialog task from showProgressDlg checks it on the UI thread before touching
 * the dialog.
 */
package com.soldarix.lib.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TabHost;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.Log;

public abstract class ActivityTabElement extends ActivityCustomize implements TabHost.OnTabChangeListener
{
	public static final String TAG = "ActivityTabElement";
	
	private ProgressDlg mProgressDlg;
	
	/**
	 * Read by the task posted from showProgressDlg, so no dialog is shown once onDestroy has run.
	 */
	protected boolean mIsDestroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mIsDestroyed = false;
		Log.d(TAG, "onResume");
	}
	
	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause");
		
		super.onPause();
	}
	
	public abstract void onBackEvent();
	
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		mIsDestroyed = true;
		
		super.onDestroy();
	}
	
	protected ActivityTabGroup getParentActivity()
	{
		// Any parent that is not an ActivityTabGroup, including none, is treated as null.
		Activity parentActivity = ActivityTabElement.this.getParent();
	    
		if(parentActivity instanceof ActivityTabGroup)
		{
			parentActivity = (ActivityTabGroup)parentActivity;
		}
		else
		{
			parentActivity = null;
		}

		return (ActivityTabGroup)parentActivity;
	}
	
	/**
	 * Reaches the tab host through the group; null when this activity is not hosted in a group.
	 */
	protected TabActivityParent getTabActivityParent()
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			return activityTabGroup.getTabActivityParent();
		}
		else
		{
			return null;
		}
	}
	
	protected void goNextScreen(Intent intent)
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			try{
				// Exceptions from the group's view switch are printed and swallowed, so the caller
				// carries on.
				activityTabGroup.updateContentView(intent);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void changeTabScreen(int indexTab, boolean needSetContent, Intent intent)
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			activityTabGroup.changeTabScreen(indexTab, needSetContent, intent);
		}
	}
	
	protected void changeTab(int indexTab)
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			activityTabGroup.changeTab(indexTab);
		}
	}
	
	protected void backPreviousScreen()
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			try{
				activityTabGroup.backToPreviousView();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void backToRootScreen()
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			try{
				activityTabGroup.backToRootView();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onSearchRequested()
	{
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyDown keycode = " + keyCode);
		
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			openOptionsMenu();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackEvent();
			return true;
		}
		
		// Menu and back are consumed, so the default handling, including back finishing the activity,
		// never runs for them; subclasses decide in onBackEvent. Other keys get default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		// The title is set on this activity and also forwarded to the group when there is one.
		super.setTitle(title);
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			activityTabGroup.setTitle(title);
		}
	}
	
	public void clearMenu()
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			activityTabGroup.clearMenu();
		}
	}
	
	public Menu getMenu()
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			return activityTabGroup.getMenu();
		}
		
		return null;
	}
	
	@Override
	public void showProgressDlg(final boolean isShow)
	{
		Log.d(TAG, "showProgressDlg:" + isShow);
		// Dialog work is posted to the UI thread, so this may be called from any thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try
				{
					if(mIsDestroyed)
					{
						Log.w(TAG, "activity is destroyed, don't show dialog");
						return;
					}
					
					// A new dialog is built on every call, and a dialog already showing is
					// dismissed first, so showProgressDlg(false) closes the visible dialog through
					// that dismiss.
					if(mProgressDlg == null)
					{
						initProgressDlg();
					}
					else if(mProgressDlg.isShowing())
					{
						mProgressDlg.dismiss();
					}
					
					initProgressDlg();
					
					if(mIsDestroyed)
					{
						Log.w(TAG, "activity is destroyed, don't show dialog");
						return;
					}
					
					if(isShow)
					{
						mProgressDlg.show();
					}
					else
					{
						mProgressDlg.dismiss();
					}
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	private void initProgressDlg()
	{
		// Uses the group as context when there is one, else this activity; the user cannot cancel
		// the dialog.
		mProgressDlg = new ProgressDlg(getParentActivity() != null ? getParentActivity() : this);
		mProgressDlg.setCancelable(false);
	}
	
	public void setMenu(Menu _menu)
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			activityTabGroup.setMenu(_menu);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(TAG, "onActivityResult requestCode " + requestCode + " result " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns the group when hosted, else this activity.
	 */
	public Context getContext()
	{
		ActivityTabGroup activityTabGroup = getParentActivity();
		
		if(activityTabGroup != null)
		{
			return activityTabGroup;
		}
		
		return this;
	}
	
	/**
	 * -1 when there is no group or tab host.
	 */
	public int getCurrentTabID()
	{
		TabActivityParent tabActivityParent = getTabActivityParent();
		
		if(tabActivityParent == null)
		{
			return -1;
		}
		else
		{
			return tabActivityParent.getCurrentTabID();
		}
	}
	
	/**
	 * 切换Tab前调用
	 * @param _fromTabID
	 * @param _toTabID
	 */
	protected void onTabChangeBegin(int _fromTabID, int _toTabID)
	{
		Log.d(TAG, "onTabChangeBegin from "+ _fromTabID + ", to "+ _toTabID);
	}
	
	@Override
	public void onTabChanged(String tabId)
	{
		Log.d(TAG, "onTabChanged tab Id "+ tabId);
	}
}
