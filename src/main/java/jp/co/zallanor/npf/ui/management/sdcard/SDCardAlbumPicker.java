/*
 * Lets the user choose one SD-card folder and reports it back to the calling activity as a result.
 * A tap on an album reaches actionSelectAlbum through the base class, which packs the folder's
 * path, type and name under the three public keys and finishes with RESULT_FIRST_USER. A missing
 * item, an empty path or the back key finish with RESULT_CANCELED instead. Slideshow, the context
 * menu and the options menu are turned off, so choosing a folder is the only action.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.npf.data.album.PhotoAlbumSDCardInfo;
import jp.co.zallanor.yubee.R;

/**
 * SDカードのフォルダ写真の選択を呼び出すアクション
 *
 */
public class SDCardAlbumPicker extends SDCardAlbumActivity
{
    private static final String TAG = "SDCardAlbumPicker";
    
    /**
     * 選択したパス Key
     */
    public static final String ALBUM_ID_KEY = "album_path_key";

    /**
     * 選択したフォルダ名 Key
     */
    public static final String ALBUM_NAME_KEY = "album_name_key";
    
    /**
     * 選択したタイプ Key
     */
    public static final String ALBUM_TYPE_KEY = "album_type_key";

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.i(TAG, "onCreate");
        super.onCreate( savedInstanceState );
        
        //update TITLE
        setTitle(getString(R.string.folder_specification_title));
        
        //slide show機能無効とする
        setEnableSlideshow(false);
        
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        // not need
    }

    @Override
    protected boolean allowKillPreviousActivities()
    {
        return false;
    }
    

    @Override
    public void onItemClick( AdapterView<?> parent, View v, int position, long id )
    {
        Log.d(TAG, "onItemClick");
        super.onItemClick( parent, v, position, id );
    }
    
    /**
     * call by super
     */
    @Override
    protected void actionSelectAlbum(int position)
    {
        Log.d(TAG, "actionSelectAlbum");
        
        String albumPath = null;
        String albumName = null;
        int albumTypeInt = 0;
        String albumType = null;
        
        //get position
        PhotoAlbumSDCardInfo albumSDCardInfo = (PhotoAlbumSDCardInfo)mPhotoAlbumAdapter.getItem(position);
        // The adapter item is cast to PhotoAlbumSDCardInfo, so every item must be of that type; a
        // null item cancels the pick.
        if(albumSDCardInfo == null)
        {
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }
        
        albumPath = albumSDCardInfo.getAlbumPath();
        albumName = albumSDCardInfo.getAlbumName();
        albumTypeInt = albumSDCardInfo.getAlbumType();
        // The type is sent as a string, e.g. type 2 becomes "2", so callers must read
        // ALBUM_TYPE_KEY as a string extra and parse it.
        albumType = String.valueOf(albumTypeInt);
        
        // A null or empty path cancels; a path made only of spaces still passes.
        if(albumPath == null || albumPath.equalsIgnoreCase(""))
        {
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }
        
        Log.d(TAG, "info="+albumName+"-"+albumPath+"-"+albumType);
        
        Intent intent = new Intent();
        intent.putExtra( ALBUM_ID_KEY, albumPath );
        intent.putExtra( ALBUM_TYPE_KEY, albumType );
        intent.putExtra( ALBUM_NAME_KEY, albumName );
        // RESULT_FIRST_USER, not RESULT_OK, marks a successful pick, so callers must test for that
        // code.
        setResult( RESULT_FIRST_USER, intent );
        
        finish();
    }

    /**
     * Returning false stops the options menu from being shown at all.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // not need
        return false;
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
    protected boolean isEnableTitleBar()
    {
        return false;
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back cancels the pick here and is consumed, so the base class never sees it.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
