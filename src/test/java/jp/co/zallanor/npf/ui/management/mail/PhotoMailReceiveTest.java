/*
 * Checks how photo mails arrive from a local POP3 server: through a refresh in the list after the
 * user sets up an account on the settings screens, and through the service a scheduled alarm
 * starts, including the case of a nearly full card. setUp wipes the card store and starts a fresh
 * server for each test, and tearDown stops it. Robolectric does not chain activities, so the tests
 * start each activity or service from the intent the program queued and pass activity results back
 * by hand.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarix.mail.LocalMailServer;
import com.soldarix.mail.controller.MailController;

import jp.co.zallanor.npf.controller.common.PhotoFrameNotificationManager;
import jp.co.zallanor.npf.controller.mail.NECNotification;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;

import java.io.File;

import jp.co.zallanor.photoframe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import static jp.co.zallanor.npf.ui.management.mail.PhotoMailDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Receiving photo mails from the local POP3 server: refresh, the notification alarm, full card. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PhotoMailReceiveTest {

    private LocalMailServer server;



    @Before
    public void setUp() throws Exception {
        // The store is wiped before the server starts so no mail from an earlier test is already
        // stored.
        insertEmptySdCard();
        server = new LocalMailServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A new user opens Photo Mail (sample account), sets up the mailbox through "Account setting",
     * and after a refresh the mail with two JPEGs shows as two photos with its sender and subject;
     * the server no longer holds it.
     */
    @Test
    public void newUserRefreshShowsBothPhotosOfAMailAndDeletesItOnTheServer() throws Exception {
        start(NECPhotoListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NECPhotoListActivity.class));
        // With no account yet, the list first starts another activity; the second startNext opens
        // the list that activity starts in turn.
        startNext(); // no account yet: the account list registers the sample account
        NECPhotoListActivity list = (NECPhotoListActivity) startNext();

        ShadowActivity shadowList = shadowOf(list);
        // Options item 33 starts the account list for a result, captured on the next line.
        shadowList.clickMenuItem(33);
        ShadowActivity.IntentForResult accountsRequest = shadowList.getNextStartedActivityForResult();
        MailAccountListActivity accounts = start(MailAccountListActivity.class, accountsRequest.intent);
        accounts.findViewById(R.id.btn_add_mail_account).performClick();
        ShadowActivity.IntentForResult addRequest = shadowOf(accounts).getNextStartedActivityForResult();
        MailAccountSetting setting = start(MailAccountSetting.class, addRequest.intent);
        ((EditText) setting.findViewById(R.id.edittext_address)).setText(LocalMailServer.USER);
        ((EditText) setting.findViewById(R.id.edittext_password)).setText(LocalMailServer.PASSWORD);
        ((EditText) setting.findViewById(R.id.edittext_display_name)).setText("Photo frame");
        // The manual-setting checkbox is clicked before the incoming host and port are filled in.
        setting.findViewById(R.id.checkbox_setting_manual).performClick();
        ((EditText) setting.findViewById(R.id.edittext_incoming_mailserver)).setText("127.0.0.1");
        ((EditText) setting.findViewById(R.id.edittext_incoming_port)).setText(String.valueOf(server.pop3sPort()));
        // The port entered is the server's POP3S port, so SSL must already be ticked by default;
        // the test never clicks it.
        assertTrue(((CheckBox) setting.findViewById(R.id.checkbox_incoming_security_ssl)).isChecked());
        setting.findViewById(R.id.btn_ok).performClick();
        // Saving the account completes asynchronously, so the test waits for the settings screen
        // to finish.
        waitFor(setting::isFinishing);
        // Results go back in reverse order of the requests: from the settings screen to the
        // account list, then from the account list to the photo list.
        shadowOf(accounts).receiveResult(addRequest.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        shadowOf(list).receiveResult(accountsRequest.intent, shadowOf(accounts).getResultCode(), null);
        settle();
        // The mail is sent only after the account exists, so the refresh below is what fetches it.
        server.sendPhotoMail("Hanako <hanako@mail.example>", "Two photos", "From the park", jpeg(0xff3366cc), jpeg(0xffcc6633));
        shadowList.clickMenuItem(2); // refresh
        ListView rows = list.findViewById(R.id.photo_list_listview);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Building the options menu lets clickMenuItem reach item 18, which switches to the list
        // layout.
        list.onCreateOptionsMenu(new RoboMenu(list));
        shadowList.clickMenuItem(18); // list layout
        settle();
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            assertEquals("Two photos", ((TextView) row.findViewById(R.id.nec_photolist_item_title)).getText().toString());
            // The sender is shown as name followed by the address in square brackets.
            assertEquals("Hanako [hanako@mail.example]", ((TextView) row.findViewById(R.id.nec_photolist_item_email)).getText().toString());
        }
        assertEquals("Photo frame", ((TextView) list.findViewById(R.id.nec_email_address)).getText().toString());
        // An empty mailbox plus exactly two stored attachments ending _photo1.jpg and _photo2.jpg
        // show that both parts were saved and the mail was deleted on the server.
        assertEquals(0, server.mailCount());
        assertEquals(2, new File(com.soldarix.mail.utils.Def.PATH_ATTACH_STORE).list((d, n) -> n.endsWith("_photo1.jpg") || n.endsWith("_photo2.jpg")).length);
    }

    /**
     * The mail check alarm that the first start schedules runs NECNotification: over plain POP3 it
     * stores the mail, deletes it on the server, posts the status-bar notification that opens the
     * list, and broadcasts the in-slideshow notification.
     */
    @Test
    public void notificationAlarmReceivesOverPlainPop3AndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Passing false uses the plain POP3 port with SSL off.
        useAccount(app, server, false);
        server.sendPhotoMail("taro@mail.example", "Alarm", "", jpeg(0xff33aa55));
        // Default notification settings are written before the alarm is scheduled and before the
        // service runs.
        PhotoFrameNotificationManager.updateDefaultNotificationSettingValues(app);
        NotificationYubeeManager.schedule(app);

        // The alarm's PendingIntent wraps the intent that starts the NECNotification service.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent serviceIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NECNotification.class.getName(), serviceIntent.getComponent().getClassName());
        // The repeat interval is 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        // Creating the service from the saved intent does what the alarm would do when it fires.
        Robolectric.buildService(NECNotification.class, serviceIntent).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetching runs in the background, so the test waits until any notification is posted.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        assertEquals(0, server.mailCount());
        assertEquals(1, new MailController(app).getPhotoList(false).size());
        // The notification is posted under the id of the string resource R.string.nec.
        Notification notification = shadowOf(notifications).getNotification(jp.co.zallanor.yubee.R.string.nec);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NECPhotoListActivity.class.getName(), opens.getComponent().getClassName());
        // The list is opened with key_notification set to true, which marks an opening from the
        // notification.
        assertTrue(opens.getBooleanExtra("key_notification", false));
        assertTrue(broadcastSent(NotificationYubeeManager.ACTION_NOTIFICATION_COME));
    }

    /** With less than the 10 MB reserve free on the card, the alarm's check posts the full-card notification instead. */
    @Test
    public void fullSdCardGivesItsNotificationAndLeavesTheMailOnTheServer() throws Exception {
        // Registers 4 × 1024 × 1024 / 4096 = 1024 free blocks of 4096 bytes, which is 4 MB, below
        // the 10 MB reserve.
        insertSdCard(4 * 1024 * 1024);
        Application app = RuntimeEnvironment.getApplication();
        useAccount(app, server, true);
        server.sendPhotoMail("taro@mail.example", "Too big", "", jpeg(0xff33aa55));
        PhotoFrameNotificationManager.updateDefaultNotificationSettingValues(app);

        // The service is created without an intent, the same as a plain start.
        Robolectric.buildService(NECNotification.class).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification notification = shadowOf(notifications).getNotification(jp.co.zallanor.yubee.R.string.msg_full_sdcard_notify_title);
        assertEquals(app.getString(jp.co.zallanor.yubee.R.string.msg_full_sdcard_notify_title), shadowOf(notification).getContentTitle().toString());
        // Tapping the full-card notification opens the list with KEY_FLAG_OVER_MEMORY set.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra(NECPhotoListActivity.KEY_FLAG_OVER_MEMORY, false));
        // The mail stays on the server because nothing was fetched.
        assertEquals(1, server.mailCount());
    }

    /**
     * Scans every broadcast the application has sent during this test and returns true at the
     * first one with the given action.
     */
    private static boolean broadcastSent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
