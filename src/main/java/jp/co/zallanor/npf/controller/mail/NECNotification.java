/*
 * Runs a mail check as a scheduled notification service and turns its results into user
 * notifications. onStartService builds a MailController bound to mMailHandler, calls checkMail,
 * and posts a status-bar notification when the count is positive. During the check the handler
 * receives library messages: it relays new mail ids through MailReceiver broadcasts, schedules the
 * service again on restart or authentication failure, and raises the storage-full notification.
 * Both notifications are posted through a Handler and also passed to NotificationYubeeManager. The
 * mail notification uses id R.string.nec, which removeCachedNotification cancels.
 */
package jp.co.zallanor.npf.controller.mail;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.soldarix.lib.util.Log;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailInfo;
import com.soldarix.mail.data.MailParser;
import com.soldarix.mail.service.MailInterface;
import com.soldarix.mail.utils.MailHander;
import com.soldarix.mail.utils.PreferencesUtils;

import jp.co.zallanor.npf.ui.management.mail.NECPhotoListActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.notification.NotificationInfo;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;
import jp.co.zallanor.yubee.notification.NotificationYubeeService;

public class NECNotification extends NotificationYubeeService {
    
    private static String TAG = "NECNotification";
    private MailInterface necService;
    
    /**
     * Receives the mail library's messages while a check runs; msg.what selects the reaction, and
     * msg.obj carries a MailInfo only for MSG_MAIL_RECEIVED.
     */
    private MailHander mMailHandler = new MailHander(){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage");
            switch (msg.what) {
                // The codes are message ids sent by the mail library's handler.
                case MailHander.MSG_AUTHENTICATION_SUCCESS:
                    Log.i(TAG, "MSG_AUTHENTICATION_SUCCESS -> unbind service now");
                    break;
                case MailHander.MSG_MAIL_RECEIVED:
                    Log.d(TAG, "MSG_MAIL_RECEIVED");
                    // A null payload is logged and skipped, so no broadcast goes out without an
                    // id.
                    MailInfo mail = (MailInfo)msg.obj;
                    if (mail == null) {
                        Log.e(TAG, "mail is null");
                        break;
                    }
                    String id = mail.getMailID();
                    Log.d(TAG, "MSG_MAIL_RECEIVED -> ID " + id );
                    // mail comes and received in the device 
                    MailReceiver.notifyNewMailComes(NECNotification.this, id);
                    break;
                case MailHander.MSG_RESTART_CHECK_MAIL:
                    Log.e(TAG, "Need restart check mail from notification");
                    // Asks NotificationYubeeManager to run this service again rather than retrying
                    // inside the current check.
                    schedule(NECNotification.this);
                    break;
                case MailHander.MSG_AUTHENTICATION_ERROR: // terminal error, handled like a failed check
                    Log.e(TAG, "terminal error from notification");
                case MailHander.MSG_AUTHENTICATION_FALS: // terminal failed to check mail
                    Log.e(TAG, "terminal false from notification");
                    // Reached by both authentication cases, because the error case has no break;
                    // either way the service is scheduled again.
                    schedule(NECNotification.this);
                    break;
                case MailHander.MSG_ERROR_OVER_MEMORY: // storage is full
                    Log.e(TAG, "over memory");
                    // Passing this handler makes the notification work run through handler.post,
                    // on the same looper that delivers these messages.
                    displayFullSDcardNotification(NECNotification.this, this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "--OnCreate--");
    }

    @Override
    protected void onStartService() throws Exception {
        Log.d(TAG, "onStart service");

        // A new controller is created on each start and given mMailHandler, so messages from this
        // check arrive in the switch above.
        necService = new MailController(this,mMailHandler);
        // Stays 0 if checkMail throws, so a failed check still resets the flags below; only a
        // return of -1 leaves them as they were. For example, an exception leaves 0, 0 != -1, and
        // the checking status is saved as false.
        int countMail = 0;
        try {
            countMail = necService.checkMail(null);
            Log.d(TAG, "Mail Count is :" + String.valueOf(countMail));
            
            if (countMail > 0) {
                String title = getString(R.string.nec_notification_title);
                String msg = getString(R.string.nec_notification_msg);
                displayNotificationMessage(title, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        if (countMail != -1) {
            PreferencesUtils.saveStatusCheckingMail(this, false);
            MailParser.isChangedAccount = false;
        }
    }
    
    public static void schedule(Context context) {
        Log.d(TAG, "schedule PHotmail notification service");
        NotificationYubeeManager.schedule(context, context.getPackageName(),
                NECNotification.class.getName());
    }

    public static void displayFullSDcardNotification (final Context context, Handler handler) {
        handler.post(new Runnable() {
            public void run() {
                
                CharSequence title = context.getString(R.string.msg_full_sdcard_notify_title);
                CharSequence message = context.getString(R.string.msg_full_sdcard_notify_message);
                
                /** Execute full sd card notification flow */
                MailReceiver.notifyOverMemory(context);

                /** Notify a message to Android Home Screen when SD card full*/
                NotificationManager notificationmanager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // The when value is 0 here, unlike the current time used for the new-mail
                // notification.
                Notification notification = new Notification(jp.co.zallanor.photoframe.R.drawable.ic_photo_mail, title, 0);
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                Intent intent = new Intent(context, NECPhotoListActivity.class);
                intent.putExtra("key_flag_over_memory", true);
                intent.putExtra("key_notification", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // addFlags keeps FLAG_ACTIVITY_NEW_TASK set above.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 3 keeps this PendingIntent apart from the code-0 one for new mail,
                // and FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same
                // code.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setLatestEventInfo(context, title, message, pendingIntent);

                // The title string's resource id doubles as the notification id, so a repeated
                // full-storage event replaces the shown notification instead of adding another.
                notificationmanager.notify(R.string.msg_full_sdcard_notify_title, notification);

                // The same id, texts and intent are handed to NotificationYubeeManager alongside
                // the status-bar notification.
                NotificationInfo notify = new NotificationInfo(context,
                        R.string.msg_full_sdcard_notify_title, (String) title, (String) message,
                        jp.co.zallanor.photoframe.R.drawable.ic_slideshow_notification_mail, intent);
                NotificationYubeeManager.notifyNotificationCome(context, notify);
            }
        });
    }

    /**
     * Display a notification message
     * 
     * @param title title of the notification
     * @param msgContent content of the notification
     */
    private void displayNotificationMessage(final String title, final String msgContent) {
        // Runs through the inherited mHandler, so the notification is built and posted on that
        // handler's thread.
        mHandler.post(new Runnable() {
            public void run() {
                NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification(jp.co.zallanor.photoframe.R.drawable.ic_photo_mail, title, System.currentTimeMillis());
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                Intent intent = new Intent(NECNotification.this, NECPhotoListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // addFlags keeps FLAG_ACTIVITY_NEW_TASK set above.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_notification", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(NECNotification.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(NECNotification.this, title, msgContent, pendingIntent);
                // The id R.string.nec is fixed, so each new-mail notification replaces the
                // previous one, and removeCachedNotification cancels it by that id.
                notificationmanager.notify(R.string.nec, notification);
                
                NotificationInfo notify = new NotificationInfo(NECNotification.this,R.string.nec, title,
                        msgContent,  jp.co.zallanor.photoframe.R.drawable.ic_slideshow_notification_mail, intent);
                NotificationYubeeManager.notifyNotificationCome(NECNotification.this, notify);                
            }
        });
    }

    @Override
    public String getServiceClassName() {
        return NECNotification.class.getName();
    }
    
    /** Remove cached notification */
    public static void removeCachedNotification(Context context) {
        NotificationManager mgr = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the new-mail notification; the full-storage one uses a different id.
        mgr.cancel(R.string.nec);
    }
}
