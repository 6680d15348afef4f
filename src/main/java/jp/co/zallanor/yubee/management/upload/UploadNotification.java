/*
 * Drives one status-bar progress notification per upload, keyed by an integer ID that is both the
 * notification ID and the PendingIntent request code. Two static maps shared by all instances
 * track each ID: mPrivateMapsID holds a cancel request and mUploadStatusMapID whether the upload
 * has ended, which checkUploadFinish reads across all IDs. The constructor posts a 0%
 * notification. Subclasses then call showNotification per file, which routes failures to
 * onException, honours a pending cancel through setCancelUploading, or redraws progress and, at
 * PROGRESS_MAX, a final summary.
 */
package jp.co.zallanor.yubee.management.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;

import java.util.HashMap;
import java.util.Map;

import jp.co.zallanor.yubee.R;

public abstract class UploadNotification implements SDCardListener {

    /**
     * Scale of the progress bar; a progress at or above it counts as finished.
     */
    public static final int PROGRESS_MAX = 100;
    private static final String TAG = "PicasaUploadNotification";
    private Context mContext = null;
    private Notification notification = null;
    private PendingIntent contentIntent = null;
    private int mPrivateID = 0;
    private int mStatusID = 0;
    private String fileName = null;
    private int progress = 0;
    private SDCardUtil mSDCardUtil = null;
    /**
     * Failed files reported to this instance, shown in the final summary.
     */
    private int mFailIndex = 0;
    private NotificationManager notificationManager;
    /**
     * ID to cancel-requested flag; the entry is removed once the upload completes or the cancel is
     * handled.
     */
    private static HashMap<Integer, Boolean> mPrivateMapsID = new HashMap<Integer, Boolean>();
    /**
     * ID to ended flag: false while running, set true on completion, cancellation or a failed
     * file, and reset to false at the start of each showNotification call.
     */
    public static HashMap<Integer, Boolean> mUploadStatusMapID = new HashMap<Integer, Boolean>();

    /**
     * Returns false at the first ID still false, true when all are true or the map is empty; for
     * example {3:true, 5:false} gives false.
     */
    public static boolean checkUploadFinish() {
        
        for (Map.Entry<Integer, Boolean> entry : mUploadStatusMapID.entrySet()) {
            boolean uploadStatus = entry.getValue().booleanValue();
            if (!uploadStatus) {
                return uploadStatus;
            }
        }
        return true;
    }

    /**
     * Registers the ID in both maps as not cancelled and not ended, then posts the initial
     * notification; a second instance with the same ID overwrites those entries and that
     * notification.
     */
    public UploadNotification(Context context, final int ID){
        mPrivateID = ID;
        mPrivateMapsID.put(ID, false);
        mUploadStatusMapID.put(ID, false);
        mSDCardUtil = new SDCardUtil(context);
        mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = setIconNotification();
        CharSequence tickerText = context.getString(R.string.upload_preparing_upload);
        long when = System.currentTimeMillis();
        notification = new Notification(icon, tickerText, when);

        // Progress 0 puts finish=false in the intent, so a tap opens the confirm dialog.
        Intent notificationIntent = getConfirmIntent(ID, 0);

        // The ID as request code keeps one PendingIntent per upload; FLAG_UPDATE_CURRENT refreshes
        // its extras each time it is rebuilt.
        contentIntent = PendingIntent.getActivity(mContext, mPrivateID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.upload_notification);
        notification.contentView.setImageViewResource(R.id.upload_custom_view_image, icon);
        notification.contentView.setTextViewText(R.id.upload_custom_view_text_quatity,
                context.getString(R.string.upload_preparing_upload));
        notification.contentView.setProgressBar(R.id.upload_custom_view_progress, PROGRESS_MAX, 0, false);
        notification.contentView.setTextViewText(R.id.upload_custom_view_text_percent, " 0%");
        notification.contentIntent = contentIntent;
        notificationManager.notify(ID, notification);
    }

    protected abstract int setIconNotification();

    /**
     * Called with true when a pending cancel is found in showNotification or onException.
     */
    protected abstract void setCancelUploading(boolean isCancel);

    /**
     * Numerator of the count text; read on every successful step and for the failure summary.
     */
    protected abstract int getSuccessfulUploadNumber();

    @Override
    public void onSDCardMounted() {

    }

    @Override
    public void onSDCardUnMounted() {

    }

    /**
     * The finish extra is true when progress >= PROGRESS_MAX; with 100 the confirm activity
     * cancels the notification and closes instead of showing the dialog.
     */
    private Intent getConfirmIntent(int notifyID, int progress){
        Intent confirmUploadIntent = new Intent(mContext, UploadConfirmActivity.class);
        confirmUploadIntent.putExtra(UploadConfirmActivity.KEY_NOTIFY_ID, notifyID);
        confirmUploadIntent.putExtra(UploadConfirmActivity.KEY_NOTIFY_FINISH, progress >= PROGRESS_MAX);
        return confirmUploadIntent;
    }

    /**
     * Sets the cancel and ended flags only for IDs still present in each map, then removes the
     * notification; the uploader sees the cancel on its next showNotification or onException call.
     */
    public static void cancelNotification(Context context, final int notifyID){
        Log.d(TAG, "canceling id " + notifyID);
        if (mPrivateMapsID.containsKey(notifyID)) {
            Log.d("", "cancelNotification-->mPrivateMapsID containsKey");
            mPrivateMapsID.remove(notifyID);
            mPrivateMapsID.put(notifyID, true);
            Log.d("", "--> cancelNotification   put ID here :" + notifyID + "===" + mPrivateMapsID.get(notifyID));
        }
        if (mUploadStatusMapID.containsKey(notifyID)) {
            Log.d("", "cancelNotification-->mUploadStatusMapID containsKey");
            mUploadStatusMapID.remove(notifyID);
            mUploadStatusMapID.put(notifyID, true);
        }
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyID);
    }

    /**
     * Per-file update: a false uploadStatus counts a failure and goes to onException; otherwise a
     * pending cancel stops the upload, else the view is redrawn. Example: progress 40 with 3
     * successes of 10 shows 3/10 and 40%.
     */
    public void showNotification(int progress, String fileName, int quantity, int totalUploaded, final boolean uploadStatus){
        Log.d(TAG, "position : " + quantity);
        Log.d(TAG, "total: " + totalUploaded);
        // Marks the upload as running again, undoing a true left by an earlier failure.
        if (mUploadStatusMapID.containsKey(mPrivateID)) {
            mUploadStatusMapID.remove(mPrivateID);
            mUploadStatusMapID.put(mPrivateID, false);
        }
        this.progress = progress;
        this.fileName = fileName;
        if (!uploadStatus) {
            mFailIndex++;
            onException(totalUploaded, quantity);
        } else {
            int successfulUploadNumber = getSuccessfulUploadNumber();
            Log.d("", "mPrivateID :" + mPrivateID);
            final Boolean cancel = mPrivateMapsID.get(mPrivateID);
            Log.w(TAG, "canceled id " + mPrivateID + " cancel--->" + cancel);
            if (cancel != null && cancel) {
                Log.w(TAG, "canceled id " + mPrivateID + " canceled");
                setCancelUploading(true);
                mPrivateMapsID.remove(mPrivateID);
                if (mUploadStatusMapID.containsKey(mPrivateID)) {
                    mUploadStatusMapID.remove(mPrivateID);
                    mUploadStatusMapID.put(mPrivateID, true);
                }
            } else {
                notification.contentView.setProgressBar(R.id.upload_custom_view_progress, PROGRESS_MAX, progress, false);
                notification.contentView.setTextViewText(R.id.upload_custom_view_text_quatity, String.valueOf(successfulUploadNumber)
                        + "/" + String.valueOf(totalUploaded) + " ");
                notification.contentView.setTextViewText(R.id.upload_custom_view_text_filename, fileName);
                notification.contentView.setTextViewText(
                        R.id.upload_custom_view_text_percent, " " + progress + "%");

                Intent confirmUploadIntent = getConfirmIntent(mPrivateID, progress);

                contentIntent = PendingIntent.getActivity(mContext, mPrivateID, confirmUploadIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                Log.d("LOLITA", "-->inputProgress is " + progress);
                // At PROGRESS_MAX the view becomes a final summary; this assignment replaces any
                // other flags, and FLAG_AUTO_CANCEL clears the notification when tapped.
                if (progress >= PROGRESS_MAX) {
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // get the total successful
                    Log.d(TAG, "successful number is " + successfulUploadNumber);
                    notification.contentView.setTextViewText(R.id.upload_custom_view_text_quatity,
                            String.valueOf(successfulUploadNumber)
                                    + "/" + String.valueOf(totalUploaded) + " ");
                    // With 8 successes, 10 total and mFailIndex 2, the line reads "8/10 (2 " plus
                    // the failed-status string and ")".
                    if (mFailIndex > 0) {
                        notification.contentView.setTextViewText(R.id.upload_custom_view_text_quatity,
                                String.valueOf(successfulUploadNumber)
                                        + "/" + String.valueOf(totalUploaded)
                                        + " " + "(" + mFailIndex + " "
                                        + mContext.getString(R.string.upload_notify_number_failed_status_text) + ")");
                    }
                    notification.contentView.setTextViewText(R.id.upload_custom_view_text_filename,
                            mContext.getString(R.string.upload_finished));
                    notification.contentView.setTextViewText(
                            R.id.upload_custom_view_text_percent, " " + PROGRESS_MAX + "%");
                    notification.contentView.setProgressBar(R.id.upload_custom_view_progress,
                            PROGRESS_MAX, PROGRESS_MAX, false);
                    // With the cancel entry gone, a later cancelNotification for this ID only sets
                    // the ended flag and removes the notification.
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
     * Shows the failed file unless a cancel is pending, in which case it cancels as
     * showNotification does. The tap intent gets progress 100, so tapping after a failure
     * dismisses the notification without a dialog.
     */
    public void onException(int totalUploaded, int quantity) {
        final Boolean cancel = mPrivateMapsID.get(mPrivateID);
        if (cancel != null && cancel) {
            setCancelUploading(true);
            mPrivateMapsID.remove(mPrivateID);
            if (mUploadStatusMapID.containsKey(mPrivateID)) {
                mUploadStatusMapID.remove(mPrivateID);
                mUploadStatusMapID.put(mPrivateID, true);
            }
        } else {
            Intent notificationIntent = getConfirmIntent(mPrivateID, 100);

            contentIntent = PendingIntent.getActivity(mContext, mPrivateID, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            notification.contentView.setProgressBar(R.id.upload_custom_view_progress, PROGRESS_MAX, progress, false);

            notification.contentView.setTextViewText(R.id.upload_custom_view_text_quatity,
                    String.valueOf(quantity) + "/" + String.valueOf(totalUploaded) + " ");
            // The success count with failures replaces quantity/total only when the failed file is
            // the last one, that is when quantity equals totalUploaded.
            if (mFailIndex > 0 && quantity == totalUploaded) {
                int successfulNumber = getSuccessfulUploadNumber();
                notification.contentView.setTextViewText(R.id.upload_custom_view_text_quatity,
                        String.valueOf(successfulNumber)
                                + "/" + String.valueOf(totalUploaded)
                                + " " + " ( " + mFailIndex
                                + mContext.getString(R.string.upload_notify_number_failed_status_text) + " )");

            }
            notification.contentView.setTextViewText(
                    R.id.upload_custom_view_text_filename, fileName + " "
                            + mContext.getString(R.string.failed_text));
            // Marks the upload ended; the next showNotification call sets it back to false.
            if (mUploadStatusMapID.containsKey(mPrivateID)) {
                mUploadStatusMapID.remove(mPrivateID);
                mUploadStatusMapID.put(mPrivateID, true);
            }
            notificationManager.notify(mPrivateID, notification);
        }

    }
}
