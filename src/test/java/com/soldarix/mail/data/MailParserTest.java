/*
 * Puts hand-built MIME messages into the local mailbox and runs MailController.checkMail over
 * POP3S. Each test then checks the stored subject, sender name and address, body text, photo file
 * names and saved file bytes. setUp empties storage, registers an SSL account and renders a small
 * JPEG that every photo part carries, so saved files can be compared byte for byte. The raw text
 * is built by three helpers: part gives one body part with its headers, and photo wraps the JPEG
 * as a base64 attachment. message adds the top headers, a new Message-ID and the closing boundary.
 */
package com.soldarix.mail.data;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.soldarix.mail.LocalMailServer;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.utils.Def;
import com.soldarix.mail.utils.MailHander;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** How received mails are read: MIME and charset decoding of subject, sender, text and attachment names. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailParserTest {

    /**
     * Each part opens with "--" plus this value. message closes the body with the same value
     * followed by "--".
     */
    private static final String BOUNDARY = "----=_Part_1";
    private LocalMailServer server;
    private MailController controller;
    private MailAccount account;
    private byte[] jpeg;



    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        deleteTree(new File(Def.PATH_ROOT_NEC_SDCARD));
        Application app = RuntimeEnvironment.getApplication();
        server = new LocalMailServer().start();
        account = new MailAccount();
        account.setUserName(LocalMailServer.USER);
        account.setPassWord(LocalMailServer.PASSWORD);
        account.setHostIn("127.0.0.1");
        // POP3S port with SSL on, so every mail check in these tests goes over TLS.
        account.setPortIn(server.pop3sPort());
        account.setSslIn(true);
        controller = new MailController(app, new MailHander());
        controller.addAccount(account);
        controller.updateAccount(account, true);
        // A 16 by 12 pixel bitmap compressed as JPEG at quality 80. Its bytes are the reference
        // that every saved photo must equal.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        jpeg = out.toByteArray();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void encodedSubjectSenderTextAndFileNameAreDecoded() throws Exception {
        // Each field uses a different encoding. The subject is a base64 encoded word in
        // ISO-2022-JP, and the sender's display name is a Q encoded word in UTF-8. The text is raw
        // 7-bit ISO-2022-JP with escape sequences, and the file name is an encoded word inside a
        // quoted parameter.
        server.deliver(message("=?ISO-2022-JP?B?GyRCOHg8MBsoQg==?=", "=?UTF-8?Q?Hanako_=E8=8A=B1=E5=AD=90?= <hanako@mail.example>",
                part("text/plain; charset=ISO-2022-JP", "7bit", null, "\u001b$B$3$s$K$A$O\u001b(B")
                        + photo("filename=\"=?UTF-8?B?5YaZ55yfLmpwZw==?=\"")));
        // checkMail must report exactly one stored mail.
        assertEquals(1, controller.checkMail(account));

        MailInfo mail = controller.getAllEmailByAccount().get(0);
        assertEquals("\u516c\u5f0f", mail.getTitle());
        assertEquals("Hanako \u82b1\u5b50", mail.getSenderName());
        assertEquals("hanako@mail.example", mail.getSenderAddress());
        assertEquals("\u3053\u3093\u306b\u3061\u306f", mail.getText().trim());
        MailPhotoInfo photo = mail.getPhotoList().get(0);
        assertEquals("\u5199\u771f.jpg", photo.getFileName());
        // The saved file must match the JPEG byte for byte, which shows the base64 attachment was
        // decoded in full.
        assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(new File(photo.getFilePath()).toPath()));
    }

    @Test
    public void rfc2231FileNameIsDecoded() throws Exception {
        // filename* holds a charset, an empty language and percent-escaped UTF-8 octets, which is
        // the RFC 2231 form rather than an encoded word.
        server.deliver(message("Photo", "taro@mail.example", photo("filename*=UTF-8''%E6%B5%B7.jpg")));
        controller.checkMail(account);

        assertEquals("\u6d77.jpg", controller.getAllEmailByAccount().get(0).getPhotoList().get(0).getFileName());
    }

    /** Body lines that begin with a dot, or hold only one, come through the POP3 dot-stuffing unchanged. */
    @Test
    public void linesStartingWithADotKeepItAndDoNotEndTheMail() throws Exception {
        // POP3 sends a body line that starts with '.' with one extra dot, and a line holding only
        // '.' would end the transfer. The photo part after the text shows the rest of the mail
        // still arrived.
        server.deliver(message("Dots", "taro@mail.example",
                part("text/plain; charset=us-ascii", "7bit", null, ".hidden\r\n.\r\n...and more") + photo("filename=\"a.jpg\"")));
        controller.checkMail(account);

        MailInfo mail = controller.getAllEmailByAccount().get(0);
        // The CRLF line ends of the body come back as "\n" in the stored text.
        assertEquals(".hidden\n.\n...and more", mail.getText().trim());
        assertEquals(1, mail.getPhotoList().size());
    }

    /** A carrier's Shift_JIS text loses its pictograms (the Emoji table of the sender's carrier) and keeps its words. */
    @Test
    public void carrierEmojiAreRemovedFromShiftJisText() throws Exception {
        // Quoted-printable octets of a Windows-31J text. The expected text below holds the words
        // only.
        server.deliver(message("Hi", "keitai@docomo.ne.jp",
                part("text/plain; charset=windows-31j", "quoted-printable", null, "=82=B1=82=F1=82=C9=82=BF=82=CD=F8=9F") + photo("filename=\"c.jpg\"")));
        controller.checkMail(account);

        assertEquals("\u3053\u3093\u306b\u3061\u306f", controller.getAllEmailByAccount().get(0).getText().trim());
    }

    /** An inline image (one with a Content-ID) is no photo: the mail is kept with its text only. */
    @Test
    public void inlineImageIsNotSavedAsAPhoto() throws Exception {
        // Unlike the photo parts elsewhere in this file, this image part has a Content-ID and no
        // Content-Disposition.
        server.deliver(message("Inline", "taro@mail.example",
                part("text/plain; charset=us-ascii", "7bit", null, "see below")
                        + "--" + BOUNDARY + "\r\nContent-Type: image/jpeg; name=\"b.jpg\"\r\nContent-Transfer-Encoding: base64\r\nContent-ID: <b@mail>\r\n\r\n"
                        + Base64.getMimeEncoder().encodeToString(jpeg) + "\r\n"));
        controller.checkMail(account);

        MailInfo mail = controller.getAllEmailByAccount().get(0);
        assertEquals("see below", mail.getText().trim());
        assertTrue(mail.getPhotoList().isEmpty());
        // The attachment directory must exist and be empty, so the inline image was not written to
        // disk either.
        assertEquals(0, new File(Def.PATH_ATTACH_STORE).list().length);
    }

    /** Every photo of a mail is saved whole, also after another attachment; a file that is no image is not. */
    @Test
    public void allPhotosAfterOtherAttachmentsAreSaved() throws Exception {
        // The PDF part and both image parts carry the same base64 data, so only the declared type
        // tells them apart.
        String data = Base64.getMimeEncoder().encodeToString(jpeg);
        server.deliver(message("Album", "taro@mail.example",
                part("text/plain; charset=us-ascii", "7bit", null, "three files")
                        + part("application/pdf; name=\"a.pdf\"", "base64", "attachment; filename=\"a.pdf\"", data)
                        + part("image/jpg; name=\"d.jpg\"", "base64", "attachment; filename=\"d.jpg\"", data)
                        + photo("filename=\"e.jpg\"")));
        controller.checkMail(account);

        MailInfo mail = controller.getAllEmailByAccount().get(0);
        // The two photos are d.jpg and e.jpg, and the PDF part is skipped even though its bytes
        // are a JPEG. Order is not assumed, so each name is checked against both.
        assertEquals(2, mail.getPhotoList().size());
        for (MailPhotoInfo photo : mail.getPhotoList()) {
            assertTrue(photo.getFileName(), photo.getFileName().equals("d.jpg") || photo.getFileName().equals("e.jpg"));
            assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(new File(photo.getFilePath()).toPath()));
        }
    }

    /** An HTML mail without photos is not taken: nothing is stored and it stays on the server. */
    @Test
    public void htmlMailIsNotStoredAndStaysOnTheServer() throws Exception {
        // The mail has only an HTML part, with no text/plain part and no attachment.
        server.deliver(message("News", "shop@mail.example", part("text/html; charset=us-ascii", "7bit", null, "<p>Sale</p>")));
        assertEquals(0, controller.checkMail(account));

        assertEquals(0, controller.countMail());
        // The mail is still in the mailbox, so it was neither stored nor deleted.
        assertEquals(1, server.mailCount());
    }

    private String message(String subject, String from, String parts) {
        // System.nanoTime gives each mail its own Message-ID, so no two test mails count as the
        // same stored mail.
        return "From: " + from + "\r\nTo: " + LocalMailServer.USER + "\r\nSubject: " + subject
                + "\r\nMessage-ID: <" + System.nanoTime() + "@mail.example>\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\"\r\n\r\n"
                + parts + "--" + BOUNDARY + "--\r\n";
    }

    private static String part(String type, String encoding, String disposition, String body) {
        // A null disposition leaves out the Content-Disposition header. The lone CRLF separates
        // headers from body, and the trailing CRLF ends the body before the next boundary line.
        return "--" + BOUNDARY + "\r\nContent-Type: " + type + "\r\nContent-Transfer-Encoding: " + encoding + "\r\n"
                + (disposition == null ? "" : "Content-Disposition: " + disposition + "\r\n") + "\r\n" + body + "\r\n";
    }

    private String photo(String fileNameParameter) {
        // The MIME encoder splits the base64 text into lines of at most 76 characters ending in
        // CRLF.
        return part("image/jpeg", "base64", "attachment; " + fileNameParameter, Base64.getMimeEncoder().encodeToString(jpeg));
    }

    /**
     * Same depth-first removal as in MailControllerTest. A missing root or a plain file ends the
     * recursion because listFiles gives null.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
