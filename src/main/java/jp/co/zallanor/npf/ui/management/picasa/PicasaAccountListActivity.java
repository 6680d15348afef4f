/*
 * Lists the stored Picasa accounts and lets the user pick one for a slideshow or album view. On
 * first open, which a default-preferences flag marks, it logs in a sample account on background
 * threads: requestTokenString gets a token, the handler's MSG_START_PRG runs requestUserAccount,
 * and MSG_FINISH_LOGIN saves the account through onSavetoDB, which reloads the list. Otherwise
 * onResume reloads the list from the database. MSG_LOAD_LIST_FROM_DB_FINISH then builds the
 * adapter and starts a loader thread that fetches avatars one account at a time. Worker threads
 * share mPicasaAccountList, loadingIndex and mForceStopLoadingThread with the UI thread and report
 * back through the handler or runOnUiThread.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.co.zallanor.npf.controller.common.CommonHandler;
import jp.co.zallanor.npf.ui.slideshow.SlideshowPicasaActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;

public class PicasaAccountListActivity extends Activity implements View.OnClickListener {

	/**
	 * Fifteen seconds in milliseconds (15 * 1000 = 15000).
	 */
	private static final long TIME_OUT_VALUE = 15 * 1000;
	
	private static final String PREFER_NAME = "jp.co.zallanor.photoframe.launcher.picasa";
	private static final String Flag_key = "OFF";
	
	/**
	 * Static, so the value is shared by every instance of this activity; requestUserAccount drops
	 * its result while this is true.
	 */
	private static boolean isTimeOut = false;
	private static boolean isLoadFinish = false;
	
	private String shouldLoad = "null";

	private static final String Flag_load_sample_data = "Flag_load_sample_data";
	private static final String Flag_load_email_sample_data = "Flag_load_email_sample_data";
	private static final String Flag_load_pass_sample_data = "Flag_load_pass_sample_data";
	private static final String Email_sample_account = "demo.picasa.user";
	private static final String Pass_sample_account = "YOUR_PASSWORD";
	
	private static final int START_PICASA_ACCOUNT_SETTING = 41;
	private static final int START_PICASA_ALBUM_DISPLAY = 42;
	private static final int START__PICASA_SLIDE_SHOW = 40;	
	protected static final int MSG_LOAD_LIST_FROM_DB_FINISH = 20;
	protected static final int MSG_ERROR_CONNECTION = 14;
	protected static final int MSG_INVALID_ACCOUNT = 13;
	private static final int MSG_TIME_OUT = 12;
	private static final int MSG_START_PRG = 11;
	
	private static final int MSG_FINISH_LOGIN = 7;
	
	private static final int MSG_FAIL_LOAD_SAMPLE_ACCOUNT = 43;

	
	private final int MSG_USER_FINISH = 105;

	private String TAG = "PicasaAccountListActivity";
	
	private ListView mPicasaUserList;
	private ArrayList<PicasaAccount> mPicasaAccountList;
	private PicasaAccountAdapter mAccountAdapter;
	private PicasaController mPicasaController;

	private PicasaAccount SampleAccount;
	/**
	 * Position in mPicasaAccountList of the account whose thumbnail loads next. The loader loop
	 * and each ThreadLoadingThumbnail both read it, and it is reset to 0 before each reload.
	 */
	private int loadingIndex = 0;
	/**
	 * Marks the list as possibly stale, either because this is not the first open or because
	 * another screen was started; onResume consumes it.
	 */
	private boolean mReloadList = false;

	private Button mSlideShow;
	private Button mPicasaView;
	private Button mAddUser;
	private ProgressDialog mProgressDialog;

	/**
	 * Volatile so the polling loop in the loader thread sees a stop that the UI thread sets.
	 */
	private volatile boolean mForceStopLoadingThread = false;
	private Thread mLoadingThread;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* Turn off Title Bar. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		/* Fill the whole window. */
		getWindow().setGravity(Gravity.FILL);
		Drawable bg = ThemeController.getThemeBackground(getApplicationContext());
		getWindow().setBackgroundDrawable(bg);
		setContentView(R.layout.picasa_acount_list_activity);
		setupView();
		setTitle(getString(jp.co.zallanor.yubee.R.string.title_picasa_account_list));
		
		mPicasaController = new PicasaController(this); 
		
		// The first open logs in the sample account, which saves it and then loads the list; later
		// opens leave loading to onResume.
		if(isTheFirstTimeOpenUserList(PicasaAccountListActivity.this))
		{
				requestTokenString(Email_sample_account, Pass_sample_account);
		}
		else
		{
			mReloadList = true;
		}
		
			
	}
	
	/**
	 * Gets an auth token off the UI thread. A token is posted as MSG_START_PRG. A null token or a
	 * general exception posts MSG_FAIL_LOAD_SAMPLE_ACCOUNT, which only dismisses the progress
	 * dialog. FileNotFoundException is logged as wrong credentials and sends the login error
	 * message instead.
	 */
	private void requestTokenString(String email, String pass) {
		Log.d(TAG, "----requestTokenString !");
		showProgressDlg(getString(jp.co.zallanor.yubee.R.string.picasa_loading_user));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String auth = mPicasaController.getAuthenticationString(
							email, pass);
					// A null token is handled as a failed sample login.
					if (auth != null) {
						Log.d(TAG, "----send message MSG_START_PRG !");

						Message msg = handler
								.obtainMessage(PicasaAccountListActivity.MSG_START_PRG);
						msg.obj = auth;
						handler.sendMessage(msg);
					} else {
						handler.sendMessage(handler
								.obtainMessage(MSG_FAIL_LOAD_SAMPLE_ACCOUNT));
					}

				}

				catch (FileNotFoundException e) {
					isLoadFinish = true;
					Log
							.e(
									TAG,
									"requestTokenString->FileNotFoundException, wrong username or password.");
					handler.sendMSGErrorLogin();

				} catch (Exception e) {
					isLoadFinish = true;
					Log
							.e(TAG,
									"requestTokenString->Exception, request authentication error.");
					Message msg = handler
							.obtainMessage(MSG_FAIL_LOAD_SAMPLE_ACCOUNT);

					handler.sendMessage(msg);

				}

			}

		}).start();
	}	

	
	/**
	 * Looks up the account for the email on a background thread, attaches the token and posts it
	 * as MSG_FINISH_LOGIN. A null lookup or an exception sends the login error message. Nothing is
	 * sent once isTimeOut is set.
	 */
	private void requestUserAccount(String email, String auth) {
		Log.d(TAG, "----requestUserAccount");

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					PicasaAccount accItem = searchAccount(email);
					// Set before the time-out check, so it is true even when the result is
					// dropped.
					isLoadFinish = true;
					if (!isTimeOut) {

						if (accItem != null) {
							/* Successful login */
							accItem.setAuth(auth);
							Log.d(TAG, "---send message MSG_FINISH ");
							Message msg = handler
									.obtainMessage(PicasaAccountListActivity.MSG_FINISH_LOGIN);
							msg.obj = accItem;
							handler.sendMessage(msg);
						} else {
							handler.sendMSGErrorLogin();
						}
					}
				} catch (Exception e) {
					if (!isTimeOut) {
						handler.sendMSGErrorLogin();
					}
					e.printStackTrace();
				}

			}
		}).start();
	}


	private PicasaAccount searchAccount(String email) throws Exception {

		PicasaAccount acc = mPicasaController.searchFriends(email);
		return acc;

	}
	
	/**
	 * May be called from any thread. It replaces any dialog still showing so an earlier one is not
	 * left on screen. The dialog cannot be cancelled and stays until dismissProgressDlg runs.
	 */
	private void showProgressDlg(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
				mProgressDialog = new ProgressDialog(
						PicasaAccountListActivity.this);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});

	}

	private void onRunDialog() {
		// The OK button closes this activity as well as the alert.
		alertDialog = new AlertDialog.Builder(PicasaAccountListActivity.this)
				.create();
		alertDialog
				.setTitle(getString(jp.co.zallanor.yubee.R.string.picasa_loading_account_error_tittle));
		alertDialog.setMessage(getString(jp.co.zallanor.yubee.R.string.picasa_loading_account_error));
		alertDialog.setButton("OK",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();
						finish();

					}
				});
		alertDialog.show();
	}
	
	/**
	 * Marks the sample account as the single selected account, flagged for the user list, stores
	 * its credentials and adds it. Only a successful add clears the first-open flag, so a failed
	 * add repeats the sample login on the next onCreate. The list reloads either way, and a null
	 * account sends the login error message instead.
	 */
	private void onSavetoDB(PicasaAccount account, String email, String pass) {

		Log.d(TAG, "---- onSavetoDB");
		if (account != null) {
			account.setPassWord(pass);
			account.setUserName(email);
			account.setSelectedInt(1);
			account.setSelected(true);
			account.setSelectedForUserList(true);
			boolean result = mPicasaController.addUserAccount(account);

			if (result) {
				Log.d(TAG, "---- add Sample Account Successfully");
				updateTheFirstTimeOpenUserList(PicasaAccountListActivity.this,
						false);
				
				
				requestListAccountFromDB();

			} else {
				Log.d(TAG, "----Error ADD sample USER");
				requestListAccountFromDB();
			}
		} else {
			handler.sendMSGErrorLogin();
		}
	}	
	
	/**
	 * Decodes the image at the URL scaled to 60x60. Any exception yields null, which
	 * ThreadLoadingThumbnail replaces with the default avatar.
	 */
	private static  Drawable parseThumbnail(String url)
	{
		Drawable drawable;
		try
		{
			ImageResolution scalingResolution = new ImageResolution(60,60);
			ImageResolution expectedResolution = new ImageResolution(60,60);			
			drawable = ImageOperation.decodeDrawable(url, scalingResolution, expectedResolution);

			}
		catch (Exception e)
		{
			e.printStackTrace();
			drawable = null;
		}

		
		return drawable;
	}

	
	@Override
	public void setTitle(CharSequence title) {
		// The window title bar is turned off in onCreate, so the title is also written to the
		// layout's own title text, skipped when that view is absent.
		super.setTitle(title);

		TextView text = (TextView) findViewById(R.id.titlebar_text_left);
		if (text != null) {
			text.setText(title);
		}
	}

	private void setupView() {
		mPicasaUserList = (ListView) findViewById(R.id.picasa_start_your_friends_list_view);
		mSlideShow = (Button) findViewById(R.id.picasa_start_btn_slide_show);
		mPicasaView = (Button) findViewById(R.id.picasa_start_btn_picasa_view);
		mAddUser = (Button) findViewById(R.id.picasa_start_btn_add_user);
		mSlideShow.setOnClickListener(this);
		mAddUser.setOnClickListener(this);
		mPicasaView.setOnClickListener(this);
		
		
		// Records the pressed account so the context menu's delete knows its target. Returning
		// false leaves the long press unconsumed, so the context menu registered in
		// setAccountAdapter still opens.
		mPicasaUserList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int pos, long id) {
					Log.d(TAG, "you clicked on " + mPicasaAccountList.get(pos).getDisplayName());
				mSelectedPicasaAccount = mPicasaAccountList.get(pos);
				
				return false;
			}
			
		});

	}

	private void setAccountAdapter() {
		// The previous loader must stop before loadingIndex is reset, or two loaders would advance
		// the same index.
		stopLoadingThread();
		loadingIndex = 0;
		// cleared here, after the old loader has stopped, so a stop that comes before the new loader runs holds
		mForceStopLoadingThread = false;
		mAccountAdapter = new PicasaAccountAdapter(this, mPicasaAccountList);
		// Runs one ThreadLoadingThumbnail per account, in order, and polls its isFinish until it
		// finishes, then advances the index. For three accounts it starts three threads one after
		// another, for indices 0, 1 and 2. A stop request ends the loop without waiting for the
		// current thumbnail.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Thread start");
				Log.d(TAG, "-----mPicasaAccountList size :"
						+ mPicasaAccountList.size());

				/* Load thumbnails one at a time, waiting for each until loading is stopped. */
				outer:
				while (loadingIndex < mPicasaAccountList.size()) {
					ThreadLoadingThumbnail thread = new ThreadLoadingThumbnail();
					thread.setPriority(Thread.NORM_PRIORITY);
					thread.start();
					// The body runs before the stop flag is tested, so a thumbnail that has
					// already finished still advances the index.
					do {
						if (thread.isFinish) {
							loadingIndex++;
							continue outer;
						}

					} while (!mForceStopLoadingThread);
					Log.w(TAG, "Force stop thread loading thumbs");
					break;

				}
			}
		});

		t.setPriority(Thread.NORM_PRIORITY);
		mLoadingThread = t;
		t.start();

		// The adapter is attached while thumbnails are still loading; each finished thumbnail
		// refreshes the rows through notifyDataSetChanged.
		mPicasaUserList.setAdapter(mAccountAdapter);
		mPicasaUserList.setOnItemClickListener(nItemSelectedListener);
		registerForContextMenu(mPicasaUserList);

	}

	/**
	 * Loads the avatar of the account at loadingIndex, stores it on that account, refreshes the
	 * adapter on the UI thread and then sets isFinish for the loader loop to see. It reads
	 * loadingIndex when it runs, so it depends on the loop not advancing until isFinish is set.
	 */
	private class ThreadLoadingThumbnail extends Thread implements Runnable {
		private boolean isFinish;

		public ThreadLoadingThumbnail() {
			isFinish = false;
		}

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "----->ThreadLoadingThumbnail start index: "
					+ loadingIndex);
			// An empty list has no index to load, so the thread reports itself finished at once.
			if (mPicasaAccountList.size() <= 0) {
				isFinish = true;
				return;
			}
			PicasaAccount acc = mPicasaAccountList.get(loadingIndex);
			Log.d(TAG, "----->ThreadLoadingThumbnail name: "
					+ mPicasaAccountList.get(loadingIndex).getDisplayName());
			String path = acc.getThumbnail();
			Drawable drawable = parseThumbnail(path);
			// A failed decode shows the default avatar resource.
			if (drawable == null) {
				acc.setAvatarDrawable(getResources().getDrawable(
						R.drawable.ic_avatar));
			} else {
				acc.setAvatarDrawable(drawable);
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAccountAdapter.notifyDataSetChanged();
				}
			});

			isFinish = true;

		}
	}

	/**
	 * Stops any loader and queries the accounts on a background thread.
	 * MSG_LOAD_LIST_FROM_DB_FINISH is posted on success and on failure, so the progress dialog is
	 * dismissed and the adapter is rebuilt either way.
	 */
	private void requestListAccountFromDB() {
		stopLoadingThread();
		loadingIndex = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "-------RequsetListAccountFromDB ");
				// If the query throws, this empty list stays in place.
				mPicasaAccountList = new ArrayList<PicasaAccount>();

				try {

					mPicasaAccountList = mPicasaController
							.getAccountsInUserList();
					Log.d(TAG, "AccountList From DB size :"
							+ mPicasaAccountList.size());

					Message msg = handler
							.obtainMessage(PicasaAccountListActivity.MSG_LOAD_LIST_FROM_DB_FINISH);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler
							.obtainMessage(PicasaAccountListActivity.MSG_LOAD_LIST_FROM_DB_FINISH));
				}

			}
		}).start();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu);

		// The item id is the list view's id; onContextItemSelected matches the item by its title
		// instead.
		menu.add(0, v.getId(), 0, jp.co.zallanor.yubee.R.string.picasa_start_delete_user);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle().equals(
				getString(jp.co.zallanor.yubee.R.string.picasa_start_delete_user))) {
			// Deleting only takes the account out of the user list and unselects it, stores that
			// change and reloads the list; the account record is updated, not removed.
			mSelectedPicasaAccount.setSelectedForUserList(false);
			mSelectedPicasaAccount.setSelected(false);
			mSelectedPicasaAccount.setSelectedInt(0);
			mPicasaController.updateAccount(mSelectedPicasaAccount);		
			requestListAccountFromDB();
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes the loader loop exit at its next check.
		mForceStopLoadingThread = true;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Sets the stop flag and joins on the calling thread, which blocks until the loader loop sees
	 * the flag. An interrupt restores the interrupt status. The flag stays set here;
	 * setAccountAdapter clears it before starting a new loader.
	 */
	private void stopLoadingThread() {
		if (mLoadingThread != null) {
			mForceStopLoadingThread = true;
			try {
				mLoadingThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mLoadingThread = null;
		}
	}

	private PicasaAccount mSelectedPicasaAccount;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list after the first open or after another screen was shown.
		if (mReloadList) {			
			mForceStopLoadingThread = true;			
			requestListAccountFromDB();			
			mReloadList = false;
		}
		// Cleared so that a loader started later is not stopped at once.
		mForceStopLoadingThread = false;

	}

	private AlertDialog alertDialog;

	
	/**
	 * Marks the tapped account selected (1) and every other account unselected (0), writing each
	 * one to the database, so only one account stays selected. Tapping position 1 of three
	 * accounts gives 0, 1, 0.
	 */
	private AdapterView.OnItemClickListener nItemSelectedListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for (int i = 0; i < mPicasaAccountList.size(); i++) {
				if (i == position) {
					mPicasaAccountList.get(i).setSelected(true);
					mPicasaAccountList.get(i).setSelectedInt(1);
					mPicasaController.updateAccount(mPicasaAccountList
							.get(i));
				} else {
					mPicasaAccountList.get(i).setSelected(false);
					mPicasaAccountList.get(i).setSelectedInt(0);
					mPicasaController.updateAccount(mPicasaAccountList
							.get(i));
				}
			}
			mAccountAdapter.notifyDataSetChanged();

			
		}
		
	};


	/* Handle onClick event on the button. */
	public void onClick(View v) {

		// The slideshow and album buttons both need an account that is selected in the database.
		// With none selected, an empty list opens account setup and a non-empty list shows a toast
		// asking the user to choose. mReloadList is set so the list refreshes on return, and
		// exceptions from the check are only logged.
		switch (v.getId()) {

		case R.id.picasa_start_btn_slide_show:

			mReloadList = true;
			try {
				if (mPicasaController.checkAnySelectedAccountInList()) {
					startActivity(new Intent(PicasaAccountListActivity.this,
							SlideshowPicasaActivity.class));
				} else {
					if (mPicasaAccountList == null || mPicasaAccountList.isEmpty()) {
						startPicasaAccSetting();
					} else {
						Toast.makeText(
								PicasaAccountListActivity.this,
								getString(jp.co.zallanor.yubee.R.string.notice_select_account),
								Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			break;

		case R.id.picasa_start_btn_picasa_view:

			mReloadList = true;
			try {
				if (mPicasaController.checkAnySelectedAccountInList()) {
					Intent intent = new Intent();
					intent.setClass(PicasaAccountListActivity.this,
							PicasaAlbumActivity.class);
					startActivity(intent);
				} else {
					if (mPicasaAccountList == null || mPicasaAccountList.isEmpty()) {
						startPicasaAccSetting();

					} else {
						Toast.makeText(
								PicasaAccountListActivity.this,
								getString(jp.co.zallanor.yubee.R.string.notice_select_account),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			break;

		case R.id.picasa_start_btn_add_user:

			startPicasaAccSetting();

			break;
			
		default:
			break;
		}
		
	}

	private void startPicasaAccSetting() {

		// Setting mReloadList makes onResume reload the list when account setup returns.
		mReloadList = true;
		Intent intent = new Intent();
		intent.setClass(PicasaAccountListActivity.this,
				PicasaAccountSetting.class);
		startActivityForResult(intent, START_PICASA_ACCOUNT_SETTING);

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {

		case START_PICASA_ACCOUNT_SETTING:
			// Only resets the index; the reload itself comes from mReloadList in onResume.
			if (resultCode == RESULT_OK) {
				loadingIndex = 0;
				Log.d(TAG, "Update Account List successfully + result code= OK");
			}
			if (resultCode == RESULT_CANCELED) {
				Log
						.d(
								TAG,
								"Update Account List unsuccessfully + result code= CANCEL");
			}
			break;

		}
	}

	public static boolean isTheFirstTimeOpenUserList(Context context) {

		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true when the key is absent, so a fresh install counts as a first open.
		boolean isFirstOpen = share.getBoolean(
				"key_first_time_open_userlist", true);

		return isFirstOpen;
	}
	
	public static void updateTheFirstTimeOpenUserList(Context context, boolean firstTime)
	{
		SharedPreferences share = PreferenceManager
		.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean("key_first_time_open_userlist", firstTime);
		// commit writes the preference synchronously.
		edit.commit();
		
	}

	
	/**
	 * Dispatches the results of the worker threads. MSG_START_PRG leads to requestUserAccount,
	 * MSG_FINISH_LOGIN leads to onSavetoDB, and MSG_LOAD_LIST_FROM_DB_FINISH dismisses the dialog
	 * and rebuilds the adapter. The error messages only dismiss the dialog, and a time-out also
	 * sends the login error message.
	 */
	private CommonHandler handler = new CommonHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_FINISH_LOGIN:
				PicasaAccount account = (PicasaAccount) msg.obj;
				// The sample credentials are saved with the account that was found.
				onSavetoDB(account, Email_sample_account, Pass_sample_account);
				break;
				
			case MSG_LOAD_LIST_FROM_DB_FINISH:
				dismissProgressDlg();
				setAccountAdapter();
				mAccountAdapter.notifyDataSetChanged();
				Log.d(TAG, "Finish Load Account List from DB :");
				break;
				
			case MSG_START_PRG:
				String auth = (String) msg.obj;
				if (auth != null) {

					requestUserAccount(Email_sample_account, auth);
				}
				break;			
				
			case MSG_FAIL_LOAD_SAMPLE_ACCOUNT:
				Log.d(TAG, "-->MSG_FAIL_LOAD_SAMPLE_ACCOUNT");
				dismissProgressDlg();
				break;
			case MSG_TIME_OUT:
				dismissProgressDlg();
				handler.sendMSGErrorLogin();
				break;
			case MSG_ERROR_CONNECTION:
				dismissProgressDlg();
				break;
			case MSG_ERROR_LOGIN:
				dismissProgressDlg();
				break;

			
			}

		}
		
		// Goes through runOnUiThread, so it can be called from any thread.
		private void dismissProgressDlg() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	};	
}
