/*
 * Runs an upload of a photo list given in the start intent and reports progress through
 * MyPocketUploadNotification. onCreate derives a notification id, and onStart reads the list and a
 * default folder id from the extras. If the list is not empty, it builds the upload item, thread
 * and notification, registers itself as the thread's listener and starts the thread. It then calls
 * stopSelf at once. The listener callbacks forward to the notification: progress redraws it,
 * success and failure totals are stored, and the finish callback draws the summary.
 */
package jp.co.zallanor.npf.ui.management.mypocket.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Random;

import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;

/**
 * mypocketアップロードのService
 * 
 */
public class MyPocketUploadService extends Service implements
		MyPocketUploadStatusListener {
	/** intentのKey 1)MyPocket画像リスト **/
	public static final String KEY_PHOTO_INFO_LIST = "PHOTO_INFO_LIST ";

	/** intentのKey　Defaultフォルダに保存用 **/
	public static final String KEY_DEFAULT_FOLDER_ID = "KEY_DEFAULT_FOLDER_ID";


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is only used by starting it.
		return null;
	}
	
	private ArrayList<PhotoMyPocketInfo> mPhotoInfoList = new ArrayList<PhotoMyPocketInfo>();
	/**
	 *　Notificationクラス
	 * */
	private MyPocketUploadNotification mNotification = null;
	private MyPocketThreadUploading threadUploading = null;

	/** Defaultフォルダに保存用 **/
	private String defaultFolderId = "";

	@Override
	public void onCreate() {
		super.onCreate();		
		
		// 通知IDを作成する
		globalId++;
		// The id is a time-seeded random int plus a static counter that grows on each onCreate, so
		// it may be negative.
		Random random = new Random(System.currentTimeMillis());
		int temp = random.nextInt();
		temp += globalId;
		if (temp > Integer.MAX_VALUE) {
			temp = Integer.MAX_VALUE;
		}
		mPrivateID = temp;
		// Starts empty so onStart has nothing to upload when the intent carries no extras.
		mPhotoInfoList = new ArrayList<PhotoMyPocketInfo>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		getBundleData(intent);
		// With an empty list nothing is created, and mNotification stays null.
		if (mPhotoInfoList.size() != 0) {
		MyPocketUploadItem uploadItem = new MyPocketUploadItem(this,
					mPhotoInfoList.get(0),
					mPrivateID);
			threadUploading = new MyPocketThreadUploading(this, uploadItem,
					mPhotoInfoList,defaultFolderId);
			//notification create
			mNotification = new MyPocketUploadNotification(this,
					mPrivateID, threadUploading);
			threadUploading.setOnUploadStatusListener(this);
			threadUploading.start();
		}
		// Called whether or not an upload was started.
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		return super.onStartCommand(i, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//ここにBundleのデータで初期化処理を行う。
	private void getBundleData(Intent i) {
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			// Both values are replaced only when the intent has extras.
			mPhotoInfoList = bundle.getParcelableArrayList(KEY_PHOTO_INFO_LIST);
			defaultFolderId = bundle.getString(KEY_DEFAULT_FOLDER_ID);
		}
	}

	/**
	 *　Static Global Notification id.
	 */
	static int globalId = -1;
	/**
	 * myPocketアップロードのの identity。
	 */
	int mPrivateID = 0;


	/** Progress表示の通知処理（Notificationの状態変化時に状態表示） */
	@Override
	public void onUploadProgress(int progress, String fileName, int position,
			int size, boolean status) {
		// size is widened to long for the notification.
		mNotification.showNotification(progress, fileName, position, size,status);
	}

	/** 成功の数を設定 */
	@Override
	public void onUploadSuccess(int result) {
		// Stored as the success total that the finish summary shows.
		mNotification.setSuccessfulNumber(result);

	}

	/** 失敗数を設定 */
	@Override
	public void onUploadFailure(int result) {
		mNotification.setFailureNumber(result);

	}

	/** アップロード完成時にアップロード状態を表示 */
	@Override
	public void onUploadFinished(int size, boolean result) {
		mNotification.showNotificationFinishedUpload(size, result);
	}
}
