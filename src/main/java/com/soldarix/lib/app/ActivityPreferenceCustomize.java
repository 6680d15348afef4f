/*
 * PreferenceActivity base that wraps the preference list in a vertical layout: a top strip holding
 * an inflated title bar, the list taking the remaining height, and a bottom bar. The wrapping
 * happens once, the first time addPreferencesFromResource or setPreferenceScreen is called,
 * guarded by mIsReadySetupView. Subclasses can override onBindTopAndBottomLayout or
 * onBindCustomizeTitle, and add views through getTopLayout and getBottomLayout. Like the sibling
 * bases, it finishes on the force-stop broadcast and offers a non-cancelable progress dialog.
 */
package com.soldarix.lib.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarix.lib.R;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.PreferenceUtil;

/**
 *<p><b>customization progress dialog,custom title, content view</b></p>
 *<br><br>
 * <p><b>提供支持定制progress dialog，顶部布局添加，底部布局添加，title等；只需要处理以下函数
 * mIsReadySetupView
 * ,onBindTopAndBottomLayout()
 * ,getTopLayout()
 * ,getBottomLayout()
 * ,setTitle(CharSequence)
 * ,showProgressDlg()
 * ,preferenceScreen.findPreference("preference_key");
 * </b></p>
 *
 *<p>自定义Preference，其实就是自定义一些配置项；可以支持选择，输入等控件</p>
 *<br>
 */
public abstract class ActivityPreferenceCustomize extends PreferenceActivity
implements OnForceStopActivityListener {
	public static final String TAG = "ActivityPreferenceCustomize";
	private ProgressDlg mProgressDlg;
	protected boolean mIsDestroyed = false;

	private ForceStopActivityReceiver mForceStopActivityReceiver = null;
	protected LinearLayout mTopLayout = null;
	protected LinearLayout mBottomLayout = null;

	/**
	 * Set after the first wrap. A subclass that sets it true before adding preferences skips the
	 * custom layout entirely.
	 */
	protected boolean mIsReadySetupView = false;

	@Override
	protected void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");
		registryReceiver();
		super.onCreate(icicle);
		initProgressDlg();
	}

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		super.addPreferencesFromResource(preferencesResId);
		setupView();
	}

	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		super.setPreferenceScreen(preferenceScreen);
		setupView();
	}

	/**
	 * Runs after the superclass has attached the preferences, so getPreferenceScreen is non-null
	 * when onBindTopAndBottomLayout reads it. Later calls do nothing.
	 */
	private void setupView() {
		if (!mIsReadySetupView) {
			// A color hint of 0 is transparent, so the list shows whatever background lies behind
			// it while scrolling.
			getListView().setCacheColorHint(0);
			onBindTopAndBottomLayout();
			onBindCustomizeTitle();
			mIsReadySetupView = true;
		}
	}

	public void setBackgroundColor(int color) {
		// Each background setter throws if no list view exists yet, meaning preferences must have
		// been added first.
		if (getListView() == null) {
			throw new RuntimeException("you must setbackground after you finish creating preference screen");
		}

		getListView().setBackgroundColor(color);
	}

	public void setBackgroundRes(int res) {
		if (getListView() == null) {
			throw new RuntimeException("you must setbackground after you finish creating preference screen");
		}

		getListView().setBackgroundResource(res);
	}

	public void setBackgroundDrawable(Drawable drawable) {
		if (getListView() == null) {
			throw new RuntimeException("you must setbackground after you finish creating preference screen");
		}

		getListView().setBackgroundDrawable(drawable);
	}

	/**
	 * wrap preference screen，if you want to add extra views on top or below preferences，
	 * can implement this method
	 */
	protected void onBindTopAndBottomLayout() {
		// Without a screen there is nothing to bind, so the layout is left as is and mTopLayout
		// stays null.
		PreferenceScreen prescreen = getPreferenceScreen();
		if (prescreen == null) {
			Log.e(TAG, "Preference screen is null");
			return;
		}

		ListView listView = new ListView(this);
		// The built-in list id lets getListView find this list after setContentView replaces the
		// content.
		listView.setId(android.R.id.list);
		prescreen.bind(listView);
		listView.setAdapter(prescreen.getRootAdapter());

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mTopLayout = new LinearLayout(this);
		linear.addView(mTopLayout);
		// Height 0 with weight 1 gives the list all the vertical space left after the top and
		// bottom layouts take their natural height.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
		linearParams.weight = 1;
		linear.addView(listView, linearParams);
		mBottomLayout = getBottomView();
		linear.addView(mBottomLayout);

		setContentView(linear, params);
		// Repeated because the list view changed when the content view was replaced.
		getListView().setCacheColorHint(0);
	}

	/**
	 * define customized title bar, you can implement this method to replace the default title bar
	 */
	protected void onBindCustomizeTitle() {
		// Relies on onBindTopAndBottomLayout having created mTopLayout, since setupView calls that
		// method first.
		View title = LayoutInflater.from(this).inflate(R.layout.title_bar, null, false);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTopLayout.addView(title, param);
	}

	public void changeTextColor(String key, int color) {
		Preference preference = findPreference(key);
		// An unknown key is logged and ignored rather than thrown.
		if (null == preference) {
			Log.e(TAG, "changeTextColor is fail, can not find prefer with key=" + key);
			return;
		}

		PreferenceUtil.changeTextColor(preference, color);
	}

	protected void onDismissBtnPressed() {
		finish();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Also updates the text in the inflated title bar when it exists; otherwise only the
		// standard title changes.
		TextView text = (TextView) findViewById(R.id.titlebar_text_left);
		if (text != null) {
			text.setText(title);
		}
	}

	protected LinearLayout getTopLayout() {
		return mTopLayout;
	}

	protected LinearLayout getBottomLayout() {
		return mBottomLayout;
	}

	private LinearLayout getBottomView() {
		LinearLayout linear = new LinearLayout(this);
		linear.setBackgroundResource(android.R.drawable.bottom_bar);
		// Padding values are in pixels, as View.setPadding takes them.
		linear.setPadding(5, 5, 5, 5);
		return linear;
	}

	private void registryReceiver() {
		mForceStopActivityReceiver = new ForceStopActivityReceiver(this);
		mForceStopActivityReceiver.registryForceStopEvent(this);
	}

	@Override
	public void onForceStopActivity() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsDestroyed = false;
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Raised before dismissal so a pending progress runnable returns without showing.
		mIsDestroyed = true;
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		if (mForceStopActivityReceiver != null) {
			mForceStopActivityReceiver.unRegistryNotifyListener();
		}
		super.onDestroy();
	}

	protected void showProgressDlg(final boolean show) {
		Log.d(TAG, "showProgressDlg:" + show);
		// Posted to the UI thread; it swaps in a fresh non-cancelable dialog, then shows it or
		// simply dismisses it. Exceptions are discarded.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mIsDestroyed) {
						Log.w(TAG, "activity is destroyed, don't show dialog");
						return;
					}

					if (null == mProgressDlg) {
						initProgressDlg();
					}
					if (mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}

					// a fresh ProgressDlg is created every time
					initProgressDlg();
					if (mIsDestroyed) {
						Log.w(TAG, "activity is destroyed, don't show dialog");
						return;
					}

					if (show) {
						mProgressDlg.show();
					} else {
						mProgressDlg.dismiss();
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	private void initProgressDlg() {
		mProgressDlg = new ProgressDlg(this);
		mProgressDlg.setCancelable(false);
	}
}
