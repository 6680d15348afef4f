/*
 * Shows the photo grid as a picker in which tapping a photo toggles whether it belongs to the
 * slideshow, and stores that choice through SlideshowMyPocketDBUtil. The title bar, the OK and
 * Cancel buttons and the taken-date button are hidden, and check icons are shown on the grid.
 * Every change, single or bulk, goes through setSelection, which updates the database first and
 * flips the photo's selected flag only on success. Check all and clear all walk mPhotoList on a
 * separate thread while a progress dialog is shown.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.soldarix.lib.data.EThumbnailState;

import jp.co.zallanor.npf.controller.slideshow.SlideshowMyPocketDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.utils.MenuDef;

public class MyPocketPhotoSelector extends MyPocketPhotoListActivity {

	private SlideshowMyPocketDBUtil mSlideSlideshowMyPocketDBUtil = null;
	
	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.npf.ui.management.mypocket.MyPocketPhotoListActivity#onCreate()
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must exist before any click or bulk action reaches setSelection, which uses it for every
		// insert and delete.
		mSlideSlideshowMyPocketDBUtil = new SlideshowMyPocketDBUtil( this);

		setEnableFooterLayout(true);
		setVisibilityCancelBtn( View.GONE );
		setVisibilityOkBtn( View.GONE );
		// The adapter may still be null after super.onCreate, so check icons are enabled only when
		// it exists.
		if (mGridViewAdapter != null) {
			mGridViewAdapter.setEnabledCheckIcon(true);
		}
		
		setVisibleTakenDateButton(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showMyPocketSlideshowBtn(false);
	}
	
	/**@see jp.co.zallanor.npf.ui.management.mypocket.MyPocketPhotoListActivity#isEnabledTitleBar()
	 * */
	@Override
	protected boolean isEnabledTitleBar() {
		return false;
	}
	
	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.npf.ui.management.mypocket.MyPocketPhotoListActivity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 * */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Replaces the superclass context menu with a single details item under a header.
		menu.setHeaderTitle( getString(R.string.menu) );
		menu.add(0, MenuDef.MENU_DETAILS, 0,  getString(R.string.menu_details));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Removes the options item whose ID is 1 after the superclass has built the menu.
		menu.removeItem(1);
		
		return true;
	}
	
	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.npf.ui.management.mypocket.MyPocketPhotoListActivity#onClickedPhotoItem(jp.co.zallanor.yubee.data.photo.PhotoInfo, int)
	 * */
	@Override
	protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
		if (photoInfo != null) {
			boolean isChecked = photoInfo.isSelected();			
			// A selected photo is removed from the slideshow DB and an unselected one is inserted;
			// the grid is refreshed either way.
			setSelection(photoInfo, !isChecked);		
			notifyDataChanged();
		}
	}
	
	/**@see jp.co.zallanor.npf.ui.management.mypocket.MyPocketPhotoListActivity#onClickCheckAll()
	 * */
	@Override
	protected void onClickCheckAll() {
		//1 select all
		if( mPhotoList != null) {
			new CheckClearAllProcessing(true).start();
		}
	}
	
	@Override
	protected void onClickClearAll() {
		//1 unselect all
		if( mPhotoList != null) {
			new CheckClearAllProcessing(false).start();
		}
	}
	
	/**Adds the photo to or removes it from the slideshow DB and updates its selection state
	 * */
	private void setSelection(PhotoInfo photoInfo, boolean isSelected) {
		// Nothing happens for a photo whose small thumbnail failed to load, or when the requested
		// state equals the current one, so repeated check-all runs never insert the same photo
		// twice.
		if( photoInfo.getThumbnailSmallState() == EThumbnailState.LOAD_FAIL
				|| (photoInfo.isSelected() && isSelected) 
				|| (!photoInfo.isSelected() && !isSelected) ) {
			return;
		}
		
		if( isSelected) {
			// The flag changes only when the DB call succeeds, keeping the grid in line with the
			// stored slideshow list.
			boolean result =  mSlideSlideshowMyPocketDBUtil.insertPhoto( photoInfo);
			if( result) {
				photoInfo.setSelected(isSelected);
			}
		} else {
			// Rows are deleted by file ID, so this cast assumes every list item is a
			// PhotoMyPocketInfo.
			String fileId = ((PhotoMyPocketInfo) photoInfo).getFileID();
			boolean result = mSlideSlideshowMyPocketDBUtil.deletePhoto( fileId);
			if( result) {
				photoInfo.setSelected(isSelected);
			}
		}
	}
	
	/*****************************************************************************************
	 * 
	 * CheckClearAllProcessing
	 * 
	 ******************************************************************************************/
	private class CheckClearAllProcessing extends Thread {

		private boolean checkAll = false;
		public CheckClearAllProcessing( boolean checkAll) {
			this.checkAll = checkAll;
		}
		
		/**@see java.lang.Thread#run()
		 * */
		@Override
		public void run() {
			// Runs on its own thread, and the grid is refreshed once after the whole list is
			// processed instead of after each photo.
			showProgressDlg( true);
			for (PhotoInfo photoInfo : mPhotoList) {
				if (photoInfo != null) {
					setSelection( photoInfo, checkAll);
				}
			}			
			notifyDataChanged();
			showProgressDlg( false);
		}
	}
}
