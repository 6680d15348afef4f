/*
 * Shows a list of photos in two linked galleries: a large zoomable pager and a strip of small
 * thumbnails. Around them sit a page counter, photo info panels, a full-screen toggle, and delete,
 * rotate, resize, wallpaper, share and print actions. Subclasses supply list loading, deletion,
 * info display and the start index through abstract hooks. PhotoListLoaderTask either restores the
 * static backup list or calls onLoadPhotoInfoList, and mHandler's "finished" message then
 * positions both galleries through requestFocus. Both adapters read mPhotoList, and nearly every
 * action reads the shared index mCurrentPosInTotalList. The parent class drives thumbnail loading
 * through the onLoading/onFinishLoading callbacks, and decoded bitmaps are then passed to a
 * five-thread executor for optional caching.
 */
package jp.co.zallanor.yubee.management;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.dialog.AlertCustomDialog;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.DrawableUtil;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.RecycleUtils;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;
import com.soldarix.lib.views.BounceGalleryMultiTouch;
import com.soldarix.lib.views.ImageViewAvoidRecycled;
import com.soldarix.lib.views.TitleBar;
import com.soldarix.lib.views.ToastMini;
import com.soldarix.lib.views.widget.ImageEditSavingControls;
import com.soldarix.lib.views.widget.ResizeControls;
import com.soldarix.lib.views.widget.RotateControls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.PhotoHandler;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public abstract class PhotoDetailActivity extends PhotoDetailThumnailsLoading implements
        ImageEditSavingControls.OnSaveEditedBitmapListener, PanelMenu.OnPanelItemListener {

    public static final String KEY_PHOTO_ID_MARK_LIST = "key_photo_id_mark_list";

    // default ratio = 680/1080
    private static float LARGE_ITEM_LAYOUT_WIDTH_RATIO = (float) 0.6296296;
    /**
     * Result codes that the background wallpaper thread posts to mHandler2; each one shows its own
     * toast and dismisses the wallpaper progress dialog.
     */
    protected static final int SET_WALLPAPER_FINISH_OK = 40;
    protected static final int SET_WALLPAPER_FINISH_FAIL = 41;
    protected static final int SET_WALLPAPER_FINISH_NOT_AVAILABLE = 48;
    public static final int MSG_FINISH_THREAD_LOAD_NEXT_PHOTO = 10;
    public static final int MSG_FINISH_THREAD_LOAD_PREVIOUS_PHOTO = 11;
    private static final String TAG = "PhotoDetailActivity";

    // menu item ids
    private static final int MENU_GROUP_ID_NORMAL = 0;
    /**
     * The options menu and the panel menu share these ids, so the same switch cases serve both,
     * and plugin ids must avoid these values.
     */
    private static final int MENU_SET_WALLPAPER = 4;
    private static final int MENU_DETAIL = 5;
    private static final int MENU_DELETE = 6;
    private static final int MENU_ROTATE = 7;
    private static final int MENU_RESIZE = 8;
    /**
     * Id of the Share submenu parent in the options menu; hideUploadPluginMenu hides it together
     * with the plugin entries.
     */
    private static final int MENU_ID_SHARE = 52;
    private static final int MENU_ID_PRINT = 2816;
    // first id given to upload plugin menu items
    private static final int MENU_SHARE_ID = 1792;

    /**
     * Static, so it outlives one activity instance: backupPhotoList stores a list here, and the
     * next PhotoListLoaderTask copies it into mPhotoList and clears it instead of loading anew.
     */
    private static PhotoInfoList mPhotoListBackUp; // backed up photo list

    private static final long ANIMATION_DELAY = 300; // milisecond

    /**
     * Static index reset to -1 in onCreate; onBackAction stores the small strip's first visible
     * position here before memory is cleared, so other code can read it after this screen closes.
     */
    public static int currentIndex = -1;

    private BounceGalleryMultiTouch mGalleryLarge;
    private Gallery mGallerySmall;
    private PhotoDetailSmallAdapter mPhotoDetailSmallAdapter;
    private PhotoDetailLargeAdapter mGalleryLargeAdapter;
    private LinearLayout mGalleryItemLayout;
    /**
     * Runs the cache-save runnables from saveSmallBitmap/saveLargeBitmap; shutDownThreads stops it
     * for good, and the isShutdown checks then skip further submissions.
     */
    private ExecutorService mThreadSavingExecutor;

    /**
     * Wallpaper progress dialog; the delete and list-loading progress dialogs are the two separate
     * fields below.
     */
    protected ProgressDialog mProgressDialog;
    
    private ProgressDialog mProgressDeleteDlg;
    private ProgressDlg mProgressDlg;
    private TextView mMailTitlePort;
    private TextView mMailTitleLand;
    private LinearLayout mLargeThumbnailLayout;
    private LinearLayout mPhotoInfoLayout;
    private TextView mPage;
    private TextView mPagePortrait;
    private SDCardUtil mSDCardUtil;
    private AlertCustomDialog mAlertDlg;
    private AlertDialog mAlertNoSDCardDlg;
    private ImageView mPanel_back_icon;
    private LinearLayout mPanel_menu_view;
    /**
     * Largest span of visible small items seen so far; when the strip is hidden in full screen,
     * getFirstVisiblePosition/getLastVisiblePosition use half of it around the selection to
     * estimate the range to load.
     */
    private int mMaxNumberSmallItems = 0;
    private boolean mIsFullScreen = false;

    private ToastMini mToastMini;
    private TitleBar mTitleBar;
    /**
     * Index into mPhotoList of the photo shown in the large gallery; -1 until the first selection,
     * and read unchecked by getSelectedPhotoInfo.
     */
    private int mCurrentPosInTotalList = -1; // current position
    /**
     * The same list object is handed to both gallery adapters in setupView, so addPhotoInfo and
     * addPhotoInfoList change what both galleries show.
     */
    protected PhotoInfoList mPhotoList = new PhotoInfoList();
    protected PhotoInfoList mListDeletedPhotos = new PhotoInfoList();
    /**
     * Guards the list removal and index update in DeletePhotoTask.onPostExecute.
     */
    private Object mPhotoListLock = new Object();
    /**
     * Set in onDestroy; the thumbnail loaders check it on entry and again just before decoding, so
     * loader calls made during teardown return without decoding.
     */
    protected boolean mForceStopLoading = false;
    /**
     * Recomputed from whether a photo is selected each time either menu is prepared, so a value
     * from setEnableDeleteFunc lasts only until the next prepare.
     */
    private boolean mIsEndableDeleteFunc = true;
    
    private RotateControls mRotateControls = null;
    private ResizeControls mResizeControls = null;

    protected HashMap<String, String> mPhotoIDMap = new HashMap<String, String>();
    /**
     * Filled each time a menu is built; every AppInfo gets the menu id it was given, and
     * findUploadPluginMenuItem matches a selected id against these to launch that plugin.
     */
    protected AppInfoList installedPlugins = null;
    protected SubMenu ShareMenu = null;
    /**
     * Set only when the user accepts the install prompt in linkToGooglePlay; the receiver acts on
     * at most one broadcast and then clears it.
     */
    protected boolean isInFront = false;

    /**
     * After the install prompt, waits for a package-added broadcast for the print app and then
     * prints the current photo. The package name is cut from the data URI: for "package:a.b" the
     * scheme is found at index 0, and the substring from index 8 gives "a.b".
     */
    protected BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (isInFront) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    Uri uri = intent.getData();
                    String sUri = uri.toString();
                    String scheme = "package:";
                    int index = sUri.indexOf(scheme);
                    if (index < 0) {
                        return;
                    }
                    String packageName = sUri.substring(index + scheme.length(), sUri.length());
                    if (packageName.trim().equals("com.soldarix.starprint")) {
                        onPrint(mPhotoList.get(mCurrentPosInTotalList));
                    }
                }
                // Cleared on any broadcast received while the flag is set, even one for another
                // package, so one prompt allows at most one automatic print.
                isInFront = false;
            }

        }
    };

    /**
     * Created as a field on the main thread, so the wallpaper thread's results are handled on the
     * UI thread, where toasts and dialogs can be touched.
     */
    protected Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {

                case SET_WALLPAPER_FINISH_OK:
                    Toast.makeText(PhotoDetailActivity.this, R.string.set_wallpaper_success,
                            Toast.LENGTH_SHORT).show();
                    dismissProgressDlg();
                    break;
                case SET_WALLPAPER_FINISH_FAIL:
                    Toast.makeText(PhotoDetailActivity.this, R.string.set_wallpaper_unsuccess,
                            Toast.LENGTH_SHORT).show();
                    dismissProgressDlg();
                    break;
                case SET_WALLPAPER_FINISH_NOT_AVAILABLE:
                    Toast.makeText(PhotoDetailActivity.this, R.string.set_wallpaper_not_available,
                            Toast.LENGTH_SHORT).show();
                    dismissProgressDlg();
                    break;
                default:
                    break;
            }
        }
    };

    protected PanelMenu mPanelMenu = null;

    /**
     * Handles the list loader's outcome: a failure with an optional message, a finished
     * list, or a missing SD card. Every case falls through to hiding the loading
     * dialog.
     */
    protected PhotoHandler mHandler = new PhotoHandler() {
        @Override
        public synchronized void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_LOAD_PHOTO_LIST_FAIL:
                    Log.e(TAG, "MSG_LOAD_PHOTO_LIST_FAIL");
                    updatePage();
                    String message = (String) msg.obj;
                    if (message != null) {
                        Log.e(TAG, "error message = " + message);
                        showErrorDlg(null, message);
                    }
                    break;
                case MSG_LOAD_PHOTO_LIST_FINISH:
                    Log.d(TAG, "MSG_LOAD_PHOTO_LIST_FINISH -- start thread now - size="
                            + mPhotoList.size());
                    updatePage();
                    // Clamps the subclass start index into the list: with 5 photos, 7 becomes 4
                    // and -3 becomes 0. On an empty list, 0 becomes -1, and requestFocus then
                    // finds no photo at -1.
                    int startPos = getPhotoStartIndex();
                    if (startPos < 0) {
                        startPos = 0;
                    } else if (startPos >= mPhotoList.size()) {
                        startPos = mPhotoList.size() - 1;
                    }
                    // Adapters are refreshed before requestFocus so the selection lands on items
                    // the galleries already know about.
                    notifyDataSetChanged();
                    requestFocus(startPos, true);
                    break;
                case MSG_ERROR_NO_SDCARD:
                    Log.e(TAG, "MSG_ERROR_NO_SDCARD");
                    showNoSDCardDialog();
                    break;
                default:
                    break;
            }
            // Runs for every message, including unknown ones, so the loading dialog shown by
            // loadPhotoList is always closed here.
            showProgressDlg(false);
        }
    };

    /**
     * Runs on DeletePhotoTask's background thread; only a true result removes the photo from
     * mPhotoList and moves the selection.
     */
    protected abstract boolean onDeletePhoto(PhotoInfo mPhotoInfo);
    protected abstract PhotoInfo createPhotoInfo();
    /**
     * Read once the list has loaded; mHandler clamps the value into range before selecting it.
     */
    protected abstract int getPhotoStartIndex();

    /**
     * When false, onCreate skips the mount check and showNoSDCardDialog shows nothing.
     */
    protected abstract boolean isSupportSDCardChecking();

    /**
     * Called only with a non-null photo, from showPhotoDetailDlg.
     */
    protected abstract void onShowPhotoDetailDlg(PhotoInfo photoInfo);

    /**
     * Called on every selection change with the new index, and with (null, -1) after the last
     * photo is deleted.
     */
    protected abstract void onUpdatePhotoInfo(PhotoInfo photoInfo, int position);

    /**
     * Called from the thread started by showTakenPlaceThread, not from the UI thread.
     */
    protected abstract void showTakenPlace(String takenPlace);

    /**
     * Runs on PhotoListLoaderTask's background thread when no backup list exists; on this branch
     * this class sends no finish message itself.
     */
    protected abstract void onLoadPhotoInfoList();

    protected abstract boolean onSavePhotoSpecification(PhotoInfo photoInfo, int position);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // this must be called before: setContentView
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before the super call and before setContentView, as
        // the existing comment requires.
        super.onCreate(savedInstanceState);
        // The static index is reset on every new instance so a value from an earlier screen is not
        // reused.
        currentIndex = -1;
        // A fixed pool of five threads for cache saving; it is never recreated once
        // shutDownThreads stops it.
        mThreadSavingExecutor = Executors.newFixedThreadPool(5);
        /* To remove status bar */
        getWindow().setGravity(Gravity.FILL);
        // Together with the no-title feature this hides the status bar, giving the galleries the
        // whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setupView looks up views from this layout, and updateOrientation depends on fields that
        // setupView assigns, so these three calls must stay in this order.
        setContentView(R.layout.photo_detail);
        setupView();
        updateOrientation();

        // If checking is supported and no card is mounted, only the dialog is shown: the list is
        // not loaded, and neither the SD listener nor the package receiver is registered, which is
        // why onDestroy null-checks mSDCardUtil.
        if (isSupportSDCardChecking() && !SDCardUtil.checkSDCardMounted()) {
            showNoSDCardDialog();
        } else {
            Drawable bg = ThemeController.getThemeBackground(getApplicationContext());
            getWindow().setBackgroundDrawable(bg);
            loadPhotoList();
            initSDCardUtil();

            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            intentFilter.addDataScheme("package");
            // Package-added events for the "package" data scheme reach br, which prints only when
            // isInFront is set.
            registerReceiver(br, intentFilter);
        }

    }

    /**
     * Sets both title views; updateOrientation hides the portrait one in landscape, so the shown
     * title stays correct after rotation.
     */
    public void setAlbumTitle(final String title) {
        mMailTitlePort.setText(title);
        mMailTitleLand.setText(title);
    }
    
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }
    

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // The mini toast is cancelled so it does not stay on screen once the activity is no longer
        // in front.
        mToastMini.cancel();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * mForceStopLoading is set before views and memory are cleaned, so loader calls arriving
     * during cleanup return early instead of decoding into a cleared list.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy -- finish now");
        super.onDestroy();
        isInFront = false;
        if (mSDCardUtil != null) {
            mSDCardUtil.unRegistryMediaReceiver();
            unregisterReceiver(br);
        }
        mForceStopLoading = true;
        cleanViews();
        clearMemory();
    }

    /**
     * Also called from onBackAction, so it can run twice; the second pass finds the list already
     * empty. Each photo's pending decodes are cancelled before its data is cleaned, and the static
     * backup is dropped first.
     */
    protected void clearMemory() {
        clearPhotoListBackUp();
        int count = 0;
        if (mPhotoList != null) {
            for (PhotoInfo photoInfo : mPhotoList) {
                if (photoInfo != null) {
                    count++;
                    photoInfo.requestCancelDecodeLargeBitmap();
                    photoInfo.requestCancelDecodeSmallBitmap();
                    photoInfo.cleanAll();
                }
            }
            mPhotoList.clear();
        }
        Log.d(TAG, "clear memory OK, total photos cleaned=" + count);
    }

    /**
     * In full screen, the menu key toggles the panel menu instead of the options menu. Back first
     * closes an open edit toolbar, otherwise it returns to normal mode; both cases consume the
     * key. In normal mode back runs onBackAction and returns false, so the default back handling
     * still runs.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;
        if (mIsFullScreen && keyCode == KeyEvent.KEYCODE_MENU) {

            processFullScreen();
            result = true;

        } else if (mIsFullScreen && keyCode == KeyEvent.KEYCODE_BACK) {
            result = checkShowingToolbarEdit();

            if (!result) {
                showNormalMode();
                result = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction();
        }

        return result;

    }

    /**
     * Overwritten by onPrepareOptionsMenu and onPreparePanelMenu, which derive the flag from
     * whether a photo is selected.
     */
    protected void setEnableDeleteFunc(final boolean isEndableDeleteFunc) {
        mIsEndableDeleteFunc = isEndableDeleteFunc;
    }

    /**
     * True only when a photo is selected, its large thumbnail state is LOAD_OK and the large
     * bitmap is non-null; rotate, resize, wallpaper, print and the plugin entries are enabled only
     * then.
     */
    protected boolean checkPhotoLoadedOkOrNot() {
        boolean ok = false;
        PhotoInfo photoInfo = getSelectedPhotoInfo();
        if (photoInfo == null) {
            Log.e(TAG, "checkEnableEditPhoto->photoInfo is null");
        } else {
            EThumbnailState state = photoInfo.getThumbnailLargeState();
            if (state != EThumbnailState.LOAD_OK) {
                Log.e(TAG, "checkEnableEditPhoto->photoInfo is not OK, waiting");
            } else {
                Bitmap bitmap = photoInfo.getThumbnailBitmapLarge();
                if (bitmap == null) {
                    Log.e(TAG, "checkEnableEditPhoto->photoInfo thumbnail bitmap large is null, false.");
                } else {
                    ok = true;
                }
            }
        }

        return ok;
    }

    /**
     * Panel-menu counterpart of onPrepareOptionsMenu: delete and details follow whether a photo is
     * selected, and edit items and plugin entries follow checkPhotoLoadedOkOrNot. The panel has no
     * print item, so print is not handled here.
     */
    @Override
    public void onPreparePanelMenu(PanelMenu menu) {
        boolean isEnabledDetail = false;
        PhotoInfo photoInfo = getSelectedPhotoInfo();
        if (photoInfo == null) {
            mIsEndableDeleteFunc = false;
            isEnabledDetail = false;
        } else {
            mIsEndableDeleteFunc = true;
            isEnabledDetail = true;
        }

        Log.d(TAG, "onPrepareOptionsMenu mIsEndableDeleteFunc " + mIsEndableDeleteFunc);

        if (menu != null && menu.findItem(MENU_DELETE) != null) {
            menu.findItem(MENU_DELETE).setEnabled(mIsEndableDeleteFunc);
        }

        boolean isOKForEdit = checkPhotoLoadedOkOrNot();
        if (menu != null && menu.findItem(MENU_ROTATE) != null) {
            menu.findItem(MENU_ROTATE).setEnabled(isOKForEdit);
            Log.d("-->", menu.findItem(MENU_ROTATE).getTitle());
        }

        if (menu != null && menu.findItem(MENU_SET_WALLPAPER) != null) {
            menu.findItem(MENU_SET_WALLPAPER).setEnabled(isOKForEdit);
        }
        if (menu != null && menu.findItem(MENU_RESIZE) != null) {
            menu.findItem(MENU_RESIZE).setEnabled(isOKForEdit);
        }

        if (menu != null && menu.findItem(MENU_DETAIL) != null) {
            menu.findItem(MENU_DETAIL).setEnabled(isEnabledDetail);
        }

        
        setEnableUploadPanelMenus(menu, isOKForEdit);
    }
    
    /**
     * Ids start at MENU_SHARE_ID and grow by the loop index each time, so three plugins get 1792,
     * 1793 and 1795. Each id is stored on its AppInfo so that a later selection can be matched
     * back to the plugin, and every entry starts enabled only if the current photo is loaded.
     */
    private void checkRelatedUploadPluginInstallYet(Menu menu){
        Log.d(TAG, "-->checkRelatedUploadPluginInstallYet");
        int id = MENU_SHARE_ID;
        installedPlugins = PluginManager.searchUploadPlugins(getApplicationContext());
        
        for (int i = 0; i < installedPlugins.size(); i++) {
            id += i;
            installedPlugins.get(i).setId(id);
            ShareMenu = menu.addSubMenu(MENU_GROUP_ID_NORMAL, MENU_ID_SHARE, Menu.NONE, R.string.menu_share).setIcon(R.drawable.ic_menu_share);
            ShareMenu.add(MENU_GROUP_ID_NORMAL, id, Menu.FIRST, installedPlugins.get(i).getLabelActivity())
                .setEnabled(checkPhotoLoadedOkOrNot())
                .setIcon(installedPlugins.get(i).getIconApp());

            Log.d(TAG, "-->checkRelatedUploadPluginInstallYet-->id"+ id + "-->setID : " + installedPlugins.get(i).getId());
        }

    }
    
    /**
     * Same id scheme as the options menu, with panel items built from each plugin's label and
     * icon. installedPlugins is replaced on every build, so the ids of the most recently built
     * menu are the ones matched.
     */
    private void checkRelatedUploadPluginInstallPanelMenuYet(PanelMenu menu){
        Log.d(TAG, "-->checkRelatedUploadPluginInstallYet");
        int id = MENU_SHARE_ID;
        installedPlugins = PluginManager.searchUploadPlugins(getApplicationContext());
        for (int i = 0; i < installedPlugins.size(); i++) {
            id += i;
            installedPlugins.get(i).setId(id);
            PanelMenuItem mnShare = new PanelMenuItem(this, id, installedPlugins.get(i).getLabelActivity(), installedPlugins.get(i).getIconActivity());
            menu.add(mnShare, 1, -1);

            Log.d(TAG, "-->checkRelatedUploadPluginInstallYet-->id"+ id + "-->setID : " + installedPlugins.get(i).getId());
        }

    }
    
    /**
     * Enables or disables plugin entries through the ids stored in installedPlugins; does nothing
     * before any menu has been built.
     */
    private void setEnableUploadMenus(Menu menu, boolean enable){
        if (installedPlugins == null) return;
        for (int i = 0; i < installedPlugins.size(); i ++ ){
            int id = installedPlugins.get(i).getId();
            if (menu.findItem(id) != null){
                menu.findItem(id).setEnabled(enable);
            }
        }
          

    }
    
    /**
     * Panel version of setEnableUploadMenus; a missing id only logs.
     */
    private void setEnableUploadPanelMenus(PanelMenu menu, boolean enable){
        if (installedPlugins == null) return;
        for (int i = 0; i < installedPlugins.size(); i ++ ){
            int id = installedPlugins.get(i).getId();
            Log.d("", "->find Menu item in Panel Menu with ID : " + id);
            if (menu.findItem(id) != null){
                menu.findItem(id).setEnabled(enable);
            } else {
                Log.d("", "->find Menu item in Panel Menu --> null");
            }
        }
          

    }
    
    /**
     * Lets a subclass hide every plugin entry and the Share parent in the options menu; the items
     * stay in the menu but become invisible.
     */
    protected void hideUploadPluginMenu(Menu menu){
        if (installedPlugins == null) return;
        for (int i = 0; i < installedPlugins.size(); i ++ ){
            int id = installedPlugins.get(i).getId();
            if (menu.findItem(id) != null){
                menu.findItem(id).setVisible(false);
            } else {
                Log.d("", "->find Menu item in Panel Menu --> null");
            }
        }
        if (menu.findItem(MENU_ID_SHARE) != null){
            menu.findItem(MENU_ID_SHARE).setVisible(false);
        }
          

    }
    
    /**
     * Panel version: entries are set to GONE. The panel has no Share parent item, so only the
     * plugin entries are hidden.
     */
    protected void hideUploadPluginPanelMenu(PanelMenu menu){
        if (installedPlugins == null) return;
        for (int i = 0; i < installedPlugins.size(); i ++ ){
            int id = installedPlugins.get(i).getId();
            if (menu.findItem(id) != null){
                Log.d("", "-->checkRelatedUploadPluginInstallYet--> find id :" + id);
                menu.findItem(id).setVisibility(View.GONE);
            } else {
                Log.d("", "->find Menu item in Panel Menu --> null");
            }
        }
          

    }
    
    /**
     * Dispatches a selected id to a plugin. On a match it sends the selected photo's path, as a
     * one-element string list under "PATH_LIST", to the plugin's intent with the upload-service
     * action, and returns true so the caller skips its own switch. Returns false when no plugin
     * owns the id or none are loaded.
     */
    private boolean findUploadPluginMenuItem(int id){
        boolean ok = false;
        Log.d("", "-->findUploadPluginMenuItem");
        if (installedPlugins == null) ok = false;
        else {
            for (AppInfo app : installedPlugins) {
                Log.d("", "-->findUploadPluginMenuItem--> check id of a plugin "+app.getId() + " vs "+id);
                if (app.getId() == id) {
                    Log.d("", "-->findUploadPluginMenuItem equal");
                    ArrayList<String> mPATH_LIST = new ArrayList<String>();
                    mPATH_LIST.add(getSelectedPhotoInfo().getFilePath());
                    Log.d(TAG, "====>" + mPATH_LIST.get(0).toString());
                    Intent t = app.getIntent();
                    // The fixed action replaces whatever action the plugin's stored intent
                    // carried.
                    t.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
                    t.putExtra("PATH_LIST", mPATH_LIST);
                    startActivity(t);
                    ok = true;
                    break;
                } else
                    ok = false;
            }
        }
        
        return ok;
    }
    
    /**
     * Runs before every display of the options menu, so enabled states follow the current photo's
     * load state at that moment rather than at creation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isEnabledDetail = false;
        PhotoInfo photoInfo = getSelectedPhotoInfo();
        if (photoInfo == null) {
            mIsEndableDeleteFunc = false;
            isEnabledDetail = false;
        } else {
            mIsEndableDeleteFunc = true;
            isEnabledDetail = true;
        }

        Log.d(TAG, "onPrepareOptionsMenu mIsEndableDeleteFunc " + mIsEndableDeleteFunc);

        if (menu != null && menu.findItem(MENU_DELETE) != null) {
            menu.findItem(MENU_DELETE).setEnabled(mIsEndableDeleteFunc);
        }

        boolean isOKForEdit = checkPhotoLoadedOkOrNot();
        if (menu != null && menu.findItem(MENU_ROTATE) != null) {
            menu.findItem(MENU_ROTATE).setEnabled(isOKForEdit);
        }

        if (menu != null && menu.findItem(MENU_SET_WALLPAPER) != null) {
            menu.findItem(MENU_SET_WALLPAPER).setEnabled(isOKForEdit);
        }
        if (menu != null && menu.findItem(MENU_RESIZE) != null) {
            menu.findItem(MENU_RESIZE).setEnabled(isOKForEdit);
        }

        if (menu != null && menu.findItem(MENU_DETAIL) != null) {
            menu.findItem(MENU_DETAIL).setEnabled(isEnabledDetail);
        }

        if (menu != null && menu.findItem(MENU_ID_PRINT) != null) {
            menu.findItem(MENU_ID_PRINT).setEnabled(isOKForEdit);
        }

        setEnableUploadMenus(menu, isOKForEdit);
        
        return super.onPrepareOptionsMenu(menu);
        
    }

    /**
     * Only FATHER_MODE gets delete, print, rotate, resize, wallpaper and the plugin entries; every
     * mode gets Details. Enabled states set here are refreshed later by onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isOKForEdit = checkPhotoLoadedOkOrNot();
        Log.d(TAG, "onCreateOptionsMenu mIsEndableDeleteFunc " + mIsEndableDeleteFunc
                + ", isOkFor edit = " + isOKForEdit);
        if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {

            menu.add(MENU_GROUP_ID_NORMAL, MENU_DELETE, Menu.NONE,
                    getString(R.string.menu_delete)).setIcon(android.R.drawable.ic_menu_delete)
                    .setEnabled(mIsEndableDeleteFunc);

            menu.add(MENU_GROUP_ID_NORMAL, MENU_ID_PRINT, Menu.NONE,
                    getString(R.string.menu_print)).setIcon(R.drawable.ic_print)
                    .setEnabled(checkPhotoLoadedOkOrNot());

            menu.add(MENU_GROUP_ID_NORMAL, MENU_ROTATE, 2, getString(R.string.menu_rotate)).setIcon(
                    android.R.drawable.ic_menu_rotate).setEnabled(isOKForEdit);

            menu.add(MENU_GROUP_ID_NORMAL, MENU_RESIZE, 2, getString(R.string.menu_resize)).setIcon(
                    R.drawable.ic_menu_resize).setEnabled(isOKForEdit);

            menu.add(MENU_GROUP_ID_NORMAL, MENU_SET_WALLPAPER, 1,
                    getString(R.string.menu_set_wallpaper)).setIcon(
                    android.R.drawable.ic_menu_set_as);
            
            checkRelatedUploadPluginInstallYet(menu);
        }
        
        menu.add(MENU_GROUP_ID_NORMAL, MENU_DETAIL, 3, getString(R.string.menu_details)).setIcon(
                android.R.drawable.ic_menu_info_details);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both toolbar checks run before the switch, and each one closes an open toolbar and restores
     * its original bitmap. So choosing Rotate while the rotate toolbar is open only closes it:
     * result_rotate is true and onOptionMenuRotate is skipped. A plugin id returns early, before
     * the switch and before the super call.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result_resize = checkShowingToolbarResize();
        boolean result_rotate = checkShowingToolbarRotate();
        boolean result = findUploadPluginMenuItem(item.getItemId());
        if (result) return true;
        switch (item.getItemId()) {
            case MENU_SET_WALLPAPER:
                showSettingWallpaperProgressDlg(this);
                onSetWallPaper();

                break;
            case MENU_DETAIL:
                showPhotoDetailDlg();
                break;
            case MENU_DELETE:
                showConfirmDeleteDlg();
                break;
            case MENU_ROTATE:

                if (!result_rotate) {
                    onOptionMenuRotate();
                }
                break;
            case MENU_RESIZE:

                if (!result_resize) {
                    onOptionMenuResize();
                }
                break;
            // Prints through onPrint when the print app is installed; otherwise asks the user to
            // install it, and br prints after installation.
            case MENU_ID_PRINT:
                if (appInstalled("com.soldarix.starprint")) {
                    onPrint(mPhotoList.get(mCurrentPosInTotalList));
                } else {
                    linkToGooglePlay();
                }

                break;

            default:
                break;
        }

        // The superclass also sees every item, including the ones already handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The wallpaper is set off the UI thread. A missing card reports failure without trying, and
     * the caller must show the progress dialog first, because every outcome dismisses it through
     * mHandler2.
     */
    protected void onSetWallPaper() {
        Log.d("set wallpaper", "---START on SetWallPaper");

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!SDCardUtil.checkSDCardMounted()) {
                    mHandler2.sendEmptyMessage(SET_WALLPAPER_FINISH_FAIL);
                } else {
                    boolean result = ControllerUtil
                            .setWallpaper(PhotoDetailActivity.this, getSelectedPhotoInfo());
                    if (result) {
                        mHandler2.sendEmptyMessage(SET_WALLPAPER_FINISH_OK);
                    } else {
                        mHandler2.sendEmptyMessage(SET_WALLPAPER_FINISH_FAIL);
                    }

                }
            }
        }).start();
    }

    /**
     * Any dialog still showing is closed before a new non-cancelable one replaces it, so only the
     * newest dialog is referenced and later dismissed.
     */
    protected void showSettingWallpaperProgressDlg(final Context ct) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

        mProgressDialog = new ProgressDialog(ct);
        mProgressDialog.setMessage(getString(R.string.msg_setting_wallpaper));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    /**
     * Does nothing when the dialog is null or already closed, so repeated result messages are
     * harmless.
     */
    private void dismissProgressDlg() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Items must exist before buildLayout lays them out; the layout is then attached to the panel
     * container and this activity becomes the item listener.
     */
    protected void loadPanelMenu() {
        mPanelMenu = new PanelMenu(getApplicationContext());
        onCreatePanelMenu(mPanelMenu);
        mPanelMenu.buildLayout();
        mPanelMenu.setLayoutParent(mPanel_menu_view);
        mPanelMenu.setOnPanelItemListener(this);
    }
    /**
     * Subclasses may override this to change the panel contents; FATHER_MODE adds the edit items
     * and plugin entries, and Details is always added.
     */
    protected void onCreatePanelMenu(PanelMenu menu){
        Log.d(TAG, "onCreatePanelMenu");
        if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
            PanelMenuItem mnDelete = new PanelMenuItem(this, MENU_DELETE, getString(R.string.menu_delete), getResources().getDrawable(android.R.drawable.ic_menu_delete));
            menu.add(mnDelete, 0, 0);
            
            PanelMenuItem mnRotate = new PanelMenuItem(this, MENU_ROTATE, getString(R.string.menu_rotate), getResources().getDrawable(android.R.drawable.ic_menu_rotate));
            menu.add(mnRotate, 0, 1);

            PanelMenuItem mnResize = new PanelMenuItem(this, MENU_RESIZE, getString(R.string.menu_resize), getResources().getDrawable(R.drawable.ic_menu_resize));
            menu.add(mnResize, 0, 2);

            PanelMenuItem mnSetWallPaper = new PanelMenuItem(this, MENU_SET_WALLPAPER, getString(R.string.menu_set_wallpaper), getResources().getDrawable(android.R.drawable.ic_menu_set_as));
            menu.add(mnSetWallPaper, 0, 4);
            
            checkRelatedUploadPluginInstallPanelMenuYet(menu);
        }  
        PanelMenuItem mnDetail = new PanelMenuItem(this, MENU_DETAIL, getString(R.string.menu_details), getResources().getDrawable(android.R.drawable.ic_menu_info_details));
        menu.add(mnDetail, 2, 0);
    }
    /**
     * The panel and back icon are hidden before any action starts. Unlike the options path, no
     * toolbar check runs first, so Rotate and Resize toggle through
     * onOptionMenuRotate/onOptionMenuResize themselves.
     */
    @Override
    public void onPanelItemSelected(PanelMenuItem item) {
        mPanelMenu.hide();
        mPanel_back_icon.setVisibility(View.GONE);
        boolean result = findUploadPluginMenuItem(item.getId());
        if ( ! result){
            switch (item.getId()) {
                case MENU_SET_WALLPAPER:
                    showSettingWallpaperProgressDlg(this);
                    onSetWallPaper();

                    break;
                case MENU_DETAIL:
                    showPhotoDetailDlg();
                    break;
                case MENU_DELETE:
                    showConfirmDeleteDlg();
                    break;
                case MENU_ROTATE:
                    onOptionMenuRotate();
                    break;
                case MENU_RESIZE:
                    onOptionMenuResize();
                    break;  
                default:
                    break;
            }
        }
    }

    /**
     * In full screen the layout is left as is and only an open quick menu is dismissed; otherwise
     * updateOrientation rebuilds the panels for the new orientation. The large gallery is told
     * which case applies.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (mIsFullScreen) {
            if (mPanelMenu.isShowQuickMenu()){
                mPanelMenu.dismissQuickMenu();
            }
            mGalleryLarge.setImageWithOrientationChanged(true);
        } else {
            mGalleryLarge.setImageWithOrientationChanged(false);
            updateOrientation();
        }
    }

    /**
     * Clean all Views that may hold Bitmap and Drawable objects
     */
    protected void cleanViews() {
        // Recycles the whole window tree first, then each gallery child. Large items using
        // ImageViewAvoidRecycled are fully cleaned, but small ones only lose their drawing cache;
        // other image views have their drawable cleaned and detached. Any exception is printed and
        // swallowed, so onDestroy still reaches clearMemory.
        try {
            Log.d(TAG, "start clean views");
            RecycleUtils.recycle(getWindow().getDecorView()); // cleanup the whole window
            int countLarge = mGalleryLarge.getChildCount();
            int i;
            for (i = 0; i < countLarge; i ++) {
                View viewLarge = mGalleryLarge.getChildAt(i);
                if (viewLarge != null && viewLarge instanceof PhotoGridViewItem) {
                    Log.d(TAG, "view large is " + viewLarge);
                    if (((PhotoGridViewItem) viewLarge).mImageView instanceof ImageViewAvoidRecycled) {
                        ImageViewAvoidRecycled imageView = (ImageViewAvoidRecycled) ((PhotoGridViewItem) viewLarge).mImageView;
                        imageView.clean();
                    } else {
                        Drawable drawable = ((PhotoGridViewItem) viewLarge).mImageView.getDrawable();
                        DrawableUtil.cleanDrawable(drawable);
                        ((PhotoGridViewItem) viewLarge).mImageView.setImageDrawable(null);
                        ((PhotoGridViewItem) viewLarge).mImageView.destroyDrawingCache();
                    }
                    Log.d(TAG, "cleaned large item view at " + i);

                }
            }
            
            int countSmall = mGallerySmall.getChildCount();
            for (i = 0; i < countSmall; i ++) {
                View viewSmall = mGallerySmall.getChildAt(i);
                if (viewSmall != null && viewSmall instanceof PhotoGridViewItem) {
                    Log.d(TAG, "view small is " + viewSmall);
                    if (((PhotoGridViewItem) viewSmall).mImageView instanceof ImageViewAvoidRecycled) {
                        ImageViewAvoidRecycled imageView = (ImageViewAvoidRecycled) ((PhotoGridViewItem) viewSmall).mImageView;
                        imageView.destroyDrawingCache();
                    } else {
                        Drawable drawable = ((PhotoGridViewItem) viewSmall).mImageView.getDrawable();
                        DrawableUtil.cleanDrawable(drawable);
                        ((PhotoGridViewItem) viewSmall).mImageView.setImageDrawable(null);
                        ((PhotoGridViewItem) viewSmall).mImageView.destroyDrawingCache();
                    }
                    Log.d(TAG, "cleaned small item view at " + i);
                }
            }

            
            mGalleryLarge.destroyDrawingCache();
            mGallerySmall.destroyDrawingCache();
           
            
            // Adapters are refreshed after their views are cleared so the galleries stop referring
            // to the detached drawables.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards the abstract hook so subclasses never receive null.
     */
    protected void showPhotoDetailDlg() {
        PhotoInfo photoInfo = getSelectedPhotoInfo();
        if (photoInfo == null) {
            Log.e(TAG, "photoInfo is null, cannot show photo detail dialog");
        } else {
            onShowPhotoDetailDlg(photoInfo);
        }
    }

    /**
     * The dialog is not cancelable, so only OK, which deletes, or Cancel closes it.
     */
    protected void showConfirmDeleteDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.menu_delete))
                .setMessage(getString(R.string.msg_delete_photo))
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                deletePhoto();
                            }
                        }).setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        builder.show();
    }

    /**
     * Deletes the photo at the current index; a null entry only shows the failure toast.
     */
    private void deletePhoto() {
        PhotoInfo photoInfo = mPhotoList.get(mCurrentPosInTotalList);
        if (photoInfo == null) {
            Log.e(TAG, "delete photo -> photo info is null");
            showToastMsg(getString(R.string.msg_delete_fail));
        } else {
            deletePhoto(photoInfo);
        }
    }

    /**
     * The progress dialog is shown before the task starts and closed in its onPostExecute,
     * whatever the result.
     */
    protected void deletePhoto(PhotoInfo photoInfo) {
        showProgressDeleteDlg(true);
        new DeletePhotoTask(photoInfo).execute();
    }

    /**
     * Returns null only for an empty or null list; otherwise the current index is used without the
     * range check that getPhotoInfo applies.
     */
    protected PhotoInfo getSelectedPhotoInfo() {
        return mPhotoList != null && mPhotoList.size() > 0 ? mPhotoList.get(mCurrentPosInTotalList)
                : null;
    }

    protected int getSelectedPosition() {
        return mCurrentPosInTotalList;
    }

    /**
     * Created once and reused; showing an already visible dialog first dismisses it, so only one
     * instance is ever on screen.
     */
    protected void showProgressDeleteDlg(boolean isShown) {
        if (mProgressDeleteDlg == null) {
            mProgressDeleteDlg = new ProgressDialog(this);
            mProgressDeleteDlg.setCancelable(false);
            mProgressDeleteDlg.setTitle(getString(R.string.title_delete_progress));
            mProgressDeleteDlg.setMessage(getString(R.string.msg_delete_progress));
        }

        if (isShown) {
            if (mProgressDeleteDlg.isShowing()) {
                mProgressDeleteDlg.dismiss();
            }
            mProgressDeleteDlg.show();
        } else {

            mProgressDeleteDlg.dismiss();
        }
    }

    /**
     * Does nothing when the message is null.
     */
    protected void showErrorDlg(final String title, final String message) {
        if (message != null) {
            // the title is not used, the dialog is shown without it
            mAlertDlg.showErrorDlg(null, message);
        }
    }

    /**
     * A non-cancelable error dialog whose only button opens the top screen and finishes this
     * activity, so the user cannot stay here without a card.
     */
    private void initNoSDCardDialog() {
        // init no sdcard dialog
        mAlertNoSDCardDlg = new AlertDialog.Builder(this).create();
        mAlertNoSDCardDlg.setIcon(android.R.drawable.ic_dialog_alert);
        mAlertNoSDCardDlg.setTitle(getString(R.string.title_error));
        mAlertNoSDCardDlg.setMessage(getString(R.string.msg_no_sdcard));
        mAlertNoSDCardDlg.setCancelable(false);

        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                YubeePhotoFrame.startTopScreen(PhotoDetailActivity.this);
                finish();
            }
        };
        mAlertNoSDCardDlg.setButton(getString(R.string.text_top_screen), listener1);
    }

    /**
     * Built lazily on first use and never shown twice at once, since an SD unmount can arrive more
     * than once.
     */
    protected void showNoSDCardDialog() {
        if (isSupportSDCardChecking()) {
            if (mAlertNoSDCardDlg == null) {
                initNoSDCardDialog();
            }

            if (!mAlertNoSDCardDlg.isShowing()) {
                mAlertNoSDCardDlg.show();
            }
        }
    }

    /**
     * The previous toast is cancelled first, so quick successive messages replace each other
     * instead of queueing.
     */
    @Override
    protected void showToastMsg(final String message) {
        if (message != null) {
            mToastMini.cancel();
            mToastMini.show(message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Refreshes both galleries; synchronized on the activity, the same lock that the thumbnail
     * loader methods hold.
     */
    protected synchronized void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged");
        if (mPhotoDetailSmallAdapter != null) {
            mPhotoDetailSmallAdapter.notifyDataSetChanged();
        }
        if (mGalleryLarge != null) {
            mGalleryLarge.notifyDataSetChanged();
        }

    }

    /**
     * Refreshes only the small strip, leaving the large gallery's views untouched.
     */
    protected synchronized void notifySmallGalleryDataSetChanged() {
        Log.d(TAG, "notifySmallGalleryDataSetChanged");
        if (mPhotoDetailSmallAdapter != null) {
            mPhotoDetailSmallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the refresh instead of making it directly, so it can be called from any thread; the
     * synchronized lock covers only the posting.
     */
    protected synchronized void notifyLargeGalleryDataSetChanged() {
        Log.d(TAG, "notifyLargeGalleryDataSetChanged");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // must be executeed inside UIT thread
                if (mGalleryLarge != null) {
                    mGalleryLarge.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Order matters: the dialog helper and both galleries are set up before the title bar, the
     * width ratio is computed before any layout work, and the panel menu comes last because it
     * attaches to mPanel_menu_view.
     */
    protected void setupView() {
        mPhotoInfoLayout = (LinearLayout) findViewById(R.id.linear_layout_photo_info);
        // init title (one title - same for all photos)
        mMailTitlePort = (TextView) findViewById(R.id.mail_title_port);
        mMailTitleLand = (TextView) findViewById(R.id.mail_title_land);

        // Alert dialog
        mAlertDlg = new AlertCustomDialog(this);
        // Init gallery large
        setupGalleryLarge();

        // Setup Gallery Small
        setupGallerySmall();

        mToastMini = new ToastMini(this);

        // setup custom TitleBar
        mTitleBar = (TitleBar) findViewById(R.id.photo_detail_navi_bar);
        mTitleBar.setBackgroundColor(0);
        
        mLargeThumbnailLayout = (LinearLayout) findViewById(R.id.photodetail_large_item_layout);
        
        // width ratio of the large layout, taken from the weights of large layout and photo info layout
        LinearLayout.LayoutParams paramLeft = (LinearLayout.LayoutParams) mLargeThumbnailLayout.getLayoutParams();
        LinearLayout.LayoutParams paramRight = (LinearLayout.LayoutParams) mPhotoInfoLayout.getLayoutParams();
        // With weights 2 and 1 the ratio becomes 2/3, about 0.667; if both weights are 0, the
        // default ratio is kept to avoid dividing by zero.
        if ((paramLeft.weight + paramRight.weight) > 0){
            LARGE_ITEM_LAYOUT_WIDTH_RATIO = paramLeft.weight / (paramLeft.weight + paramRight.weight);
        }
        
        setupRotateView();
        setupResizeView();

        Log.d(TAG, "large thumbnail layout ratio width = " + LARGE_ITEM_LAYOUT_WIDTH_RATIO);
        mPanel_menu_view = (LinearLayout) findViewById(R.id.panel_menu);
        mPanel_menu_view.setVisibility(View.GONE);
        
        
        mPanel_back_icon = (ImageView) findViewById(R.id.icon_back_ibtn);
        // In full screen the back icon returns to normal mode; otherwise it runs
        // onClickPanelBackIcon, which subclasses may override.
        mPanel_back_icon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.d("==>", "onClick BACK");
                if (mIsFullScreen == true ){
                    showNormalMode();
                }
                else onClickPanelBackIcon();
            }
        });
        
        showBackIcon(true);
        
        loadPanelMenu();
        
    }

    /**
     * The default on-screen back behaves like the hardware back key in normal mode.
     */
    protected void onClickPanelBackIcon() {
        onBackAction();
    }

    /**
     * Loaders and thread pools stop before anything is cleared, and the first visible position is
     * stored in the static currentIndex before clearMemory empties the list. No finish call is
     * made here.
     */
    protected void onBackAction() {
        // called by button back on screen or back in android phone
        stopLoadingThumbnails();
        shutDownThreads();
        currentIndex = getFirstVisiblePosition();
        clearMemory();
    }

    /**
     * Mirrors showFullScreenMode: the back icon returns, the panel menu and the full-screen flag
     * are cleared, the info panels are restored through updateOrientation, the zoom is reset, and
     * the small strip slides back in.
     */
    protected void showNormalMode() {
        mPanel_back_icon.setVisibility(View.VISIBLE);
        mPanel_menu_view.setVisibility(View.GONE);
        mIsFullScreen = false;
        // update visible thumbnail layout
        configLargeThumbnailLayout();

        updateOrientation();

        mGalleryLarge.setOriginalScale();
        showGallerySmallLayout();
    }

    /**
     * Hides the small strip, the portrait title and whichever info panel the current orientation
     * shows, then widens the large layout to fill the screen.
     */
    protected void showFullScreenMode() {

        mPanel_menu_view.setVisibility(View.GONE);
        mPanel_back_icon.setVisibility(View.GONE);
        mIsFullScreen = true;
        hideGallerySmallLayout();
        mMailTitlePort.setVisibility(View.GONE);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            hidePhotoInfoLayout(true);
        else
            hidePhotoInfoLayout(false);

        configLargeThumbnailLayout();

    }

    /**
     * Slides the panel out by a fixed 480 pixels, right in landscape and down in portrait, then
     * sets it GONE; the animation plays on the view as it is removed.
     */
    private void hidePhotoInfoLayout(boolean isLandscape) {
        if (isLandscape) {
            TranslateAnimation anim = new TranslateAnimation(0, 480, 0, 0);
            anim.setDuration(ANIMATION_DELAY);
            mPhotoInfoLayout.startAnimation(anim);
            mPhotoInfoLayout.setVisibility(View.GONE);
        } else {
            View view = findViewById(R.id.photo_detail_portrait_photo_info);
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 480);
            anim.setDuration(ANIMATION_DELAY);
            view.startAnimation(anim);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of hidePhotoInfoLayout: the panel becomes visible and slides in from the same
     * 480-pixel offset.
     */
    private void showPhotoInfoLayout(boolean isLandscape) {
        if (isLandscape) {
            TranslateAnimation anim = new TranslateAnimation(480, 0, 0, 0);
            anim.setDuration(ANIMATION_DELAY);
            mPhotoInfoLayout.startAnimation(anim);
            mPhotoInfoLayout.setVisibility(View.VISIBLE);
        } else {
            View view = findViewById(R.id.photo_detail_portrait_photo_info);
            TranslateAnimation anim = new TranslateAnimation(0, 0, 480, 0);
            anim.setDuration(ANIMATION_DELAY);
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the thumbnail strip down out of view before it is set GONE.
     */
    private void hideGallerySmallLayout() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 480);
        anim.setDuration(ANIMATION_DELAY);
        mGalleryItemLayout.startAnimation(anim);
        mGalleryItemLayout.setVisibility(View.GONE);
    }

    /**
     * Slides the thumbnail strip up into view from the same offset.
     */
    private void showGallerySmallLayout() {
        Animation anim = new TranslateAnimation(0, 0, 480, 0);
        anim.setDuration(ANIMATION_DELAY);
        mGalleryItemLayout.startAnimation(anim);
        mGalleryItemLayout.setVisibility(View.VISIBLE);
    }

    protected void showBackIcon(boolean isVisible) {
        if (isVisible){
            mPanel_back_icon.setVisibility(View.VISIBLE);
        } else {
            mPanel_back_icon.setVisibility(View.GONE);
        }
    }
    /**
     * The rotate toolbar saves automatically to a new file instead of overwriting. Each rotation
     * replaces both the large and the small thumbnail, so the strip mirrors the rotated image
     * before it is saved.
     */
    private void setupRotateView(){
        mRotateControls = (RotateControls)findViewById(R.id.photodetail_rotate_controls);
        mRotateControls.setAutoSave(true);
        mRotateControls.setOverwriteSaveFile(false);
        mRotateControls.setOnSaveBitmapListener(this);
        mRotateControls.setOnRotateBitmapChangedListener(new RotateControls.OnRotateBitmapChangedListener() {
            
            @Override
            public void onRotateBitmapChanged(float rotatedValue, Matrix rotatedMatrix,
                    Bitmap rotatedBitmap) {
                Log.d(TAG, "onRotateChanged + rotatedValue=" + rotatedValue);
                getSelectedPhotoInfo().setThumbnailBitmapLarge(rotatedBitmap);
                getSelectedPhotoInfo().setThumbnailBitmapSmall(createSmallThumbnailBitmap(rotatedBitmap));
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Resize changes only the large thumbnail; the small one keeps the old image until a restore
     * or reload.
     */
    private void setupResizeView(){
        mResizeControls = (ResizeControls)findViewById(R.id.photodetail_resize_controls);
        mResizeControls.setAutoSave(true);
        mResizeControls.setOverwriteSaveFile(false);
        mResizeControls.setOnSaveBitmapListener(this);
        mResizeControls.setOnResizeBitmapChangedListener(new ResizeControls.OnResizeBitmapChangedListener() {
            @Override
            public void onResizeBitmapChanged(int resizedPercent, Matrix resizedMatrix,
                    Bitmap resizedBitmap) {
                getSelectedPhotoInfo().setThumbnailBitmapLarge(resizedBitmap);
                notifyLargeGalleryDataSetChanged();
            }
        });
    }

    /**
     * Weight is set to 0 so the width value alone decides the size. Full screen and portrait fill
     * the parent; landscape uses the screen width times the ratio, so 1280 pixels times 0.6296
     * gives 805 pixels after truncation. Full screen also drops the 5-pixel margins.
     */
    private void configLargeThumbnailLayout() {

        
        if (mLargeThumbnailLayout == null) {
            mLargeThumbnailLayout = (LinearLayout) findViewById(R.id.photodetail_large_item_layout);
        }
        ImageResolution mScreenResolution = ImageOperation.getDefaultDisplayResolution(this);
        // calculate ratio (width)
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mLargeThumbnailLayout.getLayoutParams();
        param.weight = 0;
        param.setMargins(5, 5, 5, 5);
        mLargeThumbnailLayout.setLayoutParams(param);

        if (mIsFullScreen) {
            param.width = LinearLayout.LayoutParams.FILL_PARENT;
            param.setMargins(0, 0, 0, 0);
        } else {

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                param.width = LinearLayout.LayoutParams.FILL_PARENT;
            } else {
                param.width = (int) (mScreenResolution.width * LARGE_ITEM_LAYOUT_WIDTH_RATIO);
            }
        }


    }

    /**
     * Landscape shows the side info panel and hides the portrait one and the portrait title;
     * portrait does the opposite. The strip is shown only outside full screen, and the large
     * layout is resized last.
     */
    private void updateOrientation() {

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showPhotoInfoLayout(true);
            mMailTitlePort.setVisibility(View.GONE);
            hidePhotoInfoLayout(false);
        } else {
            hidePhotoInfoLayout(true);
            mMailTitlePort.setVisibility(View.VISIBLE);
            showPhotoInfoLayout(false);
        }

        if (!mIsFullScreen) {
            showGallerySmallLayout();
        }
        configLargeThumbnailLayout();

    }

    /**
     * Subclasses call this with their own info layouts; both are inflated on every call and added
     * to their containers only when the landscape layout inflates.
     */
    protected void setupPhotoInfoLayout(final int layoutIdLandscape, final int layoutIdPortrait) {
        Log.d(TAG, "setupPhotoInfo layout");
        mPagePortrait = (TextView) findViewById(R.id.page_portrait);
        mPage = (TextView) findViewById(R.id.page);

        LayoutInflater inflater = LayoutInflater.from(this);

        View linearLandscapeContentPhotoInfo = inflater.inflate(layoutIdLandscape, null, false);
        View linearPortraitContentPhotoInfo = inflater.inflate(layoutIdPortrait, null, false);

        if (linearLandscapeContentPhotoInfo != null) {

            LinearLayout linerLandscape = (LinearLayout) findViewById(R.id.linear_layout_content_photo_info);
            LinearLayout linerPortrait = (LinearLayout) findViewById(R.id.linear_layout_portrait_content_of_photo_info);

            linerLandscape.addView(linearLandscapeContentPhotoInfo, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            linerPortrait.addView(linearPortraitContentPhotoInfo, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

    }

    /**
     * The gesture detector sees every touch. SimpleOnGestureListener returns false for the
     * gestures overridden here, so the gallery still receives the touches, and the overrides only
     * hide the panel menu as a side effect.
     */
    private void setupGalleryLarge() {

        mGalleryLarge = (BounceGalleryMultiTouch) findViewById(R.id.photodetail_gallery_item);

        mGalleryLargeAdapter = new PhotoDetailLargeAdapter(getApplicationContext(), mPhotoList);

        mGalleryLarge.setFocusable(false);
        mGalleryLarge.setFocusableInTouchMode(false);
        mGalleryLarge.setAddStatesFromChildren(false);
        mGalleryLarge.setAdapter(mGalleryLargeAdapter);

        final GestureDetector gesture = new GestureDetector(new GalleryLargeGesture());
        mGalleryLarge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View arg0, final MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        // Closes any open edit toolbar, points the zoom handling at the new item's image view,
        // records the new index, moves the small strip to match and schedules loading of the large
        // thumbnails. A view that is not a PhotoGridViewItem aborts the update.
        mGalleryLarge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
                Log.d(TAG, "onItemSelected() position=" + position);
                checkShowingToolbarEdit();
                PhotoGridViewItem gridView = null;
                try {
                    gridView = (PhotoGridViewItem) view;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                mGalleryLarge.isFirstTime = true;
                mGalleryLarge.setImageView(gridView.mImageView);
                if (position >= 0 ) {
                    setSelectedIndex(position);
                    requestForcusForSmallGalleryOnly();
                    startLoadingThumbnailsLargeDelay();

                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                Log.d(TAG, "onNothingSelected()=");
            }
        });

        // A tap on the large image enters full screen, or in full screen shows or hides the panel
        // menu.
        mGalleryLarge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position,
                    final long arg3) {
                
                Log.d(TAG, "onItemClick at pos " + position + " is full screen "
                        + mIsFullScreen);
                processFullScreen();
                mGalleryLarge.notifyDataSetChanged();
            }
        });

        updatePage();
    }

    /**
     * Only stores the index; callers refresh the galleries and the page text themselves.
     */
    protected void setSelectedIndex(int index) {
        mCurrentPosInTotalList = index;
    }
    /**
     * Used after the user has moved the large gallery: only the small strip, the info panel and
     * the page counter are updated, so the large gallery is not moved again.
     */
    private void requestForcusForSmallGalleryOnly() {

        mGallerySmall.setSelected(true);
        mGallerySmall.setSelection(mCurrentPosInTotalList);
        mPhotoDetailSmallAdapter.setSelectedPos(mCurrentPosInTotalList);
        mPhotoDetailSmallAdapter.notifyDataSetChanged();
        PhotoInfo photoInfo = getSelectedPhotoInfo();
        onUpdatePhotoInfo(photoInfo, mCurrentPosInTotalList);
        updatePage();
    }


    /**
     * The first tap enters full screen. Later taps toggle the panel menu, and an open rotate or
     * resize toolbar is closed, restoring its original bitmap, before the panel is shown.
     */
    private void processFullScreen() {
        if (!mIsFullScreen) {
            showFullScreenMode();
        } else {
            mPanel_menu_view.setVisibility(View.VISIBLE);
            if (mPanelMenu.isShowing()) {
                mPanelMenu.hide();
                mPanel_back_icon.setVisibility(View.GONE);
            } else {
                if (checkShowingToolbarResize()){
                    mResizeControls.hide();
                }
                if (checkShowingToolbarRotate()){
                    mRotateControls.hide();
                }
                mPanelMenu.show();
                mPanel_back_icon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opening loads the current bitmap and resolution into the toolbar first; closing goes through
     * checkShowingToolbarEdit, which restores a changed bitmap before the hide.
     */
    private void onOptionMenuResize(){
        if (!mResizeControls.isShowing() ){
            updatePhotoEdit();
            mResizeControls.show();
        } else {
            checkShowingToolbarEdit();
            mResizeControls.hide();
        }
    }
    /**
     * Same toggle as resize: a second selection closes the toolbar and restores the original image
     * if it was rotated.
     */
    private void onOptionMenuRotate(){
        if (!mRotateControls.isShowing() ){
            updatePhotoEdit();
            mRotateControls.show();
        } else {
           checkShowingToolbarEdit();
            mRotateControls.hide();
        }
        

    }
    /**
     * The arrows jump the strip by about a screenful. Prev with selection 10 and first visible 7
     * gives a delta of 3, doubled to 6 and reduced to 5 in portrait, so the selection moves to 5,
     * clamped at 0. Next with selection 10 and last visible 13 moves to 15 in portrait, clamped to
     * the last index.
     */
    private void setupGallerySmall() {
        Log.d(TAG, "setupPhotoGallery");
        ImageButton imageButtonPre = (ImageButton) findViewById(R.id.imageButtonPre);
        ImageButton imageButtonNext = (ImageButton) findViewById(R.id.imageButtonNext);
        mGalleryItemLayout = (LinearLayout) findViewById(R.id.linear_layout_gallery);

        mGallerySmall = (Gallery) findViewById(R.id.gallery);

        imageButtonPre.setBackgroundResource(R.drawable.ic_arrow_left);
        imageButtonNext.setBackgroundResource(R.drawable.ic_arrow_right);

        imageButtonPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // check top osition
                int pos = mGallerySmall.getSelectedItemPosition();
                if (pos != 0) {
                    int delta = mGallerySmall.getSelectedItemPosition()
                            - mGallerySmall.getFirstVisiblePosition();
                    delta *= 2;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        delta--;
                    }
                    pos -= delta;
                    if (pos < 0) {
                        pos = 0;
                    }

                    mGallerySmall.setSelection(pos);
                    startLoadingThumbnailsSmallDelay();

                }

            }
        });

        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // check bottom position
                int pos = mGallerySmall.getSelectedItemPosition();
                int size = mPhotoList.size();
                if (pos < size - 1) {
                    int delta = mGallerySmall.getLastVisiblePosition()
                            - mGallerySmall.getSelectedItemPosition();
                    Log.d(TAG, "detal=" + delta);
                    delta *= 2;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        delta--;
                    }
                    pos += delta;
                    if (pos >= size - 1) {
                        pos = size - 1;
                    }
                    mGallerySmall.setSelection(pos);
                    startLoadingThumbnailsSmallDelay();
                }

            }
        });

        mPhotoDetailSmallAdapter = new PhotoDetailSmallAdapter(getApplicationContext(), mPhotoList);

        mGallerySmall.setAdapter(mPhotoDetailSmallAdapter);
        mGallerySmall.setSpacing(5);

        final GestureDetector gesture = new GestureDetector(new GallerySmallGesture());
        mGallerySmall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View arg0, final MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        // Tracks the widest visible span: first 4 and last 9 give 5, kept only if larger than
        // before. Every selection schedules loading of the small thumbnails.
        mGallerySmall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // remember the largest number of visible small items
                int mFirstPos = mGallerySmall.getFirstVisiblePosition();
                int mLastPos = mGallerySmall.getLastVisiblePosition();
                int tmp = mLastPos - mFirstPos;
                mMaxNumberSmallItems = (mMaxNumberSmallItems > tmp ? mMaxNumberSmallItems : tmp);

                startLoadingThumbnailsSmallDelay();

            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {

            }

        });

    }
    
    
    
    /**
     * Feeds the selected photo's large bitmap and file path into both toolbars. If the photo is
     * missing or not fully loaded, each toolbar is hidden and emptied. Resize needs the real image
     * size, so an invalid stored resolution is parsed from the file and saved on the photo first.
     */
    private void updatePhotoEdit(){
        PhotoInfo photoInfo = getSelectedPhotoInfo();
        
        if (mRotateControls != null){
            if (photoInfo != null && photoInfo.getThumbnailLargeState() == EThumbnailState.LOAD_OK){
                mRotateControls.setImageBitmap(photoInfo.getThumbnailBitmapLarge());
                mRotateControls.setImageBitmapFile(photoInfo.getFilePath());
            } else {
                mRotateControls.hide();
                mRotateControls.setImageBitmap(null);
                Log.e(TAG, "updatePhotoEdit fail, photo info is null or load fails");
            }
        }
        
        if (mResizeControls != null){
            if (photoInfo != null && photoInfo.getThumbnailLargeState() == EThumbnailState.LOAD_OK){
                ImageResolution res = photoInfo.getResolution();
                if ( ! ImageResolution.isValidResolution(res)){
                    res = ImageOperation.getImageResolution(photoInfo.getFilePath());
                    photoInfo.setResolution(res);
                }
                mResizeControls.setupImageInfo(photoInfo.getResolution(), photoInfo.getThumbnailBitmapLarge());
                mResizeControls.setImageBitmapFile(photoInfo.getFilePath());
            } else {
                mResizeControls.hide();
                mResizeControls.setImageBitmap(null);
                Log.e(TAG, "updatePhotoEdit fail, photo info is null or load fails");
            }
        }


    }
    
    /**
     * Hides the save button on the rotate/resize controls and disables their auto save.
     */
    protected void hideSaveBtnOnEditToolbar(){
        if (mRotateControls != null){
            mRotateControls.setAutoSave(false);
            mRotateControls.hideSaveButton();
        }
        if (mResizeControls != null){
            mResizeControls.setAutoSave(false);
            mResizeControls.hideSaveButton();
        }

    }
    
    /**
     * Turns auto save back on for both toolbars; save buttons hidden by hideSaveBtnOnEditToolbar
     * are not shown again here.
     */
    protected void showSaveBtnOnEditToolbar(){
        if (mRotateControls != null){
            mRotateControls.setAutoSave(true);
        }
        if (mResizeControls != null){
            mResizeControls.setAutoSave(true);
        }  
    }
    
    /**
     * The views are looked up lazily because this can run before setupPhotoInfoLayout assigns
     * them.
     */
    private void updatePage() {

        if (mPage == null || mPagePortrait == null) {
            mPagePortrait = (TextView) findViewById(R.id.page_portrait);
            mPage = (TextView) findViewById(R.id.page);
        }
        // Integer addition happens before the string join, so index 2 in a 10-photo list gives
        // "3/10"; an empty list shows "0/0" instead.
        String page = mCurrentPosInTotalList + 1 + "/" + mPhotoList.size();
        if (mPhotoList == null || mPhotoList.size() <= 0) {
            page = "0/0";
        }
        mPage.setText(page);
        mPagePortrait.setText(page);

    }

    /**
     * Both toolbars are set never to overwrite, so even a successful save lands in a new file and
     * the original bitmap is put back on screen; a failed save restores it as well.
     */
    @Override
    public void onFinishSavingEditedBitmap(boolean isResultOk, boolean overwriteSaveFile, String resultSaveFilePath, final Bitmap backupBitmap) {
        if (!isResultOk || !overwriteSaveFile) {
            // re-display original bitmap
            restorePhotoBitmap(backupBitmap);
        }
        
    }

    /**
     * Both checks always run, with no short-circuit, so an open rotate toolbar and an open resize
     * toolbar are both closed; the result tells whether either one was open.
     */
    private boolean checkShowingToolbarEdit() {
        boolean result_resize = checkShowingToolbarResize();
        boolean result_rotate = checkShowingToolbarRotate();
        Log.d(TAG, "check showingtoolbar, result rotate=" + result_rotate);
        return (result_resize || result_rotate);
    }

    
    /**
     * The backup bitmap is restored only when the size was changed from 100 percent, then the
     * toolbar is hidden; returns whether it had been open.
     */
    private boolean checkShowingToolbarResize() {

        boolean result_resize = false;
        if (mResizeControls.isShowing()){
            result_resize = true;
            Log.w(TAG, "mResizeControls tool bar is showing. we must dismiss it first");

            // restore original bitmap
            int currentPercentValue = mResizeControls.getCurrentPercentValue();
            if (currentPercentValue != 100){
                restorePhotoBitmap(mResizeControls.getBackedupBitmap());
            }
            mResizeControls.hide();
        }
       
        return result_resize;
    }
    
    /**
     * The backup bitmap is restored only for a nonzero angle, then the toolbar is hidden; returns
     * whether it had been open.
     */
    private boolean checkShowingToolbarRotate() {
        boolean result_rotate = false;
        if (mRotateControls.isShowing()) {
            result_rotate = true;
            Log.w(TAG, "Rotate tool bar is showing. we must dismiss it first");
            // restore original bitmap
            float rotatedAngle = mRotateControls.getRotatedAngle();
            if (rotatedAngle != 0){
                restorePhotoBitmap(mRotateControls.getBackedupBitmap());
            }
            
            mRotateControls.hide();
        }
        return result_rotate;
    }
    
    /**
     * The small thumbnail is rebuilt from the restored bitmap so the strip matches the large image
     * again.
     */
    private void restorePhotoBitmap(Bitmap originalBitmap){
        PhotoInfo selectedPhotoInfo = getSelectedPhotoInfo();
        if (selectedPhotoInfo != null){
            // we must set original bitmap
            selectedPhotoInfo.setThumbnailBitmapLarge(originalBitmap);
            selectedPhotoInfo.setThumbnailBitmapSmall(createSmallThumbnailBitmap(originalBitmap));
            notifyDataSetChanged();
        }
    }

    /**
     * Posted to the UI thread so it can be called from the loader's handler or the delete task.
     * rePositionForGallerySmall is false when the tap came from the strip itself, which is already
     * in place.
     */
    protected void requestFocus(final int position, final boolean rePositionForGallerySmall) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSelectedIndex(position);
                if (rePositionForGallerySmall) {
                    mGallerySmall.setSelected(true);
                    mGallerySmall.setSelection(mCurrentPosInTotalList);
                }
                mPhotoDetailSmallAdapter.setSelectedPos(mCurrentPosInTotalList);
                mPhotoDetailSmallAdapter.notifyDataSetChanged();
                mGalleryLarge.setSelectionWithoutCallBack(mCurrentPosInTotalList);
                PhotoInfo photoInfo = getPhotoInfo(mCurrentPosInTotalList);
                onUpdatePhotoInfo(photoInfo, mCurrentPosInTotalList);
                updatePage();
            }
        });
    }

    /**
     * If a dialog is already showing it is dismissed and replaced with a fresh non-cancelable one,
     * and the new one is then shown or dismissed, so at most one is ever visible.
     */
    @Override
    public void showProgressDlg(final boolean isShown) {
        
        if (mProgressDlg == null){
            mProgressDlg = new ProgressDlg(this);
            mProgressDlg.setCancelable(false);
        }
        
        if (mProgressDlg.isShowing()){
            mProgressDlg.dismiss();
            mProgressDlg = new ProgressDlg(this);
            mProgressDlg.setCancelable(false);
        }
        
        if (isShown) {
            mProgressDlg.show();
        } else {
            mProgressDlg.dismiss();
        }
    }

    @Override
    public void showProgressBar(final boolean isShown) {
        mTitleBar.showProgressBar(isShown);
    }

    /**
     * A card unmount while this screen is open is reported through mHandler, which shows the
     * no-SD-card dialog.
     */
    private void initSDCardUtil() {
        mSDCardUtil = new SDCardUtil(this);

        mSDCardUtil.registryMediaReceiver(new SDCardListener() {

            @Override
            public void onSDCardUnMounted() {
                Log.w(TAG, "SDCard is un mounted, show error dialog now");
                mHandler.notifyNoSDCard();
            }

            @Override
            public void onSDCardMounted() {
            }
        });

    }

    /**
     * The dialog shown here is hidden by mHandler when the loader reports back.
     */
    private void loadPhotoList() {
        showProgressDlg(true);
        new PhotoListLoaderTask().execute(); //photo list loading
    }

    /**
     * Copies the photos into mPhotoList, which both gallery adapters hold; a null list empties it,
     * and the current list itself is left as it is.
     */
    protected void setPhotoInfoList(final PhotoInfoList photoInfoList) {
        if (mPhotoList == null){
            mPhotoList = new PhotoInfoList();
        }
        if (photoInfoList != mPhotoList) {
            mPhotoList.clear();
            if (photoInfoList != null) {
                mPhotoList.addAll(photoInfoList);
            }
        }
    }

    /**
     * Appends in place; a null argument leaves the list unchanged.
     */
    protected void addPhotoInfoList(final PhotoInfoList photoInfoList) {
        if (mPhotoList == null) {
            mPhotoList = new PhotoInfoList();
        }
        if (photoInfoList != null) {
            mPhotoList.addAll(photoInfoList);
        }
    }

    protected void addPhotoInfo(final PhotoInfo photoInfo) {
        if (mPhotoList == null) {
            mPhotoList = new PhotoInfoList();
        }

        mPhotoList.add(photoInfo);
    }
    
    /**
     * The new photo goes to the end and is selected at once: with 5 photos it becomes index 5.
     * Thumbnail loading then restarts around it.
     */
    protected void addPhotoAndRequestFocus(final PhotoInfo photoInfo) {
        
        addPhotoInfo(photoInfo);
        requestFocus(getPhotoListSize() -1 , true);	
        startLoadingThumbnails();
    }
    
    /**
     * Counts a null list as empty.
     */
    protected int getPhotoListSize() {
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    /**
     * Returns null for a null list or an out-of-range index, including -1.
     */
    protected PhotoInfo getPhotoInfo(final int index) {
        return (mPhotoList == null || index < 0 || index >= getPhotoListSize()) ? null : mPhotoList
                .get(index);
    }

    /**
     * Runs on the loader's background thread; only non-null entries are copied, and the static
     * backup is cleared so the next screen loads anew.
     */
    private void restorePhotoList() {
        Log.d(TAG, "backed up photo list is available, we can use this for loading photo list, restore now");
        long starTime = System.currentTimeMillis();
        for (PhotoInfo photoInfo : mPhotoListBackUp) {
            if (photoInfo != null) {
                mPhotoList.add(photoInfo);
            }
        }
        clearPhotoListBackUp();
        Log.d(TAG, "restore photo list OK,TIME=" + (System.currentTimeMillis() - starTime));
    }

    /**
     * The large thumbnail is cleaned and marked LOAD_FAIL, so the loaders' PROCESSING/LOAD_OK
     * guard allows a later retry.
     */
    protected void reportLoadingThumbLargeFails(PhotoInfo photoInfo, int position) {
        if (photoInfo != null) {
            photoInfo.cleanThumbnailLarge();
            photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
        }
    }

    /**
     * Same as the large case for the small thumbnail.
     */
    protected void reportLoadingThumbSmallFails(PhotoInfo photoInfo, int position) {
        if (photoInfo != null) {
            photoInfo.cleanThumbnailSmall();
            photoInfo.setThumbnailSmallState(EThumbnailState.LOAD_FAIL);
        }
    }

    /**
     * Loading thumbnails from center to two directions.
     */
    @Override
    protected void loadThumbnailsInsideView(final int firstVisible, final int lastVisible) {
        // if the selected position is outside the visible range,
        // start from the middle of the visible range
        int center = mGallerySmall.getSelectedItemPosition();
        // Loading starts at the selection, or at the middle of the visible range if the selection
        // lies outside it. With first 3, last 9 and selection 12 the center is 6, and the order is
        // 6, 6, 5, 7, 4, 8, 3, 9; the first pass requests the center twice. The loop ends once
        // both sides pass the range.
        if (center < firstVisible || center > lastVisible){
            //we must find center view between first and last visible
            center = firstVisible + (lastVisible - firstVisible)/2;
        }

        Log.d(TAG, "loadThumbnailsInsideView" + " -> firstVisible=" + firstVisible + ",lastVisible="
                + lastVisible + ",centerPos=" + center);

        showProgressBar(true);
        int counter = 0;
        int index;
        boolean endOfLeft = false;
        boolean endOfRight = false;
        while (true) {
            if (endOfLeft && endOfRight) {
                break;
            }
            index = center - counter;
            // Stop flags from the parent class are checked before each side's request, and the
            // progress bar is hidden before returning.
            if (isLoadingStopped()) {
                Log.w(TAG, "PAUSE thread small (break in while).index=" + index);
                showProgressBar(false);
                return;
            }
            if (index >= firstVisible) {
                loadThumbnail(index);
            } else {
                // stop loading at left of center
                endOfLeft = true;
            }

            index = center + counter;
            if (isLoadingStopped()) {
                Log.w(TAG, "PAUSE thread small (break in while).index=" + index);
                showProgressBar(false);
                return;
            }
            if (index <= lastVisible) {
                loadThumbnail(index);
            } else {
                // stop loading at right of center
                endOfRight = true;
            }

            counter++;
        }

        showProgressBar(false);
    }
    
	/**
	 * Synchronized on the activity, so only one small decode runs at a time. PROCESSING is set
	 * before decoding, so a second request for the same photo returns at the state check instead
	 * of decoding twice.
	 */
	protected synchronized void loadPhotoThumbnailSmall(final PhotoInfo photoInfo,
			final int position) {
		if (mForceStopLoading) {
			Log.w(TAG,
					"general-1 force stop loading thumbnails, return now");
			return;
		}

		if (photoInfo == null){
		    return;
		}
		
		if (photoInfo.getThumbnailSmallState() == EThumbnailState.PROCESSING
                || photoInfo.getThumbnailSmallState() == EThumbnailState.LOAD_OK) {
            Log.w(TAG, "photo is processing or loaded ok, don't load again");
            return;
        }
		
		photoInfo.setThumbnailSmallState(EThumbnailState.PROCESSING);
		
		Log.d(TAG, "start loading thumbnail small at index="
				+ position);
		Bitmap bitmap = onCreateSmallBitmap(photoInfo, position);
		ControllerUtil.setupPhotoThumbnailSmall(photoInfo, bitmap, true);
	}

    /**
     * After a successful large decode, a small thumbnail that is missing or failed is made from
     * the large bitmap, and the small-finished callback is posted to the UI thread so the strip
     * refreshes.
     */
    protected synchronized void loadPhotoThumbnailLarge(final PhotoInfo photoInfo, final int position){
		if (mForceStopLoading) {
			Log.w(TAG,
					"general-1 force stop loading thumbnails, return now");
			return;
		}
		
		if (photoInfo == null){
		    return;
		}

		if (photoInfo.getThumbnailLargeState() == EThumbnailState.PROCESSING
				|| photoInfo.getThumbnailLargeState() == EThumbnailState.LOAD_OK) {
			Log.w(TAG, "photo is processing or loaded ok, don't load again");
			return;
		}

		photoInfo.setThumbnailLargeState(EThumbnailState.PROCESSING);

		Log.d(TAG, "start loading thumbnail large at index="
				+ position);
		Bitmap bitmap = onCreateLargeBitmap(photoInfo, position);
		ControllerUtil.setupPhotoThumbnailLarge(this, photoInfo, bitmap, true);

        if (photoInfo.getThumbnailLargeState() == EThumbnailState.LOAD_OK
                && (photoInfo.getThumbnailSmallState() == EThumbnailState.LOAD_FAIL || photoInfo
                        .getThumbnailSmallState() == EThumbnailState.NONE)) {
            Log.d(TAG, "Loaded large bitmap OK, small bitmap isn't ready yet. scale it for small photo");
            ControllerUtil.setupPhotoThumbnailSmall(photoInfo, photoInfo.getThumbnailBitmapLarge(),
                    false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFinishLoadingThumbnailSmall(position);
                }
            });
        }
	}
    
    /**
     * Used wherever the small thumbnail must follow an edited or restored large bitmap.
     */
    private Bitmap createSmallThumbnailBitmap(Bitmap largeBitmap){
        return BitmapUtil.scaleAspectBitmap(largeBitmap, 160, 120, false);
 

    }

    /**
     * Stores the caller's list object itself; the next PhotoDetailActivity restores from it
     * instead of loading.
     */
    public static void backupPhotoList(PhotoInfoList photoList) {
        clearPhotoListBackUp();
        if (photoList != null) {
            mPhotoListBackUp = photoList;
        }
    }
    
    /**
     * Drops the static reference so the backed-up list is not kept alive across screens.
     */
    public static void clearPhotoListBackUp(){
        if (mPhotoListBackUp != null){
            mPhotoListBackUp = null;
        }
    }

    protected void setEnabledMenuItem(MenuItem item, final boolean enabled) {
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Show place for this photo on the thread
     */
    protected void showTakenPlaceThread(final PhotoInfo tmpInfo) {
        // The place lookup runs on a new thread, and showTakenPlace is called on the UI thread
        // only if that photo is still selected.
        Runnable getTakenPlaceRun = new Runnable() {
            @Override
            public void run() {
                final String takenPlaceTemp = tmpInfo.getTakenPlace(PhotoDetailActivity.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (getSelectedPhotoInfo() == tmpInfo) {
                            showTakenPlace(takenPlaceTemp);
                        }
                    }
                });
            }

        };
        try {
            new Thread(getTakenPlaceRun).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getFirstVisiblePosition() {
        // In full screen, or before the strip has laid out, the range is estimated around the
        // selection: selection 20 with a widest span of 6 gives 17, floored at 0.
        int first = mGallerySmall.getFirstVisiblePosition();
        if ( first < 0 || mIsFullScreen){
            first = mCurrentPosInTotalList - mMaxNumberSmallItems /2;
        }
        
        if (first < 0) {
            first = 0;
        }
        
        return first;
    }

    @Override
    protected int getLastVisiblePosition() {
        // Same estimate on the other side: selection 20 with span 6 gives 23, capped at the last
        // index.
        int last = mGallerySmall.getLastVisiblePosition();
        if (last < 0 || mIsFullScreen){
            last = mCurrentPosInTotalList + mMaxNumberSmallItems /2;
        }
        
        if (last >= getCount()) {
            last = getCount() - 1;
        }

        return last;
    }

    @Override
    protected int getCount() {
        // A null list counts as empty.
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    @Override
    protected void clearAllThumbnails() {
    }

    @Override
    protected Object getItem(int index) {
        // Returns null for a null or empty list and for any out-of-range index.
        return mPhotoList == null || mPhotoList.size() == 0 || index < 0 || index >= mPhotoList.size() ? null
                : mPhotoList.get(index);
    }

    @Override
    protected boolean clearThumbnailLargeAtIndex(int index) {
        // The selected photo's large thumbnail is never cleared; returns whether a photo existed
        // at that index and was cleaned.
        boolean result = false;
        if (index != mCurrentPosInTotalList){
            // clear when load different from selected item
            Object object = getItem(index);
            if (object != null) {
                result = true;
                PhotoInfo photoInfo = (PhotoInfo) object;
                photoInfo.cleanThumbnailLarge();
            }
        }
        return result;
    }

    @Override
    protected boolean clearThumbnailSmallAtIndex(int index) {
        // Same rule for small thumbnails: the selected index is skipped.
        boolean result = false;
        if (index != mCurrentPosInTotalList){
            // clear when load different from selected item
            Object object = getItem(index);
            if (object != null) {
                result = true;
                PhotoInfo photoInfo = (PhotoInfo) object;
                photoInfo.cleanThumbnailSmall();
            }
        }
        return result;
    }

    @Override
    protected EThumbnailState getThumbnailLargeState(int index) {
        // Returns null when no photo exists at the index, so callers cannot tell it apart from an
        // unset state.
        EThumbnailState state = null;
        Object object = getItem(index);
        if (object == null) {
            return null;
        }
        PhotoInfo photoInfo = (PhotoInfo) object;
        state = photoInfo.getThumbnailLargeState();
        return state;
    }

    @Override
    protected EThumbnailState getThumbnailSmallState(int index) {
        EThumbnailState state = null;
        Object object = getItem(index);
        if (object == null) {
            return null;
        }
        PhotoInfo photoInfo = (PhotoInfo) object;
        state = photoInfo.getThumbnailSmallState();
        return state;
    }


    @Override
    protected void onFinishLoadingThumbnailSmall(final int index) {
        // Queues a cache save, then refreshes the strip only if the index is within one of the
        // visible range: with range 5 to 10, index 11 refreshes but 12 does not. The large gallery
        // is also refreshed when the index is within one of the selection.
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        Log.d(TAG, "onFinishLoadingThumbnailSmall->index=" + index + ",firstVis=" + first
                + ",lastVis=" + last + ",mCurrentPosInTotalList=" + mCurrentPosInTotalList);
        saveSmallBitmap(index);

        if (index >= first - 1 && index <= last + 1) {
            mPhotoDetailSmallAdapter.notifyDataSetChanged();
            
            // if current loaded item is near selected item then we must show it on large gallery
            if ( index >= mCurrentPosInTotalList - 1 && index <= mCurrentPosInTotalList + 1){
                mGalleryLarge.notifyDataSetChanged();
            }

        } else {
            Log.w(TAG, "you intend to notify, "
                    + "but you can't do it because your position is out of rank");
        }

    }

    @Override
    protected void onFinishLoadingThumbnailLarge(final int index) {
        Log.d(TAG, "onFinishLoadingThumbnailLarge->index=" + index + ",mCurrentPosInTotalList=" + mCurrentPosInTotalList);
        // Queues a cache save, and refreshes the large gallery only for the selection or its two
        // neighbours, the items it can show.
        saveLargeBitmap(index);
        // if current loaded item is near selected item then we must show it on large
        // gallery
        if (index >= mCurrentPosInTotalList - 1 && index <= mCurrentPosInTotalList + 1){
            mGalleryLarge.notifyDataSetChanged();
        }
    }
    
    private void saveSmallBitmap(final int index) {
        PhotoInfo photoInfo = getPhotoInfo(index);
        // Skipped once the photo is marked cached. The runnable fetches the photo again by index
        // because the list may have changed before it runs, then stores the save result as the
        // cached flag.
        if (photoInfo != null && (!photoInfo.isCachedSmallBitmap())) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    PhotoInfo photoInfo = getPhotoInfo(index);
                    if (photoInfo != null) {
                        boolean result = onSaveSmallBitmap(photoInfo, index);
                        Log.d(TAG, "on save small bitmap result=" + result + ", at index=" + index);
                        photoInfo.setCachedSmallBitmap(result);
                    }
                }
            };

            if (!mThreadSavingExecutor.isShutdown()) {
                mThreadSavingExecutor.submit(runnable);
            }
        }
    }

    private void saveLargeBitmap(final int index) {
        PhotoInfo photoInfo = getPhotoInfo(index);
        // Same pattern as saveSmallBitmap, for the large bitmap and its own cached flag.
        if (photoInfo != null && (!photoInfo.isCachedLargeBitmap())) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    PhotoInfo photoInfo = getPhotoInfo(index);
                    if (photoInfo != null) {
                        boolean result = onSaveLargeBitmap(photoInfo, index);
                        Log.d(TAG, "on save large bitmap result=" + result + ", at index=" + index);
                        photoInfo.setCachedLargeBitmap(result);
                    }
                }
            };
            
            if (!mThreadSavingExecutor.isShutdown()) {
                mThreadSavingExecutor.submit(runnable);
            }
        }
    }
    

    @Override
    protected void shutDownThreads() {
        // shutdownNow also interrupts saves that are running; once it has run, the isShutdown
        // checks make the save methods do nothing.
        super.shutDownThreads();
        if (mThreadSavingExecutor != null) {
            mThreadSavingExecutor.shutdownNow();
        }
    }
    
    @Override
    protected void onLoadingThumbnailSmall(int index) {
        // Indexes that no longer hold a photo are ignored.
        Object object = getItem(index);
        PhotoInfo photoInfo;
        if (object == null) {
            return;
        } else {
            photoInfo = (PhotoInfo) object;
        }
        loadPhotoThumbnailSmall(photoInfo, index);
    }

    @Override
    protected void onLoadingThumbnailLarge(int index) {
        // Indexes that no longer hold a photo are ignored.
        Object object = getItem(index);
        PhotoInfo photoInfo;
        if (object == null) {
            return;
        } else {
            photoInfo = (PhotoInfo) object;
        }
        loadPhotoThumbnailLarge(photoInfo, index);
    }

    @Override
    protected int getSelectedIndex() {
        return mCurrentPosInTotalList;
    }

    /*
     * Create large bitmap from photo information
     */
    protected Bitmap onCreateLargeBitmap(PhotoInfo photoInfo, int position) {
        // The resolution is parsed from the file once and stored on the photo. Zero width or
        // height is reported as a failure, and a force stop just before decoding also reports
        // failure. Otherwise the decode is sized for the screen resolution, and an exception
        // leaves the result null.
        Bitmap bitmap = null;
    	
        ImageResolution imageResolution = photoInfo
                .getResolution();
        
        if (imageResolution == null) {
            Log.w(TAG,"photo:" + photoInfo.getFilePath()
                            + ", resolution = null, parse resolution now");
            long t1 = System.currentTimeMillis();
            imageResolution = ImageOperation
                    .getImageResolution(photoInfo.getFilePath());
            Log.w(TAG,"parse OK, time to get resolution: "
                                    + (System.currentTimeMillis() - t1) + ", w="
                                    + imageResolution.width + ", h="
                                    + imageResolution.height);
            photoInfo.setResolution(imageResolution);
        }
        
        if (imageResolution == null || imageResolution.width == 0
                || imageResolution.height == 0) {
        	reportLoadingThumbLargeFails(photoInfo, position);
        } else {
            Log.d(TAG,"image resolution " + imageResolution.getFormatedResolution());
            ImageResolution screenSize = ImageOperation
                    .getDefaultDisplayResolution(this);
            if (mForceStopLoading) {
                Log.w(TAG,"general-2 force stop loading thumbnails, return now");
                reportLoadingThumbLargeFails(photoInfo, position);
                return bitmap;
            }
            try {
	            bitmap = ImageOperation.decodeBitmap(photoInfo.getFilePath(),
	            		imageResolution, screenSize);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

        }
        return bitmap;
    }
    
    

    /*
     * Create small bitmap from photo information
     */
    protected Bitmap onCreateSmallBitmap(PhotoInfo photoInfo, int position) {

    	// Same steps as onCreateLargeBitmap, but the decode is sized for a fixed 160 by 120 target
    	// instead of the screen.
    	Bitmap bitmap = null;
    	
        ImageResolution imageResolution = photoInfo
                .getResolution();
        if (imageResolution == null) {
            Log.w(TAG,"photo:" + photoInfo.getFilePath()
                            + ", resolution = null, parse resolution now");
            long t1 = System.currentTimeMillis();
            imageResolution = ImageOperation
                    .getImageResolution(photoInfo.getFilePath());
            Log.w(TAG,"parse OK, time to get resolution: "
                                    + (System.currentTimeMillis() - t1) + ", w="
                                    + imageResolution.width + ", h="
                                    + imageResolution.height);
            photoInfo.setResolution(imageResolution);
        }

        
        if (imageResolution == null || imageResolution.width == 0
                || imageResolution.height == 0) {

        	reportLoadingThumbSmallFails(photoInfo, position);
        } else {
            Log.d(TAG,"onCreateSmallBitmap->image resolution "
                                    + imageResolution.getFormatedResolution());
            ImageResolution screenSize = new ImageResolution(160, 120);
            if (mForceStopLoading) {
                Log.w(TAG,"general-2 force stop loading thumbnails, return now");
                reportLoadingThumbSmallFails(photoInfo, position);
                return bitmap;
            }
            try {
                bitmap = ImageOperation.decodeBitmap(photoInfo.getFilePath(),
                    		imageResolution, screenSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return bitmap;
    }

    /*
     * Saves the large bitmap of a photo; returns whether it is cached.
     */
    protected boolean onSaveLargeBitmap(PhotoInfo photoInfo, int position) {
        // do nothing
        return true;
    }

    /**
     * The default saves nothing but reports success, so photos are marked cached and never
     * resubmitted; subclasses override this to persist the bitmap.
     */
    protected boolean onSaveSmallBitmap(PhotoInfo photoInfo, int position) {
        // do nothing
        return true;
    }
    
    /*
     * Action when start slideshow
     */
    @Override
    protected void onStartSlideshow() {
        
    }
    
    /*
     * Action of search event
     */
    @Override
    protected void onSearchEvent() {
        
    }
    
    /*
     * Action of refresh event
     */
    @Override
    protected void onRefreshEvent() {
        
    }
    
    /*
     * Whether there are photos for a slideshow
     */
    @Override
    protected boolean isTherePhotosForSlideshow() {
        // By default there are no photos for a slideshow.
        return false;
        
    }
    
    /*
     * Cancel current loading thumbnail small
     */
    @Override
    protected void onCancelLoadingThumbnailSmall(int index) {
    
    }
    
    /*
     * Cancel current loading thumbnail large
     */
    @Override
    protected void onCancelLoadingThumbnailLarge(int index) {
        
    }

    @Override
    protected void onPreLoadingThumbnailSmall(int index) {
        
    }

    @Override
    protected void onPreLoadingThumbnailLarge(int index) {
        
    }
    /**
     * Empty by default; the print menu item and the package receiver both call it with the current
     * photo.
     */
    protected void onPrint(PhotoInfo selectedPhoto){
        
    }
    
    
    
    /**
     * Finding no package info, signalled by NameNotFoundException, means the package is not
     * installed.
     */
    private boolean appInstalled(String uri){
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
           pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
           installed =true;
        } catch (PackageManager.NameNotFoundException e) {
           installed =false;
        }
        Log.d(TAG, "appInstalled: " + installed);
        return installed;
    }
    
    /**
     * Yes sets isInFront before opening the store page, so the package receiver prints the current
     * photo once the install broadcast arrives; No just closes the dialog.
     */
    private void linkToGooglePlay(){
        Log.d(TAG, "linkToGooglePlay");
       
        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoDetailActivity.this);
        builder.setTitle(getString(R.string.starprint_install_req))
               .setMessage(getString(R.string.msg_install_starprint))
               .setCancelable(false)
               .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       isInFront = true;
                       Intent intent;
                       try {
                           intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldarix.starprint"));
                           startActivity(intent);
                       } catch (ActivityNotFoundException anfe) {
                           intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.soldarix.starprint"));
                           startActivity(intent);
                       }
                   }
               })
               .setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alertDeleteDlg = builder.create();
        
        alertDeleteDlg.show();
        
        

    }
    
    /**
     * Does nothing while the parent reports the activity stopped; otherwise it sends the file as
     * an image stream URI to the print action. Failures are only logged.
     */
    protected void startStarPrint(final String imageFilePath){
        try {
            if(!mIsStop){
                Log.d(TAG, "=======>startStarPrint: " + imageFilePath);
                Intent intent = new Intent("com.soldarix.starprint.action.print_image");
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFilePath)));
                startActivity(intent);
            }
        } catch (Exception e) {
             Log.printStackTrace(TAG, e);
        }
    }
    
    /*--------------INNER CLASS---------------------*/
    private class GalleryLargeGesture extends GestureDetector.SimpleOnGestureListener {
        /**
         * A swipe on the large image closes the panel menu and its quick menu; the back icon stays
         * hidden in full screen and reappears otherwise.
         */
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                               final float velocityX, final float velocityY) {
            Log.i(TAG, "onFling-Gallery Large...............................");
            if (mPanelMenu.isShowing()) {
                if (mPanelMenu.isShowQuickMenu()){
                    mPanelMenu.dismissQuickMenu();
                }
                mPanelMenu.hide();
                if (mIsFullScreen == true){
                    showBackIcon(false);
                } else {
                    showBackIcon(true);
                }
        }
            
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                final float distanceY) {
            // Scrolling closes the panel the same way as a fling.
            if (mPanelMenu.isShowing()) {
                if (mPanelMenu.isShowQuickMenu()){
                    mPanelMenu.dismissQuickMenu();
                }
                mPanelMenu.hide();
                if (mIsFullScreen == true){
                    showBackIcon(false);
                } else {
                    showBackIcon(true);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        
    }

    /**
     * Restores the static backup when it holds photos and reports the finish through mHandler;
     * otherwise it leaves loading to the subclass hook.
     */
    private class PhotoListLoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            if (this.isCancelled()) {
                return null;
            }
            if (mPhotoListBackUp != null && mPhotoListBackUp.size() > 0) {
                restorePhotoList();
                mHandler.notifyLoadPhotoListFinish();
            } else {
                // load new photo list
                Log.w(TAG, "Backed up photo list is null or empty, try to load new photo list");
                onLoadPhotoInfoList();
            }

            return null;
        }
    }


    /**
     * Any fling, scroll or tap on the strip first closes an open edit toolbar, restoring its
     * original bitmap.
     */
    private class GallerySmallGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                final float velocityX, final float velocityY) {
            checkShowingToolbarEdit();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                               final float distanceY) {
            checkShowingToolbarEdit();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            checkShowingToolbarEdit();
            // we need to mapping position from point to position in adapter
            int currentPos = mGallerySmall.pointToPosition((int)e.getX(), (int)e.getY());
            Log.d(TAG, "clicked pos  = " + currentPos +
                    " curren ps in total = " + mCurrentPosInTotalList);
            // Tapping the selected item changes nothing; another item is selected without moving
            // the strip, and its large thumbnails are scheduled.
            if (currentPos >= 0) {
                if (currentPos == mCurrentPosInTotalList){
                    Log.w(TAG, "the same with current pos, return, don't update UI");
                } else {
                    requestFocus(currentPos, false);
                    startLoadingThumbnailsLargeDelay();
                }
            }

            // Always consumes the tap, so selection from the strip goes only through this path.
            return true;
        }

    }
    
    /**
     * Thumbnail loading stops before the background deletion starts. On success the list entry is
     * removed under mPhotoListLock and the selection moves back one: deleting index 3 selects 2, and
     * deleting index 0 gives -1, which is reset to 0. Loading then restarts.
     */
    private class DeletePhotoTask extends AsyncTask<Void, Void, Boolean> {

        private PhotoInfo mPhotoInfo;

        public DeletePhotoTask(PhotoInfo photoInfo) {
            mPhotoInfo = photoInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopLoadingThumbnails();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A cancelled task reports failure, so the list is left unchanged.
            if (this.isCancelled()) {
                return new Boolean(false);
            }
            boolean result = onDeletePhoto(mPhotoInfo);

            return new Boolean(result);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog is closed before either toast appears.
            showProgressDeleteDlg(false);

            if (!result) {
                showToastMsg(getString(R.string.msg_delete_fail));
            } else {
                showToastMsg(getString(R.string.msg_delete_successful));
                synchronized (mPhotoListLock) {
                    Log.d(TAG, "before position is deleted : " + mCurrentPosInTotalList);
                    mPhotoList.remove(mCurrentPosInTotalList);

                    mCurrentPosInTotalList--;
                    if (mCurrentPosInTotalList < 0) {
                        setSelectedIndex(0);
                    }

                    Log.d(TAG, "after position is deleted : " + mCurrentPosInTotalList);
                    // The galleries move to the new selection before the deleted photo's bitmaps
                    // are recycled, so no view still shows them.
                    requestFocus(mCurrentPosInTotalList, true);
                    mGalleryLarge.notifyDataSetChanged();

                    mPhotoInfo.recycleBitmaps();
                    mPhotoInfo.cleanAll();

                    // After the last photo is removed, subclasses are told with (null, -1) so they
                    // can clear their info display.
                    if (mPhotoList == null || mPhotoList.size() <= 0) {
                        onUpdatePhotoInfo(null, -1);
                    }

                    startLoadingThumbnails();
                }
            }
        }
    }
    
    
}
