/*
 * Builds and updates one status-bar notification per upload id, using a custom RemoteViews layout
 * with a progress bar, an item count, a file name and a percent text. The constructor posts the
 * first "preparing" view and registers the id in two static maps that every instance shares. One
 * map holds a pending-cancel flag and the other records whether the id's upload has ended.
 * showNotification runs per item and hands failed items to onException, while
 * showNotificationFinishedUpload draws the final summary. cancelNotification raises the cancel
 * flag, and the next progress or failure callback acts on it by stopping the upload thread;
 * checkUploadFinish reports whether every registered id has ended.
 */
package jp.co.zallanor.npf.ui.management.mypocket.upload;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.soldarix.lib.util.SDCardListener;

import java.util.HashMap;
import java.util.Map;

import jp.co.zallanor.photoframe.R;

/**
 * Suppresses the lint hint to use SparseArray for the Integer-keyed maps below.
 */
@SuppressLint("UseSparseArrays")
public class MyPocketUploadNotification implements SDCardListener {

	private Context mContext = null;
	private Notification notification = null;
	private PendingIntent contentIntent = null;
	/**
	 * Scale of the progress bar; a progress at or above it makes the confirm intent report the
	 * upload as finished.
	 */
	public static final int PROGRESS_MAX = 100;
	/**
	 * Notification id, also used as the PendingIntent request code so each upload keeps its own
	 * intent.
	 */
	private int mPrivateID = 0;
	/**
	 * Per id, true means a cancel was requested and not yet handled; the entry is removed once a
	 * cancel is handled or the finish summary is drawn.
	 */
	private static HashMap<Integer, Boolean> mPrivateMapsID = new HashMap<Integer, Boolean>();
	/**
	 * Per id, true means the upload ended or was cancelled; the shown code only replaces values
	 * here and never drops an entry, so checkUploadFinish sees every id created in the process.
	 */
	public static HashMap<Integer, Boolean> mUploadStatusMapID = new HashMap<Integer, Boolean>();
	private String fileName = null;
	/**
	 * Last percent from showNotification, reused by onException, which receives no percent of its
	 * own.
	 */
	private int progress = 0;
	private MyPocketThreadUploading mThreadUploading = null;
	/** 失敗した数 **/
	private int mFailIndex = 0;
	/**
	 * Success and failure totals set from outside through the setters; only the finish summary
	 * reads them, apart from onException's success count.
	 */
	private int successfulNumber = 0;
	private int failureNumber = 0;

	/**
	 * Upload通知処理。
	 *
	 * @param context
	 * @param strID
	 *            作成されたNotifyのID
	 */
	@SuppressWarnings("deprecation")
	public MyPocketUploadNotification(Context context, int strID,
			MyPocketThreadUploading mThreadUploading) {
		// Both maps start as not cancelled and not finished before the first notification is
		// posted.
		this.mPrivateID = strID;
		mPrivateMapsID.put(strID, false);
		mUploadStatusMapID.put(strID, false);
		mContext = context;
		this.mThreadUploading = mThreadUploading;
		
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_upload_mypocket_notification;
		CharSequence tickerText = context.getString(jp.co.zallanor.yubee.R.string.picasa_upload_preparing_upload);
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		// Progress 0 makes the confirm intent report the upload as unfinished.
		Intent notificationIntent = getConfirmIntent(strID, 0);
		// With the same request code, FLAG_UPDATE_CURRENT replaces the extras of any existing
		// PendingIntent, so a tap always carries the latest state.
		contentIntent = PendingIntent.getActivity(mContext, mPrivateID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.mypocket_upload_notification);
		notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_quatity, context
				.getString(jp.co.zallanor.yubee.R.string.picasa_upload_preparing_upload));
		notification.contentView.setProgressBar(R.id.mypocket_custom_view_progress, PROGRESS_MAX,
				0, false);
		notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_percent, " 0%");
		notification.contentIntent = contentIntent;
		notificationManager.notify(strID, notification);
	}

	/**
	 *　全てのアップロードが終わったかをチェックする
	 * @return　true　全てのIDのアップロードが終わった
	 *　false アップロードが終わっていないIDがある
	 */
	public static boolean checkUploadFinish() {
		// Returns false at the first unfinished id; with an empty map the loop is skipped and the
		// result is true.
		for (Map.Entry<Integer, Boolean> entry : mUploadStatusMapID.entrySet()) {
			boolean status = entry.getValue();
			if (!status) {
				return status;
			}
		}
		return true;

	}

	/**
	 * Confirm画面へ遷移するためのintent作成コード
	 * 
	 * @return
	 */
	private Intent getConfirmIntent(int notifyID, int progress) {
		Intent notificationIntent = new Intent(mContext, MyPocketUploadConfirmActivity.class);
		notificationIntent.putExtra("key_notify_id", notifyID);
		// For example, 100 gives true and 99 gives false.
		notificationIntent.putExtra("key_notify_finish",
				progress >= PROGRESS_MAX);
		return notificationIntent;
	}

	/**
	 * 渡された通知のIDを使用して、すでに出力されている通知を無効にする。
	 *
	 * @param context
	 *            　呼び出し元のContext。
	 * @param make_notifyID
	 *            　無効にする通知のID。
	 * @return なし。
	 */
	public static void cancelNotification(Context context, int make_notifyID) {
		// Only ids registered by a constructor are flagged; an unknown id just has its
		// notification removed.
		if (mPrivateMapsID.containsKey(make_notifyID)) {
			mPrivateMapsID.remove(make_notifyID);
			mPrivateMapsID.put(make_notifyID, true);
		}

		// Marks the id ended at once, though the next showNotification call sets it back to
		// running before it checks the cancel flag.
		if (mUploadStatusMapID.containsKey(make_notifyID)) {
			mUploadStatusMapID.remove(make_notifyID);
			mUploadStatusMapID.put(make_notifyID, true);
		}

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(make_notifyID);
	}

	/**
	 *　progress処理状態を表示する。
	 * @param inputProgress　パーセンテージ。
	 * @param fileName　アップロード中のファイル名。
	 * @param position　現在位置。
	 * @param total　最後位置。
	 * @param uploadStatus　成功->true、失敗->false。
	 */
	public void showNotification(int inputProgress, String fileName, int position, long total,
			boolean uploadStatus) {

		// Each progress callback marks the id as still running, undoing an earlier finished mark
		// until a later branch sets it again.
		if (mUploadStatusMapID.containsKey(mPrivateID)) {
			mUploadStatusMapID.remove(mPrivateID);
			mUploadStatusMapID.put(mPrivateID, false);
		}

		progress = inputProgress;
		this.fileName = fileName;

		// Failed items are counted in mFailIndex, and onException makes its own cancel check.
		if (!uploadStatus) {
			mFailIndex++;
			onException(total, position);
		} else {
			Boolean value = mPrivateMapsID.get(mPrivateID);
			// A missing entry counts as not cancelled.
			if (value != null && value) {
				// cancelled: stop the upload thread
				mPrivateMapsID.remove(mPrivateID);
				mThreadUploading.destroy();

				if (mUploadStatusMapID.containsKey(mPrivateID)) {
					mUploadStatusMapID.remove(mPrivateID);
					mUploadStatusMapID.put(mPrivateID, true);
				}

			} else {
				// show processing
				notification.contentView.setProgressBar(R.id.mypocket_custom_view_progress,
						PROGRESS_MAX, inputProgress, false);
				// For example, position 3 and total 10 give "3/10 ".
				notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_quatity,
						new StringBuilder(String.valueOf(position)).append("/")
								.append(String.valueOf(total)).append(" ").toString());

				notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_filename,
						fileName);
				notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_percent,
						" " + inputProgress + "%");
				// The intent reports the upload as finished only when inputProgress reaches
				// PROGRESS_MAX.
				Intent notificationIntent = getConfirmIntent(mPrivateID, inputProgress);
				contentIntent = PendingIntent.getActivity(mContext, mPrivateID, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				notificationManager.notify(mPrivateID, notification);

			}
		}
	}

	/**
	 * Finish uploading.
	 * 
	 * @param total
	 *            Count of success + error.
	 * @param isFinish
	 */
	public void showNotificationFinishedUpload(long total, boolean isFinish) {
		// When isFinish is false, nothing is changed or drawn.
		if (isFinish) {

			// The status is set to running here and to finished near the end of this branch, with
			// no return in between.
			if (mUploadStatusMapID.containsKey(mPrivateID)) {
				mUploadStatusMapID.remove(mPrivateID);
				mUploadStatusMapID.put(mPrivateID, false);
			}

			// Tapping then dismisses the notification; plain assignment replaces any other flags.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent = getConfirmIntent(mPrivateID, PROGRESS_MAX);
			contentIntent = PendingIntent.getActivity(mContext, mPrivateID, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			// Upload success count.
			int success = getSuccessfulNumber();
			int failed = getFailureNumber();
			notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_quatity,
					new StringBuilder(String.valueOf(success)).append("/")
							.append(String.valueOf(total)).append(" (").append(failed).append(" ")
							.append(mContext.getString(jp.co.zallanor.yubee.R.string.picasa_upload_notify_number_failed_status_text))
							.append(")").toString());
			notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_filename,
					mContext.getString(jp.co.zallanor.yubee.R.string.picasa_upload_finished));
			notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_percent,
					" " + PROGRESS_MAX + "%");
			notification.contentView.setProgressBar(R.id.mypocket_custom_view_progress,
					PROGRESS_MAX, PROGRESS_MAX, false);
			// After this, cancelNotification finds no entry and only updates the status and
			// removes the notification.
			mPrivateMapsID.remove(mPrivateID);
			if (mUploadStatusMapID.containsKey(mPrivateID)) {
				mUploadStatusMapID.remove(mPrivateID);
				mUploadStatusMapID.put(mPrivateID, true);
			}
			notificationManager.notify(mPrivateID, notification);
		}
	}

	/**
	 * Runs for a failed item. If a cancel is pending it clears the flag, stops the upload thread
	 * and draws nothing. Otherwise it redraws with the last progress value, and marks the id
	 * finished once the last item is reached.
	 */
	public void onException(long total, int position) {
		Boolean value = mPrivateMapsID.get(mPrivateID);
		if (value != null && value) {
			mPrivateMapsID.remove(mPrivateID);
			mThreadUploading.destroy();
			if (mUploadStatusMapID.containsKey(mPrivateID)) {
				mUploadStatusMapID.remove(mPrivateID);
				mUploadStatusMapID.put(mPrivateID, true);
			}
		} else {
			// For example, position 10 of total 10 reports the upload as finished; otherwise the
			// stored progress decides.
			Intent notificationIntent = getConfirmIntent(mPrivateID, position >= total ? PROGRESS_MAX : progress);
			contentIntent = PendingIntent.getActivity(mContext, mPrivateID, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			// The bar shows the percent stored by the last showNotification call.
			notification.contentView.setProgressBar(R.id.mypocket_custom_view_progress,
					PROGRESS_MAX, progress, false);
			notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_quatity,
					new StringBuilder(String.valueOf(position)).append("/")
							.append(String.valueOf(total)).append(" ").toString());

			// Only when upload ended.
			if (mFailIndex > 0 && position == total) {
				int success = getSuccessfulNumber();
				// show current finished position.
				// Upload success count.
				notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_quatity,
						new StringBuilder(String.valueOf(success)).append("/")
								.append(String.valueOf(total)).append(" ").append(" ( ")
								.append(mFailIndex).append(mContext.getString(jp.co.zallanor.yubee.R.string.picasa_upload_notify_number_failed_status_text))
								.append(" )").toString());
			}
			// String.valueOf turns a null file name into "null" rather than throwing.
			notification.contentView.setTextViewText(R.id.mypocket_custom_view_text_filename,
					new StringBuilder(String.valueOf(fileName)).append(" ").append(mContext.getString(jp.co.zallanor.yubee.R.string.picasa_failed_text))
							.toString());

			// Marks the id ended when the last item is the failed one; position is widened to long
			// for the comparison.
			if (position == total && mUploadStatusMapID.containsKey(mPrivateID)) {
				mUploadStatusMapID.remove(mPrivateID);
				mUploadStatusMapID.put(mPrivateID, true);
			}

			notificationManager.notify(mPrivateID, notification);
		}
	}

	/**
	 * SD card mount changes are ignored; both callbacks are empty.
	 */
	@Override
	public void onSDCardMounted() {

	}

	@Override
	public void onSDCardUnMounted() {

	}

	public int getSuccessfulNumber() {
		return successfulNumber;
	}

	public void setSuccessfulNumber(int successfulNumber) {
		this.successfulNumber = successfulNumber;
	}

	public int getFailureNumber() {
		return failureNumber;
	}

	public void setFailureNumber(int failureNumber) {
		this.failureNumber = failureNumber;
	}

	/**
	 * Assigned in the constructor and used by every redraw of this instance.
	 */
	private NotificationManager notificationManager;

}
