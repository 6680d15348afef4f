/*
 * Runs the launcher screen of the photo frame: a grid of photo-source plugins, a mode drop-down,
 * and buttons for slideshow, adding plugins and settings. On creation and on every package
 * broadcast, a background task rebuilds the plugin list, stores it in the plugin database, and
 * fills the grid adapter on the main thread. A long press on a grid item stores its position, and
 * the context menu then uses that position to enable and run uninstall. The chosen mode greys out
 * settings and add-more in child mode, and orientation and theme decide the column count, icons
 * and colours.
 */
package jp.co.zallanor.npf.ui.topscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.lib.animation.Rotate3dAnimation;
import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.adapter.SelectedTextBackgroundAdapter;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;
import com.soldarix.lib.views.DropDownControls;
import com.soldarix.lib.views.ToastMini;

import jp.co.zallanor.npf.analytics.GoogleAnalytics;
import jp.co.zallanor.npf.ui.management.mail.NECPhotoListActivity;
import jp.co.zallanor.npf.ui.management.mypocket.MyPocketHomeActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.npf.ui.setting.PhotoFrameSetting;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EScreenID;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.common.EYubeeVersion;
import jp.co.zallanor.yubee.data.common.NotificationSettingInfo;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.plugin.PluginInfoList;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class TopScreenActivity extends ActivityCustomize implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {
	/**
	 * Menu item id of the single context-menu entry, matched again in onContextItemSelected.
	 */
	private static final String TAG = "TopScreenActivity";
	private static final int CMENU_UNINSTALL = 50;
	private GridView mGridView = null;
	private TopScreenAppsAdapter mTopScreenAdapter = null;
	private ToastMini mToastMini = null;
	private final BroadcastReceiver mApplicationsReceiver = new ApplicationsIntentReceiver();
	private final BroadcastReceiver mSlideshowReceiver = new SlidshowIntentReceiver();
	private View mMainLayout = null;
	private ImageView ic_tab_play, ic_add_more_apps, ic_setting_apps;

	/**
	 * Handles the package added, removed and changed broadcasts registered in
	 * registerIntentReceivers, and reloads the grid for each one.
	 */
	private class ApplicationsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				Log.e(TAG, "onReceive--with null Intent");
			} else {
				Uri data = intent.getData();
				// Package broadcasts carry a URI such as package:com.example.app, so the
				// scheme-specific part is the bare package name com.example.app.
				String packagename = data.getSchemeSpecificPart();
				Log.d(TAG, "onReceive--with action:" + intent.getAction() + ",uri=" + data + ",packname="
						+ packagename);

				// When removing an application, also remove its notification
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					NotificationYubeeManager.removeNotification(context, packagename);
				}
				refreshAppList();
			}
		}
	}

	/**
	 * Listens for the slideshow-started event registered in registerSlideshowEvent and only
	 * records the slideshow setting for analytics.
	 */
	private class SlidshowIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				Log.e(TAG, "onReceive--with null Intent");
			} else {
				Log.d(TAG, "onReceive slidshow event--with action:" + intent.getAction());

				// record slideshow setting for Google analytics
				GoogleAnalytics.trackSlideShowSetting(context);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		// move to background
		moveTaskToBack(false);

		// With false, moveTaskToBack sends the task to the background only when this activity is
		// the root of its task.
		super.onCreate(savedInstanceState);		

		//start Google Analytic session
		GoogleAnalytics.tracker.startNewSession("UA-XXXXXXXX-X", 100, this);
		getWindow().setGravity(Gravity.FILL);

		// requestWindowFeature has to run before setContentView, otherwise the framework rejects
		// the request, so the window setup stays above the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// apply theme
		ThemeController.applySharedTheme(this);
		
		setContentView(R.layout.top_screen);

		setupView();

		refreshAppList();

		// Both receivers registered here are unregistered in onDestroy, so each must be registered
		// exactly once per instance.
		registerIntentReceivers();

		registerSlideshowEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// Both orientation-driven and theme-driven styling are reapplied on every resume, so a
		// theme changed in the settings screen shows on return; rotation alone only reruns
		// updateLayout.
		updateLayout(getResources().getConfiguration().orientation);

		updateLayoutByTheme(getResources().getConfiguration().orientation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

		unregisterReceiver(mApplicationsReceiver);

		unregisterReceiver(mSlideshowReceiver);

		//stop google Analytic
		GoogleAnalytics.tracker.stopSession();
	}

	@Override
	public void onForceStopActivity() {

	}

	/**
	 * Start Top Screen Activity
	 * 
	 * @param context The context need for starting Top Screen Activity
	 */
	public static void startTopScreen(Context context) {
		Intent intent = new Intent(context, TopScreenActivity.class);
		// With CLEAR_TOP, an instance already in the task is brought forward and the activities
		// above it are closed instead of stacking a second top screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void setupView() {
		
		ic_tab_play = (ImageView) findViewById(R.id.ic_tab_play);
		ic_add_more_apps = (ImageView) findViewById(R.id.ic_add_more_apps);
		ic_setting_apps = (ImageView) findViewById(R.id.ic_setting_apps);
		
		mMainLayout = (View) findViewById(R.id.topscreen_mainlayout);

		mGridView = (GridView) findViewById(R.id.topscreen_grid_view);
		// The adapter starts empty and is filled only when PluginsListLoaderTask finishes.
		mTopScreenAdapter = new TopScreenAppsAdapter(this, null);
		mGridView.setAdapter(mTopScreenAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// Routes long presses on grid cells to this activity's onCreateContextMenu, after
		// onItemLongClick has stored the position.
		mGridView.setOnCreateContextMenuListener(this);

		mToastMini = new ToastMini(this);

		setupDropDownMode();
	}

	private DropDownControls mDropDownView;

	/**
	 * Drop-down positions are used directly as mode ordinals, both when saved and when compared
	 * with CHILD_MODE, so the order of the mode string array must match the order of EYubeeMode.
	 */
	private void setupDropDownMode() {
		mDropDownView = (DropDownControls) findViewById(R.id.topscreen_pulldown);

		// set mode items
		String[] arrayList = getResources().getStringArray(jp.co.zallanor.yubee.R.array.arr_yubee_mode);
		mDropDownView.setupAdapter(arrayList);

		// set text size
		mDropDownView.getTextView().setTextSize(14);
		mDropDownView.setDropDownTextSize(14);
		mDropDownView.setDropDownHeight(110);

		// set mode position
		mDropDownView.setSelection(YubeePhotoFrame.getYubeeModeId(this));

		// set drawable for drop down
		mDropDownView
				.setDropDownListHighLight(getResources().getDrawable(R.drawable.highlight_bg_green));

		mDropDownView.setDropDownSelectedDrawable(new ColorDrawable(0xA066CC33));

		mDropDownView
				.setDropdownBackgroundNormal(getResources().getDrawable(R.drawable.dropdown_normal));

		mDropDownView
				.setDropdownBackgroundSelected(getResources().getDrawable(R.drawable.dropdown_pressed));

		((SelectedTextBackgroundAdapter) mDropDownView.getSelectedTextAdapter())
				.setSelectedTextColor(Color.WHITE);

		mDropDownView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "user selected mode pos=" + position);
				// A failed save is only logged; the layout still switches to the chosen mode for
				// this session.
				boolean result = YubeePhotoFrame.saveYubeeMode(TopScreenActivity.this, position);
				if (!result) {
					Log.e(TAG, "save yubee mode failure");
				}

				// update new Layout
				updateLayoutByYubeeMode(position);
			}
		});

		// apply new Layout by new mode
		updateLayoutByYubeeMode(YubeePhotoFrame.getYubeeMode(this).ordinal());
	}

	/**
	 * In child mode, settings and add-more are disabled and their labels greyed; any other mode
	 * enables them with white labels. For example, selecting CHILD_MODE's position disables both,
	 * and selecting any other position enables them again.
	 */
	private void updateLayoutByYubeeMode(int yubeeModId) {
		// enable - disable buttons when mode goes changes
		View setting = findViewById(R.id.topscreen_setting);
		View addMore = findViewById(R.id.topscreen_add_more_apps);

		if (yubeeModId == EYubeeMode.CHILD_MODE.ordinal()) {
			setting.setEnabled(false);
			TextView settingText = (TextView) setting.findViewById(R.id.menu_setting);
			settingText.setTextColor(Color.GRAY);

			addMore.setEnabled(false);
			TextView addMoreText = (TextView) addMore.findViewById(R.id.menu_add_more);
			addMoreText.setTextColor(Color.GRAY);
		} else {
			setting.setEnabled(true);
			TextView settingText = (TextView) setting.findViewById(R.id.menu_setting);
			settingText.setTextColor(Color.WHITE);

			addMore.setEnabled(true);
			TextView addMoreText = (TextView) addMore.findViewById(R.id.menu_add_more);
			addMoreText.setTextColor(Color.WHITE);
		}
	}

	private void showToastMini(final String message) {
		// Posts to the UI thread so the toast can be requested from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToastMini.show(message);
			}
		});
	}

	/**
	 * The order fixes list positions: photo mail 0, SD card 1, Picasa 2, My Pocket 3; the loader
	 * task relies on index 1 being the SD card plugin.
	 */
	private PluginInfoList getDefaultYubeePlugins() {
		PluginInfoList list = new PluginInfoList();

		// add Photo Mail Picture
		list.add(NECPhotoListActivity.buildPhotoMailPlugin(this));

		// add SDCard Album Picture
		list.add(SDCardAlbumActivity.buildSDCardPlugin(this));

		// add Picasa Album Picture
		list.add(PicasaAlbumActivity.buildPicasaPlugin(this));

		// add My Pocket Picture
		list.add(MyPocketHomeActivity.buildMyPocketPlugin(this));

		return list;
	}

	private PluginInfo buildPhotoEditorPlugin() {
		PluginInfo pluginInfo = new PluginInfo();
		return pluginInfo;
	}

	/**
	 * Portrait gets 3 columns and every other orientation 4, and any open drop-down is closed
	 * because its position no longer fits the new layout.
	 */
	private void updateLayout(int orientation) {
		// notify changed data
		mTopScreenAdapter.updateOrientation(orientation);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mGridView.setNumColumns(3);
		} else {
			mGridView.setNumColumns(4);
		}
		if (mDropDownView != null) {
			mDropDownView.dismissDropDown();
		}

		// update theme icon
		Drawable slideshowIcon = ThemeController.getThemeSlideshowIcon(this);
		ic_tab_play.setImageDrawable(slideshowIcon);
		Drawable addmoreIcon = ThemeController.getThemeAddMoreIcon(this);
		ic_add_more_apps.setImageDrawable(addmoreIcon);
		Drawable settingIcon = ThemeController.getThemeSettingIcon(this);
		ic_setting_apps.setImageDrawable(settingIcon);
	}

	private void updateLayoutByTheme(int orientation) {
		// notify changed data
		mTopScreenAdapter.notifyDataSetChanged();

		// update background
		getWindow().setBackgroundDrawable(ThemeController.getThemeBackground(this));

		// update mode text
		mDropDownView.getTextView().setTextColor(ThemeController.getThemeTextColor(this));

		// update Yubee title text
		((TextView) findViewById(R.id.app_name)).setTextColor(ThemeController
				.getThemeTextColor(this));
	}

	/**
	 * Creates the adapter lazily when it does not exist yet, so items can be added even before
	 * setupView has built it.
	 */
	private void addAppItem(AppInfo entry) {
		if (mTopScreenAdapter == null) {
			mTopScreenAdapter = new TopScreenAppsAdapter(this);
		}
		mTopScreenAdapter.addItem(entry);
	}

	/**
	 * Refresh is posted to the UI thread because adapters must only be changed there.
	 */
	private void notifyDataSetChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTopScreenAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only orientation-dependent layout is redone here; theme colours do not change on
		// rotation.
		updateLayout(newConfig.orientation);
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick, view = " + v);

		// No default branch: clicks on other views are only logged.
		switch (v.getId()) {
		case R.id.topscreen_start_slideshow:
			try {
				SlideshowActivity.startSlideshow(this);
			} catch (Exception e) {
				e.printStackTrace();
				// If starting the slideshow throws, the SD card plugin's slideshow is started
				// instead, so the button still shows photos.
				Log.e(TAG, "start slideshow fail cause of selected plugin is null, start sdcard default plugin");
				PluginInfo plugin = SDCardAlbumActivity.buildSDCardPlugin(this);
				startActivity(plugin.getSlideshowIntent());
			}
			break;
		case R.id.topscreen_add_more_apps:
			Log.d(TAG, "Start search apps on market");
			searchYubeeAppsOnMarket();
			break;
		case R.id.topscreen_setting:
			PhotoFrameSetting.startPhotoFrameSetting(this, EScreenID.NONE);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Decides from mSelectedPos, stored by onItemLongClick just before this menu is built,
		// whether uninstall is offered.
		boolean enableUninstall = checkEnableUninstallSelectedApp();

		menu.setHeaderTitle(R.string.menu);
		menu.add(0, CMENU_UNINSTALL, 0, getString(jp.co.zallanor.yubee.R.string.menu_uninstall)).setEnabled(
				enableUninstall);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CMENU_UNINSTALL:
			Log.d(TAG, "selected context menu uninstall, at pos = " + mSelectedPos);
			uninstallApp(mSelectedPos);
			break;
		}
		// The superclass result is returned for every item, including uninstall.
		return super.onContextItemSelected(item);
	}

	private void uninstallApp(int specialPos) {
		Log.d(TAG, "start Uninstall at pos=" + specialPos);
		AppInfo appInfo = getAppInfo(specialPos);
		if (appInfo == null) {
			Log.e(TAG, "uninstall app fail, appInfo is null");
			showToastMini(getString(jp.co.zallanor.yubee.R.string.msg_uninstall_fail));
			return;
		}

		// Without a package name there is no package: URI to hand to the uninstaller, so the user
		// just sees the failure toast.
		if (appInfo.getPackageName() == null || appInfo.getPackageName().equals("")) {
			Log.e(TAG, "uninstall app fail, package name is null or empty");
			showToastMini(getString(jp.co.zallanor.yubee.R.string.msg_uninstall_fail));
			return;
		}

		// ACTION_DELETE with a package URI opens the system uninstall confirmation; if the user
		// confirms, the PACKAGE_REMOVED broadcast removes the app's notification and reloads the
		// grid.
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + appInfo.getPackageName()));
		startActivity(intent);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			long id) {
		Log.d(TAG, "onItemClick at pos=" + position);

		AppInfo appInfo = getAppInfo(position);
		if (appInfo == null) {
			Log.e(TAG, "app Info is null, cancel enter app");
			showToastMini(getString(R.string.msg_app_not_available));
			return;
		} else {
			// The page view is sent at once with dispatch, before the animation and the launch.
			GoogleAnalytics.tracker.trackPageView(GoogleAnalytics.getPluginName(getApplicationContext(), appInfo));
			GoogleAnalytics.tracker.dispatch();
			Rotate3dAnimation.apply360Rotation(view, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The item is looked up again by position when the animation ends, so if the
					// list was reloaded meanwhile, whatever now sits at that position is used, or
					// the missing-app toast is shown.
					startApplication(position);
				}
			});
		}
	}

	private void startApplication(int position) {
		AppInfo appInfo = getAppInfo(position);

		if (appInfo == null) {
			Log.e(TAG, "app Info is null, cancel enter app");
			showToastMini(getString(R.string.msg_app_not_available));
			return;
		}

		Intent intent = appInfo.getIntent();
		if (intent == null) {
			Log.e(TAG, "intent is null, cancel enter app");
			showToastMini(getString(R.string.msg_app_not_available));
			return;
		}

		// try to start selected application if available
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showToastMini(getString(R.string.msg_app_not_available));
		}
	}

	/**
	 * -1 means no item has been long-pressed; getAppInfo turns it into null, which disables
	 * uninstall and makes uninstallApp show the failure toast.
	 */
	private int mSelectedPos = -1;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemLongClick at pos=" + position);
		mSelectedPos = position;
		// return false, so that the context menu still show up
		return false;
	}

	/**
	 * Each call starts a fresh loader task; the progress dialog shown here is hidden in that
	 * task's onPostExecute.
	 */
	private synchronized void refreshAppList() {
		// run in background thread, show progress dialog while loading
		showProgressDlg(true);
		PluginsListLoaderTask task = new PluginsListLoaderTask();
		task.execute();
	}

	private void cleanAppList() {
		if (mTopScreenAdapter != null) {
			mTopScreenAdapter.freeMemories();
		}
	}

	/**
	 * Builds the list off the main thread and hands it to onPostExecute through mLoadedList, which
	 * is only written in doInBackground and read after it returns.
	 */
	private class PluginsListLoaderTask extends AsyncTask<Void, Void, Void> {
		private PluginInfoList mLoadedList = null;

		@Override
		protected synchronized Void doInBackground(Void... params) {
			// A task cancelled before it starts leaves mLoadedList null, so onPostExecute keeps
			// the current grid and only hides the dialog.
			if (isCancelled()) {
				return null;
			}

			// contains both default plugins and downloaded plugins
			PluginInfoList list = new PluginInfoList();

			// add default plugins
			list.addAll(getDefaultYubeePlugins());

			// search downloaded plugins & add to current list
			PluginInfoList installedPlugins = PluginManager.searchPlugins(TopScreenActivity.this);

			// Check current version of user
			EYubeeVersion currentVersion = EYubeeVersion.FREE_VERSION;

			for (PluginInfo pluginInfo : installedPlugins) {
				if (pluginInfo.getYubeeVersion() == EYubeeVersion.PRO_VERSION) {
					currentVersion = EYubeeVersion.PRO_VERSION;
					break;
				}
			}

			// save yubee version
			YubeePhotoFrame.saveYubeeVersion(TopScreenActivity.this, currentVersion);

			// add downloaded plugins
			list.addAll(installedPlugins);

			// select default plugin if previous plugin not found
			PluginManager pluginManager = new PluginManager(TopScreenActivity.this);
			// The stored selection is matched against the fresh list by package and activity name,
			// so it is dropped if the plugin was uninstalled. With no match, index 1 is selected,
			// which getDefaultYubeePlugins makes the SD card plugin.
			PluginInfo selectedPlugin = pluginManager.getSelectedPlugin();
			if (selectedPlugin != null) {
				// get updated pluginInfo from current list
				selectedPlugin = list.searchPluginInfo(selectedPlugin.getPackageName(),
						selectedPlugin.getActivityName());
			}
			if (selectedPlugin == null) {
				list.get(1).setSelected(true);
			} else {
				selectedPlugin.setSelected(true);
			}

			// save to database
			pluginManager.deletePlugins();
			// The stored plugins are deleted and then rewritten from the new list, so the database
			// mirrors the grid, including the selected flag set just above.
			pluginManager.insertPlugins(list);

			// keep for adding to AppInfo on the main thread
			mLoadedList = list;

			// search notification services
			AppInfoList listNotifications = NotificationYubeeManager
					.searchPluginsNotificationService(TopScreenActivity.this);

			// create notification service for each plugin (if not exists in db)
			for (AppInfo appInfo : listNotifications) {
				// Only plugins without a stored notification setting get defaults and a schedule;
				// existing settings and schedules are left untouched on reload.
				boolean existed = NotificationYubeeManager.checkNotificationSettingExisted(
						TopScreenActivity.this, appInfo);
				if (!existed) {
					// create default notification setting value
					NotificationSettingInfo values = NotificationYubeeManager
							.getNotificationDefaultSetting(TopScreenActivity.this, appInfo);

					// save to database
					NotificationYubeeManager.updateNotificationSettingValues(TopScreenActivity.this,
							appInfo, values);

					// add new notification service
					NotificationYubeeManager.schedule(TopScreenActivity.this, appInfo);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mLoadedList != null) {
				// clean previous list
				cleanAppList();

				// add to AppInfo
				for (PluginInfo pluginInfo : mLoadedList) {
					addAppItem(pluginInfo);
				}
			}
			showProgressDlg(false);
			notifyDataSetChanged();
		}
	}

	/**
	 * Uninstall is enabled only when the long-pressed item has a non-empty package name; a
	 * PluginInfo also has to allow it, while any other AppInfo is always allowed.
	 */
	private boolean checkEnableUninstallSelectedApp() {
		AppInfo selectedApp = getAppInfo(mSelectedPos);
		boolean enable = false;
		if (selectedApp != null) {
			String packageName = selectedApp.getPackageName();
			if (packageName == null || packageName.equals("")) {
				Log.e(TAG, "checkEnable uninstall app fail, package name is null or empty");
			} else {
				if (selectedApp instanceof PluginInfo) {
					enable = ((PluginInfo) selectedApp).isAllowUninstall();
				} else {
					enable = true;
				}
			}
		}
		return enable;
	}

	/**
	 * Returns null for a position outside 0 to count-1, such as -1, for a null item, or for an
	 * item that is not an AppInfo.
	 */
	private AppInfo getAppInfo(int specialPos) {
		AppInfo appInfo = null;
		if (specialPos >= 0 && specialPos < mTopScreenAdapter.getCount()) {
			Object object = mTopScreenAdapter.getItem(specialPos);
			if (object != null) {
				if (object instanceof AppInfo) {
					appInfo = (AppInfo) object;
				}
			}
		}
		return appInfo;
	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry package: URIs, and a filter without this data scheme would not
		// match any of them.
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);
	}

	private void registerSlideshowEvent() {
		// The DEFAULT category is added to the filter along with the custom slideshow-started
		// action.
		IntentFilter filter = new IntentFilter("com.soldarix.yubee.event.started_slideshow");
		filter.addCategory("android.intent.category.DEFAULT");
		registerReceiver(mSlideshowReceiver, filter);
	}

	private void searchYubeeAppsOnMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse("market://search?q=Yubee Plugin");
		intent.setData(data);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Check whether slideshow setting in Select Object Setting was used or not
	 * 
	 * @param context The context need to read preference
	 * @return True in case, slideshow setting is used (user selected setting)
	 */
	public static boolean isSelectedObjectSettingForSlideshow(Context context) {
		SharedPreferences pref = context.getSharedPreferences("jp.co.zallanor.photoframe_yubee_preferences",
				Context.MODE_WORLD_READABLE);
		// Returns false when the flag has never been saved, meaning the default slideshow setting
		// is in use.
		return pref.getBoolean("key_flag_select_object_setting_for_slideshow", false);
	}

	/**
	 * Save whether user use slideshow setting in Select Object Setting or
	 * default setting
	 * 
	 * @param context The context need to save preference
	 * @param isUsed Flag to check whether slideshow setting used or not
	 */
	public static void saveSelectedObjectSettingForSlideshow(Context context, boolean isUsed) {
		SharedPreferences pref = context.getSharedPreferences("jp.co.zallanor.photoframe_yubee_preferences",
				Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("key_flag_select_object_setting_for_slideshow", isUsed);
		// commit writes the flag synchronously, so a read through
		// isSelectedObjectSettingForSlideshow right after this call sees the new value.
		editor.commit();
	}
}
