package jp.co.zallanor.npf.ui.management.picasa.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.dpf.picasa.utils.UploadStatusListener;

import java.util.ArrayList;
import java.util.Random;

import jp.co.zallanor.npf.controller.common.ThreadUploading;
import jp.co.zallanor.npf.controller.common.UploadItem;
import jp.co.zallanor.npf.controller.common.UploadingThreadStatic;

/** UploadService
 */
public class UploadService extends Service implements UploadStatusListener
{
	/** UploadService' TAG **/
	protected static final String TAG = "UPLOAD";
	/** Bundle key of the account when the status check is set **/
	public static final String KEY1 = "KEY1";
	/** Bundle key of the album when the status check is set **/
	public static final String KEY2 = "KEY2";
	/** Bundle key of the photo list when the status check is set **/
	public static final String KEY3 = "KEY3";
	/** Bundle key of the photo paths when the status check is set **/
	public static final String KEY4 = "KEY4";
	/** Bundle key of the account when the status check is not set **/
	public static final String KEY5 = "KEY5";
	/** Bundle key of the album when the status check is not set **/
	public static final String KEY6 = "KEY6";
	/** Bundle key of the photo list when the status check is not set **/
	public static final String KEY7 = "KEY7";
	/** Bundle key of the photo paths when the status check is not set **/
	public static final String KEY8 = "KEY8";

	/** Position of the photo being uploaded **/
	int position;

	/** PicasaService object **/
	PicasaService mPicasaService = null;

	/** PicasaAlbumInfo object **/
	private PicasaAlbumInfo albumInfo = new PicasaAlbumInfo();// Information of album contains upload photo
	/** PicasaAccount object **/
	private PicasaAccount userAccount = null;
	/** Array path of upload photo **/
	private ArrayList<String> photoPathList = null;
	/** Array photos upload picasa **/
	private ArrayList<PicasaPhotoInfo> photoList = new ArrayList<PicasaPhotoInfo>();
	/** Counter of created services **/
	static int globalId = -1;
	/** Upload notification **/
	private PicasaUploadNotification piNotification = null;
	/** Notification id of this upload **/
	int mPrivateID = 0; // Generate this id


	/** onBind
	 * @param intent
	 * @return IBinder
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}


	/** onCreate
	 * @param NULL
	 * @return void
	 */
	public void onCreate() {
		super.onCreate();
		// Static counter shared by all instances; it only separates ids made in the same
		// millisecond with the same random seed.
		globalId++;

		Random rand = new Random(System.currentTimeMillis());
		// nextInt covers the whole int range, so adding globalId can wrap past Integer.MAX_VALUE
		// to a negative value.
		int privateID = rand.nextInt();
		privateID = privateID + globalId;
		
		// An int can never exceed Integer.MAX_VALUE, so this branch never runs.
		if (privateID > Integer.MAX_VALUE) {
			privateID = Integer.MAX_VALUE;
		}
		
		mPrivateID = privateID;
		
		mPicasaService = new PicasaController(this);
		// The notification is posted at creation, before any photos arrive in onStart.
		piNotification = new PicasaUploadNotification(
				this, (PicasaController) mPicasaService, mPrivateID);
		
		mPicasaService.setOnUploadStatusListener(this);
	}
	
	
	/** onDestroy
	 * @param NULL
	 * @return void
	 */
	public void onDestroy() {
		super.onDestroy();
	}

	/** onStart
	 * @param intent
	 * @param startId
	 * @return void
	 */

	public void onStart(Intent intent, int startId)

	{
		super.onStart(intent, startId);
		Bundle bundle = intent.getExtras();

		// CHECK_STATUS chooses between keys KEY1..KEY4 and KEY5..KEY8; the values have the same
		// types either way.
		boolean checkStatus = intent.getBooleanExtra(
				"CHECK_STATUS", false);
		if (checkStatus) {
			userAccount = (PicasaAccount) bundle
					.getParcelable(KEY1);
			
			albumInfo = (PicasaAlbumInfo) bundle.getParcelable(KEY2);
			photoList = bundle
					.getParcelableArrayList(KEY3);

			photoPathList = bundle
					.getStringArrayList(KEY4);
		} else {
			userAccount = (PicasaAccount) bundle
					.getParcelable(KEY5);
			
			albumInfo = (PicasaAlbumInfo) bundle.getParcelable(KEY6);
			
			photoList = bundle
					.getParcelableArrayList(KEY7);

			photoPathList = bundle
					.getStringArrayList(KEY8);
		}
		

		final UploadItem uploadItem = new UploadItem(UploadService.this,
				albumInfo, userAccount, photoPathList, photoList, mPrivateID,
				piNotification, mPicasaService);

		ThreadUploading threadUpload1 = UploadingThreadStatic.threadUpload1;

		// The first request runs on the shared static thread; later requests make a new thread and
		// queue it.
		if (!UploadingThreadStatic.isFirstThreadFinish) {

			threadUpload1.setContext(UploadService.this);
			threadUpload1.setUploadItem(uploadItem);
			threadUpload1.setPicasaService(mPicasaService);
			
			threadUpload1.start();
			
			UploadingThreadStatic.isFirstThreadFinish = true;
		} else {
			uploadItem.setContext(UploadService.this);
			ThreadUploading uploadingThread = new ThreadUploading(
					UploadService.this, mPicasaService, uploadItem);
			uploadingThread.setContext(UploadService.this);
			uploadingThread.setUploadItem(uploadItem);
			uploadingThread.setPicasaService(mPicasaService);

			UploadingThreadStatic.mUploadThreadList.add(uploadingThread);
			// If the shared thread is idle, the head of the queue becomes the shared thread and is
			// the one started.
			if (!threadUpload1.isRunning) {
				UploadingThreadStatic.threadUpload1 = UploadingThreadStatic.mUploadThreadList
						.get(0);
				UploadingThreadStatic.mUploadThreadList.remove(0);

				UploadingThreadStatic.threadUpload1.start();
			}
		}
		
		// The service stops at once; uploading goes on in the thread, which still reports through
		// this instance's listener and notification.
		this.stopSelf();

	}

	/** onUploadPercentStatus
	 * @param percent
	 * @param fileName
	 * @param position
	 * @param uploadStatus
	 * @return void
	 */
	public void onUploadPercentStatus(int percent, String fileName,
			int position, boolean uploadStatus) {
		this.position = position;
		// position is passed as the finished count and the list size as the total, e.g. 3 of 10
		// shows "3/10". photoPathList must be set by onStart before any callback.
		piNotification.showNotification((percent), fileName, position,
				photoPathList.size(), uploadStatus);

	}

	/** onUploadInfo
	 * @param albumInfo
	 * @param userAccount
	 * @param filePath
	 * @param photoList
	 * @return void
	 */
	public void onUploadInfo(PicasaAlbumInfo albumInfo,
			PicasaAccount userAccount, String[] filePath, PicasaPhotoList photoList) {

	}

	/** onDownloadToSdcard
	 * @param percent
	 * @return void
	 */
	public void onDownloadToSdcard(int percent) {

	}

	/** onStartNotification
	 * @param NULL
	 * @return void
	 */
	public void onStartNotification() {
	}

}
