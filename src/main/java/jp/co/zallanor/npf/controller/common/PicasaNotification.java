/*
 * Notification service for Picasa. Each run of onStartService loads the latest photos of the
 * selected account and advances the stored last published date when the service reports a later
 * one. It then notifies for the first photo that is not marked as seen and has an album id, and
 * inserts that photo through insertPhotoNew. displayNotificationMessage posts the notification
 * building to mHandler; the notification opens PicasaAlbumActivity for the album and is also
 * handed to NotificationYubeeManager. schedule and removeCachedNotification are static entry
 * points for registering the service and for clearing its notification by the R.string.picasa id.
 */
package jp.co.zallanor.npf.controller.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.lib.util.Log;

import java.util.Date;

import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.notification.NotificationInfo;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;
import jp.co.zallanor.yubee.notification.NotificationYubeeService;

public class PicasaNotification extends NotificationYubeeService {

    /** Notification Manager */
    private NotificationManager mNM;
    /**
     * Created anew in each onStartService call and used only within that call.
     */
    private PicasaService mPicasaService;
    private static final String TAG = "PicasaNotification";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "--OnCreate--");
        // Fetched here, but displayNotificationMessage fetches it again before notifying.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected void onStartService() throws Exception {
        Log.d(TAG, "onStart service");
        mPicasaService = new PicasaController(this);
        PicasaAccount account = mPicasaService.getSelectedAccount();
        PicasaPhotoList listPhotos = mPicasaService.getLastestPhoto(account);
        // An empty list skips straight to the final warning log, with no notification and no date
        // update.
        int length = listPhotos.size();
        Log.d(TAG, "onStart get: " + length);
        if (length > 0) {
            Log.d(TAG, "Update last date");
            String userName = account.getUserName();
            String password = account.getAuth();
            Date lastTimePicasaFromDB = account.getLastDatePhoto();

            Log.d(TAG, "lastDatePhoto = " + lastTimePicasaFromDB);
            // The published date is fetched with the account's user name and auth value; it is
            // written when no date is stored yet or the stored one is earlier. Example: stored
            // 10:00 and fetched 11:00 gives before() true, so 11:00 is written; equal times leave
            // the stored value as it is.
            Date publishedDate = mPicasaService.getLastPublishedDateOfPhoto(userName, password);
            if (lastTimePicasaFromDB == null || lastTimePicasaFromDB.before(publishedDate)) {
                Log.d(TAG, "Update lastPublishedDateOfPhoto");
                mPicasaService.updatePublishedDate(publishedDate, userName);
            }

            // notify only the first photo that has not been seen yet
            for (int i = 0; i < length; i++) {
                PicasaPhotoInfo photoInfo = listPhotos.get(i);
                boolean isThisPhotoHasBeenSeen = mPicasaService.checkThisPhotoHasBeenSeen(account,
                        photoInfo.getPhotoID());
                if (isThisPhotoHasBeenSeen) {
                    Log.w(TAG, "This photoId=" + photoInfo.getPhotoID()
                            + " has been seen, continue the next photo");
                    continue;
                }
                PicasaAlbumInfo albumInfo = photoInfo.getAlbumInfo();
                String albumId = null;
                String albumName = null;
                // A photo without album info keeps albumId null, fails the check below, and the
                // loop moves on to the next photo.
                if (albumInfo != null) {
                    albumId = albumInfo.getAlbumID();
                    albumName = albumInfo.getAlbumName();
                }

                Log.d(TAG, "on show notification, photoId=" + photoInfo.getPhotoID() + ", albumId="
                        + albumId + ", albumName=" + albumName);
                // if the album id is known, get the current album name from
                // the Picasa service
                if (albumId != null) {
                    // The album name from the photo is replaced by the one fetched by id, and the
                    // photo's album info is updated to match before it is displayed and stored.
                    albumName = mPicasaService.getAlbumNameByAlbumId(account, albumId);
                    Log.d(TAG, "Album name when get:" + albumName);
                    albumInfo.setAlbumName(albumName); // always reset value
                    // length is the size of the whole latest-photo list, including photos already
                    // seen.
                    displayNotificationMessage(albumName, albumId, length);
                    Log.d(TAG, "Start insert new photos to DB. size=" + length);
                    // The published time is stored as decimal text of its milliseconds; for
                    // example, a Date of 1500 ms becomes "1500".
                    String strPublished = photoInfo.getPublishedDate().getTime() + "";
                    mPicasaService.insertPhotoNew(account.getUserName(), photoInfo.getPhotoID(),
                            strPublished, albumId, albumName);
                    // Returning here limits each run to one notification; the warning below is
                    // reached only when no photo qualified.
                    return;
                }
            }
        }
        Log.w(TAG,
                "Finally, notification comes, but the new photos have been seen. don't notify pls");
    }

    /**
     * Registers this class by name with NotificationYubeeManager under the caller's package name.
     */
    public static void schedule(Context context) {
        Log.d(TAG, "schedule Picasa notification service");
        NotificationYubeeManager.schedule(context, context.getPackageName(),
                PicasaNotification.class.getName());
    }

    private void displayNotificationMessage(final String album_name, final String album_id,
            int numberOfNewPhotos) {

        Log.d(TAG, "displayNotificationMessage->album name=" + album_name + ",albumId=" + album_id);

        // The building is posted to mHandler, so it runs on that handler's thread, possibly after
        // onStartService has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Notification Title
                String title = getString(R.string.picasa_notification_title);
                // Notification content
                String contentText = getString(R.string.picasa_notification_msg);

                mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Title of Popup on Status Bar
                Notification notification = new Notification(
                        jp.co.zallanor.photoframe.R.drawable.ic_tab_picasa, title,
                        System.currentTimeMillis());

                // Remove the notification when the user selects it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                // The PendingIntent to launch our activity if the user selects
                // this notification
                // --Open Picasa photolist if user click on notification --//
                Intent intent = new Intent(PicasaNotification.this, PicasaAlbumActivity.class);
                // The extras carry the album id and name and mark the launch as coming from a
                // notification.
                intent.setAction("action_open_picasa_photolist");
                intent.putExtra("picasa.album.id", album_id);
                intent.putExtra("picasa.album.name", album_name);
                intent.putExtra("key_notification", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setFlags replaces the flags, so addFlags is used to keep FLAG_ACTIVITY_NEW_TASK.
                // Combining flags needs addFlags or a bitwise OR.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 1 with FLAG_UPDATE_CURRENT means a later notification matches the
                // same PendingIntent and replaces its extras with the newest album.
                PendingIntent contentIntent = PendingIntent.getActivity(PicasaNotification.this, 1,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setLatestEventInfo(PicasaNotification.this, title, contentText,
                        contentIntent);

                // Send the notification.
                // We use a string resource id because it is a unique number. We
                // use it later to cancel.
                mNM.notify(R.string.picasa, notification);

                // The same id, texts and intent are also passed to NotificationYubeeManager, with
                // a separate slideshow icon.
                NotificationInfo notiInfo = new NotificationInfo(PicasaNotification.this,
                        R.string.picasa, title, contentText,
                        jp.co.zallanor.photoframe.R.drawable.ic_slideshow_notification_picasa, intent);
                NotificationYubeeManager.notifyNotificationCome(PicasaNotification.this, notiInfo);
            }
        });
    }

    @Override
    public String getServiceClassName() {
        // Same class name that schedule passes to NotificationYubeeManager.
        return PicasaNotification.class.getName();
    }

    public static void removeCachedNotification(Context context) {
        // The literal "notification" is the value of Context.NOTIFICATION_SERVICE; cancelling by
        // R.string.picasa removes what displayNotificationMessage posted under that id.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService("notification");
        notificationManager.cancel(R.string.picasa);
    }
}
