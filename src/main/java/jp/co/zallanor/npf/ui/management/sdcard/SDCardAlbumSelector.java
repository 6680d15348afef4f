/*
 * Lets the user add whole SD-card folders to the slideshow or remove them, and shows a check mark
 * on each folder that already holds slideshow photos. Choosing select or unselect from a folder's
 * context menu starts a background thread that inserts every photo of the folder into the
 * slideshow database or deletes the folder's photos from it. After each list load, resume or
 * database change, updateSelection asks the database again about every album and redraws the
 * checks. Opening a folder leads to the per-photo selector screen.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.npf.data.album.PhotoAlbumSDCardInfo;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.utils.MenuDef;

/**
 * SDカードのフォルダ写真一括選択を呼び出すアクション
 *
 */
public class SDCardAlbumSelector extends SDCardAlbumActivity
{
    private static final String TAG = "SDCardAlbumSelector";
    
    /**
     * Reads and writes which SD-card photos belong to the slideshow; used by updateSelection and
     * by both worker threads.
     */
    private SlideshowSDCardDBUtil mSlideshowSDCardUtil;
    /**
     * Supplies the photo list of a folder for onSelectAlbum.
     */
    private SDCardController mSDCardController;
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.i(TAG, "onCreate");
        
        //create controller
        mSlideshowSDCardUtil = new SlideshowSDCardDBUtil(getApplicationContext());
        // Both helpers are built before super.onCreate, so they already exist if the base class's
        // creation calls an override that uses them.
        mSDCardController = new SDCardController( getApplicationContext() );
        
        super.onCreate(savedInstanceState);
        setEnableSlideshow(false);
        // Check icons are turned on so the selected state set by updateSelection is visible.
        mPhotoAlbumAdapter.setEnabledCheckIcon(true);
        
        TopScreenActivity.saveSelectedObjectSettingForSlideshow(getApplicationContext(), true);
    }

    @Override
    protected void onLoadAlbumList() 
    {
        super.onLoadAlbumList();
        // The checks are refreshed after each list load and again on return to the root, so they
        // match the database after changes made elsewhere.
        updateSelection();
    }
    @Override
    protected void onResumeRoot()
    {
        super.onResumeRoot();
        updateSelection();
    }

    /**
     * An album is checked when it has photos and the slideshow database includes it; empty albums
     * are unchecked without a database query. The adapter is notified once per item, so a list of
     * n albums causes n notifications.
     */
    private void updateSelection()
    {
        //checkIncludeSlideshowPhotos
        int count = mPhotoAlbumAdapter.getCount();
        
        if(count == 0)
            return;
        
        for( int i = 0; i < mPhotoAlbumAdapter.getCount(); i ++ )
        {
            PhotoAlbumSDCardInfo info = (PhotoAlbumSDCardInfo)mPhotoAlbumAdapter.getItem(i);
            if(info != null)
            {
                if(info.getCount() == 0)
                {
                    info.setSelected(false);
                    notifyDataChanged();
                }else
                {
                    boolean bFlag = mSlideshowSDCardUtil.checkIncludeSlideshowPhotos(info);
                    info.setSelected(bFlag);
                    notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        Log.d(TAG, "onCreateContextMenu");
        menu.setHeaderTitle( R.string.menu );
        
        // Both entries are disabled when mSelectedAlbum is null or its photo count is zero or
        // less.
        boolean enabled = !(mSelectedAlbum == null || mSelectedAlbum.getCount() <= 0);
        
        menu.add( 0, MenuDef.MENU_SELECT_FOLDER, 0, getString( jp.co.zallanor.yubee.R.string.menu_select ) )
            .setEnabled( enabled );
        menu.add( 0, MenuDef.MENU_UNSELECT_FOLDER, 0, getString( jp.co.zallanor.yubee.R.string.menu_unselect ) )
            .setEnabled( enabled );
    }
    
    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        // The base class sees the item first; returning true afterwards marks every item as
        // handled here.
        super.onContextItemSelected( item );

        switch ( item.getItemId() )
        {
            case MenuDef.MENU_SELECT_FOLDER :
            {
                onSelectAlbum( (PhotoAlbumSDCardInfo)mSelectedAlbum );
            }
            break;
            case MenuDef.MENU_UNSELECT_FOLDER :
            {
                onUnSelectAlbum( (PhotoAlbumSDCardInfo)mSelectedAlbum );
            }
            break;
            
        }
        return true;
    }
    
    /**
     * Returns at once; the inserts run on a new thread, and the progress dialog shown here is
     * closed by that thread whether the work succeeds, fails or throws.
     */
    protected void onSelectAlbum(final PhotoAlbumSDCardInfo photoAlbumInfo)
    {
        Log.d(TAG, "on action select album");
        //update View
        //全てSlidrShow利用情報とする
        //スライド情報をDBへ挿入
        showProgressDlg(true);
        
        Thread t = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                //get photolist
                PhotoInfoList photoList = null;
                try
                {
                    photoList = mSDCardController.getPhotoListInFolder( photoAlbumInfo.getAlbumPath(),  photoAlbumInfo.getAlbumType() );
                    if(photoList != null)
                    {
                        Log.d(TAG, "load photo list for checking slideshow, size="+photoList.size());
                        
                        for(PhotoInfo photoInfo : photoList)
                        {
                            if(photoInfo != null)
                            {
                                // A failed insert is only logged and the loop goes on, so a folder
                                // can end up only partly in the slideshow.
                                boolean bFlag = mSlideshowSDCardUtil.insertPhoto(photoInfo);
                                if(bFlag == false)
                                    Log.e(TAG, "insert Slideshow photo="+photoInfo.getFilePath()+" FAIL");
                            }
                        }
                    }else
                    {
                        Log.e(TAG, "load photo list for checking slideshow FAIL");
                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }finally
                {
                    //close progress dlg.
                    showProgressDlg(false);
                    updateSelection();
                    // The list is local to this run, so clearing it drops the photo objects once
                    // the inserts are done.
                    if(photoList != null)
                        photoList.clear();
                }
            }
        });
        t.start();
    }

    /**
     * Mirrors onSelectAlbum: the database delete runs on its own thread, and the finally block
     * closes the dialog and refreshes the checks.
     */
    protected void onUnSelectAlbum(final PhotoAlbumSDCardInfo photoAlbumInfo)
    {
        Log.d(TAG, "on action unselect album");
        
        //削除する
        showProgressDlg(true);
        
        Thread th = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    //フォルダ配下の写真を削除する。
                    boolean bFlag = mSlideshowSDCardUtil.deletePhotosInAlbum(photoAlbumInfo);
                    if(bFlag == false)
                        Log.e(TAG, "delete photos in folder="+photoAlbumInfo.getAlbumPath()+", FAIL");
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }finally
                {
                    //close progress dlg.
                    showProgressDlg(false);
                    updateSelection();
                }
            }
        });
        th.start();
    }
    
    @Override
    protected boolean allowKillPreviousActivities()
    {
        return false;
    }
    

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        // remove the slideshow item
        menu.removeItem( MenuDef.MENU_SLIDESHOW );
        return true;
    }
    
    @Override
    protected void updateContentView( Intent intent) throws Exception
    {
        // Opened folders go to the per-photo selector, with the extras already on the intent kept.
        intent.setClass(this, SDCardPhotoSelector.class);
        super.updateContentView( intent );
    }
}
