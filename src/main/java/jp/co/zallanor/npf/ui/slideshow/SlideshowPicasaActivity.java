/*
 * Runs a slideshow of the selected Picasa account's photos by filling in the hooks of the shared
 * SlideshowActivity engine. At creation it looks up the selected account, and if there is none it
 * opens album management and finishes instead. Photo blocks come either from the Picasa service
 * (all photos) or from SlideshowPicasaDBUtil (selected photos), in the configured sort order, and
 * each Picasa entry is wrapped as a PhotoPicasaInfo. Wi-Fi loss and timeouts share the
 * isSendMessage and mIsDestroyed flags to show the connection warning. Each shown photo gets a
 * message overlay with its Picasa title, description, date and size.
 */
package jp.co.zallanor.npf.ui.slideshow;

import android.content.Intent;
import android.os.Bundle;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.lib.util.DateTimeUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.WifiUtil;

import java.util.TimeZone;

import jp.co.zallanor.npf.controller.slideshow.SlideshowPicasaDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.common.EWarningType;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

public class SlideshowPicasaActivity extends SlideshowActivity {
	
	private final static String TAG = "SlideshowPicasaActivity";
	
	private PicasaService mPicasaService = null;
	
	/**
	 * Cleared on stopProcessing along with mAllPhotoList.
	 */
	private PicasaPhotoList mTmpPhotoList = new PicasaPhotoList();
	
	private PicasaPhotoList mAllPhotoList = new PicasaPhotoList();
	/**
	 * Stays null when no account is selected or the lookup throws; onCreate then leaves the
	 * activity.
	 */
	private PicasaAccount mSelectedAccount;
	
	private SlideshowPicasaDBUtil mSlideshowPicasaUtil;
	
	/**
	 * Set once a connection warning has been shown or a network error was raised, so a later
	 * timeout with no photos does not warn again.
	 */
	private boolean isSendMessage = false;
	
	/**
	 * The lookup's exception is swallowed, so a failing lookup and a missing account both end in
	 * the management redirect after super.onCreate has run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		mPicasaService = new PicasaController(this);
		mSlideshowPicasaUtil = new SlideshowPicasaDBUtil(SlideshowPicasaActivity.this);
		try {
			mSelectedAccount = mPicasaService.getSelectedAccount();
		} catch (Exception e){
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		
		if (mSelectedAccount== null){
			Log.e(TAG, "selected account is null, start photomanagement now");
			startPhotoFrameManagement();
			finish();
			return;
		}
	}
	
	/**
	 * Without Wi-Fi the progress dialog is dropped, the connection warning is shown and both flags
	 * are set on every resume.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		
		if (!WifiUtil.checkWifi(this)){
			showProgressDlg(false);
			Log.d(TAG, "onNetworkEvent: OFF showProgressDlg");
			showMessageWarning(EWarningType.CONNECTION_ERROR);
			isSendMessage = true;
			mIsDestroyed = true;
		}
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Stops the Picasa parser and empties both temporary Picasa lists after the base class has
	 * stopped its own processing.
	 */
	@Override
	protected void stopProcessing() {
		super.stopProcessing();
		mPicasaService.stopParser(true);
		if (mTmpPhotoList != null){
			mTmpPhotoList.clear();
		}
		if (mAllPhotoList != null){
			mAllPhotoList.clear();
		}
		System.gc();
	}
	
	@Override
	protected void startPhotoFrameManagement() {
		Intent intent = new Intent(this, PicasaAlbumActivity.class);
        startActivity(intent);
        finish();
	}
	
	/**
	 * The Picasa branch only logs the photo ID and geo position; the shown taken date is always
	 * formatted in GMT, e.g. "2010/05/01 13:45:00".
	 */
	@Override
	protected void onUpdateMemoriesStyle(PhotoInfo photoInfo) {
		super.onUpdateMemoriesStyle(photoInfo);
		if (mMemoriesView != null) {
			if (photoInfo != null && photoInfo instanceof PhotoPicasaInfo){
				
				PicasaPhotoInfo picasa = ((PhotoPicasaInfo) photoInfo)
						.getPicasaPhotoInfo();
				
				if (picasa != null){
					String picasaPhotoID = picasa.getPhotoID();
					String picasaGeoPos = picasa.getGeoPos();
					Log.d(TAG, "onUpdate Memories Style, picasaPhotoID="
							+ picasaPhotoID + ",picasaGeoPos=" + picasaGeoPos);
				}
			}
			
			String dateString = DateTimeUtil.convertDateToString(photoInfo
					.getTakenDate(), "yyyy/MM/dd HH:mm:ss", TimeZone
					.getTimeZone("GMT"));
			mMemoriesView.showTakenDate(dateString);
		}
	}
	
	/**
	 * Picasa start indexes are 1-based, so 0 or a negative start is raised to 1. A block shorter
	 * than requested, e.g. 7 photos for a request of 20, is taken as the end and stops further
	 * loading. A null reply gives an empty list.
	 */
	@Override
	protected PhotoInfoList onLoadALLPhotoList(int startIndex,int numberPhotos) throws Exception {
		PhotoInfoList photoInfoList = new PhotoInfoList();
		
		if (startIndex <= 0) {
			startIndex = 1;
		}
		
		PicasaPhotoList rsp = mPicasaService.getAllPhotoStartIndex(mSelectedAccount, startIndex, numberPhotos);
		
		if (rsp != null){
			
			for(PicasaPhotoInfo picasaPhotoInfo: rsp){
				PhotoPicasaInfo photoPicasaInfo = new PhotoPicasaInfo(picasaPhotoInfo);
				photoInfoList.add(photoPicasaInfo);				
			}
			
			if (photoInfoList.size() < numberPhotos){
				Log.w(TAG, "size of result=" + photoInfoList.size() + " < "+numberPhotos+", stop loading all photos now.");
				forceStopLoadingPhotoList();
			}
			
			return photoInfoList;
		}
		
		Log.e(TAG, "Picasa photo list that got from Picasa server is null");
		return photoInfoList;
		
	}

	/**
	 * Both the Wi-Fi exception and any loader failure go through the catch, which posts
	 * MSG_NETWORK_ERROR and rethrows. A sort order other than DEFAULT, RANDOM, FILE_NAME_ASC or
	 * FILE_NAME_DESC returns an empty list.
	 */
	@Override
	protected PhotoInfoList onLoadSelectedPhotoList(int startIndex, int numberPhotos) throws Exception {
		try{
			
			if (!WifiUtil.checkWifi(this)){
				Log.d(TAG, "onNetworkEvent: OFF showProgressDlg");
				showProgressDlg(false);
				
				isSendMessage = true;
				mIsDestroyed = true;
				throw new Exception("Wifi is off");
			}
			
			PhotoInfoList photoInfoList = new PhotoInfoList();
			String orderBy = "";
			//load photo list by sort order type
			if(mSortOrderValueSetting == ESlideshowOrder.DEFAULT || mSortOrderValueSetting == ESlideshowOrder.RANDOM){
			
				photoInfoList = mSlideshowPicasaUtil.getBlockPhotoList(startIndex, numberPhotos);
				
			} else {
				
				if(mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_ASC){
					Log.d(TAG, "FILE_NAME_ASC mode");
					orderBy = "file_name ASC ";
					photoInfoList = mSlideshowPicasaUtil.getBlockPhotoListWithSortOrder(startIndex, numberPhotos, orderBy);
				} else if(mSortOrderValueSetting == ESlideshowOrder.FILE_NAME_DESC) {
					Log.d(TAG, "FILE_NAME_DESC mode");
					orderBy = "file_name DESC ";
					photoInfoList = mSlideshowPicasaUtil.getBlockPhotoListWithSortOrder(startIndex, numberPhotos, orderBy);
				}
				
			}	
			
			return photoInfoList;
		} catch (Exception e){
			e.printStackTrace();
			mEffectHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			throw e;
		}
	}
	
	/**
	 * With no photos loaded the warning is shown only if isSendMessage is still false. With photos
	 * loaded it is shown whenever isRunning is false, and isSendMessage is not checked or set.
	 */
	@Override
	protected void onTimeOutEvent() {
		super.onTimeOutEvent();
		
		if (mPhotoList.size() == 0) {
			if(!isSendMessage){
				showMessageWarning(EWarningType.CONNECTION_ERROR);
				mPicasaService.stopParser(true);
				isSendMessage = true;
				mIsDestroyed = true;
			}
		} else {
			if(!isRunning){
				mPicasaService.stopParser(true);
				showMessageWarning(EWarningType.CONNECTION_ERROR);
				mIsDestroyed = true;
			}
		}
	}
	
	/**
	 * A thumbnail load timeout adds the network error dialog to the base handling.
	 */
	@Override
	protected void loadingThumbnailTimeOutProcessing() {
		super.loadingThumbnailTimeOutProcessing();
		showNetworkErrorDialog();
	}
	
	
	@Override
	protected boolean isSupportMessageOverlay() {
		return true;
	}
	
	@Override
	protected PluginInfo requestServicePlugin() {
		return PicasaAlbumActivity.buildPicasaPlugin(this);
	}
	
	/**
	 * Refreshes the description and geo position from the server before a thumbnail loads. A null
	 * photo, a non-Picasa photo, missing Picasa data, no account, or a null photo ID, album ID or
	 * user name returns without a request. auth is not checked. A failed or null reload changes
	 * nothing, while a good one updates the Picasa record and the photo's own geo position.
	 */
	@Override
	protected void onPreLoadOneThumbnail(PhotoInfo photoInfo) {
		Log.d(TAG,
				"Trying to re-load picasa photo info from server, syn now.");
		if (photoInfo == null){
			Log.e(TAG,
			"photoInfo is null, re-load picasa photo info fail, return.");
			return;
		}
		
		if (!(photoInfo instanceof PhotoPicasaInfo)){
			Log.e(TAG,
			"photoInfo is not PhotoPicasaInfo, re-load picasa photo info fail, return.");
			return;
		}
		
		PicasaPhotoInfo picasaInfo = ((PhotoPicasaInfo) photoInfo).getPicasaPhotoInfo();
		if (picasaInfo == null){
			Log.e(TAG,
			"picasaInfo is null, re-load picasa photo info fail, return.");
			return;
		}
		
		if (mSelectedAccount == null){
			Log.e(TAG,
			"selected account is null, re-load picasa photo info fail, return.");
			return;
		}
		
		String photoId = picasaInfo.getPhotoID();
		String albumId = picasaInfo.getAlbumID();
		String userName = mSelectedAccount.getUserName();
		String auth = mSelectedAccount.getAuth();
		
		Log.d(TAG,
				"Start getting photo info from picasa of PhotoId = "
						+ photoId + ",albumId=" +albumId);
		
		if (photoId == null || albumId == null || userName == null){
			Log.e(TAG,
			"photoId or albumId or userName is null, re-load picasa photo info fail, return.");
			return;
		}
		
		PicasaPhotoInfo reloadedPhoto = null;
		
		try {
			reloadedPhoto = mPicasaService.getPhotoById(albumId, photoId,
					userName, auth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (reloadedPhoto == null){
			Log.e(TAG,
			"reloaded picasa photo is null, return, don't update anyting.");
		}else{
			Log.d(TAG,
			"reload picasa photo info is OK, try to merge to current picasa photo now, reloadedPhoto.getGeoPos()="
									+ reloadedPhoto.getGeoPos());
			picasaInfo.setDescription(reloadedPhoto.getDescription());
			picasaInfo.setGeoPos(reloadedPhoto.getGeoPos());
			
			photoInfo.setGeoPos(reloadedPhoto.getGeoPos());
			
		}
	}
	
	/**
	 * The overlay is shown and then filled for the photo at nextIndex after the base class has
	 * handled the switch.
	 */
	@Override
	protected void invoke(int nextIndex) {
		super.invoke(nextIndex);
		
		showMessageOverlay(true);
		
		updateDescriptionContent(nextIndex);
	}
	
	/**
	 * Every entry in mPhotoList is cast to PhotoPicasaInfo. The size string is read as bytes and
	 * divided by 1000 with integer division, so "2048576" becomes "2048KB". The date is formatted
	 * in GMT, giving e.g. "2010-05-01 13:45 | 2048KB".
	 */
	private void updateDescriptionContent(int nextIndex) {
		// set title (picasa title).
		String msgTitle = ((PhotoPicasaInfo) mPhotoList.get(nextIndex))
				.getPicasaPhotoInfo().getTitle();
		
		updateMsgTitle(msgTitle);
		
		// set description (Picasa description).
		String msgComment = ((PhotoPicasaInfo) mPhotoList.get(nextIndex))
				.getPicasaPhotoInfo().getDescription();
		updateMsgContent(msgComment);
		
		// set date time and file size.
		
		String size = ((PhotoPicasaInfo) mPhotoList.get(nextIndex))
				.getPicasaPhotoInfo().getSize();
		
		String msgSize = String.valueOf(Integer.valueOf(size).intValue()/1000) + "KB";
		
		String msgDate = DateTimeUtil.convertDateToString(mPhotoList.get(
				nextIndex).getTakenDate(), "yyyy-MM-dd HH:mm", TimeZone
				.getTimeZone("GMT"));
		
		String msgInfo = msgDate + " | " + msgSize;
		updateMsgInfo(msgInfo);
	}
	

	/**
	 * Reports the card as mounted unconditionally, so the SD card check never stops this
	 * slideshow.
	 */
	@Override
	protected boolean checkSDCardMounted() {
		return true;
	}

	@Override
	protected PhotoInfo onCreatePhotoInfo() {
		return new PhotoPicasaInfo();
	}
	
	/**
	 * Casts to PhotoPicasaInfo and returns the original-size thumbnail URL, or null when the photo
	 * or its Picasa data is null.
	 */
	@Override
	protected String getThumbnailPath(PhotoInfo photoInfo) {
		String thumbnailPath = null;
		if (photoInfo != null){
			PicasaPhotoInfo picasaPhotoInfo = ((PhotoPicasaInfo)photoInfo).getPicasaPhotoInfo();
			
			if (picasaPhotoInfo != null){
				thumbnailPath = picasaPhotoInfo.getThumbnailUrlOriginal();
			}
			
		}
		return thumbnailPath;
	}
}
