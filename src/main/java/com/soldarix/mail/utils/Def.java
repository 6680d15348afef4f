/*
 * Holds the app-wide constants: the debug switch, storage paths under external storage, content
 * provider URIs, SQLite table names, the POP3 and SMTP hosts and ports for each supported mail
 * provider, image MIME types and integer flags. The paths are joined by string concatenation when
 * the class loads. PATH_ROOT is therefore read from Environment once, and each path derived from
 * it keeps the value it had at that moment. MailUtilities uses the socket factory names and the
 * address suffixes when it builds a POP3 connection.
 */
package com.soldarix.mail.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Class define some constants
 */
public class Def {
	// boolean for set log debug
	final public static boolean IS_DEBUG = true;
	final public static String TAG_DEBUG = "DEBUG";

	// Emoji Operator
	final public static String EMOJI_DOCOMO = "docomo";
	/**
	 * Plain string identifiers for the emoji operators; nothing in this class interprets them.
	 */
	final public static String EMOJI_SOFTBANK = "softbank";
	final public static String EMOJI_KDDI = "kddi";

	// SD Card.
	final public static String PATH_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 1024 * 1024 * 10 = 10,485,760 is computed in int and only then widened to double.
	 */
	final public static double MAX_STORE = 1024 * 1024 * 10; // 10M byte
	/**
	 * The 1024L makes the whole product long arithmetic, giving 314,572,800 bytes.
	 */
	final public static long MAX_CAPACITY = 1024L * 1024 * 300; // 300M byte

	/**
	 * Not final, so it can be reassigned. PATH_ATTACH_STORE and PATH_DATABASE_FOR_SDCARD already
	 * captured its value at class init and would not follow the change.
	 */
	public static String PATH_ROOT_NEC_SDCARD = PATH_ROOT + File.separator + "YubeePMK";

	/**
	 * The name starts with a dot, which hides the folder from ordinary Unix-style listings.
	 */
	public static final String PATH_ATTACH_STORE = PATH_ROOT_NEC_SDCARD + File.separator + ".attachment";

	/**
	 * Also non-final, and built from the same root as the attachment store.
	 */
	public static String PATH_DATABASE_FOR_SDCARD = PATH_ROOT_NEC_SDCARD + File.separator + "databases";
	// Generic URI
	public static final String PROVIDER_NAME = "com.soldarix.mail.provider";

	/**
	 * Account activity is stored as the strings "1" and "0", not as integers, so comparisons must
	 * use these strings.
	 */
	public static final String ACCOUNT_ACTIVE = "1";
	public static final String ACCOUNT_NOT_ACTIVE = "0";

	// Content URI to access the mail data in the provider
	public static final Uri ACCOUNT_CONTENT_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/userAccount");
	public static final Uri MAIL_CONTENT_URI = Uri.parse("content://"
			+ PROVIDER_NAME + "/mailNec");
	public static final Uri MAIL_MESSAGE_ID_URI = Uri.parse("content://"
			+ PROVIDER_NAME + "/messageId");
	public static final Uri PHOTO_MAIL_CONTENT_URI = Uri.parse("content://"
			+ PROVIDER_NAME + "/photomail");
	public static final Uri PHOTO_MAIL_CONTENT_URI_BY_SENDER = Uri.parse("content://"
			+ PROVIDER_NAME + "/photomailbysender");
	public static final Uri PHOTO_MAIL_CONTENT_URI_IN_DETAIL = Uri.parse("content://"
			+ PROVIDER_NAME + "/photomaildetail");
	public static final Uri DELETE_MAIL_CONTENT_URI = Uri.parse("content://"
			+ PROVIDER_NAME + "/deleteMail/#/id");
	
	public static final Uri PHOTO_CONTENT_URI = Uri.parse("content://"
			+ PROVIDER_NAME + "/photoInfo");

	// Table sqlite name
	public static final String DATABASE_NAME = "Database_PhotoFrame";
	/**
	 * The schema version of the SQLite database named just above.
	 */
	public static final int DATABASE_VERSION = 5;
	public static final String DATABASE_TABLE_ACCOUNT = "UserAccount";
	public static final String DATABASE_TABLE_MAIL_NEC = "MailNEC";
	public static final String DATABASE_TABLE_V_MAIL_PHOTO = "v_mail_photo";
	public static final String DATABASE_TABLE_PHOTO_INFO = "PhotoInfo";

	// Length of the file name store in sdcard
	public static final int MAX_LENGTH_FILE_NAME = 50;
	
	// SHARE PREFERENCES NAME
	public static final String PREFER_NAME = "com.nec.android.kopt.nec_perference";
	
	// Socket factory
	public static final String SOCKET_FACTORY = "javax.net.SocketFactory";
	/**
	 * Passed as the value of mail.pop3.socketFactory.class. MailUtilities.connect picks
	 * SSL_FACTORY when the account uses SSL and SOCKET_FACTORY otherwise.
	 */
	public static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

	// ------------------------------------------------
	// GMAIL Account
	public static final String HOST_GOOGLE = "@gmail.com";
	/**
	 * GMAIL_POP_PORT 995 is the SSL POP3 port, equal to INCOMING_SSL_PORT.
	 */
	public static final String GMAIL_POP_HOST = "pop.gmail.com";
	public static final int GMAIL_POP_PORT = 995;
	public static final String GMAIL_SENDER_HOST = "smtp.gmail.com";
	public static final int GMAIL_SENDER_PORT = 465;
	public static final boolean GMAIL_SENDER_SSL = true;
	
	// ------------------------------------------------
	// Yahoo MAIL Account
	public static final String HOST_YAHOO_1 = "@yahoo.";
	public static final String HOST_YAHOO_2 = "@ymail.";
	// For Yahoo mail in Japan
	public static final String HOST_YAHOO_JP = "@yahoo.co.jp";
	public static final String YMAIL_POP_HOST = "plus.pop.mail.yahoo.com";
	public static final String YMAIL_POP_HOST_JP = "pop.mail.yahoo.co.jp";
	public static final int YMAIL_POP_PORT = 995;
	public static final String YAHOO_MAIL_SENDER_HOST = "smtp.mail.yahoo.com";
	// For Yahoo mail in Japan
	public static final String YAHOO_MAIL_SENDER_HOST_JP = "smtp.mail.yahoo.co.jp";
	public static final int YAHOO_MAIL_SENDER_PORT = 465;
	public static final boolean YAHOO_MAIL_SENDER_SSL = true;

	// ------------------------------------------------
	// GOO MAIL Acount
	public static final String HOST_GOOMAIL = "@mail.goo.ne.jp";
	/**
	 * GOOMAIL_SSL_IN sets incoming SSL apart from the SMTP flag GOOMAIL_SENDER_SSL.
	 */
	public static final String GOOMAIL_POP_HOST = "pop.goo.jp";
	public static final int GOOMAIL_POP_PORT = 995;
	public static final String GOOMAIL_SENDER_HOST = "smtp.goo.jp";
	public static final int GOOMAIL_SENDER_PORT = 587;
	public static final boolean GOOMAIL_SENDER_SSL = true;
	public static final boolean GOOMAIL_SSL_IN = true;

	// ------------------------------------------------
	// HOTMAIL Acount
	public static final String HOST_HOTMAIL = "@hotmail.com";
	/**
	 * The same POP3 SSL port and submission port 587 as the goo settings.
	 */
	public static final String HOTMAIL_POP_HOST = "pop3.live.com";
	public static final int HOTMAIL_POP_PORT = 995;
	public static final String HOTMAIL_SENDER_HOST = "smtp.live.com";
	public static final int HOTMAIL_SENDER_PORT = 587;
	public static final boolean HOTMAIL_SENDER_SSL = true;

	// ------------------------------------------------
	public final static long LONG_TIME_CONNECT = 15 * 1000; // 15s

	/**
	 * The standard POP3 ports: 110 for plain connections and 995 over SSL.
	 */
	public static final int INCOMING_NO_SSL_PORT = 110;
	public static final int INCOMING_SSL_PORT = 995;

	// Inbox
	public static final String INBOX = "INBOX";
	
	// Example account
	public static final String SAMPLE_ACCOUNT = "sample.album@mail.example";

	// Date format
	public static final String FORMAT_DATE = "yyyy-MM-dd HH:mm";
	/**
	 * Uses colons in the date part, unlike FORMAT_DATE; for example 2020:01:31 12:00:00.
	 */
	public static final String FORMAT_DATE_FOR_SAVE_PHOTO = "yyyy:MM:dd HH:mm:ss";
	
	/**
	 * Buffer length in bytes for stream copies.
	 */
	final static public int BUFFER_SIZE = 8192;
    public static final String IMAGE_JPEG = "image/jpeg";
    public static final String IMAGE_PJPEG = "image/pjpeg";
    public static final String IMAGE_GIF = "image/gif";
    public static final String IMAGE_PNG = "image/png";
    public static final String IMAGE_BMP = "image/bmp";
    
    /**
     * The charset name used as the fallback when no other is given.
     */
    public static final String DEFAULT_CHARSET = "shift-jis";
    
    /**
     * Stored in the photo "selected" column.
     */
    public static final int FLAG_SELECTED = 1;
    public static final int FLAG_NOT_SELECTED = 0;
	
	/**
	 * Read is 1 and unread is 0, so code that tests for unread must compare with 0.
	 */
	public static final int FLAG_MAIL_READ = 1;
	public static final int FLAG_MAIL_UNREAD = 0;
	
}
