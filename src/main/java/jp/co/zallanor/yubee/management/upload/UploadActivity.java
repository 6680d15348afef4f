/*
 * Gathers photos for upload and shows them in a thumbnail grid, then hands the upload to a
 * subclass. Photos come from share intents, a separate picker screen or the camera. Subclasses
 * supply login, account, album and upload steps through abstract methods, and report back through
 * mHandler messages. The gallery set keeps photoPathSelectedGallery and mPhotoGalleryList
 * index-aligned under mGalleryLock; a background task reads both by position to decode thumbnails.
 * The camera set keeps mCameraPhotoPathList and mPhotoCameraList aligned the same way, and the two
 * radio buttons choose which set the grid adapter shows. mTmpList carries PhotoInfo objects across
 * re-picks so that their descriptions survive.
 */
package jp.co.zallanor.yubee.management.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.GestureAntiDoubleClickEvent;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.TimeOutHandler;
import com.soldarix.lib.views.GridViewAutoExpand;
import com.soldarix.lib.views.ToastMini;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.PhotoGridViewItem;
import jp.co.zallanor.yubee.utils.YubeeUtils;

public abstract class UploadActivity extends ActivityCustomize implements
		OnItemClickListener, OnClickListener, OnItemLongClickListener {
	/**
	 * Message codes for mHandler. MSG_FINISH_ALBUM_LIST and MSG_LOAD_FRIENDLIST_FINISH are public,
	 * so code outside this class can send them; MSG_LOAD_FRIENDLIST_FINISH is handled by
	 * TimeOutForLoadCustomDlg rather than mHandler.
	 */
	public static final int MSG_FINISH_ALBUM_LIST = 0;
	protected static final int MSG_FINISH_NEW_ALBUM = 1;
	protected static final int MSG_UPLOAD_FINISH = 2;
	public static final int MSG_LOAD_FRIENDLIST_FINISH = 99;
	protected static final int MSG_TIME_OUT = 10;

	protected TextView mUploadTitle;
	protected EditText mUploadEditTitle;
	protected ImageView mAvatarMode;

	private GridViewAutoExpand mGridView = null;
	private UploadThumbnailAdapter mGridViewAdapter = null;

	/**
	 * Compared case-insensitively with the incoming intent action in checkIntentAction; while it
	 * stays null that branch never matches, because equalsIgnoreCase(null) returns false.
	 */
	protected static String IntentActionFromOtherApps = null;

	public static final String TAG = "UploadActivity";
	public static final String INTENT_PATH_LISTNAME = "PATH_LIST";

	/**
	 * Gallery photos in the order the grid shows them; entry i must belong to
	 * photoPathSelectedGallery entry i, because PhotoListLoaderTask pairs them by index.
	 */
	protected PhotoInfoList mPhotoGalleryList = new PhotoInfoList();
	protected PhotoInfoList mPhotoCameraList = new PhotoInfoList();

	// Album spinner variables......
	protected Spinner mSpinner = null;
	protected EditText mEdAlbumName = null;
	protected EditText mEdDescription = null;
	private Button mBtnNewAlbumOk = null;
	private Button mBtnNewAlbumCancel = null;
	private ImageView mImgAddAlbum = null;
	protected RadioButton mRadioPublic = null;
	protected RadioButton mRadioPrivate = null;
	protected RadioButton mRadioCustom = null;

	protected AlertDialog newAlbumDlg = null;

	public static final int REQUEST_CODE_PICASA_ACC_SETTING = 11;

	public String[] mUploadPhotoPathList = null;

	/**
	 * Paths of the gallery photos; it is sent to the picker and read back under the key
	 * "photo_path_list_key".
	 */
	protected ArrayList<String> photoPathSelectedGallery = new ArrayList<String>();
	/**
	 * Set in onDestroy and polled by PhotoListLoaderTask, so its loop stops once the screen is
	 * gone.
	 */
	private boolean mIsDestroyed = false;
	protected List<String> mSpinnerAlbum = new ArrayList<String>();

	private ProgressDlg mProgressDlg;

	String[] albumNames = { "", "" };
	AlertDialog alert = null;
	private AlertDialog mProgressDialog = null;

	public boolean isTimeOut = false;
	public boolean isLoadFinish = false;

	private AlertDialog alertDialog = null;

	private ToastMini mini = null;

	protected TextView mUploadAccountName = null;
	protected TextView mUploadAccountAddress = null;

	private View textEntryView;

	private RadioButton mGalleryRadio;
	protected RadioButton mCameraRadio;

	protected GestureDetector mGestureDetector;

	private static final long TIME_OUT_VALUE = (long) 20000;

	/**
	 * Keeps PhotoInfo objects between picks; onMergeList reuses an entry whose file path is picked
	 * again, so a description set earlier stays attached.
	 */
	protected PhotoInfoList mTmpList = new PhotoInfoList();
	/**
	 * Holds the last message handled by mHandler; mMessage1 does the same for
	 * TimeOutForLoadCustomDlg.
	 */
	protected Message mMessage;
	protected Message mMessage1;

	/**
	 * Created on the thread that builds the activity, so its messages run on the main thread and
	 * may touch views directly.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			mMessage = msg;

			switch (msg.what) {
			case MSG_FINISH_ALBUM_LIST:
				Log.d(TAG, "->START ---MSG_FINISH_ALBUM_LIST");
				// The album list is shown first and the progress dialog that requestAlbumList
				// opened is hidden after it.
				setAlbumDisplayView();
				showProgressDlg(false);
				break;
			case MSG_FINISH_NEW_ALBUM:
				Log.d(TAG, "->START ---MSG_FINISH_NEW_ALBUM");
				processHandler_MSG_Finish_New_Album();
				break;
			case MSG_NEW_ALBUM_FINISH:
				Log
				.d(TAG,
						"->START ---MSG_NEW_ALBUM_FINISH");
				processHandler_MSG_New_Album_Finish();
				break;
			// A failed album creation sends msg.obj as a String, which is formatted into the
			// failure text.
			case MSG_NEW_ALBUM_FAIL:
				Log
				.d(TAG,
						"->START ---MSG_NEW_ALBUM_FAIL");

				showProgressDlg(false);
				String msg3 = getString(R.string.upload_create_new_album_fail);

				msg3 = String.format(msg3, (String) msg.obj);
				// When isTimeOut is set, a late failure hides the progress dialog but shows no
				// toast.
				if (!isTimeOut)
					showToastCreateAlbumInfo(msg3);
				break;
			case MSG_UPLOAD_FINISH:
				Log.d(TAG, "->START ---MSG_UPLOAD_FINISH");
				processHandler_MSG_Upload_Finish();
				break;
			case MSG_USER_FINISH:
				Log.d(TAG, "->START ---MSG_USER_FINISH");

				// If the subclass reports no usable account, both account labels are blanked
				// instead of keeping stale values.
				if (checkUserAccountForUpload()) {
					setUserAccountDisplayView();
				} else {
					((TextView) findViewById(R.id.upload_acc_name)).setText("");
					((TextView) findViewById(R.id.upload_acc_address))
							.setText("");
				}
				break;
			default:
				break;
			}
		}
	};

	protected ArrayAdapter<String> spinnerArrayAdapter = null;

	/**
	 * Called first in onCreate, before checkLoginState and the other hooks.
	 */
	protected abstract void loadController();

	/**
	 * Called after setupView and just before checkIntentAction reads IntentActionFromOtherApps.
	 */
	protected abstract void confirmIntentActiontoCheck();

	// Handler message constant.
	protected static final int MSG_NEW_ALBUM_FINISH = 5;
	protected static final int MSG_NEW_ALBUM_FAIL = 7;

	protected static final int CANCEL_RESULT_CODE = 0;
	protected static final int OK_RESULT_CODE = 1;
	protected static final int CHECK_ALL_RESULT_CODE = 2;
	protected static final int CLEAR_ALL_RESULT_CODE = 3;

	protected static final int MSG_USER_FINISH = 3;
	private static final int REQUEST_GALLERY = 0;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 4;

	@Override
	public void onCreate(Bundle icicle) {
		// A window feature has to be requested before any content view is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);

		ThemeController.applySharedTheme(this);

		// Setup toast notify
		mini = new ToastMini(this);
		mini.setDuration(Toast.LENGTH_SHORT);

		setContentView(R.layout.upload_layout);

		setTitle(getString(R.string.facebook_upload_screen));
		// Hook order: loadController, then checkLoginState, then either redirectLogin or
		// requestUserAccount followed by requestAlbumList.
		loadController();
		if (!checkLoginState()) {
			redirectLogin();
		} else {
			requestUserAccount();
			requestAlbumList();
		}
		// setupView assigns the radio buttons that setDefaultGridView reads, so it has to run
		// before checkIntentAction.
		setupView();

		confirmIntentActiontoCheck();
		checkIntentAction();
	}

	/**
	 * Replaces the gallery selection with the photos carried by the launching intent. Any non-null
	 * action clears the old selection first. A null action leaves everything unchanged. Paths come
	 * from the string list extra when the action matches IntentActionFromOtherApps, from one
	 * EXTRA_STREAM URI for ACTION_SEND, and from a URI list for ACTION_SEND_MULTIPLE. Any other
	 * action leaves the grid empty. A missing extra throws, and the exception is caught and
	 * printed.
	 */
	@SuppressWarnings("unchecked")
	protected void checkIntentAction() {
		Log.d(TAG, "===>checkIntentAction");
		Intent intent;
		try {
			intent = getIntent();
			String action = intent.getAction();
			Log.d(TAG, "action is " + action);
			if (action != null) {
				synchronized (mGalleryLock) {
					photoPathSelectedGallery.clear();
				}

				synchronized (mGalleryLock) {
					mPhotoGalleryList.clear();
				}
				setDefaultGridView();

				Log.d(TAG, "===>checkIntentAction -> cAction is "
						+ IntentActionFromOtherApps);
				if (action.equalsIgnoreCase(IntentActionFromOtherApps)) {
					ArrayList<String> photoPathSelectedGallery1 = getIntent()
					.getStringArrayListExtra(INTENT_PATH_LISTNAME);

					for (int i = 0; i < photoPathSelectedGallery1.size(); i++) {
						photoPathSelectedGallery.add(photoPathSelectedGallery1
								.get(i));
					}

				} else if (action.equals(Intent.ACTION_SEND)) {
					Uri uri = (Uri) getIntent().getParcelableExtra(
							Intent.EXTRA_STREAM);
					String path = ImageInfoUtil.queryFilePathByURI(this, uri);
					Log.d(TAG, "action send, data is " + uri);
					photoPathSelectedGallery.add(path);
				} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
					ArrayList<Uri> uriList = getIntent()
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

					Log.d(TAG, "action send, data size " + uriList.size());
					for (Uri uri : uriList) {
						String path = ImageInfoUtil.queryFilePathByURI(this,
								uri);
						photoPathSelectedGallery.add(path);
					}
				}

				// The paths are turned into PhotoInfo objects and merged with mTmpList, then
				// appended to mPhotoGalleryList while their thumbnails load in the background.
				PhotoInfoList photoList = getPhotoArrayListGalleryForDislaying();
				loadThumbnailThread(photoList);
				notifyDataChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the title into the layout's own title bar text, since the window title bar is turned
	 * off in onCreate.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView text = (TextView) findViewById(R.id.titlebar_text_left);
		if (text != null)
			text.setText(title);
	}

	protected void showToastCreateAlbumInfo(String msg) {
		mini.cancel();
		mini.setText(msg);
		mini.show();
	}

	/**
	 * Back finishes the screen at once and reports the key as handled; any other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		Log.d(TAG, "onKeyDown keyCode " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyDown-back");
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void initProgressDlg() {
		mProgressDlg = new ProgressDlg(this);
		mProgressDlg.setCancelable(false);
	}

	/**
	 * Safe to call from worker threads because the work is posted to the UI thread. Any dialog
	 * already showing is dismissed and a fresh one is built, so calling with true twice still
	 * leaves only one visible. Exceptions are swallowed, for example when the window has already
	 * gone.
	 */
	public void showProgressDlg(final boolean show) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.d(TAG, "showProgressDlg:" + show);

					if (mProgressDlg == null)
						initProgressDlg();
					if (mProgressDlg.isShowing())
						mProgressDlg.dismiss();
					initProgressDlg();
					if (show)
						mProgressDlg.show();
					else
						mProgressDlg.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Request a list of albums
	 */

	protected void requestAlbumList() {
		// Only opens the progress dialog; the MSG_FINISH_ALBUM_LIST handler closes it.
		showProgressDlg(true);
	}

	/**
	 * Create the album selection spinner
	 */

	protected void createAlbumListSpinner() {
		// Builds the album spinner. Its adapter wraps mSpinnerAlbum itself, so a subclass changes
		// the choices by editing that list and then notifying spinnerArrayAdapter.
		final GestureAntiDoubleClickEvent gestureListener = new GestureAntiDoubleClickEvent();

		mGestureDetector = new GestureDetector(this, gestureListener);

		mSpinner = (Spinner) findViewById(R.id.upload_spinner);
		mSpinner.setPrompt(getString(R.string.upload_album_selection));

		spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSpinnerAlbum);
		spinnerArrayAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinnerArrayAdapter);
		mSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long rowid) {
				// The chosen position is handed to the subclass through getAlbumSpinnerPos.
				getAlbumSpinnerPos(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Every touch on the spinner is sent to the gesture detector, and its return value decides
		// whether the spinner still gets the touch.
		mSpinner.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	protected abstract void getAlbumSpinnerPos(int pos);

	/**
	 * Refresh the display of the photo grid.
	 */

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();

		// Refreshes the empty-list mark for the list that is showing now.
		setDefaultGridView();

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		mIsDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Binds the main layout views. The grid adapter starts on mPhotoGalleryList.
	 */
	protected void setupView() {
		mAvatarMode = (ImageView) findViewById(R.id.upload_ic_view);
		mUploadAccountName = (TextView) findViewById(R.id.upload_acc_name);
		mUploadAccountAddress = (TextView) findViewById(R.id.upload_acc_address);

		mImgAddAlbum = (ImageView) findViewById(R.id.upload_btn_add_album);
		mImgAddAlbum.setOnClickListener(this);

		mGridView = (GridViewAutoExpand) findViewById(R.id.upload_gridview);
		mGridViewAdapter = new UploadThumbnailAdapter(this, mPhotoGalleryList);
		mGridView.setAdapter(mGridViewAdapter);
		mGridViewAdapter.setItemsList(mPhotoGalleryList);

		mUploadTitle = (TextView) findViewById(R.id.upload_title);
		mUploadEditTitle = (EditText) findViewById(R.id.upload_edit_title);

		mGridView.setOnCreateContextMenuListener(this);
		mGridView.setOnItemLongClickListener(this);

		setupRadioButtons();
		// Checking the gallery radio fires its listener when the state changes, which unchecks the
		// camera radio and points the adapter at the gallery list.
		mGalleryRadio.setChecked(true);
		
		setupGridviewColumns(getResources().getConfiguration().orientation);
	}

	/**
	 * The two radio buttons are kept mutually exclusive by hand: each listener sets the other to
	 * the opposite state. When gallery becomes checked, camera is set to false and its listener
	 * tries to set gallery to true. That call changes nothing and fires no callback, so the chain
	 * stops after one bounce.
	 */
	private void setupRadioButtons() {
		mGalleryRadio = (RadioButton) findViewById(R.id.upload_rd_gallery);
		mGalleryRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mCameraRadio.setChecked(!isChecked);

				setDefaultGridView();

				if (isChecked) {
					mGridViewAdapter.setItemsList(mPhotoGalleryList);
					notifyDataChanged();
				}
			}
		});

		mCameraRadio = (RadioButton) findViewById(R.id.upload_rd_camera);
		mCameraRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mGalleryRadio.setChecked(!isChecked);

				setDefaultGridView();
				if (isChecked) {
					mGridViewAdapter.setItemsList(mPhotoCameraList);
					notifyDataChanged();
				}
			}
		});
	}
	
	/**
	 * The grid uses 6 columns in landscape and 4 in any other orientation; the adapter also
	 * receives a row count from YubeeUtils.
	 */
	private void setupGridviewColumns(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mGridView.setNumColumns(6);
		} else {
			mGridView.setNumColumns(4);
		}
		
		mGridViewAdapter.setNumberRows(YubeeUtils.getNumberRowInPhotoListScreen(this));
	}

	/**
	 * Posts to the UI thread, so background loaders can call it after each thumbnail.
	 */
	public void notifyDataChanged() {
		runOnUiThread(new Runnable() {
			public void run() {
				mGridViewAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The adapter is told first, and then the column count is reset for the new orientation.
		mGridViewAdapter.onConfigurationChanged(newConfig);
		
		setupGridviewColumns(newConfig.orientation);
	}

	/**
	 * Set by onItemLongClick and read later by the context-menu actions, so those actions work on
	 * the last photo that was long-pressed.
	 */
	private PhotoInfo mPhotoInfoClicked = null;

	private int mPhotoInfoClickedPos;

	/**
	 * Only records which photo was pressed and where. Returning false lets the long press go on to
	 * open the context menu registered on the grid.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		if (view instanceof PhotoGridViewItem) {
			PhotoGridViewItem itemSelected = (PhotoGridViewItem) view;
			mPhotoInfoClicked = itemSelected.getPhotoInfo();
			mPhotoInfoClickedPos = position;
			Log.d("Upload Activity",
					"onItemLongClick-->pos :" + mPhotoInfoClicked.getFileName());
			Log.d("Upload Activity", "onItemLongClick-->pos :"
					+ mPhotoInfoClickedPos);
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu ids MENU_DELETE (0) and MENU_ADD_DESCRIPTION (10) are matched in
		// onContextItemSelected.
		menu.setHeaderTitle(R.string.menu);
		menu.add(0, MENU_DELETE, 0, getString(R.string.menu_delete));
		menu.add(0, MENU_ADD_DESCRIPTION, 0, getString(R.string.menu_add_description));
	}

	protected Editable mAttachedDescription;

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			onClickedPhotoItem(mPhotoInfoClicked, mPhotoInfoClickedPos);
			break;
		case MENU_ADD_DESCRIPTION:
			Log.d(TAG, "onContextItemSelected--> Add description");
			onAddDescription();
			break;

		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	protected static final int MENU_DELETE = 0;
	protected static final int MENU_ADD_DESCRIPTION = 10;

	/**
	 * Opens a text dialog prefilled with the pressed photo's current description. OK passes the
	 * typed text to onSetDescriptionForPhoto for mPhotoInfoClicked; Cancel does nothing.
	 */
	private void onAddDescription() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.menu));
		alert.setMessage(getString(R.string.menu_add_description));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);

		// check if description exist, then set it to the input textview
		String des = checkExistDescription();

		if (des != null) {
			input.setText(des);
		}
		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mAttachedDescription = input.getText();
				onSetDescriptionForPhoto(mAttachedDescription, mPhotoInfoClicked);
			}
		});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		alert.show();

	}

	private String checkExistDescription() {
		String des = mPhotoInfoClicked.getDescription();

		return des;
	}

	/**
	 * The stored description is trimmed, and the emptiness test uses the trimmed text too. So a
	 * description of only spaces is stored as "" and does not mark the photo as selected. Here
	 * "selected" means "has a description".
	 */
	private void onSetDescriptionForPhoto(Editable description, PhotoInfo photoInfo) {
		photoInfo.setDescription(description.toString().trim());
		
		if (description.toString().trim().equalsIgnoreCase("")) {
			Log.d("TAG", "-->mAttachedDescription2 is null");
			photoInfo.setSelected(false); // <== false : no description	
		} else {
			Log.d("TAG", "-->mAttachedDescription2 is NOT null");
			photoInfo.setSelected(true);
		} 

		
		//We will backup the list of photos which user input their description 
		if (mTmpList.size() > 0) {
			
			//find the index of selected item (input description) in the scrolling list
			int index = findIteminTmpList(photoInfo);
			
			// The photo may already be the same object stored in mTmpList, but the copy found by
			// file path is updated too, so the next onMergeList keeps this description.
			if (index == -1) {
				Log.d("", "--> can not find item in tmplist");
			} else {
				PhotoInfo item = mTmpList.get(index);
				item.setDescription(description.toString().trim());
				if (description.toString().trim().equalsIgnoreCase("")) {
					Log.d("TAG", "-->mAttachedDescription2 is null");
					item.setSelected(false); // <== false : no description	
				} else {
					Log.d("TAG", "-->mAttachedDescription2 is NOT null");
					item.setSelected(true);
				} 

			}
		}
		
		// The success toast and grid refresh happen even when the description was cleared.
		FlagSetDescriptionOk = true;
		
		Toast.makeText(UploadActivity.this, getString(R.string.msg_add_description_successfully), Toast.LENGTH_SHORT).show();
		
		notifyDataChanged();
	}

	/**
	 * Helper method to find one item in scrolling photo list mTmpList by
	 * comparing its photo file path
	 * 
	 * @param photoInfo
	 * @return index of photoInfo in mTmpList, if it cannot be found in the list, return -1
	 */
	private int findIteminTmpList(PhotoInfo photoInfo) {
		// Linear scan that returns the first index whose file path equals the photo's, using
		// String.equals, so the match is case-sensitive.
		for (int j = 0; j < mTmpList.size(); j++) {
			PhotoInfo itemTmp = mTmpList.get(j);
			Log.d("", "Compare : " + itemTmp.getFilePath() + " vs "
					+ photoInfo.getFilePath());
			if (itemTmp.getFilePath().equals(photoInfo.getFilePath())) {
				Log.d("", "EQUAL --> add TMP item to Result list");
				return j;
			} 
		}
		return -1;
	}

	/**
	 * Asks for confirmation before removing the photo at position; only OK calls deleteItem, and
	 * both buttons close the dialog.
	 */
	protected void onClickedPhotoItem(final PhotoInfo photoInfo, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_delete_photo))
		.setMessage(getString(R.string.msg_confirm_delete_selected_photo))
		.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				deleteItem(position);
			}
		})
		.setNegativeButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();

		builder.show();
	}

	/**
	 * Subclass hooks for putting the camera or gallery selection into a Bundle.
	 */
	protected abstract Bundle saveToBundleCamera(Bundle extrasOut);

	protected abstract Bundle saveToBundleGallery(Bundle extrasOut);

	/**
	 * Target URI for the last camera request: it is created in onClickCamera, deleted if the
	 * capture is cancelled, and read in onActivityResult.
	 */
	private Uri imageUri;
	/**
	 * Looks up the DATA ("_data") column of a MediaStore image URI and wraps it in a File. Returns
	 * null when the query gives no cursor or no row, or when any exception is thrown. The cursor
	 * is closed in every case.
	 */
	public static File convertImageUriToFile(Uri imageUri, Activity activity) {

		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.ImageColumns.ORIENTATION };
			cursor = activity.getContentResolver().query(imageUri, proj, null, null, null);

			if (cursor == null) {
				Log.e(TAG, "cursor is null, convert Image to URI fail");
				return null;
			}
			int file_ColumnIndex = cursor.getColumnIndexOrThrow("_data");
			if (cursor.moveToFirst()) {
				return new File(cursor.getString(file_ColumnIndex));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent payload) {

		super.onActivityResult(requestCode, resultCode, payload);

		Log.d(TAG, "onActivity Result with result code = " + resultCode
				+ " requestcode = " + requestCode);

		// Cancelling the account setting closes the screen,
		// and cancelling the camera removes the empty MediaStore row made for it. Cancelling
		// anything else changes nothing, which means the gallery picker's own CANCEL_RESULT_CODE
		// case below (the same value, 0) is never reached.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == REQUEST_CODE_PICASA_ACC_SETTING)
				finish();
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && imageUri != null)
				getContentResolver().delete(imageUri, null, null);

			return;
		}
		// After the account setting screen returns, login, account and album list are loaded
		// again. Request code 11 matches neither branch below, so nothing else happens.
		if (requestCode == REQUEST_CODE_PICASA_ACC_SETTING) {
			checkLoginState();
			requestUserAccount();
			requestAlbumList();
		}

		// imageUri was created in onClickCamera as the EXTRA_OUTPUT target. If the camera app also
		// returned its own URI, that copy is deleted from disk and from the MediaStore, and the
		// photo is read from imageUri. When no URI comes back, the photo is read from imageUri.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {

				Uri oriUri = null;

				if (payload != null) {
					oriUri = payload.getData();
				}
				
				// The photo is added to mCameraPhotoPathList and mPhotoCameraList at the same
				// index, which deleteItem relies on when it removes both by position.
				if (oriUri != null && !oriUri.equals(imageUri)) {
					String androidPath = ImageInfoUtil.queryFilePathByURI(this, oriUri);

					File file = new File(androidPath); 
					
					// Then delete the original file
					if (file.exists()) {
						file.delete();
					}
			
					// Then delete the uri in the media store
					getContentResolver().delete(oriUri, null, null);
					oriUri = imageUri;
				} else {
					oriUri = imageUri;
				}

				String path = ImageInfoUtil.queryFilePathByURI(this, oriUri);
				mCameraPhotoPathList.add(path); // ==> keep the camera list (delete when uploading - success or not)

				setDefaultGridView();
				
				String type = ImageInfoUtil.getMimeTypeByFilePath(path);
				Log.d(TAG, "photo type " + type);
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setFilePath(path);
				photoInfo.setType(type);
				String name = getNameFromPath(path);
				photoInfo.setFileName(name);

				// The resolution is read here on the UI thread so that
				// LoadThumbnailThreadForCameraList can use it when it decodes.
				ImageResolution reso = ImageOperation.getImageResolution(path);
				photoInfo.setResolution(reso);

				// A default thumbnail is shown at once and replaced by the decoded one when the
				// thread finishes.
				Drawable drawable = ControllerUtil
				.getDefaultThumbnailSmall(this);
				photoInfo.setThumbnailDrawableSmall(drawable);
				photoInfo.setThumbnailDrawableLarge(null);

				mPhotoCameraList.add(photoInfo);
				LoadThumbnailThreadForCameraList thread = new LoadThumbnailThreadForCameraList(photoInfo);
				thread.start();
			}
		} else if (requestCode == REQUEST_GALLERY) {
			// The picker's result codes are this class's own constants (0 to 3), not
			// Activity.RESULT_OK.
			switch (resultCode) {
			case CANCEL_RESULT_CODE:
				setDefaultGridView();
				break;
			case OK_RESULT_CODE:
			case CHECK_ALL_RESULT_CODE:
				synchronized (mGalleryLock) {
					photoPathSelectedGallery.clear();
				}

					Log.d("", "->BEFORE : mTmpList size " + mTmpList.size());
					synchronized (mGalleryLock) {
						mPhotoGalleryList.clear();
					}
					// Needs a non-null payload carrying "photo_path_list_key". The returned list
					// replaces the whole selection, and the picker is expected to send back the
					// full current selection.
					ArrayList<String> photoPathSelectedGallery1 = payload.getStringArrayListExtra("photo_path_list_key");
					for (int i = 0; i < photoPathSelectedGallery1.size(); i++) {
						photoPathSelectedGallery.add(photoPathSelectedGallery1
								.get(i));
					}

					setDefaultGridView();
					// Merged with mTmpList so that photos picked again keep their PhotoInfo and
					// description; the merged list is then loaded into mPhotoGalleryList.
					PhotoInfoList photoList = getPhotoArrayListGalleryForDislaying();

					loadThumbnailThread(photoList);

					notifyDataChanged();

				break;
			case CLEAR_ALL_RESULT_CODE:
				setDefaultGridView();

				synchronized (mGalleryLock) {
					photoPathSelectedGallery.clear();
					mPhotoGalleryList.clear();
				}

				notifyDataChanged();

				// Returns early, so the radio switch below is skipped.
				return;
			default:
				break;
			}

			// Makes sure the grid shows the gallery list after a pick. When the radio is already
			// checked, setChecked would fire no listener, so the refresh is done directly.
			if (mGalleryRadio.isChecked()) {				
				notifyDataChanged();
			} else {				
				mGalleryRadio.setChecked(true);//--> this will trigger notifyDataSet Changed
			}
		}
	}

	/**
	 * Rebuilds mTmpList in the order of photoList. Each new item whose file path is already in
	 * mTmpList is replaced by that stored object; any other new item is kept as is. Paths that
	 * were not picked again are dropped. Example: mTmpList [a (description "x"), b] with photoList
	 * [b', c] gives [b, c], and a is dropped. The method returns mTmpList itself, not a copy.
	 */
	private PhotoInfoList onMergeList(PhotoInfoList photoList) {
		PhotoInfoList ResultList = new PhotoInfoList();

		Log.d("mTmpList ", "mTmpList===>"
				+ mTmpList.size());
		Log.d("photoList ", "photoList===>" + photoList.size());

		// With nothing stored yet, every new item is copied in as it is.
		if (mTmpList.size() == 0) {
			for (int i = 0; i < photoList.size(); i++) {

				
					mTmpList.add(photoList.get(i));
				
			}
			return mTmpList;
		}

		for (int i = 0; i < photoList.size(); i++) {
			PhotoInfo itemSelected = photoList.get(i);

			for (int j = 0; j < mTmpList.size(); j++) {
				PhotoInfo itemTmp = mTmpList.get(j);
				Log.d("", "Compare : " + itemSelected.getFilePath() + " vs "
						+ itemTmp.getFilePath());
				if (itemSelected.getFilePath()
						.equals(itemTmp.getFilePath())) {
					Log.d("", "EQUAL --> add TMP item to Result list");
					ResultList.add(itemTmp);
					break;
				} else if (j == mTmpList.size() - 1) {
					Log
					.d("", "NOT Equal with j=" + j
							+ " --> add item Selected to Result list");
					ResultList.add(itemSelected);
				}
			}
		}

		Log.d("photoList ", "ResultList===>" + ResultList.size());
		Log.d("photoList ", "clear Tmplist===>");

		mTmpList.clear();
		for (int i = 0; i < ResultList.size(); i++) {
			mTmpList.add(ResultList.get(i));
		}
		return mTmpList;
	}

	/**
	 * Appends under the lock and then starts a new PhotoListLoaderTask, which walks the list from
	 * index 0.
	 */
	private void loadThumbnailThread(PhotoInfoList photoList) {

		synchronized (mGalleryLock) {
			for (int i = 0; i < photoList.size(); i++) {
				mPhotoGalleryList.add(photoList.get(i));
			}
		}

		PhotoListLoaderTask task = new PhotoListLoaderTask();
		task.execute();

	}

	/**
	 * Removes the photo at selectedIndex from whichever list is showing. The camera branch removes
	 * from both camera lists at the same index.
	 */
	private void deleteItem(int selectedIndex) {
		int index = -1;

		if (mCameraRadio.isChecked()) {
			index = selectedIndex;
			mPhotoCameraList.remove(index);
			mCameraPhotoPathList.remove(index);

			setDefaultGridView();
		} else if (mGalleryRadio.isChecked()) {
			synchronized (mGalleryLock) {
			if (selectedIndex >= 0 && selectedIndex <= mPhotoGalleryList.size() - 1) {
				mPhotoGalleryList.remove(selectedIndex);
				// mCountPos is the loader task's shared position, so it is changed under the same
				// lock as the lists it indexes.
				mCountPos--;
			}			

			photoPathSelectedGallery.remove(selectedIndex);
			}

			setDefaultGridView();

		}

		notifyDataChanged();
	}

	/**
	 * Subclass hooks for creating an album, loading the account, checking it and handling login.
	 */
	protected abstract void postNewAlbum();

	protected abstract void requestUserAccount();

	protected abstract boolean checkUserAccountForUpload();

	protected abstract boolean checkLoginState();

	protected abstract void redirectLogin();

	/**
	 * Routes clicks by view id; ids that are not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.upload_btn_upload) { // UPLOAD button
			onClickUpload();
		} else if (v.getId() == R.id.upload_btn_cancel) { // back button
			finish();
		} else if (v.getId() == R.id.upload_btn_add_album) {

			onClickAddAlbum();
		} else if (v.getId() == R.id.upload_btn_gallery) {

			onClickGallery();
		} else if (v.getId() == R.id.upload_btn_camera) { // Capture image
			onClickCamera();
		} else if (v.getId() == R.id.upload_spinner) { // Select album spinner

			showAlbumListDlg();
		}
	}

	/**
	 * Runs on the UI thread; a null drawable puts back the default avatar.
	 */
	protected void setAvatarThumbnail(final Drawable drawable) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(drawable!=null)
					findViewById(R.id.upload_avatar).setBackgroundDrawable(drawable);
				else
				findViewById(R.id.upload_avatar).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_avatar));
			}
		});
	}

	private void showInfoUploading() {
		mini.cancel();
		mini.setText(getString(R.string.upload_notice_on_status_bar));
		mini.show();
	}

	protected abstract void onStartCustomDialogPrivacySetting(Message msg1);

	protected abstract void processHandler_MSG_Upload_Finish();

	    /**
	     * Uploads whichever list the radio shows. The checks run in a fixed order: account first,
	     * then album, then at least one photo. Each failure shows its own toast.
	     */
	    private void onClickUpload() {
		if (mCameraRadio.isChecked()) {
			if (!checkUserAccountForUpload()) {
				// Nofify setup account		
				showToastNotifySetupAccount();
			} else if (!checkAlbumForUpload()) {
				// Notify choose album
				showToastNotifyNoAlbum();
			} else {
				if (mPhotoCameraList.size() > 0) {
					// The upload hook runs before the lists are cleared, so anything it needs from
					// them must be read during the call.
					showInfoUploading();
					// upload...
					uploadFromCamera();

					mPhotoCameraList.clear();
					mCameraPhotoPathList.clear();
					mTmpList.clear();

				} else {
					// Notify choose photo before uploading								
					showToastNotifySelectedPhoto();
				}
			}
			setDefaultGridView();
		} else /* Gallery Radio Selected */{
			if (!checkUserAccountForUpload()) {
				// Nofify setup account
				showToastNotifySetupAccount();
			} else if (!checkAlbumForUpload()) {
				// Nofify choose album
				showToastNotifyNoAlbum();
			} else {
				if (mPhotoGalleryList.size() > 0) {
					showInfoUploading();
					uploadFromGallery();

					// Both gallery lists are cleared together under the lock so the loader task
					// never sees them out of step.
					synchronized (mGalleryLock) {
						mPhotoGalleryList.clear();
						photoPathSelectedGallery.clear();
					}

					mTmpList.clear();

				} else {
					// Notify choose photo before uploading								
					showToastNotifySelectedPhoto();
				}
			}
			setDefaultGridView();
		}

		notifyDataChanged();
	}

	protected abstract boolean checkAlbumForUpload();

	/**
	 * The default only switches to the gallery view; subclasses override it to upload.
	 */
	protected void uploadFromGallery() {
		mGalleryRadio.setChecked(true); //true --> this will trigger notifyDataSet Changed;
	}

	protected void uploadFromCamera() {
		mCameraRadio.setChecked(true);   //true --> this will trigger notifyDataSet Changed;
	}

	private void showToastNotifyNoAlbum() {
		mini.cancel();
		mini.setText(getString(R.string.upload_no_album_text));
		mini.show();
	}

	protected void showToastNotifyCannotLoadAlbums() {
		mini.cancel();
		mini.setText(getString(R.string.upload_cannot_load_album));
		mini.show();
	}

	// Toast by Selected photo
	private void showToastNotifySelectedPhoto() {
		mini.cancel();
		mini.setText(getString(R.string.upload_notify_get_photos_upload_text));
		mini.show();
	}

	// Toast by Setup account upload
	private void showToastNotifySetupAccount() {
		mini.cancel();
		mini.setText(getString(R.string.upload_no_account_text));
		mini.show();
	}

	private void onClickAddAlbum() {
		createNewAlbumDlg();
	}

	private boolean checkMaxTakenPhotos() {
		boolean result = false;

		if (photoPathSelectedGallery.size() >= 100) {
			result = false;
		}

		return result;
	}

	/**
	 * Asks the camera app to write into a fresh MediaStore row. The new row's URI is kept in
	 * imageUri so onActivityResult can read it, or delete it on cancel.
	 */
	private void onClickCamera() {
		setDefaultGridView();
		
		boolean isMaxTakenPhotos = checkMaxTakenPhotos();
		if (isMaxTakenPhotos) {
			showToastMsg(getString(R.string.upload_notify_max_photo));
		} else if (!SDCardUtil.checkSDCardMounted()) {
			showToastMsg(getString(R.string.msg_no_sdcard));
		} else {		

			ContentValues values = new ContentValues();
			// An empty ContentValues creates a row with no fields set, which gives a URI to pass
			// as EXTRA_OUTPUT.
			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent takePictureIntent = new Intent(
			MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			takePictureIntent.putExtra(
					android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);

			startActivityForResult(takePictureIntent,
					CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			// Switching to the camera view right away means the grid already shows that list when
			// the photo comes back.
			mCameraRadio.setChecked(true);
		}
	}

	/**
	 * Opens the picker screen by its action string. The current selection goes out under
	 * "photo_path_list_key", the same key onActivityResult reads back. If no activity handles the
	 * action, nothing happens.
	 */
	private void onClickGallery() {
		setDefaultGridView();
		if (!SDCardUtil.checkSDCardMounted()) {
			showToastMsg(getString(R.string.msg_no_sdcard));
		} else {		
			try {
				Intent mSettingIntent = new Intent();
				mSettingIntent.setAction("jp.co.zallanor.yubee.management.action.upload.sdcard_files_picker");
				mSettingIntent.putStringArrayListExtra(
						"photo_path_list_key", photoPathSelectedGallery);
				startActivityForResult(mSettingIntent, REQUEST_GALLERY);
				mGalleryRadio.setChecked(true);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	protected abstract void onAlbumPrivacySetting();

	/**
	 * Closes alertDialog and clears the field so it is not reused.
	 */
	private class AccountSettingListener implements
	android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	private void showAlbumListDlg() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// Index -1 starts the choice list with nothing checked; any pick just closes the dialog.
		alt_bld.setSingleChoiceItems(albumNames, -1, new onListAlbumClicked());
		alert = alt_bld.create();
		alert.show();
	}

	/**
	 * The layout is inflated again and every field is rebound on each call. A new dialog is made
	 * and shown only when none is showing now. The public radio starts checked.
	 */
	private void createNewAlbumDlg() {
		LayoutInflater factory = LayoutInflater.from(this);
		textEntryView = factory.inflate(R.layout.new_album_layout, null);

		// You have to get all value from dialog after that.
		mEdAlbumName = (EditText) textEntryView
		.findViewById(R.id.upload_edittext_album_name);
		mEdDescription = (EditText) textEntryView
		.findViewById(R.id.upload_edittext_summary);

		RadioGroup group = (RadioGroup) textEntryView.findViewById(R.id.upload_radio_group);
		mRadioPublic = (RadioButton) textEntryView.findViewById(R.id.upload_radio_btn_public);
		mRadioPrivate = (RadioButton) textEntryView.findViewById(R.id.upload_radio_btn_private);
		mRadioCustom = (RadioButton) textEntryView.findViewById(R.id.upload_radio_btn_custom);
		mRadioPublic.setOnTouchListener(radioGroupListener);
		mRadioPrivate.setOnTouchListener(radioGroupListener);
		mRadioCustom.setOnTouchListener(radioGroupListener);

		// Set the default radio
		mRadioPublic.setChecked(true);
		mRadioPrivate.setChecked(false);
		mRadioCustom.setChecked(false);

		// Register event for OK button
		mBtnNewAlbumOk = (Button) textEntryView
		.findViewById(R.id.upload_button_new_album_ok);
		mBtnNewAlbumOk.setText(getString(android.R.string.ok));
		mBtnNewAlbumOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The name is not trimmed, so a name of only spaces passes this check.
				if (mEdAlbumName.getText().toString().equalsIgnoreCase(""))
					showNotifyPutAlbumName();
				else {
					showProgressDlg(true);
					postNewAlbum();

				}
			}
		});

		// Register event for Cancel button
		mBtnNewAlbumCancel = (Button) textEntryView
		.findViewById(R.id.upload_button_new_album_cancel);
		mBtnNewAlbumCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				newAlbumDlg.dismiss();
				newAlbumDlg.cancel();
			}
		});

		// Create dialog
		if (newAlbumDlg == null || !newAlbumDlg.isShowing()) {
			newAlbumDlg = new AlertDialog.Builder(this).create();
			newAlbumDlg.setTitle(getString(R.string.new_album_title));
			newAlbumDlg.setView(textEntryView);
			newAlbumDlg.show();
		}
	}

	/**
	 * Acts on ACTION_DOWN. Public and private set mRadioValue to "EVERYONE" and "SELF". Custom
	 * shows progress, starts a 30-second timeout and asks the subclass for its privacy setting
	 * without changing mRadioValue. Returning false lets the radio button still handle the touch
	 * and change its checked state.
	 */
	private OnTouchListener radioGroupListener = new OnTouchListener() {		

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				
				if (v.getId() == R.id.upload_radio_btn_custom) {
					Log.d("", "--> click custom radio");
					mRadioCustom.setChecked(true);
					
					showProgressDlg(true);

					TimeOutForLoadCustomDlg.setTimeOutDelay(30000);
					TimeOutForLoadCustomDlg.startTimeOutCounter();
					
					onAlbumPrivacySetting();
					
				} else if (v.getId() == R.id.upload_radio_btn_public) {
					Log.d("", "--> click public radio");
					mRadioValue = "EVERYONE";							
				} else if (v.getId() == R.id.upload_radio_btn_private) {
					Log.d("", "--> click private radio");
					mRadioValue = "SELF";
				}
			}			
			
			return false;
		}
	};

	public void showNotifyPutAlbumName() {
		mini.cancel();
		mini.setText(getString(R.string.upload_put_album_name));
		mini.show();
	}

	/**
	 * Builds a fresh PhotoInfo with a default thumbnail for each selected path, then merges them
	 * into mTmpList. The list returned is mTmpList, so entries can be older objects that still
	 * carry descriptions.
	 */
	private PhotoInfoList getPhotoArrayListGalleryForDislaying() {
		PhotoInfoList arrayList = new PhotoInfoList();
		if (photoPathSelectedGallery != null) {
			for (int i = 0; i < photoPathSelectedGallery.size(); i++) {
				PhotoInfo photoInfo = new PhotoInfo();
				String name = getNameFromPath(photoPathSelectedGallery.get(i));
				photoInfo.setFileName(name);
				String filePath = photoPathSelectedGallery.get(i);
				photoInfo.setFilePath(filePath);
				String type = ImageInfoUtil
				.getMimeTypeByFilePath(photoPathSelectedGallery
						.get(i));
				photoInfo.setType(type);

				Drawable drawable = ControllerUtil
				.getDefaultThumbnailSmall(this);
				photoInfo.setThumbnailDrawableSmall(drawable);

				photoInfo.setThumbnailDrawableLarge(null);

				arrayList.add(photoInfo);
			}
			
			mTmpList = onMergeList(arrayList);
		}
		return mTmpList;
	}

	/**
	 * Returns the text after the last "/", for example "dir/sub/img.jpg" gives "img.jpg"; a null
	 * path gives null.
	 */
	private String getNameFromPath(String path) {
		String name = null;
		if (path != null) {
			String[] splitString = path.split("/");
			name = splitString[splitString.length - 1];
		}
		return name;
	}

	/**
	 * Returns the file paths in list order, or null for a null list.
	 */
	protected String[] getPhotoPathList(PhotoInfoList photoList) {
		if (photoList != null) {
			int size = photoList.size();
			String[] files = new String[size];
			for (int i = 0; i < size; i++) {
				PhotoInfo photoInfo = photoList.get(i);
				files[i] = photoInfo.getFilePath();
			}
			return files;
		} else
			return null;
	}

	/**
	 * Fetches the URL's content as a stream and decodes it; any exception gives null.
	 */
	protected static Drawable parseThumbnail(String url) {
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			is.close();
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	public class onListAlbumClicked implements
	android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			alert.dismiss();
		}
	}

	/**
	 * Posts the new album and then closes the dialog.
	 */
	public class onNewAlbumOkListener implements
	android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			postNewAlbum();

			newAlbumDlg.dismiss();
			newAlbumDlg.cancel();
		}
	}

	public class onNewAlbumCancelListener implements
	android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			newAlbumDlg.dismiss();
			newAlbumDlg.cancel();
		}
	}

	/**
	 * A null message is ignored.
	 */
	@Override
	protected void showToastMsg(String msg) {
		if (msg != null) {
			mini.cancel();
			mini.show(msg, 0);
		}
	}

	/**
	 * Guards loading the custom privacy data. The radio listener starts the 30-second counter, and
	 * MSG_LOAD_FRIENDLIST_FINISH stops it. If the time runs out first, the progress dialog is
	 * hidden and a long toast is shown.
	 */
	protected TimeOutHandler TimeOutForLoadCustomDlg = new TimeOutHandler() {	
		// Runs on the UI thread when the time out expires
		@Override
		protected void onTimeOutEventCome() {
			showProgressDlg(false);

			Context context = getApplicationContext();
			String txt = context.getResources().getString(R.string.upload_can_not_load_user_list);
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, txt, duration);
			toast.show();        	

		}

		// Handles the received message on the UI thread
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			mMessage1 = msg;

			switch (msg.what) {
				case MSG_LOAD_FRIENDLIST_FINISH:
					Log.d("", "--> Upload Activity receive MSG_LOAD_FRIENDLIST_FINISH ");

					showProgressDlg(false);

					// The counter is stopped before the message is handed on, so the timeout toast
					// does not also appear.
					TimeOutForLoadCustomDlg.stopTimeOutCounter();
					onStartCustomDialogPrivacySetting(mMessage1);

					break;
			}
		}

	};

	/**
	 * Null until the public or private radio is touched.
	 */
	protected String mRadioValue = null;
	/**
	 * Camera photo paths, index-aligned with mPhotoCameraList; setDefaultGridView uses its size to
	 * show or hide the empty mark.
	 */
	protected ArrayList<String> mCameraPhotoPathList = new ArrayList<String>();

	/**
	 * Decodes gallery thumbnails one by one. Each path and its PhotoInfo are read as a pair under
	 * the lock. The decode itself runs outside the lock, so the UI thread can keep editing the
	 * lists meanwhile. The loop ends when the index passes the end of either list or the activity
	 * is destroyed.
	 */
	private class PhotoListLoaderTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {

				synchronized (mGalleryLock) {
					mCountPos=0;
				}
				while (!mIsDestroyed) {
					PhotoInfo photoInfo;
					String filePathSelected;
					synchronized (mGalleryLock) {
						// Both bounds are checked, because the two lists can differ in length
						// while items are being added or removed.
						if (mCountPos >= mPhotoGalleryList.size() || mCountPos >= photoPathSelectedGallery.size())
							break;
						photoInfo = mPhotoGalleryList.get(mCountPos);
						filePathSelected = photoPathSelectedGallery.get(mCountPos);
					}

					// Thumbnails are decoded for a 160 by 120 target; a null result is replaced by
					// the "unavailable" image.
					ImageResolution expectedResolution = new ImageResolution(160,120);

					if (filePathSelected != null) {
						ImageResolution reso = ImageOperation.getImageResolution(filePathSelected);
						photoInfo.setResolution(reso);
					}

					Drawable drawable = ImageOperation.decodeDrawable(photoInfo.getFilePath(), photoInfo.getResolution(), expectedResolution);
					if (drawable == null)
						drawable = ControllerUtil.getUnAvailableThumbnailSmall(UploadActivity.this);

					photoInfo.setThumbnailDrawableSmall(drawable);

					// Notify data set changed on UI thread
					notifyDataChanged();
					// Advanced under the lock because deleteItem can lower mCountPos on the UI
					// thread.
					synchronized (mGalleryLock) {
						mCountPos++;
					}
				}

			}
			return null;
		}
	}

	/**
	 * Position of PhotoListLoaderTask in the gallery lists; guarded by mGalleryLock.
	 */
	private int mCountPos=0;

	/**
	 * Guards photoPathSelectedGallery, mPhotoGalleryList and mCountPos wherever the shown code
	 * wraps them in synchronized blocks.
	 */
	private final Object mGalleryLock = new Object();

	private boolean FlagSetDescriptionOk=false;

	/**
	 * Decodes one camera photo's thumbnail on its own thread, using the resolution set in
	 * onActivityResult.
	 */
	private class LoadThumbnailThreadForCameraList extends Thread {

		private PhotoInfo mPhotoInfo;

		public LoadThumbnailThreadForCameraList(PhotoInfo photoInfo) {
			mPhotoInfo = photoInfo;
		}

		@Override
		public void run() {
			super.run();
			// OutOfMemoryError is caught as well as exceptions, so a failed decode leaves the
			// placeholder thumbnail in place.
			try {
				if (mPhotoInfo != null) {
					ImageResolution expectedResolution = new ImageResolution(
							160, 120);
					Drawable drawable = ImageOperation.decodeDrawable(
							mPhotoInfo.getFilePath(),
							mPhotoInfo.getResolution(), expectedResolution);
					if (drawable == null)
						drawable = ControllerUtil
						.getUnAvailableThumbnailSmall(UploadActivity.this);
					mPhotoInfo.setThumbnailDrawableSmall(drawable);
					notifyDataChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Subclass hooks for the photo lists, the album replies and the account and album views.
	 */
	protected abstract void getPhotoArrayListGallery();

	protected abstract void getPhotoArrayListCamera();

	protected abstract void processHandler_MSG_Finish_New_Album();

	protected abstract void processHandler_MSG_New_Album_Finish();
	
	protected abstract void setAlbumDisplayView();

	protected abstract void setUserAccountDisplayView();

	private void actionFailed() {
		mini.cancel();
		mini.setText(getString(R.string.status_network_error));
		mini.show();
	}

	/**
	 * Shows the empty-list mark when the path list for the checked radio is empty. It reads
	 * mCameraRadio, so it must not run before setupView.
	 */
	private void setDefaultGridView() {
		if(mCameraRadio.isChecked()) {
			if(mCameraPhotoPathList.size() > 0) {
				findViewById(R.id.upload_mark).setVisibility(View.GONE);
			} else {
				findViewById(R.id.upload_mark).setVisibility(View.VISIBLE);
			}
		} else {
			if(photoPathSelectedGallery.size() > 0) {
				findViewById(R.id.upload_mark).setVisibility(View.GONE);
			} else {
				findViewById(R.id.upload_mark).setVisibility(View.VISIBLE);
			}
		}
	}
}
