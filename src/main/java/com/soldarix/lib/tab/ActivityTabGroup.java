package com.soldarix.lib.tab;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.soldarix.lib.R;
import com.soldarix.lib.app.ActivityGroupCustomize;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.views.TitleBar;

import java.util.ArrayList;

/**
 * The Class ActivityTabGroup.
 */
abstract public class ActivityTabGroup extends ActivityGroupCustomize
									   implements TabHost.OnTabChangeListener {
	
	public static final String TAG = "ActivityGroups";
	private LocalActivityManager mLocalActivityManager;
	private LinearLayout mBodyLayout = null;
	private int mCounter = 0;
	private ArrayList<String> mIDList = new ArrayList<String>();
	private String mErrorString = "";
	private View mCurrentView = null;
	private View mTabItemView = null;
	protected boolean mIsDestroyed = false;
	private ProgressDlg mProgressDlg;
	private Drawable mBackgroundDrawableOfMainLayout = null;
	
	@Override
	protected void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");
		// The window feature must be requested before super.onCreate and before any content view
		// is set, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(icicle);
		mLocalActivityManager = getLocalActivityManager();
        // super is called on purpose: this class overrides setContentView to inflate into the
        // body, which would fail here because mBodyLayout is not yet looked up.
        super.setContentView(R.layout.tab_group);
        initProgressDlg();
        mBodyLayout = (LinearLayout) findViewById(R.id.group_body_view);
        if (mBodyLayout == null) {
        	Log.e(TAG, "mParentView view is null");
        }
	}
	
	/**
	 * Sets the animation effect.
	 * 
	 * @param anim the new animation effect
	 */
	public void setAnimationEffect(Animation anim) {
		View v = findViewById(R.id.tab_group_main_layout);
		if (v != null) {
			v.setAnimation(anim);
		}
	}
	
	private void initProgressDlg() {
		mProgressDlg = new ProgressDlg(this);
        mProgressDlg.setCancelable(false);
	}
	
	/**
	 * Add view at the title layout.
	 * 
	 * @param titlebar the titlebar
	 */
	public void addTitleLayout(TitleBar titlebar) {
		LinearLayout titlelayout = (LinearLayout)findViewById(R.id.group_title_layout);
        if (titlelayout != null) {
        	ViewGroup.LayoutParams lp =  new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT);
        	titlelayout.addView(titlebar, lp);
        }
	}
	
	
	/**
	 * Adds view to bottom layout.
	 * 
	 * @param v the view need to add
	 * @param params the layout params
	 */
	public void addViewToBottomLayout(View v, ViewGroup.LayoutParams params) {
		LinearLayout mBottomLayout = (LinearLayout)findViewById(R.id.group_bottom_layout);
		if (mBottomLayout != null && v != null) {
			if (params == null) {
				mBottomLayout.addView(v);
			} else {
				mBottomLayout.addView(v, params);
			}
		}
	}
	
	/**
	 * Adds view to top layout.
	 * 
	 * @param v the view need to add
	 * @param params the layout params
	 */
	public void addViewToTopLayout(View v, ViewGroup.LayoutParams params) {
		LinearLayout mTopLayout = (LinearLayout)findViewById(R.id.group_top_layout);
		if (mTopLayout != null && v != null) {
			if (params == null) {
				mTopLayout.addView(v);
			} else {
				mTopLayout.addView(v, params);
			}
		}
	}
	
	
	/**
	 * Adds view to top layout that overlap body. The view will render over the body.
	 * 
	 * @param v the view need to add
	 * @param params the layout params
	 */
	public void addViewToTopOverlapBodyLayout(View v, ViewGroup.LayoutParams params) {
		LinearLayout mTopOverlapBodyLayout = (LinearLayout)findViewById(R.id.group_body_overlap_top_view);
			if (mTopOverlapBodyLayout != null && v != null) {
				if (params == null) {
					mTopOverlapBodyLayout.addView(v);
				} else {
					mTopOverlapBodyLayout.addView(v, params);
				}
			}
	}
	
	/**
	 * Adds the view to bottom layout that overlap body. The view will render over the body.
	 * 
	 * @param v the view need to add
	 * @param params the layout params
	 */
	public void addViewToBottomOverlapBodyLayout(View v, ViewGroup.LayoutParams params) {
		LinearLayout mBottomOverlapBodyLayout = (LinearLayout)findViewById(R.id.group_body_overlap_bottom_view);
			if (mBottomOverlapBodyLayout != null && v != null) {
				if (params == null) {
					mBottomOverlapBodyLayout.addView(v);
				} else {
					mBottomOverlapBodyLayout.addView(v, params);
				}
			}
	}
	
	/**
	 * Gets the layout that parents all layout in this view.
	 * 
	 * @return the main group layout
	 */
	public LinearLayout getMainGroupLayout() {
		return (LinearLayout)findViewById(R.id.group_main_layout);
	}
	
	/**
	 * Sets the background for main layout.
	 * 
	 * @param drawable the new background for main layout
	 */
	public void setBackgroundForMainGroupLayout(Drawable drawable) {
		
		// Clears the current view's background only when a new drawable is given; passing null
		// leaves the view's background alone.
		if (mCurrentView != null && drawable != null)  {
			mCurrentView.setBackgroundDrawable(null);
		}
		mBackgroundDrawableOfMainLayout = drawable;
		LinearLayout mainLayout = getMainGroupLayout();
		mainLayout.setBackgroundDrawable(drawable);
	}
	
	@Override
	public void setContentView(int layoutResID) {
        if (mBodyLayout == null) {
        	Log.e(TAG, "mParentView view is null");
        } else {
        	// Keeps the inflated view as the tab's root view so showTabItemView can bring it back
        	// after all children are removed.
        	mTabItemView = LayoutInflater.from(this).inflate(layoutResID,
				      null,
				      false);
        	addContentViewToBody(mTabItemView);
        }
	}
	
	/**
	 * Hides the previously shown view rather than removing it, so the tab's own view and every
	 * child decor view stay in the body; only the newest added one is visible.
	 */
	private void addContentViewToBody(View v) {
		
		if (mBodyLayout != null && v != null) {
			if (mCurrentView != null) {
				mCurrentView.setVisibility(View.GONE);
			}
			ViewGroup.LayoutParams lp = new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					 									 			ViewGroup.LayoutParams.FILL_PARENT);
			mBodyLayout.addView(v, lp);
			mCurrentView = v;
			// When a main-layout background is set, each new body view has its own background
			// cleared so the shared one shows through.
			if (mBackgroundDrawableOfMainLayout != null) {
				mCurrentView.setBackgroundDrawable(null);
			}
		} else {
			Log.e(TAG, "mParentView view is null");
		}
	}
	
	/**
	 * Return background of main layout.
	 * 
	 * @return the background of main layout. Null if no background.
	 */
	public Drawable getCustomBackgroundOfMainLayout() {
		return mBackgroundDrawableOfMainLayout;
	}
	
	/**
	 * Clear menu.
	 */
	public void clearMenu() {
		
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.clearMenu();
		}
	}
	
	/**
	 * Gets the menu.
	 * 
	 * @return the menu
	 */
	public Menu getMenu() {
		
		TabActivityParent parent = getTabActivityParent();
		if (parent == null) {
    		return null;
    	}
		return parent.getMenu();
	}
	
	/**
	 * Sets the menu.
	 * 
	 * @param menu the new menu
	 */
	public void setMenu(Menu menu) {
		
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.setMenu(menu);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsDestroyed = false;
		Log.d(TAG, "onResume");
	}
	
	/**
	 * Call when switch between tab and current tab was resume.
	 */
	protected void onResumeRoot() {
		Log.d(TAG, "onResumeRoot");
		mIsDestroyed = false;
	}
	
	@Override
	protected void onPause() {
		
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		Log.d(TAG, "onDestroy");
		mIsDestroyed = true;
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		super.onDestroy();
	}
	
	public Intent getChangeTabIntent() {
		TabActivityParent parent = getTabActivityParent();
		if (parent == null) {
    		return null;
    	}
		return parent.getChangeTabIntent();
	}
	
	/**
	 * Update content view.
	 * 
	 * @param intent the intent
	 * @throws Exception the exception
	 */
	protected void updateContentView(Intent intent) throws Exception {
		
		if (intent == null) {
			mErrorString = "intent is null";
			Log.e(TAG, mErrorString);
			throw new Exception(mErrorString);
		}
		// Compares the whole flag set for equality, so the branch is taken only when
		// FLAG_ACTIVITY_CLEAR_TOP is the sole flag set.
		if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
			// clear
			// TODO: Have not implemented
			Log.d(TAG, "intent with flag : clear top...have not implemented this case yet.");
		}
		// Each child gets a fresh id from the counter, e.g. the third child started is "3"; ids
		// are never reused, even after children are destroyed.
		mCounter++;
		String id = String.valueOf(mCounter);
		Window w = mLocalActivityManager.startActivity(String.valueOf(id), intent);
		if (w == null) {
			mErrorString = "start activity child is failed, window is null";
			Log.e(TAG, mErrorString);
			throw new Exception(mErrorString);
		}
		// The id is pushed only after the child window was created, so mIDList holds only started
		// children, newest last.
		mIDList.add(String.valueOf(mCounter));
		View v = w.getDecorView();
		addContentViewToBody(v);
		//previous view
		onPauseRoot();
	}
	
	/**
	 * Call when switch between tab and current tab was not resume.
	 */
	protected void onPauseRoot() {
		Log.d(TAG, "onPauseRoot");
	}
	
	
	
	/**
	 * Change tab screen.
	 * 
	 * @param tabID the tabID
	 * @param goToChild the go to child
	 * @param childIntent the child intent
	 */
	protected void changeTabScreen(int tabID, boolean goToChild, Intent childIntent) {
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.changeTabScreen(tabID, goToChild, childIntent);
		}
	}
	
	/**
	 * Change tab.
	 * 
	 * @param tabid the tabid
	 */
	protected void changeTab(int tabid) {
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.changeTab(tabid);
		}
	}
	
	
	
	/**
	 * Gets the tab activity parent.
	 * 
	 * @return the tab activity parent
	 */
	protected TabActivityParent getTabActivityParent() {
		// Returns null, and logs, when this group is not hosted inside a TabActivityParent; every
		// delegating method here checks for that null.
		Activity parent = getParent();
		if (parent instanceof TabActivityParent) {
			parent = (TabActivityParent) parent;
		} else {
			Log.e(TAG, "parent activity is not instanceof TabActivityParent");
			parent = null;
		}
		return (TabActivityParent) parent;
	}
	
	/**
	 * Destroy activity.
	 * 
	 * @param id the id
	 */
	private Window destroyActivity(String id) {
		return mLocalActivityManager.destroyActivity(id, true);
	}
	
	/**
	 * Destroy all children. 
	 */
	protected void destroyAllChildren() {
		// Destroys in list order, oldest first; a null window returned for an id would throw here
		// because it is not checked.
		for (int i = 0; i < mIDList.size(); i++) {
			String id = mIDList.get(i);
			Window w = destroyActivity(id);
			View temp = w.getDecorView();
			if (temp != null) {
				mBodyLayout.removeView(temp);
			}
		}
		// The list is cleared after the loop so isRoot is true again and showTabItemView restores
		// the tab's own view.
		mIDList.clear();
		showTabItemView();
	}
	
	/**
	 * Back to previous view.
	 * 
	 * @throws Exception the exception
	 */
	protected void backToPreviousView() throws Exception {
		String top_id;
		
		// Throws on an empty stack rather than doing nothing; callers should check isRoot first.
		if (mIDList.size() <= 0) {
			mErrorString = "Have not activity in list";
			Log.e(TAG, mErrorString);
			throw new Exception(mErrorString);
		}
		top_id = mIDList.get(mIDList.size() - 1);
		Window w = destroyActivity(top_id);
		if (w == null) {
			mErrorString = "window of top activity is null";
			Log.e(TAG, mErrorString);
			throw new Exception(mErrorString);
		}
		View temp = w.getDecorView();
		if (temp == null) {
			mErrorString = "current view of top activity is null";
			Log.e(TAG, mErrorString);
			throw new Exception(mErrorString);
		} else {
			mBodyLayout.removeView(temp);
			// The id is dropped only after its view is removed; if either earlier check throws,
			// the stack keeps the id.
			mIDList.remove(mIDList.size() - 1);//remove last item
			if (mIDList.size() <= 0) {
				mErrorString = "You're in parent activity, wake up the parent's view at body";
				Log.d(TAG, mErrorString);
				showTabItemView();
				onResumeRoot();
			} else { //get last item
				resumeCurrentView();
			}
		}
	}
	
	/**
	 * Show tab item view.
	 */
	private void showTabItemView() {
		if (mTabItemView != null) {
			mTabItemView.setVisibility(View.VISIBLE);
			mCurrentView = mTabItemView;
		}
	}
	
	
	/**
	 * Resume current view.
	 */
	private void resumeCurrentView() {
		// Precondition: mIDList is not empty; callers reach this only after confirming at least
		// one id remains.
		String currentIdStr = mIDList.get(mIDList.size() - 1);
		Activity currentActivity = mLocalActivityManager.getActivity(currentIdStr);
		if (currentActivity == null) {
			mErrorString = "current activity is null";
			Log.e(TAG, mErrorString);
		} else {
			// Starting an already running id brings that child back to the front and returns its
			// existing window, so its decor view can be shown again.
			Window tempw = mLocalActivityManager.startActivity(currentIdStr, currentActivity.getIntent());
			if (tempw != null) {
				mCurrentView = tempw.getDecorView();
				if (mCurrentView != null) {
					mCurrentView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	/**
	 * Back to root view.
	 * 
	 * @throws Exception the exception
	 */
	protected void backToRootView() throws Exception {
		destroyAllChildren();
		onResumeRoot();
	}
	
	/**
	 * Sets the tab visibility.
	 * 
	 * @param visibility the new tab visibility
	 */
	protected void setTabVisibility(int visibility) {
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.setTabVisibility(visibility);
		}
	}
	
	/**
	 * Checks if is root.
	 * 
	 * @return true, if is root
	 */
	public boolean isRoot() {
		// Root means no child activity is on this tab's stack, only the tab's own view.
		if (mIDList == null) {
			return true;
		}
		if (mIDList.size() <= 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ActivityTabElement child;
		boolean result = false;
		
		child = getCurrentActivityChild();
		Log.d(TAG, "onKeyDown keyCode " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d(TAG, "onKeyDown-back");
			// Back goes to the top child when there is one; otherwise the subclass decides through
			// onKeyBackEvent.
			ActivityTabElement activity = getCurrentActivityChild();
			if (activity != null) {
				activity.onBackEvent();
				result = true;
			} else {
				result = onKeyBackEvent();
			}
			break;
		
		default:
			if (child != null) {
				//call sub onKeyDown
				result = child.onKeyDown(keyCode, event);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}
	
	
	/**
	 * Call when user press back key
	 * 
	 * @return true: has processed the back event, false: go to previous
	 *         parent/sibling
	 */
	abstract protected boolean onKeyBackEvent();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode " + requestCode+" result "+resultCode);
		// Results go to the top child only when one is running; at root the group handles them
		// itself.
		if (!isRoot()) {
			ActivityTabElement activity = getCurrentActivityChild();
			if (activity != null) {
				activity.onActivityResult(requestCode, resultCode, data);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Gets the current activity at top in stack.
	 * 
	 * @return the current activity child
	 */
	protected ActivityTabElement getCurrentActivityChild() {
		ActivityTabElement activity = null;
		if (!isRoot()) {
			String id = mIDList.get(mIDList.size() - 1);
			Activity a = mLocalActivityManager.getActivity(id);
			if (a instanceof ActivityTabElement) {
				activity = (ActivityTabElement) a;
			}
		}
		return activity;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.setTitle(title);
		}
	}
	
	@Override
	public void showProgressDlg(final boolean flag) {
		Log.d(TAG, "showProgressDlg:"+flag);
		// Dialog work is posted to the UI thread, so this may be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mIsDestroyed) { //activity is destroyed, throw exception when show dialog
						Log.w(TAG, "activity is destroyed, don't show dialog");
					} else {
						if (mProgressDlg == null) {
							initProgressDlg();
						}
						// Any showing dialog is dismissed and a new one created each time, so a
						// dismiss request acts on the fresh, never-shown dialog.
						if (mProgressDlg.isShowing()) { //close already dialog
							mProgressDlg.dismiss();
						}
						initProgressDlg();
						// Checked again because the activity may be destroyed between the first
						// check and the new dialog being built.
						if (mIsDestroyed) { //activity is destroyed, throw exception when show dialog
							Log.w(TAG, "activity is destroyed, don't show dialog");
						} else {
							if (flag) {
								mProgressDlg.show();
							} else {
								mProgressDlg.dismiss();
							}
						}
					}
				} catch (Exception e) {
					// dialog errors are ignored
				}
				
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		if (!isRoot()) {
			ActivityTabElement activity = getCurrentActivityChild();
			if (activity != null) {
				activity.onConfigurationChanged(newConfig);
			}
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onTabChanged(String id) {
		Log.d(TAG, "onTabChanged tab Id " + id);
		if (!isRoot()) {
			ActivityTabElement activity = getCurrentActivityChild();
			if (activity != null) {
				
				activity.onTabChanged(id);
				
			}
		}
	}
	
	/**
	 * Call when tab is changing.
	 * 
	 * @param lastSelectedTab the last selected tab
	 * @param currentTabSelected the current tab selected
	 */
	protected void onTabChangeBegin(int lastSelectedTab, int currentTabSelected) {
		Log.d(TAG, "onTabChangeBegin from "
			  + lastSelectedTab + ", to " + currentTabSelected);
		if (!isRoot()) {
			ActivityTabElement activity = getCurrentActivityChild();
			if (activity != null) {
				
				activity.onTabChangeBegin(lastSelectedTab, currentTabSelected);
				
			}
		}
	}
	
	
	/**
	 * Gets the current tab id.
	 * 
	 * @return the current tab id
	 */
	public int getCurrentTabID() {
		TabActivityParent parent = getTabActivityParent();
		if (parent == null) {
			// -1 means no tab parent is present.
			return -1;
		}
		return parent.getCurrentTabID();
	}
	
	/**
	 * Enable all tab or disable all tab.
	 * 
	 * @param enabled the enabled
	 */
	public void setEnableTabs(boolean enabled) {
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.setEnableTabs(enabled);
		}
	}
	
	/**
	 * Enable or disable the tab by its id.
	 * 
	 * @param tabId the tab id
	 * @param enabled the enabled
	 */
	public void setEnableTabId(int tabId, boolean enabled) {
		TabActivityParent parent = getTabActivityParent();
		if (parent != null) {
			parent.setEnableTabId(tabId, enabled);
		}
	}
}
