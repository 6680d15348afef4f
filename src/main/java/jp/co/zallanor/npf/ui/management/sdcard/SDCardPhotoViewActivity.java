/*
 * Shows an image handed over by an intent, together with the other photos in its folder. onCreate
 * turns the intent's URI into a file path, reading file URIs directly and querying content URIs,
 * then derives the folder path and album title from it. onLoadPhotoInfoList later fills mPhotoList
 * from that folder, and getPhotoStartIndex finds the opened file's position in it. When the
 * intent, action, data or path is missing, only the superclass is created and the load reports
 * finish without adding photos.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.net.Uri;
import android.os.Bundle;

import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.Log;

import java.io.File;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public class SDCardPhotoViewActivity extends SDCardPhotoDetailActivity {
	
	private static String TAG = "SDCardPhotoViewActivity";
	
	public static final String REVIEW_ACTION = "com.cooliris.media.action.REVIEW";
	
	private SDCardController mSdCardController = null;
	
	private String mFolderPath = null;
	
	private String mFilePath = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		
		// Every early exit still calls super.onCreate, so the activity is created even without an
		// image.
		if(getIntent() == null || getIntent().getAction() == null) {
			Log.e(TAG, "intent is null or action is null");
			
			super.onCreate(savedInstanceState);
			return;
		}
		
		mSdCardController = new SDCardController(SDCardPhotoViewActivity.this);
		
		Uri data = getIntent().getData();
		
		if(data == null) {
			super.onCreate(savedInstanceState);
			return;
		}
		
		Log.d(TAG, "data:"+data+ " action="+getIntent().getAction()+", scheme="+data.getScheme());
		
		//in case of "file://" incoming, access data direct
		String scheme = data.getScheme();
		// Schemes other than file and content leave mFilePath null, which ends setup below.
		if(scheme != null && scheme.equals("file")) {
			mFilePath = data.getPath();
		}
		//in case of "content://" incoming, query the file path of the URI
		else if(scheme != null && scheme.equals("content")) {
			mFilePath = ImageInfoUtil.queryFilePathByURI(this, data);
		}
		
		Log.d(TAG, "mFilePath:"+mFilePath);
		
		
		if(mFilePath == null) {
			Log.w(TAG, "File path is NULL, can't display image!");
			super.onCreate(savedInstanceState);
			return;
		}
		
		// For example, "/mnt/sdcard/DCIM/a.jpg" gives the folder "/mnt/sdcard/DCIM"; a path with
		// no separator leaves mFolderPath null.
		int lastSplash = mFilePath.lastIndexOf(File.separator);
		
		if(lastSplash >= 0) {
			mFolderPath = mFilePath.substring(0, lastSplash);
		}
		
		Log.d(TAG, "mFolderPath:"+mFolderPath);
		
		super.onCreate(savedInstanceState);
		
		// ALBUM PATH-->the folder name of album
		try {
			// The title is the last folder segment, so "/mnt/sdcard/DCIM" gives "DCIM". A null
			// folder path throws here and falls back to an empty title.
			String realFolderName = mFolderPath.substring(mFolderPath.lastIndexOf(File.separator)+1, mFolderPath.length());
			setAlbumTitle(realFolderName);
		} catch(StringIndexOutOfBoundsException | NullPointerException e) {
			setAlbumTitle("");
		}
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}
	
	
	@Override
	protected void onLoadPhotoInfoList() {
		Log.d(TAG, "onLoadPhotoInfoList");
		
		if(mFolderPath == null || mFilePath == null) {
			mHandler.notifyLoadPhotoListFinish();
			return;
		}
		
		// A special folder yields only the opened file, marked as read, instead of a folder
		// listing.
		if(FileUtils.isSpecialFolder(new File(mFolderPath))) {
			PhotoSDCardInfo photoInfo = new PhotoSDCardInfo(mFilePath);
			photoInfo.setUnRead(false); //set readed, any image in special folder treat as readed
			mPhotoList.add(photoInfo);
		}
		else {
			mSdCardController.getPhotoListInFolder(mPhotoList, mFolderPath, false);
		}
		
		mHandler.notifyLoadPhotoListFinish();
	}
	
	@Override
	protected int getPhotoStartIndex() {
		
		//find the index which is clicked
		for(int m = 0; m < mPhotoList.size(); m++) {
    		PhotoInfo photoInfo = mPhotoList.get(m);
    		if(photoInfo != null && mFilePath.equalsIgnoreCase(photoInfo.getFilePath())) {
    			return m;
    		}
    	}
		
		return 0;
	}
	
}
