/*
 * Feeds the base slideshow with photos from a database-backed photo source. Photos are fetched
 * block by block through SlideshowMyPocketDBUtil, and each one is shown as a bitmap requested by
 * file ID rather than read from a file path. Wi-Fi is checked on resume and before each block
 * load; when it is off, the activity hides the progress dialog, records that a warning was
 * handled, and sets mIsDestroyed. onTimeOutEvent reads the same isSendMessage flag, so the
 * connection warning for an empty photo list is shown at most once. The DB helper is created
 * before super.onCreate, so it is already set when the base class's onCreate runs.
 */
package jp.co.zallanor.npf.ui.slideshow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.WifiUtil;

import jp.co.zallanor.npf.controller.slideshow.SlideshowMyPocketDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.npf.ui.management.mypocket.BitmapRequestHelper;
import jp.co.zallanor.npf.ui.management.mypocket.MyPocketHomeActivity;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.common.EWarningType;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

public class SlideshowMyPocketActivity extends SlideshowActivity 
{

    private static final String TAG = SlideshowMyPocketActivity.class.getSimpleName();

    private SlideshowMyPocketDBUtil mSlideSlideshowMyPocketDBUtil = null;
    
    /**
     * Becomes true once a connection warning has been shown or a Wi-Fi failure has been handled,
     * and stays true. onTimeOutEvent checks it only when no photos are loaded.
     */
    private boolean isSendMessage = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // Assigned before super.onCreate so the field is non-null while the base class's onCreate
        // runs.
        mSlideSlideshowMyPocketDBUtil = new SlideshowMyPocketDBUtil(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
   
        // Repeated on every resume, so losing Wi-Fi while paused is reported as soon as the
        // activity returns.
        if(!WifiUtil.checkWifi(this)){
            showProgressDlg(false);
            Log.d(TAG, "onNetworkEvent: OFF showProgressDlg");
            showMessageWarning(EWarningType.CONNECTION_ERROR);
            isSendMessage =true;
            mIsDestroyed = true;
        }
        
    }
    
    @Override
    protected boolean checkSDCardMounted()
    {
        Log.d(TAG, "checkSDCardMounted");
        // MyPocket dont use sdcard...
        return true;
    }

    @Override
    protected PhotoInfoList onLoadALLPhotoList(int index, int count)
            throws Exception
    {
        Log.d(TAG, "onLoadALLPhotoList");

        return null;
    }
    
    @Override
    protected PhotoInfoList onLoadSelectedPhotoList(int index, int count)
            throws Exception
    {
        Log.d(TAG, "onLoadSelectedPhotoList");
        
        try
        {
            if(!WifiUtil.checkWifi(this)){
                Log.d(TAG, "onNetworkEvent: OFF showProgressDlg");
                showProgressDlg(false);
                isSendMessage = true;
                mIsDestroyed = true;
                
                // Thrown inside the try block so the catch below still posts MSG_NETWORK_ERROR
                // before rethrowing.
                throw new Exception("Wifi is off");
            }

            PhotoInfoList photoList = new PhotoInfoList();
            
            // DEFAULT and RANDOM both use the unsorted block query, and the file-name orders pass
            // an ORDER BY fragment on file_name. Any other order value leaves the empty list
            // created above, so an empty block is returned rather than null.
            if ( (mSortOrderValueSetting == ESlideshowOrder.DEFAULT) || (mSortOrderValueSetting == ESlideshowOrder.RANDOM) )
            {
                photoList = mSlideSlideshowMyPocketDBUtil.getBlockPhotoList(index, count);
            } 
            else if (mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_ASC)
            {
                Log.d(TAG, "FILE_NAME_ASC mode");
                
                String sortOrder = "file_name ASC ";
                photoList = mSlideSlideshowMyPocketDBUtil.getBlockPhotoListWithSortOrder(index, count,sortOrder);
            } 
            else if (mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_DESC)
            {
                Log.d(TAG, "FILE_NAME_DESC mode");
                
                String sortOrder = "file_name DESC ";
                photoList = mSlideSlideshowMyPocketDBUtil.getBlockPhotoListWithSortOrder(index, count,sortOrder);
            }
        
            return photoList;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Every failure, database errors included, is reported to the effect handler as
            // MSG_NETWORK_ERROR and then rethrown to the caller.
            mEffectHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
            throw e;
        }

    }

    @Override
    protected
    BitmapInfo onCreateThumbnail(PhotoInfo photo) // MyPocket表示用
    {
        PhotoMyPocketInfo photoMyPocketInfo = (PhotoMyPocketInfo)photo;
        Bitmap bitmap = BitmapRequestHelper.requestBitmap(photoMyPocketInfo.getFileID(), 2);
        // 800x800 is the fallback resolution when the bitmap request returns null. Otherwise the
        // bitmap's real size is used; for example, a 1024x768 bitmap gives ImageResolution(1024,
        // 768).
        ImageResolution ir = new ImageResolution(800, 800);
        if (bitmap != null){
            ir = new ImageResolution(bitmap.getWidth(), bitmap.getHeight());
        }
        return new BitmapInfo(bitmap, ir);
    }
    
    @Override
    protected void startPhotoFrameManagement()
    {
        // Slideshow中は、管理画面への遷移はできない仕様とする。
        Log.d(TAG, "startPhotoFrameManagement");
    }
    
    
    @Override
    protected PluginInfo
    requestServicePlugin()
    {
        // MyPocketのサービスプラグイン情報を構築して返す。
        Log.d(TAG, "requestServicePlugin");
        return MyPocketHomeActivity.buildMyPocketPlugin(this);
    }
    
    @Override
    protected PhotoInfo
    onCreatePhotoInfo()
    {
        Log.d(TAG, "onCreatePhotoInfo");
        return new PhotoMyPocketInfo();
    }

    @Override
    protected String
    getThumbnailPath(PhotoInfo photo)
    {
        Log.d(TAG, "getThumbnailPath");
        // No path is exposed; thumbnails come from the file ID in onCreateThumbnail.
        return null;
    }
    
    @Override
    protected void onTimeOutEvent() {

        // With no photos loaded, the warning is shown once, guarded by isSendMessage. With photos
        // loaded, it is shown only when the slideshow is not running, and that branch neither
        // checks nor sets the flag.
        if (mPhotoList.size() == 0)
        {
            if(!isSendMessage){
                showMessageWarning(EWarningType.CONNECTION_ERROR);
                isSendMessage =true;
                mIsDestroyed = true;
            }
        }
        else
        {
            if (isRunning)
            {
                // nothing to do while running
            }
            else
            {
                showMessageWarning(EWarningType.CONNECTION_ERROR);
                mIsDestroyed = true;
            }
        }
    }
    

}
