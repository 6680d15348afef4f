/*
 * Lets the user pick one Picasa album and hands its ID and name back to the calling activity, or
 * cancels. It reuses the parent album list with slideshow, title bar, context menu and options
 * menu turned off. Choosing an item, or pressing Back, always finishes the activity with a result.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.npf.data.album.PhotoAlbumPicasaInfo;
import jp.co.zallanor.yubee.R;

public class PicasaAlbumPicker extends PicasaAlbumActivity{
	private static final String TAG = "PicasaAlbumPicker";
	
	public static final String ALBUM_ID_KEY = "album_path_key";
	public static final String ALBUM_NAME_KEY = "album_name_key";
	/********************************************************************************
	 *
	 *		Override parent activity's methods
	 *
	 ********************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.album_specification_title));
		setEnableSlideshow(false);
	}
	
	@Override
	protected boolean allowKillPreviousActivities() {
		return false;
	}
	
	
	@Override
	protected void actionSelectAlbum(int position) {
		Log.d(TAG,"actionSelectAlbum");
		
		// Position comes from the parent's list handling; a null item cancels, so the caller never
		// gets an empty album.
		PhotoAlbumPicasaInfo info =  (PhotoAlbumPicasaInfo) mPhotoAlbumAdapter.getItem(position);
		if(info == null)
		{
			setResult(RESULT_CANCELED, null);
			finish();
		}
		else{
			PicasaAlbumInfo albumInfo = info.getPicasaAlbumInfo();
			String albumPath = albumInfo.getAlbumID();
			String albumName = albumInfo.getAlbumName();
			// A null or zero-length album ID is treated like no choice and returns RESULT_CANCELED
			// without an intent.
			if(albumPath== null || (albumPath != null && albumPath.equalsIgnoreCase("")))
			{
				setResult(RESULT_CANCELED, null);
				finish();
			}
			else
			{
				Log.d(TAG,"info=" + albumName + "-" + albumPath);
				Intent intent = new Intent();
				// Callers must read both extras with these keys; the value stored under
				// ALBUM_ID_KEY is the album ID from getAlbumID, not a path.
				intent.putExtra(ALBUM_ID_KEY, albumPath);
				intent.putExtra(ALBUM_NAME_KEY, albumName);
				// result code 1: an album was picked
				setResult(1, intent);
				finish();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onResume(){
		Log.i(TAG, "onResume");
		super.onResume();

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected boolean isEnableTitleBar() {
		return false;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back returns RESULT_CANCELED so the caller sees no album; every other key goes to the
		// parent.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
	}
}
