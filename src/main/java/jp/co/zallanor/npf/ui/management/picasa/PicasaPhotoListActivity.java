/*
 * Shows the photos of one Picasa album, of all albums, or of a search, for the selected account,
 * on top of the PhotoListOnServer grid. loadPhotoList fetches through PicasaService on a worker
 * thread. It marks each photo unread or read, sorts the photos into four groups and appends them
 * to mPhotoList on the UI thread. It then prunes slideshow DB entries whose photos are no longer
 * listed. A long click records the chosen photo in mPhotoPicasaInfo, mlinkPicasaPath, savedPath
 * and mIndex, and the context menu, wallpaper and save actions read those fields. Saving runs as a
 * round trip: a file manager is opened with request code 101, and onActivityResult then starts the
 * save task.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.TimeOutHandler;
import com.soldarix.lib.views.ToastMini;
import com.soldarix.mail.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import jp.co.zallanor.npf.controller.slideshow.SlideshowPicasaDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.npf.ui.slideshow.SlideshowPicasaActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.common.ESearchType;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.EPhotoCompareType;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.data.photo.SlideShowAlbumInfo;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.PhotoDetailActivity;
import jp.co.zallanor.yubee.management.PhotoListOnServer;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.BitlyAndroidApi;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class PicasaPhotoListActivity extends PhotoListOnServer{
	
	private static final String		TAG							= "--->PicasaPhotoListActivity";
	public static boolean			isShowDialog				= true;
	/**
	 * Intent extra keys. onCreate reads them from its own intent, and onViewDetail writes them for
	 * the detail screen.
	 */
	public static final String		PICASA_ALBUM_ID				= "picasa.album.id";
	public static final String		PICASA_ALBUM_NAME			= "picasa.album.name";
	protected PicasaService			picasaService				= null;
	private PicasaPhotoList			mPicasaPhotoList;
	private PhotoPicasaInfo			mPhotoPicasaInfo			= null;
	/**
	 * A null value lists all photos through searchAllPhoto. An empty string is still passed to
	 * getPhotoInAlbum, but then each photo keeps its own album info.
	 */
	private String					albumId						= "";
	private String					albumName					= "";
	/**
	 * Original-size URL of the long-clicked photo; onActivityResult hands it to the save task.
	 */
	String							savedPath					= null;
	/**
	 * Grid position of the long-clicked photo, clamped to at least 0 and passed to the detail
	 * screen.
	 */
	private int						mIndex						= 0;
	/**
	 * True while a search-driven load runs. It swaps the base loading UI for the search progress
	 * dialog and makes syncDB skip. Every exit of the load thread resets it.
	 */
	private boolean					isSearch					= false;
	public static final String		SEARCH_KEY					= "search_key";
	/**
	 * Search dialog. It also receives each activity result that reaches the end of
	 * onActivityResult.
	 */
	private SearchPicasaPhotosDlg	slideshowPicasaPickerDlg;
	private SlideshowPicasaDBUtil	mSlideshowPicasaUtil;
	private ToastMini				mToastMini;

	/**
	 * In the shown code it is assigned only by loadPhotoList's worker, so long-click, read-marking
	 * and search use the account from the last load.
	 */
	protected PicasaAccount			selectedAccount;
	
	public static final int         VIEW_DETAIL_PHOTO_REQUEST_CODE    = 150;
	public static final int			SHARE_TWITTER_REQUEST_CODE        = 151;
	/**
	 * Web link of the long-clicked photo; onUploadTwitter replaces it with its shortened form.
	 */
	private String 					mlinkPicasaPath;
	public final String				PREFER_NAME					= "jp.co.zallanor.photoframe.launcher.twitter";
	
	/**
	 * Hides the progress dialog, then opens account settings from the parent activity so the
	 * result returns there, or from this activity when there is no parent.
	 */
	private void startPicasaAccSetting() {
		
		this.showProgressDlg(false);
		Activity parent = getParentActivity();
		if (parent == null) {
			Log.w(TAG, "start acc setting, but parent is null, just start from child");
			parent = this;
		}

		Intent intent = new Intent(parent, PicasaAccountSetting.class);
		parent.startActivityForResult(intent, PicasaAlbumActivity.REQUEST_CODE_PICASA_ACC_SETTING);

	}

	/**
	 * Factory hook of the base class; this class casts list entries to PhotoPicasaInfo, so entries
	 * must be of that type.
	 */
	@Override
	protected PhotoInfo createPhotoInfo() {
		
		return new PhotoPicasaInfo();
	}

	/**
	 * Runs on a worker thread and reports through mHandler with one of the SET_WALLPAPER messages.
	 * It acts on the photo recorded by the last long click.
	 */
	@Override
	protected void onSetWallPaper() {
		
		new Thread(new Runnable() {
			public void run() {

				if (!SDCardUtil.checkSDCardMounted()) {
					mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_FAIL);
					return;
				}

				// The original-size URL serves as the image path for both the resolution probe and
				// the wallpaper call.
				String Filepath = mPhotoPicasaInfo.getPicasaPhotoInfo().getThumbnailUrlOriginal();
				ImageResolution imageResolution = mPhotoPicasaInfo.getResolution();

				// The resolution normally comes from the width and height set in loadPhotoList;
				// probing the image is the fallback when none is stored.
				if (imageResolution == null) {
					imageResolution = ImageOperation.getImageResolution(Filepath);
				}
				if (imageResolution == null || imageResolution.width == 0 || imageResolution.height == 0) {
					mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_NOT_AVAILABLE);
				}

				boolean result = ControllerUtil.setWallpaperMode(PicasaPhotoListActivity.this, Filepath, imageResolution);

				if (result) {
					mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_OK);
				} else {
					mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_FAIL);
				}

			}
		}).start();

	}

	@Override
	public void onRefreshPhotoList() {
		
		loadPhotoList();

	}

	@Override
	protected boolean isEnabledTitleBar() {
		
		return false;
	}
	
	/**
	 * Only logs; without setIntent, getIntent() keeps returning the launching intent and its album
	 * extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("-> Picasa", "onNewItent of picasa");
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Save and Twitter entries appear only in FATHER_MODE, and are enabled only when
		// checkPhotoLoadedOkOrNot reports the photo loaded.
		if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
			menu.add(0, MenuDef.MENU_SAVE_SDCARD, 1, getString(R.string.menu_save_sdcard)).setEnabled(checkPhotoLoadedOkOrNot());
			menu.add(0, MenuDef.MENU_UPLOAD_TWITTER, 1, getString(R.string.menu_upload_twitter)).setEnabled(checkPhotoLoadedOkOrNot());
		}
		hideUploadPluginMenu(menu);

	}

	/**
	 * Every branch acts on the photo recorded by onLongClickedPhotoItem; the method always reports
	 * the item handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		switch (item.getItemId()) {
			case MenuDef.MENU_DETAILS:
				showPhotoDetailDlg();
				break;

			case MenuDef.MENU_SAVE_SDCARD:
				saveToSDCard();
				break;

			case MenuDef.MENU_UPLOAD_TWITTER:
				onUploadTwitter();
				break;

			case MenuDef.MENU_VIEW:
				Log.d(TAG, "onContextItemSelected position = " + mIndex);
				onViewDetail(mIndex, mPhotoPicasaInfo);
				break;
			default:
				break;
		}

		return true;
	}
	
	private void onUploadTwitter() {
		
		Intent t = new Intent();
		t.setClass(this, ShareTwitter.class);

		// Any failure while shortening is swallowed, and the unshortened link is shared. On
		// success the short URL overwrites the field, so a later share shortens that short URL.
		BitlyAndroidApi bitlyShorter;
		try {
			bitlyShorter = new BitlyAndroidApi();
			bitlyShorter.setUp();
			mlinkPicasaPath = bitlyShorter.GetShortUrlAsShouldBeUsed(mlinkPicasaPath);
		} catch (Exception e) {
			
		}
		t.putExtra("linkSharePath", mlinkPicasaPath);
		startActivity(t);

	}

	/**
	 * Passes the photo ID, grid position and album ID and name to the detail screen, and stores
	 * the list statically for it. A null photoInfo only logs.
	 */
	private void onViewDetail(int position, PhotoInfo photoInfo) {
		
		if (photoInfo == null) {
			Log.e(TAG, "photoInfo is null");
		} else {

			Activity parent = getParentActivity();
			if (parent == null)
				parent = this;
			Intent intent = new Intent(parent, PicasaPhotoDetailActivity.class);
			PhotoDetailActivity.backupPhotoList(mPhotoList);
			PicasaPhotoInfo picasaPhotoInfo = ((PhotoPicasaInfo) photoInfo).getPicasaPhotoInfo();
			if (picasaPhotoInfo != null) {
				String photoId = picasaPhotoInfo.getPhotoID();
				intent.putExtra("picasa.photo.id", photoId);
			}
			intent.putExtra("start.index", position);
			PicasaAlbumInfo albumInfo = picasaPhotoInfo.getAlbumInfo();
			if (albumInfo != null) {
				intent.putExtra(PICASA_ALBUM_ID, albumInfo.getAlbumID());
				intent.putExtra(PICASA_ALBUM_NAME, albumInfo.getAlbumName());
			
			// The detail screen starts only when the photo carries album info, but thumbnail
			// loading stops in either case.
			parent.startActivityForResult(intent, VIEW_DETAIL_PHOTO_REQUEST_CODE);
			}
			stopLoadingThumbnails();
		}
	}

	@Override
	protected void showToastMsg(String message) {
		
		// Cancelling the previous toast first lets a new message replace it at once instead of
		// queuing behind it. A null message shows nothing.
		if (message != null) {
			mToastMini.cancel();
			mToastMini.show(message, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Checks the card and the long-click selection, then opens a directory picker; its result
	 * arrives as request code 101 in onActivityResult.
	 */
	private void saveToSDCard() {
		
		if (!SDCardUtil.checkSDCardMounted()) {
			showToastMsg(getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard));
			return;
		}

		if (mPhotoPicasaInfo == null) {
			Log.e(TAG, "mPhotoPicasaInfo is null");
			return;
		} else {

			Activity parent = getParentActivity();
			if (parent == null)
				parent = this;
			Intent intent = new Intent(this, jp.co.zallanor.yubee.filebrowser.SDCardFileManager.class);
			parent.startActivityForResult(intent, 101);
		}
	}

	@Override
	protected void loadPhotoList() {
		
		// A search shows its own progress dialog; a normal load goes through the base class's
		// loading setup.
		if (isSearch) {
			showSearchProgessDlg(true);
		} else {
			super.loadPhotoList();
		}

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					if (!isSearch)
						showProgressDlg(true);
					// Reads the account afresh on every load; the fields below and the unread
					// checks depend on it.
					selectedAccount = picasaService.getSelectedAccount();
					if (albumId != null) {
						mPicasaPhotoList = picasaService.getPhotoInAlbum(albumId, selectedAccount, null);
					} else {

						Log.d(TAG, "Search ALL");
						mPicasaPhotoList = picasaService.searchAllPhoto(selectedAccount);

					}

					// A null list and an empty list both end with MSG_NO_DATA. Only the empty case
					// prunes the DB, against mPhotoList.
					if (mPicasaPhotoList == null) {
						Log.w(TAG, "picasa mPicasaPhotoList is null after parsing. return");
						isSearch = false;
						handler.sendEmptyMessage(MSG_NO_DATA);
						return;
					} else if (mPicasaPhotoList.size() == 0) {
						syncDB(mPhotoList);
						isSearch = false;
						handler.sendEmptyMessage(MSG_NO_DATA);
						return;
					}

					List<String> listPhotoIDHasSeen = new ArrayList<String>();

					if (albumId != null) {
						listPhotoIDHasSeen = picasaService.getListPhotoIdHasSeenInAlbum(selectedAccount, albumId);
					} else {
						listPhotoIDHasSeen = picasaService.getListPhotoIdHasSeen(selectedAccount);
					}

					// The update date is a millisecond string. A null or non-numeric value throws
					// NumberFormatException, which ends in MSG_CONNECT_ERROR.
					String value = selectedAccount.getUpdateDate();
					Date dateOfUpdate = new Date(Long.parseLong(value));

					PhotoInfoList listPhotoMarkedAndHaveTake = new PhotoInfoList();
					PhotoInfoList listPhotoMarkedAndHaveNotTake = new PhotoInfoList();
					PhotoInfoList listPhotoUnMarkedAndHaveTake = new PhotoInfoList();
					PhotoInfoList listPhotoUnMarkedAndHaveNotTake = new PhotoInfoList();

					// Photo IDs chosen for the slideshow; they decide each photo's selected flag
					// below.
					List<String> photoIDSpecificationList = new ArrayList<String>();
					photoIDSpecificationList = mSlideshowPicasaUtil.getPhotoIDs();

					for (PicasaPhotoInfo picasaPhotoInfo : mPicasaPhotoList) {

						PicasaAlbumInfo albumInfo = new PicasaAlbumInfo();
						// Only a non-empty album ID overrides the photo's album; with null or ""
						// the photo's own album info is used.
						if (albumId != null && albumId.equalsIgnoreCase("") == false) {
							picasaPhotoInfo.setAlbumID(albumId);
							albumInfo.setAlbumID(albumId);
							albumInfo.setAlbumName(albumName);
							picasaPhotoInfo.setAlbumInfo(albumInfo);
						} else {
							albumInfo = picasaPhotoInfo.getAlbumInfo();
						}

						PhotoPicasaInfo photoInfo = new PhotoPicasaInfo();
						Date publishedDate = picasaPhotoInfo.getPublishedDate();
						// A photo keeps PhotoPicasaInfo's initial unread state unless it was
						// published at or before the update time or its ID is in the seen list.
						// With an update time of 1000 ms, a photo published at 800 is read; one
						// published at 1500 and unseen keeps its initial state.
						if (publishedDate.compareTo(dateOfUpdate) <= 0) {
							photoInfo.setUnRead(false);
						} else if (listPhotoIDHasSeen.contains(picasaPhotoInfo.getPhotoID())) {
							photoInfo.setUnRead(false);
						}

						// Unread photos with album info are recorded in the new-photo store, their
						// published time given as a millisecond string.
						picasaPhotoInfo.setNewPhoto(photoInfo.isUnRead());
						if (photoInfo.isUnRead() && albumInfo != null) {
							picasaService.insertPhotoNew(selectedAccount.getUserName(), picasaPhotoInfo.getPhotoID(), "" + picasaPhotoInfo.getPublishedDate().getTime(), albumInfo.getAlbumID(), albumInfo.getAlbumName());
						}

						photoInfo.setFileName(picasaPhotoInfo.getFileName());
						photoInfo.setPicasaPhotoInfo(picasaPhotoInfo);

						// The taken date is a millisecond string. An empty value leaves it unset,
						// which sends the photo to one of the no-taken-date groups.
						String time = picasaPhotoInfo.getTakenDate();
						if (!TextUtils.isEmpty(time)) {
							Date date = new Date(Long.parseLong(time));
							if (date != null)
								photoInfo.setTakenDate(date);
						}

						photoInfo.setGeoPos(picasaPhotoInfo.getGeoPos());
						String widthStr = picasaPhotoInfo.getWidth();
						String heightStr = picasaPhotoInfo.getHeight();
						photoInfo.setResolution(new ImageResolution(widthStr, heightStr));

						// When the slideshow DB has no IDs, selected flags are left as created.
						if (!photoIDSpecificationList.isEmpty()) {
							if (photoIDSpecificationList.contains(picasaPhotoInfo.getPhotoID())) {
								photoInfo.setSelected(true);
							} else
								photoInfo.setSelected(false);
						}

						// The four tests are exclusive and together cover every case, so each
						// photo lands in exactly one group. An unread photo with no taken date
						// goes only to listPhotoMarkedAndHaveNotTake.
						if (photoInfo.isUnRead() && photoInfo.getTakenDate() != null) {
							listPhotoMarkedAndHaveTake.add(photoInfo);
						}

						if (photoInfo.isUnRead() && photoInfo.getTakenDate() == null) {
							listPhotoMarkedAndHaveNotTake.add(photoInfo);
						}

						if (!photoInfo.isUnRead() && photoInfo.getTakenDate() != null) {
							listPhotoUnMarkedAndHaveTake.add(photoInfo);
						}

						if (!photoInfo.isUnRead() && photoInfo.getTakenDate() == null) {
							listPhotoUnMarkedAndHaveNotTake.add(photoInfo);
						}
					}
					// Sort each group, then append: unread before read, taken date before none.
					PhotoInfo.setCompare(EPhotoCompareType.COMPARE_AS_DATE_TAKEN_DES);
					Collections.sort(listPhotoMarkedAndHaveTake);
					Collections.sort(listPhotoUnMarkedAndHaveTake);
					// The comparison mode is static state on PhotoInfo, so it must be set before
					// each pair of sorts; groups without a taken date sort by time stamp,
					// descending.
					PhotoInfo.setCompare(EPhotoCompareType.COMPARE_AS_TIME_STAMP_DES);
					Collections.sort(listPhotoMarkedAndHaveNotTake);
					Collections.sort(listPhotoUnMarkedAndHaveNotTake);
					final PhotoInfoList loadedList = new PhotoInfoList();
					loadedList.addAll(listPhotoMarkedAndHaveTake);
					loadedList.addAll(listPhotoMarkedAndHaveNotTake);
					loadedList.addAll(listPhotoUnMarkedAndHaveTake);
					loadedList.addAll(listPhotoUnMarkedAndHaveNotTake);
					// The shown list is filled on the UI thread, where the grid reads it, ahead of
					// the refresh and finish messages below.
					handler.post(new Runnable() {
						public void run() {
							mPhotoList.addAll(loadedList);
						}
					});
					// Pruning uses loadedList, because mPhotoList is filled only when the posted
					// runnable runs.
					syncDB(loadedList);

					Log.d(TAG, "load finish photo list, send handler");
					// Cleared after syncDB, so a search-driven load still skips pruning.
					isSearch = false;
					notifyDataChanged();

					handler.sendEmptyMessage(MSG_LOAD_FINISH);

				} catch (FileNotFoundException e) {
					isSearch = false;
					e.printStackTrace();
					notifyDataChanged();
					if (!mTimeOutHandler.isTimeOut()) {
						mTimeOutHandler.stopTimeOutCounter();
						handler.sendEmptyMessage(MSG_ALBUM_DELETED);
					}
				} catch (Exception e) {
					isSearch = false;
					e.printStackTrace();
					Log.d(TAG, "exception load photoinfo list : " + e.toString());
					mTimeOutHandler.stopTimeOutCounter();
					handler.sendEmptyMessage(MSG_CONNECT_ERROR);
				} catch (OutOfMemoryError e) {
					isSearch = false;
					showProgressBar(false);
					showProgressDlg(false);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Deletes slideshow DB entries for this album whose IDs, compared case-insensitively, are
	 * absent from photoList. It is skipped during a search, so a partial or filtered list cannot
	 * remove entries.
	 */
	private void syncDB(PhotoInfoList photoList) {
		if (!isSearch) {
			ArrayList<String> photoIDListByAlbum = mSlideshowPicasaUtil.getPhotoIDListByAlbum(albumId);
			for (int i = 0; i < photoIDListByAlbum.size(); i++) {
				String photoID = photoIDListByAlbum.get(i);
				boolean isExist = false;
				// Scans the whole list for each DB ID: three DB IDs against 100 photos take up to
				// 300 comparisons. With an empty list, every DB ID for the album is deleted.
				for (int j = 0; j < photoList.size(); j++) {
					PhotoPicasaInfo photoInfo = (PhotoPicasaInfo) photoList.get(j);
					PicasaPhotoInfo picasaPhotoInfo = photoInfo.getPicasaPhotoInfo();
					if (picasaPhotoInfo != null) {
						String photoIDServer = picasaPhotoInfo.getPhotoID();
						if (photoIDServer != null && photoIDServer.equalsIgnoreCase(photoID)) {
							isExist = true;
							break;
						}
					}
				}

				if (!isExist) {
					Log.d(TAG, "There is have photo not exit in server, so delete it on DB");
					mSlideshowPicasaUtil.deletePhoto(photoID);
				}
			}
		}
	}

	@Override
	protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
		
		onViewDetail(position, photoInfo);

	}

	/**
	 * Records the selection that the context menu, wallpaper and save actions use. Building the
	 * link needs selectedAccount from a finished load.
	 */
	@Override
	protected void onLongClickedPhotoItem(PhotoInfo photoInfo, int position) {
		
		super.onLongClickedPhotoItem(photoInfo, position);
		if (photoInfo != null) {
			mPhotoPicasaInfo = (PhotoPicasaInfo) photoInfo;
			mlinkPicasaPath=PicasaController.getPhotoLink(selectedAccount.getUserID(),mPhotoPicasaInfo.getPicasaPhotoInfo());
			savedPath = ((PhotoPicasaInfo) photoInfo).getPicasaPhotoInfo().getThumbnailUrlOriginal();
			Log.d(TAG, "onItemLongClick getFileName = " + mPhotoPicasaInfo.getFileName());
			Log.d(TAG, "saved Path :" + savedPath);
		} else {
			mPhotoPicasaInfo = null;
			Log.d(TAG, "---->mPhotoPicasaInfo= null");
		}
		mIndex = position;
		if (mIndex < 0) {
			mIndex = 0;
		}
		Log.d(TAG, "onItemLongClick position = " + position);
	}

	/**
	 * Shows the details dialog, then marks the photo read.
	 */
	private void showPhotoDetailDlg() {
		
		Log.i(TAG, "showPhotoDetailDlg");
		if (mPhotoPicasaInfo == null) {
			Log.e(TAG, "mPhotoPicasaInfo is null");
		} else {
			PicasaPhotoDetailDlg picasaPhotoDetailDlg = new PicasaPhotoDetailDlg(getContext());
			picasaPhotoDetailDlg.setPhotoInfo(mPhotoPicasaInfo);
			picasaPhotoDetailDlg.create().show();

			updateNewPhoto(mPhotoPicasaInfo);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Delegates to the base class and always reports the item handled.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		}
		return true;
	}

	/**
	 * Acts only on unread photos with album info. It records the photo as seen, clears its flag,
	 * removes it from the new-photo store and refreshes the grid. Any exception, a failed cast
	 * included, is only printed.
	 */
	private void updateNewPhoto(PhotoInfo photoInfo) {
		
		try {
			PhotoPicasaInfo photoPicasa = (PhotoPicasaInfo) photoInfo;
			PicasaPhotoInfo picasaPhoto = photoPicasa.getPicasaPhotoInfo();

			if (photoInfo.isUnRead()) {
				PicasaAlbumInfo albumInfo = picasaPhoto.getAlbumInfo();
				if (albumInfo != null) {

					picasaService.insertPhotoInfo(selectedAccount.getUserName(), picasaPhoto.getPhotoID(), albumInfo.getAlbumID());
					photoInfo.setUnRead(false);

					boolean result = picasaService.deletePhotoNew(selectedAccount.getUserName(), picasaPhoto.getPhotoID());
					if (!result) {
						Log.e(TAG, "delete photoId=" + picasaPhoto.getPhotoID() + " to out of new db is fail");
					} else {
						Log.i(TAG, "delete photoId=" + picasaPhoto.getPhotoID() + " to out of new db is OK");
					}
					notifyDataChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the progress dialog when nothing has loaded yet.
	 */
	class TimeOutTask extends TimerTask {
		
		@Override
		public void run() {
			
			if (mPicasaPhotoList == null || mPicasaPhotoList.size() == 0) {
				showProgressDlg(false);
			}

		}
	}

	@Override
	protected void setupView() {
		
		super.setupView();
		// The controller shares mTimeOutHandler, so a timeout can abort its connection; both
		// objects must exist before loadPhotoList runs.
		picasaService = new PicasaController(this, mTimeOutHandler);
		mSlideshowPicasaUtil = new SlideshowPicasaDBUtil(getContext());
		this.setProgressBarVisibility(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode " + requestCode + " result " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Result of the directory picker opened by saveToSDCard. A null result returns before
			// the search dialog is given the result.
			case 101:
				if (data == null)
					return;

				String currentDirectory = data.getStringExtra("current_directory");

				if (Utility.NotFoundCard()) {
					Log.d("--->PicasaPhotoListActivity", "mounted");
					Toast.makeText(PicasaPhotoListActivity.this, jp.co.zallanor.photoframe.R.string.msg_no_sdcard, Toast.LENGTH_LONG).show();
					finish();
				}
				File sd = Environment.getExternalStorageDirectory();

				if (sd.canWrite()) {

					if (!TextUtils.isEmpty(currentDirectory)) {
						
						Activity parent = getParentActivity();
						if (parent == null){
							parent = this;
						}

						// The selected flag travels as "1" or "0", next to the URL and the photo
						// title.
						String s = mPhotoPicasaInfo.isSelected() ? "1" : "0";

						PicasaPhotoInfo picasaPhotoInfo = mPhotoPicasaInfo.getPicasaPhotoInfo();

						if (picasaPhotoInfo != null) {
							String fileName = picasaPhotoInfo.getTitle();
							Log.d(TAG, "filename = " + fileName);

							new SavePhotoToSDCardASyncTask(parent,mPhotoPicasaInfo,currentDirectory).execute(savedPath ,s, fileName);
						}
					}
					
				}else {
					Toast.makeText(PicasaPhotoListActivity.this, R.string.text_save_sdcard_error, Toast.LENGTH_LONG).show();
				}
				// The photo is marked read once a directory result arrives, whether or not a save
				// was started.
				updateNewPhoto(mPhotoPicasaInfo);
				
				break;
			case VIEW_DETAIL_PHOTO_REQUEST_CODE:
				// A code of 0 (RESULT_CANCELED) or missing data returns early, so the search
				// dialog never gets this result.
				if (resultCode == 0 || data == null) {
					return;
				}

				ArrayList<String> photoIndexList = data.getStringArrayListExtra("key_photo_index_list");

				updateGUIAfterViewDetail(photoIndexList);
				startCheckingSlideshowTab();
				break;

		}
		
		if(slideshowPicasaPickerDlg != null){
			slideshowPicasaPickerDlg.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each entry is a grid index as a string. "3" marks mPhotoList entry 3 read; non-numeric or
	 * out-of-range entries are skipped silently, and the grid is refreshed once at the end.
	 */
	private void updateGUIAfterViewDetail(ArrayList<String> photoIndexList) {
		if (photoIndexList == null || photoIndexList.isEmpty()) {
			return;
		}
		for (int i = 0; i < photoIndexList.size(); i++) {
			String indexStr = photoIndexList.get(i);
			if (indexStr != null) {
				try {
					int index = Integer.parseInt(indexStr);
					Log.i(TAG, "index photo need change " + index);
					PhotoInfo photoInfo = mPhotoList.get(index);
					if (photoInfo != null) {
						photoInfo.setUnRead(false);
					}
				} catch (Exception e) {

				}

			}

		}

		notifyDataChanged();
	}

	@Override
	public void onTabChanged(String tabId) {
		
		backToRootScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back asks the album list to reload through a static flag on PicasaAlbumActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PicasaAlbumActivity.mIsNeedReloadAlbumList = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStartSlideshow() {
		
		super.onStartSlideshow();
		// Hands the list to the slideshow statically and starts it in TARTGET mode, passed as the
		// enum's ordinal.
		SlideshowActivity.backupPhotoList(mPhotoList);
		Intent intent = new Intent(this, SlideshowPicasaActivity.class);
		intent.putExtra("key_slideshow_mode", ESlideshowMode.TARTGET.ordinal());
		startActivity(intent);

	}

	@Override
	protected void onSearchEvent() {
		
		// The dialog is built with the account from the last load, and its OK button triggers the
		// reload.
		slideshowPicasaPickerDlg = new SearchPicasaPhotosDlg(getContext(), selectedAccount);
		slideshowPicasaPickerDlg.show();
		slideshowPicasaPickerDlg.setOnButtonOkClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateGUIAfterSlideShowObjSetting();
			}
		});
	}

	/**
	 * isSearch is set before loading, so loadPhotoList shows the search dialog and syncDB skips.
	 * ALL sets albumId to null, so every photo is searched. When setUpForSearch fails, the flag is
	 * reset and nothing loads.
	 */
	protected void updateGUIAfterSlideShowObjSetting() {
		
		ESearchType selectedSlideshowType;
		Log.d(TAG, "updateGUIAfterSlideShowObjSetting");

		selectedSlideshowType = slideshowPicasaPickerDlg.getSearchType();
		isSearch = true;

		if (selectedSlideshowType == ESearchType.ALL) {
			albumName = getString(R.string.all_photo_title);
			albumId = null;
			setTitle(getString(R.string.title_picasa_album) + " (" + albumName + ")");
			loadPhotoList();
		} else if (setUpForSearch()) {
			loadPhotoList();
		} else
			isSearch = false;

	}
	
	/**
	 * Returns false only for a folder search with no album picked. Search types other than ALL and
	 * FOLDER_SPECIFICATION keep the current album and just retitle.
	 */
	private boolean setUpForSearch() {
		
		ESearchType selectedSlideshowType;

		selectedSlideshowType = slideshowPicasaPickerDlg.getSearchType();

		if (selectedSlideshowType == ESearchType.ALL) {
			albumName = getString(R.string.all_photo_title);
			albumId = null;
		} else if (selectedSlideshowType == ESearchType.FOLDER_SPECIFICATION) {
			SlideShowAlbumInfo slideShowAlbumInfo = slideshowPicasaPickerDlg.getAlbumValue();
			if (slideShowAlbumInfo == null)
				return false;
			albumId = slideShowAlbumInfo.getAlbumID();
			albumName = slideShowAlbumInfo.getAlbumName();

		}
		setTitle(getString(R.string.title_picasa_album) + " (" + albumName + ")");
		return true;
	}

	@Override
	protected void onRefreshEvent() {
		
		onRefreshPhotoList();
	}
	
	@Override
	protected void onResume() {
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
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		// Window features must be requested before super.onCreate sets up the content.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			albumId = bundle.getString(PICASA_ALBUM_ID);
			albumName = bundle.getString(PICASA_ALBUM_NAME);
			isSearch = bundle.getBoolean(SEARCH_KEY);
		}
		Log.d(TAG, "onCreate PicasaPhotoList->albumId=" + albumId + ",albumName=" + albumName + ",isSearch=" + isSearch);

		
		// Equality means the flags must be exactly FLAG_ACTIVITY_CLEAR_TOP; any extra flag skips
		// this early load.
		if(getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP){
			loadPhotoList();
		}
		
		super.onCreate(savedInstanceState);

		if (bundle != null) {
			setTitle(getString(R.string.title_picasa_album) + " (" + albumName + ")");
		}
		mToastMini = new ToastMini(getContext());
	}

	/**
	 * On timeout it aborts the connection and sends MSG_CONNECT_ERROR; the load thread checks
	 * isTimeOut to avoid a second message.
	 */
	private TimeOutHandler mTimeOutHandler = new TimeOutHandler() {

		@Override
		protected void onTimeOutEventCome() {
			
			Log.d(TAG, "TimeOutHandler: onTimeOutEventCome");
			try {
				picasaService.abortConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(MSG_CONNECT_ERROR);
		}
	};

}
