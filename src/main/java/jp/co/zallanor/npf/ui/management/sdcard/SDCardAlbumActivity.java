/*
 * Lists the folders and default albums on the SD card, and runs the folder actions that the
 * long-press context menu offers: delete, move, copy, rename, exclude, hide, upload to Picasa and
 * upload through plugins. A long press caches the chosen album in info, mFolderPath, mFoldername,
 * mFolderType, mAlbumpos and mFolderPhotoNumber, and every menu action reads those fields
 * afterwards. Slow work runs on plain threads or AsyncTasks and reports back through three
 * handlers: mHandler1 for delete and rename, mCurrentHandler for move, copy and plugin upload, and
 * mHandler2 for Picasa album creation. After a change, the reload helpers refresh the affected
 * adapter entries in place and record their positions in mArrayPosToReload, and
 * loadThumnailForRefesh then redraws the thumbnails at those positions. A media-scan-finished
 * receiver and an SD card mount listener trigger a full refresh and a slideshow database sync.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaAlbumList;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.lib.data.ImageFolder;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;
import com.soldarix.lib.views.ToastMini;
import com.soldarix.mail.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.npf.data.album.PhotoAlbumSDCardInfo;
import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.npf.ui.management.mypocket.upload.MyPocketUploadService;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAccountSetting;
import jp.co.zallanor.npf.ui.management.picasa.upload.UploadService;
import jp.co.zallanor.npf.ui.setting.PhotoSDCardSetting;
import jp.co.zallanor.npf.ui.slideshow.SlideshowSDCardActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.DateRange;
import jp.co.zallanor.yubee.data.common.ESearchType;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumList;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.data.photo.SlideShowAlbumInfo;
import jp.co.zallanor.yubee.database.ExcludedHiddenFoldersDB;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.PhotoAlbumActivity;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.utils.Def;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class SDCardAlbumActivity extends PhotoAlbumActivity {
    private static final String TAG = "SDCardAlbumActivity";
    public static final int MSG_SCAN_FOLDER = 17;
    /**
     * Request code for the Picasa account screen that checkPicasaAccountSetting starts;
     * onActivityResult reads the account again on this code and opens the new-album dialog.
     */
    public static final int REQUEST_CODE_PICASA_ACC_SETTING = 11;
    public static final int VIEW_PHOTO_LIST_REQUEST_CODE = 20;

    /**
     * Built in onCreate and rebuilt lazily by showNoSDCardDialog if it is still null; it cannot be
     * cancelled, so its only exit is the button that goes to the top screen.
     */
    private AlertDialog mNoSDCardDlg;
    /**
     * Null until onSearchEvent first creates it; updateGUIAfterSlideShowObjSetting reads the
     * chosen search from it, and onActivityResult forwards every result to it once it exists.
     */
    private SearchSDCardPhotosDlg slideshowSDCardPickerDlg;

    /**
     * Its syncDB is called after each album-list load and whenever the SD card is mounted again.
     */
    private SlideshowSDCardDBUtil mSlideshowSdcardUtil;

    /**
     * Preference key for the one-time loading toast; a missing key reads as true, so the toast
     * shows until saveFlagFirstTimeLoading stores false.
     */
    public static final String KEY_IS_FIRST_TIME_LOADING = "key.first.time.loading";

    /**
     * What-codes handled by mHandler1: load finished after a delete, delete failures, rename
     * finished and delete cancelled.
     */
    private static final int HANDLER_MESS_LOAD_FINISHED = 401;
    private static final int HANDLER_MESS_DELETE_FAIL = 402;
    private static final int HANDLER_MESS_RENAME_FINISHED = 900;
    private static final int HANDLER_MESS_DELETE_CANCEL = 499;
    /**
     * ThreadTimeOut posts MSG_TIME_OUT after TIME_OUT_VALUE, which is 15 * 1000 = 15000 ms, or 15
     * seconds.
     */
    protected static final int MSG_TIME_OUT = 10;
    private static final long TIME_OUT_VALUE = 15 * 1000;
    protected static final int HANDLER_RELOAD_ALBUM_FINISHED = 399;
    /**
     * What-codes that handleMessage dispatches on mCurrentHandler to start the reload after a
     * folder move or copy.
     */
    private static final int FILE_MOVE_PHOTO = 0;
    private static final int FILE_COPY_PHOTO = 1;
    /**
     * The only code mHandler2 handles; postNewAlbum sends it on success and on failure.
     */
    private static final int MSG_NEW_ALBUM_FINISH = 5;
    /**
     * Sent to mCurrentHandler once the plugin-upload photo list has been built on a background
     * thread.
     */
    private static final int LOAD_PHOTO_LIST_UPLOAD_FINISH = 800;
    /**
     * Written by EditFolderTask.doInBackground on a worker thread; the rename-finished case of
     * mHandler1 later passes mNewPath to the reload.
     */
    private String mNewPath;
    private String mNewName;
    /**
     * Adapter position of the last long-pressed album; the reloads after delete, rename, move and
     * copy all start from it.
     */
    private int mAlbumpos;

    /**
     * Photo count of the long-pressed album; isEmtyFolder tests it, and that decides which context
     * menu items are enabled.
     */
    private int mFolderPhotoNumber = 0;
    /**
     * File names that failed to delete, collected on the delete thread; this same list object is
     * passed as the HANDLER_MESS_DELETE_FAIL payload.
     */
    private ArrayList<String> mListofUnavailblePhoto = new ArrayList<String>();
    /**
     * Paths deleted in the current run; a non-empty list at load-finished time shows the success
     * toast.
     */
    private ArrayList<String> mDeleteSuccessPhotoList = new ArrayList<String>();
    private ProgressDialog mProgressLoading;

    /**
     * Replaced on each full load and on each default-album reload with the folders the controller
     * returns.
     */
    private List<ImageFolder> listImageFolders = new ArrayList<ImageFolder>();
    private SDCardController mSdCardController = new SDCardController(this);
    PhotoAlbumList mPhotoAlbumList = new PhotoAlbumList();
    /**
     * The album entry cached by onItemLongClick; delete, move, copy, rename and plugin upload all
     * dereference it, so they rely on a long press having come first.
     */
    private PhotoAlbumSDCardInfo info;
    /**
     * Created in onCreate; it only forwards to the private handleMessage below, so move, copy and
     * plugin-upload results are handled on the main thread.
     */
    private Handler mCurrentHandler;
    /**
     * Path of the long-pressed album; used as the move or copy source, as the folder to list for
     * uploads, and as the base for exclude and hide.
     */
    private String mFolderPath;
    private SDCardUtil mSDCardUtil = null;
    private String mFoldername;
    /**
     * Written from the progress dialog's cancel button on the main thread and polled by the delete
     * loop on its worker thread.
     */
    private boolean isCancel = false;
    /**
     * At most one of these is set while the folder picker started by checkFolderValid is open;
     * onActivityResult reads them for request 101 and then clears them.
     */
    private boolean flag_copy_task = false;
    private boolean flag_move_task = false;
    /**
     * The folder expected to exist after a move or copy, toDirectory + "/" + mFoldername; the
     * reload after the task looks it up in the adapter.
     */
    private String mDestinationPath;
    private ToastMini mini = null;
    /**
     * Shared by the plugin upload, which appends to it in handleMessage, and by getPhotoPaths,
     * which clears and refills it; getPhotoPaths returns this same object, so
     * photoPathSelectedGallery can alias it.
     */
    ArrayList<String> mPATH_LIST = new ArrayList<String>();
    private PicasaController mPicasaController = null;
    private PicasaAccount mUserAccount = null;
    private EditText mEdAlbumName = null;
    private EditText mEdDescription = null;
    private Button mBtnNewAlbumOk = null;
    private Button mBtnNewAlbumCancel = null;
    private RadioButton mRadioPublic = null;
    private RadioButton mRadioPrivate = null;
    private AlertDialog newAlbumDlg = null;
    private View textEntryView;
    public PicasaAlbumInfo mUploadAlbum = null;
    public PicasaAlbumList mAlbumList;
    /**
     * Paths for the Picasa upload; saveToBundleGallery and getPhotoArrayListSelected read it by
     * index together with mPhotoGalleryList, so the two must stay in the same order.
     */
    private ArrayList<String> photoPathSelectedGallery = new ArrayList<String>();
    protected PhotoInfoList mPhotoGalleryList = new PhotoInfoList();
    /**
     * isLoadFinish is set when the album request returns and isTimeOut when the 15-second timer
     * fires first; once isTimeOut is set, showNewAlbumView shows no result toast.
     */
    public boolean isTimeOut = false;
    public boolean isLoadFinish = false;
    /**
     * Album type of the long-pressed entry; getData uses it to choose recursive or single-folder
     * listing, and onCreateContextMenu uses it to disable editing.
     */
    private int mFolderType;

    /**
     * Guards onDestroy, because unregisterReceiver throws when the receiver is not registered.
     */
    private boolean mIsRegisted = false;
    /**
     * Handles the end of postNewAlbum on the main thread: hides the progress dialog, shows the
     * result for the typed name, and then tries the upload.
     */
    private Handler mHandler2 = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NEW_ALBUM_FINISH:
                        showProgressDlg(false);
                        String albumName = mEdAlbumName.getText().toString();
                        PicasaAlbumInfo newAlbum = (PicasaAlbumInfo) msg.obj;
                        showNewAlbumView(newAlbum, albumName);
                        // Runs even when newAlbum is null; uploadFolder then stops at its
                        // null-album check.
                        uploadFolder();
                        break;
                }
            }
        };
    /**
     * Filled by the background thread in findUploadPluginMenuItem and read only after
     * LOAD_PHOTO_LIST_UPLOAD_FINISH arrives, so the handler never sees it half-built.
     */
    PhotoInfoList photoInfoList = null;
    /**
     * Set each time the context menu is built; findUploadPluginMenuItem matches selected menu ids
     * against the ids stored on these entries.
     */
    private AppInfoList installedPluginsAlbum = null;
    /**
     * Receives delete and rename results; it is created while the activity is constructed, so its
     * messages run on the main thread and arrive in the order they were sent.
     */
    private Handler mHandler1 = new Handler() {

        @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_MESS_LOAD_FINISHED:
                        Log.d("SDCardAlbumActivity", "-->handleMessage-->HANDLER_MESS_LOAD_FINISHED");
                        mProgressLoading.dismiss();
                        isCancel = false;
                        Log.d("DevC",
                                "--> We go to update folder delete at pos :" + mAlbumpos
                                        + " in Adapter with count: "
                                        + mPhotoAlbumAdapter.getCount());
                        // The folder's contents changed, so the album at the long-pressed position
                        // and the default albums are refreshed.
                        processReloadAfterDeleteTask(mAlbumpos);
                        // After a failure HANDLER_MESS_DELETE_FAIL has already emptied this list,
                        // so the toast only follows a delete with no failed files.
                        if (!mDeleteSuccessPhotoList.isEmpty()) {
                            Toast.makeText(SDCardAlbumActivity.this, R.string.text_delete_successful,
                                Toast.LENGTH_SHORT).show();
                        }
                        // Emptied so the next delete starts without earlier paths.
                        mDeleteSuccessPhotoList.clear();
                        break;
                    case HANDLER_MESS_DELETE_FAIL:
                        Log.d("SDCardAlbumActivity", "-->handleMessage-->HANDLER_MESS_DELETE_FAIL");
                        if (msg.obj != null) {
                            ArrayList<String> obj = (ArrayList<String>) msg.obj;
                            showConfirmDialogListName(obj);
                            // The dialog text is built from obj before this clear; obj is this
                            // same list object, so clearing first would leave the dialog empty.
                            mListofUnavailblePhoto.clear();
                            mDeleteSuccessPhotoList.clear();
                        }
                        break;

                   case HANDLER_MESS_RENAME_FINISHED:
                       mProgressLoading.dismiss();
                       // The rename moved the folder, so the entry at mAlbumpos is rebuilt from
                       // the new path that EditFolderTask stored in mNewPath.
                       startThreadReloadNameAtIndex(mAlbumpos,mNewPath);
                        break;
                    case HANDLER_MESS_DELETE_CANCEL:
                        Log.d("SDCardAlbumActivity", "-->handleMessage-->HANDLER_MESS_DELETE_CANCEL");
                        // Set again here so the worker thread's closing check sends no
                        // HANDLER_MESS_LOAD_FINISHED after a cancel.
                        isCancel = true;
                        Toast.makeText(SDCardAlbumActivity.this, R.string.cancel_delete_file_inFolder,
                            Toast.LENGTH_SHORT).show();
                        // Files deleted before the cancel are already gone, so the album still
                        // needs refreshing.
                        processReloadAfterDeleteTask(mAlbumpos);
                        break;
                }
            };
    };

    /**
     * Formats dates as year/month/day, for example 2020/03/07.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Adapter positions whose thumbnails must be redrawn; the reload helpers append to it,
     * deleteEmptyFolder removes its last entry, and loadThumnailForRefesh consumes it.
     */
    private ArrayList<Integer> mArrayPosToReload = new ArrayList<Integer>();

    /**
     * Ends the rescans started by settings result code 2 and by hideFolder: it hides their
     * progress dialog and reloads the album list.
     */
    private BroadcastReceiver mMediaScanFinishedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "receive broadcast media scan finished");
            showProgressDlg(false);
            onRefreshEvent();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // The controller, slideshow utility, Picasa list and no-card dialog are created before
        // super.onCreate, so they already exist if the base class calls back into this class while
        // it starts.
        mSdCardController = new SDCardController(this);
        mSlideshowSdcardUtil = new SlideshowSDCardDBUtil(this);
        mAlbumList = new PicasaAlbumList();
        initNoSDCardDlg();

        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sdcard));
        setupSDCardEvent();
        // A handler created here belongs to the main thread, so work that the folder tasks and
        // background threads post through it runs where views may be touched.
        mCurrentHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                SDCardAlbumActivity.this.handleMessage(msg);
            }
        };

        mini = new ToastMini(this);
        mini.setDuration(0);

        // Shows the loading toast only while the preference still holds its default of true, then
        // stores false so it shows once.
        if (isTheFirstTimeLoading()) {
            showToastLoadingFirstTime();
            saveFlagFirstTimeLoading();
        }
        
        // Registered for the activity's lifetime; onDestroy undoes it through the mIsRegisted
        // guard.
        registerMediaScanFinishedReceiver();
    }

    private boolean isTheFirstTimeLoading() {
        final SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences(this);
        return preferences.getBoolean(KEY_IS_FIRST_TIME_LOADING, true);
    }

    private void saveFlagFirstTimeLoading() {
        final SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_FIRST_TIME_LOADING, false);
        // commit writes synchronously, so the flag is stored before onCreate continues.
        editor.commit();
    }

    /**
     * Runs on the main thread through mCurrentHandler; move and copy codes start reload threads,
     * and the upload code launches the chosen plugin.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case FILE_MOVE_PHOTO: {
                processReloadAfterMoveFolderTask(mAlbumpos);
                break;
            }
            case FILE_COPY_PHOTO: {
                processReloadAfterCopyFolderTask(mAlbumpos);
                break;
            }
           
            case LOAD_PHOTO_LIST_UPLOAD_FINISH: {
                showProgressDlg(false);
                Log.i(TAG, "count = " + photoInfoList.size());

                // Appends every file path of photoInfoList; findUploadPluginMenuItem cleared
                // mPATH_LIST first, so the list holds only this folder's photos.
                for (int i = 0; i < photoInfoList.size(); i++) {
                    mPATH_LIST.add(photoInfoList.get(i).getFilePath());
                    Log.d("", "-->mPATH_LIST : " + mPATH_LIST.get(i).toString());
                }

                AppInfo app = new AppInfo();
                app = (AppInfo) message.obj;
                // message.obj is the plugin entry that findUploadPluginMenuItem attached; its
                // intent is reused with the upload-service query action and the path list under
                // "PATH_LIST".
                if (app != null) {
                    Intent t = app.getIntent();
                    t.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
                    t.putExtra("PATH_LIST", mPATH_LIST);
                    Log.d("", "=>Intent to send : " + t.getAction());
                    startActivity(t);
                }
                break;
            }
        }
    }

    /**
     * Reloads the default albums and the destination folder on a worker thread; the source album
     * is not reloaded on this path. The destination is found by path, and an unknown path is added
     * as a new entry.
     */
    private void processReloadAfterCopyFolderTask(final int pos) {
        new Thread(new Runnable() {

            @Override public void run() {
                initializeArrayToReload();
                startReloadDefaultAlbums();
                //Load this folder to  reload Thumbnail
                Log.d(TAG, "-->mDestinationPath");
                ArrayList<String> des = new ArrayList<String>();
                des.add(mDestinationPath);
                startReloadAlbumAtPath(des);
                loadThumnailForRefesh();
                notifyDataChanged();
            }
        }).start();
    }

    /**
     * After a move the source folder loses its photos, so a non-default source album is refreshed
     * and, if it is now empty and of type 444, removed; then the defaults and the destination are
     * refreshed.
     */
    private void processReloadAfterMoveFolderTask(final int pos) {
        Log.d(TAG, "-->FILE_MOVE_PHOTO");
        new Thread(new Runnable() {
            @Override public void run() {
                initializeArrayToReload();
                // the first three items are the default albums
                if (pos == 0 || pos == 1 || pos==2)
                {
                    startReloadDefaultAlbums();
                }
                else
                {
                    // Passing true lets deleteEmptyFolder drop the source entry when the move left
                    // it empty.
                    startReloadSelectedAlbum(pos, true);
                    startReloadDefaultAlbums();
                }
                //Load this folder to  reload Thumbnail
                Log.d(TAG, "-->processReloadAfterMoveCopyTask " + SDCardPhotoListActivity.PATH_OF_MOVE_COPY_TASK);
                ArrayList<String> des = new ArrayList<String>();
                des.add(mDestinationPath);
                startReloadAlbumAtPath(des);
                loadThumnailForRefesh();
                notifyDataChanged();
            }
        }).start();
    }

    /**
     * Mount events keep the list in step with the card: unmounting shows the blocking dialog, and
     * mounting again re-syncs the slideshow database.
     */
    protected void setupSDCardEvent() {
        /*
         * Register a receiver for SD Card mounted event
         */
        mSDCardUtil = new SDCardUtil(this);
        mSDCardUtil.registryMediaReceiver(new SDCardListener() {
            public void onSDCardUnMounted() {
                showNoSDCardDialog();
            }

            public void onSDCardMounted() {
                Log.d(TAG, "SDCard is mounted again, we sync db now");
                mSlideshowSdcardUtil.syncDB();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemLongClick(parent, view, position, id);

        // Caches everything the context menu handlers need, because onContextItemSelected receives
        // only the menu item and no position.
        info = (PhotoAlbumSDCardInfo) mPhotoAlbumAdapter.getItem(position);
        Log.d(TAG, "Folder :" + info.getAlbumName() + "-" + info.getAlbumPath().toString());
        mFolderPath = info.getAlbumPath().toString();
        mFolderType = info.getAlbumType();
        mFoldername = info.getAlbumName().toString();
        mAlbumpos = position;
        mFolderPhotoNumber = info.getCount();
        Log.d(TAG, "Folder :" + info.getAlbumName() + "-> count photo number :" + mFolderPhotoNumber);
        
       // Returning false leaves the long press unconsumed, so the list can still show the context
       // menu built by onCreateContextMenu.
       return false;

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Plugin menu ids are checked first; a match that starts an upload ends handling here, and
        // anything else goes through the fixed actions below.
        boolean result = findUploadPluginMenuItem(item.getItemId());
        if (result) {
            return true;
        }
        else {
            switch (item.getItemId()) {
                case MenuDef.MENU_DELETE_FOLDER:
                    Log.d(TAG, "onContextItemSelected position ");
                    showConfirmDeleteDialog();
                    break;
                case MenuDef.MENU_MOVE_FOLDER:
                    onMoveFolder();
                    break;
                case MenuDef.MENU_COPY_FOLDER:
                    onCopyFolder();
                    break;
                case MenuDef.MENU_UPLOAD_FOLDER:
                   Log.d(TAG, "onUploadFolder menu selected");
                   onUploadFolder();
                   break;

                case MenuDef.MENU_EDIT_FOLDER:
                    Log.d(TAG, "Edit folder menu choose");
                    onEditFolder();
                    break;
                case MenuDef.MENU_EXCLUDE_FOLDER:
                    showConfirmExcludeFolderDialog();
                    break;
                case MenuDef.MENU_HIDE_FOLDER:
                    showConfirmHideFolderDialog();
                    break;
                default:
                    break;
            }
            // Every non-plugin path ends in the base class handler, including ids that none of the
            // cases match.
            return super.onContextItemSelected(item);
         }
}


    /**
     * Deleting starts only after this dialog is confirmed; "no" just closes it.
     */
    private void showConfirmDeleteDialog() {
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(jp.co.zallanor.photoframe.R.string.msg_delete_progress)
            .setMessage(R.string.msg_cofirm_delete_msg)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onDeleteFolder();
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .show();
    }

    private void checkRelatedUploadPluginInstallYet(Menu ShareMenu) {
        Log.d(TAG, "-->checkRelatedUploadPluginInstallYet");
        // id grows by the current index on each pass, so the plugins get the ids 0x900, 0x901,
        // 0x903, 0x906 and so on; each id is stored on the plugin entry so the selected item can
        // be matched later.
        int id = 0x900;
        installedPluginsAlbum = PluginManager.searchUploadPlugins(getApplicationContext());
        for (int i = 0; i < installedPluginsAlbum.size(); i++) {
            id = id + i;
            installedPluginsAlbum.get(i).setId(id);
            Log.d("SD card Album ACTIVITY", "----->set Item ->id : " + id);
            // Plugin items are disabled for an empty folder, in the same way as the fixed items.
            ShareMenu.add(Menu.NONE, id, Menu.NONE, installedPluginsAlbum.get(i).getLabelActivity()).setEnabled(!isEmtyFolder());
        }

    }

    /**
     * Returns true only when the id belongs to a plugin, the card is mounted and the folder has
     * photos; in that case the path list is built on a worker thread and the result goes to
     * handleMessage.
     */
    private boolean findUploadPluginMenuItem(int id) {
        Log.e(TAG, "findUploadPluginMenuItem");
        if (installedPluginsAlbum != null) {
            if (SDCardUtil.checkSDCardMounted() == true) {
                for (final AppInfo app : installedPluginsAlbum) {
                    if (app.getId() == id) {
                        // An empty folder shows a toast and returns false, so
                        // onContextItemSelected falls through to its switch, which matches no
                        // plugin id.
                        if (info.getCount() == 0) {
                            Log.d(TAG, "-->No photo in Folder");
                            Toast.makeText(this, R.string.No_Photo_in_Folder, Toast.LENGTH_SHORT)
                                .show();
                            return false;
                        }
                        // Cleared before the background load, because handleMessage appends to
                        // this list instead of replacing it.
                        mPATH_LIST.clear();
                        showProgressDlg(true);
                        // Lists the folder with the same type rules as getData and converts the
                        // files to photo entries off the main thread, then posts them with the
                        // plugin as payload.
                        new Thread(new Runnable() {
                            @Override public void run() {
                                String mAlbumPath = mFolderPath;
                                int mAlbumType = mFolderType;
                                List<File> mListImage = getData(mAlbumType, mAlbumPath);
                                photoInfoList = mSdCardController
                                    .getPhotoListFromFilePaths(mListImage);
                                Message msg = new Message();
                                msg.what = LOAD_PHOTO_LIST_UPLOAD_FINISH;
                                msg.obj = app;
                                mCurrentHandler.sendMessage(msg);
                            }
                        }).start();
                        return true;
                    }

                }
            }
            else {
                Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard), Toast.LENGTH_SHORT).show();
            }

        }
        return false;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(jp.co.zallanor.photoframe.R.string.menu);
        boolean isEmpty = isEmtyFolder();
        // The folder menu exists only in this mode; in any other mode only the header and what the
        // base class adds are shown.
        if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
            menu.add(Menu.NONE, MenuDef.MENU_DELETE_FOLDER, Menu.NONE, getString(R.string.menu_delete_album)).setEnabled(!isEmpty);
            menu.add(Menu.NONE, MenuDef.MENU_UPLOAD_FOLDER, 1, getString(R.string.menu_upload_folder)).setEnabled(!isEmpty);
            menu.add(Menu.NONE, MenuDef.MENU_EDIT_FOLDER, 2,
            getString(R.string.menu_edit_folder));
            // Renaming is not allowed for the albums of types 222, 333 and 111.
            if(222 == mFolderType || 333 == mFolderType || 111 == mFolderType)
            {
                // getItem(2) is the edit item, because it is the third one added (after the delete and
                // upload items). Adding another item before it would disable the wrong entry.
                menu.getItem(2).setEnabled(false);
            }
            menu.add(Menu.NONE, MenuDef.MENU_MOVE_FOLDER, Menu.NONE, getString(R.string.menu_move_folder)).setEnabled(!isEmpty);
            menu.add(Menu.NONE, MenuDef.MENU_COPY_FOLDER, Menu.NONE, getString(R.string.menu_copy_folder)).setEnabled(!isEmpty);
            // Plugin upload items go between copy and exclude, with ids from
            // checkRelatedUploadPluginInstallYet.
            checkRelatedUploadPluginInstallYet(menu);
            menu.add(Menu.NONE, MenuDef.MENU_EXCLUDE_FOLDER, Menu.NONE,
                     getString(R.string.menu_exclude_folder)).setEnabled(!isEmpty);
            menu.add(Menu.NONE, MenuDef.MENU_HIDE_FOLDER, Menu.NONE,
                     getString(R.string.menu_hide_folder)).setEnabled(!isEmpty);
        }
    }

    /**
     * True only when the long-pressed album reported zero photos; it depends on onItemLongClick
     * having run first.
     */
    private boolean isEmtyFolder() {
        if (mFolderPhotoNumber == 0) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Types 222 and 111 collect images from the folder and every child folder; 333 and every other
     * type collect only the folder's own images.
     */
    protected List<File> getData(int typeFolder, String path) {
        List<File> listImage = new ArrayList<File>();
        int mAlbumType = typeFolder;
        final String mAlbumPath = path;
        if (mAlbumType == 222) {
            listImage = mSdCardController.getAllImageInCurrentAndChildFolder(mAlbumPath);
        }
        else if (mAlbumType == 333) {
            listImage = mSdCardController.getAllImagesInCurrentFolder(mAlbumPath);
        }
        else if (mAlbumType == 111) {
            listImage = mSdCardController.getAllImageInCurrentAndChildFolder(mAlbumPath);
        }
        else {
            // other folders
            listImage = mSdCardController.getAllImagesInCurrentFolder(mAlbumPath);
        }
        return listImage;
    }

    /**
     * The copy itself starts later, in onActivityResult, once the picker returns a destination;
     * the flag records which action was asked for.
     */
    private void onCopyFolder() {
        Log.d("SDcard Album", "onCopyFolder");
        if (checkFolderValid()) {
            flag_copy_task = true;
        }
    }

    private void onMoveFolder() {
        Log.d("SDcard Album", "onMoveFolder");
        if(checkFolderValid())
        {
            flag_move_task = true;
        }
    }

    /**
     * On a mounted card with photos, opens the folder picker with request code 101 and returns
     * true; an unmounted card or an empty folder shows a toast and returns false, so no flag is
     * set.
     */
    public boolean checkFolderValid() {
        if (SDCardUtil.checkSDCardMounted() == true) {
            if (info.getCount() == 0) {
                Log.d(TAG, "-->No photo in Folder");
                Toast.makeText(this, R.string.No_Photo_in_Folder, Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                Intent intent = new Intent(SDCardAlbumActivity.this, SDCardFileManager.class);
                startActivityForResult(intent, 101);
                return true;
            }

        }
        else {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Starts the move of the whole source folder into the destination directory; an empty source
     * or destination returns without doing anything.
     */
    private void promptMove(String from, String to) {
        Log.d(TAG, "-->Move FROM:" + from);
        Log.d(TAG, "-->Move TO:" + to);
        if (from.equals("") || from==null) {
            Log.d("SDCardPhotoList Activity", " From Directory is empty");
            return;
        }
        if (to.equals("") || to == null) {
            Log.d("SDCardPhotoList Activity", " To Directory is empty");
            return;
        }
        // mCurrentHandler and FILE_MOVE_PHOTO are handed to the task, and a FILE_MOVE_PHOTO
        // message on mCurrentHandler is what triggers processReloadAfterMoveFolderTask.
        new FolderMoveTask(this, from, to, info, null, mFoldername, mCurrentHandler, FILE_MOVE_PHOTO, mSdCardController).execute(false);

    }

    /**
     * The copy counterpart of promptMove; FILE_COPY_PHOTO on mCurrentHandler leads to
     * processReloadAfterCopyFolderTask.
     */
    private void promptCopy(String from, String to) {
        if (from.equals("") || from==null) {
            Log.d("SDCardPhotoList Activity", " From Directory is empty");
            return;
        }
        if (to.equals("")||to==null) {
            Log.d("SDCardPhotoList Activity", " To Directory is empty");
            return;
        }
        new FolderCopyTask(this, from, to, info, null, mFoldername,
            mCurrentHandler, FILE_COPY_PHOTO).execute(false);
    }

    /**
     * Returns true when a delete thread was started and false for an empty folder. The thread
     * deletes each photo, tracks failures and successes, and reports to mHandler1.
     */
    private boolean onDeleteFolder() {
        if (info.getCount() == 0) {
            Log.d(TAG, "-->No photo in Folder");
            Toast.makeText(this, R.string.No_Photo_in_Folder, Toast.LENGTH_SHORT).show();
        }
        else {
            isCancel = false;
            mListofUnavailblePhoto.clear();
            mDeleteSuccessPhotoList.clear();
            mProgressLoading = new ProgressDialog(this);
            mProgressLoading.setTitle(R.string.menu_delete_album);
            mProgressLoading.setCancelable(true);
            mProgressLoading.setMessage(getString(jp.co.zallanor.photoframe.R.string.msg_delete_progress));
            // The button only sets the flag; the worker checks it before each file, so the file
            // being deleted at that moment is still finished.
            mProgressLoading.setButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isCancel = true;
                    }
                });
            mProgressLoading.show();
            new Thread(new Runnable() {

                @Override public void run() {
                    try {
                        // The photo list comes from the album's path and type, so the same files
                        // are deleted as the album lists. Any exception ends the thread silently,
                        // with no message sent.
                        PhotoInfoList photoInfoList = mSdCardController.getPhotoListInFolder(info
                            .getAlbumPath(), info.getAlbumType());
                        ondeleteFolderaction(photoInfoList);

                        // After a cancel the loop has already sent HANDLER_MESS_DELETE_CANCEL, so
                        // the finish message is skipped to avoid a second reload.
                        if (!isCancel) {
                            mHandler1.sendEmptyMessage(HANDLER_MESS_LOAD_FINISHED);
                        }

                    } catch (Exception e) {
                    }

                }

                // Sends HANDLER_MESS_DELETE_FAIL before run sends HANDLER_MESS_LOAD_FINISHED; both
                // go to mHandler1, so the failure dialog is handled first and clears the success
                // list, which keeps the success toast from showing.
                private void ondeleteFolderaction(PhotoInfoList photoInfoList) {
                    for (int i = 0; i < photoInfoList.size(); i++) {
                        if (isCancel) {
                            mHandler1.sendEmptyMessage(HANDLER_MESS_DELETE_CANCEL);
                            break;

                        }
                        else {
                            if (mSdCardController.deletePhoto(photoInfoList.get(i).getFilePath()) == false) {
                                // Failures are stored as file names for the dialog, and successes
                                // as full paths.
                                mListofUnavailblePhoto.add(photoInfoList.get(i).getFileName());
                            }
                            else {
                                mDeleteSuccessPhotoList.add(photoInfoList.get(i).getFilePath());
                            }
                        }
                    }
                    if (!mListofUnavailblePhoto.isEmpty()) {
                        Message msg = new Message();
                        msg.what = HANDLER_MESS_DELETE_FAIL;
                        msg.obj = mListofUnavailblePhoto;
                        mHandler1.sendMessage(msg);
                    }
                }
            }).start();
            return true;
        }
        return false;
    }

    /**
     * Reload order after a rename: refresh the selected entry, overwrite it from the new path,
     * refresh the defaults, redraw the thumbnails and notify the adapter, all on a worker thread.
     */
    private void startThreadReloadNameAtIndex(final int onItemClickPos, final String path)
        {
        
        new Thread(new Runnable() {
            @Override public void run() {
                    initializeArrayToReload();
                    startReloadSelectedAlbum(onItemClickPos, false);
                    replaceNewImageFolderInPos(onItemClickPos,path);
                    startReloadDefaultAlbums();
                    loadThumnailForRefesh();
                    notifyDataChanged();
            }
        }).start();
        }
    /**
     * Unlike loadImageFolderAtIndex, this also rewrites the entry's name and path, which a rename
     * changes. Position -1 or a null path leaves the adapter as it is, and exceptions are
     * swallowed.
     */
    private void replaceNewImageFolderInPos(int onItemClickPos,String path) {
        ImageFolder folder = new ImageFolder(this);
        Log.d(path, "-->loadImageFolderAtIndex " + onItemClickPos + "--> path :" + path);
        if (SDCardUtil.checkSDCardMounted() == false) {
            Log.e(TAG, "SDCard is unmounted, show dialog now");
            showNoSDCardDialog();
        }
        else {
            if (onItemClickPos == -1) {

            }
            else if (path != null) {
                try {
                    Log.d(path, "-->replaceNewImageFolderInPos");
                    folder = mSdCardController.getFolderImageByPath(path);
                    PhotoAlbumSDCardInfo albumInfo = (PhotoAlbumSDCardInfo) mPhotoAlbumAdapter
                        .getItem(onItemClickPos);
                    albumInfo.setCount(folder.getNumberImage());
                    albumInfo.setThumbnailsPath((ArrayList<String>) folder.getListImages());
                    albumInfo.setAlbumName(folder.getFolderName());
                    albumInfo.setAlbumPath(folder.getPath());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Joins the names with a newline after each one, so ["a.jpg", "b.jpg"] becomes
     * "a.jpg\nb.jpg\n"; an empty list shows no dialog.
     */
    private void showConfirmDialogListName(ArrayList<String> array) {
        Log.d("showConfirmDialogListName", "showConfirmDialogListName==>");
        String msg_unavailable_file = "";
        if (!array.isEmpty()) {
            for (int i = 0; i < array.size(); i++) {
                msg_unavailable_file = msg_unavailable_file + array.get(i) + "\n";
            }
            if (msg_unavailable_file != null) {
                createConfirmListnameDlg(this, msg_unavailable_file);
            }

        }
    }

    /**
     * A warning dialog whose only button closes it.
     */
    private void createConfirmListnameDlg(Activity mActivity, String msg_unavailable_file) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(mActivity.getResources().getString(R.string.can_not_delete_file_inFolder));
        alertDialog.setMessage(msg_unavailable_file);
        alertDialog.setButton2(mActivity.getResources().getString(R.string.dismiss),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
        alertDialog.show();
    }

    /**
     * Called from worker threads during reloads, so the dialog is shown on the main thread, only
     * for the root screen, and never twice at once.
     */
    protected void showNoSDCardDialog() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mNoSDCardDlg == null) {
                    initNoSDCardDlg();
                }

                if (mNoSDCardDlg.isShowing() == false && isRoot()) {
                    mNoSDCardDlg.show();
                }
            }
        });
    }

    /**
     * Leaving the error screen means going to the top screen and finishing this activity.
     */
    protected void initNoSDCardDlg() {
        mNoSDCardDlg = new AlertDialog.Builder(this).create();
        mNoSDCardDlg.setIcon(android.R.drawable.ic_dialog_alert);
        mNoSDCardDlg.setCancelable(false);
        mNoSDCardDlg.setTitle(getString(jp.co.zallanor.photoframe.R.string.title_error));
        mNoSDCardDlg.setMessage(getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard));

        mNoSDCardDlg.setButton(getString(jp.co.zallanor.photoframe.R.string.text_top_screen),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mNoSDCardDlg.dismiss();
                    TopScreenActivity.startTopScreen(SDCardAlbumActivity.this);
                    SDCardAlbumActivity.this.finish();
                }
            });
    }

    /**
     * Opens the photo list for the tapped album, passing its type, path and name under the
     * "sdcard.type.*" keys; an unmounted card shows only a toast.
     */
    @Override
    protected void actionSelectAlbum(int position) {
        if (SDCardUtil.checkSDCardMounted() == true) {
            PhotoAlbumSDCardInfo info = (PhotoAlbumSDCardInfo) mPhotoAlbumAdapter.getItem(position);
            Log.d(TAG, "info=" + info.getAlbumName() + "-" + info.getAlbumPath());
            Intent intent = new Intent(this, SDCardPhotoListActivity.class);
            intent.putExtra("sdcard.type.folder", info.getAlbumType());
            intent.putExtra("sdcard.type.folder.path", info.getAlbumPath());
            intent.putExtra("sdcard.type.name", info.getAlbumName());
            try {
                updateContentView(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(getBaseContext(), getBaseContext().getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one adapter entry per folder from the controller, syncs the slideshow database, then
     * tells the base handler the result. An unmounted card shows the dialog and sends no message.
     */
    @Override
    protected void onLoadAlbumList() {
        if (SDCardUtil.checkSDCardMounted() == false) {
            Log.e(TAG, "SDCard is unmounted, show dialog now");
            showNoSDCardDialog();
        }
        else {
            try {
                listImageFolders = mSdCardController.getPhotoAlbumReview();
                for (int i = 0; i < listImageFolders.size(); i++) {
                    PhotoAlbumSDCardInfo albumInfo = new PhotoAlbumSDCardInfo();
                    int type = listImageFolders.get(i).getType();
                    // Only types 111, 222, 333 and 444 are copied; a folder of any other type
                    // keeps the entry's default type.
                    if (type == 111) {
                        albumInfo.setAlbumType(111);
                    }
                    if (type == 222) {
                        albumInfo.setAlbumType(222);
                    }
                    if (type == 333) {
                        albumInfo.setAlbumType(333);
                    }
                    if (type == 444) {
                        albumInfo.setAlbumType(444);
                    }
                    albumInfo.setAlbumName(listImageFolders.get(i).getFolderName());
                    albumInfo.setCount(listImageFolders.get(i).getNumberImage());
                    albumInfo.setAlbumPath(listImageFolders.get(i).getPath() != null ? listImageFolders
                        .get(i).getPath() : null);
                    albumInfo.setThumbnailsPath((ArrayList<String>) listImageFolders.get(i)
                        .getListImages());

                    mPhotoAlbumAdapter.addItem(albumInfo);

                }

                // Synced after the entries are added, so the slideshow database matches the
                // folders just read.
                mSlideshowSdcardUtil.syncDB();

                Log.d(TAG, "Load album list finished...send to handler now...");
                // MSG_LOAD_FINISH reports a finished load to the base handler, and MSG_NO_DATA reports a failure.
                mHandler.sendEmptyMessage(MSG_LOAD_FINISH);

            }
            catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_NO_DATA);
            }

        }

    }

    /**
     * mutate() gives this placeholder its own drawable state, so changes made to it do not spread
     * to other users of the same resource.
     */
    @Override
    protected Drawable getThumbnailForAlbumNoItem() {

        return getResources().getDrawable(jp.co.zallanor.photoframe.R.drawable.ic_folder).mutate();
    }

    /**
     * Turns the search dialog's choice into extras for the photo list: a date range or ALL lists
     * type 222 from Def.PATH_ROOT, and a folder choice lists that album. Every branch sets
     * "search_key" to true.
     */
    protected void updateGUIAfterSlideShowObjSetting() {
        Log.d(TAG, "updateGUIAfterSlideShowObjSetting");
        try {

            Intent intent = new Intent(this, SDCardPhotoListActivity.class);

            ESearchType selectedSlideshowType = slideshowSDCardPickerDlg.getSearchType();

            if (selectedSlideshowType == ESearchType.DATE_RANGE) {
                DateRange dateRange = slideshowSDCardPickerDlg.getDateRangeValue();
                Calendar calendar = Calendar.getInstance();
                String fromDate = dateRange.getFromDate();
                // The range bounds are millisecond timestamps stored as strings; the formatted
                // copies are made from them, and the raw strings go into the extras.
                calendar.setTimeInMillis(Long.parseLong(fromDate));
                String fromDateForToast = mDateFormat.format(calendar.getTime());

                String toDate = dateRange.getToDate();
                calendar.setTimeInMillis(Long.parseLong(toDate));
                String toDateForToast = mDateFormat.format(calendar.getTime());
                intent.putExtra("sdcard.type.folder", 222);
                intent.putExtra("sdcard.type.folder.path", Def.PATH_ROOT);
                intent.putExtra("date_range_from_key", fromDate);
                intent.putExtra("date_range_to_key", toDate);

            }

            else if (selectedSlideshowType == ESearchType.FOLDER_SPECIFICATION) {
                Log.d(TAG, "SEARCH FOLDER_SPECIFICATION");
                final SlideShowAlbumInfo slideShowAlbumInfo = slideshowSDCardPickerDlg
                    .getAlbumValue();
                // The type is held as an Integer so that a missing album type stays null here
                // instead of failing at this line.
                Integer type = slideShowAlbumInfo.getAlbumType() == null ? null : Integer.valueOf(slideShowAlbumInfo.getAlbumType());
                String albumID = slideShowAlbumInfo.getAlbumID();
                String folderName = "";

                if (type == 222) {
                    folderName = getString(jp.co.zallanor.photoframe.R.string.label_allphotos);
                }
                else if (type == 111) {
                    folderName = getString(jp.co.zallanor.photoframe.R.string.label_camerashot);
                }
                else if (type == 333) {
                    folderName = getString(jp.co.zallanor.photoframe.R.string.label_others);
                }
                else {
                    // Any other album is labelled with the last path segment of its id, so
                    // "/sdcard/Pictures/Trip" gives "Trip".
                    String[] split = albumID.split(File.separator);
                    folderName = split[split.length - 1];
                }
                intent.putExtra("sdcard.type.folder", type);
                intent.putExtra("sdcard.type.folder.path", albumID);
                intent.putExtra("sdcard.type.name", folderName);

            }

            else if (selectedSlideshowType == ESearchType.ALL) {
                Log.d(TAG, "SEARCH ALL");
                intent.putExtra("sdcard.type.folder", 222);
                intent.putExtra("sdcard.type.folder.path", Def.PATH_ROOT);
                intent.putExtra("sdcard.type.name", getString(jp.co.zallanor.photoframe.R.string.label_allphotos));
            }
            intent.putExtra("search_key", true);
            updateContentView(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the Picasa account, folder picker (101) and settings (1000) results; every result
     * that does not return early is also forwarded to the search dialog at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode " + requestCode + " result " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICASA_ACC_SETTING: {
                // The account screen does not hand the account back, so it is read again from the
                // controller; null ends the upload flow.
                if (resultCode != RESULT_CANCELED) {
                    // get user account from picasaservice
                    try {
                        mUserAccount = mPicasaController.getUserAccount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mUserAccount == null) {
                        Log.e(TAG, "user account is null. cancel upload");
                        return;
                    }
                    // show new album dialog
                    createNewAlbumDlg();
                }
                break;
            }
            // The folder picker's result; null data means the picker was left without a choice, so
            // both pending action flags are cleared.
            case 101: {
                if (data != null) {
                    String toDirectory = data.getStringExtra("current_directory");
                    Log.d(TAG, "-->toDirectory" + toDirectory);
                    // With toDirectory "/sdcard/Pictures" and mFoldername "Trip", the expected
                    // result is "/sdcard/Pictures/Trip".
                    mDestinationPath = toDirectory + "/" + mFoldername;
                    Log.d(TAG, "-->mDestinationPath receive" + mDestinationPath);
                    if (Utility.NotFoundCard()) {
                        Log.d(TAG, "mounted");
                        Toast.makeText(SDCardAlbumActivity.this, jp.co.zallanor.photoframe.R.string.msg_no_sdcard,
                            Toast.LENGTH_LONG)
                            .show();
                        finish();
                    }
                    File sd = Environment.getExternalStorageDirectory();
                    // Move or copy starts only when external storage is writable and a directory
                    // came back; flag_move_task is checked before flag_copy_task, and each flag is
                    // cleared as soon as its action is started.
                    if (sd.canWrite() == true) {
                        if (!TextUtils.isEmpty(toDirectory)) {
                            Log.d("-->", "Directory Received :" + toDirectory);
                            String mAlbumPath = mFolderPath;
                            if (mAlbumPath != null) {
                                if (flag_move_task) {
                                    promptMove(mAlbumPath, toDirectory);
                                    flag_move_task = false;
                                }
                                if (flag_copy_task) {
                                    promptCopy(mAlbumPath, toDirectory);
                                    flag_copy_task = false;
                                }
                            }
                        }

                    }
                    else {
                        Toast.makeText(SDCardAlbumActivity.this, R.string.text_save_sdcard_error,
                            Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                else {
                    flag_move_task = false;
                    flag_copy_task = false;
                    return;
                }

            }
            // Settings result 1 reloads at once; result 2 starts a media rescan, and the receiver
            // reloads when the scan finishes.
            case 1000: {
                Log.d(TAG, "onActivityForResult-RESULT_CLOSE_SETTING");
                if (resultCode == 1) {
                    Log.d(TAG, "onActivityForResult-RESULT_CLOSE_SETTING-STATUS_RELOAD");
                    onRefreshEvent();
                }
                else if (resultCode == 2) {
                    // The progress dialog stays up until mMediaScanFinishedReceiver hides it.
                    showProgressDlg(true);
                    MediaScannerNotifier.scanSDCard(this);
                }
            }
            default:
                break;
        }
            // The search dialog gets every request code, including those handled above, so it must
            // ignore codes it does not own.
            if (slideshowSDCardPickerDlg != null) {
                slideshowSDCardPickerDlg.onActivityResult(requestCode, resultCode, data);
            }
    }

    /**
     * Picks up changes made in the photo list screen through its static flags; each flag is reset
     * after use so the same reload does not run twice.
     */
    @Override protected void onResumeRoot() {
        Log.i(TAG, "onResume Root");
        super.onResumeRoot();
        Log.i(TAG, "onResume Root static deleted = " + SDCardPhotoListActivity.flag_deleted);
        setTitle(getString(R.string.sdcard));
        if (SDCardPhotoListActivity.flag_deleted == true) {
            if (onItemClickPos != -1) {
                processReloadAfterDeleteTask(onItemClickPos);
            }
            SDCardPhotoListActivity.flag_deleted = false;
        }
        Log.i(TAG, "onResume Root static copy/move= " + SDCardPhotoListActivity.flag_move_copy);
        if (SDCardPhotoListActivity.flag_move_copy == true) {
            if (onItemClickPos != -1) {
                processReloadAfterMoveCopyTask();
            }
            SDCardPhotoListActivity.flag_move_copy = false;
        }

    }

    /**
     * Replaces each default album in place: the fresh entry goes in at i, the old one (pushed to i
     * + 1) is removed, and i is recorded for a thumbnail reload. With three defaults, positions 0,
     * 1 and 2 are refreshed and the rest of the list keeps its order.
     */
    private void startReloadDefaultAlbums() {

        Log.d(TAG, "-->startReloadDefaultAlbums");
        if (SDCardUtil.checkSDCardMounted() == false) {
            Log.e(TAG, "SDCard is unmounted, show dialog now");
            showNoSDCardDialog();
        }
        else {
            try {
                listImageFolders = mSdCardController.getPhotoListOfDefaultAlbums();
                for (int i = 0; i < listImageFolders.size(); i++) {
                    PhotoAlbumSDCardInfo albumInfo = new PhotoAlbumSDCardInfo();
                    int type = listImageFolders.get(i).getType();
                    if (type == 111) {
                        albumInfo.setAlbumType(111);
                    }
                    if (type == 222) {
                        albumInfo.setAlbumType(222);
                    }
                    if (type == 333) {
                        albumInfo.setAlbumType(333);
                    }
                    albumInfo.setAlbumName(listImageFolders.get(i).getFolderName());
                    albumInfo.setCount(listImageFolders.get(i).getNumberImage());
                    albumInfo.setAlbumPath(listImageFolders.get(i).getPath() != null ? listImageFolders
                        .get(i).getPath() : null);
                    albumInfo.setThumbnailsPath((ArrayList<String>) listImageFolders.get(i)
                        .getListImages());
                    Log.d(TAG, "-->add default album index :" + i + " count is:"
                        + albumInfo.getCount());
                    mPhotoAlbumAdapter.insert(i, albumInfo);
                    mArrayPosToReload.add(i);
                    mPhotoAlbumAdapter.removeItemAtIndex(i + 1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Refreshes or adds the entry for each path in turn. A null path, or a path found at one of
     * the default positions 0 to 2, stops the loop for the remaining paths as well; a path that is
     * not in the adapter becomes a new entry.
     */
    private void startReloadAlbumAtPath(ArrayList<String> lArrayPath) {
        Log.d(TAG, "--> startReloadSelectedAlbumAtPath");
        for (int i = 0; i < lArrayPath.size(); i++) {
            String path = lArrayPath.get(i);
            if (path == null) {
                break;
            }
            int pos = searchAlbumItemInApdaterWithPath(path);
            if ((pos == 0) || (pos == 1) || (pos==2)) {
                break;
            }
            PhotoAlbumSDCardInfo albumInfo = loadImageFolderAtIndex(pos, path);
            deleteEmptyFolder(albumInfo);
        }
    }
    
    /**
     * Linear search by exact path; returns the first match, or -1, which loadImageFolderAtIndex
     * treats as a new album.
     */
    private int searchAlbumItemInApdaterWithPath(String path) {
        Log.d(path, "-->searchAlbumItemInApdaterWithPath");
        for (int i = 0; i < mPhotoAlbumAdapter.getCount(); i++) {
            PhotoAlbumSDCardInfo albumInfo = new PhotoAlbumSDCardInfo();
            albumInfo = (PhotoAlbumSDCardInfo) mPhotoAlbumAdapter.getItem(i);
            if (albumInfo.getAlbumPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void initializeArrayToReload() {
        mArrayPosToReload.clear();

    }

    /**
     * The position list is cleared on the calling thread before the worker starts. Positions 0 to
     * 2 are defaults and only need the default reload; any other album is refreshed and may be
     * removed if empty before the defaults are reloaded.
     */
    private void processReloadAfterDeleteTask(final int pos) {
        initializeArrayToReload();

        new Thread(new Runnable() {
            @Override public void run() {
                if (pos == 0 || pos == 1 || pos==2) {
                    startReloadDefaultAlbums();
                }
                else {
                    startReloadSelectedAlbum(pos, true);
                    startReloadDefaultAlbums();
                }
                loadThumnailForRefesh();
                notifyDataChanged();
            }
        }).start();
    }

    /**
     * Same choice as the delete reload, but it uses the base class's onItemClickPos and also
     * reloads the paths that the photo list screen left in its static list, then clears that list
     * so it is not processed again.
     */
    private void processReloadAfterMoveCopyTask() {
        mArrayPosToReload.clear();
        new Thread(new Runnable() {
            @Override public void run() {
                if (onItemClickPos == 0 || onItemClickPos == 1 || onItemClickPos==2) {
                    startReloadDefaultAlbums();
                }
                else {
                    startReloadSelectedAlbum(onItemClickPos, true);
                    startReloadDefaultAlbums();
                }
                Log.d(TAG, "-->processReloadAfterMoveCopyTask " + SDCardPhotoListActivity.PATH_OF_MOVE_COPY_TASK);
                startReloadAlbumAtPath(SDCardPhotoListActivity.PATH_OF_MOVE_COPY_TASK);
                SDCardPhotoListActivity.PATH_OF_MOVE_COPY_TASK.clear();
                loadThumnailForRefesh();

            }
        }).start();
    }

    /**
     * Redraws the thumbnail only for recorded positions whose entry exists and already has a
     * thumbnail, then hides the progress bar on the main thread.
     */
    private void loadThumnailForRefesh() {
        int count = mArrayPosToReload.size();
        Log.d(TAG, " -->WE LOAD THUMNAIL for " + count + "places");
        for (int i = 0; i < count; i++) {
            PhotoAlbumSDCardInfo album = (PhotoAlbumSDCardInfo) mPhotoAlbumAdapter
                .getItem(mArrayPosToReload.get(i));
            if (album == null) {
                continue;
            }
            else {
                Log.d(TAG, "--> start reload index : " + String.valueOf(mArrayPosToReload.get(i)));
                if (album.getThumbnails() != null) {
                    clearThumbnailAtIndex(mArrayPosToReload.get(i));
                    onLoadingThumbnail(mArrayPosToReload.get(i));
                }

            }
        }
        runOnUiThread(new Runnable() {
            @Override public void run() {
                showProgressBar(false);
            }
        });
    }

    /**
     * Replaces the entry at position 1 with a freshly read album when the controller reports type
     * 222, and records position 1 for a thumbnail reload; any other type leaves the adapter
     * unchanged.
     */
    private void startReloadAllAlbum() {
        Log.d(TAG, "-->startReloadAllAlbum");
        if (SDCardUtil.checkSDCardMounted() == false) {
            Log.e(TAG, "SDCard is unmounted, show dialog now");
            showNoSDCardDialog();
        }
        else {
            try {
                ImageFolder folder = new ImageFolder(this);
                folder = mSdCardController.getPhotoAllAlbumReview();
                PhotoAlbumSDCardInfo albumInfo = new PhotoAlbumSDCardInfo();
                int type = folder.getType();
                if (type == 222) {
                    albumInfo.setAlbumType(222);
                    albumInfo.setAlbumName(folder.getFolderName());
                    albumInfo.setCount(folder.getNumberImage());
                    albumInfo.setAlbumPath(folder.getPath());
                    albumInfo.setThumbnailsPath((ArrayList<String>) folder.getListImages());
                    Log.d(TAG, "-->remove all album");
                    mPhotoAlbumAdapter.removeItemAtIndex(1);
                    notifyDataChanged();
                    Log.d(TAG, "-->add all album " + albumInfo.getCount());
                    mPhotoAlbumAdapter.insert(1, albumInfo);
                    notifyDataChanged();
                    mArrayPosToReload.add(1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Refreshes the entry at the given position from its own stored path; with deleteEnptyFolder
     * true, an emptied type-444 entry is then removed.
     */
    private void startReloadSelectedAlbum(int onItemClickPos, boolean deleteEnptyFolder) {
        Log.d(TAG, "-->startReloadSelectedAlbum");
        try {
            PhotoAlbumSDCardInfo albumInfo = loadImageFolderAtIndex(onItemClickPos,null);
            if (deleteEnptyFolder) {
                deleteEmptyFolder(albumInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only entries of type 444 that now hold zero photos. Removing the last recorded
     * position assumes that loadImageFolderAtIndex recorded this entry's position just before,
     * which holds for both callers.
     */
    private void deleteEmptyFolder(PhotoAlbumSDCardInfo albumInfo) {
        if (albumInfo != null) {
            if ((albumInfo.getCount() == 0)
                && (albumInfo.getAlbumType() == 444)) {
                if (mPhotoAlbumAdapter != null) {
                    if (mArrayPosToReload != null) {
                        mPhotoAlbumAdapter.removeItem(albumInfo);
                        notifyDataChanged();
                        mArrayPosToReload.remove(mArrayPosToReload.size() - 1);
                    }

                }
            }

        }
    }

    /**
     * Position -1 with a path adds a new type-444 entry at the end of the adapter; any other
     * position refreshes the count and thumbnails of the existing entry from its stored path and
     * ignores the path argument. Either way the touched position is recorded, and the result is
     * null on an unmounted card or an error.
     */
    private PhotoAlbumSDCardInfo loadImageFolderAtIndex(int onItemClickPos,String path) {
        ImageFolder folder = new ImageFolder(this);
        Log.d(path, "-->loadImageFolderAtIndex " + onItemClickPos + "--> path :"+path);
        PhotoAlbumSDCardInfo albumInfo = null;
        if (SDCardUtil.checkSDCardMounted() == false) {
            Log.e(TAG, "SDCard is unmounted, show dialog now");
            showNoSDCardDialog();
        }
        else {
            if (onItemClickPos == -1) {
                if (path == null) {
                    return null;
                }
                try {
                    Log.d(path, "-->add new album item to adapter without thinking at all");
                    folder = mSdCardController.getFolderImageByPath(path);
                    // A new entry is recorded at getCount() - 1, because addItem appends it at the
                    // end.
                    albumInfo = new PhotoAlbumSDCardInfo(path, 444);
                    albumInfo.setCount(folder.getNumberImage());
                    albumInfo.setThumbnailsPath((ArrayList<String>) folder.getListImages());
                    albumInfo.setAlbumName(folder.getFolderName());
                    mPhotoAlbumAdapter.addItem(albumInfo);
                    mArrayPosToReload.add(mPhotoAlbumAdapter.getCount() - 1);
                    return albumInfo;
                } catch (Exception e) {
                    albumInfo = null;
                }
            }
            else {
                try {
                    Log.d(path, "-->replace that item by the new updated one");
                    // The position is recorded only after the folder has been read, so an entry
                    // whose folder can no longer be read gets no thumbnail reload.
                    albumInfo = (PhotoAlbumSDCardInfo) mPhotoAlbumAdapter.getItem(onItemClickPos);
                    folder = mSdCardController.getFolderImageByPath(albumInfo.getAlbumPath());
                    albumInfo.setCount(folder.getNumberImage());
                    albumInfo.setThumbnailsPath((ArrayList<String>) folder.getListImages());
                    mArrayPosToReload.add(onItemClickPos);
                    return albumInfo;
                } catch (Exception e) {
                    albumInfo = null;
                }
            }
        }

        return albumInfo;
    }

    /**
     * The thumbnail database is opened on each resume and closed in onPause, so it stays open only
     * while the activity is in front.
     */
    @Override protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        if (isRoot()) {
            setTitle(getString(R.string.sdcard));
        }

        mSdCardController.openThumbnailDB();
    }

    @Override protected void onPause() {
        Log.i(TAG, "===>onPause");
        super.onPause();
        mSdCardController.closeThumbnailDB();
    }

    /**
     * Both registrations from onCreate are undone; the media receiver only if it is still
     * registered.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        if (mSDCardUtil != null) {
            /*
             * UnRegister the BroadcastReceiver
             */
            mSDCardUtil.unRegistryMediaReceiver();
        }

        if (mIsRegisted) {
            unregisterMediaScanFinishedReceiver();
        }
        
    }

    /**
     * A pending delete reload from the photo list is dropped on a tab change, so onResumeRoot does
     * not run it later.
     */
    @Override
    protected void onTabChangeBegin(int fromTabId, int toTabId) {
        SDCardPhotoListActivity.flag_deleted = false;
        super.onTabChangeBegin(fromTabId, toTabId);
    }

    /**
     * The album id of an SD card album is its folder path; any other album type, or null, gives
     * null.
     */
    @Override
    public String getAlbumID(PhotoAlbumInfo albumInfo) {
        String albumPath = null;
        if (albumInfo != null && albumInfo instanceof PhotoAlbumSDCardInfo) {
            PhotoAlbumSDCardInfo info = (PhotoAlbumSDCardInfo) albumInfo;
            albumPath = info.getAlbumPath();
        }
        return albumPath;
    }

    /**
     * Describes this activity as a built-in plugin entry: it names this list, the SD card
     * slideshow and the album selector activities, and it cannot be uninstalled.
     */
    public static PluginInfo buildSDCardPlugin(Context context) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.setIconApp(context.getResources().getDrawable(jp.co.zallanor.photoframe.R.drawable.ic_sdcard));
        pluginInfo.setLabelApp(context.getString(R.string.sdcard));
        pluginInfo.setLabelActivity(context.getString(R.string.sdcard));
        pluginInfo.setPackagename(context.getPackageName());
        pluginInfo.setActivityname(SDCardAlbumActivity.class.getName());
        pluginInfo.setSlideshowActivityName(SlideshowSDCardActivity.class.getName());
        pluginInfo.setSelectorActivityName(SDCardAlbumSelector.class.getName());
        pluginInfo.setAllowUninstall(false);
        return pluginInfo;
    }
    
    /**
     * Opens the new-album dialog at once when an account exists; otherwise the account screen
     * opens and onActivityResult continues the flow.
     */
    public void onUploadFolder() {
        boolean b = checkPicasaAccountSetting();
        if (b == true) {
            createNewAlbumDlg();

        }

    }

    /**
     * Returns true only when an account is stored. An exception returns false with nothing opened;
     * a missing account opens the account screen for a result and returns false.
     */
    public boolean checkPicasaAccountSetting() {
        mPicasaController = new PicasaController(this);

        try {
            // get user account from picasaservice
            mUserAccount = mPicasaController.getUserAccount();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // check user account
        if (mUserAccount == null) {

            Intent t = new Intent("ACTION_SHARE_PICASA");
            t.setClass(getApplicationContext(), PicasaAccountSetting.class);
            startActivityForResult(t, REQUEST_CODE_PICASA_ACC_SETTING);
            return false;
        }

        return true;
    }

    /**
     * Create dialog setting album name
     */
    private void createNewAlbumDlg() {
        // Rebuilt on every call, so the view fields always point at the dialog being shown; the
        // album name starts as the folder's name.
        textEntryView = LayoutInflater.from(this).inflate(jp.co.zallanor.photoframe.R.layout.picasa_new_album_layout, null);

        mEdAlbumName = (EditText) textEntryView.findViewById(jp.co.zallanor.photoframe.R.id.edittext_album_name);
        mEdDescription = (EditText) textEntryView.findViewById(jp.co.zallanor.photoframe.R.id.edittext_summary);
        mRadioPublic = (RadioButton) textEntryView.findViewById(jp.co.zallanor.photoframe.R.id.radio_btn_public);
        mEdAlbumName.setText(mFoldername);
        // The two radio buttons are kept opposite through these listeners, and public starts
        // checked; postNewAlbum reads only the private button.
        mRadioPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mRadioPrivate.setChecked(!isChecked);

            }
        });
        mRadioPrivate = (RadioButton) textEntryView.findViewById(jp.co.zallanor.photoframe.R.id.radio_btn_private);
        mRadioPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
                mRadioPublic.setChecked(!checked);
            }
        });
        mRadioPublic.setChecked(true);
        mRadioPrivate.setChecked(false);

        mBtnNewAlbumOk = (Button) textEntryView.findViewById(jp.co.zallanor.photoframe.R.id.button_new_album_ok);
        mBtnNewAlbumOk.setText(getString(android.R.string.ok));
        mBtnNewAlbumOk.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // An empty name only shows a hint and keeps the dialog open.
                if (mEdAlbumName.getText().toString().equalsIgnoreCase("")) {
                    showNotifyPutAlbumName();
                }
                else {
                    isLoadFinish = false;
                    // The timer starts before the request, so a request that has not finished
                    // within 15 seconds hides the progress dialog and shows the network error
                    // toast.
                    ThreadTimeOut threadTimeout = new ThreadTimeOut();
                    threadTimeout.start();
                    showProgressDlg(true);
                    postNewAlbum();
                }

            }
        });
        mBtnNewAlbumCancel = (Button) textEntryView.findViewById(jp.co.zallanor.photoframe.R.id.button_new_album_cancel);
        mBtnNewAlbumCancel.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                newAlbumDlg.dismiss();
                newAlbumDlg.cancel();
            }
        });

        // A new dialog is made only when none is showing, so a second call while one is open does
        // not stack dialogs.
        if (newAlbumDlg == null || !newAlbumDlg.isShowing()) {
            newAlbumDlg = new AlertDialog.Builder(this).create();
            newAlbumDlg.setTitle(getString(R.string.picasa_new_album_title));
            newAlbumDlg.setView(textEntryView);
            newAlbumDlg.show();
        }
    }

    public void showNotifyPutAlbumName() {
        mini.cancel();
        mini.setText(getString(R.string.picasa_upload_put_album_name));
        mini.show();
    }

    private void actionFailed() {
        mini.cancel();
        mini.setText(getString(jp.co.zallanor.photoframe.R.string.status_network_error));
        mini.show();
    }

    /**
     * Reads the dialog fields, posts the album on a worker thread and always sends
     * MSG_NEW_ALBUM_FINISH; the album object on success, or no object after an exception, tells
     * mHandler2 which outcome it was.
     */
    public void postNewAlbum() {
        new Thread(new Runnable() {

            @Override public void run() {
                PicasaAlbumInfo albumInfo = new PicasaAlbumInfo();
                String albumName = mEdAlbumName.getText().toString();

                albumInfo.setAlbumName(albumName);
                String summary = mEdDescription.getText().toString();
                albumInfo.setDescription(summary);
                // Access is "private" only when the private button is checked; otherwise it is
                // "public".
                if (mRadioPrivate.isChecked() == true) {
                    albumInfo.setAccess("private");
                }
                else {
                    albumInfo.setAccess("public");
                }

                try {
                    mUploadAlbum = mPicasaController.postNewAlbumXML(albumInfo, mUserAccount);
                    // isLoadFinish is set once the request has returned.
                    isLoadFinish = true;

                    Message msg = mHandler2.obtainMessage(MSG_NEW_ALBUM_FINISH);
                    msg.obj = mUploadAlbum;
                    mHandler2.sendMessage(msg);
                } catch (Exception e) {
                    // Set on failure as well, so the timeout handler does not report a network
                    // error for a request that has already ended.
                    isLoadFinish = true;
                    mUploadAlbum = null;
                    e.printStackTrace();
                    mHandler2.sendEmptyMessage(MSG_NEW_ALBUM_FINISH);
                }
            }
        }).start();

    }

    private void showToastCreateAlbumInfo(String msg) {
        mini.cancel();
        mini.setText(msg);
        mini.show();
    }

    /**
     * Shows success or failure with the album name formatted into the message, unless the timeout
     * already reported an error, and closes the new-album dialog either way; a new album goes to
     * the front of mAlbumList.
     */
    private void showNewAlbumView(PicasaAlbumInfo newAlbum, String albumName) {
        String msg = "";
        if (newAlbum == null) {
            Log.d("DevB", "---->unable to create album");
            msg = getString(R.string.create_new_album_fail);
            msg = String.format(msg, albumName);
            if (!isTimeOut) {
                showToastCreateAlbumInfo(msg);
            }
        }
        else {
            Log.d("DevB", "---->album is created");
            msg = getString(R.string.create_new_album_sucess);
            msg = String.format(msg, albumName);
            mAlbumList.add(0, newAlbum);
            if (!isTimeOut) {
                showToastCreateAlbumInfo(msg);
            }
        }

        // dismiss create album
        if (newAlbumDlg != null) {
            newAlbumDlg.dismiss();
            newAlbumDlg.cancel();
        }
    }

    /**
     * Uploads only with an account and a created album; otherwise a matching toast explains which
     * is missing. The folder's photos are listed again with the same type rules as getData.
     */
    public void uploadFolder() {
        Log.d("DevB", "-->go to uploadFolder function");
        if (mUserAccount == null) {
            Log.d("DevB", "-->Account null");
            showToastNotifySetupAccount();
        }
        else if (mUploadAlbum == null) {
            Log.d("DevB", "-->album null");
            showToastNotifyAccessibilityError();
        }
        else {
            // getPhotoGalleryList returns null for an empty folder, so the size check below runs
            // only for non-empty lists.
            mPhotoGalleryList = getPhotoGalleryList();
            if (mPhotoGalleryList != null) {
               if (mPhotoGalleryList.size() <= 0) {
                    showToastNotifySelectedPhoto();
                }
                else {
                    Log.d("DevB", "------>" + photoPathSelectedGallery.toString());
                    photoPathSelectedGallery = getPhotoPaths(mPhotoGalleryList);
                    showInfoUploading();
                    uploadPicasaFromGallery();
                    // Both lists are cleared only after the bundle has been built and the service
                    // started with it.
                    mPhotoGalleryList.clear();
                    photoPathSelectedGallery.clear();

                }
            }
        }
    }

    private void showInfoUploading() {
        mini.cancel();
        mini.setText(getString(R.string.picasa_upload_notice_on_status_bar));
        mini.show();
    }

    /**
     * Refills mPATH_LIST and returns that same object, so the returned list and mPATH_LIST change
     * together; an empty or null input gives null.
     */
    private ArrayList<String> getPhotoPaths(PhotoInfoList photoList) {
        if (photoList != null && photoList.size() > 0) {
            mPATH_LIST.clear();
            for (int i = 0; i < photoList.size(); i++) {
                mPATH_LIST.add(photoList.get(i).getFilePath());
            }
            Log.d("DevB", "----> Photo paths: " + mPATH_LIST.toString());
            return mPATH_LIST;
        }
        else {
            return null;
        }
    }

    /**
     * Lists the long-pressed folder with getData's type rules and converts the files to photo
     * entries; no photos gives null rather than an empty list.
     */
    private PhotoInfoList getPhotoGalleryList() {
        String mAlbumPath = mFolderPath;
        int mAlbumType = mFolderType;
        List<File> mListImage = getData(mAlbumType, mAlbumPath);
        PhotoInfoList photoInfoList = null;
        photoInfoList = mSdCardController.getPhotoListFromFilePaths(mListImage);
        if (photoInfoList.size() == 0) {
            Log.d(TAG, "-->No photo in Folder");
            photoInfoList = null;
        }
        return photoInfoList;
    }

    private void showToastNotifySelectedPhoto() {
        mini.cancel();
        mini.setText(getString(R.string.picasa_upload_notify_get_photos_upload_text));
        mini.show();
    }

    private void showToastNotifySetupAccount() {
        mini.cancel();
        mini.setText(getString(R.string.picasa_upload_no_account_text));
        mini.show();
    }

    private void showToastNotifyAccessibilityError() {
        Log.d("DevB", "-->showToastNotifyAccessibilityError");
        mini.cancel();
        mini.setText(getString(R.string.msg_picasa_access_error));
        mini.show();
    }

    /**
     * Hands the account, album, photo entries and paths to UploadService in one bundle built by
     * saveToBundleGallery.
     */
    private void uploadPicasaFromGallery() {
        Bundle bundle = new Bundle();
        bundle = saveToBundleGallery(bundle);
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Starts MyPocketUploadService with one entry per selected path, built by
     * saveBundlePhotoSelectedGallery.
     */
    private void uploadMyPocketPhotoFromGallery() {
        Bundle bundle = new Bundle();
        bundle = saveBundlePhotoSelectedGallery(bundle);
        Intent intent = new Intent(this, MyPocketUploadService.class);
        intent.putExtras(bundle);
        startService(intent);
    }

    private void showToastNotifyNoAlbum() {
        mini.cancel();
        mini.setText(getString(R.string.picasa_upload_no_album_text));
        mini.show();
    }

    /**
     * Uses its own toast instance, so it is not cancelled when other messages reuse mini.
     */
    private void showToastLoadingFirstTime() {
        final ToastMini toastMini = new ToastMini(this);
        toastMini.setDuration(1);
        toastMini.setText(getString(R.string.msg_loading_first_time));
        toastMini.show();
    }

    /**
     * The receiving service must read the same key strings "KEY5" to "KEY8"; photo entries and
     * paths are stored as separate lists that match by index.
     */
    public Bundle saveToBundleGallery(Bundle savedState) {
        savedState.putParcelable("KEY5", mUserAccount);
        savedState.putParcelable("KEY6", mUploadAlbum);
        savedState.putParcelableArrayList("KEY7", getPhotoArrayListGallery());
        savedState.putStringArrayList("KEY8", photoPathSelectedGallery);
        return savedState;
    }

    public Bundle saveBundlePhotoSelectedGallery(Bundle data) {
        // The key string ends with a space, so a reader must use exactly the same string to find
        // the list.
        data.putParcelableArrayList("PHOTO_INFO_LIST ", getPhotoArrayListSelected());
        return data;
    }

    /**
     * Index i of the path list and of mPhotoGalleryList must be the same photo, since the type is
     * taken from the gallery list at the same index.
     */
    private ArrayList<PhotoMyPocketInfo> getPhotoArrayListSelected() {
        ArrayList<PhotoMyPocketInfo> arrayList = new ArrayList<PhotoMyPocketInfo>();

        if (photoPathSelectedGallery != null) {
            PhotoMyPocketInfo photoInfo;
            for (int i = 0; i < photoPathSelectedGallery.size(); i++) {
                photoInfo = new PhotoMyPocketInfo();
                photoInfo.setLocalFilePath(photoPathSelectedGallery.get(i));
                photoInfo.setType(mPhotoGalleryList.get(i).getType());
                arrayList.add(photoInfo);
            }
            return arrayList;
        }
        else {
            return arrayList;
        }

    }

    /**
     * One entry per selected path with an empty title and description; the type comes from
     * mPhotoGalleryList at the same index, so both lists must have the same order and length.
     */
    private ArrayList<PicasaPhotoInfo> getPhotoArrayListGallery() {
        ArrayList<PicasaPhotoInfo> arrayList = new ArrayList<PicasaPhotoInfo>();
        PicasaPhotoInfo photoInfo;

        if (photoPathSelectedGallery != null) {
            for (int i = 0; i < photoPathSelectedGallery.size(); i++) {
                photoInfo = new PicasaPhotoInfo();
                photoInfo.setTitle("");
                photoInfo.setDescription("");
                photoInfo.setType(mPhotoGalleryList.get(i).getType());
                arrayList.add(photoInfo);
            }
            return arrayList;
        }
        else {
            return arrayList;
        }
    }
    
    /**
     * Opens the rename dialog with the current folder name filled in.
     */
    private void onEditFolder() {
        createDialog(getString(R.string.title_edit_folder_name_dialog), mFoldername);
    }

    /**
     * On OK the trimmed name is compared case-insensitively with the old one; an unchanged name,
     * or an album path that is not an existing directory, just closes the dialog.
     */
    private void createDialog(String title, final String foldername) {
        View layoutDialog = LayoutInflater.from(this).inflate(jp.co.zallanor.photoframe.R.layout.layout_edit_dialog, null);
        if (layoutDialog != null) {
            final EditText filenameEditText = (EditText) layoutDialog
                .findViewById(jp.co.zallanor.photoframe.R.id.edit_text);
            filenameEditText.setText(foldername);
            Button okBtn = (Button) layoutDialog
                .findViewById(jp.co.zallanor.photoframe.R.id.button_ok);
            Button cancelBtn = (Button) layoutDialog
                .findViewById(jp.co.zallanor.photoframe.R.id.button_cancel);
            final AlertDialog editDlg = new AlertDialog.Builder(this).create();
            editDlg.setTitle(title);
            editDlg.setView(layoutDialog);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    editDlg.cancel();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    String newName = filenameEditText.getText().toString().trim();
                    if (foldername.equalsIgnoreCase(newName)) {
                        Log.w("DevA", "Folder name no changed!!!");
                        editDlg.cancel();
                    }
                    else {
                        String albumPath = info.getAlbumPath();
                        File oldFile = new File(albumPath);
                        if (oldFile.exists() && oldFile.isDirectory()) {
                            // The folder keeps its parent directory: "/sdcard/DCIM/Trip" renamed
                            // to "Holiday" becomes "/sdcard/DCIM/Holiday".
                            String newPath = oldFile.getParent() + File.separator + newName;
                            editDlg.cancel();
                            new EditFolderTask().execute(albumPath, newPath, newName);
                        }
                        else {
                            Log.w(TAG, "folder no slected");
                            editDlg.cancel();
                        }
                    }
                }
            });
            editDlg.show();
        }
    }
    
    @Override protected void onStartSlideshow() {
        Intent intent = new Intent(this, SlideshowSDCardActivity.class);
        intent.putExtra("key_slideshow_mode", ESlideshowMode.ALL.ordinal());
        startActivity(intent);
    }

    /**
     * Renames the folder on disk in the background with a blocking progress dialog. On success
     * mHandler1 receives HANDLER_MESS_RENAME_FINISHED, whose reload uses mNewPath.
     */
    class EditFolderTask extends AsyncTask<String, String, Boolean> {
        long mTimetoReload = 0;

        protected void onPreExecute() {
            mProgressLoading = new ProgressDialog(SDCardAlbumActivity.this);
            mProgressLoading.setMax(100);
            String message = SDCardAlbumActivity.this.getResources().getString(R.string.msg_rename_folder_please_wait);
            mProgressLoading.setMessage(message);
            mProgressLoading.setCancelable(false);
            mProgressLoading.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params are the old path, the new path and the new name; the path and name are
            // trimmed before use.
            String oldPath = params[0];
            File oldFile = new File(oldPath);
            String newPath = params[1];
            // Trim current path
            newPath = newPath.trim();
            Log.d(TAG, "rename folder:" + oldFile.getAbsolutePath());
            Log.d(TAG, "rename folder to new path:" + newPath);
            File newFile = new File(newPath);
            // Trim new folder name
            String newName = params[2];
            newName = newName.trim();
            mNewName = newName;
            mNewPath = newPath;
            if (newFile == null) {
                Log.d(TAG, "No folder selected");
                return false;
            }
            else if (newFile.exists()) {
                Log.d(TAG, "Folder is exit");
                return false;
            }
            else {
                String[] list = oldFile.list();
                if (list != null) {
                    // 400 per directory entry, so a folder with 5 entries gives 2000; the value is
                    // only written to the log in onPostExecute.
                    mTimetoReload = list.length * 400;
                }
                try {
                    boolean renameTo = oldFile.renameTo(newFile);
                    Log.d(TAG, "result rename physical is:" + renameTo);
                    if (renameTo) {
                        // The thumbnail cache is moved to the new path only after a rename that
                        // succeeded on disk.
                        mSdCardController.updateThumbnailsCached(SDCardAlbumActivity.this, oldPath, newPath);
                    }
                    return renameTo;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        /**
         * Runs on the main thread; a failure hides both progress indicators and shows a toast, and
         * a success queues the rename-finished message, whose handler dismisses mProgressLoading.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "Delay time = " + mTimetoReload);
            if (result == false) {
                showProgressDlg(false);
                mProgressLoading.dismiss();
                Log.w(TAG, "rename folder failed");
                Toast.makeText(SDCardAlbumActivity.this, R.string.msg_edit_folder_failed,
                    Toast.LENGTH_SHORT)
                    .show();
            }
            else {
                Handler handler = new Handler();
                Runnable t = new Runnable() {
                    @Override
                    public void run() {
                        SDCardAlbumActivity.this.mHandler1
                            .sendEmptyMessage(HANDLER_MESS_RENAME_FINISHED);
                        Toast.makeText(SDCardAlbumActivity.this, R.string.msg_edit_folder_ok,
                            Toast.LENGTH_SHORT).show();
                        showProgressDlg(false);
                    }};
                handler.post(t);
            }
        }
    }
    
    /**
     * A new search dialog is built each time; its OK button opens the photo list for the chosen
     * search.
     */
    @Override
    protected void onSearchEvent() {
        slideshowSDCardPickerDlg = new SearchSDCardPhotosDlg(this);
        slideshowSDCardPickerDlg.setOnButtonOkClickListener(new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                updateGUIAfterSlideShowObjSetting();
            }
        });

        slideshowSDCardPickerDlg.show();
    }

    /**
     * Reloads through the base class's loadAlbumList when the card is mounted; otherwise it only
     * shows a toast.
     */
    @Override
    protected void onRefreshEvent() {
        if (SDCardUtil.checkSDCardMounted()) {
            loadAlbumList();
        }
        else {
            Toast.makeText(getBaseContext(), getBaseContext()
                .getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Builds a 160 by 120 thumbnail for one image path, with the media store id looked up by path;
     * any exception or OutOfMemoryError gives null instead of ending the thumbnail load.
     */
    @Override
    protected Bitmap createThumbnail(String imagePath) {
        Bitmap bitmap = null;
        try {
            PhotoSDCardInfo sdcardInfo = new PhotoSDCardInfo();
            sdcardInfo.setFilePath(imagePath);
            
            sdcardInfo.setOrgID(ImageInfoUtil.queryImageIDByFilePath(SDCardAlbumActivity.this, imagePath));
            ImageResolution resolution = new ImageResolution(160, 120);
            bitmap = mSdCardController.createThumbnail(sdcardInfo, 3, true,
                                                       resolution, null);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    @Override
    protected void onPreLoadingThumbnail(int position) {
    }
    
    /**
     * Opens the SD card settings with request code 1000; onActivityResult reloads or rescans
     * according to the result code.
     */
    @Override
    protected void onItemSetting() {
        Log.d(TAG, "onItemSetting - start");
        Intent intent = new Intent(this, PhotoSDCardSetting.class);
        startActivityForResult(intent, 1000);
        
        Log.d(TAG, "onItemSetting - end");
    }
    
    /**
     * Stores the album's path in the excluded table once, then reloads the list; the database is
     * closed in finally even when saving fails.
     */
    private void excludeFolder() {
        Log.d(TAG, "excludeFolder - start, path: " + mFolderPath + " folder name: " + mFoldername);
        ExcludedHiddenFoldersDB excludedFolderDB = null;
        String fullPath = mFolderPath;
        // For albums whose path is Def.PATH_ROOT or Def.PATH_DCIM (compared ignoring case), the
        // stored path gets the folder name appended, so root plus "Trip" becomes root +
        // File.separator + "Trip".
        if (mFolderPath.equalsIgnoreCase(Def.PATH_ROOT) || mFolderPath.equalsIgnoreCase(Def.PATH_DCIM)) {
            fullPath = fullPath + File.separator + mFoldername;
        }

        try {
            // save excluded folder into db
            excludedFolderDB = new ExcludedHiddenFoldersDB(getApplicationContext());
            excludedFolderDB.open();
            // Checked first so the same path is not stored twice.
            if (!excludedFolderDB.checkPathExistedInExcludedTable(fullPath)) {
                Log.d(TAG, "path is not existed in DB===>save path to DB");
                excludedFolderDB.savePathToExcludedTable(fullPath);
            }
            
            Log.d(TAG, "call onRefreshEvent function");
            onRefreshEvent();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (excludedFolderDB != null) {
                excludedFolderDB.close();
            }
        }
        
        Log.d(TAG, "excludeFolder - end");
    }
    
    /**
     * Stores the path in the hidden table once, writes a .nomedia file into mFolderPath itself,
     * not into fullPath, and rescans the card; the scan-finished receiver then hides the progress
     * dialog and reloads.
     */
    private void hideFolder() {
        Log.d(TAG, "hideFolder - start, path: " + mFolderPath + " folder name: " + mFoldername);
        ExcludedHiddenFoldersDB hiddenFolderDB = null;
        String fullPath = mFolderPath;
        // The full path is built in the same way as in excludeFolder.
        if (mFolderPath.equalsIgnoreCase(Def.PATH_ROOT) || mFolderPath.equalsIgnoreCase(Def.PATH_DCIM)) {
            fullPath = fullPath + File.separator + mFoldername;
        }

        try {
            // save hidden folder into db
            hiddenFolderDB = new ExcludedHiddenFoldersDB(getApplicationContext());
            hiddenFolderDB.open();
            if (!hiddenFolderDB.checkPathExistedInHiddenTable(fullPath)) {
                Log.d(TAG, "path is not existed in DB===>save path to DB");
                hiddenFolderDB.savePathToHiddenTable(fullPath);
                ArrayList<String> folderList = hiddenFolderDB.getAllHiddenFolder();
                if (folderList != null) {
                    Log.d(TAG, "list of hidden folder: " + folderList.toString());
                }
            }
            
            // create a file .nomedia in the real folder (root or DCIM for their albums), as updateHiddenTable does
            FileUtils.createFileNomediaInPath(mFolderPath);
            
            // call media scanner
            Log.d(TAG, "call media scanner");
            // The dialog stays up until mMediaScanFinishedReceiver receives the end of this scan.
            showProgressDlg(true);
            MediaScannerNotifier.scanSDCard(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hiddenFolderDB != null) {
                hiddenFolderDB.close();
            }
        }
        
        Log.d(TAG, "hideFolder - end");
    }
    
    /**
     * Excluding runs only after this dialog is confirmed.
     */
    private void showConfirmExcludeFolderDialog() {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.msg_exclude_progress)
        .setMessage(R.string.msg_cofirm_exclude_msg)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                excludeFolder();
            }
        })
        .setNegativeButton(android.R.string.no, null)
        .show();
    }
    
    /**
     * Hiding runs only after this dialog is confirmed.
     */
    private void showConfirmHideFolderDialog() {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.msg_hide_progress)
        .setMessage(R.string.msg_cofirm_hide_msg)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideFolder();
            }
        })
        .setNegativeButton(android.R.string.no, null)
        .show();
    }
    
    /**
     * The scanner-finished broadcast carries a file URI, so the filter needs the "file" scheme or
     * it would never match.
     */
    private void registerMediaScanFinishedReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        registerReceiver(mMediaScanFinishedReceiver, filter);
        mIsRegisted = true;
    }
    
    /**
     * Clears the flag so onDestroy does not unregister twice.
     */
    private void unregisterMediaScanFinishedReceiver() {
        unregisterReceiver(mMediaScanFinishedReceiver);
        mIsRegisted = false;
    }
    
    /**
     * A one-shot timer for the Picasa album request: run resets isTimeOut and posts MSG_TIME_OUT
     * with a 15-second delay.
     */
    private class ThreadTimeOut extends Thread implements Runnable {
        /**
         * The handler is built when the thread object is constructed on the main thread, so the
         * timeout is handled there even though run executes on the new thread.
         */
        Handler timeOutHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TIME_OUT:
                        // Fires only if the request has not returned and no timeout was reported
                        // yet; a reply after this still reaches mHandler2, but its toast is
                        // suppressed.
                        if (!isLoadFinish && !isTimeOut) {
                            isTimeOut = true;
                            showProgressDlg(false);

                            actionFailed();
                        }
                        break;
                }
            }
        };

        @Override
        public void run() {
            // Cleared before the delay starts, so an earlier timeout does not silence the result
            // of this request.
            isTimeOut = false;
            timeOutHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT_VALUE);
        }
    }
}
