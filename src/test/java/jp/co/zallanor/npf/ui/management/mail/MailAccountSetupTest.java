/*
 * Drives the mail account list and setting activities under Robolectric against a LocalMailServer
 * on free ports. Each test builds activities with start, then clicks views or calls the context
 * menu handler. It waits with waitFor until the screen reacts, then passes results back with
 * receiveResult as the system would between two activities. The outcome is read through a new
 * MailController or straight from the SQLite file. fillIn holds the shared form steps, menuItem
 * stands in for a context menu choice on one row, and storedPassword reads the raw password
 * column.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarix.mail.LocalMailServer;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailAccount;

import jp.co.zallanor.photoframe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static jp.co.zallanor.npf.ui.management.mail.PhotoMailDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Mail account list and setting screens against the local server. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailAccountSetupTest {

    private LocalMailServer server;
    private Application app;



    @Before
    public void setUp() throws Exception {
        insertEmptySdCard();
        app = RuntimeEnvironment.getApplication();
        NECPhotoListActivity.updateTheFirstTimeOpenPhotoMail(app, false);
        server = new LocalMailServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened because no account is active: add one, its login is checked, it is stored and the photo list follows. */
    @Test
    public void addedAccountIsCheckedStoredWithEncryptedPasswordAndMadeActive() throws Exception {
        MailAccountListActivity accounts = start(MailAccountListActivity.class, new Intent(app, MailAccountListActivity.class));
        // Clicking add starts the setting screen for a result. The shadow records that intent
        // instead of launching it, so the test starts the screen itself.
        ShadowActivity.IntentForResult add = openSetting(accounts);
        // Plain POP3 port without SSL.
        MailAccountSetting setting = fillIn(add.intent, LocalMailServer.USER, LocalMailServer.PASSWORD, server.pop3Port(), false);
        setting.findViewById(R.id.btn_ok).performClick();
        // The OK click runs the login check first, so the result is read only after the screen has
        // finished.
        waitFor(setting::isFinishing);
        // Hands the setting screen's result code and data to the list screen, as the system would.
        shadowOf(accounts).receiveResult(add.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        settle();

        MailAccount active = new MailController(app).getAccountActive();
        assertEquals(LocalMailServer.USER, active.getUserName());
        // The controller gives back the plain password while the database column differs from it,
        // so the password is stored transformed and turned back on read.
        assertEquals(LocalMailServer.PASSWORD, active.getPassWord());
        assertEquals(server.pop3Port(), active.getPortIn());
        assertFalse(active.isSslIn());
        assertNotEquals(LocalMailServer.PASSWORD, storedPassword(LocalMailServer.USER));
        // After the account is added, the list starts the photo list and finishes itself.
        assertEquals(NECPhotoListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(accounts.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheLoginMessage() throws Exception {
        // The setting screen is started directly, not from the list, and uses POP3S with SSL and a
        // wrong password.
        MailAccountSetting setting = fillIn(new Intent(app, MailAccountSetting.class), LocalMailServer.USER, "wrong", server.pop3sPort(), true);
        setting.findViewById(R.id.btn_ok).performClick();
        // The refusal appears as a toast, so the test waits until one exists before asserting.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The expected message comes from another module's R class, not the app's own.
        assertEquals(app.getString(jp.co.zallanor.yubee.R.string.error_missing_username_password), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        // The account is not stored when the login fails.
        assertTrue(new MailController(app).getAllAccount().isEmpty());
    }

    /** The manual form starts from the host settings that MailAccount's table gives for the address's domain. */
    @Test
    public void manualFormIsFilledFromTheDomainTable() throws Exception {
        MailAccountSetting setting = start(MailAccountSetting.class, new Intent(app, MailAccountSetting.class));
        ((EditText) setting.findViewById(R.id.edittext_address)).setText("hanako@yahoo.co.jp");
        // Ticking manual setup fills the host fields from the address typed before it, so the
        // address must be set first.
        setting.findViewById(R.id.checkbox_setting_manual).performClick();

        assertEquals("pop.mail.yahoo.co.jp", text(setting, R.id.edittext_incoming_mailserver));
        assertEquals("995", text(setting, R.id.edittext_incoming_port));
        assertTrue(((CheckBox) setting.findViewById(R.id.checkbox_incoming_security_ssl)).isChecked());
        assertEquals("smtp.mail.yahoo.co.jp", text(setting, R.id.edittext_outgoing_mailserver));
        assertEquals("465", text(setting, R.id.edittext_outgoing_port));
    }

    /** From the photo list's menu: tap to choose the active account, edit one (checked again), delete one. */
    @Test
    public void chooseEditAndDeleteAccounts() throws Exception {
        MailController controller = new MailController(app);
        // The second account below also points at the local server, so both rows stand for working
        // accounts.
        useAccount(app, server, true);
        MailAccount second = new MailAccount();
        second.setUserName("second@gmail.com");
        second.setPassWord("pw2");
        second.setHostIn("127.0.0.1");
        second.setPortIn(server.pop3Port());
        second.setHostOut("127.0.0.1");
        controller.addAccount(second);
        controller.updateAccount(controller.getAccountByName(LocalMailServer.USER), true);
        // MODE 3 is the value this test passes when opening the list from the photo list's menu.
        Intent fromMenu = new Intent(app, MailAccountListActivity.class).putExtra("MODE", 3);
        MailAccountListActivity accounts = start(MailAccountListActivity.class, fromMenu);
        ListView rows = accounts.findViewById(R.id.account_mail_list_view);
        assertEquals(2, rows.getAdapter().getCount());

        // Taps the second row; its position and id are both 1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals("second@gmail.com", controller.getAccountActive().getUserName());
        // The view is built fresh with no recycled view, so its radio button shows the adapter's
        // current choice.
        assertTrue(((RadioButton) rows.getAdapter().getView(1, null, rows).findViewById(R.id.rd_account)).isChecked());

        // Item id 1 acts on row 0, which holds the default mailbox.
        accounts.onContextItemSelected(menuItem(rows, 0, 1)); // edit
        ShadowActivity.IntentForResult edit = shadowOf(accounts).getNextStartedActivityForResult();
        MailAccountSetting setting = start(MailAccountSetting.class, edit.intent);
        // In edit mode the address is shown in a TextView rather than in the address field.
        assertEquals(LocalMailServer.USER, text(setting, R.id.tv_address));
        ((EditText) setting.findViewById(R.id.edittext_display_name)).setText("Frame box");
        setting.findViewById(R.id.btn_ok).performClick();
        waitFor(setting::isFinishing);
        shadowOf(accounts).receiveResult(edit.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("Frame box", controller.getAccountByName(LocalMailServer.USER).getDisplayName());
        // Editing an account does not change which account is active.
        assertEquals("second@gmail.com", controller.getAccountActive().getUserName());

        accounts.onContextItemSelected(menuItem(rows, 0, 2)); // delete
        // Deleting removes the account from the database, removes its row from the list, and sets
        // RESULT_OK for the caller.
        assertNull(controller.getAccountByName(LocalMailServer.USER));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(accounts).getResultCode());
    }

    private ShadowActivity.IntentForResult openSetting(MailAccountListActivity accounts) {
        accounts.findViewById(R.id.btn_add_mail_account).performClick();
        return shadowOf(accounts).getNextStartedActivityForResult();
    }

    private MailAccountSetting fillIn(Intent intent, String address, String password, int port, boolean ssl) throws Exception {
        MailAccountSetting setting = start(MailAccountSetting.class, intent);
        ((EditText) setting.findViewById(R.id.edittext_address)).setText(address);
        ((EditText) setting.findViewById(R.id.edittext_password)).setText(password);
        // The manual checkbox fills the host fields from the address's domain. SSL, host and port
        // are therefore set after the click, or the click would overwrite them.
        setting.findViewById(R.id.checkbox_setting_manual).performClick();
        ((CheckBox) setting.findViewById(R.id.checkbox_incoming_security_ssl)).setChecked(ssl);
        ((EditText) setting.findViewById(R.id.edittext_incoming_mailserver)).setText("127.0.0.1");
        ((EditText) setting.findViewById(R.id.edittext_incoming_port)).setText(String.valueOf(port));
        return setting;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String storedPassword(String user) {
        // Opens the database file read-only and reads the raw user_pass column for the given user.
        // Try-with-resources closes both the cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("account_database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select user_pass from UserAccount where user_id=?", new String[] {user})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * onContextItemSelected finds the row through the item's menu info, so this item returns an
     * AdapterContextMenuInfo for the given position, which also serves as its id. The item id
     * picks the action.
     */
    private static RoboMenuItem menuItem(ListView rows, int position, int id) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(rows.getAdapter().getView(position, null, rows), position, position);
            }
        };
    }
}
