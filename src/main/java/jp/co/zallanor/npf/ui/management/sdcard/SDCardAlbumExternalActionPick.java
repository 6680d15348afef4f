/*
 * Album browser for an external pick request: it works like the SD-card album screen, but
 * slideshow is turned off, the slideshow menu entry is removed, and each opened folder goes to the
 * external-pick photo screen instead of the default one.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.utils.MenuDef;

/**
 * 
 * SDカードのフォルダ写真の選択を呼び出すアクション
 *
 */
public class SDCardAlbumExternalActionPick extends SDCardAlbumActivity
{
    private static final String TAG = "SDCardAlbumExternalActionPick";
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.i(TAG, "onCreate");
        super.onCreate( savedInstanceState );
        
        //slide show機能無効とする
        setEnableSlideshow(false);
    }

    @Override
    protected void onLoadAlbumList() 
    {
        super.onLoadAlbumList();
    }
    @Override
    protected void onResumeRoot()
    {
        super.onResumeRoot();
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
        // Returning true keeps the remaining menu items visible.
        return true;
    }
    
    @Override
    protected void updateContentView( Intent intent) throws Exception
    {
        // Only the target class is replaced; the extras already on the intent are passed on
        // unchanged.
        intent.setClass(this, SDCardPhotoExternalActionPick.class);
        super.updateContentView( intent );
    }
}
