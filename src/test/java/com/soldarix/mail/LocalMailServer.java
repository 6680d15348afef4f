package com.soldarix.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;


/**
 * GreenMail as the photo mail server on 127.0.0.1: SMTP to put mails in, POP3 and POP3S for the
 * program to fetch them. Tests start it on free ports; for a run of the program start it with
 * {@link #main} (see README, "Photo mail against a local mail server").
 */
public class LocalMailServer {

    /** The mailbox: its address is also the POP3 login (a gmail address, so the account screen accepts it). */
    public static final String USER = "photo.frame@gmail.com";
    public static final String PASSWORD = "secret";

    static {
        // POP3S serves the stand-ins' key (see README), whose certificate the JVM's trust store holds
        if (System.getProperty("standin.keystore") != null) {
            System.setProperty("greenmail.tls.keystore.file", System.getProperty("standin.keystore"));
            System.setProperty("greenmail.tls.keystore.password", "changeit");
            System.setProperty("greenmail.tls.key.password", "changeit");
        }
    }

    private final GreenMail greenMail;

    public LocalMailServer(int smtpPort, int pop3Port, int pop3sPort) {
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(pop3sPort, "127.0.0.1", ServerSetup.PROTOCOL_POP3S) });
    }

    /** Starts on free ports. */
    public LocalMailServer() {
        this(0, 0, 0);
    }

    public LocalMailServer start() {
        greenMail.start();
        greenMail.setUser(USER, USER, PASSWORD);
        return this;
    }

    /** Another mailbox, whose POP3 login may differ from its address. */
    public void addMailbox(String email, String login, String password) {
        greenMail.setUser(email, login, password);
    }

    public void stop() {
        greenMail.stop();
    }

    public int smtpPort() {
        return greenMail.getSmtp().getPort();
    }

    public int pop3Port() {
        return greenMail.getPop3().getPort();
    }

    public int pop3sPort() {
        return greenMail.getPop3s().getPort();
    }

    /** Mails waiting in the mailbox. */
    public int mailCount() throws Exception {
        return greenMail.getManagers().getImapHostManager().getInbox(greenMail.getUserManager().getUser(USER)).getMessageCount();
    }

    public void sendPhotoMail(String from, String subject, String text, byte[]... jpegs) throws Exception {
        send(smtpPort(), from, subject, text, jpegs);
    }

    /** Puts a raw RFC 822 message into the mailbox as it is. */
    public void deliver(String rawMessage) throws Exception {
        MimeMessage message = GreenMailUtil.newMimeMessage(rawMessage);
        greenMail.getUserManager().getUser(USER).deliver(message);
    }

    /** Sends a mail with one JPEG attachment per given file content to the mailbox, through SMTP on 127.0.0.1. */
    static void send(int smtpPort, String from, String subject, String text, byte[]... jpegs) throws Exception {
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", "127.0.0.1");
        props.setProperty("mail.smtp.port", String.valueOf(smtpPort));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(from));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(USER));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(text, "UTF-8");
        multipart.addBodyPart(textPart);
        for (int i = 0; i < jpegs.length; i++) {
            MimeBodyPart photo = new MimeBodyPart();
            photo.setDataHandler(new DataHandler(new ByteArrayDataSource(jpegs[i], "image/jpeg")));
            photo.setFileName("photo" + (i + 1) + ".jpg");
            multipart.addBodyPart(photo);
        }
        message.setContent(multipart);
        Transport.send(message);
    }

    /**
     * Without arguments: starts SMTP on 3025, POP3 on 3110 and POP3S on 3995 with the mailbox
     * {@link #USER} / {@link #PASSWORD}, and runs until stopped.
     * With "send FROM SUBJECT PHOTO.jpg...": sends one mail with those JPEGs to the running server.
     */
    public static void main(String[] args) throws Exception {
        if (args.length >= 3 && "send".equals(args[0])) {
            byte[][] jpegs = new byte[args.length - 3][];
            for (int i = 3; i < args.length; i++) {
                jpegs[i - 3] = Files.readAllBytes(new File(args[i]).toPath());
            }
            send(3025, args[1], args[2], "Sent to the local mail server.", jpegs);
            System.out.println("Sent '" + args[2] + "' with " + jpegs.length + " photo(s) to " + USER);
            return;
        }
        LocalMailServer server = new LocalMailServer(3025, 3110, 3995).start();
        System.out.println("GreenMail on 127.0.0.1: SMTP 3025, POP3 3110, POP3S 3995; mailbox " + USER + " / " + PASSWORD);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
