/*
 * Lists SD card photos so that another app can pick one, and returns the tapped photo as a
 * MediaStore content URI. It reuses the parent photo list screen, hiding the taken-date button,
 * reducing the context menu to details and removing one options item. loadPhotoList checks that
 * the SD card is mounted, then loads either a date-range list or the full list on a worker thread
 * and reports to the shared handler with MSG_NO_DATA or MSG_LOAD_FINISH. The search flags are
 * cleared on every exit from the worker.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.View;

import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.utils.MenuDef;

/**
 * このActivityは他のアプリから画像を選択するために、SD写真の一覧を表示します。<br>
 * 画像をタップすると、その画像のUriを返します。<br>
 * 
 */
public class SDCardPhotoExternalActionPick extends SDCardPhotoListActivity {

    private static final String TAG = "SDCardPhotoExternalActionPick";

    /**
     * Activityが初めて生成された場合は、呼び出される。<br>
     * 親クラスの{@link SDCardPhotoListActivity#onCreate(Bundle)}を呼び出し、撮影日ボタンを隠す。<br>
     * 
     * @param savedInstanceState このActivityが最後に与えられる情報（最初に作成されるActivityに与えられるnull）.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setVisibleTakenDateButton(false); // hide button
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
     * 詳細のメニュー項目だけを表示する。<br>
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.menu));
        // Only the details item is added; the parent's context menu items are not built because
        // super is not called.
        menu.add(0, MenuDef.MENU_DETAILS, 0, getString(R.string.menu_details));
    }

    /**
     * 親クラスのOPTIONメニューを作成し、不要な項目を削除する。<br>
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item with ID 1 is removed after the parent builds the menu, and returning true keeps
        // the menu shown.
        menu.removeItem(1);
        return true;
    }

    /**
     * 画像をタップすると、呼び出される。<br>
     * 選択された画像を渡すために、Uriはインテントに設定される。<br>
     * getParentActivity().setResult()によって、このインテントを返す。<br>
     * finish()を呼び出すことによって、このActivityを終了する。<br>
     */
    @Override
    protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
        if (photoInfo == null) {
            // With no photo, this activity's own result is set to canceled, while a pick sets the
            // result on the parent activity instead.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The file path is mapped to its MediaStore row ID, which is appended to the external
        // images URI; for example, ID 42 gives that URI with /42 at the end.
        long id = ImageInfoUtil.queryImageIDByFilePath(SDCardPhotoExternalActionPick.this, photoInfo.getFilePath());

        Uri data = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

        Intent intent = new Intent();
        intent.setData(data);
        // The result goes to getParentActivity(), so the caller receives RESULT_OK with the URI as
        // the Intent data.
        getParentActivity().setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * 親クラスの{@link SDCardPhotoListActivity#loadPhotoList()}をオーバーライドする。<br>
     * SDカードがマウントされていない場合、エラーダイアログを表示する。<br>
     * マウントされている場合、{@link Thread#MAX_PRIORITY}の新しいスレッドで写真のリストを取得する。<br>
     * もし、写真のリストが空の場合は、ハンドラからメッセージを送信。<br>
     * そうでない場合は、GridViewに変更通知。<br>
     */
    @Override
    protected void loadPhotoList() {

        if (!SDCardUtil.checkSDCardMounted()) {
            Log.e(TAG, "SDCard is unmounted, show dialog now");
            showNoSDCardDialog();
        } else {

            // A search keeps the current items and shows the search dialog, while a normal load
            // stops thumbnail loading and clears the grid first.
            if (isSearch) {
                showSearchProgessDlg(true);
            } else {
                stopLoadingThumbnails();
                clear();
                showProgressDlg(true);
            }

            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {

                        Log.d(TAG, "start load photo list");

                        // Both dates must be set for the range query; otherwise the full list is
                        // loaded. In this branch mPhotoList is replaced by the controller's
                        // result.
                        if (fromDate != null && toDate != null) {

                            mPhotoList = mSdCardController.getPhotoListByDateRangeForExternalActionPick(mAlbumType,
                                    mAlbumPath,
                                    fromDate,
                                    toDate);

                            if (mPhotoList.size() == 0) {
                                handler.sendEmptyMessage(MSG_NO_DATA);
                                clearAllOldFlagSearch();
                                return;
                            } else {
                                setupNoImageView(false);
                            }

                        } else {
                            // Here mPhotoList is passed to the controller, and infos only decides
                            // whether the result is empty; the grid below is given mPhotoList.
                            PhotoInfoList infos = mSdCardController.getPhotoListForExternalActionPick(mAlbumType,
                                    mAlbumPath,
                                    mPhotoList);
                            if (infos.size() == 0) {
                                handler.sendEmptyMessage(MSG_NO_DATA);
                                clearAllOldFlagSearch();
                                return;
                            } else {
                                setupNoImageView(false);
                            }
                        }

                        mGridViewAdapter.setItemsList(mPhotoList);

                        notifyDataChanged();

                        // The flags are cleared before MSG_LOAD_FINISH is sent, so the handler
                        // sees the search state already reset.
                        clearAllOldFlagSearch();

                        handler.sendEmptyMessage(MSG_LOAD_FINISH);

                    } catch (Exception e) {
                        e.printStackTrace();
                        clearAllOldFlagSearch();
                        // Only the search progress dialog is closed here; after a non-search load
                        // the normal progress dialog is left to the handler's MSG_NO_DATA.
                        showSearchProgessDlg(false);
                        handler.sendEmptyMessage(MSG_NO_DATA);
                        Log.d(TAG, "exception load photoinfo list : " + e.toString());
                    }
                }
            });

            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }
}
