/*
 * Tests MailController against a LocalMailServer that each test starts on free ports. Before each
 * test the photo storage is emptied and external storage is shadowed as mounted. setUp registers
 * one account for the default mailbox over plain POP3 and updates it with the flag true. Tests
 * then read the static domain table, connect with MailUtilities directly, or put raw messages in
 * the mailbox and run checkMail. They compare what the controller kept with what remains on the
 * server. tearDown stops the server after every test.
 */
package com.soldarix.mail.controller;

import android.app.Application;
import android.os.Environment;

import com.soldarix.mail.LocalMailServer;
import com.soldarix.mail.data.MailAccount;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.utils.Def;
import com.soldarix.mail.utils.MailHander;
import com.soldarix.mail.utils.MailUtilities;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Rules of the mail check: host settings by domain, login names, what is deleted on the server, date search. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailControllerTest {

    private LocalMailServer server;
    private MailController controller;
    private MailAccount account;



    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs shadow gives block counts for the storage directory, so space
        // queries on it return nonzero values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        // Clears files an earlier test saved under the root, so each test starts from empty
        // storage.
        deleteTree(new File(Def.PATH_ROOT_NEC_SDCARD));
        Application app = RuntimeEnvironment.getApplication();
        server = new LocalMailServer().start();
        account = new MailAccount();
        account.setUserName(LocalMailServer.USER);
        account.setPassWord(LocalMailServer.PASSWORD);
        account.setHostIn("127.0.0.1");
        // Plain POP3 port. SSL is left off here, unlike the POP3S account in MailParserTest.
        account.setPortIn(server.pop3Port());
        controller = new MailController(app, new MailHander());
        controller.addAccount(account);
        controller.updateAccount(account, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hostSettingsComeFromTheAddressDomain() {
        // Each row holds an address, the expected incoming host, the outgoing host and the
        // outgoing port. The incoming port 995 and SSL are the same for every row, so they are
        // checked outside the table.
        String[][] table = {
                {"a@mail.goo.ne.jp", "pop.goo.jp", "smtp.goo.jp", "587"},
                {"a@hotmail.com", "pop3.live.com", "smtp.live.com", "587"},
                {"a@yahoo.co.jp", "pop.mail.yahoo.co.jp", "smtp.mail.yahoo.co.jp", "465"},
                {"a@gmail.com", "pop.gmail.com", "smtp.gmail.com", "465"},
                {"a@yahoo.com", "plus.pop.mail.yahoo.com", "smtp.mail.yahoo.com", "465"},
                {"a@ymail.com", "plus.pop.mail.yahoo.com", "smtp.mail.yahoo.com", "465"}};
        for (String[] row : table) {
            MailAccount settings = MailAccount.autoConfigAccountSetting(row[0]);
            // The address is the assertion message, so a failure names the row that broke.
            assertEquals(row[0], row[1], settings.getHostIn());
            assertEquals(row[0], 995, settings.getPortIn());
            assertTrue(row[0], settings.isSslIn());
            assertEquals(row[0], row[2], settings.getHostOut());
            assertEquals(row[0], Integer.parseInt(row[3]), settings.getPortOut());
        }
        // A domain missing from the table gives null, not a default setting.
        assertNull(MailAccount.autoConfigAccountSetting("a@mail.example"));
    }

    /** Yahoo and goo accounts log in with the part before '@'. */
    @Test
    public void yahooAccountLogsInWithItsLocalPart() throws Exception {
        // This mailbox's POP3 login is "hanako", not the full address, so the connect below
        // succeeds only with the part before '@'.
        server.addMailbox("hanako@yahoo.co.jp", "hanako", "pw");
        MailAccount yahoo = new MailAccount();
        yahoo.setUserName("hanako@yahoo.co.jp");
        yahoo.setPassWord("pw");
        yahoo.setHostIn("127.0.0.1");
        yahoo.setPortIn(server.pop3sPort());
        yahoo.setSslIn(true);
        MailUtilities utilities = new MailUtilities();
        utilities.connect(yahoo);
        assertTrue(utilities.isConnected());
        utilities.disconnect();
    }

    /** A mail whose Message-ID is already stored is deleted on the server without being stored again. */
    @Test
    public void alreadyStoredMailIsDeletedOnTheServerOnly() throws Exception {
        // Both copies share one Message-ID and carry only a text part, so the second copy is the
        // duplicate case. The raw text uses CRLF line ends, as RFC 822 requires.
        String mail = "From: taro@mail.example\r\nTo: " + LocalMailServer.USER + "\r\nSubject: Twice\r\nMessage-ID: <same@mail.example>\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nhi\r\n--b--\r\n";
        server.deliver(mail);
        server.deliver(mail);
        controller.checkMail(account);

        // One stored mail plus an empty mailbox shows that both copies left the server but only
        // one was kept.
        assertEquals(1, controller.countMail());
        assertEquals(0, server.mailCount());
    }

    /** The date search takes photos whose taken date lies between both ends, the ends included. */
    @Test
    public void dateRangeIncludesBothEnds() throws Exception {
        // Taken dates in milliseconds since the epoch. The range queries below pass the same
        // numbers as strings.
        long[] taken = {1000000L, 2000000L, 3000000L, 4000000L};
        for (int i = 0; i < taken.length; i++) {
            MailPhotoInfo photo = new MailPhotoInfo();
            photo.setFilePath("/p" + i + ".jpg");
            photo.setFileName("p" + i + ".jpg");
            photo.setMailId("m");
            photo.setTakeDate(new java.util.Date(taken[i]));
            controller.savePhoto(photo, account);
        }

        // 2000000 and 3000000 are exactly the two ends, so both count, while 1000000 and 4000000
        // fall outside.
        assertEquals(2, controller.getPhotoListByDateRange("2000000", "3000000").size());
        // Only 3000000 lies between 3000000 and 3500000, so the lower end alone gives a count of
        // 1.
        assertEquals(1, controller.getCountPhotoListByDateRange("3000000", "3500000"));
    }

    private static void deleteTree(File f) {
        // listFiles returns null for a plain file or a missing path, so recursion stops there and
        // a missing root causes no error. Children go first because a directory must be empty
        // before it can be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
