package jp.co.zallanor.npf.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.Util;

import jp.co.zallanor.npf.analytics.GoogleAnalytics;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EScreenID;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.plugin.PluginInfoList;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

/**
 * Photo Frame setting screen
 * 
 * 
 */
public class PhotoFrameSetting extends ActivityCustomize implements View.OnClickListener {

	/** debug tag */
	private final static String TAG = "PhotoFrameSetting";

	/** key put intent to call this screen */
	public static final String KEY_SCREEN_ID = "key_screen_id";

	/**
	 * Kept so a second tap while the dialog is visible does not stack another copy.
	 */
	private AlertDialog mAboutDlg;

	/** plugin manager */
	private PluginManager mPluginManager = null;
	/** plugin list */
	private PluginInfoList mPluginInfoList;
	/** selected plugin */
	private PluginInfo mSelectedPluginInfo;

	/**
	 * Built once in onCreate by setupPhotoFrameObjectSetting and only shown or dismissed
	 * afterwards.
	 */
	private AlertDialog mPhotoFrameObjectAlert;

	/** background layout */
	private RelativeLayout mMailLayout;

	private TextView txServer;
	private TextView txThemeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// apply theme background
		Drawable drawable = ThemeController.getThemeBackground(getApplicationContext());
		// The window background is set before setContentView so the theme shows behind the layout
		// as it inflates.
		getWindow().setBackgroundDrawable(drawable);
		getWindow().setGravity(Gravity.FILL);

		setContentView(R.layout.layout_photoframe_setting);
		// set titlebar text
		setTitle(getString(jp.co.zallanor.yubee.R.string.photoframe_setting_title));

		mMailLayout = (RelativeLayout) findViewById(R.id.main_layout);

		// find views
		txServer = (TextView) findViewById(R.id.server);

		txThemeName = (TextView) findViewById(R.id.theme_name);

		mPluginManager = new PluginManager(this);

		View rl_setting_photoframe = findViewById(R.id.setting_photoframe_id);
		View rl_setting_slideshow = findViewById(R.id.setting_sldieshow_id);
		View rl_setting_theme = findViewById(R.id.setting_theme_id);
		View rl_setting_about = findViewById(R.id.setting_about_id);
		View rl_setting_acc = findViewById(R.id.setting_acc_id);
		View rl_setting_notification = findViewById(R.id.setting_notification_id);

		rl_setting_photoframe.setOnClickListener(this);
		rl_setting_slideshow.setOnClickListener(this);
		rl_setting_theme.setOnClickListener(this);
		rl_setting_acc.setOnClickListener(this);
		rl_setting_notification.setOnClickListener(this);
		rl_setting_about.setOnClickListener(this);

		// Must run before setTextChanged, which reads mSelectedPluginInfo filled in here.
		setupPhotoFrameObjectSetting();

		// display setting label
		setTextChanged();

		// apply dismiss button touch handle
		View btnDismiss = (View) findViewById(jp.co.zallanor.yubee.R.id.btn_dismiss);
		btnDismiss.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				backToPreviousScreen();
			}
		});

		// When opened from the slide show, the frame-object group is hidden, so that choice can
		// only be changed from other entry points.
		EScreenID calledScreenID = getCalledScreenID();
		// if setting is called from slide show, hidden photoframe setting
		// group
		if (calledScreenID == EScreenID.SLIDESHOW) {
			View groupSettingPhotoframe = findViewById(R.id.group_setting_photoframe_id);
			groupSettingPhotoframe.setVisibility(View.GONE);
		}
	}

	/**
	 * The title is also copied to the custom title bar view, which exists only once setContentView
	 * has run; the null check covers earlier calls.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tvTitle = (TextView) findViewById(R.id.titlebar_text_left);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/**
	 * display selected plugin label and theme on screen
	 */
	private void setTextChanged() {
		if (mSelectedPluginInfo != null) {
			txServer.setText(mSelectedPluginInfo.getLabelActivity());
		}

		setupBackgroundTheme();
	}

	/**
	 * back to previous screen
	 */
	private void backToPreviousScreen() {
		EScreenID calledScreenID = getCalledScreenID();

		// Only a caller of SLIDESHOW is sent back to a screen; for every other caller this
		// activity just finishes.
		switch (calledScreenID) {
		case SLIDESHOW:
			// try to show back a just resume slide show
			// however if app crashed fails to restart, will set to default
			// SDcard
			try {
				// The saved intent under "key_backup_intent" resumes the slide show where it was;
				// if that fails, the SD card plugin is started instead.
				Bundle bundleSlideShowIntent = getIntent().getExtras();
				Intent slideShowIntent = bundleSlideShowIntent.getParcelable("key_backup_intent");
				if (slideShowIntent != null) {
					startActivity(slideShowIntent);
				} else {
					SlideshowActivity.startSlideshow(PhotoFrameSetting.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "start slideshow fail cause of selected plugin is null, start sdcard default plugin");
				PluginInfo sdcardPlugin =SDCardAlbumActivity.buildSDCardPlugin(PhotoFrameSetting.this);
				startActivity(sdcardPlugin.getSlideshowIntent());
			}
			break;
		}
		finish();
	}

	/**
	 * setup background theme
	 */
	private void setupBackgroundTheme() {

		int themeId = ThemeController.getThemeId(this);

		// Theme 1 background is the fallback for any unknown theme id.
		int themeBgResId = R.drawable.theme1_bg;

		switch (themeId) {
		case 1:
			txThemeName.setText(getString(jp.co.zallanor.yubee.R.string.text_theme1));
			themeBgResId = R.drawable.theme1_bg;
			break;
		case 2:
			txThemeName.setText(getString(jp.co.zallanor.yubee.R.string.text_theme2));
			themeBgResId = R.drawable.theme2_bg;
			break;
		case 3:
			txThemeName.setText(getString(jp.co.zallanor.yubee.R.string.text_theme3));
			themeBgResId = R.drawable.theme3_bg;
			break;
		case 4:
			txThemeName.setText(getString(jp.co.zallanor.yubee.R.string.text_theme4));
			themeBgResId = R.drawable.theme4_bg;
			break;
		default:
			break;
		}

		// The resource background is replaced at once by the theme drawable on the next line, so
		// the drawable is what is shown.
		mMailLayout.setBackgroundResource(themeBgResId);
		Drawable drawable = ThemeController.getThemeBackground(getApplicationContext());
                mMailLayout.setBackgroundDrawable(drawable);
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setting_photoframe_id:
			// show photo frame object setting dialog
			showPhotoframeObjectSettingDlg();
			break;
		case R.id.setting_sldieshow_id:
			intent = new Intent(this, SlideShowSettingPreference.class);
			startActivity(intent);
			break;
		case R.id.setting_acc_id:
			Log.d(TAG, "Acc setting clicked!");
			intent = new Intent(this, TwitterAccountSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_notification_id:
			intent = new Intent(this, NotificationSettingPreference.class);
			startActivity(intent);
			break;
		case R.id.setting_theme_id:
			startActivity(new Intent(PhotoFrameSetting.this, ThemeActivity.class));
			break;
		case R.id.setting_about_id:
			showAboutDialog();
			break;
		}
	}

	/**
	 * show phot frame object setting screen
	 */
	private void showPhotoframeObjectSettingDlg() {
		// The condition is true when the dialog is null, which leads straight into a call on it.
		if (mPhotoFrameObjectAlert == null || mPhotoFrameObjectAlert.isShowing() == false) {
			// show dialog
			mPhotoFrameObjectAlert.show();
		}
	}

	/**
	 * setup photo frame object setting
	 */
	private void setupPhotoFrameObjectSetting() {

		if (mPluginInfoList != null) {
			mPluginInfoList.clear();
		}

		// The previous list is cleared before being replaced, so no stale entries are kept between
		// calls.
		mPluginInfoList = mPluginManager.getPlugins();

		String[] labels = mPluginInfoList.getLabelsActivity();

		int selectedpos = 0;
		mSelectedPluginInfo = mPluginInfoList.searhSelectedPluginInfo();

		if (mSelectedPluginInfo != null) {
			selectedpos = mPluginInfoList.indexOf(mSelectedPluginInfo);
		} else {
			// With no plugins at all, the SD card plugin is added and selected, so the dialog
			// always has at least one entry.
			if (mPluginInfoList.size() == 0) {
				mSelectedPluginInfo =SDCardAlbumActivity.buildSDCardPlugin(PhotoFrameSetting.this);
				mPluginInfoList.add(mSelectedPluginInfo);
				labels = mPluginInfoList.getLabelsActivity();
			}
		}

		// setting photo frame object setting
		AlertDialog.Builder alertDialogBuilderErrorDlg = new AlertDialog.Builder(PhotoFrameSetting.this);
		alertDialogBuilderErrorDlg.setTitle(this.getString(jp.co.zallanor.yubee.R.string.pf_object_dlg_title));
		alertDialogBuilderErrorDlg.setNeutralButton(jp.co.zallanor.yubee.R.string.pt_object_cancel_btn_title, new OnButtonClicked());
		// selectedpos is 0 when no plugin is marked selected and the list is not empty, so the
		// first item appears checked.
		alertDialogBuilderErrorDlg.setSingleChoiceItems(labels, selectedpos, new OnItemClicked());
		mPhotoFrameObjectAlert = alertDialogBuilderErrorDlg.create();
	}

	/**
	 * This preference show a dialog to confirm user action is select photo
	 * again, or click cancel button to go back to previous setting screen
	 */
	public void showConfirmDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Declared final so the cancel listener can refer to it; the dialog is created fresh each
		// call.
		final AlertDialog mConfirmDialog = builder.create();
		mConfirmDialog.setTitle(getString(jp.co.zallanor.yubee.R.string.photoframe_object_confirm_title));
		mConfirmDialog.setMessage(getString(jp.co.zallanor.yubee.R.string.photoframe_object_confirm_message));
		mConfirmDialog.setButton(getString(jp.co.zallanor.yubee.R.string.select_photos), new OnLeftButtonClicked());
		mConfirmDialog.setButton2(getString(com.soldarix.lib.R.string.dismiss_title), new OnRightButtonClick());

		mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		mConfirmDialog.show();
	}

	/**
	 * on click automatically listener for button of dialog, you must implement
	 * DialogInterface.OnClickListener and set on dialog with setbutton method
	 * 
	 * 
	 */
	private class OnRightButtonClick implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();
		}
	}

	/**
	 * on click automatically listener for cancel button of dialog, you must
	 * implement DialogInterface.OnClickListener and set on dialog with
	 * setbutton method
	 * 
	 * 
	 */
	public class OnButtonClicked implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			mPhotoFrameObjectAlert.dismiss();
		}
	}

	/**
	 * on click automatically listener for item of dialog, you must
	 * implement DialogInterface.OnClickListener and set on dialog with
	 * setbutton method
	 * 
	 * 
	 */
	public class OnItemClicked implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			// The choice dialog is closed before the confirm dialog opens, so the two are never
			// shown together.
			if (mPhotoFrameObjectAlert.isShowing()) {
				mPhotoFrameObjectAlert.dismiss();
			}

			// save the selected plugin
			selectedPhotoFrameObject(which);
			// ask whether to select photos now
			showConfirmDlg();
		}
	}

	/**
	 * on click automatically listener for select button of dialog, you must
	 * implement DialogInterface.OnClickListener and set on dialog with
	 * setbutton method
	 * 
	 * 
	 */
	public class OnLeftButtonClicked implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			// get latest selected plugin info
			Intent selectPhotoIntent = new Intent(PhotoFrameSetting.this, SDCardAlbumActivity.class);
			if (mSelectedPluginInfo != null) {
				// get selector intent from current plugin
				selectPhotoIntent = mSelectedPluginInfo.getSelectorIntent();

				if (selectPhotoIntent == null) {
					// for selector intent spec if declare wrong please change
					// to return main intent
					Log.e(TAG, "Selector photoframe intent is null, get main intent");
					selectPhotoIntent = mSelectedPluginInfo.getIntent();
				}
			}

			// start intent to choose photo
			startActivity(selectPhotoIntent);

			// This screen is closed so that going back from photo selection does not return to
			// settings.
			finish();
		}
	}

	/**
	 * re-config photo frame object configuration
	 * 
	 * @param pos
	 *            as index of item in dialog
	 */
	private void selectedPhotoFrameObject(int pos) {
		// The selection is saved by deleting every stored plugin and inserting the whole list
		// again with the new selected flag.
		mPluginInfoList.setSelected(pos);
		mSelectedPluginInfo = mPluginInfoList.get(pos);
		if (mSelectedPluginInfo != null) {
			txServer.setText(mSelectedPluginInfo.getLabelActivity());
		}
		// update plugins
		mPluginManager.deletePlugins();
		mPluginManager.insertPlugins(mPluginInfoList);

		// google analytics
		Log.d(TAG, "Tracking Start/Close setting (with information of which setting is changed) => PhotoFrameSetting");
		String selectedPlugin = GoogleAnalytics.getPluginName(getApplicationContext(), mSelectedPluginInfo);

		Log.d(TAG, "selected photo frame object=>" + selectedPlugin);
		// The event value 1 counts one change; dispatch sends it right away instead of waiting for
		// the next batch.
		GoogleAnalytics.tracker.trackEvent("Changed setting", "PhotoFrame object setting", selectedPlugin, 1);

		GoogleAnalytics.tracker.dispatch();
	}

	/**
	 * show about dialog
	 */
	private void showAboutDialog() {

		// Only one about dialog is shown at a time; a new dialog is built on each open so the
		// version text is current.
		if (mAboutDlg == null || mAboutDlg.isShowing() == false) {
			// get app version from resource
			String versionCode = Util.getVersionName(this);

			// content in dialog
			LinearLayout view = new LinearLayout(this);
			view.setPadding(15, 5, 5, 5);
			view.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			view.setLayoutParams(params);

			TextView tv1 = new TextView(this);
			TextView tv2 = new TextView(this);
			tv1.setTextSize(16);
			tv2.setTextSize(16);
			tv1.setTextColor(Color.WHITE);
			tv2.setTextColor(Color.WHITE);

			// set version text
			tv1.setText(getString(jp.co.zallanor.yubee.R.string.about_text, versionCode));

			// set comapny url to go
			String companyUrl = getString(jp.co.zallanor.yubee.R.string.ivc_url);

			tv2.setText(Html.fromHtml("<a href=\"" + companyUrl + "\">" + companyUrl + "</a>"));

			tv2.setMovementMethod(LinkMovementMethod.getInstance());

			view.addView(tv1);
			view.addView(tv2);

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(jp.co.zallanor.yubee.R.string.about_title).setView(view).setPositiveButton(getString(android.R.string.ok), null)
					.setIcon(R.drawable.ic_app);

			mAboutDlg = builder.create();
			mAboutDlg.show();
		}
	}

	/**
	 * get verison code
	 * 
	 * @param ctx
	 *            as instance of context
	 * @return instance of int
	 */
	public static int getVersionCode(Context ctx) {

		// Returns 0 when the package cannot be found.
		int v = 0;
		try {
			PackageManager pManager = ctx.getPackageManager();
			PackageInfo pInfo = pManager.getPackageInfo(ctx.getPackageName(), 0);
			v = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("OSP ERROR", "Package name not found", e);
		}
		return v;
	}



	@Override
	protected void onResume() {
		super.onResume();
		// update theme text
		setupBackgroundTheme();
	}



        @Override
        protected void onDestroy() {
                System.gc();
                super.onDestroy();
        }

     

	@Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back runs the same return path as the dismiss button; the call to super then
                // carries on with the default back handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        backToPreviousScreen();
                }
                return super.onKeyDown(keyCode, event);
        }

	/**
	 * start photoframe screen
	 * 
	 * @param context
	 *            instance of context
	 * @param comeFromScreenID
	 *            indicate call source
	 */
	public static void startPhotoFrameSetting(Context context, EScreenID comeFromScreenID) {
		Intent setting = new Intent(context, PhotoFrameSetting.class);

		// The screen id is passed as an ordinal, so reordering EScreenID changes the meaning of
		// values already in intents.
		int scrID = comeFromScreenID.ordinal();
		setting.putExtra(KEY_SCREEN_ID, scrID);
		context.startActivity(setting);
	}

	/**
	 * get the screen id which called this screen
	 * 
	 * @return EScreenID which call this screen
	 */
	public EScreenID getCalledScreenID() {
		Intent intent = getIntent();
		if (intent == null) {
			return EScreenID.NONE;
		}

		int previousScreenID = intent.getIntExtra(KEY_SCREEN_ID, EScreenID.NONE.ordinal());

		// Only NONE, SLIDESHOW and PHOTO_MANAGEMENT are recognized; any other ordinal falls back
		// to NONE.
		if (previousScreenID == EScreenID.NONE.ordinal()) {
			return EScreenID.NONE;

		} else if (previousScreenID == EScreenID.SLIDESHOW.ordinal()) {
			return EScreenID.SLIDESHOW;

		} else if (previousScreenID == EScreenID.PHOTO_MANAGEMENT.ordinal()) {
			return EScreenID.PHOTO_MANAGEMENT;
		} else {
			return EScreenID.NONE;
		}
	}
}
