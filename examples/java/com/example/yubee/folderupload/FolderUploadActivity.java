package com.example.yubee.folderupload;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.upload.UploadActivity;

/**
 * Example of an upload plugin built on UploadActivity: its "service" is the folder FolderUpload
 * on the device's storage, which it shows as the only album. The chosen photos (the base screen's
 * gallery button picks them through the host's SD card picker) are copied there by a
 * FolderThreadUploading, with the base classes' progress notification and cancel screen. There is
 * no login, no account and no new album, so those methods stay empty.
 */
public class FolderUploadActivity extends UploadActivity {

	public static final String FOLDER_NAME = "FolderUpload";
	private static int sNotifyId = 0x4655;

	@Override
	protected void requestAlbumList() {
		super.requestAlbumList();
		mHandler.sendEmptyMessage(MSG_FINISH_ALBUM_LIST);
	}

	@Override
	protected void setAlbumDisplayView() {
		mSpinnerAlbum.add(FOLDER_NAME);
		createAlbumListSpinner();
		findViewById(R.id.upload_btn_add_album).setVisibility(View.GONE);
	}

	@Override
	protected void uploadFromGallery() {
		upload(mPhotoGalleryList);
		super.uploadFromGallery();
	}

	@Override
	protected void uploadFromCamera() {
		upload(mPhotoCameraList);
		super.uploadFromCamera();
	}

	private void upload(PhotoInfoList photos) {
		File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
		new FolderThreadUploading(this, getPhotoPathList(photos), folder, sNotifyId++).start();
	}

	@Override
	protected void confirmIntentActiontoCheck() {
		// the host's "Share" menu starts upload plugins with this action and the PATH_LIST extra
		IntentActionFromOtherApps = "jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service";
	}

	@Override protected boolean checkLoginState() { return true; }
	@Override protected boolean checkUserAccountForUpload() { return true; }
	@Override protected boolean checkAlbumForUpload() { return true; }
	@Override protected void loadController() { }
	@Override protected void redirectLogin() { }
	@Override protected void requestUserAccount() { }
	@Override protected void setUserAccountDisplayView() { }
	@Override protected void getAlbumSpinnerPos(int pos) { }
	@Override protected void postNewAlbum() { }
	@Override protected void processHandler_MSG_Finish_New_Album() { }
	@Override protected void processHandler_MSG_New_Album_Finish() { }
	@Override protected void processHandler_MSG_Upload_Finish() { }
	@Override protected void onAlbumPrivacySetting() { }
	@Override protected void onStartCustomDialogPrivacySetting(Message msg) { }
	@Override protected void getPhotoArrayListGallery() { }
	@Override protected void getPhotoArrayListCamera() { }
	@Override protected Bundle saveToBundleGallery(Bundle extrasOut) { return extrasOut; }
	@Override protected Bundle saveToBundleCamera(Bundle extrasOut) { return extrasOut; }
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }
}
