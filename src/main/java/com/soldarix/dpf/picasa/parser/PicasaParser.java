/*
 * Reads XML feed responses (Atom-style "feed" and "entry" elements) into account, album and photo
 * data objects. Two parsing styles are used. The pull-parser methods stream the input with
 * namespace awareness on, so they match local names such as "id" or "title" whatever their prefix.
 * The DOM methods build a whole tree through newDocumentBuilder and match literal qualified names
 * such as "gphoto:id". parseAlbumList and parsePhotosInAlbum poll a caller's TimeOutHandler, and
 * the static mforceStop flag is shared between stopParser and parsePhotosForSlideShow.
 */
package com.soldarix.dpf.picasa.parser;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaAlbumList;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.lib.data.ThumbnailInfo;
import com.soldarix.lib.util.DateTimeUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.TimeOutHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PicasaParser {
	private static final String TAG = "PicasaParser";

	/**
	 * Element names read by parserXML; because that parser is namespace aware, they are compared
	 * with local names only, so a prefixed element with the same local name also matches.
	 */
	private static final String TAG_ID = "user";

	private static final String TAG_NICKNAME = "nickname";

	private static final String TAG_UPDATED = "updated";

	private static final String TAG_THUMBNAIL = "thumbnail";

	private static final String TAG_AUTH = "auth";

	// -- Service Constants --------------------
	private static final String RES_TAG_FEED = "feed";

	/**
	 * Local names compared in the pull-parser methods; "thumbnail" is held under two constant
	 * names with the same value, and elements from different namespaces that share a local name
	 * fall into the same branch.
	 */
	private static final String RES_TAG_ENTRY = "entry";

	private static final String RES_TAG_PUBLISHED = "published";

	private static final String RES_TAG_DESCRIPTION = "description";

	private static final String RES_TAG_ALBUM_ID = "albumid";

	private static final String RES_ATTR_SUMMARY = "summary";

	private static final String RES_ATTR_TITLE = "title";

	private static final String RES_ATTR_ID = "id";

	private static final String RES_ATTR_NUMPHOTOS = "numphotos";

	private static final String RES_ATTR_NUMPHOTOS_REMAIN = "numphotosremaining";

	private static final String RES_ATTR_ACCESS = "access";

	private static final String RES_ATTR_TIME = "time";

	private static final String RES_ATTR_SIZE = "size";

	private static final String RES_ATTR_TIME_STAMP = "timestamp";

	private static final String RES_ATTR_WIDTH = "width";

	private static final String RES_ATTR_HEIGHT = "height";

	private static final String RES_ATTR_THUMNAIL = "thumbnail";

	private static final String RES_ATTR_CONTENT = "content";

	private static final String RES_ATTR_THUMBNAIL = "thumbnail";

	private static final String RES_ATTR_SRC = "src";

	private static final String RES_ATTR_LOCATION = "pos";

	private static final String RES_ATTR_URL = "url";

	private static final String RES_TAG_STATUS = "videostatus";

	// -- parse atributte constants ----------

	private final static String TAG_ALBUM_ID = "gphoto:id";

	private final static String TAG_ALBUM_TILE = "title";

	private final static String TAG_ALBUM_SUMMARY = "summary";

	private final static String TAG_ENTRY = "entry";

	// -----------------------------------

	private static Boolean mforceStop = false;

	/**
	 * Streams an account response and copies the text of the thumbnail, user, nickname, updated
	 * and auth elements into a new PicasaAccount; an element with no text after its start tag
	 * leaves its field unset.
	 */
	public static PicasaAccount parserXML(InputStream inStream, String email)
			throws XmlPullParserException, IOException {

		PicasaAccount account = new PicasaAccount();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inStream, null);
		int eventType = xpp.getEventType();
		int d;
		// Depth is 0 before the first event, so the loop runs until END_DOCUMENT is reached.
		d = xpp.getDepth();
		while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT
					&& xpp.getDepth() <= d) {
				break;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				// The event after a start tag is consumed here and only TEXT is used; if it is
				// another start tag, that child is not seen by the outer switch and cannot be
				// matched.
				eventType = xpp.next();
				switch (eventType) {
				case XmlPullParser.TEXT:
					if (TAG_THUMBNAIL.equals(name)) {
						account.setThumbnail(xpp.getText());
					} else if (TAG_ID.equals(name)) {
						// the user id is the last path segment of the value
						String scrUser = xpp.getText();
						// The text is split on "/" and only the last piece is kept, so only the
						// final path segment is stored as the user ID.
						String userId = splitString(scrUser);
						account.setUserID(userId);
					} else if (TAG_NICKNAME.equals(name)) {
						account.setDisplayName(xpp.getText());
					} else if (TAG_UPDATED.equals(name)) {
						String value = xpp.getText();
						Date updateDate = null;
						// A parse failure is swallowed here so the fallback below applies instead
						// of aborting the whole account parse.
						try {
							updateDate = DateTimeUtil
									.parseRFC3339Date(value);
						} catch (Exception e) {
						}
						// A parsed date is stored as epoch milliseconds in a string, e.g. an
						// instant of 1000 ms after the epoch becomes "1000"; an unparsable value
						// becomes "0".
						if (updateDate != null) {
							account.setUpdateDate(String.valueOf(updateDate
									.getTime()));
						} else {
							account.setUpdateDate("0");
						}
					} else if (TAG_AUTH.equals(name)) {
						account.setAuth(xpp.getText());
					}
					break;
				}
			}
		}// end while.
		return account;
	}

	private void parseXmlFile(String xml) {

		// get a factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {

			// get a new instance of parser
			DocumentBuilder db = newDocumentBuilder(dbf);

			// parse the xml file and get the dom object
			Document dom = db.parse("employees.xml");

		}

		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Streams an album feed into a PicasaAlbumList, one PicasaAlbumInfo per entry element. A
	 * non-null timeOutHandler is started before parsing and stopped in the finally block, so it is
	 * stopped on normal return and on any exception.
	 */
	public static PicasaAlbumList parseAlbumList(InputStream inputStream,
			TimeOutHandler timeOutHandler) throws Exception {
		Log.i(TAG, "start TimeOutCounter from parse");
		if (timeOutHandler != null) {
			timeOutHandler.startTimeOutCounter();
		}

		PicasaAlbumList picasaAlbumList = new PicasaAlbumList();
		try {
		PicasaAlbumInfo albumPicasa = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStream, null);
		int eventType = xpp.getEventType();
		int d;
		d = xpp.getDepth();
		boolean bAlbumFlag = false;
		while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT
					&& xpp.getDepth() <= d) {
				break;
			}
			// Polled once per event; on timeout the loop ends and the list holds only entries
			// whose end tag was already reached, and an entry still open is dropped.
			if (timeOutHandler != null) {
				if (timeOutHandler.isTimeOut()) {
					Log.w(TAG, "Stop parse XML");
					break;
				}
			}

			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				// The flag limits field reads to elements inside an entry, so feed-level title, id
				// or summary elements are ignored.
				if (RES_TAG_ENTRY.equals(name)) {
					albumPicasa = new PicasaAlbumInfo();
					bAlbumFlag = true;
				} else if (bAlbumFlag && RES_ATTR_TITLE.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setAlbumName(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_SUMMARY.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setDescription(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_ID.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {

						albumPicasa.setAlbumID(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_ACCESS.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setAccess(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_NUMPHOTOS.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						// Integer.parseInt throws NumberFormatException on non-numeric text; it
						// leaves the method after the finally block stops the counter.
						albumPicasa.setNumPhotos(Integer.parseInt(xpp.getText()));
					}
				} else if (bAlbumFlag && RES_ATTR_NUMPHOTOS_REMAIN.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setNumPhotoRemaining(Integer.parseInt(xpp
								.getText()));
					}
				} else if (bAlbumFlag && RES_ATTR_THUMBNAIL.equals(name) && albumPicasa.getThumbnailUrl() == null)  {
					albumPicasa.setThumbnailUrl(xpp.getAttributeValue(null, RES_ATTR_URL));
				}
				break;

			case XmlPullParser.END_TAG:
				if (RES_TAG_ENTRY.equals(xpp.getName())) {
					// The entry object is added only at its end tag, after all its children have
					// been read.
					picasaAlbumList.add(albumPicasa);
					bAlbumFlag = false;
				}
				break;
			}
		}// end while.
		Log.d(TAG, "--End--parseAlbumList()");
		} finally {
		Log.i(TAG, "stop TimeOutCounter from parse");
		if (timeOutHandler != null) {
			timeOutHandler.stopTimeOutCounter();
		}
		}
		return picasaAlbumList;
	}

	/**
	 * Same entry loop as parseAlbumList but without a timeout and reading only title and id, the
	 * last matching element in an entry winning for each.
	 */
	public static PicasaAlbumList parseUploadAlbumList(InputStream inputStream)
			throws Exception {

		PicasaAlbumList picasaAlbumList = new PicasaAlbumList();
		PicasaAlbumInfo albumPicasa = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStream, null);
		int eventType = xpp.getEventType();
		int d;
		d = xpp.getDepth();
		boolean bAlbumFlag = false;
		while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT && xpp.getDepth() <= d)
				break;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (RES_TAG_ENTRY.equals(name)) {
					albumPicasa = new PicasaAlbumInfo();
					bAlbumFlag = true;
				} else if (bAlbumFlag && RES_ATTR_TITLE.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setAlbumName(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_ID.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setAlbumID(xpp.getText());
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if (RES_TAG_ENTRY.equals(xpp.getName())) {
					picasaAlbumList.add(albumPicasa);
					bAlbumFlag = false;
				}
				break;
			}
		}// end while.
		Log.d(TAG, "--End--parseAlbumList()");
		return picasaAlbumList;
	}
	/**
	 * Streams a response and returns the PicasaAlbumInfo built from the last entry element with
	 * its title and id; if there is no entry the result is null.
	 */
	public static PicasaAlbumInfo parseNewUploadAlbum(BufferedReader bufferedReader)throws Exception {
		PicasaAlbumInfo picasaAlbumList = new PicasaAlbumInfo();
		PicasaAlbumInfo albumPicasa = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(bufferedReader);
		int eventType = xpp.getEventType();
		int d;
		d = xpp.getDepth();
		boolean bAlbumFlag = false;
		while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT && xpp.getDepth() <= d)
			{
				// The value first assigned at the top is replaced here, which is why a document
				// without an entry yields null rather than an empty object.
				picasaAlbumList = albumPicasa;
				break;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (RES_TAG_ENTRY.equals(name)) {
					albumPicasa = new PicasaAlbumInfo();
					bAlbumFlag = true;
				} else if (bAlbumFlag && RES_ATTR_TITLE.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setAlbumName(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_ID.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumPicasa.setAlbumID(xpp.getText());
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if (RES_TAG_ENTRY.equals(xpp.getName())) {
					bAlbumFlag = false;
				}
				break;
			}
		}// end while.
		Log.d(TAG, "--End--parseAlbumList()");
		return picasaAlbumList;
	}

	/**
	 * Streams the photos of one album into a PicasaPhotoList. Each non-video entry becomes a
	 * PicasaPhotoInfo linked to albumInfo. The timeout handler is started before parsing and
	 * stopped in the finally block, and a timeout ends the loop with the photos completed so far.
	 */
	public static PicasaPhotoList parsePhotosInAlbum(InputStream inputStream,
			TimeOutHandler timeOutHandler, PicasaAlbumInfo albumInfo)
			throws Exception {
		Log.d(TAG, "start parsePhotosInAlbum from parse");
		if (timeOutHandler != null) {
			Log.i(TAG, "start TimeOutCounter from parse");
			timeOutHandler.startTimeOutCounter();

		}
		PicasaPhotoList photoList = new PicasaPhotoList();
		try {
		PicasaPhotoInfo photoPicasa = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStream, null);
		int eventType = xpp.getEventType();
		int d;
		d = xpp.getDepth();
		boolean bAlbumFlag = false;
		while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT
					&& xpp.getDepth() <= d) {
				break;
			}
			if (timeOutHandler != null) {
				if (timeOutHandler.isTimeOut()) {
					Log.e(TAG, "Stop parse XML");
					break;
				}
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (RES_TAG_ENTRY.equals(name)) {
					photoPicasa = new PicasaPhotoInfo();
					bAlbumFlag = true;

				}

				else if (bAlbumFlag && RES_ATTR_ID.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setPhotoID(xpp.getText());
					}
				} else if (bAlbumFlag && RES_TAG_STATUS.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setVideo(true);
					} else {
						photoPicasa.setVideo(false);
					}
				}

				else if (bAlbumFlag && RES_ATTR_TITLE.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setTitle(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_SUMMARY.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setDescription(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_ACCESS.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setAccess(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_TIME.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setTakenDate(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_SIZE.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setSize(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_TIME_STAMP.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setTimeStamp(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_WIDTH.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setWidth(xpp.getText());
					}
				} else if (bAlbumFlag && RES_ATTR_HEIGHT.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setHeight(xpp.getText());
					}
				}
				else if (bAlbumFlag && RES_ATTR_CONTENT.equals(name)) {
					String url = xpp.getAttributeValue(null, RES_ATTR_URL);
					String width = xpp.getAttributeValue(null, RES_ATTR_WIDTH);
					String height = xpp.getAttributeValue(null,
							RES_ATTR_HEIGHT);
					ThumbnailInfo thumbnailOriginal;
					if (url != null && width != null && height != null) {
						thumbnailOriginal = new ThumbnailInfo(width, height, url);
						if (!width.equals("0") && !height.equals("0")) {
							photoPicasa.setHeight(height);
							photoPicasa.setWidth(width);
						}
					} else {
						thumbnailOriginal = new ThumbnailInfo();
						thumbnailOriginal.setThumbnailLink(xpp
								.getAttributeValue(null, RES_ATTR_SRC));

					}
					
					photoPicasa.setThumbnailOriginal(thumbnailOriginal);
				} else if (bAlbumFlag && RES_ATTR_THUMBNAIL.equals(name)) {
					String url = xpp.getAttributeValue(null, RES_ATTR_URL);
					String width = xpp.getAttributeValue(null, RES_ATTR_WIDTH);
					String height = xpp.getAttributeValue(null,
							RES_ATTR_HEIGHT);
					
					// Size is chosen by a path marker in the URL: "/s72/" becomes the small
					// thumbnail, "/s288/" the large one, and any other URL is ignored; a later
					// match of the same size overwrites an earlier one.
					if (url.contains("/s72/")) {
						ThumbnailInfo thumbnailSmall = new ThumbnailInfo(
								width, height, url);
						photoPicasa.setThumbnailSmall(thumbnailSmall);
					} else if (url.contains("/s144/")) {
						// 144px thumbnails are not used
					} else if (url.contains("/s288/")) {
						ThumbnailInfo thumbnailLarge = new ThumbnailInfo(
								width, height, url);
						photoPicasa.setThumbnailLarge(thumbnailLarge);
					}
				} else if (bAlbumFlag && RES_ATTR_LOCATION.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						photoPicasa.setGeoPos(xpp.getText());
					}
				} else if (bAlbumFlag && RES_TAG_PUBLISHED.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						// convert string to date
						String value = xpp.getText();
						// An exception from parseRFC3339Date is not caught here; it ends the
						// parse, and the finally block still stops the counter.
						Date publishedDate = DateTimeUtil
								.parseRFC3339Date(value);
						photoPicasa.setPublishedDate(publishedDate);
					}
				} else if (bAlbumFlag && RES_TAG_ALBUM_ID.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						String albumID = xpp.getText();
						photoPicasa.setAlbumID(albumID);
					}
				}

				break;

			case XmlPullParser.END_TAG:
				if (RES_TAG_ENTRY.equals(xpp.getName())) {
					// neu khong phai la video ==> them vao list picasa.
					if (!photoPicasa.isVideo()) {
						// Album info is attached only to photos that are kept, right before adding
						// them.
						photoPicasa.setAlbumInfo(albumInfo);
						photoList.add(photoPicasa);
					}
					bAlbumFlag = false;
				}
				break;
			}
		}// end while.
		} finally {
		if (timeOutHandler != null) {
			Log.i(TAG, "stop TimeOutCounter from parse");
			timeOutHandler.stopTimeOutCounter();
		}
		}
		Log.d(TAG, "end parsePhotosInAlbum from parse size "
				+ photoList.size());
		return photoList;
	}

	/**
	 * Returns the last "/"-separated piece of src, e.g. "a/b/123" gives "123"; trailing empty
	 * pieces are dropped by split, so "a/b/" gives "b", and a string without "/" comes back whole.
	 */
	private static String splitString(String src) {
		String strResult = "";

		String[] arr = src.split("/");

		strResult = arr[arr.length - 1];

		return strResult;
	}

	/**
	 * Parses a whole album feed string with DOM and returns one PicasaAlbumInfo per entry with its
	 * id, title and summary. Any exception is printed and the list built up to that point is
	 * returned.
	 */
	public static PicasaAlbumList parseAlbums(String xml) {
		PicasaAlbumList picasaAlbumList = new PicasaAlbumList();

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = newDocumentBuilder(dbf);
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(xml));

			Document doc = db.parse(is);
			// The default DocumentBuilderFactory is not namespace aware, so tag names here are
			// matched as literal qualified names, and "gphoto:id" matches only that exact prefix.
			NodeList nodes = doc.getElementsByTagName("entry");

			// iterate the entries

			String albumId[] = new String[nodes.getLength()];
			String albumNames[] = new String[nodes.getLength()];
			String photDes[] = new String[nodes.getLength()];
			String ss[] = new String[nodes.getLength()];

			for (int i = 0; i < nodes.getLength(); i++) {
				PicasaAlbumInfo albumInfo = new PicasaAlbumInfo();
				Element element = (Element) nodes.item(i);

				// getElementsByTagName searches all descendants, and item(0) takes the first in
				// document order, so a nested element of the same name can be picked up when it
				// comes first.
				NodeList idList = element.getElementsByTagName("gphoto:id");
				Element id = (Element) idList.item(0);
				albumId[i] = getCharacterDataFromElement(id);
				albumInfo.setAlbumID(albumId[i]);

				NodeList name = element.getElementsByTagName("title");
				Element line = (Element) name.item(0);
				albumNames[i] = getCharacterDataFromElement(line);
				albumInfo.setAlbumName(albumNames[i]);

				NodeList title = element.getElementsByTagName("summary");
				line = (Element) title.item(0);
				photDes[i] = getCharacterDataFromElement(line);
				albumInfo.setDescription(photDes[i]);

				picasaAlbumList.add(i, albumInfo);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return picasaAlbumList;
	}

	/**
	 * Reads id, title and summary from the first entry of an XML string with DOM; any exception,
	 * including a missing entry or a missing child element, makes the result null rather than a
	 * partly filled object.
	 */
	public static PicasaAlbumInfo parseAlbum(String xml) {
		PicasaAlbumInfo albumInfo = new PicasaAlbumInfo();

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = newDocumentBuilder(dbf);
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(xml));

			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("entry");

			// use the first entry
			Element element = (Element) nodes.item(0);

			NodeList idList = element.getElementsByTagName("gphoto:id");
			Element id = (Element) idList.item(0);
			String albumId = getCharacterDataFromElement(id);
			albumInfo.setAlbumID(albumId);

			NodeList name = element.getElementsByTagName("title");
			Element line = (Element) name.item(0);
			String albumName = getCharacterDataFromElement(line);
			albumInfo.setAlbumName(albumName);

			NodeList title = element.getElementsByTagName("summary");
			line = (Element) title.item(0);
			String photDe = getCharacterDataFromElement(line);
			albumInfo.setDescription(photDe);

		} catch (Exception e) {
			albumInfo = null;
		}

		return albumInfo;
	}

	/**
	 * Creates a DocumentBuilder whose entity resolver answers every external entity or DTD request
	 * with empty input, so parsing never reads those resources.
	 */
	private static DocumentBuilder newDocumentBuilder(
			DocumentBuilderFactory factory) throws ParserConfigurationException {
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/**
	 * Returns the data of the element's first child when it is character data (text, CDATA or
	 * comment), else "", e.g. an element whose first child is another element gives "".
	 */
	private static String getCharacterDataFromElement(Element e) {

		Node child = e.getFirstChild();

		if (child instanceof CharacterData) {

			CharacterData cd = (CharacterData) child;
			return cd.getData();

		}

		return "";

	}

	public static int parseNumphotos(InputSource inputSRC) throws Exception {

		return 0;
	}

	/**
	 * Parses the whole feed with DOM and scans only the root's direct children for one named
	 * "openSearch:totalResults", ignoring case; the last such child wins and 0 is returned if none
	 * exists.
	 */
	public static int parseTotalPhotos(InputSource inputSRC) throws Exception {

		int total = 0;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = newDocumentBuilder(factory);

		Document dom = builder.parse(inputSRC);

		Element root = dom.getDocumentElement();

		NodeList openSearch = root.getChildNodes();

		int childLenght = openSearch.getLength();
		for (int y = 0; y < childLenght; y++) {

			Node child = openSearch.item(y);

			String name = child.getNodeName();
			Node lastChild = child.getLastChild();
			String value = "";
			if (lastChild != null) {
				// The value is the node value of the element's last child, so text "37" gives 37
				// below.
				value = lastChild.getNodeValue();
			}
			if (name.equalsIgnoreCase("openSearch:totalResults")) {
				// Integer.parseInt throws on an empty or non-numeric value, and the exception
				// leaves the method because nothing here catches it.
				total = Integer.parseInt(value);
			}
		}

		return total;
	}

	/**
	 * Builds a sorted photo list from every entry of a DOM-parsed feed, reading the gphoto fields,
	 * content type and src, thumbnails, file name and geo position. Video entries are kept but
	 * flagged. Calling stopParser(true) during the scan makes it return the unsorted partial list.
	 */
	private static PicasaPhotoList parsePhotosForSlideShow(InputSource inputSRC)
			throws Exception {
		// The flag is reset here, so a stop requested before this call is discarded and only a
		// stop issued while parsing takes effect.
		mforceStop = false;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = newDocumentBuilder(factory);

		Document dom = builder.parse(inputSRC);

		// parser gentry tag

		Element root = dom.getDocumentElement();

		if (root == null) {
			return null;
		}

		PicasaPhotoList picasaPhotoList = new PicasaPhotoList();

		try {
			NodeList entry = root.getElementsByTagName("entry");

			// This exception is caught below, so a feed without entries yields an empty sorted
			// list rather than an error.
			if (entry.item(0) == null) {
				Log.d("PicasaParser", "Photo List is not found");
				throw new Exception("Photo List is not found");
			}

			Log.d("PicasaParser", "Photo List is found");

			int lengthEntry = entry.getLength();
			picasaPhotoList = new PicasaPhotoList();
			for (int i = 0; i < lengthEntry; i++) {

				// On a forced stop, the returns skip the sort at the end and omit the entry being
				// read.
				if (mforceStop) {
					Log.e("PicasaParser", "ForceStop");
					return picasaPhotoList;
				}
				PicasaPhotoInfo picasaPhotoInfo = new PicasaPhotoInfo();

				Node item = entry.item(i);

				NodeList childEntryList = item.getChildNodes();

				boolean isVideo = false;
				int childLenght = childEntryList.getLength();
				for (int y = 0; y < childLenght; y++) {
					if (mforceStop) {
						Log.e("PicasaParser", "ForceStop");
						return picasaPhotoList;
					}
					Node child = childEntryList.item(y);

					String name = child.getNodeName();
					Node lastChild = child.getLastChild();
					String value = "";
					if (lastChild != null) {
						value = lastChild.getNodeValue();
					}

					// Unlike parsePhotosInAlbum, video entries are still added to the list; the
					// flag only marks them.
					if (name.equalsIgnoreCase("gphoto:videostatus")) {
						isVideo = true;
						Log.e("PicasaParser", "Video neeeeee");

					}
					if (name.equalsIgnoreCase("gphoto:id")) {
						picasaPhotoInfo.setPhotoID(value);
					} else if (name.equalsIgnoreCase("gphoto:albumid")) {
						picasaPhotoInfo.setAlbumID(value);
					} else if (name.equalsIgnoreCase("title")) {
						picasaPhotoInfo.setTitle(value);
					} else if (name.equalsIgnoreCase("summary")) {
						picasaPhotoInfo.setDescription(value);
					} else if (name.equalsIgnoreCase("gphoto:access")) {
						picasaPhotoInfo.setAccess(value);
					} else if (name.equalsIgnoreCase("gphoto:timestamp")) {
						picasaPhotoInfo.setTakenDate(value);
					} else if (name.equalsIgnoreCase("gphoto:size")) {
						picasaPhotoInfo.setSize(value);
					} else if (name.equalsIgnoreCase("gphoto:width")) {
						picasaPhotoInfo.setWidth(value);
					} else if (name.equalsIgnoreCase("gphoto:height")) {
						picasaPhotoInfo.setHeight(value);
					} else if (name.equalsIgnoreCase("published")) {
						Date publishedDate = DateTimeUtil
								.parseRFC3339Date(value);
						picasaPhotoInfo.setPublishedDate(publishedDate);
					} else if (name.equalsIgnoreCase("content")) {
						Element fstElmnt = (Element) child;
						picasaPhotoInfo.setType(fstElmnt.getAttribute("type"));
						picasaPhotoInfo.setThumbnailUrlOriginal(fstElmnt
								.getAttribute("src"));

					} else if (name.equalsIgnoreCase("media:group")) {
						Element fstElmnt = (Element) child;
						NodeList fstNmElmntLst = fstElmnt
								.getElementsByTagName("media:thumbnail");

						for (int j = 0; j < fstNmElmntLst.getLength(); j++) {

							if (mforceStop) {
								Log.e("PicasaParser", "ForceStop");
								return picasaPhotoList;
							}
							Element fstNmElmnt = (Element) fstNmElmntLst
									.item(j);
							String url = fstNmElmnt.getAttribute("url");
							// Here "/s144/" fills the small URL and "/s288/" the large one; URLs
							// with other markers are ignored.
							if (url.contains("/s72/")) {
								// 72px thumbnails are not used
							} else if (url.contains("/s144/")) {
								picasaPhotoInfo.setThumbnailUrlSmall(url);
							} else if (url.contains("/s288/")) {
								picasaPhotoInfo.setThumbnailUrlLarge(url);
							}
						}

						NodeList titleNmElmntLst = fstElmnt
								.getElementsByTagName("media:title");

						if (titleNmElmntLst != null
								&& titleNmElmntLst.getLength() > 0) {
							Node node = titleNmElmntLst.item(0);
							NodeList childNodes = node.getChildNodes();
							if (childNodes != null) {
								// The first child of the first media:title becomes the file name.
								String fileName = childNodes.item(0)
										.getNodeValue();
								picasaPhotoInfo.setFileName(fileName);
							}
						}
					} else if (name.equalsIgnoreCase("georss:where")) {
						Element fstElmnt = (Element) child;
						NodeList fstNmElmntLst = fstElmnt
								.getElementsByTagName("gml:pos");

						if (fstNmElmntLst != null
								&& fstNmElmntLst.getLength() > 0) {
							String geoPos = fstNmElmntLst.item(0)
									.getChildNodes().item(0).getNodeValue();
							Log.e("PicasaParser", "GPS = " + geoPos);

							picasaPhotoInfo.setGeoPos(geoPos);
						}

					}
					// Set after every child, so the final value is true once a videostatus child
					// has appeared anywhere in the entry.
					picasaPhotoInfo.setVideo(isVideo);
				}

				picasaPhotoList.add(picasaPhotoInfo);

				if (mforceStop) {
					Log.e("PicasaParser", "ForceStop");
					return picasaPhotoList;
				}
			}
		} catch (Exception e) {
			// Exceptions and OutOfMemoryError are printed and the photos added so far are still
			// sorted and returned.
			e.printStackTrace();
		} catch (OutOfMemoryError eer) {
			eer.printStackTrace();
		}

		// The order is whatever natural ordering PicasaPhotoInfo defines through Comparable.
		Collections.sort(picasaPhotoList);

		return picasaPhotoList;
	}

	/**
	 * Sets the shared flag polled by parsePhotosForSlideShow; it has an effect only while that
	 * parse is running, because the parse clears the flag when it begins.
	 */
	public static void stopParser(Boolean forceStop) {
		mforceStop = forceStop;
	}

	/**
	 * Streams a response and returns the date parsed from the text of the last "published" element
	 * in it, or null when there is none; a parse error from DateTimeUtil propagates.
	 */
	public static Date parsePublishedDateOfPhoto(InputStream inputStream)
			throws Exception {

		Date publishedDate = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStream, null);
		int eventType = xpp.getEventType();
		int d;
		d = xpp.getDepth();
		while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT && xpp.getDepth() <= d) {
				break;
			}

			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (RES_TAG_PUBLISHED.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						// convert string to date
						String value = xpp.getText();
						Log.i(TAG, "published date = " + value);
						publishedDate = DateTimeUtil.parseRFC3339Date(value);
						Log.i(TAG, "published date after = "
								+ publishedDate.toString());
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if (RES_TAG_ENTRY.equals(xpp.getName())) {
				}
				break;
			}
		}// end while.
		return publishedDate;
	}

	/**
	 * Collects the non-video entries published after the account's last photo date, recording each
	 * one's photo ID and album ID. A null root returns null, and other failures are printed and
	 * return the photos gathered so far.
	 */
	public static PicasaPhotoList parseLastestPhoto(InputSource inputSRC,
			PicasaAccount picasaAccount) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = newDocumentBuilder(factory);

		Document dom = builder.parse(inputSRC);

		// parser gentry tag

		Element root = dom.getDocumentElement();
		PicasaPhotoList picasaPhotoList = new PicasaPhotoList();
		if (root == null) {
			return null;
		}

		try {
			NodeList entry = root.getElementsByTagName("entry");

			if (entry.item(0) == null) {
				Log.d("PicasaParser", "Photo List is not found");
				throw new Exception("Photo List is not found");
			}

			Log.d("PicasaParser", "Photo List is found");

			int lengthEntry = entry.getLength();

			for (int i = 0; i < lengthEntry; i++) {

				boolean isVideo = false;
				// stopParse is created anew for each entry, so it only keeps the current entry out
				// of the list and later entries are still examined.
				boolean stopParse = false;
				if (stopParse) {
					break;
				}
				// The cutoff is read again for every entry from picasaAccount.
				Date lastestDate = picasaAccount.getLastDatePhoto();
				PicasaPhotoInfo picasaPhotoInfo = new PicasaPhotoInfo();
				PicasaAlbumInfo picasaAlbumInfo = new PicasaAlbumInfo();
				Node item = entry.item(i);

				NodeList childEntryList = item.getChildNodes();

				int childLenght = childEntryList.getLength();
				for (int y = 0; y < childLenght; y++) {

					Node child = childEntryList.item(y);

					String name = child.getNodeName();
					Node lastChild = child.getLastChild();
					String value = "";
					if (lastChild != null) {
						value = lastChild.getNodeValue();
					}

					// A videostatus child ends reading of this entry, and the entry is not added.
					if (name.equalsIgnoreCase("gphoto:videostatus")) {
						isVideo = true;
						break;
					}
					if (name.equalsIgnoreCase("published")) {
						Date publishedDate = DateTimeUtil
								.parseRFC3339Date(value);

						// A date equal to or earlier than the cutoff stops the entry, e.g. if both
						// are the same instant, compareTo gives 0 and the entry is skipped;
						// children after published are then not read.
						if (publishedDate.compareTo(lastestDate) <= 0) {
							stopParse = true;
							break;
						}
						picasaPhotoInfo.setPublishedDate(publishedDate);
					}
					if (name.equalsIgnoreCase("gphoto:id")) {
						picasaPhotoInfo.setPhotoID(value);
					} else if (name.equalsIgnoreCase("gphoto:albumid")) {
						picasaAlbumInfo.setAlbumID(value);
					}
					Log.d("PicasaParser", "getLastestPhoto, photoid="
							+ picasaPhotoInfo.getPhotoID() + ", album id = "
							+ picasaAlbumInfo.getAlbumID());
					// The same album object is reattached after every child, so the entry ends up
					// holding the album ID from its albumid child.
					picasaPhotoInfo.setAlbumInfo(picasaAlbumInfo);

				}
				if (!isVideo && !stopParse) {
					picasaPhotoList.add(picasaPhotoInfo);
				}
			}
		} catch (Exception e) {
			// Any failure, for example a published value that cannot be compared, ends the scan
			// with the list as collected so far.
			e.printStackTrace();
		} catch (OutOfMemoryError eer) {
			eer.printStackTrace();
		}
		return picasaPhotoList;
	}

	/**
	 * Streams a feed, remembering the text of the most recent title element, and stops at the end
	 * of the entry whose id text equals albumId ignoring case. If no id matches, the whole
	 * document is read and the last title seen is returned; null means no title text was found.
	 */
	public static String parseAlbumName(InputStream inputStream, String albumId) throws Exception {
		String albumName = null;
		boolean isBreak;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStream, null);
		int eventType = xpp.getEventType();
		int d;
		d = xpp.getDepth();
		isBreak = false;
		parsing: while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT && xpp.getDepth() <= d) {
				break;
			}

			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				// Every title overwrites the last, so the matching entry's own title is the one
				// kept when the stop happens at that entry's end tag.
				if (RES_ATTR_TITLE.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						albumName = xpp.getText();
					}
				} else if (RES_ATTR_ID.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						String text = xpp.getText();
						if (albumId.equalsIgnoreCase(text)) {
							isBreak = true;
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop at the end of the entry holding the requested album
				if (RES_TAG_ENTRY.equals(xpp.getName()) && isBreak) {
					break parsing;
				}
				break;
				
			}
		}// end while.
		Log.d(TAG, "--End--parseAlbumName() album name="+albumName);
		return albumName;
	}
	/**
	 * Streams a single-photo response and returns a PicasaPhotoInfo with the description and "pos"
	 * text set; for each, the last matching element read wins.
	 */
	public static PicasaPhotoInfo parsePhoto(InputStream inputStream)
			throws Exception {
		Log.d(TAG,"Start parsePhoto");
		PicasaPhotoInfo picasaPhoto = new PicasaPhotoInfo();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStream, null);
		int eventType = xpp.getEventType();
		int d;
		d = xpp.getDepth();
		while (true) {
			eventType = xpp.next();
			if (eventType == XmlPullParser.END_DOCUMENT && xpp.getDepth() <= d) {
				break;
			}

			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (RES_TAG_DESCRIPTION.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						picasaPhoto.setDescription(xpp.getText());
					}
				} else if (RES_ATTR_LOCATION.equals(name)) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						picasaPhoto.setGeoPos(xpp.getText());
					}
				}
				break;

			case XmlPullParser.END_TAG:
				// The end of the feed element returns at once, skipping the closing log; the
				// return after the loop is used only when END_DOCUMENT comes without a feed end
				// tag.
				if (RES_TAG_FEED.equals(xpp.getName())) {
					return picasaPhoto;
				}
				break;
			}
		}// end while.
		Log.d(TAG,"End parsePhoto");
		return picasaPhoto;
	}
}
