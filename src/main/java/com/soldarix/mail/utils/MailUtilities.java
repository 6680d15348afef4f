/*
 * Wraps a JavaMail POP3 connection for one account. connect checks the account and builds the
 * session and store, openFolder opens a named folder on that store, and getMessages reads from it.
 * findNewMsgIndex finds where messages newer than a stored date begin, and closeFolder and
 * disconnect release the resources. The session, store and folder fields carry the state between
 * calls, so the order connect, openFolder, getMessages, closeFolder, disconnect is needed.
 * openFolder and getMessages dereference store and folder without a null check and throw
 * NullPointerException if called too early.
 */
package com.soldarix.mail.utils;

import android.content.Context;

import com.soldarix.lib.util.Log;
import com.soldarix.mail.data.MailAccount;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * provide about Utilities for mail
 */
public class MailUtilities {

	private static final String TAG = "MailUtilities";
	private Session session = null;
	private Store store = null;
	private Context mContext = null;
	private Folder folder;

	public MailUtilities() {

	}

	public MailUtilities(Context context) {
		mContext = context;
	}

	/**
	 * Connect to mail server
	 * 
	 */
	public void connect(MailAccount aAccount) throws MessagingException {
		Log.i(TAG, "[IN] connect mail server:");

		// Each check throws MessagingException with its own text, in this order: null account,
		// then user name, password, and host/port. A port of -1 means unset.
		String lstrER = null;

		if (null == aAccount) {
			lstrER = "Mail account is null.";
			throw new MessagingException(lstrER);
		}

		String lstrHost = aAccount.getHostIn();
		int liPort = aAccount.getPortIn();
		String lstrUser = aAccount.getUserName();
		String lstrPass = aAccount.getPassWord();

		if (lstrUser == null || lstrUser.equals("")) {
			lstrER = "User name is null or empty";
			throw new MessagingException(lstrER);
		}

		if (lstrPass == null || lstrPass.equals("")) {
			lstrER = "Password is null or empty";
			throw new MessagingException(lstrER);
		}
		if (lstrHost == null || lstrHost.equals("") || liPort == -1) {
			lstrER = "Host and/or Port are/is not set";
			throw new MessagingException(lstrER);
		}

		// These providers log in with the user name without the domain part
		if ((lstrUser.indexOf(Def.HOST_YAHOO_1) > 0)
				|| (lstrUser.indexOf(Def.HOST_YAHOO_2) > 0)
				|| (lstrUser.indexOf(Def.HOST_GOOMAIL) > 0)) {
			Log.d(TAG, "Support host " + Def.HOST_YAHOO_1
					+ " @mail.goo, remove provider");
			// indexOf > 0 requires at least one character before the '@'. The replacement name is
			// checked again below in case it comes back empty.
			lstrUser = aAccount.getCorrectUserName();
		}

		if (lstrUser == null || lstrUser.equals("")) {
			lstrER = "Correct user name is null or empty";
			throw new MessagingException(lstrER);
		}

		Properties pop3Props = new Properties();

		if (aAccount.isSslIn()) {
			pop3Props.setProperty("mail.pop3.socketFactory.class",
					Def.SSL_FACTORY);
		} else {
			pop3Props.setProperty("mail.pop3.socketFactory.class",
					Def.SOCKET_FACTORY);
		}
		// With fallback false, a socket that the named factory cannot create ends in an error
		// instead of a plain socket.
		pop3Props.setProperty("mail.pop3.socketFactory.fallback", "false");
		pop3Props.setProperty("mail.pop3.port", String.valueOf(liPort));
		pop3Props
				.setProperty("mail.pop3.socketFactory.port", String.valueOf(liPort));
		pop3Props.setProperty("mail.debug", "false");

		// The URLName carries the host, port, user and password, so store.connect() with no
		// arguments logs in with them.
		URLName urln = new URLName("pop3", lstrHost, liPort, "", lstrUser,
				lstrPass);
		// getInstance creates a new Session on every call, not the shared default one.
		session = Session.getInstance(pop3Props);
		// POP3SSLStore always wraps the socket in TLS, so an account without SSL needs POP3Store.
		store = aAccount.isSslIn() ? new POP3SSLStore(session, urln) : new POP3Store(session, urln);
		// Login or network failures come out as MessagingException. store stays assigned even when
		// the connect fails.
		store.connect();
		Log.i(TAG, "[OUT] connect mail server:");

	}

	/**
	 * Returns false before connect has created a store.
	 */
	public boolean isConnected() {
		boolean lblRet = false;

		if (null != store) {
			lblRet = store.isConnected();
		}

		return lblRet;
	}

	public void openFolder(String aFolder) throws Exception {
		Log.i(TAG, "[IN] openFolder:");
		// This needs a connected store. The folder field is replaced even if opening it fails
		// later.
		folder = store.getDefaultFolder();
		folder = folder.getFolder(aFolder);

		if (folder == null) {
			throw new Exception("Invalid folder");
		}

		try {
			// Try to open read-write and commit changes
			folder.open(Folder.READ_WRITE);
			Log.d(TAG, "Open folder " + aFolder + " as Read write");
		} catch (MessagingException ex) {
			// A failure of the read-only open as well propagates to the caller.
			folder.open(Folder.READ_ONLY);
			Log.d(TAG, "Open folder " + aFolder + " as Read only");
		}

		Log.i(TAG, "[OUT] openFolder:");
	}

	public void closeFolder() throws Exception {
		Log.i(TAG, "[IN] closeFolder:");

		if (folder == null) {
			Log.d(TAG, "Folder is null, don't close");
		} else if (folder.isOpen()) {
			try {
				Log.d(TAG, "Folder is opening, close!!!!");
				// close(true) expunges the messages marked deleted. An IllegalStateException,
				// raised when the folder is already closed, is ignored.
				folder.close(true);
			} catch (IllegalStateException e) {
			}
		} else {
			Log.d(TAG, "Folder is open, don't close");
		}

		Log.i(TAG, "[OUT] closeFolder:");
	}

	public Message[] getMessages() throws Exception {
		Message[] lmsgRet = null;
		Log.i(TAG, "Get messs from folder INBOX:");
		// Returns every message in the folder opened by openFolder.
		lmsgRet = folder.getMessages();

		return lmsgRet;
	}

	public int findNewMsgIndex(Message[] aMSgs, Date aLastDate,
			ArrayList<Integer> larrObj) throws Exception {
		Log.i(TAG, "[IN] findNewMsgIndex:");

		// Returns the index of the first new message. For example, with five messages where index
		// 2 is the newest one not after aLastDate, indexes 4 and 3 are skipped, the result is 3,
		// and 3 and 4 are new. If no date is at or before aLastDate, the result is 0 and
		// everything is new. This assumes older messages have lower indexes.
		int liRet = 0;
		int liIndex = 0;

		// A null date or time 0 returns 0 with no scan.
		if (aLastDate != null && aLastDate.getTime() != 0) {

			// Search backwards for the newest message not after the last date;
			// indexes of unreadable messages are collected in larrObj
			for (liIndex = aMSgs.length - 1; liIndex >= 0; liIndex--) {
				Message message = aMSgs[liIndex];
				
				try{
					Date lDate = null;
					// A null sent date makes toString throw NullPointerException. The catch
					// records that index and the scan goes on.
					lDate = message.getSentDate();
					Log.d(TAG, "date of mail: " + lDate.toString());
					if (aLastDate != null && lDate.compareTo(aLastDate) <= 0) {
						liRet = liIndex + 1;
						break;
					}
				}  catch (Error e) {
					larrObj.add(new Integer(liIndex));
				} catch (Exception e) {
					larrObj.add(new Integer(liIndex));
					e.printStackTrace();
				}

			}

			Log.i(TAG, "[OUT] findNewMsgIndex:");
			return liRet;
		}

		return 0;
	}

	public void disconnect() throws Exception {
		Log.i(TAG, "[IN] disconnect:");

		if (store == null) {
			Log.d(TAG, "store is null");
		} else {
			Log.d(TAG, "store is connected, disconnect store!!!");
			// The store field is not cleared, so isConnected then reports false.
			store.close();
			Log.i(TAG, "[OUT] disconnect:");
		}
	}

	public static boolean verifyEmail(String emailAddress) {
		boolean isEmail = true;
		try {

			isEmail &= emailAddress.indexOf("@") > 0;

			isEmail &= emailAddress.lastIndexOf(".") > emailAddress
					.lastIndexOf("@");

			isEmail &= ((emailAddress.substring(emailAddress.lastIndexOf(".") + 1)
					.length()) <= 63);

		} catch (Exception lException) {
			lException.printStackTrace();
			isEmail = false;
			Log.e(TAG, "Check email format fails!", lException);
		}
		return isEmail;
	}

}
