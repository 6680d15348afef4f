/*
 * Lets the user pick SD-card photos for a slideshow from a grid. A tap toggles one photo, and the
 * check-all and clear-all buttons apply one state to every loaded photo on a background thread.
 * Every change goes through setSelection, which writes to the slideshow database through
 * SlideshowSDCardDBUtil first and flips the photo's selected flag only when that write reports
 * success. loadPhotoList fetches the list off the UI thread, either by date range or for the
 * selector, gives it to the grid adapter, calls syncDB and reports the outcome to the handler as
 * MSG_NO_DATA or MSG_LOAD_FINISH.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;

import java.util.Iterator;

import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.utils.MenuDef;

public class SDCardPhotoSelector extends SDCardPhotoListActivity {
	
	private static final String TAG = "SDCardPhotoSelector";
	
	private SlideshowSDCardDBUtil mSlideshowSDCardUtil = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		// The database helper is built before super.onCreate, so it is in place before any
		// superclass setup runs.
		mSlideshowSDCardUtil = new SlideshowSDCardDBUtil(this);
		
		super.onCreate(savedInstanceState);
		
		setEnableFooterLayout(true);
        setVisibilityCancelBtn(View.GONE);
        setVisibilityOkBtn(View.GONE);
        
        // Check icons are enabled only when the superclass has created the adapter.
        if(mGridViewAdapter != null) {
        	mGridViewAdapter.setEnabledCheckIcon(true);
        }
        
        setVisibleTakenDateButton(false);
	}
	
	@Override
	protected boolean isEnabledTitleBar() {
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.menu));
		menu.add(0, MenuDef.MENU_DETAILS, 0, getString(R.string.menu_details));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Drops the item with id 1 that the superclass menu adds; the context menu offers only
		// details.
		menu.removeItem(1);
		
		return true;
	}
	
	@Override
	protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
		// A tap on a null entry is ignored. For example, a tap on a selected photo calls
		// setSelection(false), which deletes it from the database and clears the flag only if the
		// delete succeeded.
		if(photoInfo != null) {
	    	boolean isChecked = photoInfo.isSelected();
	    	
	    	setSelection(photoInfo, !isChecked);
	    	
	    	notifyDataChanged();
	    }
	}
	
	@Override
	protected void onClickCheckAll() {
		if(mPhotoList != null) {
			// The guard skips the thread when no list has been loaded yet.
			CheckClearAllProcessing checkAllProcessing = new CheckClearAllProcessing(true);
			checkAllProcessing.start();
	    }
	}

	@Override
	protected void onClickClearAll() {
		if(mPhotoList != null) {
			CheckClearAllProcessing checkAllProcessing = new CheckClearAllProcessing(false);
			checkAllProcessing.start();
	    }
	}
	
	@Override
	protected void loadPhotoList() {
		
		// With the card unmounted, only the dialog is shown and the list is left as it is.
		if(!SDCardUtil.checkSDCardMounted()) {
			Log.e(TAG, "SDCard is unmounted, show dialog now");
			showNoSDCardDialog();
		}
		else {
			clear();
			if(isSearch) {
	    		//show the search progress dialog
	    		showSearchProgessDlg(true);
	    	} else {
	    		//has memcard, show the progress dialog
				stopLoadingThumbnails();
				clear();
				showProgressDlg(true);
	    	}
			
			// Loading runs on a worker thread, and results reach the UI through the handler
			// messages.
			Thread t = new Thread(new Runnable() {
		        public void run() {
		            try {
		            	Log.d(TAG, "start load photo list");
		            	// The date-range query is used only when both dates are set; otherwise the
		            	// selector listing is used.
		            	if(fromDate != null && toDate != null) {
		            		PhotoInfoList photoList = mSdCardController.getPhotoListFromSdcardByDateRange(mAlbumType, mAlbumPath, fromDate, toDate);
		            		mPhotoList = sortOrder(photoList);
		            		
		            		// An empty result returns before the adapter is updated or syncDB is
		            		// called.
		            		if(mPhotoList.size() == 0) {
		    		        	// MSG_NO_DATA reports that no photos were found; the no-image view
		    		        	// is left as the handler sets it.
		    		        	handler.sendEmptyMessage(MSG_NO_DATA);
		    		        	clearAllOldFlagSearch();
		    		        	return;
		    		        }
		            		else {
		            			//has image, so set show no image view is false
		            			setupNoImageView(false);
		            		}
		            	}
		            	else {
		            		// The size check uses the returned list, while the adapter below is
		            		// given mPhotoList, which this call receives as an argument.
		            		PhotoInfoList photoInfoList = mSdCardController.getPhotoListForSelector(mAlbumType, mAlbumPath, mPhotoList);
		            		
		            		if(photoInfoList.size() == 0) {
		    		        	handler.sendEmptyMessage(MSG_NO_DATA);
		    		        	clearAllOldFlagSearch();
		    		        	return;
		    		        }
		            		else {
		            			//has image, so set show no image view is false
		            			setupNoImageView(false);
		            		}
		            	}
		            	
		            	
		    			mGridViewAdapter.setItemsList(mPhotoList);
		            	notifyDataChanged();
		            	
		            	//sync的なことをする
		            	mSlideshowSdcardUtil.syncDB();
		            	
		    	        clearAllOldFlagSearch();
		    	        handler.sendEmptyMessage(MSG_LOAD_FINISH);
		            }
		            catch (Exception e) {
						// Any failure clears the search flags, hides the search dialog and reports
						// MSG_NO_DATA, so the UI is not left waiting.
						e.printStackTrace();
						clearAllOldFlagSearch();
			        	showSearchProgessDlg(false);
			        	handler.sendEmptyMessage(MSG_NO_DATA);
						Log.d(TAG, "exception load photoinfo list : "+e.toString());
		    		} 
		        }
			}); 
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}
	}
	
	/**
	 * A photo whose small thumbnail is LOAD_FAIL never changes state. A request that matches the
	 * current state does nothing, so no duplicate insert or delete reaches the database. Otherwise
	 * the photo is inserted, or deleted by file path, and the flag changes only on success, so it
	 * keeps mirroring the database.
	 */
	private void setSelection(PhotoInfo photoInfo, boolean selected) {
		if(photoInfo.getThumbnailSmallState() == EThumbnailState.LOAD_FAIL) {
    		// photos whose thumbnail failed to load can't be selected
    	}
		else if(photoInfo.isSelected() && selected) {
			// do nothing
		}
		else if(!photoInfo.isSelected() && !selected) {
			// do nothing
		}
		else {
			if(selected) {
				boolean result = mSlideshowSDCardUtil.insertPhoto(photoInfo);
				if(result) {
					photoInfo.setSelected(selected);
				}
			}
			else {
				boolean result = mSlideshowSDCardUtil.deletePhoto(photoInfo.getFilePath());
				if(result) {
					photoInfo.setSelected(selected);
				}
			}
		}
	}
	
	/**
	 * Applies one state to every non-null photo in mPhotoList through setSelection, with the
	 * progress dialog shown around the whole pass. Photos already in that state and photos with
	 * failed thumbnails are left untouched.
	 */
	private class CheckClearAllProcessing extends Thread {

		private boolean checkAll = false;
		
		public CheckClearAllProcessing(boolean checkAll) {
			this.checkAll = checkAll;
		}
		
		public void run() {
			showProgressDlg(true);
			
			Iterator<PhotoInfo> iterator = mPhotoList.iterator();  
	        while (iterator.hasNext()) {  
	        	PhotoInfo photoInfo = iterator.next(); 
	            if(photoInfo != null) {
	            	setSelection(photoInfo, checkAll);
	            }
	        }
			
			notifyDataChanged();
			
			showProgressDlg(false);
		}
	}
	
	
}
