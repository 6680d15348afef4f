package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.yubee.data.photo.SlideShowAlbumInfo;
import jp.co.zallanor.yubee.management.SearchPhotosDlg;

public class SearchSDCardPhotosDlg extends SearchPhotosDlg {

	/**
	 * The log tag differs from the class name, so log lines appear under that other name.
	 */
	private static final String TAG = "SlideshowSDCardPickerDlg";
	
	private ArrayList<String> mPhotoPathList = new ArrayList<String>();
	
	public SearchSDCardPhotosDlg(Context context) {
		super(context);
	}

	@Override
	protected void setupView() {
		super.setupView();
		setVisibilityGroupDateRange(View.VISIBLE);
		setVisibilityGroupFolderSpec(View.VISIBLE);
	}

	
	@Override
	protected void showFolderPicker() {
		super.showFolderPicker();
		
		// Request code 3 is the folder request; onActivityResult matches its result by the same
		// number.
		Intent intent = new Intent(mContext, SDCardAlbumPicker.class);
		((Activity)mContext).startActivityForResult(intent, 3);
	}
	
	@Override
	protected void showFilePicker() {
		super.showFilePicker();
		
		// Request code 2 is the file request; onActivityResult matches its result by the same
		// number.
		Intent intent = new Intent(mContext, SDCardFilesPicker.class);
		((Activity)mContext).startActivityForResult(intent, 2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 2:
			
			switch(resultCode) {
			case 0:
				Log.i(TAG, "CANCEL_RESULT_CODE");
				// Cancel returns at once, so the earlier path list and count are kept.
				return;
			case 1:
				Log.i(TAG, "OK_RESULT_CODE");
				// falls through: OK takes over the returned path list as well
			case 2:
				Log.i(TAG, "CHECK_ALL_RESULT_CODE");
				
				// The previous list is replaced by the returned one; a missing extra or a null
				// data intent would throw on size().
				mPhotoPathList = data.getStringArrayListExtra("photo_path_list_key");
				setNumberFileString(mPhotoPathList.size());
				break;
			case 3:
				Log.i(TAG, "CLEAR_ALL_RESULT_CODE");
				// Clears the list in place rather than replacing it.
				mPhotoPathList.clear();
				setNumberFileString(0);
				return;
			}
			break;
		case 3:
			Log.d(TAG, "FOLDER_SPEC_REQUEST_CODE");
			
			// A cancelled folder picker may return null data, and then the earlier folder choice
			// is kept.
			if(data != null) {
				String albumIDSelected = data.getStringExtra("album_path_key");
				String albumTypeSelected = data.getStringExtra("album_type_key");
				String albumNameSelected = data.getStringExtra("album_name_key");
				mSlideShowAlbumInfo = new SlideShowAlbumInfo(albumIDSelected, albumNameSelected, albumTypeSelected);
				
				String albumID = mSlideShowAlbumInfo.getAlbumID();
				setFolderSelectString(SDCardController.convertFilePath(albumID));
			}
			break;
		default:
			break;
		}
	}

}
