/*
 * Search dialog for SD-card photos that shows its date-range and folder sections and starts
 * SD-card album and file pickers from the host context. That context must be an Activity, because
 * it is cast before startActivityForResult. The pickers' results come back through
 * onActivityResult. A file result updates mPhotoPathList and the file count label, and an album
 * result builds mSlideShowAlbumInfo and shows its converted path.
 */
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
		
		// ALBUM_SPEC_REQUEST_CODE is the folder request; onActivityResult matches its result by the same
		// code.
		Intent intent = new Intent(mContext, SDCardAlbumPicker.class);
		((Activity)mContext).startActivityForResult(intent, ALBUM_SPEC_REQUEST_CODE);
	}
	
	@Override
	protected void showFilePicker() {
		super.showFilePicker();
		
		// FILE_SPEC_REQUEST_CODE is the file request; onActivityResult matches its result by the same
		// code.
		Intent intent = new Intent(mContext, SDCardFilesPicker.class);
		((Activity)mContext).startActivityForResult(intent, FILE_SPEC_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code tells which picker answered, matching the code passed when it was
		// started.
		switch (requestCode) {
		case FILE_SPEC_REQUEST_CODE:
			
			switch(resultCode) {
			// Cancel keeps the previously chosen file list and count.
			case CANCEL_RESULT_CODE:
				Log.i(TAG, "CANCEL_RESULT_CODE");
				return;
			case OK_RESULT_CODE:
				Log.i(TAG, "OK_RESULT_CODE");
				// falls through: OK takes over the returned path list as well
			case CHECK_ALL_RESULT_CODE:
				Log.i(TAG, "CHECK_ALL_RESULT_CODE");
				
				// OK and check-all results are read as an intent carrying the path list under
				// "photo_path_list_key"; the list's size becomes the file count label.
				mPhotoPathList = data.getStringArrayListExtra("photo_path_list_key");
				setNumberFileString(mPhotoPathList.size());
				break;
			case CLEAR_ALL_RESULT_CODE:
				Log.i(TAG, "CLEAR_ALL_RESULT_CODE");
				// Clear-all empties the kept list in place and resets the count label to zero.
				mPhotoPathList.clear();
				setNumberFileString(0);
				return;
			}
			break;
		case ALBUM_SPEC_REQUEST_CODE:
			Log.d(TAG, "FOLDER_SPEC_REQUEST_CODE");
			
			// An album result without data leaves the previous album choice unchanged.
			if(data != null) {
				String albumIDSelected = data.getStringExtra("album_path_key");
				String albumTypeSelected = data.getStringExtra("album_type_key");
				String albumNameSelected = data.getStringExtra("album_name_key");
				mSlideShowAlbumInfo = new SlideShowAlbumInfo(albumIDSelected, albumNameSelected, albumTypeSelected);
				
				String albumID = mSlideShowAlbumInfo.getAlbumID();
				// The label shows the album ID converted by convertFilePath, not the album name.
				setFolderSelectString(SDCardController.convertFilePath(albumID));
			}
			break;
		default:
			break;
		}
	}

}
