/*
 * Shows the photos held in a MyPocket storage account in the inherited server photo list, and lets
 * the user open, delete, save to the SD card, upload and log out. Loading goes through a Storage
 * search; its callback parses the response into mJArray and posts a message to mCommonHandler,
 * which builds one PhotoMyPocketInfo per JSON entry. Searches and deletes share mStorage, and its
 * callback is set just before each request. Multi-delete is a chain: each response removes the
 * head of mSelectedPhotoList and starts the next delete until the list is empty. Saving goes
 * through a directory picker, and onActivityResult routes request code 101 to a single download of
 * the original and 7000 to the batch download screen.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.mail.utils.Utility;
import com.garrebex.mypocketsdk.ApiClientException;
import com.garrebex.mypocketsdk.SearchOption;
import com.garrebex.mypocketsdk.SearchQuery;
import com.garrebex.mypocketsdk.Storage;
import com.garrebex.mypocketsdk.common.RequestCallback;
import com.garrebex.mypocketsdk.common.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jp.co.zallanor.npf.controller.common.CommonHandler;
import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardFilesPickerUpload;
import jp.co.zallanor.npf.ui.slideshow.SlideshowMyPocketActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.ActivityTabGroupCustome;
import jp.co.zallanor.yubee.management.PhotoDetailActivity;
import jp.co.zallanor.yubee.management.PhotoListOnServer;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.MenuDef;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the inherited list hooks (loading, thumbnails, clicks, menus, slideshow) with MyPocket
 * storage calls, keeping the long-pressed photo and the delete counters as shared state between
 * the UI and the async callbacks.
 */
public class MyPocketPhotoListActivity extends PhotoListOnServer {

    private final String TAG = MyPocketPhotoListActivity.class.getSimpleName();

    public static final String INTENT_PATH_LISTNAME = "PATH_LISTNAME";
    /**
     * Extra put on the upload picker's intent so that screen can tell it was opened from here.
     */
    public static final String KEY_START_FROM_MYPOCKET = "KEY_START_FROM_MYPOCKET";
    public static final String KEY_MESSAGE_UPLOAD = "jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service";

    /**
     * File entries from the last search response; written by mRequestPhotoListCallback and read by
     * loadBinaryDataFromFileList when the success message arrives.
     */
    private JSONArray mJArray = null;
    /**
     * Message codes for mCommonHandler; they only need to differ from each other and from any
     * other code that handler sees.
     */
    private final int MSG_LOAD_LIST_PHOTO_SUCCESS = 3001;
    private final int MSG_LOAD_LIST_PHOTO_FAILURE = 3002;

    /**
     * Shared client for searches and deletes; each request sets its own callback first, since the
     * client holds one callback at a time.
     */
    private Storage mStorage = new Storage();
    /**
     * Photo last long-pressed; it is the target of single delete, single save and context "view
     * detail", and its file name names the downloaded file.
     */
    private PhotoMyPocketInfo mMypocketPhotoInfo;

    /**
     * Directory chosen in the picker for a single save; set in onActivityResult before the
     * download starts and read later by writeToSDCard when the bytes arrive.
     */
    private String path = "";
    private File mFile;
    /**
     * List position of the last long-pressed item, clamped to 0 when the position is negative.
     */
    private int mIndex;
    /**
     * Multi-delete counters: the total is set in onDeleteMulti, success and failure are counted by
     * mDeleteMultiRequestCallback, and all three feed showDeleteInfo.
     */
    private int mDeleteSuccess = 0;
    private int mDeleteFailure = 0;
    private int mDeleteTotal = 0;

    /**
     * Size arguments for Storage.getFile and BitmapRequestHelper.requestBitmap.
     */
    private final int DOWNLOAD_ORIGINAL = 3;
    private final int DOWNLOAD_250PX = 4;
    /**
     * Request Photo List Callback
     */
    private final RequestCallback mRequestPhotoListCallback = new CustomizeRequestCallback(this) {
        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);

            JSONObject json = null;
            // Starts from an empty array so that a single object can be appended below.
            mJArray = new JSONArray();

            try {
                json = new JSONObject(response.getBody());
            } catch (JSONException e) {
                e.printStackTrace();
                mCommonHandler.sendEmptyMessage(MSG_LOAD_LIST_PHOTO_FAILURE);
                return;
            }

            // Accepts "files" as either an array or a single object, wrapping a lone object so the
            // loader always iterates an array; for example one object becomes an array of length
            // 1.
            try {
                Object j = new Object();
                j = json.get("files");
                if (j != null) {
                    if (j instanceof JSONArray) {
                        mJArray = (JSONArray) j;
                    } else if (j instanceof JSONObject) {
                        mJArray.put(j);
                    }
                } else {
                    mJArray = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Hands the parsed array to the handler, so the list is built in handleMessage rather
            // than inside the request callback.
            mCommonHandler.sendEmptyMessage(MSG_LOAD_LIST_PHOTO_SUCCESS);

        }

        @Override
        public void onFailure(Response response) {
            super.onFailure(response);
            Log.d(TAG, "mRequestPhotoListCallback Failure" + response.getBody());
            // On failure only the progress dialog is closed; the list stays as it was cleared
            // before the search.
            mCommonHandler.sendEmptyMessage(MSG_LOAD_LIST_PHOTO_FAILURE);
        }
    };

    /**
     * Routes the two load results: success builds the list, failure just ends the progress dialog.
     */
    private CommonHandler mCommonHandler = new CommonHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_LIST_PHOTO_SUCCESS:
                    loadBinaryDataFromFileList();
                    break;
                case MSG_LOAD_LIST_PHOTO_FAILURE:
                    showProgressDlg(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set Callback Multi Delete
     */
    private RequestCallback mDeleteMultiRequestCallback = new CustomizeRequestCallback(
            MyPocketPhotoListActivity.this) {
        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // Either outcome is counted and the chain moves on, so one failed delete does not stop
            // the rest.
            mDeleteSuccess++;
            deleteNext();
        }

        @Override
        public void onFailure(Response response) {
            super.onFailure(response);
            mDeleteFailure++;
            deleteNext();
        }
    };
    /**
     * Set Callback single Delete
     */
    private RequestCallback mDeleteSingleRequestCallback = new CustomizeRequestCallback(
            MyPocketPhotoListActivity.this) {
        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // Reloads the list after a single delete so the removed photo disappears.
            showProgressDlg(false);
            onRefreshPhotoList();
            Toast.makeText(MyPocketPhotoListActivity.this,
                    getString(R.string.text_delete_successful), Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onFailure(Response response) {
            showProgressDlg(false);
            Toast.makeText(MyPocketPhotoListActivity.this,
                    getString(R.string.text_delete_unsuccessful), Toast.LENGTH_LONG)
                    .show();
            super.onFailure(response);
        }
    };
    private DownloadOriginalCallback mDownloadOriginal = new DownloadOriginalCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen always opens in single-selection mode.
        switchMultiSelectionMode(false);

        setVisibleCustomTitleBar(true);
    }

    /**
     * Does nothing when the activity is not hosted in a tab group.
     */
    protected void setVisibleCustomTitleBar(boolean isShow) {
        ActivityTabGroupCustome parent = getTabGroupActivity();
        if (parent != null) {
            parent.setVisibleCustomTitleBar(isShow);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title, taken-date button and slideshow controls are reapplied each time the screen comes
        // to the front, since the shared tab-group bars may have been changed by another tab.
        setTitle(getResources().getString(jp.co.zallanor.photoframe.R.string.mypocket_photo_list_title));
        setVisibleTakenDateButton(false);
        showMyPocketSlideshowBtn(true);
        Log.d(TAG, "onResume");
    }

    /**
     * One flag drives the slideshow button, its enabled state and the bottom bar visibility
     * together.
     */
    protected void showMyPocketSlideshowBtn(boolean isShow) {

        ActivityTabGroupCustome parent = getTabGroupActivity();
        if (parent != null) {
            parent.showSlideshowBtn(isShow);
            parent.setEnableSlideshow(isShow);
            if (isShow) {
                parent.setBottomBarVisibility(View.VISIBLE);

            } else {
                parent.setBottomBarVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackEvent() {
        // Back steps out one level at a time: first multi-select, then group mode, and only then
        // leaves the screen after freeing memory.
        if (mMultiSelectionMode) {
            switchMultiSelectionMode(false);
            setVisibleTakenDateButton(false);
        } else if (mGroupMode == 1
                || mIsInPhotoListOfGroup) {
            changeGroupMode();
        } else {
            setVisibleTakenDateButton(false);
            freeMemories();
            onBackPressed();
        }
    }

    /**
     * Clears the list, points mStorage at the list callback and starts an async file search; the
     * results arrive through mRequestPhotoListCallback, not as a return value.
     */
    private void loadMyPocketPhotoList() {

        Log.d(TAG, "loadMyPocketPhotoList");

        if (mPhotoList != null) {
            mPhotoList.clear();
        }
        // Must precede the search because deletes may have left a delete callback on the shared
        // client.
        mStorage.setCallback(mRequestPhotoListCallback);

        SearchQuery query = new SearchQuery();
        query.put("searchName", ".");
        try {
            SearchOption opt = new SearchOption();
            opt.put("fileType", "file");
            opt.put("extension", "photo");
            opt.put("pngFlg", "on");
            mStorage.searchFileFeed(query, 0, 0, opt,
                    null, true);

        } catch (ApiClientException e) {
            e.printStackTrace();
            mCommonHandler.sendEmptyMessage(MSG_LOAD_LIST_PHOTO_FAILURE);
        }
    }

    @Override
    protected Bitmap onCreateSmallBitmap(PhotoInfo photoInfo) {
        if (photoInfo == null) {
            return null;
        }
        PhotoMyPocketInfo mPockPhotoInfo = (PhotoMyPocketInfo) photoInfo;
        Bitmap bitmap = BitmapRequestHelper.requestBitmap(
                mPockPhotoInfo.getFileID(), DOWNLOAD_250PX/* small */);
        return bitmap;
    }

    @Override
    protected PhotoInfo createPhotoInfo() {
        Log.d(TAG, "createPhotoInfo");
        return null;
    }

    @Override
    protected void onLongClickedPhotoItem(PhotoInfo photoInfo, int position) {

        super.onLongClickedPhotoItem(photoInfo, position);

        if (photoInfo != null) {
            mMypocketPhotoInfo = (PhotoMyPocketInfo) photoInfo;
        } else {
            mMypocketPhotoInfo = null;
        }

        if (position >= 0) {
            mIndex = position;
        } else {
            mIndex = 0;
        }

        if ((mMypocketPhotoInfo != null) && mMultiSelectionMode) {
            // get state checkbox:
            if (mMypocketPhotoInfo.getThumbnailSmallState() != EThumbnailState.LOAD_FAIL) {
                boolean isChecked = mMypocketPhotoInfo.isSelected();
                // The isSelected check keeps the same photo from being added to mSelectedPhotoList
                // twice.
                if (!isChecked) {
                    mSelectedPhotoList.add(mMypocketPhotoInfo);
                    mMypocketPhotoInfo.setSelected(true);
                    notifyDataChanged();
                }

            }
        }
    }

    @Override
    protected void loadPhotoList() {

        Log.d(TAG, "loadPhotoList");
        if (MyPocketUtils.isConnectedNetwork(this)) {
            showProgressDlg(true);
            loadMyPocketPhotoList();
            notifyDataChanged();

        } else {
            showProgressDlg(false);
            MyPocketDialogUtil.createDialog(this,
                    getString(jp.co.zallanor.photoframe.R.string.title_error),
                    getString(jp.co.zallanor.photoframe.R.string.msg_network_error),
                    mIsDestroyed);
        }
        super.loadPhotoList();
    }

    @Override
    protected void onSearchEvent() {
        Log.d(TAG, "onSearchEvent");
    }

    @Override
    protected void onRefreshEvent() {
        mPhotoList.clear();
        loadPhotoList();
        Log.d(TAG, "onRefreshEvent");
    }

    /**
     * Runs from the handler after a successful search. Each entry needs both "fileName" and
     * "fileId"; an entry missing either is skipped and the rest are still added, so three entries
     * with the second lacking "fileId" give two photos. The dialog is then closed, the list
     * refreshed and MSG_LOAD_FINISH posted to the inherited handler.
     */
    private void loadBinaryDataFromFileList() {
        if ((mJArray != null) && (mJArray.length() > 0)) {
            for (int i = 0; i < mJArray.length(); i++) {
                PhotoMyPocketInfo pmp = new PhotoMyPocketInfo();
                try {
                    String fileName = mJArray.getJSONObject(i)
                            .getString("fileName");
                    String fileID = mJArray.getJSONObject(i).getString("fileId");

                    Log.d(TAG, "fileName " + fileName + " fileId " + fileID);

                    pmp.setFileName(fileName);
                    pmp.setUnRead(false);
                    pmp.setFileID(fileID);

                    mPhotoList.add(pmp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        showProgressDlg(false);
        notifyDataChanged();

        handler.sendEmptyMessage(MSG_LOAD_FINISH);
    }

    @Override
    protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
        onViewDetail(position, photoInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the whole list through the static backup plus a start index, rather than the single
     * item, so the detail screen can page through all photos; it launches from the tab-group
     * parent when one exists, then stops thumbnail loading.
     */
    private void onViewDetail(int position, PhotoInfo photoInfo) {
        if (photoInfo == null) {
            Log.e(TAG, "photoInfo is null");
        } else {
            Activity parent = getParentActivity();

            if (parent == null) {
                parent = MyPocketPhotoListActivity.this;
            }

            Intent intent = new Intent(parent, MyPocketPhotoDetailActivity.class);
            PhotoDetailActivity.backupPhotoList(mPhotoList);

            PhotoMyPocketInfo mMyPocketInfo = (PhotoMyPocketInfo) photoInfo;

            intent.putExtra("start.index", position);

            startActivity(intent);

            stopLoadingThumbnails();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 101:

                if (data != null) {
                    // Kept in the field because the download is asynchronous and writeToSDCard
                    // reads it only when the response arrives.
                    path = data.getStringExtra("current_directory");

                    if (Utility.NotFoundCard()) {
                        Log.d(TAG, "mounted");
                        Toast.makeText(this, jp.co.zallanor.photoframe.R.string.msg_no_sdcard, Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }

                    File dir = Environment.getExternalStorageDirectory();
                    // The original is only requested when external storage is writable and a
                    // directory and a long-pressed photo are set.
                    if (dir.canWrite()) {

                        if (!TextUtils.isEmpty(path)) {
                            getParentActivity();

                            if (mMypocketPhotoInfo != null) {
                                String fileName = mMypocketPhotoInfo.getFileName();
                                String fileID = mMypocketPhotoInfo.getFileID();
                                Log.d(TAG, "filename = " + fileName);

                                downloadOriginal(fileID);
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.text_save_sdcard_error,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 7000:
                if (data != null) {
                    startDownload(data.getStringExtra("current_directory"));
                }
                break;
        }
    }

    /**
     * Writes the downloaded bytes into path under the long-pressed photo's file name; this depends
     * on mMypocketPhotoInfo and path staying unchanged until the response arrives.
     */
    private class DownloadOriginalCallback extends CustomizeRequestCallback {

        public DownloadOriginalCallback(Activity act) {
            super(act);
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            Log.d(TAG, "mDownloadOriginal onSuccess");

            // The success toast is shown only when writeToSDCard returns true.
            if (writeToSDCard(response.getBinarydata(),
                    mMypocketPhotoInfo.getFileName())) {
                Toast.makeText(
                        MyPocketPhotoListActivity.this,
                        MyPocketPhotoListActivity.this.getResources().getString(
                                jp.co.zallanor.photoframe.R.string.text_save_successful), Toast.LENGTH_SHORT)
                        .show();
                Log.d(TAG, "Download Success");
            }
        }

        @Override
        public void onFailure(Response response) {
            super.onFailure(response);
            Log.d(TAG, "mDownloadOriginal onFailure");
            Toast.makeText(
                    MyPocketPhotoListActivity.this,
                    MyPocketPhotoListActivity.this.getResources().getString(
                            jp.co.zallanor.photoframe.R.string.text_save_unsuccessful), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            Log.d(TAG, "mDownloadOriginal onProgress");
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MenuDef.MENU_SAVE_SDCARD, 1, getString(R.string.menu_save_sdcard))
                .setEnabled(checkPhotoLoadedOkOrNot());
        menu.add(0, MenuDef.MENU_DELETE, 1, getString(jp.co.zallanor.photoframe.R.string.menu_delete))
                .setEnabled(checkPhotoLoadedOkOrNot());
        menu.removeItem(MenuDef.MENU_DETAILS);
        menu.removeItem(MenuDef.MENU_PRINT);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        switch (item.getItemId()) {
            case MenuDef.MENU_VIEW:
                onViewDetail(mIndex, mMypocketPhotoInfo);
                break;
            case MenuDef.MENU_DELETE:
                showConfirmDeleteDialog(false);
                break;
            case MenuDef.MENU_SAVE_SDCARD:
                saveToSDCard(false);
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(MenuDef.MENU_GROUP_MULTI_SELECT,
                MenuDef.MENU_MULTI_DELETE, 0,
                getString(jp.co.zallanor.photoframe.R.string.menu_delete)).setIcon(
                android.R.drawable.ic_menu_delete);
        menu.add(MenuDef.MENU_GROUP_MULTI_SELECT, MenuDef.MENU_MULTI_DOWNLOAD, 0,
                jp.co.zallanor.photoframe.R.string.label_multi_download).setIcon(
                android.R.drawable.ic_menu_save);

        menu.add(0, MenuDef.MENU_MULTI_SELECT, 0, jp.co.zallanor.photoframe.R.string.label_multi_select).setIcon(
                jp.co.zallanor.photoframe.R.drawable.ic_check_box);
        menu.add(0, MenuDef.MENU_MULTI_UPLOAD, 0, jp.co.zallanor.photoframe.R.string.label_multi_upload).setIcon(
                jp.co.zallanor.photoframe.R.drawable.ic_upload);

        menu.add(0, MenuDef.MENU_MULTI_REFRESH, 0, jp.co.zallanor.photoframe.R.string.label_multi_refresh).setIcon(
                jp.co.zallanor.photoframe.R.drawable.ic_menu_refresh);

        menu.add(0, MenuDef.MENU_MULTI_LOGOUT, 0, jp.co.zallanor.photoframe.R.string.label_multi_logout).setIcon(
                jp.co.zallanor.photoframe.R.drawable.ic_logout);

        return true;
    }

    @Override
    protected void onStartSlideshow() {
        super.onStartSlideshow();
        SlideshowActivity.backupPhotoList(mPhotoList);

        Intent intent = new Intent(this,
                SlideshowMyPocketActivity.class);
        intent.putExtra("key_slideshow_mode",
                ESlideshowMode.TARTGET.ordinal());

        startActivity(intent);
    }

    @Override
    protected void enableFunctionsMultiSelection(Menu menu,
                                                 boolean isEnabled) {
        MenuItem item = menu.findItem(MenuDef.MENU_MULTI_DELETE);
        if (item != null) {
            item.setEnabled(isEnabled);
        }

        item = menu.findItem(MenuDef.MENU_MULTI_DOWNLOAD);
        if (item != null) {
            item.setEnabled(isEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MenuDef.MENU_MULTI_DELETE:
                onMultiDeleteSelected(mSelectedPhotoList);
                break;
            case MenuDef.MENU_MULTI_REFRESH:
                onRefreshEvent();
                break;
            case MenuDef.MENU_MULTI_UPLOAD:
                startSDcardAlbum();
                break;

            case MenuDef.MENU_MULTI_DOWNLOAD:
                saveToSDCard(true);
                break;
            case MenuDef.MENU_MULTI_LOGOUT:
                showConfirmLogoutDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the stored login through the preference helper, opens the home screen and finishes
     * this one so back does not return to it.
     */
    private void logout() {
        MyPocketPreferHelper.getInstance(this)
                .logout();
        Intent i = new Intent(this, MyPocketHomeActivity.class);
        startActivity(i);
        finish();
    }

    private void onMultiDeleteSelected(PhotoInfoList mSelectedPhotoList) {
        // The parameter shadows the field, and the caller passes the field itself, so this
        // assignment keeps the same list.
        this.mSelectedPhotoList = mSelectedPhotoList;
        showConfirmDeleteDialog(true);

    }

    private void showConfirmDeleteDialog(final boolean isMultiDelete) {
        // The count is 1 for a single delete, otherwise the number selected; with 4 selected the
        // message is formatted with 4.
        int value = 1;
        if (isMultiDelete) {
            value = mSelectedPhotoList.size();
        }
        String msg = String
                .format(getResources().getString(
                        R.string.msg_cofirm_multi_delete_msg), value);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(jp.co.zallanor.photoframe.R.string.msg_delete_progress).setMessage(msg)

                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isMultiDelete) {
                                    onDeleteMulti();
                                } else {
                                    deleteSingle();
                                }
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    public void showConfirmLogoutDialog() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
        mAlertDialog.setTitle(R.string.msg_confirm_logout_title);
        mAlertDialog.setMessage(R.string.msg_confirm_logout);

        mAlertDialog.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });

        mAlertDialog.setNegativeButton(android.R.string.no, null);

        mAlertDialog.show();
    }

    /**
     * Starts the delete chain with the first selected photo and records the total; an empty
     * selection does nothing.
     */
    private void onDeleteMulti() {
        if (mSelectedPhotoList.size() == 0) {
            return;
        }

        mDeleteTotal = mSelectedPhotoList.size();
        mDeleteSuccess = 0;
        mDeleteFailure = 0;
        PhotoMyPocketInfo photoInfo = (PhotoMyPocketInfo) mSelectedPhotoList
                .get(0);
        String fileID = photoInfo.getFileID();
        deleleFile(fileID);
    }

    /**
     * Does nothing unless a photo was long-pressed; the single-delete callback closes the dialog
     * and reloads the list.
     */
    private void deleteSingle() {
        if (mMypocketPhotoInfo != null) {
            showProgressDlg(true);
            mStorage.setCallback(mDeleteSingleRequestCallback);
            try {
                mStorage.deleteFile(mMypocketPhotoInfo.getFileID());
            } catch (ApiClientException e) {
                e.printStackTrace();
                showProgressDlg(false);
                Toast.makeText(MyPocketPhotoListActivity.this,
                        getString(R.string.text_delete_unsuccessful), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * The multi callback is set on every call because the shared client holds only one callback.
     */
    private void deleleFile(String fileID) {

        showProgressDlg(true);
        mStorage.setCallback(mDeleteMultiRequestCallback);
        try {
            mStorage.deleteFile(fileID);
        } catch (ApiClientException e) {
            e.printStackTrace();
            mDeleteFailure++;
            deleteNext();
        }
    }

    /**
     * Removes the photo just handled from the head, so the head is always the one in flight. With
     * 3 selected, sizes go 2, 1, 0; at 0 multi-select ends, the list reloads and the summary is
     * shown.
     */
    private void deleteNext() {

        mSelectedPhotoList.remove(0);
        if (mSelectedPhotoList.size() == 0) {
            switchMultiSelectionMode(false);
            setVisibleTakenDateButton(false);
            showProgressDlg(false);
            // refresh photo list
            onRefreshPhotoList();
            notifyDataChanged();
            Toast.makeText(this, showDeleteInfo(), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        PhotoMyPocketInfo photoInfo = (PhotoMyPocketInfo) mSelectedPhotoList
                .get(0);
        deleleFile(photoInfo.getFileID());

    }

    /**
     * For 2 successes and 1 failure out of 3 this gives the success text, then "2/3 ( 1)", then
     * the failure text.
     */
    private String showDeleteInfo() {
        return getString(R.string.text_delete_successful) + mDeleteSuccess
                + "/" + mDeleteTotal + " ( " + mDeleteFailure + ")"
                + getString(R.string.picasa_upload_notify_number_failed_status_text);
    }

    /**
     * Copies the selection into an ArrayList so it can travel as a parcelable extra, clears the
     * selection and hands the list and the directory to the download screen.
     */
    private void startDownload(String dirPath) {

        if ((mSelectedPhotoList.size() == 0) || mSelectedPhotoList == null
                || TextUtils.isEmpty(dirPath)) {
            return;
        }
        int selectedSize = mSelectedPhotoList.size();
        ArrayList<PhotoMyPocketInfo> photoSelectedList = new ArrayList<PhotoMyPocketInfo>();
        for (int i = 0; i < selectedSize; i++) {
            PhotoMyPocketInfo photoInfo = (PhotoMyPocketInfo) mSelectedPhotoList
                    .get(i);
            photoSelectedList.add(photoInfo);
        }

        mSelectedPhotoList.clear();

        Intent i = new Intent(this, MyPocketDownloadActivity.class);
        i.putParcelableArrayListExtra("FILE_LIST",
                photoSelectedList);
        i.putExtra("FILE_PATH", dirPath);
        startActivity(i);

    }

    /**
     * standAlone picks request 7000 (batch) over 101 (single). Both need a mounted card, the single
     * save a long-pressed photo, and the picker is started from the tab-group parent when one exists.
     */
    private void saveToSDCard(boolean standAlone) {

        if (!SDCardUtil.checkSDCardMounted()) {

            showToastMsg(getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard));

        } else {

            if (mMypocketPhotoInfo == null && !standAlone) {

                Log.e(TAG, "mMypocketPhotoInfo is null");

            } else {

                Activity parent = getParentActivity();

                if (parent == null) {
                    parent = MyPocketPhotoListActivity.this;
                }

                Intent intent = new Intent(this, SDCardFileManager.class);
                if (standAlone) {

                    parent.startActivityForResult(intent, 7000);

                } else {

                    parent.startActivityForResult(intent, 101);
                }
            }
        }
    }

    /**
     * An existing name gets a timestamp added, and a target that resolves outside path (for
     * example a name like "../x.jpg") returns false; an empty name also returns false.
     */
    private boolean writeToSDCard(byte[] binarydata, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        mFile = new File(path, name);
        if (mFile.exists()) {
            mFile = autoRename(name, mFile, path);
        }
        if (!isInsideDirectory(mFile, path)) {
            return false;
        }
        FileOutputStream dos = null;
        try {
            dos = new FileOutputStream(mFile);
            dos.write(binarydata);
            dos.flush();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Adding the separator keeps "/sdcard/Pics" from matching "/sdcard/Pics2/a.jpg"; canonical
     * paths resolve ".." and links first, and an IOException counts as outside.
     */
    private boolean isInsideDirectory(File file, String dirPath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses its own Storage so the download callback does not replace the callback on the shared
     * mStorage.
     */
    private void downloadOriginal(String fileID) {
        Storage storage = new Storage();
        storage.setCallback(mDownloadOriginal);
        try {
            storage.getFile(fileID, DOWNLOAD_ORIGINAL, true);
        } catch (ApiClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the current epoch seconds before the extension, so "beach.jpg" at 1234 seconds
     * becomes "beach_1234.jpg"; the file and name arguments are used only to build the result.
     */
    private File autoRename(String name, File file, String dirPath) {
        String result;
        String[] strings = name.split("\\.");
        Date today = new Date();
        int seconds = (int) (today.getTime() / 1000);
        if (strings.length > 1) {
            result = String.format("%s_%s.%s", strings[0], seconds, strings[1]);
        } else {
            result = String.format("%s_%s", name, seconds);
        }
        File file2 = new File(dirPath, result);
        return file2;
    }

    /**
     * Opens the upload picker from the tab-group parent when there is one, flagged as started from
     * MyPocket, with request code 7003.
     */
    private void startSDcardAlbum() {

        Activity parent = getParentActivity();

        if (parent == null) {
            parent = MyPocketPhotoListActivity.this;
        }
        Intent intent = new Intent(this, SDCardFilesPickerUpload.class);
        intent.putExtra(KEY_START_FROM_MYPOCKET, true);
        parent.startActivityForResult(intent, 7003);
    }

    /**
     * A null title or message is simply left unset; OK only closes the dialog.
     */
    public void showDlg(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (title != null) {
            builder.setTitle(title);
        }

        if (msg != null) {
            builder.setMessage(msg);
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
