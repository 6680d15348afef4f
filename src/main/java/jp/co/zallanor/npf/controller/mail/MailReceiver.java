/*
 * Carries mail events between components through broadcasts. The static notify methods send a
 * new-mail or over-memory intent tagged with CATEGORY_NOTIFICATION. An instance registered with
 * registryMailListener receives those intents in onReceive and forwards each one to its
 * MailListener. Registering and unregistering both go through the context given to the
 * constructor, so the registration is tied to that context.
 */
package jp.co.zallanor.npf.controller.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soldarix.lib.util.Log;

public class MailReceiver extends BroadcastReceiver {
    // Category of broadcast message
    public static final String CATEGORY_NOTIFICATION = "jp.co.zallanor.yubee.photomail.category.notification";
    /*********** Extra parameters **********/
    // New mail notification
    private static final String ACTION_MAIL_COMES = "jp.co.zallanor.yubee.photomail.action.new_mail_comes";
    /**
     * Extra key under which notifyNewMailComes stores the mail id and onReceive reads it back.
     */
    private static final String KEY_ID = "key_mail_id";
    // Over memory notification
    public static final String ACTION_NOTIFICATION_OVER_MEMORY = "jp.co.zallanor.yubee.photomail.action.notitification_over_memory";

    private final static String TAG = "MailReceiver";

    private Context mContext;
    private MailListener mNotificationListener;

    /**
     * True between a non-null registryMailListener call and the next unregister; it guards
     * unRegistryMailListener so unregisterReceiver is not called on a receiver that was never
     * registered.
     */
    private boolean mIsRegistered;

    public MailReceiver(Context context) {
        this.mContext = context;
    }

    /**
     * Register a callback MailNotification to tell status of MailNotification
     * 
     * @param callback
     */
    public void registryMailListener(MailListener callback) {
        // The listener is stored before the branch, so passing null both clears it and
        // unregisters.
        this.mNotificationListener = callback;
        if (callback == null) {
            unRegistryMailListener();
        } else {
            // new mail notification
            IntentFilter filter = new IntentFilter(ACTION_MAIL_COMES);
            filter.addCategory(CATEGORY_NOTIFICATION);

            // over memory notification
            IntentFilter filter1 = new IntentFilter(ACTION_NOTIFICATION_OVER_MEMORY);
            filter1.addCategory(CATEGORY_NOTIFICATION);

            // The same receiver is registered once per filter, and a single unregisterReceiver
            // later removes both.
            mContext.registerReceiver(this, filter);
            mContext.registerReceiver(this, filter1);

            mIsRegistered = true;
        }
    }

    /**
     * Notify a mail come
     */
    public static void notifyNewMailComes(Context context, String mailID) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(ACTION_MAIL_COMES);
        intentBroadcast.addCategory(CATEGORY_NOTIFICATION);

        // add data to delivery
        intentBroadcast.putExtra(KEY_ID, mailID);

        context.sendBroadcast(intentBroadcast);
    }

    /**
     * Notify over memory
     */
    public static void notifyOverMemory(Context context) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(ACTION_NOTIFICATION_OVER_MEMORY);
        // add category
        intentBroadcast.addCategory(CATEGORY_NOTIFICATION);

        context.sendBroadcast(intentBroadcast);
    }

    /**
     * Unregister a callback MailNotification
     */
    public void unRegistryMailListener() {
        if (mIsRegistered) {
            try {
                // The flag is cleared first, so even if unregisterReceiver throws, the instance
                // counts as unregistered and the exception is only printed.
                mIsRegistered = false;
                mContext.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Received broadcast intent");
        String action = intent.getAction();

        Log.i(TAG, "Action is " + action);
        if (action.equals(ACTION_MAIL_COMES)) {
            // Mail notification
            String id = intent.getStringExtra(KEY_ID);
            Log.i(TAG, "ACTION_MAIL_COMES -> ID=" + id);
            // The listener may already have been cleared by a null registration. Intents with any
            // other action fall through and are ignored.
            if (mNotificationListener != null)
                mNotificationListener.onNewMailCome(id);
        } else if (action.equals(ACTION_NOTIFICATION_OVER_MEMORY)) {
            Log.i(TAG, "ACTION_NOTIFICATION_OVER_MEMORY");
            if (mNotificationListener != null)
                mNotificationListener.onNotificationOverMemory();
        }
    }
}
