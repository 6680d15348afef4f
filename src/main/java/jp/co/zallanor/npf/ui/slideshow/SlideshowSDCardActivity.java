/*
 * Runs a slideshow of photos on the SD card by filling in the hooks of the shared
 * SlideshowActivity engine. At creation it reads whether the top screen has a selected-object
 * setting. If so, selected photos come from SlideshowSDCardDBUtil; otherwise every request falls
 * back to the full listing from SDCardController. Both sources take the block range and the
 * configured sort order. The controller's thumbnail database is opened on resume and closed on
 * pause. Thumbnails come from the controller first, with a plain stream decode as fallback.
 */
package jp.co.zallanor.npf.ui.slideshow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

public class SlideshowSDCardActivity extends SlideshowActivity {
	
	private final static String TAG = "SlideshowSDCardActivity";
	
	private List<File> imageFiles = new ArrayList<File>();
	
	private SDCardController mSDCardController;
	
	private SlideshowSDCardDBUtil mSlideshowSDCardUtil;
	
	/**
	 * Read once in onCreate, so a change made on the top screen applies only to a newly created
	 * activity.
	 */
	private boolean mIsSelectedObjectSetting = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		
		mSDCardController = new SDCardController(this);
		
		mSlideshowSDCardUtil = new  SlideshowSDCardDBUtil(SlideshowSDCardActivity.this);
		
		mIsSelectedObjectSetting = TopScreenActivity.isSelectedObjectSettingForSlideshow(getApplicationContext());
		
		Log.d(TAG, "have selected object setting for slideshow sdcard. = "+mIsSelectedObjectSetting);
		
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Opened here and closed in onPause, so thumbnail lookups through the controller work only
	 * while the activity is in the foreground.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		
		mSDCardController.openThumbnailDB();
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		
		mSDCardController.closeThumbnailDB();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		imageFiles.clear();
		super.onDestroy();
	}
	
	/**
	 * Replaces the base preparation step with nothing.
	 */
	@Override
	protected void onPrepareShowNextMultiPhotos() {
	}
	
	@Override
	protected PluginInfo requestServicePlugin() {
		return SDCardAlbumActivity.buildSDCardPlugin(this);
	}

	/**
	 * A timeout on the SD card is reported as having no data.
	 */
	@Override
	protected void onTimeOutEvent() {
		super.onTimeOutEvent();
		
		mEffectHandler.sendEmptyMessage(MSG_NO_DATA);
	}
	
	/**
	 * Controller ordering uses MediaStore's display-name column. A sort order other than DEFAULT,
	 * RANDOM, FILE_NAME_ASC or FILE_NAME_DESC returns an empty list.
	 */
	@Override
	protected PhotoInfoList onLoadALLPhotoList(int startIndex,int numberPhotos) throws Exception {
		PhotoInfoList photoInfoList = new PhotoInfoList();
		String orderBy = "";
		//load photo list by sort order type
		if(mSortOrderValueSetting == ESlideshowOrder.DEFAULT || mSortOrderValueSetting == ESlideshowOrder.RANDOM){
		
			photoInfoList = mSDCardController.getBlockPhotoList(startIndex, numberPhotos);
			
		} else {
			
			if(mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_ASC){
				Log.d(TAG, "FILE_NAME_ASC mode");
				orderBy = MediaStore.Images.Media.DISPLAY_NAME + " ASC ";
				photoInfoList = mSDCardController.getBlockPhotoListWithSortOrder(startIndex, numberPhotos, orderBy);
			} else if(mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_DESC) {
				Log.d(TAG, "FILE_NAME_DESC mode");
				orderBy = MediaStore.Images.Media.DISPLAY_NAME + " DESC ";
				photoInfoList = mSDCardController.getBlockPhotoListWithSortOrder(startIndex, numberPhotos, orderBy);
			}
			
		}	
		
		return photoInfoList;
	}

	/**
	 * @return the photoInfoList of the selected objects, or all photos if no objects are selected for the slideshow
	 */
	@Override
	protected PhotoInfoList onLoadSelectedPhotoList(int startIndex, int numberPhotos) throws Exception {
		// Without a selected-object setting the whole card is shown, using the same block range
		// and sort order.
		if (!mIsSelectedObjectSetting) {
			return onLoadALLPhotoList(startIndex, numberPhotos);
		}
		PhotoInfoList photoInfoList = new PhotoInfoList();
		String orderBy = "";
		//load photo list by sort order type
		if(mSortOrderValueSetting == ESlideshowOrder.DEFAULT || mSortOrderValueSetting == ESlideshowOrder.RANDOM){
		
			photoInfoList = mSlideshowSDCardUtil.getBlockPhotoList(startIndex, numberPhotos);
			
		} else {
			
			if(mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_ASC){
				Log.d(TAG, "FILE_NAME_ASC mode");
				// The selection source is ordered by its own "file_name" column rather than the
				// MediaStore display name used for all photos.
				orderBy = "file_name ASC ";
				photoInfoList = mSlideshowSDCardUtil.getBlockPhotoListWithSortOrder(startIndex, numberPhotos, orderBy);
			} else if(mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_DESC) {
				Log.d(TAG, "FILE_NAME_DESC mode");
				orderBy = "file_name DESC ";
				photoInfoList = mSlideshowSDCardUtil.getBlockPhotoListWithSortOrder(startIndex, numberPhotos, orderBy);
			}
			
		}
		return photoInfoList;
	}
	
	@Override
	protected void doSDCardUnMounted() {
		super.doSDCardUnMounted();
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick either the top screen or exit. Both
	 * buttons finish this activity.
	 */
	@Override
	protected void showNoSDCardDialog() {
		Log.d(TAG, "showNoSDCardDialog");
		AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.title_error));
		builder.setMessage(getString(R.string.msg_no_sdcard));
		builder.setButton(getString(R.string.text_top_screen),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TopScreenActivity.startTopScreen(SlideshowSDCardActivity.this);
						finish();						
					}
				});

		builder.setButton2(getString(jp.co.zallanor.yubee.R.string.lb_exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});

		builder.setCancelable(false);
		builder.show();
	}
	
	@Override
	protected void startPhotoFrameManagement() {
		Intent intent = new Intent(this, SDCardAlbumActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected boolean checkSDCardMounted() {
		return SDCardUtil.checkSDCardMounted();
	}

	@Override
	protected PhotoInfo onCreatePhotoInfo() {
		return new PhotoSDCardInfo();
	}
	
	/**
	 * The casts assume every PhotoInfo here is a PhotoSDCardInfo, which is what onCreatePhotoInfo
	 * creates.
	 */
	@Override
	protected String getThumbnailPath(PhotoInfo photoInfo) {
		return photoInfo == null ? null : ((PhotoSDCardInfo) photoInfo).getFilePath();
	}
	
	/**
	 * The controller is asked for a thumbnail sized to the screen resolution mWidthSize x
	 * mHeightSize. Only if it returns null is the stream decoded using the image and target sizes.
	 */
	@Override
	protected Bitmap createThumbnail(InputStream is, PhotoInfo info, int imageWidth, int imageHeight, int mWidthSize, int mHeightSize) {
		PhotoSDCardInfo photoInfo = (PhotoSDCardInfo) info;
		ImageResolution screenResolution = new ImageResolution(mWidthSize, mHeightSize);
		Bitmap bitmap = mSDCardController.createThumbnail(photoInfo, 2, true, screenResolution, null);
		if(bitmap == null){
			bitmap = ImageOperation.decodeBitmap(is, imageWidth, imageHeight, mWidthSize, mHeightSize);
		}
		return bitmap;
	}
	
}
