package jp.co.zallanor.npf.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.Window;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.views.InputPasswordDialog;
import com.soldarix.lib.views.ToastMini;

import jp.co.zallanor.npf.ui.management.sdcard.ExcludedFolderListActivity;
import jp.co.zallanor.npf.ui.management.sdcard.HiddenFolderListActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.setting.PreferenceActivityCustomize;

/**
 * The sd card setting
 */
public class PhotoSDCardSetting extends PreferenceActivityCustomize implements View.OnClickListener {
	private static final String TAG = "PhotoSDCardSetting";

	
	/**
	 * Set to true when a return from request 1002 reports a change and kept until back, so any
	 * visit that changed the excluded folder list is reported on back.
	 */
	private boolean mChangeExcludedFolder = false;
	private boolean mChangeHiddenFolder = false;

	protected InputPasswordDialog mInputPassDlg = null;

	/**
	 * True only between the first and the second password entry while protection is being turned
	 * on; the next completed dialog is then treated as the confirmation.
	 */
	private boolean mSecondTime = false; 

	private CheckBoxPreference mProtectHidden = null;

	/**
	 * Holds the first entry until the second one is compared with it in validPass.
	 */
	private String mPassAtFirstTime = null;
	/**
	 * Loaded once in setupPreferences and updated by savePassToPreference, so confirmPass always
	 * compares against the latest saved password.
	 */
	private String mPassInPrference = null;

	private SharedPreferences mSharedPref = null;

	private ToastMini mToastMini = null;

	private boolean mIsChecked = false;// true <=> hidden folders are protected by a pass.

	/**
	 * Tells confirmPass whether a correct password should open the hidden folder list or clear the
	 * protection; confirmPass resets it to false after every attempt.
	 */
	private boolean mIsOpenHiddenFolderList = false;// it is set true, when a user wants to open hidden folder list. 

	/**
	 * This method is called when the window is first created.
	 * It loads the setting items and initializes them.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		//set up window feature
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		//add setting menu
		addPreferencesFromResource(jp.co.zallanor.photoframe.R.xml.photo_sdcard_setting);

		mToastMini = new ToastMini(getApplicationContext());

		setupPreferences();
		initTextColor();
	}

	@Override
	public void onClick(final View v) {
	}

	/*
	 * This method is used to read/save all the different configurations for this activity.
	 */
	private void setupPreferences() {
		// getPreferences stores the password in a file private to this activity, apart from the
		// preferences backing the checkbox.
		mSharedPref = getPreferences(MODE_PRIVATE);
		// An empty default means that with nothing saved, only an empty entry would match in
		// confirmPass.
		mPassInPrference = mSharedPref.getString("protect_hidden_folder_pass_value", "");

		setupExcludedFoldersSetting();
		setupHiddenFoldersSetting();
	}

	/**
	 * initialize text color of each item
	 */
	private void initTextColor() {
		//Exclude folder
		changeColorText("excluded_folders_key");
		//Hide fodler
		changeColorText("hidden_folders_key");
		//Hidden folder property
		changeColorText("protect_hidden_folders_key");
	}

	/* Management code related to setting the feature to exclude some folders. 
	 * Here, first, the corresponding prefer class is retrieved, 
	 * then a listener is associated to it to manage the action (the click event). After this, the related view is displayed.
	 */
	private void setupExcludedFoldersSetting() {
		//about exclude folder
		final PreferenceScreen prefer = (PreferenceScreen)findPreference("excluded_folders_key");
		if(prefer == null) {
			Log.d(TAG, "prefer of excluded folders is null");
		} else {
			prefer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				/*
				 * This method is called when the prefer is clicked.
				 * Therefore, it opens the excluded folder activity.
				 */
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					Log.d(TAG, "prefer of excluded folders is != null");
					final Intent intent = new Intent(PhotoSDCardSetting.this, ExcludedFolderListActivity.class);
					startActivityForResult(intent, 1002);
					return true;
				}
			});
		}
	}

	/* Code related to the management of the feature to hide some folders.
	 * Here, first, the corresponding prefer class is retrieved, then a listener is associated to it to manage the action (the click event). 
	 * After this, the related view is displayed.
	 */
	private void setupHiddenFoldersSetting() {
		//about hidden folder
		final PreferenceScreen prefer = (PreferenceScreen)findPreference("hidden_folders_key");
		if(prefer == null) {
			Log.d(TAG, "prefer of hidden folders is null");
		} else {
			prefer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				/*
				 * This method is called when the prefer is clicked.
				 * Therefore, it opens the hidden folder activity.
				 */
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					Log.d(TAG, "prefer of hidden folders is != null");
					// With protection on, the list opens only after the password is confirmed;
					// confirmPass starts it with the same request code 1003.
					if(mIsChecked) {
						//show input pass dialog
						mIsOpenHiddenFolderList = true;

						// One dialog is reused for every prompt, and clearPass wipes the previous
						// entry before each show.
						if(mInputPassDlg == null) {
							mInputPassDlg = new InputPasswordDialog(PhotoSDCardSetting.this, mInputPassDlgListener);
						}

						mInputPassDlg.clearPass();

						mInputPassDlg.setTitle(false);
						mInputPassDlg.show();

					} else {
						final Intent intent = new Intent(PhotoSDCardSetting.this, HiddenFolderListActivity.class);
						startActivityForResult(intent, 1003);
					}

					return true;
				}
			});

			mProtectHidden = (CheckBoxPreference)findPreference("protect_hidden_folders_key");

			if(mProtectHidden == null) {
				Log.d(TAG, "prefer of protect hidden folder is null");
			} else {
				mProtectHidden.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						mIsOpenHiddenFolderList = false;
						if(mInputPassDlg == null) {
							mInputPassDlg = new InputPasswordDialog(PhotoSDCardSetting.this, mInputPassDlgListener);
						}

						mInputPassDlg.clearPass();

						mInputPassDlg.setTitle(false);
						mInputPassDlg.show();


						// Returning false keeps the checkbox from toggling by itself; it changes
						// only through setChecked once the password flow completes.
						return false;
					}
				});

				// Mirrors the stored checkbox state, so the listener knows whether to confirm an
				// existing password or set a new one.
				mIsChecked = mProtectHidden.isChecked();
			}

		}
	}

	/*
	 * This method is called if the phone is rotated. (This method is overridden in order not to reload everything to change the layout).
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The dialog exists only after the first prompt, so it may still be null here.
		if (mInputPassDlg != null) {
			mInputPassDlg.updateOrientation();	
		}
	}

	/**
	 * onActivityResult are used to distinguish what to do after that other activities like hide or exclude folder activity are closed. 
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
		case 1002:
			Log.d(TAG, "onActivityForResult-REQUEST_CLOSE_EXCLUDE_LIST");
			if(resultCode == RESULT_OK) {
				Log.d(TAG, "onActivityForResult-REQUEST_CLOSE_EXCLUDE_LIST-RESULT_OK");
				mChangeExcludedFolder = true;
			}

			break;
		case 1003:
			Log.d(TAG, "onActivityForResult-REQUEST_CLOSE_HIDE_LIST");
			if(resultCode == RESULT_OK) {
				Log.d(TAG, "onActivityForResult-REQUEST_CLOSE_EXCLUDE_LIST-RESULT_OK");
				mChangeHiddenFolder = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 *  Called when the back button is pressed. The result tells whether hidden or excluded folders were changed, and then we finish.
	 */
	@Override
	public void onBackPressed() {
		// Hidden folder changes take priority: if both lists changed, only 2 is reported. For
		// example, both changed gives 2, only excluded gives 1, neither gives 0.
		if(mChangeHiddenFolder) {
			setResult(2);
		} else if(mChangeExcludedFolder) {
			setResult(1);
		} else {
			setResult(0);
		}
		super.onBackPressed();
	}

	private InputPasswordDialog.InputPassDialogListener mInputPassDlgListener = new InputPasswordDialog.InputPassDialogListener() {

		@Override
		public void onComplete(final String password) {
			// With protection on, the entry is checked against the saved password; otherwise the
			// dialog runs a two-step set-and-confirm flow.
			if(mIsChecked) {
				confirmPass(password);
			} else {
				// Clearing the flag first means a mismatch restarts from the first entry on the
				// next try.
				if(mSecondTime) {
					mSecondTime = false;
					if(validPass(password)) {// second time, set pass
						mIsChecked = true;
						mProtectHidden.setChecked(true);
						mToastMini.show(getString(R.string.protect_hidden_folder_pass_save));
						savePassToPreference(password);
					} else {//not set pass. input pass not equals the first one
						mProtectHidden.setChecked(false);
						mIsChecked = false;
						mToastMini.cancel();
						mToastMini.show(getString(R.string.protect_hidden_folder_pass_invalid));
					}

				} else {
					// The box stays unchecked while waiting for confirmation and is checked only
					// once the second entry matches.
					mPassAtFirstTime = password;

					if(mInputPassDlg == null) {
						mInputPassDlg = new InputPasswordDialog(PhotoSDCardSetting.this, mInputPassDlgListener);
					}
					mInputPassDlg.clearPass();

					mInputPassDlg.setTitle(true);
					mInputPassDlg.show();
					mSecondTime = true;
				}
			}

		}
	};

	private void confirmPass(final String pass) {
		mToastMini.cancel();
		if(mPassInPrference.equals(pass)) {
			if(mIsOpenHiddenFolderList) {
				final Intent intent = new Intent(this, HiddenFolderListActivity.class);
				startActivityForResult(intent, 1003);
			} else {
				mProtectHidden.setChecked(false);
				mIsChecked = false;
				mToastMini.show(getString(R.string.protect_hidden_folder_pass_clear));
			}
		} else {
			// A wrong password leaves protection on, both for opening the list and for turning
			// protection off.
			mProtectHidden.setChecked(true);
			mIsChecked = true;
			mToastMini.show(getString(R.string.protect_hidden_folder_pass_invalid));
		}
		mIsOpenHiddenFolderList = false;

	}

	private boolean validPass(final String newPass) {
		boolean valid = false;
		// newPass is dereferenced, so a null result from the dialog would throw here.
		if(newPass.equals(mPassAtFirstTime)) {
			valid = true;
		}
		return valid;
	}

	private void savePassToPreference(final String password) {
		mPassInPrference = password;

		final SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString("protect_hidden_folder_pass_value", password);
		// commit writes synchronously, so the password is on disk before the toast flow ends.
		editor.commit();
	}

	/**
	 * The dismiss button behaves like back, so the folder change result is set either way.
	 */
	@Override
	protected void onDismissBtnPressed() {
		onBackPressed();
	}
}
