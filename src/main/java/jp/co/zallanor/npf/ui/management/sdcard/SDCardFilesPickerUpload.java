/*
 * Shows SD card photos for upload selection, starting from a list of paths passed in the launching
 * Intent, and enforces the upload rules when OK is pressed. On creation the default folder ID is
 * read from MyPocket preferences; when it is missing, GetFolderIdTask fetches it and stores its
 * result back through setDefaultFolderId. loadPhotoList records whether the screen was opened from
 * MyPocket, and onClickOK reads that flag, so the list must have been loaded before OK is handled.
 * Photo loading runs on a worker thread that reports to the shared handler with MSG_NO_DATA or
 * MSG_LOAD_FINISH.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.ui.management.mypocket.MyPocketPreferHelper;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

/**
 * このクラスは、UPLOAD用のSD写真一覧画面を表示する。<br>
 * デフォルトフォルダーIDを取得して、SD写真のUPLOADを実行する。<br>
 * 1回のUPLOAD最大は100枚に制限される。<br>
 * 
 */
public class SDCardFilesPickerUpload extends SDCardFilesPicker {

    private static final String TAG = "SDCardFilesPickerUpload";
    
    /**
     * Set from the Intent in loadPhotoList and read in onClickOK; it stays false when there is no
     * Intent or the extra is absent.
     */
    private boolean isStartFromMyPocket = false;

    /**
     * Created only when preferences hold no default folder ID, and kept while that ID is fetched.
     */
    private GetFolderIdTask mFolderIdTask = null;

    /**
     * Activityが今回生成された場合呼び出され、デフォルトフォルダーIDを取得する。<br>
     * 親クラスの{@link SDCardFilesPicker#onCreate(Bundle)}を呼び出す。<br>
     * 保存されたIDがない場合、非同期で取得する。<br>
     * 
     * @param savedInstanceState このActivityの前回の状態
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setDefaultFolderId(MyPocketPreferHelper.getInstance(this).getDefaultFolderId());

        // TextUtils.isEmpty already treats null as empty, so a stored null or "" both start the
        // background fetch; until onPostExecute runs, the folder ID stays as read from
        // preferences.
        if (getDefaultFolderId() == null || TextUtils.isEmpty(getDefaultFolderId())) {
            mFolderIdTask = new GetFolderIdTask();
            mFolderIdTask.execute();
        }
    }

    /**
     * 親クラスの{@link SDCardFilesPicker#onResume()}を呼び出す。<br>
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    /**
     * 親クラスの{@link SDCardFilesPicker#onPause()}を呼び出す。<br>
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    /**
     * 親クラスの{@link SDCardFilesPicker#onDestroy()}を呼び出す。<br>
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }
    /**
     * このActivityは、bar titleを利用しない。<br>
     * 
     * @return false
     */
    @Override
    protected boolean isEnabledTitleBar() {
        return false;
    }

    /**
     * インテントからUPLOAD対象の写真パスのリストを取得する。<br>
     * 別スレッドでSDカードに保存されるPhotoInfoListを取得する。<br>
     * スレッドの優先順位は{@link Thread#MAX_PRIORITY}とする。<br>
     * もし、画像がない場合は、ハンドラに通知し、存在する場合は、画面にSD写真を表示し、更新する。<br>
     * ハンドラメッセージを通じて、画像がないか、あるかを通知する。<br>
     */
    @Override
    protected void loadPhotoList() {
        ArrayList<String> dataFromUploadTmp = new ArrayList<String>();
        Intent intent = getIntent();
        if (intent != null) {
            // When opened from MyPocket the path list is not read, and an empty list is handed to
            // the controller.
            isStartFromMyPocket = intent.getBooleanExtra("KEY_START_FROM_MYPOCKET", false);
            if (!isStartFromMyPocket) {
                Bundle dataFromUploadCamera = intent.getExtras();
                if (dataFromUploadCamera != null) {
                    // Bundle.getStringArrayList returns null when the key is absent, so the
                    // controller may receive null here.
                    dataFromUploadTmp = dataFromUploadCamera.getStringArrayList("photo_path_list_key");
                }
            }
            
        }
        // A final copy is needed because the anonymous Runnable below can only capture final
        // locals, and dataFromUploadTmp is reassigned above.
        final ArrayList<String> dataFromUpload = dataFromUploadTmp;
        // Created on the first load and reused by later calls.
        if (mSdCardController == null)
            mSdCardController = new SDCardController(this);
        // The dialog is opened on the calling thread and then closed from the worker on the
        // empty path, the non-empty path and when an exception is thrown.
        showProgressDlg(true);
        // The old list is emptied on the calling thread before the worker starts, so stale items
        // are not kept during loading.
        mPhotoList.clear();

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "start load photo list");
                    PhotoInfoList photoList = mSdCardController.getAllPhotoInfoForPicker(dataFromUpload);
                    // MSG_NO_DATA signals the handler that there are no images and MSG_LOAD_FINISH that
                    // the list is ready; the handler acts on these codes.
                    if (photoList.size() == 0) {
                        showProgressDlg(false);
                        handler.sendEmptyMessage(MSG_NO_DATA);
                    } else {
                        setupNoImageView(false);
                        // The sorted list replaces mPhotoList rather than filling the cleared one,
                        // and the same object is then given to the adapter.
                        mPhotoList = sortOrder(photoList);
                        mGridViewAdapter.setItemsList(mPhotoList);
                        showProgressDlg(false);
                        notifyDataChanged();
                        Log.d(TAG, "load finish photo list, send handler");
                        handler.sendEmptyMessage(MSG_LOAD_FINISH);
                    }
                } catch (Exception e) {
                    // A failure is logged, the dialog is closed and the handler is told that
                    // there are no images.
                    Log.d(TAG, "exception load photoinfo list : " + e.toString());
                    showProgressDlg(false);
                    handler.sendEmptyMessage(MSG_NO_DATA);
                }
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * MyPocketから起動された場合、MyPocketへのUPLOADを開始する。<br>
     * それ以外の場合、アップロード項目は最大100の制限がある。<br>
     * 超過する場合、トーストメッセージを通じて、通知する。<br>
     * 超過しない場合、親クラスの{@link SDCardFilesPicker#onClickOK()}を呼び出す。<br>
     */
    @Override
    protected void onClickOK() {
        if (isStartFromMyPocket) {
            // The MyPocket path has no 100-photo limit, and after setting the result it also falls
            // through to super.onClickOK.
            startMyPocketUpload();
            setResult(7003); // 常に成功
        }
        else {
            {
                ArrayList<String> photoPathSelected = getPhotoPathSelectedList();
                // Exactly 100 passes. With 101 selected, the toast reads "101 " followed by the
                // resource message, and the method returns before super.onClickOK, so the parent's
                // OK handling is skipped.
                if (photoPathSelected.size() > 100) {
                    String msg = new StringBuilder(String.valueOf(photoPathSelected.size())).append(" ").append(getString(R.string.maximun_photo_upload_msg)).toString();
                    showToastMsg(msg);
                    return;
                }
            }
        }

        super.onClickOK();
    }

    /**
     * このクラスは、共通的に使用されるデフォルトフォルダーIDを取得する
     * {@link SDCardPhotoListActivity.GetDefaultFolderIdTask}を継承。<br>
     */
    public class GetFolderIdTask extends SDCardPhotoListActivity.GetDefaultFolderIdTask {

        /**
         * このメソッドの実行が終わった後、呼び出され、{@link SDCardFilesPicker#setDefaultFolderId(String)}を実行する。<br>
         * 
         * @param result 取得されたデフォルトフォルダーID
         */
        @Override
        protected void onPostExecute(String result) {
            // As an inner class, the task calls the enclosing activity's setDefaultFolderId
            // directly, and a null or empty result is stored as it is.
            setDefaultFolderId(result);
        }
    }
}
