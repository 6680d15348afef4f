/*
 * Opens a picture folder handed in by another app's intent and forwards straight to the SD-card
 * photo list, using the album activity only as a host. onCreate stores the father mode, then
 * checkIntentAction checks the SD card and the intent extras and hands a prepared intent to
 * updateContentView; any failed check ends the activity. The album-list hooks load nothing and
 * only hide the progress dialog, and back or a return to the root simply finishes.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.management.PhotoAlbumActivity;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * 選択したフォルダの写真をアルバムを利用し、見るためアクション
 */
public class SDCardAlbumActionViewPhotosInFolder extends PhotoAlbumActivity
{
    private static final String TAG = "SDCardAlbumActionViewPhotosInFolder";
    
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        // The mode is saved before the intent is checked, so it stays stored even when the
        // activity finishes at once.
        YubeePhotoFrame.saveYubeeMode(this, EYubeeMode.FATHER_MODE.ordinal());
        
        if(!checkIntentAction())
        {
            finish();
            return;
        }
    }

    /**
     * Returns true only once a photo-list intent has been passed to updateContentView; every early
     * exit and any exception leave false, which makes onCreate finish.
     */
    private boolean checkIntentAction()
    {
        boolean bRet = false;
        
        try
        {
            //checke mounted SDCard
            if( SDCardUtil.checkSDCardMounted() == false )
            {
                // With no SD card the user sees a message and false is returned without reading
                // the intent.
                Toast.makeText( getBaseContext(), getBaseContext().getString(R.string.msg_no_sdcard), Toast.LENGTH_LONG ).show();
                return bRet;
            }
            
            //check action
            String acttion = getIntent().getAction();
            
            Log.d(TAG, "action is " + acttion);
            
            // A null action or missing extras fall through and return false with no message.
            if( acttion != null )
            {
                Bundle bundle = getIntent().getExtras();
                Intent intent;

                if( bundle != null )
                {
                    String fullPath = bundle.getString( android.content.Intent.EXTRA_STREAM );
                    Log.d(TAG, "folder path="+fullPath);
                    
                    // Paths made only of spaces are rejected too, since trim runs before the empty
                    // check.
                    if( (fullPath == null) || (fullPath.trim().equals("") == true ) )
                    {
                        return bRet;
                    }
                    
                    Log.d(TAG, "info="+fullPath.substring( fullPath.lastIndexOf( "/" ) + 1, fullPath.length() )+"-"+fullPath);
                    
                    intent = new Intent( this, SDCardPhotoListActivity.class );
                    int folderType = SDCardController.getFolderType(fullPath);
                    intent.putExtra( "sdcard.type.folder", folderType );
                    intent.putExtra( "sdcard.type.folder.path", fullPath );
                    // The folder name is the text after the last slash, e.g. "/sdcard/DCIM/Camera"
                    // gives "Camera"; with no slash lastIndexOf is -1, so the whole path is used,
                    // and a trailing slash gives an empty name.
                    intent.putExtra( "sdcard.type.name", fullPath.substring( fullPath.lastIndexOf( "/" ) + 1, fullPath.length() ) ); 
                    
                    updateContentView( intent );
                    bRet = true;
                }
            }
        }catch(Exception ex)
        {
            // Exceptions, including any thrown by updateContentView, are printed and turn into a
            // false result.
            ex.printStackTrace();
        }
        return bRet;
    }
    
    @Override
    protected String getAlbumID(PhotoAlbumInfo albumInfo) 
    {
        return null;
    }

    @Override
    protected void loadAlbumList() 
    {
        // No album list is loaded here; the dialog is only dismissed so it does not stay on
        // screen.
        showProgressDlg(false);
    }
    @Override
    protected void onLoadAlbumList() 
    {
        showProgressDlg(false);
    }
    @Override
    protected boolean onKeyBackEvent() 
    {
        finish();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void actionSelectAlbum(int position)
    {
    }

    /**
     * 不要
     */
    @Override
    protected Drawable getThumbnailForAlbumNoItem()
    {
        return null;
    }
    
    @Override
    protected void onPreLoadingThumbnail(int position) 
    {
    }

    @Override
    protected void onRefreshEvent()
    {
    }
    
    @Override
    protected void onSearchEvent() 
    {
    }

    @Override
    protected void onStartSlideshow()
    {
    }

    @Override
    protected void onResumeRoot()
    {
        // Coming back to the root of this activity closes it instead of showing an empty album
        // list.
        finish();
    }

    @Override
    protected boolean allowKillPreviousActivities()
    {
        return false;
    }
}
