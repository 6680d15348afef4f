package jp.co.zallanor.npf.ui.management.picasa.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.zallanor.photoframe.R;

/** PicasaUploadNotification.java
 */

public class PicasaUploadNotification implements SDCardListener {
	/**
	 * Key = privateID from ImageUpload1,...,ImageUploadn Value=boolean ''true''
	 * to cancel notification , ''false to not cancel notification''
	 **/
	private static HashMap<Integer, Boolean> mPrivateMapsID = new HashMap<Integer, Boolean>();

	/**
	 * Key = privateID from ImageUpload1,...,ImageUploadn Value=boolean ''true''
	 * to finish notification , ''false to not finish notification''
	 **/
	public static HashMap<Integer, Boolean> mUploadStatusMapID = new HashMap<Integer, Boolean>();

	/** PicasaUpload 's TAG **/
	private static final String TAG = "PicasaUploadNotification";
	/** Progress maximum is 100% **/
	public static final int PROGRESS_MAX = 100;
	/** Picasa controller object **/
	private PicasaController mPicasaController = null;
	/** Context **/
	private Context mContext = null;
	/** Notification object **/
	private Notification notification = null;
	/** PendingIntent object **/
	private PendingIntent contentIntent = null;
	/** Private ID **/
	private int mPrivateID = 0;
	/** Status ID **/
	private int mStatusID = 0;
	/** The path + name of file **/
	private String fileName = null;
	/** The percent of uploading **/
	private int progress = 0;
	/** SDCardUtil object **/
	private SDCardUtil mSDCardUtil = null;
	/** The numbers of failed upload photos **/
	private int mFailIndex = 0;
	/** The numbers of successful upload photos**/
	private int mSuccessNumber = 0;
	/** The reponse to hold notification **/
	private NotificationManager notificationManager;



	/** Contructor **/
	public PicasaUploadNotification(Context context,
			PicasaController picasaController, int privateID) {
		this.mPrivateID = privateID;
		// Default : not cancelled and not finished
		mPrivateMapsID.put(privateID, false);

		// Both maps are static and shared by every upload; entries are never removed from
		// mUploadStatusMapID, so it grows by one per upload.
		mUploadStatusMapID.put(privateID, false);
		mSDCardUtil = new SDCardUtil(context);
		mContext = context;
		mPicasaController = picasaController;

		String ns = Context.NOTIFICATION_SERVICE;
		notificationManager = (NotificationManager) mContext
				.getSystemService(ns);

		int icon = R.drawable.ic_upload_picasa_notification;
		String tickerText = context
				.getString(jp.co.zallanor.yubee.R.string.picasa_upload_preparing_upload);
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);

		Intent notificationIntent = getConfirmIntent(privateID, 0);

		// Request code is the private id, so each upload keeps its own PendingIntent and
		// FLAG_UPDATE_CURRENT refreshes its extras in place.
		contentIntent = PendingIntent.getActivity(mContext, mPrivateID,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.picasa_upload_notification);
		notification.contentView
				.setTextViewText(
						R.id.custom_view_text_quatity,
						context
								.getString(jp.co.zallanor.yubee.R.string.picasa_upload_preparing_upload));

		notification.contentView.setProgressBar(R.id.custom_view_progress,
				PROGRESS_MAX, 0, false);
		notification.contentView.setTextViewText(
				R.id.custom_view_text_percent, " 0%");
		notification.contentIntent = contentIntent;

		notificationManager.notify(privateID, notification);

	}

	/**
	 * checkUploadFinish
	 * @param
	 * @return boolean
	 * **/
	public static boolean checkUploadFinish() {
		// An empty map counts as finished, so this returns true when no upload was ever created.
		Iterator<Entry<Integer, Boolean>> iter = mUploadStatusMapID.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> pairs = (Map.Entry<Integer, Boolean>) iter
					.next();
			boolean isFinish = pairs.getValue();
			if (!isFinish) {
				return isFinish; // Else if one iter is false -> Upload is not yet finished
			}
		}
		return true;//All = true means upload is finish 
	}

	/**
	 * getConfirmIntent
	 * @param privateID
	 * @param process
	 * @return Intent
	 * **/
	private Intent getConfirmIntent(int privateID, int process) {
		Intent notificationIntent = new Intent(mContext,
				PicasaUploadConfirmActivity.class);
		notificationIntent.putExtra(PicasaUploadConfirmActivity.KEY_NOTIFY_ID,
				privateID);
		// The confirm activity treats 100 or more as done and skips its dialog.
		notificationIntent.putExtra(
				PicasaUploadConfirmActivity.KEY_NOTIFY_FINISH, process >= 100);
		return notificationIntent;
	}

	/**
	 * cancelNotification
	 * @param context
	 * @param privateID
	 * @return void
	 * **/
	public static void cancelNotification(Context context, int privateID) {
		// Always allow Notification from ImageUpload1,...,ImageUploadn will be
		// cancelled
		if (mPrivateMapsID.containsKey(privateID)) {
			// Only ids already present are flipped to true, so cancelling an unknown or already
			// finished id just removes the system notification.
			mPrivateMapsID.remove(privateID);
			mPrivateMapsID.put(privateID, true);
		}

		if (mUploadStatusMapID.containsKey(privateID)) {

			mUploadStatusMapID.remove(privateID);
			mUploadStatusMapID.put(privateID, true);

		}

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(ns);
		notificationManager.cancel(privateID);
	}

	/**
	 * showNotification
	 * @param inputProgress
	 * @param fileName
	 * @param progressCount
	 * @param progressMax
	 * @param uploadStatus
	 * @return void
	 * **/
	public void showNotification(int inputProgress, String fileName,
			int progressCount, int progressMax, boolean uploadStatus) {
		// Each progress call resets this upload to unfinished until it reaches 100, fails or is
		// cancelled.
		if (mUploadStatusMapID.containsKey(mPrivateID)) {
			mUploadStatusMapID.remove(mPrivateID);
			mUploadStatusMapID.put(mPrivateID, false);
		}
		progress = inputProgress;
		this.fileName = fileName;

		// Existing upload status missing or failed
		if (!uploadStatus) {
			// Counts failures across the whole upload; it is never reset, so later summaries
			// include every earlier failure.
			mFailIndex++;
			onException(progressMax, progressCount);

		} else {
			// Check to cancel uploading thread
			Boolean isCancel = mPrivateMapsID.get(mPrivateID);
			// Cancellation is only noticed on the next progress or failure callback; the
			// notification is not updated again after it.
			if (isCancel != null && isCancel) {
				mPicasaController.setCancelUploading(true);
				mPrivateMapsID.remove(mPrivateID);
				if (mUploadStatusMapID.containsKey(mPrivateID)) {
					mUploadStatusMapID.remove(mPrivateID);
					// Marking finished here keeps checkUploadFinish from waiting on a cancelled
					// upload.
					mUploadStatusMapID.put(mPrivateID, true);// Prevent the new
																	// notification
				}
			} else {

				notification.contentView.setProgressBar(R.id.custom_view_progress,
						PROGRESS_MAX, inputProgress, false);

				notification.contentView
						.setTextViewText(R.id.custom_view_text_quatity,
								String.valueOf(progressCount) + "/"
										+ String.valueOf(progressMax) + " ");

				notification.contentView.setTextViewText(
						R.id.custom_view_text_filename, fileName);
				notification.contentView.setTextViewText(
						R.id.custom_view_text_percent, " " + inputProgress
								+ "%");

				// Add confirm activity when click at the notification
				Intent notificationIntent = getConfirmIntent(mPrivateID,
						inputProgress);

				contentIntent = PendingIntent.getActivity(mContext, mPrivateID,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentIntent = contentIntent;

				// Check upload status percent is 100 or not
				if (inputProgress >= PROGRESS_MAX) {
					// Clear notification when click

					notification.flags = Notification.FLAG_AUTO_CANCEL;

					// The finished summary uses the controller's success count, not progressCount,
					// so failed photos are not counted as uploaded.
					int successfulNumber = mPicasaController.successfulNumber;
					notification.contentView
							.setTextViewText(R.id.custom_view_text_quatity,
									String.valueOf(successfulNumber) + "/"
											+ String.valueOf(progressMax)
											+ " ");

					// With failures the text becomes e.g. "8/10 (2 failed...)" for 10 photos with
					// 2 failures.
					if (mFailIndex > 0) {
						notification.contentView
								.setTextViewText(
										R.id.custom_view_text_quatity,
										String.valueOf(successfulNumber)
												+ "/"
												+ String
														.valueOf(progressMax)
												+ " ("
												+ mFailIndex
												+ " "
												+ mContext
														.getString(jp.co.zallanor.yubee.R.string.picasa_upload_notify_number_failed_status_text)
												+ ")");
					}

					// Upload status is 'Finished'
					notification.contentView.setTextViewText(
							R.id.custom_view_text_filename, mContext
									.getString(jp.co.zallanor.yubee.R.string.picasa_upload_finished));

					notification.contentView.setTextViewText(
							R.id.custom_view_text_percent, " 100" + "%");

					notification.contentView.setProgressBar(
							R.id.custom_view_progress, PROGRESS_MAX, 100, false);
					// Removing the cancel flag after finishing means a later tap on OK no longer
					// reaches the controller.
					mPrivateMapsID.remove(mPrivateID);
					if (mUploadStatusMapID.containsKey(mPrivateID)) {
						mUploadStatusMapID.remove(mPrivateID);
						mUploadStatusMapID.put(mPrivateID, true);
					}
				}

				notificationManager.notify(mPrivateID, notification);
			}
		}
	}

	/**
	 * onException
	 * @param progressMax
	 * @param progressCount
	 * @return void
	 * **/
	public void onException(int progressMax, int progressCount) {
		// Check to cancel uploading thread
		Boolean isCancel = mPrivateMapsID.get(mPrivateID);
		if (isCancel != null && isCancel) {
			mPicasaController.setCancelUploading(true);
			mPrivateMapsID.remove(mPrivateID);
			if (mUploadStatusMapID.containsKey(mPrivateID)) {
				mUploadStatusMapID.remove(mPrivateID);
				mUploadStatusMapID.put(mPrivateID, true);// Prevent the new
																// notification
			}
		} else {
			// Passing 100 once the last photo is reported makes a tap on a failed notification just
			// clear it without the confirm dialog.
			Intent notificationIntent = getConfirmIntent(mPrivateID,
					progressCount >= progressMax ? 100 : progress);

			contentIntent = PendingIntent.getActivity(mContext, mPrivateID,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = contentIntent;

			// Uses the progress stored by the last showNotification call, since this method takes
			// no percent.
			notification.contentView.setProgressBar(R.id.custom_view_progress,
					PROGRESS_MAX, progress, false);
			
			notification.contentView
					.setTextViewText(R.id.custom_view_text_quatity,
							String.valueOf(progressCount) + "/"
									+ String.valueOf(progressMax) + " ");
			
			// The summary with the failure count is only shown once the last photo has been
			// reported.
			if (mFailIndex > 0&&progressCount==progressMax) {
				int successfulNumber = mPicasaController.successfulNumber;
				notification.contentView.setTextViewText(
						R.id.custom_view_text_quatity,
						String.valueOf(successfulNumber) + "/"
								+ String.valueOf(progressMax) + " " + " ( "
								+ mFailIndex
								+ mContext
										.getString(jp.co.zallanor.yubee.R.string.picasa_upload_notify_number_failed_status_text)
								+ " )");
			}

			notification.contentView.setTextViewText(
					R.id.custom_view_text_filename, fileName + " "
							+ mContext.getString(jp.co.zallanor.yubee.R.string.picasa_failed_text));

			// A failure marks this upload finished even if more photos remain.
			if (mUploadStatusMapID.containsKey(mPrivateID)) {
				mUploadStatusMapID.remove(mPrivateID);
				mUploadStatusMapID.put(mPrivateID, true);
			}

			notificationManager.notify(mPrivateID, notification);

		}
	}

	

	public void onSDCardMounted() {
	}

	
	public void onSDCardUnMounted() {
	}

}
