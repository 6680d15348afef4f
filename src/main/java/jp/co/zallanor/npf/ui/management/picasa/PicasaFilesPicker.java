/*
 * Multi-select screen listing every photo of the selected Picasa account. loadPhotoList fetches
 * the photos on a worker thread, wraps each one, pre-checks those whose ID is in
 * mPhotoIDSpecificationList, and signals the parent's handler with MSG_LOAD_FINISH or MSG_NO_DATA.
 * Taps toggle one photo, and the footer's check-all and clear-all set every flag. OK returns the
 * IDs and large thumbnail URLs of the checked photos with a result code telling none, all or some;
 * Back cancels.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.SearchPhotosDlg;

public class PicasaFilesPicker extends PicasaPhotoListActivity{
	private static final String TAG = "PicasaFilesPicker";
	
	public static final String PHOTO_URL_LIST_KEY_NAME = "photo_url_list_key";
    public static final String PHOTO_ID_LIST_KEY_NAME = "photo_id_list_key";
    
    /**
     * IDs to show already checked when the list loads; an empty list checks nothing.
     */
    private ArrayList<String> mPhotoIDSpecificationList = new ArrayList<String>();
    /**
     * Filled together with mPhotoIDList by getPicasaPhotoInfoSelectedList, so the same index in
     * both lists refers to the same photo.
     */
    private ArrayList<String> mPhotoUrlList = new ArrayList<String>();
    private ArrayList<String> mPhotoIDList = new ArrayList<String>();
    private ProgressDlg mProgressDlg;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setEnableFooterLayout(true);
		setTitle(getString(R.string.picasa_file_picker_screen_title));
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
	protected boolean isEnabledTitleBar() {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
		// Toggles the tapped photo's selected flag and redraws; a null item is ignored.
		if (photoInfo != null) {
			boolean isChecked = photoInfo.isSelected();
			photoInfo.setSelected(!isChecked);
			notifyDataChanged();
		}
	}
	
	/**
	 * Walks mPhotoList in order and, for each selected photo with a non-null PicasaPhotoInfo,
	 * appends its ID and large thumbnail URL to the two parallel lists.
	 */
	private void getPicasaPhotoInfoSelectedList() {
        Log.d(TAG, "getPhotoPathSelectedList");
        for (int i = 0; i < mPhotoList.size(); i++) {
        	PhotoPicasaInfo photoInfo = (PhotoPicasaInfo) mPhotoList.get(i);
            if (photoInfo != null) {
            	if(photoInfo.isSelected())
            	{
            		PicasaPhotoInfo picasaPhotoInfo = photoInfo.getPicasaPhotoInfo();
            		if(picasaPhotoInfo!= null)
            		{
            			Log.d(TAG,i + "." + picasaPhotoInfo.getPhotoID() );
            			Log.d(TAG,i + "." + picasaPhotoInfo.getThumbnailUrlLarge());
            			mPhotoUrlList.add(picasaPhotoInfo.getThumbnailUrlLarge());
            			mPhotoIDList.add(picasaPhotoInfo.getPhotoID());
            		}
            	}
            }
        }
    }
	
	@Override
	protected void onClickOK() {
		getPicasaPhotoInfoSelectedList();
		Intent intent = new Intent();
        Log.d(TAG,"photoPathSelected.size():" + mPhotoIDList.size());
        intent.putStringArrayListExtra(PHOTO_ID_LIST_KEY_NAME, mPhotoIDList);
        intent.putStringArrayListExtra(PHOTO_URL_LIST_KEY_NAME, mPhotoUrlList);
        // Nothing selected clears all, everything selected checks all, anything else is OK.
        if(mPhotoIDList.isEmpty()){
        	setResult(SearchPhotosDlg.CLEAR_ALL_RESULT_CODE, null);
        }else{
        	// Example: 10 photos loaded and 10 checked gives CHECK_ALL_RESULT_CODE; 3 checked
        	// gives OK_RESULT_CODE; none checked gives CLEAR_ALL_RESULT_CODE with no intent, so
        	// the caller gets no lists.
        	if(mPhotoIDList.size() == mPhotoList.size())
        	{
        		Log.d(TAG,"CHECK_ALL_RESULT_CODE");
        		setResult(SearchPhotosDlg.CHECK_ALL_RESULT_CODE, intent);
        	}
        	else{
	        	setResult(SearchPhotosDlg.OK_RESULT_CODE, intent);
        	}
        }
		finish();
	}
	
	@Override
	protected void onClickCheckAll() {
		if (mPhotoList != null) {
			Iterator<PhotoInfo> iterator = mPhotoList.iterator();
            while (iterator.hasNext()) {
            	PhotoInfo photoInfo = iterator.next();
            	if(photoInfo != null){
            		photoInfo.setSelected(true);
            	}
            }
            // One redraw after every flag is set rather than one per photo.
            notifyDataChanged();
		}
	}
	@Override
	protected void onClickClearAll() {
		if (mPhotoList != null) {
			Iterator<PhotoInfo> iterator = mPhotoList.iterator();
            while (iterator.hasNext()) {
            	PhotoInfo photoInfo = iterator.next();
            	if(photoInfo != null){
            		photoInfo.setSelected(false);
            	}
            }
            notifyDataChanged();
		}		
	}
	@Override
	protected void loadPhotoList() {
		Log.d(TAG,"loadPhotoList");
		// The dialog is created once and reused on later loads.
		if(mProgressDlg == null){
			mProgressDlg = new ProgressDlg(getContext());
		}
		mProgressDlg.show();
		mPhotoList.clear();
		if(picasaService == null){
			picasaService = new PicasaController(this);
		}
		
		// The account is looked up only when none is set; if the lookup throws, the dialogs are
		// dismissed but the worker thread still starts with selectedAccount as it stands.
		if (selectedAccount == null) {
			try{
				selectedAccount = picasaService.getSelectedAccount();
			}catch(Exception e){
				Log.e(TAG,"selectedAccount:" + selectedAccount);
				Log.e(TAG,e.toString());;
				mProgressDlg.dismiss();
				showProgressDlg(false);
			}
		}
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The network fetch runs off the UI thread; the parent's handler is told the
					// outcome through messages.
					PicasaPhotoList list = picasaService.getAllPhoto(selectedAccount);
					if(list!=null && list.size()!=0)
					{
						setupNoImageView(false);
						Log.i(TAG, "count = " + list.size());
						Iterator<PicasaPhotoInfo> iterator = list.iterator();
						PicasaPhotoInfo tempPhotoInfo = null;
						while (iterator.hasNext()) {
							tempPhotoInfo = iterator.next();
							PhotoPicasaInfo info = new PhotoPicasaInfo();
							info.setFileName(tempPhotoInfo.getFileName());
							info.setPicasaPhotoInfo(tempPhotoInfo);
							
							// A photo is pre-checked only when its ID matches an entry in
							// mPhotoIDSpecificationList.
							if(!mPhotoIDSpecificationList.isEmpty() && mPhotoIDSpecificationList.contains(tempPhotoInfo.getPhotoID()))
        					{
        		                info.setSelected(true);
        					}
							mPhotoList.add(info);
			            }
						// The dialog is dismissed before the handler is told, on both the data and
						// no-data paths.
						mProgressDlg.dismiss();
						notifyDataChanged();
						Log.d(TAG,"load finish photo list, send handler");
						handler.sendEmptyMessage(MSG_LOAD_FINISH);
					}
					else{
						mProgressDlg.dismiss();
						handler.sendEmptyMessage(MSG_NO_DATA);
					}
					
				}catch(Exception e){
					e.printStackTrace();
		        	Log.d(TAG,"exception load photoinfo list : " + e.toString());
		        	mProgressDlg.dismiss();
					showProgressDlg(false);
					handler.sendEmptyMessage(MSG_NO_DATA);
					return;
				}
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back returns RESULT_CANCELED with no lists; every other key goes to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
	}
}
