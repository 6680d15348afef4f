/*
 * Lets the user pick photos from storage or take them with the camera, choose or create a Picasa
 * web album, and hand the selection to UploadService for upload. Background threads load the
 * account, album list and avatar, and post new albums; they report back through mHandler or
 * runOnUiThread, so views are only touched on the UI thread. The gallery tab keeps two parallel
 * lists: selected paths and PhotoSDCardInfo grid items. The camera tab keeps its own pair, and the
 * two radio buttons choose which list the grid adapter shows. Spinner positions map straight to
 * mAlbumList, because the spinner's name list is built in the same order.
 */
package jp.co.zallanor.npf.ui.management.picasa.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaAlbumList;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.GestureAntiDoubleClickEvent;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.views.GridViewAutoExpand;
import com.soldarix.lib.views.ToastMini;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAccountSetting;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardFilesPickerUpload;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.PhotoGridViewItem;
import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * Acts as its own grid item click listener (onItemClick) and as the click listener for the buttons
 * matched by id in onClick.
 */
public class PicasaUploadActivity extends ActivityCustomize implements
        OnItemClickListener, OnClickListener {
    /**
     * Intent action that checkIntentAction accepts as an upload request; the paths to upload come
     * in the string list extra named by INTENT_PATH_LISTNAME.
     */
    public static final String KEY_MESSAGE_UPLOAD = "jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service";
    public static final String INTENT_PATH_LISTNAME = "PATH_LIST";
    /**
     * What codes mHandler switches on; MSG_TIME_OUT is handled only by ThreadTimeOut's own
     * handler.
     */
    protected static final int MSG_UPLOAD_FINISH = 2;
    protected static final int MSG_FINISH_NEW_ALBUM = 1;
    public static final int MSG_FINISH_ALBUM_LIST = 0;
    private static final int MSG_NEW_ALBUM_FINISH = 5;
    protected static final int MSG_USER_FINISH = 3;
    protected static final int MSG_TIME_OUT = 10;
    public static final int REQUEST_CODE_PICASA_ACC_SETTING = 11;
    private static final String TAG = "PicasaUploadActivity";
    /**
     * 15 000 ms; ThreadTimeOut waits this long for a new-album post before reporting a network
     * error.
     */
    private static final long TIME_OUT_VALUE = 1000 * 15;
    // Camera and Gallery photo
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 4;
    /**
     * Request code for the gallery picker; its result is matched against the four custom result
     * codes below.
     */
    private static final int REQUEST_GALLERY = 0;
    /**
     * Result codes compared with the gallery picker's resultCode in onActivityResult: OK and
     * CHECK_ALL replace the selection, CLEAR_ALL empties it.
     */
    protected static final int CANCEL_RESULT_CODE = 0;
    protected static final int OK_RESULT_CODE = 1;
    protected static final int CHECK_ALL_RESULT_CODE = 2;
    protected static final int CLEAR_ALL_RESULT_CODE = 3;
    /**
     * Grid of thumbnails for the tab currently selected; the adapter is switched between
     * mPhotoGalleryList and mPhotoCameraList by the radio buttons.
     */
    private GridViewAutoExpand mGridView = null;
    private PicasaUploadThumbnailAdapter mGridViewAdapter = null;
    /**
     * Gallery grid items; index i matches photoPathSelectedGallery index i. This list is also the
     * lock shared with PhotoListLoaderTask.
     */
    protected PhotoInfoList mPhotoGalleryList = new PhotoInfoList();
    /**
     * Camera grid items; index i matches mCameraPhotoPathList index i, since both are appended
     * together in onActivityResult.
     */
    protected PhotoInfoList mPhotoCameraList = new PhotoInfoList();
    private Spinner mSpinner = null;
    private PicasaController mPicasaController = null;
    private EditText mEdAlbumName = null;
    private EditText mEdDescription = null;
    private Button mBtnNewAlbumOk = null;
    private Button mBtnNewAlbumCancel = null;
    private ImageView mImgAddAlbum = null;
    private RadioButton mRadioPublic = null;
    private RadioButton mRadioPrivate = null;
    /**
     * The new-album dialog; createNewAlbumDlg only builds a new one when none is showing.
     */
    private AlertDialog newAlbumDlg = null;
    public PicasaAccount mUserAccount = null;
    /**
     * Album that uploads go to; set to the first album on creation and then updated by the
     * spinner's selection listener.
     */
    public PicasaAlbumInfo mUploadAlbum = null;
    /**
     * Albums in spinner order; mSpinnerAlbum holds their names at the same indices, so a spinner
     * position can index this list directly.
     */
    public PicasaAlbumList mAlbumList = new PicasaAlbumList();;
    public PicasaPhotoList mUploadPhotoList = new PicasaPhotoList();;
    /**
     * Filled from the camera list just before a camera upload.
     */
    public String[] mUploadPhotoPathList = null;
    /**
     * File paths chosen in the gallery tab; their order defines the order of mPhotoGalleryList and
     * of the upload bundle.
     */
    ArrayList<String> photoPathSelectedGallery = new ArrayList<String>();;
    /**
     * Set in onDestroy so the thumbnail loader loop stops working on a finished activity.
     */
    private boolean mIsDestroyed = false;
    /**
     * Names shown by the spinner, kept aligned by index with mAlbumList.
     */
    List<String> mSpinnerAlbum = new ArrayList<String>();
    String[] choiceItems = { "", "" };
    AlertDialog alert = null;
    private AlertDialog mProgressDialog = null;
    /**
     * Written by the timeout handler and read by showNewAlbumView to suppress the success or
     * failure toast after a timeout has already been shown.
     */
    public boolean isTimeOut = false;
    /**
     * Set by postNewAlbum's worker when the server call returns or fails; the timeout handler only
     * reports an error while this is still false.
     */
    public boolean isLoadFinish = false;
    private AlertDialog alertDialog = null;
    /**
     * Created as a field initializer, so it is bound to the UI thread's looper and handleMessage
     * runs there; worker threads post results to it to update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Reply from the two-argument postNewAlbum; only closes mProgressDialog.
            case MSG_FINISH_NEW_ALBUM:
                dismissProgressDlg();
                break;
            case MSG_FINISH_ALBUM_LIST:
                // Rebuilds mAlbumList from the loaded list, skipping null entries. Each kept
                // album's name is appended to mSpinnerAlbum in the same step, so indices stay
                // aligned. For example, a loaded list [A, null, B] gives mAlbumList [A, B] and
                // appends names "A","B".
                mAlbumList = (PicasaAlbumList) msg.obj;
                if (mAlbumList != null) {
                    if(mAlbumList.size() > 0) {
                        int count = mAlbumList.size();
                        PicasaAlbumList loaded = mAlbumList;
                        mAlbumList = new PicasaAlbumList();
                        String[] names = new String[count];
                        for (int k = 0; k < count; k++) {
                            PicasaAlbumInfo item = loaded.get(k);
                            if (item != null) {
                                names[k] = item.getAlbumName();
                                mAlbumList.add(item);
                                mSpinnerAlbum.add(item.getAlbumName());
                            }
                        }
                        createAlbumListSpinner();
                        showProgressDlg(false);
                    } else {
                        showProgressDlg(false);
                        showToastNotifyCannotLoadAlbums();
                    }
                } else {
                    showProgressDlg(false);
                    showToastNotifyCannotLoadAlbums();
                }
                break;
            case MSG_USER_FINISH:
                // Fills in the account name and the lowercased user name; a null account clears
                // both labels.
                if (mUserAccount != null) {
                    TextView accountName = (TextView) findViewById(R.id.picasa_upload_acc_name);
                    accountName.setText(mUserAccount.getDisplayName());
                    TextView address = (TextView) findViewById(R.id.picasa_upload_acc_address);
                    address.setText(mUserAccount.getUserName().toLowerCase());
                } else {
                    ((TextView) findViewById(R.id.picasa_upload_acc_name)).setText("");
                    ((TextView) findViewById(R.id.picasa_upload_acc_address)).setText("");
                }
                break;
            // The album name is read back from the dialog's text field, so the dialog views must
            // still exist when the reply arrives; msg.obj is null when the post failed.
            case MSG_NEW_ALBUM_FINISH:
                showProgressDlg(false);
                String name = mEdAlbumName.getText().toString();
                PicasaAlbumInfo album = (PicasaAlbumInfo) msg.obj;
                showNewAlbumView(album, name);
                break;
            }
        }
    };
    // Picassa Posting Photo
    private EditText mEdTitle = null;
    private EditText mEdSummary = null;
    // End Picassa
    private GestureDetector mGestureDetector;
    /**
     * Fresh non-cancelable dialog created by initProgressDlg each time showProgressDlg runs.
     */
    private ProgressDlg mProgressDlg;
    /**
     * A single toast reused by every notify method, which cancels it first so a new message
     * replaces the old one at once.
     */
    private ToastMini mini = null;
    /**
     * Makes thumbnails for the gallery loader; its thumbnail database is opened in onResume and
     * closed in onPause.
     */
    private SDCardController mSDCardController = null;
    private RadioButton mGalleryRadio;
    private RadioButton mCameraRadio;
    /**
     * MediaStore entry created before the camera starts, passed as EXTRA_OUTPUT so the camera
     * writes the photo there.
     */
    private Uri imageUri;
    ArrayAdapter<String> spinnerArrayAdapter = null;
    /**
     * Camera photo paths; setDefaultGridView checks its size to show or hide the empty-tab mark.
     */
    private ArrayList<String> mCameraPhotoPathList = new ArrayList<String>();
    /**
     * Next gallery index the loader task will thumbnail; changed by the loader and by deleteItem,
     * always under the mPhotoGalleryList lock.
     */
    private int mCountPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ThemeController.applySharedTheme(this);

        mini = new ToastMini(this);
        mini.setDuration(Toast.LENGTH_SHORT);
        setContentView(R.layout.picasa_upload);
        // Runs after setContentView so the overridden setTitle can find the custom title bar view.
        setTitle(getString(jp.co.zallanor.yubee.R.string.picasa_upload_screen));

        mPicasaController = new PicasaController(this);
        mSDCardController = new SDCardController(this);
        try {
            mUserAccount = mPicasaController.getUserAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no stored account, account setup is opened for a result; cancelling it finishes
        // this activity in onActivityResult.
        if (mUserAccount == null) {
            Intent i = new Intent("ACTION_SHARE_PICASA");
            i.setClass(getApplicationContext(), PicasaAccountSetting.class);
            startActivityForResult(i, REQUEST_CODE_PICASA_ACC_SETTING);
        } else {
            requestUserAccount();
            requestAlbumList();
        }
        setupView();

        checkIntentAction();
    }

    /**
     *  Check if this activity is called by yubee or other applications
     */
    private void checkIntentAction() {
        // Any failure, such as a missing path-list extra or stream URI, is caught below, leaving
        // the selection as it was when the exception happened.
        try {
            String action = getIntent().getAction();
            Log.d(TAG, "action is " + action);
            // Only a non-null action replaces the gallery selection; a plain launch keeps the
            // lists empty.
            if (action != null) {
                photoPathSelectedGallery.clear();
                mPhotoGalleryList.clear();
                setDefaultGridView();
                if (action.equalsIgnoreCase(KEY_MESSAGE_UPLOAD)) {
                    ArrayList<String> list = getIntent().getStringArrayListExtra(INTENT_PATH_LISTNAME);
                    for (int k = 0; k < list.size(); k++) {
                        photoPathSelectedGallery.add(list.get(k));
                    }
                } else if (action.equals(Intent.ACTION_SEND)) {
                    // Single shared image: the content URI is resolved to a file path before it is
                    // added to the selection.
                    Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    String filePath = ImageInfoUtil.queryFilePathByURI(this, uri);
                    Log.d(TAG, "action send, data is " + uri);
                    photoPathSelectedGallery.add(filePath);
                } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    ArrayList<Uri> listUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    Log.d(TAG, "action send, data size " + listUris.size());
                    for (Uri uri : listUris) {
                        String filePath = ImageInfoUtil.queryFilePathByURI(this, uri);
                        photoPathSelectedGallery.add(filePath);
                    }
                }
                // Builds placeholder grid items for the collected paths. loadThumbnailThread then
                // appends them to the gallery list and starts decoding real thumbnails.
                PhotoInfoList photoList = getPhotoArrayListGalleryForDislaying();
                loadThumbnailThread(photoList);
                notifyDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView textView = (TextView) findViewById(R.id.titlebar_text_left);
        if (textView != null) {
            textView.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown keyCode " + keyCode);
        // Back always finishes the activity and consumes the key, so the default back handling
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Log.d(TAG,"onKeyDown-back");
            finish();
            return true; // Don't execute default key behavior.
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showToastCreateAlbumInfo(String toastText) {
        mini.cancel();
        mini.setText(toastText);
        mini.show();
    }

    /**
     * Adds a newly created album to the front of both mAlbumList and mSpinnerAlbum, or shows the
     * failure toast when album is null. Then it rebinds the spinner and selects the first album as
     * the upload target. Toasts are skipped when the 15 s timeout has already shown an error.
     * Finally it closes the new-album dialog.
     */
    private void showNewAlbumView(PicasaAlbumInfo album, String name) {
        // If upload new album fail
        if (album == null) {
            String toastText = getString(jp.co.zallanor.yubee.R.string.create_new_album_fail);
            toastText = String.format(toastText, name);
            if (!isTimeOut) {
                showToastCreateAlbumInfo(toastText);
            }
        } else {
            String toastText = getString(jp.co.zallanor.yubee.R.string.create_new_album_sucess);
            toastText = String.format(toastText, name);
            // Inserting at index 0 in both lists keeps spinner positions and album indices
            // aligned.
            mAlbumList.add(0, album);
            mSpinnerAlbum.add(0, album.getAlbumName());
            if (!isTimeOut) {
                showToastCreateAlbumInfo(toastText);
            }
        }
        if (mSpinnerAlbum.size() > 0) {
            GestureAntiDoubleClickEvent gestureAntiDoubleClick = new GestureAntiDoubleClickEvent();
            mGestureDetector = new GestureDetector(this, gestureAntiDoubleClick);
            spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinnerAlbum);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (mSpinner != null) {
                mSpinner.setAdapter(spinnerArrayAdapter);
            } else {
                // The spinner is looked up here when the album list load never created it, for
                // example after that load came back empty.
                mSpinner = (Spinner) findViewById(R.id.picasa_upload_spinner);
                mSpinner.setPrompt(getString(jp.co.zallanor.yubee.R.string.picasa_upload_album_selection));
                mSpinner.setAdapter(spinnerArrayAdapter);
            }
            // Set default album
            mUploadAlbum = mAlbumList.get(0);
            mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    mUploadAlbum = mAlbumList.get(pos);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Touches go through a gesture detector built on GestureAntiDoubleClickEvent; the
            // spinner's default touch handling gets the detector's result.
            mSpinner.setOnTouchListener(new android.view.View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            });
        }

        if (newAlbumDlg != null) {
            newAlbumDlg.dismiss();
            newAlbumDlg.cancel();
        }
    }

    public void createAccountSettingDlg() {
        // Any dialog still showing is dismissed first, so only one account-setting dialog exists
        // at a time.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(jp.co.zallanor.yubee.R.string.init_setting_title));
        alertDialog.setMessage(getString(jp.co.zallanor.yubee.R.string.init_setting_message));
        alertDialog.setButton("OK", new AccountSettingListener());
        alertDialog.show();
    }

    /**
     * The OK button only closes the dialog and clears the shared reference.
     */
    private class AccountSettingListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void showProgressDlg(final boolean isDisplay) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDlg == null) {
                        initProgressDlg();
                    }

                    if (mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }

                    initProgressDlg();
                    if (isDisplay) {
                        mProgressDlg.show();
                    } else {
                        mProgressDlg.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void initProgressDlg() {
        mProgressDlg = new ProgressDlg(this);
        mProgressDlg.setCancelable(false);
    }

    /**
     * Shows progress, then fetches the account's albums on a worker thread. The list goes to
     * mHandler as MSG_FINISH_ALBUM_LIST, which hides the progress dialog again. An exception is
     * turned into an empty list, so the handler shows the "cannot load" toast.
     */
    private void requestAlbumList() {
        showProgressDlg(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A message is posted only when an account is present.
                    if (mUserAccount != null) {
                        PicasaAlbumList list = mPicasaController.getUploadAlbumList(mUserAccount);
                        Message msg = mHandler.obtainMessage(MSG_FINISH_ALBUM_LIST);
                        msg.obj = list;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(MSG_FINISH_ALBUM_LIST);
                    msg.obj = new PicasaAlbumList();
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

 // Create Album List in Spinner
    private void createAlbumListSpinner() {
        // Binds the spinner to mSpinnerAlbum. Selecting position pos picks mAlbumList.get(pos),
        // which depends on both lists having been filled in the same order in mHandler.
        GestureAntiDoubleClickEvent gestureAntiDoubleClick = new GestureAntiDoubleClickEvent();
        mGestureDetector = new GestureDetector(this, gestureAntiDoubleClick);

        mSpinner = (Spinner) findViewById(R.id.picasa_upload_spinner);
        mSpinner.setPrompt(getString(jp.co.zallanor.yubee.R.string.picasa_upload_album_selection));

        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinnerAlbum);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);

        mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mUploadAlbum = mAlbumList.get(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinner.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
        setDefaultGridView();
        mSDCardController.openThumbnailDB();
    }

    @Override
    protected void onPause() {
        Log.i(TAG,"onPause");
        super.onPause();
        mSDCardController.closeThumbnailDB();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy");
        // Set before cleanMemories so a running loader task leaves its loop at its next check
        // instead of working on cleared lists.
        mIsDestroyed = true;
        cleanMemories();
        super.onDestroy();
    }

    // The Photo feature
    private void setupView() {
        mImgAddAlbum = (ImageView) findViewById(R.id.picasa_upload_btn_add_album);
        mImgAddAlbum.setOnClickListener(this);
        // setup photo grid view
        mGridView = (GridViewAutoExpand) findViewById(R.id.picasa_upload_gridview);
        mGridViewAdapter = new PicasaUploadThumbnailAdapter(this, mPhotoGalleryList);
        mGridView.setAdapter(mGridViewAdapter);
        mGridViewAdapter.setItemsList(mPhotoGalleryList);
        mGridView.setOnItemClickListener(this);

        setupRadioButtons();
        // Checking gallery fires its listener, which unchecks camera and points the adapter at the
        // gallery list.
        mGalleryRadio.setChecked(true);
        setupGridviewColumns(getResources().getConfiguration().orientation);
        //setup edit text
        mEdTitle = (EditText) findViewById(R.id.picasa_upload_edit_title);
        mEdSummary = (EditText) findViewById(R.id.picasa_upload_edit_description);
    }

    /**
     * Each radio sets the other to the opposite state. The chain stops after one round, because
     * setChecked with an unchanged state fires no listener. Only the button that became checked
     * swaps the adapter's list.
     */
    private void setupRadioButtons() {
        mGalleryRadio = (RadioButton) findViewById(R.id.picasa_upload_rd_gallery);
        mGalleryRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCameraRadio.setChecked(!isChecked);
                setDefaultGridView();
                if (isChecked) {
                    mGridViewAdapter.setItemsList(mPhotoGalleryList);
                    notifyDataChanged();
                }
            }
        });

        mCameraRadio = (RadioButton) findViewById(R.id.picasa_upload_rd_camera);
        mCameraRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
     * Six columns in landscape and four otherwise. The row count comes from YubeeUtils so the
     * adapter can size its items.
     */
    private void setupGridviewColumns(int orientation) {
        // Set number of columns in the grid view
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { 
            mGridView.setNumColumns(6);
        } else {
            mGridView.setNumColumns(4);
        }

        // Set number of rows in the grid view
        mGridViewAdapter.setNumberRows(YubeeUtils.getNumberRowInPhotoListScreen(this));
    }

    /**
     * Update the data in the grid view
     */
    public void notifyDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGridViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mGridViewAdapter.onConfigurationChanged(newConfig);
        setupGridviewColumns(newConfig.orientation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoInfo photoInfo = null;
        if (view instanceof PhotoGridViewItem) {
            photoInfo = ((PhotoGridViewItem) view).getPhotoInfo();
        }

        onClickedPhotoItem(photoInfo, position);
    }

    //*----------------------------------------------------------------
    // * Callback after clicking on photo item
    // *----------------------------------------------------------------*/
    protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
        AlertDialog.Builder deleteDlg = new AlertDialog.Builder(this);
        deleteDlg.setTitle(getString(R.string.title_delete_photo))
                .setMessage(getString(R.string.msg_confirm_delete_selected_photo))
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                deleteItem(position);
                            }
                        }).setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
        deleteDlg.show();
    }


    /**
     * Convert Image Uri to File object
     * @param imageUri Image Uri of camera file
     * @param activity context
     * @return File object
     */
    public static File convertImageUriToFile(Uri imageUri, Activity activity)  {
        Cursor cursor = null;
        try {
            String [] proj={MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = activity.getContentResolver().query( imageUri, proj, null, null, null);

            if (cursor == null)
            {
                Log.e(TAG, "cursor is null, convert Image to URI fail");
                return null;
            }

            int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
            {
                return new File(cursor.getString(file_ColumnIndex));
            }
            return null;
        } catch (Exception e)  {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Support Camera and picking up photo function
     * @param requestCode account setting, camera or gallery request
     * @param resultCode result returned by the started activity
     * @param data returned intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"onActivity Result with result code = " + resultCode + " requestcode = " + requestCode);
        if (resultCode == Activity.RESULT_CANCELED)
        {
            if (requestCode == REQUEST_CODE_PICASA_ACC_SETTING) {
                finish();
            }
            return;
        }
        if (requestCode == REQUEST_CODE_PICASA_ACC_SETTING) {
            try {
                mUserAccount = mPicasaController.getUserAccount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mUserAccount == null) {
                Log.e(TAG, "user account is null. cancel upload");
                return;
            } else {
                requestUserAccount();
                requestAlbumList();
            }
        }
        // For passing image from camera
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // The camera may report its own URI in data. In that case the entry pre-created in
            // onClickCamera is removed from storage and from MediaStore, and the returned URI is
            // used. Otherwise the photo was written to imageUri, which becomes the source.
            if (resultCode == Activity.RESULT_OK)
            {
                Uri oriUri = null;
                if (data != null)
                {
                    Uri uri = data.getData();
                    String stringUri = data.getDataString();
                    oriUri = uri;
                }
                if (oriUri!=null) // delete photos in MediaStore
                {
                    String pathForDelete = SDCardController.getRealPathFromURI(this, imageUri);
                    File fileToDel = new File(pathForDelete);
                    if (fileToDel.exists())
                    {
                        fileToDel.delete();
                    }
                    getContentResolver().delete(imageUri, null, null);
                } else
                {
                    oriUri = imageUri;
                }

                String filePath = SDCardController.getRealPathFromURI(this, oriUri);
                // Path and PhotoSDCardInfo are appended together, keeping mCameraPhotoPathList and
                // mPhotoCameraList aligned for deleteItem and upload.
                mCameraPhotoPathList.add(filePath);
                setDefaultGridView();
                
                String type = ImageInfoUtil.getMimeTypeByFilePath(filePath);
                Log.d(TAG, "photo type " + type);
                PhotoSDCardInfo photoSdcardInfo = new PhotoSDCardInfo(null);
                photoSdcardInfo.setFilePath(filePath);
                photoSdcardInfo.setType(type);
                photoSdcardInfo.setFileName(getNameFromPath(filePath));
                // The stored resolution is later used by LoadThumbnailThreadForCameraList to scale
                // the decode down to 160x120.
                ImageResolution imgResolution = ImageOperation.getImageResolution(filePath);
                photoSdcardInfo.setResolution(imgResolution);
                photoSdcardInfo.setThumbnailDrawableLarge(null);
                mPhotoCameraList.add(photoSdcardInfo);

                // Load thumbnail
                new LoadThumbnailThreadForCameraList(photoSdcardInfo).start();
            }
        }
        else if (requestCode == REQUEST_GALLERY)
        {
            switch (resultCode)
            {
            case CANCEL_RESULT_CODE:
                setDefaultGridView();
                break;
            case CHECK_ALL_RESULT_CODE:
            case OK_RESULT_CODE:
            {
                // The picker returns the full selection, not the additions, so both gallery lists
                // are cleared and rebuilt from its path list.
                photoPathSelectedGallery.clear();
                mPhotoGalleryList.clear();
                ArrayList<String> list = data.getStringArrayListExtra("photo_path_list_key");
                for (int k=0;k<list.size();k++)
                {
                    photoPathSelectedGallery.add(list.get(k));
                }
                setDefaultGridView();
                PhotoInfoList photoList = getPhotoArrayListGalleryForDislaying();
                loadThumbnailThread(photoList);
                notifyDataChanged();
            }
            break;
            case CLEAR_ALL_RESULT_CODE:
            {
                setDefaultGridView();
                photoPathSelectedGallery.clear();
                mPhotoGalleryList.clear();
                notifyDataChanged();
                return;
            }
            }
            // After OK or CHECK_ALL the gallery tab is shown. If it is already checked, only a
            // redraw is needed; otherwise checking it swaps the adapter list.
            if (mGalleryRadio.isChecked()) {
                notifyDataChanged();
            } else {
                mGalleryRadio.setChecked(true);
            }
        }
    }

    /**
     * Appends the items to the gallery grid list and starts a new loader task. That task restarts
     * its scan at index 0 and thumbnails every item.
     */
    private void loadThumbnailThread(PhotoInfoList photoList) {
        for (int i = 0; i < photoList.size(); i++)
        {
            mPhotoGalleryList.add(photoList.get(i));
        }

        new PhotoListLoaderTask().execute();
    }

    /**
     * Frees thumbnail memory and empties all four lists for both tabs. Gallery clearing takes the
     * lock so it cannot run while the loader is reading an item.
     */
    private void cleanMemories() {
        // reset and clear bitmap
        if (mPhotoGalleryList != null)
        {
            synchronized (mPhotoGalleryList) {
                mPhotoGalleryList.cleanPhotos();
                mPhotoGalleryList.clear();
            }
        }
        if (mPhotoCameraList != null)
        {
            mPhotoCameraList.cleanPhotos();
            mPhotoCameraList.clear();
        }
        mCameraPhotoPathList.clear();
        photoPathSelectedGallery.clear();
    }

    // This function :
    // + Delete item in Camera tab
    // + Delete item in Gallery and selected bar tab
    private void deleteItem(int index) {
        if (mCameraRadio.isChecked())
        {
            mPhotoCameraList.get(index).cleanThumbnailSmall();
            mPhotoCameraList.remove(index);
            mCameraPhotoPathList.remove(index);
            setDefaultGridView();
        }
        else if (mGalleryRadio.isChecked())
        {
            synchronized (mPhotoGalleryList) {
                if (index >= 0 && index <= mPhotoGalleryList.size()-1)
                {
                    mPhotoGalleryList.get(index).cleanThumbnailSmall(); 
                    mPhotoGalleryList.remove(index);
                    mCountPos--;
                }
            }
            photoPathSelectedGallery.remove(index);
            setDefaultGridView();
        }
        notifyDataChanged();
    }


    //******************************************************************************/
    // Button Upload and Cancel Function
    //******************************************************************************/
    public void onClick(View v) {
        // Dispatches clicks by view id: upload, cancel (finish), album list, add album, pick from
        // gallery, take photo.
        switch (v.getId()){
        case R.id.picasa_upload_btn_upload:
            onClickUpload();
            break;

        case R.id.picasa_upload_btn_cancel:
            finish();
            break;

        case R.id.picasa_upload_spinner:
            showAlbumListDlg();
            break;

        case R.id.picasa_upload_btn_add_album:
            onClickAddAlbum();
            break;

        case R.id.picasa_upload_btn_gallery:
            onClickGallery();
            break;
            
        case R.id.picasa_upload_btn_camera:
        	onClickCamera();
        	break;
        }
    }

    //******************************************************************************/
    // Display the information of user
    //******************************************************************************/
    private void requestUserAccount() {
        try {
            mUserAccount = mPicasaController.getUserAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mUserAccount != null) {
                        String thumbnail = mUserAccount.getThumbnail();
                        if (thumbnail != null) {
                            Drawable drawable = parseThumbnail(mUserAccount.getThumbnail());
                            setAvatarThumbnail(drawable);
                        } else {
                            setAvatarThumbnail(getResources().getDrawable(R.drawable.ic_avatar));
                        }
                        mHandler.sendEmptyMessage(MSG_USER_FINISH);
                    } else {
                        setAvatarThumbnail(getResources().getDrawable(R.drawable.ic_avatar));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setAvatarThumbnail(getResources().getDrawable(R.drawable.ic_avatar));
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread; a null drawable, as parseThumbnail returns on any failure, falls back
     * to the default avatar.
     */
    private  void setAvatarThumbnail(final Drawable drawable) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (drawable != null) {
                    findViewById(R.id.picasa_upload_avatar).setBackgroundDrawable(drawable);
                } else {
                    findViewById(R.id.picasa_upload_avatar).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                }
            }
        });
    }

    //******************************************************************************/
    // If there are (camera or gallery photos) and (user account information) and
    // (currently user selected album name) then the photos are handed to the
    // upload service, otherwise a toast notifies the action the user
    // needs to do to upload photos
    //******************************************************************************/
    private void showInfoUploading() {
        mini.cancel();
        mini.setText(getString(jp.co.zallanor.yubee.R.string.picasa_upload_notice_on_status_bar));
        mini.show();
    }
    /**
     * For the checked tab, checks in order for an account, then a target album, then at least one
     * photo, and shows the toast for the first one missing. Only when all are present does it
     * start UploadService and then clear both tabs' lists through cleanMemories.
     */
    private void onClickUpload() {
        if (mCameraRadio.isChecked()) {
            if (mUserAccount == null) {
                showToastNotifySetupAccount();
            }
            else if (mUploadAlbum == null) {
                showToastNotifyNoAlbum();
            }
            else if (mPhotoCameraList.size() <= 0) {
                showToastNotifySelectedPhoto();
            }
            else {
                showInfoUploading();
                uploadPicasaFromCamera();
                cleanMemories();
            }
            setDefaultGridView();
        }
        else {
            if (mUserAccount == null) {
                showToastNotifySetupAccount();
            }
            else if (mUploadAlbum == null) {
                showToastNotifyNoAlbum();
            }
            else if (mPhotoGalleryList.size() <= 0) {
                showToastNotifySelectedPhoto();
            }
            else {
                showInfoUploading();
                uploadPicasaFromGallery();
                cleanMemories();
            }
            setDefaultGridView();
        }
        notifyDataChanged();
    }

    /**
     * Shows the empty-tab mark when the checked tab's path list is empty and hides it otherwise.
     * Camera uses mCameraPhotoPathList and gallery uses photoPathSelectedGallery.
     */
    private void setDefaultGridView() {
        if (mCameraRadio.isChecked()) {
            if(mCameraPhotoPathList.size() > 0)  {
                findViewById(R.id.picasa_upload_mark).setVisibility(View.GONE);
            }
            else  {
                findViewById(R.id.picasa_upload_mark).setVisibility(View.VISIBLE);
            }
        }
        else {
            if(photoPathSelectedGallery.size() > 0)  {
                findViewById(R.id.picasa_upload_mark).setVisibility(View.GONE);
            }
            else  {
                findViewById(R.id.picasa_upload_mark).setVisibility(View.VISIBLE);
            }
        }
    }

    private void showToastNotifyNoAlbum() {
        mini.cancel();
        mini.setText(getString(jp.co.zallanor.yubee.R.string.picasa_upload_no_album_text));
        mini.show();
    }
    
    private void showToastNotifyCannotLoadAlbums() {
        mini.cancel();
        mini.setText(getString(jp.co.zallanor.yubee.R.string.picasa_upload_cannot_load_album));
        mini.show();
    }
    
    private void showToastNotifySelectedPhoto() {
        mini.cancel();
        mini.setText(getString(jp.co.zallanor.yubee.R.string.picasa_upload_notify_get_photos_upload_text));
        mini.show();
    }

    private void showToastNotifySetupAccount() {
        mini.cancel();
        mini.setText(getString(jp.co.zallanor.yubee.R.string.picasa_upload_no_account_text));
        mini.show();
    }

    /**
     * Sends account, album, per-photo info and paths to UploadService under the gallery keys KEY5
     * to KEY8, then keeps the gallery tab selected.
     */
    private void uploadPicasaFromGallery(){
        Bundle bundle = new Bundle();
        bundle = saveToBundleGallery(bundle);
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtras(bundle);
        startService(intent);
        mGalleryRadio.setChecked(true);
    }

    /**
     * Its Handler field is created when the object is constructed on the UI thread, so the delayed
     * message is handled there. run only resets the flag and schedules the check. Example: OK
     * pressed at 0 s and the server answers at 20 s; at 15 s isLoadFinish is false, so the error
     * toast shows and isTimeOut becomes true. At 20 s the album is still added, but
     * showNewAlbumView shows no toast.
     */
    private class ThreadTimeOut extends Thread implements Runnable {
        public void run() {
            isTimeOut = false;
            timeOutHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT_VALUE);
        }

        Handler timeOutHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_TIME_OUT:
                    // A reply that arrived first set isLoadFinish, so the timeout does nothing;
                    // isTimeOut keeps the error from being shown twice.
                    if (!isLoadFinish && !isTimeOut) {
                        isTimeOut = true;
                        showProgressDlg(false);
                        actionFailed();
                    }
                    break;
                }
            }
        };
    }

    private void actionFailed() {
        mini.cancel();
        mini.setText(getString(R.string.status_network_error));
        mini.show();
    }

    private void onClickAddAlbum() {
        createNewAlbumDlg();
    }   

    private boolean checkMaxTakenPhotos() {
        boolean result = false;
        if (photoPathSelectedGallery.size() < 100) {
            result = false;
        } else {
            result = false;
        } 
        return result;
    }

    /**
     * Requires mounted storage. Creates an empty MediaStore image entry so the camera has an
     * output URI, starts the camera for a result, and switches to the camera tab.
     */
    private void onClickCamera(){
        setDefaultGridView();
        boolean isMaxTakenPhotos = checkMaxTakenPhotos();
        if (isMaxTakenPhotos)
            showToastMsg(getString(jp.co.zallanor.yubee.R.string.picasa_upload_notify_max_photo));
        else if(!SDCardUtil.checkSDCardMounted())  {
            showToastMsg(getString(R.string.msg_no_sdcard));
        }
        else  {
            ContentValues values = new ContentValues();
            imageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            mCameraRadio.setChecked(true);
        }
    }

    /**
     * Requires mounted storage. Passes the current selection under the same key the result is read
     * back from, and starts the picker for a result.
     */
    private void onClickGallery(){
        setDefaultGridView();
        if (!SDCardUtil.checkSDCardMounted()) {
            showToastMsg(getString(R.string.msg_no_sdcard));
        } else {
            Intent intent = new Intent(this, SDCardFilesPickerUpload.class);
            Bundle bundle = null;
            bundle = new Bundle();
            bundle.putStringArrayList("photo_path_list_key", this.photoPathSelectedGallery);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_GALLERY);
            mGalleryRadio.setChecked(true);
        }
    }

    /**
     * Single-choice list with nothing preselected (-1); choosing any item only dismisses the
     * dialog.
     */
    private void showAlbumListDlg(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setSingleChoiceItems(choiceItems, -1, new onListAlbumClicked());
        alert = alt_bld.create();
        alert.show();
    }

    private  void dismissProgressDlg() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    //******************************************************************************/
    //If user clicked add album button then a new popup will be created with information:
    //+ Album name, summary description, Access(public - private)
    //The album information will be posted to Picasa web album server
    //******************************************************************************/
    private void createNewAlbumDlg() {
        textEntryView = LayoutInflater.from(this).inflate(R.layout.picasa_new_album_layout, null);
        mEdAlbumName = (EditText) textEntryView.findViewById(R.id.edittext_album_name);
        mEdDescription = (EditText) textEntryView.findViewById(R.id.edittext_summary);
        mRadioPublic = (RadioButton) textEntryView.findViewById(R.id.radio_btn_public);
        mRadioPublic.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRadioPrivate.setChecked(!isChecked);
            }
        });

        mRadioPrivate = (RadioButton) textEntryView.findViewById(R.id.radio_btn_private);
        mRadioPrivate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRadioPublic.setChecked(!isChecked);
            }
        });
        mRadioPublic.setChecked(true);
        mRadioPrivate.setChecked(false);
        //ok button handler
        mBtnNewAlbumOk = (Button) textEntryView.findViewById(R.id.button_new_album_ok);
        mBtnNewAlbumOk.setText(getString(android.R.string.ok));
        mBtnNewAlbumOk.setOnClickListener(new OnClickListener()  {
            @Override
            public void onClick(View v) {
                if (mEdAlbumName.getText().toString().equalsIgnoreCase( "" )) {
                    showNotifyPutAlbumName();
                } else {
                    // Defined 15 seconds time out
                    ThreadTimeOut threadTimeout = new ThreadTimeOut();
                    threadTimeout.start();
                    // The timeout thread is started before the post, so the 15 s window covers the
                    // whole server call.
                    showProgressDlg(true);
                    // Post new album
                    postNewAlbum();
                }
            }
        });


        //cancel button handler  
        mBtnNewAlbumCancel = (Button) textEntryView.findViewById(R.id.button_new_album_cancel);
        mBtnNewAlbumCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                newAlbumDlg.dismiss();
                newAlbumDlg.cancel();
            }
        });

        // A new dialog is created only when none is showing, so repeated clicks do not stack
        // dialogs.
        if (newAlbumDlg == null || !newAlbumDlg.isShowing()) {
            newAlbumDlg = new AlertDialog.Builder(this).create();
            newAlbumDlg.setTitle(getString(jp.co.zallanor.yubee.R.string.picasa_new_album_title));
            newAlbumDlg.setView(textEntryView);
            newAlbumDlg.show();
        }
    }

    /**
     * Reads the form on a worker thread, builds the album with access "private" or "public", and
     * posts it. The result (null on exception) goes to mHandler as MSG_NEW_ALBUM_FINISH.
     * isLoadFinish is set on both paths so the timeout check can tell the call has returned.
     */
    public void postNewAlbum() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PicasaAlbumInfo pa = new PicasaAlbumInfo();
                String albumName = mEdAlbumName.getText().toString();
                pa.setAlbumName(albumName);
                String des = mEdDescription.getText().toString();
                pa.setDescription(des);
                if (mRadioPrivate.isChecked()) {
                    pa.setAccess("private");
                } else {
                    pa.setAccess("public");
                }
                try {
                    isLoadFinish = false;
                    PicasaAlbumInfo album = mPicasaController.postNewAlbumXML(pa, mUserAccount);
                    isLoadFinish = true;
                    Message msg = mHandler.obtainMessage(MSG_NEW_ALBUM_FINISH);
                    msg.obj = album;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    isLoadFinish = true;
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_NEW_ALBUM_FINISH);
                }
            }
        }).start();
    }

    /**
     * Root of the inflated new-album form, replaced by each createNewAlbumDlg call.
     */
    private View textEntryView;

    //******************************************************************************/
    //If user does not input information of Album name then an notification will popup to
    //inform user to put information
    //******************************************************************************/
    public void showNotifyPutAlbumName(){
        mini.cancel();
        mini.setText(getString(jp.co.zallanor.yubee.R.string.picasa_upload_put_album_name));
        mini.show();
    }

    //******************************************************************************/
    //Post New Album to Picasa web server
    //******************************************************************************/
    private void postNewAlbum(final PicasaAlbumInfo pAlbumInfo, final PicasaAccount userAcc)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PicasaAlbumInfo album = mPicasaController.postNewAlbumXML(pAlbumInfo, userAcc);
                    Message msg = mHandler.obtainMessage(MSG_FINISH_NEW_ALBUM);
                    msg.obj = album;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //******************************************************************************/
    // Bundle save the location path of photo user selected
    //******************************************************************************/
    public Bundle saveToBundleCamera1(Bundle savedState) {
        savedState.putParcelable(UploadService.KEY1, mUserAccount);
        savedState.putParcelable(UploadService.KEY2, mUploadAlbum);
        savedState.putParcelableArrayList(UploadService.KEY3, mUploadPhotoList);
        savedState.putStringArray(UploadService.KEY4,mUploadPhotoPathList);
        return savedState;
    }

    //******************************************************************************/
    //The photo list of Camera tab
    //******************************************************************************/
    public Bundle saveToBundleCamera(Bundle savedState) {
        savedState.putParcelable(UploadService.KEY1, mUserAccount);
        savedState.putParcelable(UploadService.KEY2, mUploadAlbum);
        savedState.putParcelableArrayList(UploadService.KEY3, mUploadPhotoList);
        savedState.putStringArrayList(UploadService.KEY4,mCameraPhotoPathList);
        return savedState;
    }

    //******************************************************************************/
    //The photo list of gallery tab
    //******************************************************************************/
    public Bundle saveToBundleGallery(Bundle savedState) {
        savedState.putParcelable(UploadService.KEY5, mUserAccount);
        savedState.putParcelable(UploadService.KEY6, mUploadAlbum);
        savedState.putParcelableArrayList(UploadService.KEY7, getPhotoArrayListGallery());
        savedState.putStringArrayList(UploadService.KEY8, photoPathSelectedGallery);
        return savedState;
    }

    public Bundle saveToBundleGallery1(Bundle savedState) {
        savedState.putParcelable(UploadService.KEY5, mUserAccount);
        savedState.putParcelable(UploadService.KEY6, mUploadAlbum);
        String [] pathList = getListPathGallery();
        savedState.putParcelableArrayList(UploadService.KEY7, getPhotoArrayListGallery());
        savedState.putStringArray(UploadService.KEY8,pathList);
        return savedState;
    }

    //******************************************************************************/
    //Array path for photo list of gallery tab
    //******************************************************************************/
    private String [] getListPathGallery()
    {
        String [] listPath = null;
        if (photoPathSelectedGallery != null)
        {
            listPath = new String[photoPathSelectedGallery.size()];
            for (int i = 0; i<photoPathSelectedGallery.size();i++)
            {
                String path = photoPathSelectedGallery.get(i);
                listPath[i] = path;
            }
            return listPath;
        }
        else
        {
            return null;
        }
    }

  //******************************************************************************/
    //Array information for photo list of gallery tab
    //******************************************************************************/
    private ArrayList<PicasaPhotoInfo> getPhotoArrayListGallery() {
        ArrayList<PicasaPhotoInfo> mList = new ArrayList<PicasaPhotoInfo>();
        if (photoPathSelectedGallery != null) {
            for (int i=0;i<photoPathSelectedGallery.size();i++) {
                PicasaPhotoInfo photo = new PicasaPhotoInfo();
                if (mEdTitle.getText().toString().trim().equals("")) {
                    String name = getNameFromPath(photoPathSelectedGallery.get(i));
                    photo.setTitle(name);
                }
                else {
                    photo.setTitle(""+mEdTitle.getText().toString().trim());
                }
                photo.setDescription(""+mEdSummary.getText().toString().trim());
                String type = ImageInfoUtil.getMimeTypeByFilePath(photoPathSelectedGallery.get(i));
                photo.setType(type);
                mList.add(photo);
            }
            return mList;
        } else {
            return mList;
        }
    }


    /**
     * Builds grid items for the selected paths with the default small thumbnail as a placeholder;
     * PhotoListLoaderTask later replaces it with the decoded bitmap.
     */
    private PhotoInfoList getPhotoArrayListGalleryForDislaying()  {
        PhotoInfoList mList = new PhotoInfoList();
        if (photoPathSelectedGallery != null)    {
            for (int i=0;i<photoPathSelectedGallery.size();i++)
            {
                PhotoSDCardInfo photo = new  PhotoSDCardInfo();

                String name = getNameFromPath(photoPathSelectedGallery.get(i));	
                photo.setFileName(name);
                String filePath = photoPathSelectedGallery.get(i);
                photo.setFilePath(filePath);
                
                String type = ImageInfoUtil.getMimeTypeByFilePath(photoPathSelectedGallery.get(i));
                photo.setType(type);

                photo.setThumbnailDrawableSmall(ControllerUtil.getDefaultThumbnailSmall(this));
                photo.setThumbnailDrawableLarge(null);
                mList.add(photo);
            }
            return mList;
        } else {
            return mList;
        }
    }

    /**
     * Returns the text after the last "/", e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg" and "a.jpg"
     * gives itself. split drops trailing empty parts, so "/x/y/" gives "y". A null path gives
     * null.
     */
    private String getNameFromPath(String codePath){
        if (codePath != null){
            String name = null;
            String [] strs = codePath.split("/");
            name = strs[strs.length-1];
            return name;
        } else {
            return null;
        }
    }

    /**
     * Converts the camera list into paths and upload info, then starts UploadService. This is only
     * reached from the camera branch of onClickUpload, so CHECK_STATUS is true there.
     */
    private void uploadPicasaFromCamera() {
         mUploadPhotoPathList = getPhotoPathList(mPhotoCameraList);
         mUploadPhotoList = getUploadPhotoList(mPhotoCameraList);
         Bundle bundle = new Bundle();
         bundle = saveToBundleCamera(bundle);
         Intent intent = new Intent(this, UploadService.class);
         intent.putExtras(bundle);
         if (mCameraRadio.isChecked()){
             intent.putExtra("CHECK_STATUS", true);
         }
         else {
             intent.putExtra("CHECK_STATUS", false);
         }
         startService(intent);
         mCameraRadio.setChecked(true);
    }

    /**
     * Casts each item to PhotoSDCardInfo; the camera list only receives PhotoSDCardInfo items in
     * onActivityResult.
     */
    private String[] getPhotoPathList(PhotoInfoList photoInfoList) {
        if (photoInfoList != null) {
            int size = photoInfoList.size();
            String[] strSig = new String[size];
            for (int i = 0; i < size; i++) {
                PhotoSDCardInfo photoInfo = (PhotoSDCardInfo) photoInfoList.get(i);
                strSig[i] = photoInfo.getFilePath();
            }
            return strSig;
        } else {
            return null;
        }
    }

    /**
     * Uses the title and description text as typed, without trimming or a file-name fallback; null
     * items are skipped, so the result can be shorter than the input.
     */
    private PicasaPhotoList getUploadPhotoList(PhotoInfoList photoInfoList) {
        PicasaPhotoList picasaList = new PicasaPhotoList();
        if (photoInfoList != null) {
            for (int i = 0; i < photoInfoList.size(); i++) {
                PhotoInfo photoInfo = photoInfoList.get(i);
                if (photoInfo != null) {
                    PicasaPhotoInfo picasaPhotoInfo = new PicasaPhotoInfo();
                    picasaPhotoInfo.setTitle(mEdTitle.getText().toString());
                    picasaPhotoInfo.setDescription(mEdSummary.getText().toString());
                    picasaPhotoInfo.setType(photoInfo.getType());
                    picasaList.add(picasaPhotoInfo);
                }
            }
            return picasaList;
        } else {
            return picasaList;
        }
    }

    /**
     * Opens the URL and decodes its content as a drawable. Any exception, network or decode,
     * returns null, which setAvatarThumbnail replaces with the default avatar.
     */
    private static Drawable parseThumbnail(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            is.close();
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    public class onListAlbumClicked implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface dialog, int item) {
            alert.dismiss();
        }
    }

    public class onNewAlbumOkListener implements DialogInterface.OnClickListener{
        /**
         * Builds the album from the dialog fields with the account fetched again, posts it through
         * the two-argument postNewAlbum and closes the dialog right away, without a progress
         * dialog or timeout.
         */
        public void onClick(DialogInterface dialog, int pos) {
            PicasaAccount userAcc = new PicasaAccount();
            try {
                userAcc = mPicasaController.getUserAccount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            PicasaAlbumInfo pa = new PicasaAlbumInfo();
            String saa = mEdAlbumName.getText().toString();
            pa.setAlbumName(saa);
            String des = mEdDescription.getText().toString();
            pa.setDescription(des);
            if(mRadioPrivate.isChecked()) {
                pa.setAccess("private");                
            } else {
                pa.setAccess("public");
            }
            postNewAlbum(pa, userAcc);			   
            newAlbumDlg.dismiss();			   
            newAlbumDlg.cancel();
            }
        }

        public class onNewAlbumCancelListener implements DialogInterface.OnClickListener{
            /**
             * Closes the new-album dialog.
             */
            public void onClick(DialogInterface dialog, int pos) {
                newAlbumDlg.dismiss();
                newAlbumDlg.cancel();
            }
        }

    //---------------------------------------------------------------------------
    private class PhotoListLoaderTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Walks mPhotoGalleryList from index 0 until the end or until the activity is destroyed.
         * The end check and the item read happen under the list lock. The slow thumbnail decode
         * runs outside the lock, so deletions on the UI thread are not blocked during it. A
         * 160x120 micro thumbnail is made, or the "unavailable" drawable is used when decoding
         * gives null.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            if (!isCancelled()) {
                mCountPos = 0;
                while (!mIsDestroyed) {
                    PhotoSDCardInfo photoInfo;
                    // The end of the list is checked under the lock that the UI thread holds while it
                    // removes photos and moves mCountPos back.
                    synchronized (mPhotoGalleryList) {
                        if (mCountPos >= mPhotoGalleryList.size()) break;
                        photoInfo = (PhotoSDCardInfo) mPhotoGalleryList.get(mCountPos);
                    }
                    ImageResolution  scaleToResolution = new ImageResolution(160, 120);
                    Bitmap bm = mSDCardController.createThumbnail(photoInfo, Thumbnails.MICRO_KIND, true, scaleToResolution, null);
                    photoInfo.setThumbnailBitmapSmall(bm);
                    if (bm == null)  {
                        Drawable d = ControllerUtil.getUnAvailableThumbnailSmall(PicasaUploadActivity.this);
                        photoInfo.setThumbnailDrawableSmall(d);
                    }
                    notifyDataChanged();
                    // Advancing under the lock keeps this in step with deleteItem, which moves
                    // mCountPos back under the same lock after a removal.
                    synchronized (mPhotoGalleryList) {
                        mCountPos++;
                    }
                }
            }
            return null;
        }
    }

    //---------------------------------------------------------------------------
    private class LoadThumbnailThreadForCameraList extends Thread
    {
        /**
         * The camera item whose small thumbnail this thread fills in.
         */
        private PhotoSDCardInfo mPhotoInfo ;

        public  LoadThumbnailThreadForCameraList(PhotoSDCardInfo photoInfo)
        {
            mPhotoInfo = photoInfo;
        }

        @Override
        public void run()
        {
            super.run();
            try
            {
                if (mPhotoInfo != null)
                {
                    ImageResolution  expectedResolution = new ImageResolution(160, 120);
                    Drawable thumbnailDrawable = ImageOperation.decodeDrawable(mPhotoInfo.getFilePath(),
                            mPhotoInfo.getResolution(), expectedResolution);
                    if(thumbnailDrawable == null) {
                        thumbnailDrawable = ControllerUtil.getUnAvailableThumbnailSmall(PicasaUploadActivity.this);
                    }
                    mPhotoInfo.setThumbnailDrawableSmall(thumbnailDrawable);
                    notifyDataChanged();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void showToastMsg(String msg) {
        if (msg != null) {
            mini.cancel();
            mini.show(msg, Toast.LENGTH_SHORT);
        }
    }
}
