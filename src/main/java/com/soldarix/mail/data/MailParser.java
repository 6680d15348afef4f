/*
 * Turns one POP3 message fetched through JavaMail into a MailInfo: it takes sender, subject, date
 * and message id from the headers, then walks the raw body line by line to find plain-text parts
 * and base64 image parts. parse drives the flow. It first decides from the id list whether image
 * files are written to disk (needDownload), then calls parseContent, which hands lines to
 * parseInline, parseInlineOnly or parseAttachment, or to the ForIphone methods when the first
 * non-empty body line contains IPHONE_MAIL. All helpers share one LineInputStream, so each one
 * consumes lines and some return the line where they stopped so the caller can carry on from
 * there. Per-message state (mailInfo, photoList, needDownload, mailId, fromAdds, mFileName) lives
 * in instance fields, so calls on one instance must not overlap, and the static isChangedAccount
 * flag is polled to abandon parsing early.
 */
package com.soldarix.mail.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.soldarix.lib.image.ImageInfo;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;
import com.soldarix.mail.exception.OverMemoryException;
import com.soldarix.mail.service.MailInterface;
import com.soldarix.mail.utils.Def;
import com.soldarix.mail.utils.RFC2231Encoder;
import com.soldarix.mail.utils.Utility;
import com.sun.mail.pop3.POP3Message;
import com.sun.mail.util.LineInputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.apache.commons.codec.binary.Base64;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 * Context and MailInterface are transient, so Java serialization skips them and leaves them null
 * in a deserialized copy.
 */
public class MailParser
		implements Parcelable, Serializable {
	private static final long serialVersionUID = 2466143668087208092L;
	private static final String TAG = "MailParser";
	private static final String IPHONE_MAIL = "Apple-Mail";
	private static final String IPHONE_MAIL_MMS = "MMSPart";
	static final byte[] buffer = new byte[8192];

	private String title;
	private InternetAddress[] fromAdds, bccAdds, ccAdds, toAdds;
	private Date receivedDate;
	private String mailId;
	private String mstrSize;
	private ArrayList<String> mArrContent;
	private MailPhotoInfoList photoList;
	/**
	 * Result object rebuilt by each parse call; the inline parsers write or append its text and
	 * the HTML branches reset its parsed flag.
	 */
	private MailInfo mailInfo;
	private transient Context mContext;
	private transient MailInterface mNecService;
	
	/**
	 * Last file name seen by parseContentTypeForIphone, read by parseInlineForIphone when it saves
	 * the next image part; it starts as "_" and is not reset between parts.
	 */
	private String mFileName;
	/**
	 * When false, attachment bodies are still read line by line so the stream stays in step, but
	 * no file is opened or written.
	 */
	private boolean needDownload;
	/**
	 * Static, so one assignment affects every instance; the parse, content and attachment loops
	 * check it and return null as soon as it is true.
	 */
	public static boolean isChangedAccount;

	/**
	 * Leaves mNecService null, while the inline decoders call it whenever Utility finds a JIS
	 * variant for the sender; use the two-argument constructor where that can happen.
	 */
	public MailParser(final Context aContext) {
		mArrContent = new ArrayList<String>();
		title = "";
		mstrSize = "";
		photoList = new MailPhotoInfoList();
		mFileName = "_";
		needDownload = true;
		mContext = aContext;
	}

	public MailParser(final Context aContext, final MailInterface necService) {
		mArrContent = new ArrayList<String>();
		title = "";
		mstrSize = "";
		photoList = new MailPhotoInfoList();
		mFileName = "_";
		needDownload = true;
		mContext = aContext;
		mNecService = necService;
	}

	/**
	 * Returns the filled MailInfo, or null when isChangedAccount is set after the body scan; the
	 * message id list decides whether images are written to disk.
	 */
	public MailInfo parse(final POP3Message aMsg, final List<String> listMessageId)
			throws MessagingException, IOException, OverMemoryException {
		// The server-reported size is kept and later stored in MailInfo as a decimal string.
		int size = aMsg.getSize();
		Log.d(TAG, "Size = " + size);
		
		InputStream is = aMsg.getRawInputStream();
		Log.i(TAG, "---------------BEGIN PARSE---------------");
		mailInfo = new MailInfo();
		// A fresh list per message, so images from an earlier parse on this instance do not carry
		// over.
		photoList = new MailPhotoInfoList();

		// get the address fields
		fromAdds = (InternetAddress[]) aMsg.getFrom();

		// get the subject, without '\n' and '\r' characters
		title = aMsg.getSubject();
		if (title == null) {
			title = "";
		} else {
			title = title.replace("\r","");
			title = title.replace("\n", "");
		}
		// Line breaks are removed before removeNotUnicode, so a folded subject such as "Hello\r\n
		// World" becomes "Hello World".
		title = Utility.removeNotUnicode(title);
		Log.d(TAG, "Tile = " + title);
		// get the sent date
		receivedDate = aMsg.getSentDate();
		
		// get Message ID
		String messageId = aMsg.getMessageID();
		// A message without a Message-ID header gets a generated id, which is then checked against
		// the list and stored like a real one.
		if (TextUtils.isEmpty(messageId)) {
			messageId = Utility.generateMailId();
		}
		// A message whose id is already known is flagged DELETED on the server, and
		// needDownload=false makes its images be read but not saved; its text and photo entries
		// are still built.
		if (listMessageId.contains(messageId)) {
			Log.i(TAG, "This mail was downloaded, skip it:" + title);
			needDownload = false;
			aMsg.setFlag(Flags.Flag.DELETED, true);
		} else {
			needDownload = true;
		}
		// mailId is separate from the header id; every MailPhotoInfo built for this message is
		// tagged with it.
		mailId = Utility.generateMailId();

		// parseContent works through side effects on mailInfo and photoList, so its return value
		// is not needed here.
		parseContent(aMsg, is);
		if (isChangedAccount) {
			Log.d(TAG, "Account was changed, need break service parse mail immediately");
			return null;
		}
		// This runs after parseContent, so an HTML part that set parsed=false is overridden when
		// at least one image was collected.
		if (null != photoList && !photoList.isEmpty()) {
			// A mail with images counts as parsed
			mailInfo.setParsed(true);
		}
		Log.d(TAG, "is parse = " + mailInfo.isParsed());
		mailInfo.setMessageId(messageId);
		mailInfo.setMailID(mailId);
		mailInfo.setTitle(title);
		mailInfo.setReceivedDate(receivedDate);
		mailInfo.setSenderAddress(getStrFrom());
		mailInfo.setSize(String.valueOf(size));
		mailInfo.setUnRead(true);
		mailInfo.setPhotoList(photoList);
		mailInfo.setSenderName(getSenderName());
		Log.i(TAG, "---------------END PARSE---------------");
		return mailInfo;
	}

	/**
	 * Returns the decoded text of the last text part handled, "" or null; it returns null when
	 * there is no Content-Type header or when isChangedAccount interrupts the scan.
	 */
	private String parseContent(final POP3Message p, final InputStream is)
			throws MessagingException, IOException {
		Log.i(TAG, "BEGIN PARSE CONTENT");
		// lstrPre holds the previous line read, and lstrSplitCode is the delimiter that ends the
		// current part, derived from that previous line.
		String lstrPre = "", lstrSplitCode = "", lstrCharset = "";
		// getRawInputStream gives the body already un-dot-stuffed and without the POP3 end line,
		// so it is read as it is: POP3InputStream would drop a leading '.' again and stop at a
		// body line holding only '.'.
		LineInputStream br = new LineInputStream(is);

		String lstrContent = "";
		// JavaMail's getHeader with a delimiter joins repeated headers with ";" and returns null
		// when the header is absent.
		String lstrContentType = p.getHeader("Content-Type", ";");
		String lstrEncoding = p.getHeader("Content-Transfer-Encoding", ";");

		// With no Content-Type the body is not read at all and mailInfo text stays unset.
		if (lstrContentType == null) {
			lstrContent = null;
		} else {

			// Example: text/plain; charset="ISO-2022-JP"; format=flowed gives "ISO-2022-JP";
			// format=flowed, which is cut at ";" and unquoted to ISO-2022-JP.
			int liIndex = lstrContentType.indexOf("charset=");
			if (liIndex != -1) {
				lstrCharset = lstrContentType.substring(liIndex
						+ "charset=".length());
				if (lstrCharset.indexOf(";") != -1) {
					lstrCharset = lstrCharset.substring(0,
							lstrCharset.indexOf(";"));
				}
				lstrCharset = lstrCharset.replace("\"", "");
			}

			Log.d(TAG, "Content Type: " + lstrContentType
					+ "\nContent-Transfer-Encoding: " + lstrEncoding
					+ "\nCharset:" + lstrCharset);

			String lstrLine = null;
			// Any top-level type other than text/plain is scanned as a body of parts; a text/plain
			// message is decoded as one block.
			if (lstrContentType.indexOf("text/plain") == -1) {
				String boundary = "";// check boundary of mail.
				while ((lstrLine = br.readLine()) != null) {
					if (isChangedAccount) {
						Log.d(TAG, "Account was changed, need break service parse content mail immediately");
						return null;
					}
					// Check boundary of mail
					if (!TextUtils.isEmpty(lstrLine) && TextUtils.isEmpty(boundary)) {
						boundary = lstrLine;
					}
					// Check if is iphone email
					if (boundary.contains(IPHONE_MAIL)) {
						// The rest of the stream goes to parseContentForIphone and this scan ends
						// there.
						lstrContent = parseContentForIphone(br , boundary);
						return lstrContent;
					}
					// A disposition line seen outside a part's headers is treated as an
					// attachment that is kept only when its file name is an image.
					if (lstrLine.indexOf("Content-Disposition:") != -1) {
						// Example: a previous line "--b1" is used as is; a previous line "b1"
						// gives "--b1", but only when no split code was set yet.
						if (lstrPre.startsWith("--")) {
							lstrSplitCode = lstrPre;
						} else if (TextUtils.isEmpty(lstrSplitCode)) {
							lstrSplitCode = "--" + lstrPre;
						}
						lstrPre = parseAttachment(br, lstrLine,
								lstrSplitCode, true);
					} else if (lstrLine.indexOf("Content-Type:") != -1) {
						// For a Content-Type line the previous line is taken as the part
						// delimiter, with "--" added when missing.
						lstrSplitCode = lstrPre;
						if (!lstrSplitCode.startsWith("--")) {
							lstrSplitCode = "--" + lstrSplitCode;
						}

						// parseInline reads this part up to its delimiter and appends the decoded
						// text to mailInfo.
						if (lstrLine.indexOf("text/plain") != -1) {
							Log.i(TAG, "text/plain email only");
							lstrContent = parseInline(br, lstrLine,
									lstrSplitCode);
						} else if (lstrLine.indexOf("text/html") != -1) {
							// if email is HTML then don't read it
							Log.i(TAG, "text/html mail, skip it");
							// setText("") drops any text appended so far, and the parsed flag
							// stays false unless parse later finds images.
							lstrContent = "";
							mailInfo.setText(lstrContent);
							mailInfo.setParsed(false);
						} else if (lstrLine.toLowerCase().indexOf(
								"text/x-pmaildx") != -1) {
							Log.i(TAG, "text/x-pmaildx");
							lstrContent = parseInline(br, lstrLine,
									lstrSplitCode);
						} else {
							String tmp = lstrLine.toLowerCase();
							Log.d(TAG, "attacment file:" + tmp);
							// Declared image types are saved without the file-extension check
							// (ablOctet false).
							if (tmp.indexOf("image/bmp") != -1
									|| tmp.indexOf("image/gif") != -1
									|| tmp.indexOf("image/jpeg") != -1
									|| tmp.indexOf("image/pjpeg") != -1
									|| tmp.indexOf("image/png") != -1) {
								lstrPre = parseAttachment(br, lstrLine,
										lstrSplitCode, false);
							} else {

								Log.d(TAG, "check octect-stream" + lstrLine);
								// Generic binary parts go through the extension check in
								// parseAttachment and are kept only when the name looks like an
								// image.
								if (lstrLine
										.indexOf("application/octet-stream") != -1) {
									Log.i(TAG, "octect-stream");
									lstrPre = parseAttachment(br, lstrLine,
											lstrSplitCode, true);
								} else {
									// The line of any other part type is remembered so a following
									// header line can derive its delimiter from it.
									lstrPre = lstrLine;
								}
							}
						}
					} else {
						lstrPre = lstrLine;
						continue;
					}
				}

				// Closes the raw message stream once the multipart scan reaches its end.
				is.close();
				Log.d(TAG, "END PARSE CONTENT");
			} else {
				Log.i(TAG, "text/plain email only");
				// The whole body is decoded with the top-level transfer encoding and charset.
				lstrContent = parseInlineOnly(br, lstrEncoding, lstrCharset);
			}
		}
		return lstrContent;
	}
	
	/**
	 * Same scan as parseContent, but without the disposition branch. Image and binary parts are
	 * read until the boundary found first, and text parts use the delimiter taken from the
	 * previous line.
	 */
	private String parseContentForIphone(LineInputStream br, final String boundary) throws IOException {
		Log.d("DEBUG", "START parseContentForIphone");
		String lstrPre = "", lstrSplitCode;
		String lstrContent = "";
		String lstrLine = null;
		while ((lstrLine = br.readLine()) != null) {
			Log.d("DEBUG","parseContentForIphone" + lstrLine);
			if (lstrLine.indexOf("Content-Type:") != -1) {
				lstrSplitCode = lstrPre;
				if (!lstrSplitCode.startsWith("--")) {
					lstrSplitCode = "--" + lstrSplitCode;
				}
				if (lstrLine.indexOf("text/plain") != -1) {
					Log.i(TAG, "text/plain email only");
					lstrContent = parseInlineForIphone(br, lstrLine,lstrSplitCode, boundary);
				} else if (lstrLine.indexOf("text/html") != -1) {
					// if email is HTML then don't read it
					Log.i(TAG, "text/html mail, skip it");
					lstrContent = "";
					mailInfo.setText(lstrContent);
					mailInfo.setParsed(false);
				} else if (lstrLine.toLowerCase().indexOf("text/x-pmaildx") != -1) {
					Log.i(TAG, "text/x-pmaildx");
					lstrContent = parseInlineForIphone(br, lstrLine, lstrSplitCode, boundary);
				} else {
					String tmp = lstrLine.toLowerCase();
					Log.d(TAG, "attacment file:" + tmp);
					if (tmp.indexOf("image/bmp") != -1 || tmp.indexOf("image/gif") != -1 || tmp.indexOf("image/jpeg") != -1
						|| tmp.indexOf("image/pjpeg") != -1 || tmp.indexOf("image/png") != -1) {
						// The fixed boundary, not lstrPre, marks the end of the image data here.
						lstrPre = parseAttachment(br, lstrLine,
								boundary, false);
					} else {
						Log.d(TAG, "check octect-stream" + lstrLine);
						if (lstrLine.indexOf("application/octet-stream") != -1) {
							Log.i(TAG, "octect-stream");
							lstrPre = parseAttachment(br, lstrLine,
									boundary, true);
						} else {
							lstrPre = lstrLine;
						}
					}
				}
			} else {
				lstrPre = lstrLine;
				continue;
			}
		}
		Log.d("DEBUG", "END parseContentForIphone");
		return lstrContent;
	}

	/**
	 * Reads every remaining line, joins them with "\n", then decodes them as one body; the result
	 * replaces mailInfo text.
	 */
	private String parseInlineOnly(final LineInputStream aBr,
			final String astrEncoding, final String astrCharset)
			throws IOException {
		Log.i(TAG, "BEGIN PARSE INLINE ONLY");
		Log.d(TAG, "Encoding params: " + astrEncoding + "\nCharset: "
				+ astrCharset);
		StringBuffer sb = new StringBuffer();
		String lstrLine, lstrCharset = astrCharset;
		String lstrContent = "";

		while ((lstrLine = aBr.readLine()) != null) {
			sb.append(lstrLine);
			sb.append("\n");
		}
		
		// ISO-8859-1 maps each char 0–255 back to one byte, which restores the raw body bytes for
		// decoding.
		byte[] lBuf = sb.toString().getBytes("ISO-8859-1");
		// Remove last end-line in content
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		// A missing charset defaults to Shift_JIS.
		if ("".equals(lstrCharset) || lstrCharset == null) {
			lstrCharset = "shift-jis";
		}
		
		lstrCharset = lstrCharset.replace("\"","");
		lstrCharset = lstrCharset.replace(";", "");
		// mime4j maps the MIME name to a Java charset name; an empty or null result falls back to
		// Shift_JIS below.
		lstrCharset = CharsetUtil.toJavaCharset(lstrCharset);
		
		Log.d(TAG, "Encoding to decode: " + astrEncoding + "\nCharset: "
				+ lstrCharset);
		if (TextUtils.isEmpty(lstrCharset)) {
			lstrCharset = CharsetUtil.toJavaCharset("shift-jis");
		}
		// Base64 is decoded straight into lBuf, and the text is built from it by the fallback
		// below.
		if ("base64".equals(astrEncoding)) {
			Log.i(TAG, "Decode by base64");
			lBuf = Base64.decodeBase64(lBuf);

		} else if (astrEncoding != null && !"".equals(astrEncoding)) {

			// Other encodings such as quoted-printable or 7bit go through MimeUtility.decode; on
			// MessagingException lstrContent stays "" and the fallback uses the raw bytes.
			try {
				Log.i(TAG, "Decode binary/ text");
				InputStream is = new ByteArrayInputStream(lBuf);
				is = MimeUtility.decode(is, astrEncoding);

				String address = getStrFrom();
				// The sender address selects a JIS variant; when one is found, the service
				// supplies the emoji list used to map Shift_JIS emoji codes during conversion.
				String variant = Utility.getJisVariantFromAddress(address);
				Log.d(TAG, "variant = " + variant);
				if (variant != null) {
					List<String> emojis = mNecService.getUnicodeEmoji(variant);
					Log.d(TAG, "emojis size = " + emojis.size());
					lstrContent = Utility.convertSjisStreamToString(is, emojis, lstrCharset);
				} else {
					Log.i(TAG, "Convert no emoji");
					lstrContent = Utility.convertStreamToString(is, lstrCharset);
				}
			} catch (MessagingException lException) {
				lException.printStackTrace();
			}
		}
		// Reached for base64, for an empty encoding, and when conversion gave nothing: lBuf is
		// read in the resolved charset.
		if ("".equals(lstrContent)) {
			lstrContent = new String(lBuf, lstrCharset);
		}
		mailInfo.setText(lstrContent);
		Log.i(TAG, "END PARSE INLINE ONLY");
		mailInfo.setText(lstrContent);
		return lstrContent;
	}

	public String getSubject() {
		return title;
	}
	
	public InternetAddress[] getFrom() {
		return fromAdds;
	}

	public InternetAddress[] getCC() {
		return ccAdds;
	}

	public InternetAddress[] getBCC() {
		return bccAdds;
	}

	public InternetAddress[] getTo() {
		return toAdds;
	}

	/**
	 * First From address, or "" when there is none.
	 */
	public String getStrFrom() {
		String address = "";
		if (fromAdds != null && fromAdds.length > 0) {
			address = fromAdds[0].getAddress();
		}
		
		return address;
	}
	
	/**
	 * Personal name of the first From address; InternetAddress.getPersonal returns null when the
	 * header holds no display name.
	 */
	public String getSenderName() {
		String senderName = "";
		if (fromAdds != null && fromAdds.length > 0) {
			senderName = fromAdds[0].getPersonal();
		}
		
		return senderName;
	}

	/**
	 * Comma-separated addresses via InternetAddress.toString, or "" when the array is null.
	 */
	public String getStrTo() {
		String lstrRet = "";
		if (toAdds != null) {
			lstrRet = InternetAddress.toString(toAdds);
		}
		return lstrRet;
	}

	public String getStrCC() {
		String lstrRet = "";
		if (ccAdds != null) {
			lstrRet = InternetAddress.toString(ccAdds);
		}
		return lstrRet;
	}

	public String getStrBCC() {
		String lstrRet = "";
		if (bccAdds != null) {
			lstrRet = InternetAddress.toString(bccAdds);
		}
		return lstrRet;
	}

	/**
	 * Holds the Date header value captured by parse through getSentDate.
	 */
	public Date getSendDate() {
		return receivedDate;
	}

	public String getMsgID() {
		return mailId;
	}

	/**
	 * An index outside the list gives "" instead of throwing.
	 */
	public String getContent(final int aiIndex) {
		String lstrRes = "";
		if (aiIndex >= 0 && aiIndex < mArrContent.size()) {
			lstrRes = mArrContent.get(aiIndex);
		}
		return lstrRes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public void saveMailToDatabase() throws IOException {
	
	}

	public static MailParser readMail(final String astrID) {
		return null;
	}

	public String getStrSize() {
		return mstrSize;
	}

	/**
	 * Reads the part headers up to the blank line, picking up charset and transfer encoding. It
	 * then reads body lines up to the delimiter, decodes them and appends the result to mailInfo
	 * text. It returns "" without reading the body when the part declares an attachment or inline
	 * disposition.
	 */
	private String parseInline(final LineInputStream aBr, final String astrLine,
							   final String astrSplitCode)
			throws IOException {
		Log.i(TAG, "BEGIN PARSE INLINE");
		Log.d("DEBUG", "astrSplitCode = " + astrSplitCode);
		StringBuffer sb = new StringBuffer();
		// Only the first length-2 chars of the delimiter are compared: for "--abc123" that is
		// "--abc1", so both "--abc123" and the closing "--abc123--" end the body.
		int liLenCode = astrSplitCode.length() - 2;
		// Without a charset parameter the text is read as US-ASCII.
		String lstrEncoding = "", lstrCharset = "us-ascii";
		String lstrLine, lstrContent = "";

		int liIndex = astrLine.indexOf("charset=");

		if (liIndex != -1) {
			// found charset
			lstrCharset = astrLine.substring(liIndex + "charset=".length());
			Log.d(TAG, "CHARSET:" + lstrCharset);
		}
		while (true) {
			lstrLine = aBr.readLine();
			// The blank line ends the headers; the inner loop then collects body lines until the
			// stream ends or a delimiter appears.
			if ("".equals(lstrLine)) {
				while (true) {
					lstrLine = aBr.readLine();
					
					if (lstrLine == null
							|| lstrLine.regionMatches(0, astrSplitCode, 0,
									liLenCode)) {
						break;
					}

					sb.append(lstrLine);
					sb.append("\n");
				}
				break;
			}
			
			// The rest of such a part is left unread and its lines reach the caller's scan.
			if (lstrLine.indexOf("Content-Disposition: attachment;") != -1) {
				Log.i(TAG, "found text attachment -> quit");
				lstrContent = "";
				return lstrContent;

			} else if (lstrLine.indexOf("Content-Disposition: inline;") != -1) {
				Log.i(TAG, "found text inline -> quit");
				lstrContent = "";
				return lstrContent;
			}

			liIndex = lstrLine.indexOf("charset=");

			if (liIndex != -1) {
				// found charset
				lstrCharset = lstrLine.substring(liIndex + "charset=".length());
				Log.d(TAG, "CHARSET to decode:" + lstrCharset);
			}
			// Example: "Content-Transfer-Encoding: base64" leaves " base64", trimmed to "base64";
			// the base64 test below is case-sensitive.
			liIndex = lstrLine.indexOf("Content-Transfer-Encoding:");

			if (liIndex != -1) {
				// found encoding
				lstrEncoding = lstrLine.substring(liIndex
						+ "Content-Transfer-Encoding:".length());
				if (lstrEncoding != null) {
					lstrEncoding = lstrEncoding.trim();
				}
				Log.d(TAG, "ENCODING:" + lstrEncoding);
			}
			
		}
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		if ("".equals(lstrCharset) || lstrCharset == null) {
			lstrCharset = "shift-jis";
		}
		
		// Example: "utf-8"; format=flowed loses its quotes and then everything from ";", leaving
		// utf-8.
		lstrCharset = lstrCharset.replace("\"","");
		if (lstrCharset.indexOf(";") != -1) {
			lstrCharset = lstrCharset.substring(0, lstrCharset.indexOf(";"));
		}
		Log.d(TAG, "CONTENT INLINE:" + lstrEncoding + "|" + lstrCharset);
		byte[] lBuf = sb.toString().getBytes("ISO-8859-1");
		lstrCharset = CharsetUtil.toJavaCharset(lstrCharset);
		if (TextUtils.isEmpty(lstrCharset)) {
			lstrCharset = CharsetUtil.toJavaCharset("shift-jis");
		}
		if ("base64".equals(lstrEncoding)) {
			Log.i(TAG, "Decode by base64");
			lBuf = Base64.decodeBase64(lBuf);
		} else if (lstrEncoding != null && !"".equals(lstrEncoding)) {
			try {
				Log.i(TAG, "Decode text/ binary");
				InputStream is = new ByteArrayInputStream(sb.toString().getBytes("ISO-8859-1"));
				is = MimeUtility.decode(is, lstrEncoding);

				String address = getStrFrom();
				String variant = Utility.getJisVariantFromAddress(address);
				Log.d(TAG, "variant = " + variant);
				if (variant != null) {
					List<String> emojis = mNecService.getUnicodeEmoji(variant);
					Log.d(TAG, "emojis size = " + emojis.size());
					lstrContent = Utility.convertSjisStreamToString(is, emojis, lstrCharset);
				} else {
					Log.i(TAG, "Convert no emoji");
					lstrContent = Utility.convertStreamToString(is, lstrCharset);
				}
			} catch (Exception lException) {
				lException.printStackTrace();
			}
		}
		// Same fallback as in parseInlineOnly: the collected bytes are read in the resolved
		// charset.
		if ("".equals(lstrContent)) {
			lstrContent = new String(lBuf, lstrCharset);
		}
		
		Log.i(TAG, "END PARSE INLINE");
		// The decoded text is appended to what is already there, so several text/plain parts are
		// joined in the order they appear.
		String temp = "";
		if (mailInfo == null) {
			temp = "";
		} else {
			temp = mailInfo.getText() == null ? "" : mailInfo.getText();
		}
		mailInfo.setText(temp + lstrContent);
		return lstrContent;
	}
	
	/**
	 * Reads the headers like parseInline, then consumes every remaining line of the stream. At
	 * each boundary it parses the nested headers, saves image parts through
	 * parseAttachmentForIphone, and collects the other body lines as text, which replaces mailInfo
	 * text.
	 */
	private String parseInlineForIphone(final LineInputStream aBr, final String astrLine,
			final String astrSplitCode, final String boundary)
					throws IOException {
		Log.i(TAG, "BEGIN parseInlineForIphone");
		StringBuffer sb = new StringBuffer();
		String lstrEncoding = "";
		String lstrCharset = "us-ascii";
		String lstrContent = "";
		String lstrLine;
		final int liLenCode = astrSplitCode.length() - 2;
		Log.d("DEBUG", "astrSplitCode:" + astrSplitCode + "|liLenCode:" + liLenCode);
		int liIndex = astrLine.indexOf("charset=");
		if (liIndex != -1) {
			// found charset
			lstrCharset = astrLine.substring(liIndex + "charset=".length());
			Log.d(TAG, "CHARSET:" + lstrCharset);
		}
		while (true) {
			lstrLine = aBr.readLine();
			if ("".equals(lstrLine)) {
				String lstrPre = "";
				while (true) {
					lstrLine = aBr.readLine();
					if (lstrLine == null) {
						break;
					}
					Log.d("DEBUG", "parse content:" + lstrLine);
					String lstrContentType = "";
					// The boundary matches case-insensitively on the current line or on the
					// previous one, so the headers after a delimiter returned by
					// parseAttachmentForIphone are also parsed.
					if (boundary.equalsIgnoreCase(lstrLine) || 
							boundary.equalsIgnoreCase(lstrPre)) {
						lstrContentType = parseContentTypeForIphone(aBr);
						Log.d("DEBUG", "contenType:" + lstrContentType);
					}
					final String tmp = lstrContentType.toLowerCase();
					if (tmp.indexOf("image/bmp") != -1 || tmp.indexOf("image/gif") != -1 || tmp.indexOf("image/jpeg") != -1
							|| tmp.indexOf("image/pjpeg") != -1 || tmp.indexOf("image/png") != -1) {
						// mFileName was just set by parseContentTypeForIphone; the returned
						// delimiter is stored as lstrPre so the next line is treated as the start
						// of a part.
						lstrPre = parseAttachmentForIphone(aBr, mFileName, boundary, false);						
						Log.d("DEBUG", "lstrPre:" + lstrPre);
						continue;
					}
					// After a boundary line lstrPre is reset to "", so the same boundary does not
					// trigger header parsing twice.
					lstrPre = boundary.equalsIgnoreCase(lstrLine) ? "" : lstrLine;
					// A nested text/plain header block is only skipped; its body lines are
					// collected by the following iterations.
					if (lstrContentType.indexOf("text/plain") != -1) {
						Log.i("DEBUG", "text/plain email only");
						continue;
					}

					// Boundary and header lines are kept out of the text; every other line,
					// including lines of non-image nested parts, is appended.
					if (lstrLine.contains(boundary) == false && lstrLine.contains("Content-Disposition:") == false
							&& lstrLine.contains("Content-Type:") == false && lstrLine.contains("Content-Transfer-Encoding:") == false) {
						
						sb.append(lstrLine);
						sb.append("\n");
					}
				}
				
				// The inner loop stops only at end of stream, so this method reads the message to
				// its end.
				break;
			}
			
			Log.d("DEBUG", "parse header:" +lstrLine);

			if (lstrLine.indexOf("Content-Disposition: attachment;") != -1) {
				Log.i(TAG, "found text attachment -> quit");
				lstrContent = "";
				return lstrContent;

			} else if (lstrLine.indexOf("Content-Disposition: inline;") != -1) {
				Log.i(TAG, "found text inline -> quit");
				lstrContent = "";
				return lstrContent;
			}

			liIndex = lstrLine.indexOf("charset=");

			if (liIndex != -1) {
				// found charset
				lstrCharset = lstrLine.substring(liIndex + "charset=".length());
				Log.d(TAG, "CHARSET to decode:" + lstrCharset);
			}
			liIndex = lstrLine.indexOf("Content-Transfer-Encoding:");

			if (liIndex != -1) {
				// found encoding
				lstrEncoding = lstrLine.substring(liIndex
						+ "Content-Transfer-Encoding:".length());
				if (lstrEncoding != null) {
					lstrEncoding = lstrEncoding.trim();
				}
				Log.d(TAG, "ENCODING:" + lstrEncoding);
			}
		}

		// Drops the "\n" appended after the last collected line.
		if (sb.length() > 1) {
			// Remove last /n
			sb.deleteCharAt(sb.length() - 1);
		}

		if ("".equals(lstrCharset) || lstrCharset == null) {
			lstrCharset = "shift-jis";
		}
		

		lstrCharset = lstrCharset.replace("\"", "");
		if (lstrCharset.indexOf(";") != -1) {
			lstrCharset = lstrCharset.substring(0, lstrCharset.indexOf(";"));
		}

		Log.d(TAG, "CONTENT INLINE:" + lstrEncoding + "|" + lstrCharset);

		byte[] lBuf = sb.toString().getBytes("ISO-8859-1");
		lstrCharset = CharsetUtil.toJavaCharset(lstrCharset);
		if (TextUtils.isEmpty(lstrCharset)) {
			lstrCharset = CharsetUtil.toJavaCharset("shift-jis");
		}
		if ("base64".equals(lstrEncoding)) {
			Log.i(TAG, "Decode by base64");
			lBuf = Base64.decodeBase64(lBuf);

		} else if (lstrEncoding != null && !"".equals(lstrEncoding)) {
			try {
				Log.i(TAG, "Decode text/ binary");
				InputStream is = new ByteArrayInputStream(sb.toString().getBytes("ISO-8859-1"));

				is = MimeUtility.decode(is, lstrEncoding);

				String address = getStrFrom();
				String variant = Utility.getJisVariantFromAddress(address);
				Log.d(TAG, "variant = " + variant);
				if (variant != null) {
					List<String> emojis = mNecService.getUnicodeEmoji(variant);
				
					Log.d(TAG, "emojis size = " + emojis.size());
					lstrContent = Utility.convertSjisStreamToString(is, emojis, lstrCharset);
				} else {
					Log.i(TAG, "Convert no emoji");
					lstrContent = Utility.convertStreamToString(is, lstrCharset);
				}

			} catch (Exception lException) {
				lException.printStackTrace();
			}
		}
		if ("".equals(lstrContent)) {
			lstrContent = new String(lBuf, lstrCharset);
		}
		
		Log.i(TAG, "END PARSE INLINE");
		mailInfo.setText(lstrContent);
		return lstrContent;
	}

	/**
	 * Saves one base64 image part under a unique name and adds it to photoList. Returns the line
	 * that ended the data, "" when the part is skipped, or null if the account changed. The passed
	 * reader is left open for the caller.
	 */
	private String parseAttachment(final LineInputStream aBr, String lstrLine,
								   final String astrSplitCode, final boolean ablOctet)
			throws IOException {
		Log.i(TAG, "---------------PARSE ATTACHMENT-------------");
		Log.d("DEBUG", "astrSplitCode = " + astrSplitCode);
		
		String lstrFN = "";
		String fxName = "";
		StringBuffer fileName = new StringBuffer();
		OutputStream bos = null;
		final Base64 lBase64 = new Base64();
		
		// Same prefix rule as parseInline: a split code of n chars ends the data at any line that
		// starts with its first n-2 chars.
		int liLenCode = astrSplitCode.length() - 2;

		// lastIndexOf picks the last filename= on the line, and MimeUtility.decodeText resolves
		// RFC 2047 encoded words in it.
		int liFNIndex = lstrLine.lastIndexOf("filename=");
		if (liFNIndex != -1) {

			lstrFN = lstrLine.substring(liFNIndex + "filename=".length());
			fileName.append(MimeUtility.decodeText(lstrFN));
		}
		
		// The RFC 2231 form filename*= is decoded by parseFileNameForIphone and appended to the
		// same buffer.
		liFNIndex = lstrLine.indexOf(PREX_FILE_NAME_FOR_IPHONE);
		if (liFNIndex != -1) {
			lstrFN = parseFileNameForIphone(lstrLine, liFNIndex);
			fileName.append(MimeUtility.decodeText(lstrFN));
		}
		
		// read the part headers
		while ((lstrLine = aBr.readLine()).equals("") == false) {
			
			Log.d("LINE", lstrLine);
			// Images referenced by Content-ID are skipped; "" is returned with the data unread, so
			// the caller sees its lines as ordinary lines.
			if (lstrLine.indexOf("Content-ID") != -1) {
				Log.i(TAG, "Image inline, skip it");
				lstrLine = "";
				return lstrLine;
			}
			
			// Handle encoded file name continued on following lines
			if (fileName.length() > 0 && lstrLine.endsWith("?=")) {
				Log.d(TAG, "Next line = " + lstrLine);
				fileName.append(MimeUtility.decodeText(lstrLine));
			}
			if (fileName.length() > 0 && lstrLine.endsWith("?=\"")) {
				Log.d(TAG, "End line = " + lstrLine);
				fileName.append(MimeUtility.decodeText(lstrLine));
			}
			
			// A filename= found here replaces the buffer only when no name was found on the
			// opening line; otherwise a filename*= value is appended.
			liFNIndex = lstrLine.lastIndexOf("filename=");
			if (liFNIndex != -1 && TextUtils.isEmpty(lstrFN)) {
				
				lstrFN = lstrLine.substring(liFNIndex + "filename=".length());	
				fileName = new StringBuffer();
				fileName.append(MimeUtility.decodeText(lstrFN));
			} else if (lstrLine.indexOf(PREX_FILE_NAME_FOR_IPHONE) != -1) {
				liFNIndex = lstrLine.indexOf(PREX_FILE_NAME_FOR_IPHONE);
				lstrFN = parseFileNameForIphone(lstrLine, liFNIndex);
				fileName.append(lstrFN);
			}

			// find name parameter of "Content-Type", used when there is no file name
			int index = lstrLine.lastIndexOf("name=");
			if (index != -1) {
				fxName = lstrLine.substring(index + "name=".length());
			}
		}
		
		// Example: "photo.JPG" lowercased contains ".jpg" and is kept; "doc.pdf" returns "" with
		// its data unread.
		if (ablOctet) {
			Log.i(TAG, "Attachment is octet");
			String lstrExt = lstrFN;
			// only image file names are accepted
			lstrExt = lstrExt.toLowerCase();
			Log.d(TAG, "Octet File Name" + lstrExt);
			if (lstrExt.indexOf(".jpeg") == -1 && lstrExt.indexOf(".jpg") == -1
					&& lstrExt.indexOf(".gif") == -1
					&& lstrExt.indexOf(".png") == -1
					&& lstrExt.indexOf(".bmp") == -1) {
				return "";
			}
		}
		
		// Fall back to the name parameter
		if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(lstrFN)) {
			fileName = new StringBuffer(fxName);
		}
		
		lstrFN = fileName.toString();
		lstrFN = lstrFN.replace("\"", "");
		lstrFN = lstrFN.replace(";", "");
		Log.d(TAG, "File name before decode = " + lstrFN);
		lstrFN = MimeUtility.decodeText(lstrFN);
		// getName keeps the last path segment, so "dir/a.jpg" becomes "a.jpg".
		lstrFN = new File(lstrFN).getName();
		Log.d(TAG, "File name after decode = " + lstrFN);
		// Correct file name
		if (!Utility.isFileName(lstrFN)) {
			lstrFN = Utility.getCorectFileNam(lstrFN);
		}
		Log.d(TAG, "File name saved = " + lstrFN);
		MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
		// The photo entry keeps the display name, while the stored file gets a generated-id
		// prefix, so two parts both named a.jpg get different files.
		necPhotoInfo.setFileName(lstrFN);
		lstrFN = String.format("%s_%s", Utility.generateMailId(), lstrFN);
		String lstrPath = Def.PATH_ATTACH_STORE + File.separator + lstrFN;
		
		if (needDownload) {
			// If the prefixed name cannot be opened, a generated .jpg name is tried once; a second
			// failure propagates as FileNotFoundException.
			try {
				bos = new BufferedOutputStream(new FileOutputStream(lstrPath,
						false), Def.BUFFER_SIZE);
			} catch (FileNotFoundException e) {
				// Set new file name
				lstrFN = Utility.generateMailId() + ".jpg";
				lstrPath = String.format("%s%s", Def.PATH_ATTACH_STORE + File.separator, lstrFN);
				bos = new BufferedOutputStream(new FileOutputStream(lstrPath,
						false), Def.BUFFER_SIZE);
			}
		}
		
		Log.i(TAG, "----START DOWNLOAD: " + lstrPath);
		// Base64 is decoded in 100-line chunks; this stays aligned while every line length is a
		// multiple of 4, for example 100 lines of 76 chars giving 7600 chars and 5700 bytes.
		final int MAX_LINE = 100;
		StringBuffer sb = new StringBuffer();
		int liCount = 0;

		try {
			while ((lstrLine = aBr.readLine()) != null) {
				// Returns null at once; the finally block still flushes and closes the file.
				if (isChangedAccount) {
					Log.d(TAG, "Account was changed, need break service parse attachment immediately");
					return null;
				}
				// The delimiter line ends the data and is returned to the caller, which stores it
				// as its previous line.
				if (lstrLine.regionMatches(0, astrSplitCode, 0, liLenCode)) {
					break;
				}
				sb.append(lstrLine);
				liCount++;
				if (liCount == MAX_LINE) {
					if (needDownload) {
						bos.write(lBase64.decode(sb.toString().getBytes()));
					}
					sb = new StringBuffer();
					liCount = 0;
				}
			}
			// Decodes the last partial chunk of fewer than 100 lines.
			if (liCount > 0 && needDownload) {
				bos.write(lBase64.decode(sb.toString().getBytes()));
			}
			if (needDownload) {
				// Registers the saved file with the media scanner, with the MIME type guessed from
				// the stored name.
				String mimeType = ImageInfoUtil.getMimeTypeByFileName(lstrFN);
				MediaScannerNotifier.scanMediaFile(mContext, lstrPath, mimeType);
			}
		} finally {
			Log.i(TAG, "----END DOWNLOAD");
			if (bos != null) {
				bos.flush();
				bos.close();
			}
			bos = null;
			System.gc();
		}
		
		// The stored path is relative to PATH_ATTACH_STORE and starts with a separator; when
		// nothing was written, File.length reports 0.
		String filePath = File.separator + lstrFN;
		necPhotoInfo.setFilePath(filePath);
		necPhotoInfo.setMailId(mailId);
		necPhotoInfo.setSelected(false);
		File file = new File(Def.PATH_ATTACH_STORE + filePath);
		necPhotoInfo.setSize(file.length());
		
		ImageInfo imageInfo = ImageInfoUtil.parseImageInfo(Def.PATH_ATTACH_STORE + filePath);
		Date takeDateStr = null;
		if (imageInfo != null) {
			takeDateStr = imageInfo.getTakenDate();
		}
		
		Log.d(TAG, "takeDateStr:" + takeDateStr);
		necPhotoInfo.setGeoPos(imageInfo == null? null : imageInfo.getGeoPos());
		necPhotoInfo.setTakeDate(takeDateStr);
		ImageResolution resolution = imageInfo == null ? null : imageInfo.getResolution();
		// A resolution is recorded only when both width and height are positive.
		if (resolution != null) {
			int width = imageInfo.getResolution().width;
			int height = imageInfo.getResolution().height;
			if (width > 0 && height > 0) {
				necPhotoInfo.setResolution(resolution.getFormatedResolution());
			}
		}
		
	
		// The entry is added even when needDownload was false, so parse still marks the mail as
		// parsed.
		photoList.add(necPhotoInfo);

		Log.i(TAG, "---------------PARSE ATTACHMENT-------------");
		// The line that ended the data, or null when the stream ran out first.
		return lstrLine;
	}
	
	/**
	 * Marker of the RFC 2231 extended file name parameter, checked in addition to plain filename=.
	 */
	final String PREX_FILE_NAME_FOR_IPHONE = "filename*=";
	
	/**
	 * Reads part headers up to the empty line, remembers the file name
	 * and returns the content type.
	 */
	private String parseContentTypeForIphone(LineInputStream aBr) throws IOException {
		String lstrLine = "";
		StringBuffer lstrFN = new StringBuffer();
		// The value after each Content-Type: is collected, and the joined value is trimmed on
		// return.
		while ((lstrLine = aBr.readLine()).equals("") == false) {
			Log.d("LINE", lstrLine);
			int index = lstrLine.lastIndexOf("Content-Type:");
			if (index != -1) {
				lstrFN.append(lstrLine.substring(index + "Content-Type:".length()));
			}
			
			// filename*= takes precedence on a line; the raw value, quotes included, goes to
			// mFileName and is cleaned later by decodeFileName.
			int liFNIndex = lstrLine.indexOf(PREX_FILE_NAME_FOR_IPHONE);
			if (liFNIndex != -1) {
				mFileName = lstrLine.substring(liFNIndex + PREX_FILE_NAME_FOR_IPHONE.length());
			} else {
				liFNIndex = lstrLine.indexOf("filename=");
				if (liFNIndex != -1) {
					mFileName = lstrLine.substring(liFNIndex + "filename=".length());
				}
			}
		}
		return lstrFN.toString().trim();
	}
	
	/**
	 * Strips quotes and ";", then decodes encoded words and the RFC 2231 form; if either step
	 * throws, the value decoded so far is returned.
	 */
	private String parseFileNameForIphone(String line, int liFNIndex) throws IOException {
		String fileName = line.substring(liFNIndex + PREX_FILE_NAME_FOR_IPHONE.length());
		fileName = fileName.replace("\"","");
		fileName = fileName.replace(";", "");
		Log.d(TAG, "File name before decode = " + fileName);
		RFC2231Encoder encoder = new RFC2231Encoder();
		try {
			fileName = MimeUtility.decodeText(fileName);
			fileName = encoder.decode(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fileName;
	}
	
	/**
	 * Decode file name
	 * 
	 * @param fileName
	 * @return
	 */
	private String decodeFileName(String fileName) {
		String s = fileName.replace("\"","");
		s = s.replace(";", "");
		Log.d(TAG, "File name before decode = " + s);
		RFC2231Encoder encoder = new RFC2231Encoder();
		try {
			s = MimeUtility.decodeText(s);
			s = encoder.decode(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keeps only the last path segment of the decoded name.
		s = new File(s).getName();
		Log.d(TAG, "File name after decode = " + s);
		return s;
	}
	
	/**
	 * Parse attachment file for IPHONE MAIL
	 * 
	 * @param aBr
	 * @param lstrFN
	 * @param astrSplitCode
	 * @param ablOctet
	 * @return the line of end decode
	 * @throws IOException
	 */
	private String parseAttachmentForIphone(final LineInputStream aBr, String lstrFN,
			final String astrSplitCode, final boolean ablOctet) throws IOException {
		String lstrLine = "";
		final Base64 lBase64 = new Base64();
		// The prefix length comes from the fixed boundary, so data ends at the first line starting
		// with all but its last two chars.
		final int liLenCode = astrSplitCode.length() - 2;
		OutputStream bos = null;
		// The name arrives raw from mFileName and is decoded and reduced to its base name here.
		lstrFN = decodeFileName(lstrFN);				
		
		// Correct file name
		if (!Utility.isFileName(lstrFN)) {
			lstrFN = Utility.getCorectFileNam(lstrFN);
		}
		Log.d(TAG, "File name saved = " + lstrFN);
		MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
		necPhotoInfo.setFileName(lstrFN);
		lstrFN = String.format("%s_%s", Utility.generateMailId(), lstrFN);
		String lstrPath = Def.PATH_ATTACH_STORE + File.separator + lstrFN;
		
		if (needDownload) {
			try {
				bos = new BufferedOutputStream(new FileOutputStream(lstrPath, false), Def.BUFFER_SIZE);
			} catch (FileNotFoundException e) {
				// Set new file name
				lstrFN = Utility.generateMailId() + ".jpg";
				lstrPath = String.format("%s%s", Def.PATH_ATTACH_STORE + File.separator, lstrFN);
				bos = new BufferedOutputStream(new FileOutputStream(lstrPath,
						false), Def.BUFFER_SIZE);
			}
		}
		
		Log.i(TAG, "----START DOWNLOAD: " + lstrPath);
		final int MAX_LINE = 100;
		StringBuffer sb = new StringBuffer();
		int liCount = 0;

		try {
			// Data ends at end of stream or at the boundary prefix, and that ending line is what
			// the method returns.
			while ((lstrLine = aBr.readLine()) != null
					&& !lstrLine.regionMatches(0, astrSplitCode, 0, liLenCode)) {
				sb.append(lstrLine);
				liCount++;
				if (liCount == MAX_LINE) {
					if (needDownload) {
						Log.i(TAG, "----Downloadding..., Plz wait-----");
						bos.write(lBase64.decode(sb.toString().getBytes()));
					}
					sb = new StringBuffer();
					liCount = 0;
				}
			}
			// Decodes the remainder left after the last full 100-line chunk.
			if (liCount > 0 && needDownload) {
				bos.write(lBase64.decode(sb.toString().getBytes()));
			}
			Log.i(TAG, "----END DOWNLOAD");
			if (needDownload) {
				String mimeType = ImageInfoUtil.getMimeTypeByFileName(lstrFN);
				MediaScannerNotifier.scanMediaFile(mContext, lstrPath, mimeType);
			}
		} finally {
			if (bos != null) {
				bos.flush();
				bos.close();
			}
			bos = null;
			System.gc();
		}
		
		// Photo details are filled the same way as in parseAttachment, from the file on disk if it
		// was written.
		String filePath = File.separator + lstrFN;
		necPhotoInfo.setFilePath(filePath);
		necPhotoInfo.setMailId(mailId);
		necPhotoInfo.setSelected(false);
		File file = new File(Def.PATH_ATTACH_STORE + filePath);
		necPhotoInfo.setSize(file.length());
		
		ImageInfo imageInfo = ImageInfoUtil.parseImageInfo(Def.PATH_ATTACH_STORE + filePath);
		Date takeDateStr = null;
		if (imageInfo != null) {
			takeDateStr = imageInfo.getTakenDate();
		}
		
		necPhotoInfo.setGeoPos(imageInfo == null? null : imageInfo.getGeoPos());
		necPhotoInfo.setTakeDate(takeDateStr);
		
		ImageResolution resolution = imageInfo == null ? null : imageInfo.getResolution();
		if (resolution != null) {
			int width = imageInfo.getResolution().width;
			int height = imageInfo.getResolution().height;
			if (width > 0 && height > 0) {
				necPhotoInfo.setResolution(resolution.getFormatedResolution());
			}
		}
		
		photoList.add(necPhotoInfo);

		Log.i(TAG, "---------------PARSE ATTACHMENT-------------");
		return lstrLine;
	}
}
