/*
 * Full-screen multi-select grid of SD-card photos that returns the chosen file paths to the
 * caller. loadPhotoList fills mPhotoList on a worker thread and gives it to the grid adapter; taps
 * toggle each photo's selected flag, and the check-all and clear-all buttons set it in bulk.
 * onClickOK gathers the selected paths and picks one of three result codes by how many were
 * chosen, while back cancels. The context and options menus are left empty.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.utils.Def;

public class SDCardFilesPicker extends SDCardPhotoListActivity
{
    //constants
    private static final String TAG = "SDCardFilesPicker";
    
    /**
     * 受け渡し用文字列
     */
    public static final String PHOTO_ID_LIST_KEY_NAME = "photo_path_list_key";
    
    /**
     * 一度にアップロードできる最大枚数
     */
    public static final int         MAX_PHOTO_UPLOAD = 100;
    
    /**
     * Created on the first load and reused by later calls to loadPhotoList.
     */
    private ProgressDlg        mProgressDlg;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.i(TAG, "onCreate");
        super.onCreate( savedInstanceState );

        getWindow().setGravity( Gravity.FILL );
        
        setEnableFooterLayout(true);
        
        setTitle(getString(R.string.sdcard_file_picker_screen_title));
        
        setBackground( ThemeController.getThemeBackground( getApplicationContext() ) );
        
        // The adapter may still be null here, and then no check icons are enabled.
        if(mGridViewAdapter != null)
        {
            mGridViewAdapter.setEnabledCheckIcon(true);
        }
    }

    @Override
    protected void onResume()
    {
        Log.i(TAG, "onResume");
        super.onResume();
        
    }
    
    @Override
    protected void onPause()
    {
        Log.i(TAG, "onPause");
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }
    
    @Override
    protected boolean isEnabledTitleBar()
    {
        return false;
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // super is not called, so no base-class items are added; returning true still lets the
        // empty menu be created.
        boolean result = true;
        
        return result;
    }

    @Override
    protected void onClickedPhotoItem(PhotoInfo photoInfo, int row)
    {
        //toggle the selection of the clicked photo
        if(photoInfo != null)
        {
            // Tapping flips the flag, so a second tap unselects; a photo whose thumbnail failed to
            // load can still be picked this way.
            boolean bFlag = photoInfo.isSelected();
            photoInfo.setSelected(!bFlag);

            notifyDataChanged();
        }
    }
    
    @Override
    protected void onClickCheckAll()
    {
        // If one of 10 photos failed to load its thumbnail, check-all selects 9, and OK then
        // reports the partial-selection code, not the all-selected one.
        if(mPhotoList != null)
        {
            for( PhotoInfo photoInfo : mPhotoList )
            {
                if( photoInfo != null )
                {
                    //チェックにサムネイルの読み込みが失敗したものは例外とする。
                    if(photoInfo.getThumbnailSmallState() != EThumbnailState.LOAD_FAIL)
                    {
                        photoInfo.setSelected( true );
                    }
                }
            }
            
            notifyDataChanged();
        }
    }

    @Override
    protected void onClickClearAll()
    {
        if(mPhotoList != null)
        {
            for( PhotoInfo photoInfo : mPhotoList )
            {
                if( photoInfo != null )
                {
                    photoInfo.setSelected( false );
                }
            }
            
            notifyDataChanged();
        }
    }
    /**
     * called by super
     */
    @Override
    protected void onClickOK()
    {
        // mPhotoList must already be loaded; the paths keep the grid order.
        ArrayList<String> photoPathList = getPhotoPathSelectedList();
        Intent intent = new Intent();
        intent.putStringArrayListExtra( PHOTO_ID_LIST_KEY_NAME, photoPathList );
    
        // Result codes: none selected gives RESULT_FIRST_USER + 2 with no data, every photo
        // selected gives RESULT_FIRST_USER + 1, and a partial set gives RESULT_FIRST_USER, the
        // last two with the path list; e.g. 3 of 5 selected returns RESULT_FIRST_USER.
        if(photoPathList.isEmpty())
        {
            //list is null
            setResult(RESULT_FIRST_USER + 2, null);
        }else
        {
            if(photoPathList.size() == mPhotoList.size())
            {
                //all selected the item
                setResult(RESULT_FIRST_USER + 1, intent );
            }else
            {
                setResult( RESULT_FIRST_USER, intent );
            }
        }
        finish();
    }
    
    protected ArrayList<String> getPhotoPathSelectedList()
    {
        // Walks mPhotoList in order and casts each entry to PhotoSDCardInfo, so every entry must
        // be a non-null instance of that type.
        ArrayList<String> photoIDList = new ArrayList<String>();
        
        int photoCount = mPhotoList.size();
        
        for( int i = 0; i < photoCount; i ++ )
        {
            PhotoSDCardInfo photoInfo = (PhotoSDCardInfo)mPhotoList.get( i );
            if( photoInfo.isSelected() )
            {
                photoIDList.add( photoInfo.getFilePath() );
            }
        }
        
        return photoIDList;
    }

    @Override
    protected ArrayList<PhotoMyPocketInfo> getPhotoArrayListSelected()
    {
        ArrayList<PhotoMyPocketInfo> photoList = new ArrayList<PhotoMyPocketInfo>();
        
        int photoCount = mPhotoList.size();
        
        for( int i = 0; i < photoCount; i ++ )
        {
            PhotoSDCardInfo info = (PhotoSDCardInfo)mPhotoList.get( i );
            
            if( info.isSelected() )
            {
                // Only the path, name, taken date, geo position and description of each selected
                // photo are copied into the new PhotoMyPocketInfo.
                PhotoMyPocketInfo photoInfo = new PhotoMyPocketInfo();
                photoInfo.setLocalFilePath(info.getFilePath());
                photoInfo.setFileName(info.getFileName());
                photoInfo.setTakenDate(info.getTakenDate());
                photoInfo.setGeoPos(info.getGeoPos());
                photoInfo.setDescription(info.getDescription());
                photoList.add( photoInfo );
            }
        }
        return photoList;
    }

    @Override
    protected void loadPhotoList() 
    {
        // The dialog and the controller are created lazily, so repeated loads reuse them.
        if( mProgressDlg == null )
        {
            mProgressDlg = new ProgressDlg( getContext() );  
        }
        
        //check
        if(mSdCardController == null)
        {
            mSdCardController = new SDCardController( getContext() );
        }
        
        //--- Show Progress dialog.
        mProgressDlg.show();
        
        //get photolist
        Thread t = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The returned list replaces the previous one; if null comes back, the size
                    // call below throws and the catch reports no data.
                    mPhotoList = mSdCardController.getPhotoListForFilePicker(222, Def.PATH_ROOT);

                    // An empty result skips the adapter update; only MSG_NO_DATA is sent so the
                    // handler can show the no-image view.
                    if( mPhotoList.size() == 0 )
                    {
                        //--- Close Progress dialog.
                        mProgressDlg.dismiss();
                        
                        //--- Display No Image view.
                        handler.sendEmptyMessage( MSG_NO_DATA );
                    }
                    else
                    {
                        //--- Hide No Image view.
                        setupNoImageView( false );
                        
                        //add datas
                        mGridViewAdapter.setItemsList(mPhotoList);
                        
                        //--- Close Progress dialog.
                        mProgressDlg.dismiss();
                        
                        // The adapter is filled and notified from this worker thread before
                        // MSG_LOAD_FINISH is posted.
                        notifyDataChanged();
                        
                        //--- Send handler to inform load photo list finish.
                        Log.d(TAG, "load finish photo list, send handler, size->"+mPhotoList.size());
                        handler.sendEmptyMessage( MSG_LOAD_FINISH );
                    }
                }catch(Exception ex)
                {
                    // On failure the dialog is closed and the handler is told that there are no
                    // images.
                    Log.d(TAG, "exception load photoinfo list : " + ex.toString() );
                    //--- Close Progress dialog.
                    mProgressDlg.dismiss();
                    // Any failure ends like an empty result: the dialog is closed and MSG_NO_DATA
                    // is sent.
                    handler.sendEmptyMessage( MSG_NO_DATA );
                }
            }
        });
        // Maximum priority only affects thread scheduling; the load still runs apart from the UI
        // thread, which learns the outcome only through handler messages.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }
    
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Back cancels with no data and is consumed, so the current selection is dropped.
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
