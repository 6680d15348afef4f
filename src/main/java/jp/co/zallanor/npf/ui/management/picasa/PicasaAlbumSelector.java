/*
 * Shows the account's Picasa albums with check marks and lets the user add or remove a whole album
 * from the slideshow through a context menu. Selecting fetches the album's photo list from the
 * Picasa service on a worker thread under a timeout and inserts the photos into the slideshow
 * database. Unselecting deletes that album's photos from it. After either, updateSelection rereads
 * the database to set each album's check mark. Failures reach mHandlerSelector as code 2 (album
 * not found) or 3 (network or processing failure), which hides the progress dialog and shows a
 * toast or error dialog.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.TimeOutHandler;

import java.io.FileNotFoundException;

import jp.co.zallanor.npf.controller.slideshow.SlideshowPicasaDBUtil;
import jp.co.zallanor.npf.data.album.PhotoAlbumPicasaInfo;
import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.utils.MenuDef;

public class PicasaAlbumSelector extends PicasaAlbumActivity{
	private static final String TAG = "PicasaAlbumSelector";
	private SlideshowPicasaDBUtil mSlideshowPicasaUtil;
	/**
	 * Built by the activity's field initializer, so it is bound to the thread that created the
	 * activity; worker threads post codes here to reach the UI.
	 */
	private Handler mHandlerSelector = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG,"handleMessage");
			switch(msg.what)
			{
				// album not found
				case 2:
				{
					showProgressDlg(false);
					Toast.makeText(getBaseContext(), getString(R.string.msg_album_not_exits), Toast.LENGTH_LONG).show();
					break;
				}
				// network or processing failure
				case 3:
				{
					showProgressDlg(false);
					createAbnormalDialog(getString(R.string.title_error),getString(R.string.msg_network_error));
					break;
				}
			}
			
		}
	};
	
	/**
	 * Fires if stopTimeOutCounter is not called in time; aborting the connection makes the blocked
	 * fetch fail, and code 3 is posted here, which is why the worker's catch blocks check
	 * isTimeOut before posting again.
	 */
	private TimeOutHandler mTimeOutHandler = new TimeOutHandler() {
		
		@Override
		protected void onTimeOutEventCome() {
			Log.i(TAG, "mTimeOutHandler: onTimeOutEventCome");
			try{
				mPicasaService.abortConnect();
			}catch(Exception ee){
				ee.printStackTrace();
			}
			mHandlerSelector.sendEmptyMessage(3);
			return;
		}
	};
	
	/********************************************************************************
	 *
	 *		Override parent activity's methods
	 *
	 ********************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		mSlideshowPicasaUtil = new SlideshowPicasaDBUtil(this);
		super.onCreate(savedInstanceState);
		setEnableSlideshow(false);
		// Turns on the adapter's check icons, which show the selected flags set by
		// updateSelection.
		mPhotoAlbumAdapter.setEnabledCheckIcon(true);
	}
	
	@Override
	protected void onLoadAlbumList() {
		super.onLoadAlbumList();
		// Check marks are refreshed each time the album list loads and when the root view resumes.
		updateSelection();
	}
	
	@Override
	protected void onResumeRoot() {
		super.onResumeRoot();
		updateSelection();
	}
	
	/**
	 * An album with a count of 0 is always unselected; any other album is selected when
	 * checkIncludeSlideshowPhotos finds slideshow photos for its album ID. Null adapter items are
	 * skipped. Also runs from the worker threads' finally blocks.
	 */
	private void updateSelection() {
		int size = mPhotoAlbumAdapter.getCount();
		if(size!=0){
			mSlideshowPicasaUtil  = new SlideshowPicasaDBUtil(this);
			for (int i = 0; i < mPhotoAlbumAdapter.getCount(); i++) {
				PhotoAlbumPicasaInfo albumInfo = (PhotoAlbumPicasaInfo) mPhotoAlbumAdapter.getItem(i);
				if (albumInfo != null) {
					int count = albumInfo.getCount();
					if (count==0) {
						albumInfo.setSelected(false);
						notifyDataChanged();
					} else {
						String id = albumInfo.getPicasaAlbumInfo().getAlbumID();
						boolean isSelected = mSlideshowPicasaUtil.checkIncludeSlideshowPhotos(id);
						albumInfo.setSelected(isSelected);
						notifyDataChanged();
					}

				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.menu);
		// Both entries are disabled when no album was long-pressed or it has no photos.
		boolean isAlbumEmpty = (mSelectedAlbum == null || mSelectedAlbum.getCount() <= 0);
		MenuItem selectMenuItem = menu.add(0, MenuDef.MENU_SELECT_FOLDER, 0,getString(jp.co.zallanor.yubee.R.string.menu_select));
		selectMenuItem.setEnabled(!isAlbumEmpty);
		MenuItem unselectMenuItem = menu.add(0, MenuDef.MENU_UNSELECT_FOLDER, 0,getString(jp.co.zallanor.yubee.R.string.menu_unselect));
		unselectMenuItem.setEnabled(!isAlbumEmpty);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Always returns true, so the event counts as handled whatever the item.
		super.onContextItemSelected(item);
		switch (item.getItemId()) {
		case MenuDef.MENU_SELECT_FOLDER: {
			onSelectAlbum((PhotoAlbumPicasaInfo)mSelectedAlbum);
			break;
		}

		case MenuDef.MENU_UNSELECT_FOLDER: {
			onUnSelectAlbum((PhotoAlbumPicasaInfo)mSelectedAlbum);
			break;
		}
		default:
			break;
		}
		
		return true;
	}
	
	protected void onSelectAlbum(final PhotoAlbumPicasaInfo photoAlbumInfo) {
		Log.d(TAG,"on action select album");
		showProgressDlg(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The counter covers only the getPhotoInAlbum network call; it is stopped
					// right after it returns, so the database insert is not timed.
					mTimeOutHandler.startTimeOutCounter();
					String albumId = photoAlbumInfo.getPicasaAlbumInfo().getAlbumID();
					PicasaPhotoList mPicasaPhotoList = new PicasaPhotoList();
					if (albumId != null) {
						mPicasaPhotoList = mPicasaService.getPhotoInAlbum(albumId, mSelectedAccount, null);
						mTimeOutHandler.stopTimeOutCounter();
						if (mPicasaPhotoList != null && mPicasaPhotoList.size() != 0) {
							PhotoInfoList photoList = new PhotoInfoList();		
							for (PicasaPhotoInfo picasaPhotoInfo : mPicasaPhotoList) {
								// Each photo gets the album's info and is wrapped as a
								// PhotoPicasaInfo for insertPhotoList; an insert failure is only
								// logged.
								picasaPhotoInfo.setAlbumInfo(photoAlbumInfo.getPicasaAlbumInfo());
								PhotoPicasaInfo photoPicasaInfo = new PhotoPicasaInfo();
								photoPicasaInfo.setPicasaPhotoInfo(picasaPhotoInfo);
								photoList.add(photoPicasaInfo);
							}
							boolean result = mSlideshowPicasaUtil.insertPhotoList(photoList);
        					if(!result){
        						Log.e(TAG,"insert all photos of album + " + photoAlbumInfo.getAlbumName() + ", FAIL");
        					}
						}
						else{
							// An empty or null list posts no message; the finally block still
							// hides the dialog and refreshes the marks.
							Log.e(TAG,"picasa mPicasaPhotoList is null or empty after parsing. return");
					    	return;
					    }
					}else{
						Log.e(TAG,"album id is null.");
						mTimeOutHandler.stopTimeOutCounter();
						return;
					}
					
				} catch (FileNotFoundException e) {
        			e.printStackTrace();
        			showProgressDlg(false);
        			notifyDataChanged();
        			if(mTimeOutHandler.isTimeOut()){
        				return;
        			}
        			else
        			{
        				mTimeOutHandler.stopTimeOutCounter();
        				mHandlerSelector.sendEmptyMessage(2);
        			}
        				
        		}catch(Exception e){
        			e.printStackTrace();
        			showProgressDlg(false);
        			Log.d(TAG,"exception load photoinfo list : " + e.toString());
        			if(mTimeOutHandler.isTimeOut()){
        				return;
        			}
        			mTimeOutHandler.stopTimeOutCounter();
					mHandlerSelector.sendEmptyMessage(3);
					return;
        		}catch (OutOfMemoryError e) {
        			showProgressDlg(false);
	            	e.printStackTrace();
        			mTimeOutHandler.stopTimeOutCounter();
					mHandlerSelector.sendEmptyMessage(3);
					return;
        		}
				finally{
					// Runs on every path, including the early returns, so the dialog always closes
					// and the marks match the database.
					showProgressDlg(false);
					updateSelection();
				}
			}

		}).start();
	}
	
	/**
	 * Removes the album's photos from the slideshow database by album ID on a worker thread; there
	 * is no network call, so no timeout, and errors are only logged.
	 */
	protected void onUnSelectAlbum(final PhotoAlbumPicasaInfo photoAlbumInfo) {
		Log.d(TAG,"on action unselect album");
		showProgressDlg(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String albumId = photoAlbumInfo.getPicasaAlbumInfo().getAlbumID();
       				boolean result = mSlideshowPicasaUtil.delelePhotosInAlbum(albumId);
    				if(!result){
    					Log.e(TAG,"Delete photos in album=" + albumId + ", FAIL");
    				}
          		}catch(Exception e){
          			e.printStackTrace();
          		}
				finally{
					showProgressDlg(false);
					updateSelection();
				}
			}

		}).start();
	}
	
	
	@Override
	protected boolean allowKillPreviousActivities() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Takes Menu.FIRST, account setting and upload out of the parent's options menu.
		menu.removeItem(Menu.FIRST);
		menu.removeItem(MenuDef.MENU_ACCOUNT_SETTING);
		menu.removeItem(MenuDef.MENU_UPLOAD);
		return true;
	}
	
	@Override
	protected void updateContentView(Intent intent) throws Exception{
		// Opening an album targets PicasaPhotoSelector: the intent's class is replaced before the
		// parent handles it.
		intent.setClass(this, PicasaPhotoSelector.class);
    	super.updateContentView(intent);
    }
}
