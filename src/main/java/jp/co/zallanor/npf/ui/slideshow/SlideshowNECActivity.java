/*
 * Runs a slideshow of photos attached to received mail, with a message overlay showing each
 * photo's mail title, body and a date/sender/size line. Photo lists come from MailController in a
 * single call. Each MailPhotoInfo is wrapped in a PhotoNECInfo carrying location, taken date, path
 * and a resolution read from the image file. forceStopLoadingPhotoList is then called so no
 * further blocks are requested. The mail controller is created before super.onCreate. The mount
 * check delegates to SDCardUtil, and a missing card brings up a non-cancelable dialog offering the
 * top screen or exit.
 */
package jp.co.zallanor.npf.ui.slideshow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.data.MailPhotoInfoList;
import com.soldarix.mail.service.MailInterface;

import java.util.Date;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.npf.ui.management.mail.NECPhotoListActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

/**
 * Class SlideshowNECActivity
 * スライドショーアクティビティ
 */
public class SlideshowNECActivity extends SlideshowActivity
{

    private static final String TAG = "SlideshowNECActivity";

    /**
     * Supplies every photo list and the mail metadata behind the overlay. It is set in onCreate.
     */
    private MailInterface mMailcService;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // 情報ログ表示
        Log.i(TAG, "onCreate");
        // Assigned before super.onCreate so the field is already set when the base class's
        // onCreate runs.
        mMailcService = new MailController(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        // 情報ログ表示
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // 情報ログ表示
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // 情報ログ表示
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected boolean isSupportMessageOverlay()
    {
        // Enables the overlay that invoke fills in for each shown photo.
        return true;
    }

    @Override
    protected PluginInfo requestServicePlugin() {
        return NECPhotoListActivity.buildPhotoMailPlugin(this);
    }

    @Override
    protected void onPrepareShowNextMultiPhotos()
    {
    
    }

    @Override
    protected PhotoInfoList onLoadALLPhotoList(int index, int count)
            throws Exception
    {
        // The whole list is fetched in one call, so index and count are ignored.
        PhotoInfoList photoInfoList = buildPhotoInfoList(mMailcService.getPhotoList(false));
        // 一覧は一括取得済みのため、以降の読み込みを止める
        forceStopLoadingPhotoList();
        return photoInfoList;
    }
    
    @Override
    protected PhotoInfoList onLoadSelectedPhotoList(int index, int count)
            throws Exception
    {
        // Starts as an empty non-null list, so an order value matching no branch still yields an
        // empty result through buildPhotoInfoList.
        MailPhotoInfoList necPhotoList = new MailPhotoInfoList();

        
        //　スライドショー設定の取得
        if (mSortOrderValueSetting == ESlideshowOrder.DEFAULT )
        {
                Log.d(TAG, "DEFAULT mode");
                // DEFAULT and RANDOM share the same query, so this method does no shuffling of its
                // own.
                necPhotoList = mMailcService.getSlideshowPhotoList();
        }
        else if (mSortOrderValueSetting == ESlideshowOrder.RANDOM)
        {
             Log.d(TAG, "RANDOM mode");        
             necPhotoList = mMailcService.getSlideshowPhotoList();  
        }
        else if (mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_ASC)
        {
            Log.d(TAG, "FILE_NAME_ASC mode");
            necPhotoList = mMailcService.getSlideshowPhotoListBySortFileName("ASC");
        }
        else if (mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_DESC)
        {
            Log.d(TAG, "FILE_NAME_DESC mode");
            necPhotoList = mMailcService.getSlideshowPhotoListBySortFileName("DESC"); 
        }

        PhotoInfoList photoInfoList = new PhotoInfoList();
        // On a null result, an empty list is returned without calling forceStopLoadingPhotoList.
        if (necPhotoList == null)
        {
            Log.e(TAG, "photo list for slideshow of mail service is null");

            return photoInfoList;
        }
        
        // 画像情報を変換
        photoInfoList = buildPhotoInfoList(necPhotoList);
        // 一覧は一括取得済みのため、以降の読み込みを止める
        forceStopLoadingPhotoList();
        
        // index and count are only logged here; they never limit the query.
        Log.d(TAG, "load photo list start=" + index + ", RequestNumPhotos=" + count + ",result size=" + photoInfoList.size());

        return photoInfoList;
    }
    
    private PhotoInfoList buildPhotoInfoList(MailPhotoInfoList necPhotoList)
    {
        PhotoInfoList photoList = new PhotoInfoList();
        if (necPhotoList != null)
        {
            
            // Source order is kept one to one, and a null input list yields an empty
            // PhotoInfoList.
            for (int loop = 0; loop < necPhotoList.size(); loop++)
            {
                MailPhotoInfo necPhotoInfo = necPhotoList.get(loop);
                PhotoNECInfo photoInfo = new PhotoNECInfo(necPhotoInfo);
                photoInfo.setGeoPos(necPhotoInfo.getGeoPos()); // 位置情報をセットする
                // 撮影日時をセットする。
                photoInfo.setTakenDate(necPhotoInfo.getTakeDate());
                // 画像サイズをセットする。
                photoInfo.setResolution(ImageOperation.getImageResolution(necPhotoInfo.getFilePath()));
                // The resolution is read from this same file path, so a missing file affects both
                // values.
                photoInfo.setFilePath(necPhotoInfo.getFilePath());
                photoList.add(photoInfo);
            }
        }
        return photoList;
    }

    @Override
    protected void
    invoke(int index)
    {
        // The base class advances to the photo first, and the overlay is then shown and filled for
        // that same index.
        super.invoke(index);

        showMessageOverlay(true); // メッセージオーバーレイを表示
        
        updateMailContent(index); // メールの内容を更新
    }
    
    private void
    updateMailContent(int index)
    {

        // index must be valid for mPhotoList, and each element must be a PhotoNECInfo, or the cast
        // throws ClassCastException.
        String msgTitle = ((PhotoNECInfo)this.mPhotoList.get(index)).getNecPhotoInfo().getMailInfo().getTitle();
        updateMsgTitle(msgTitle);

       String msgContent = ((PhotoNECInfo) this.mPhotoList.get(index)).getNecPhotoInfo().getMailInfo().getText();
       updateMsgContent(msgContent);

        String msgSender = ((PhotoNECInfo)this.mPhotoList.get(index)).getNecPhotoInfo().getMailInfo().getSenderName();
        String email = ((PhotoNECInfo)this.mPhotoList.get(index)).getNecPhotoInfo().getMailInfo().getSenderAddress();

        String size = ((PhotoNECInfo)this.mPhotoList.get(index)).getNecPhotoInfo().getMailInfo().getSize();
        // The size string is parsed as an integer and divided by 1000 using integer division. For
        // example, "2500" becomes "2KB" and "999" becomes "0KB". A null or non-numeric string
        // makes Integer.valueOf throw NumberFormatException.
        String msgSize = String.valueOf(Integer.valueOf(size).intValue() / 1000) + "KB";

        Date date = ((PhotoNECInfo)this.mPhotoList.get(index)).getNecPhotoInfo().getMailInfo().getReceivedDate();
        String msgDate = ControllerUtil.convertTakenDateToString(date);

        String msgInfo;
        // The sender name is preferred, and the address is used only when the name is null; an
        // empty name is still shown as is.
        if (msgSender != null) {
          msgInfo = msgDate + " | " + msgSender + " | " + msgSize;
        }
        else {
          msgInfo = msgDate + " | " + email + " | " + msgSize;
        }
        updateMsgInfo(msgInfo);
    }

    @Override
    protected void
    doSDCardUnMounted()
    {
        super.doSDCardUnMounted();
    }
    
    @Override
    protected void doSDCardMounted()
    {
        Log.d(TAG, "doSDCardMounted");
        super.doSDCardMounted();
    }
    
    @Override
    protected void
    showNoSDCardDialog()
    {
        Log.d(TAG, "showNoSDCardDialog");
        // ダイアログ作成
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // アイコン（エラーアイコン）セットしない場合，デフォルトアイコン画像表示
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // ダイアログタイトルセット
        alertDialog.setTitle(getString(jp.co.zallanor.photoframe.R.string.title_error));
        // ダイアログメッセージセット
        alertDialog.setMessage(getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard));

        // The top-screen button starts TopScreenActivity and then finishes the slideshow, so
        // returning to it requires a new launch.
        alertDialog.setButton(getString(jp.co.zallanor.photoframe.R.string.text_top_screen), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                TopScreenActivity.startTopScreen(SlideshowNECActivity.this);
                finish();
            }
        });

        // The exit button cancels the dialog before finishing the activity.
        alertDialog.setButton2(getString(jp.co.zallanor.yubee.R.string.lb_exit), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                finish();
            }
        });

        // Non-cancelable, so the back key cannot dismiss the dialog and one of the two buttons
        // must be chosen.
        alertDialog.setCancelable(false);
        // ダイアログ表示
        alertDialog.show();
    }

    @Override
    protected boolean
    checkSDCardMounted() {
      return SDCardUtil.checkSDCardMounted();
    }

    @Override
    protected void
    startPhotoFrameManagement() {
      // Opens the mail photo list and finishes the slideshow instead of leaving it underneath.
      Intent intent = new Intent(this, NECPhotoListActivity.class);
      startActivity(intent);
      finish();
    }

    @Override
    protected PhotoInfo onCreatePhotoInfo() {
      return new PhotoNECInfo();
    }

    @Override
    protected String getThumbnailPath(PhotoInfo photo) {
      String path = null;

      // A null photo or null mail info gives a null path. A photo that is not a PhotoNECInfo
      // throws ClassCastException.
      if (photo != null) {
        MailPhotoInfo notePhoto = ((PhotoNECInfo)photo).getNecPhotoInfo();
        if(notePhoto !=null){
          path = notePhoto.getFilePath();
        }
      }
      return path;
    }
}
