/*
 * Implements the photo service on top of a local PicasaDB store and the Picasa web feed API.
 * Account and "new photo" bookkeeping use a fresh PicasaDB session opened and closed inside each
 * method, while remote reads build feed URLs, fetch XML through HttpURLConnection or HttpClient
 * and pass the stream to PicasaParser. Uploads are written by hand as multipart HTTP over a TLS
 * socket, with progress pushed to the UploadStatusListener. The list overload of uploadPhotoPicasa
 * resets a shared byte counter that each per-photo call then keeps adding to. Cancellation flags,
 * the last HttpGet and an optional TimeOutHandler are kept in fields, so callers can stop uploads,
 * downloads or a running request from outside.
 */
package com.soldarix.dpf.picasa.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaAlbumList;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.dpf.picasa.database.PicasaDB;
import com.soldarix.dpf.picasa.parser.PicasaParser;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.dpf.picasa.utils.UploadStatusListener;
import com.soldarix.lib.util.Log;
import com.soldarix.mail.controller.EncryptionHelper;
import com.soldarix.lib.util.TimeOutHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PicasaController implements PicasaService {
	private static final String TAG = "PicasaController";

	/**
	 * Only used to construct PicasaDB instances; no database connection is kept open between
	 * calls.
	 */
	private Context context;
	/**
	 * Progress receiver for uploads and sdcard downloads; stays null until
	 * setOnUploadStatusListener is called, and several progress calls check it for null before
	 * use.
	 */
	private UploadStatusListener		uploadStatus;
	/**
	 * Set by setCancelParse and reset to false at the start of executeHttpConnection, which only
	 * logs it; parsing is actually halted through PicasaParser.stopParser.
	 */
	private boolean mStopParse = false;
	private ByteArrayBuffer buffer = new ByteArrayBuffer(0);
	/**
	 * Polled before each photo in a batch and before each chunk written to the socket; once true,
	 * uploads return false. It stays set until setCancelUploading(false) is called.
	 */
	private boolean mCancelUploading = false;
	private boolean mCancelDownloading = false;
	/**
	 * Batch progress percentage reported to the listener. It is kept between per-photo calls, so a
	 * failure callback reports the last value reached rather than 0.
	 */
	private int realPercent = 0;
	private int realProgress = 0;
	int preRealParent = 0;
	/**
	 * Bytes written so far across the whole batch. The list overload of uploadPhotoPicasa resets
	 * it to 0, and each per-photo call adds header, metadata, file and boundary bytes, so
	 * percentages are measured against the batch total rather than against one file.
	 */
	private int flushedByte = 0;
	/**
	 * Counts uploads answered with a 201 status line; nothing in this class resets it, so it
	 * accumulates across batches.
	 */
	public int successfulNumber=0;
	/**
	 * Holds the most recent HttpClient request created by the HttpClient-based fetches, so
	 * abortConnect can cancel it; requests made through HttpURLConnection, and the local request
	 * in getPhotoById, are not reachable through it.
	 */
	private HttpGet httpget = null;
	/**
	 * Optional; when present it is started before a fetch and stopped once a response arrives, and
	 * getAlbumList and getPhotoInAlbum skip parsing if it reports a timeout.
	 */
	private TimeOutHandler mTimeOutHandler;
	
	/**
	 * Milliseconds; used as the connect, read or socket timeout on most connections
	 * (isNotAvaiableAlbum uses 2000 instead).
	 */
	private static int TIME_OUT = 15000;
	/**
	 * Base of every feed request: the user name, then an optional album path and query, are
	 * appended directly.
	 */
	public static final String API_PICASA_PREFIX = "https://picasaweb.google.com/data/feed/api/user/";
	/**
	 * Plain host used only for the browser links that getPhotoLink builds.
	 */
	private static final String API_REST_HOST = "http://picasaweb.google.com";
	/**
	 * Path part used in the hand-written request line of the raw-socket upload, where the host
	 * goes in a separate Host header.
	 */
	private static final String API_REST_URL = "/data/feed/api/user/";
	
	/**
	 * Static, so it needs no controller instance. The link is host, "/", user name, "/", album
	 * name, "#", photo ID. Each missing piece is logged and yields null instead of a partial link.
	 */
	public static String getPhotoLink(String userName, PicasaPhotoInfo info) {
		if (userName == null) {
			Log.e(TAG, "getPhotoLink->user id is null");
			return null;
		}
		
		if (info == null) {
			Log.e(TAG, "getPhotoLink->picasaInfo is null");
			return null;
		}
		
		String photoID = info.getPhotoID();
		if (photoID == null) {
			Log.e(TAG, "getPhotoLink->picasa photo id is null");
			return null;
		}
		
		PicasaAlbumInfo albumInfo = info.getAlbumInfo();
		if (albumInfo == null) {
			Log.e(TAG, "getPhotoLink->albumInfo is null");
			return null;
		}
		if (albumInfo.getAlbumName() == null) {
			Log.e(TAG, "getPhotoLink->album name is null");
			return null;
		}
		
		return API_REST_HOST + "/" + userName + "/" + 
							albumInfo.getAlbumName() + "#" + photoID;
	}
	
	public PicasaController(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Same as the context-only constructor, but also installs the timeout handler used around
	 * album and photo fetches.
	 */
	public PicasaController(Context c,TimeOutHandler hander) {
		super();
		this.context = c;
		setTimeOutHandler(hander);
	}

	public void setTimeOutHandler(TimeOutHandler hander) {
		this.mTimeOutHandler = hander;
	}
	
	/**
	 * Aborts only the last request stored in httpget; it does nothing before any HttpClient fetch
	 * has run.
	 */
	public void abortConnect() {
		if(httpget!=null) {
			Log.i(TAG, "Abort Connection now!!!");
			httpget.abort();	
		}
	}

	/**
	 * The flag is only read for logging, and executeHttpConnection clears it again before each
	 * fetch.
	 */
	public void setCancelParse(boolean isStop) {
		this.mStopParse = isStop;
	}

	/**
	 * A non-null auth token marks the signed-in owner, so the owner update is used; accounts
	 * without a token are updated as friends. A failed open is only printed, and the update is
	 * still attempted.
	 */
	@Override
	public boolean updateAccount(PicasaAccount account) {
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean isOK  = false;
		if (account.getAuth() != null)
			isOK = db.updateUserAccount(account);
		else
			isOK = db.updateFriendAccount(account);
		
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}

	/**
	 * Turns each row of the "new photos" cursor into a PicasaPhotoInfo with a nested album holding
	 * the same album ID and name. It returns null for a null or empty user name and for a null
	 * cursor. An exception during the loop is printed and leaves the rows already added in the
	 * list.
	 */
	@Override
	public PicasaPhotoList getTheNewestPhotoInfoList(String user_name) {
		PicasaDB db = null;
		PicasaPhotoList photoList = null;
		Cursor cursor = null;
		if (user_name != null && !user_name.equals("")){
			photoList = new PicasaPhotoList();
			try {
				db = new PicasaDB(context);
				db.open();
				cursor = db.getPhotosNewCursor(user_name);
				if (cursor != null){
					// The do-while reads the current row before calling moveToNext, so the cursor
					// is expected to hold at least one row.
					cursor.moveToFirst();
					do{
						int photoID = cursor.getColumnIndex("photo_id");
						int albumID = cursor.getColumnIndex("album_id");
						int albumName = cursor.getColumnIndex("album_name");
						String phID = cursor.getString(photoID);
						String albID = cursor.getString(albumID);
						String albName = cursor.getString(albumName);
						 
						PicasaPhotoInfo photo = new PicasaPhotoInfo();
						photo.setPhotoID(phID);
						photo.setAlbumID(albID);
						PicasaAlbumInfo album = new PicasaAlbumInfo();
						album.setAlbumID(albID);
						album.setAlbumName(albName);
						photo.setAlbumInfo(album);
						photoList.add(photo);
					}while(cursor.moveToNext());
				}else
					photoList = null;
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The close sits in its own try so that a failed close, or a null db when
				// construction threw, does not skip closing the cursor.
				try {
					db.close();
				} catch (Exception e) {
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return photoList;
	}
	
	/**
	 * Reads only the first row of the same cursor used by getTheNewestPhotoInfoList. The getCount
	 * check makes an empty result return null rather than failing on the read.
	 */
	@Override
	public PicasaPhotoInfo getTheNewestPhotoInfo(String user_name) {
		PicasaDB db = null;
		PicasaPhotoInfo photo = null;
		Cursor cursor = null;
		if (user_name != null && !user_name.equals("")){
			try {
				db = new PicasaDB(context);
				db.open();
				cursor = db.getPhotosNewCursor(user_name);
				if (cursor != null && cursor.getCount()!=0){
					Log.d(TAG, "size = "+ cursor.getCount());
					cursor.moveToFirst();
					int photoID = cursor.getColumnIndex("photo_id");
					int albumID = cursor.getColumnIndex("album_id");
					int albumName = cursor.getColumnIndex("album_name");
					String phID = cursor.getString(photoID);
					String albID = cursor.getString(albumID);
					String albName = cursor.getString(albumName);
					 
					photo = new PicasaPhotoInfo();
					photo.setPhotoID(phID);
					photo.setAlbumID(albID);
					PicasaAlbumInfo album = new PicasaAlbumInfo();
					album.setAlbumID(albID);
					album.setAlbumName(albName);
					photo.setAlbumInfo(album);
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
				}
				
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return photo;
	}

	/**
	 * Null or empty arguments return false without touching the database; otherwise the database's
	 * own delete result is returned.
	 */
	@Override
	public boolean deletePhotoNew(String user_name, String photo_id) {
		PicasaDB db = null;
		boolean isDelete = false;
		if (user_name != null && !user_name.equals("")){
			if (photo_id != null && !photo_id.equals("")){
				try {
					db = new PicasaDB(context);
					db.open();
					isDelete = db.deletePhotoNew(user_name, photo_id);
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						db.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return isDelete;
	}
	
	/**
	 * Removes every "new photo" row for the user; an empty user name returns false without opening
	 * the database.
	 */
	@Override
	public boolean deletePhotosNew(String user_name) {
		PicasaDB db = null;
		boolean isDelete = false;
		if (user_name != null && !user_name.equals(""))
		{
			try {
				db = new PicasaDB(context);
				db.open();
				isDelete = db.deletePhotosNew(user_name);
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
		return isDelete;
	}

	/**
	 * The count is the row count of the photo-ID cursor; 0 covers an empty name, no rows and any
	 * failure alike.
	 */
	@Override
	public int countPhotosNew(String user_name) {
		PicasaDB db = null;
		int countNew = 0;
		Cursor cursor = null;
		if (user_name != null && !user_name.equals(""))
		{
			try {
				db = new PicasaDB(context);
				db.open();
				cursor = db.getPhotoIdsNewCursor(user_name);
				if (cursor != null){
					countNew = cursor.getCount();
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.close();
				} catch (Exception e) {
				}
				
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return countNew;
	}

	/**
	 * Works as an upsert: any existing row for the same user and photo is deleted first, so
	 * inserting the same photo twice leaves one row.
	 */
	@Override
	public boolean insertPhotoNew(String user_name, String photo_id, String publishDate, String albumID, String albumName) {
		PicasaDB db = null;
		boolean isInsert = false;
		if (user_name != null && !user_name.equals("")){
			if (photo_id != null && !photo_id.equals("")){
				try {
					db = new PicasaDB(context);
					db.open();
					
					// The delete result is only logged, since it is false when there was no
					// earlier row to remove.
					isInsert = db.deletePhotoNew(user_name, photo_id);
					if ( !isInsert )
						Log.e(TAG, "delete photo="+photo_id+" is fail");
					else
						Log.i(TAG, "delete photo="+photo_id+" is OK");
					
					// Overwrites the delete result, so the method reports only whether the insert
					// succeeded.
					isInsert = db.insertPhotoNew(user_name, photo_id, publishDate, albumID, albumName);
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						db.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return isInsert;
	}
	
	/**
	 * Scans all accounts and returns the first row whose auth column is non-null, which is the
	 * owner account; friend rows are skipped. Returns null when there is no such row or the query
	 * fails.
	 */
	@Override
	public PicasaAccount getUserAccount() throws Exception {
		PicasaDB db = null;
		Cursor cursor = null;
		try {
			db = new PicasaDB(context);
			db.open();
			cursor = db.getAllAccounts();
			if (cursor != null) {
				boolean isFirst = cursor.moveToFirst();
				if (isFirst) {
					PicasaAccount acc;
					do {
						acc = new PicasaAccount();
						acc.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
						acc.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
						// Passwords are stored encrypted as Base64 and decrypted on every read.
						acc.setPassWord(EncryptionHelper.getInstance().decryptBase64ToString(cursor.getString(cursor.getColumnIndex("user_pass"))));
						acc.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
						acc.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
						acc.setDisplayName(cursor.getString(cursor.getColumnIndex("full_name")));
						acc.setSelectedInt(cursor.getInt(cursor.getColumnIndex("selected")));
						// Stored as epoch milliseconds; a null column reads as 0, which becomes
						// the epoch date.
						long date = cursor.getLong(cursor.getColumnIndex("last_date"));
						acc.setLastDatePhoto(new Date(date));
						String auth = cursor.getString(cursor.getColumnIndex("auth"));
						acc.setAuth(auth);
						int selected_for_user_list = cursor.getInt(cursor.getColumnIndex("selected_for_user_list"));
						acc.setSelectedForUserList(selected_for_user_list == 1 ? true:false);
						if (acc.getAuth() != null)
							return acc;
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	@Override
	public PicasaAccount getAccount() {
		return null;
	}

	/**
	 * Collects only rows whose auth column is null, which are friend accounts, so the owner never
	 * appears here. Friends are returned without an auth token set.
	 */
	@Override
	public ArrayList<PicasaAccount> getAccountList() throws Exception {
		ArrayList<PicasaAccount> array = new ArrayList<PicasaAccount>();
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Cursor cursor = db.getAllAccounts();

		if (cursor != null && cursor.moveToFirst()) {
			PicasaAccount acc;
			do {
				acc = new PicasaAccount();
				acc.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
				acc.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				acc.setPassWord(EncryptionHelper.getInstance().decryptBase64ToString(cursor.getString(cursor.getColumnIndex("user_pass"))));
				acc.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
				acc.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
				acc.setDisplayName(cursor.getString(cursor.getColumnIndex("full_name")));
				acc.setSelectedInt(cursor.getInt(cursor.getColumnIndex("selected")));
				long date = cursor.getLong(cursor.getColumnIndex("last_date"));
				acc.setLastDatePhoto(new Date(date));
				String auth = cursor.getString(cursor.getColumnIndex("auth"));
				int selected_for_user_list = cursor.getInt(cursor.getColumnIndex("selected_for_user_list"));
				acc.setSelectedForUserList(selected_for_user_list == 1 ? true:false);
				if (auth == null)
					array.add(acc);
			} while (cursor.moveToNext());
		}

		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A close failure is rethrown, and the finally block still closes the cursor first.
			throw e;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return array;
	}

	/**
	 * Returns every account in the user list, owner and friends together. It keeps at most one
	 * kind selected: if the owner is selected, a selected friend is cleared in the returned
	 * objects. Nothing is written back to the database.
	 */
	@Override
	public ArrayList<PicasaAccount> getAccountsInUserList() throws Exception {
		ArrayList<PicasaAccount> array = new ArrayList<PicasaAccount>();
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Cursor cursor = db.getAccountsInUserList();
		boolean isHaveOwner = false;
		PicasaAccount acc;
		PicasaAccount preSelectedAcc = null;
		if (cursor != null && cursor.moveToFirst()) {
			Log.d(TAG, "start parse user in list, size="+cursor.getCount());
			do {
				acc = new PicasaAccount();
				acc.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
				acc.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				acc.setPassWord(EncryptionHelper.getInstance().decryptBase64ToString(cursor.getString(cursor.getColumnIndex("user_pass"))));
				acc.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
				acc.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
				acc.setDisplayName(cursor.getString(cursor.getColumnIndex("full_name")));
				acc.setSelectedInt(cursor.getInt(cursor.getColumnIndex("selected")));
				long date = cursor.getLong(cursor.getColumnIndex("last_date"));
				acc.setLastDatePhoto(new Date(date));
				String auth = cursor.getString(cursor.getColumnIndex("auth"));
				acc.setAuth(auth);
				int selected_for_user_list = cursor.getInt(cursor.getColumnIndex("selected_for_user_list"));
				acc.setSelectedForUserList(selected_for_user_list == 1 ? true:false);
				
				// không để xảy ra trường hợp một lúc có friend và owner
				if (acc.isSelected() && acc.getAuth() == null){
					preSelectedAcc = acc;
					if (isHaveOwner) {
						acc.setSelected(false);
					}
				}
				if (acc.getAuth() != null && acc.isSelected()){
					if (preSelectedAcc != null){
						preSelectedAcc.setSelected(false);
					}
					isHaveOwner = true;
				}
				
				array.add(acc);
			} while (cursor.moveToNext());
		}

		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		Log.d(TAG, "get user account in user list OK, size="+array.size());
		return array;
	}

	/**
	 * Unlike most methods here, an open failure is rethrown; close runs in finally even when the
	 * delete throws.
	 */
	@Override
	public boolean deleteAllAccount() throws Exception {
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		try {
			return db.deleteAllRecord();
		} finally {
			db.close();
		}
	}

	/**
	 * Fetches the user's public feed with no Authorization header and lets the parser build a
	 * PicasaAccount from it. Every failure is logged and rethrown, and the database is closed in
	 * the outer finally.
	 */
	@Override
	public PicasaAccount searchFriends(String userName) throws Exception {
		String urlInput = API_PICASA_PREFIX + userName;

		PicasaAccount picasaAcc = null;
		PicasaDB db = new PicasaDB(context);
		try {
			URL url = null;
			try {
				url = new URL(urlInput);
			} catch (MalformedURLException e) {
				Log.e(TAG, "searchFriends->MalformedURLException error, search user fails.");
				throw e;
			} catch (Exception e) {
				Log.e(TAG, "searchFriends->Exception error, search user fails.");
				throw e;
			}

			URLConnection ucon = null;
			try {
				ucon = url.openConnection();
				// Only the connect timeout is set here; the read has no explicit timeout.
				ucon.setConnectTimeout(TIME_OUT);

				db.open();
				InputStream in = ucon.getInputStream();
				try {
					picasaAcc = PicasaParser.parserXML(in,userName);
				} finally {
					in.close();
				}
			} catch (MalformedURLException e) {
				Log.e(TAG, "searchFriends->MalformedURLException error, search user fails.");
				throw e;
			} catch (FileNotFoundException e) {
				Log.e(TAG, "searchFriends->FileNotFoundException error, search user fails.");
				throw e;
			} catch (Exception e) {
				Log.e(TAG, "searchFriends->Exception error, search user fails.");
				throw e;
			}
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return picasaAcc;
	}

	/**
	 * Before saving, it asks the feed for the newest photo's publish date and stores it both as a
	 * Date and as a millisecond string. A failure of that lookup is printed and the account is
	 * still saved with its existing dates.
	 */
	@Override
	public boolean addUserAccount(PicasaAccount account) {
		// update last photo published date
		try {
			String userName = account.getUserName();
			String auth = account.getAuth();
			Date lastPhotoPublished = getLastPublishedDateOfPhoto(userName, auth);
			if (lastPhotoPublished != null) {
				account.setLastDatePhoto(lastPhotoPublished);
				account.setUpdateDate(String.valueOf(lastPhotoPublished.getTime()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// add the account information into the database
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		
		// Attempted even if open failed above; the result of the add is returned unless close
		// throws.
		boolean result = db.addUserAccount(account);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Log.d(TAG, "Add user acc result = "+result);
		return result;
	}

	/**
	 * Same date lookup as addUserAccount, then a friend insert. The returned value depends only on
	 * whether close succeeded; the insert's result is not inspected.
	 */
	@Override
	public boolean addFriendAccount(PicasaAccount account) {
		// update last photo published date
		try {
			String userName = account.getUserName();
			String auth = account.getAuth();
			Date lastPhotoPublished = getLastPublishedDateOfPhoto(userName, auth);
			if (lastPhotoPublished != null) {
				account.setLastDatePhoto(lastPhotoPublished);
				account.setUpdateDate(String.valueOf(lastPhotoPublished.getTime()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// add the account information into the database
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		
		db.addFriendAccount(account);
		boolean result = true;
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	/**
	 * Sends the credentials to the ClientLogin endpoint and returns the token found after "Auth="
	 * in the response. Blank or whitespace-only credentials return null without any request. Any
	 * failure is logged and rethrown to the caller.
	 */
	public String getAuthenticationString(String username, String password)
			throws FileNotFoundException, Exception {
		String Auth = null;
		try {
			if (username.trim().length() == 0 || password.trim().length() == 0) {
				return null;
			}
			// Both values are URL-encoded so characters such as "&" or "+" in an e-mail or
			// password cannot break the query string.
			String Url = "https://www.google.com/accounts/ClientLogin?"
					+ "accountType=GOOGLE&" + "Email=" + URLEncoder.encode(username, "UTF-8") + "&Passwd="
					+ URLEncoder.encode(password, "UTF-8") + "&service=lh2&source=PicasaAccountSetting";
			HttpsURLConnection con = (HttpsURLConnection) new URL(Url).openConnection();
			con.setReadTimeout(TIME_OUT);
			con.setDoOutput(true);
			con.connect();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String output = null;
			StringBuffer sb = new StringBuffer();
			try {
				while ((output = br.readLine()) != null)
					sb.append(output);
			} finally {
				br.close();
			}

			output = sb.toString();
			// Lines are joined without separators, so the token runs from just past "Auth=" to the
			// end of the response. Example: "SID=aLSID=bAuth=xyz" gives "xyz". No "Auth=" at all
			// returns null.
			Integer row = output.indexOf("Auth=");
			if (row != -1)
				Auth = output.substring(row + 5);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "getAuthenticationString->FileNotFoundException, wrong username or password.");
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "getAuthenticationString->Exception, get authentication error.");
			throw e;
		}

		return Auth;
	}

	@Override
	public boolean addAccount(PicasaAccount account) {
		return false;
	}

	/**
	 * Downloads an image and wraps it as a Drawable; any failure returns null. The second argument
	 * of createFromStream is only a source label.
	 */
	private static Drawable parseThumbnail(String urlThumb) {
		Drawable d = null;
		try {
			InputStream is = (InputStream) new URL(urlThumb)
					.getContent();
			d = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Deletes by user ID only. An open failure or a close failure both yield false.
	 */
	@Override
	public boolean deleteAccount(PicasaAccount account) {
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		boolean result = db.deleteAccount(account.getUserID());

		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	/**
	 * Removes the owner account, passing the whole account to the database layer; open and close
	 * failures yield false.
	 */
	@Override
	public boolean deleteUserAccount(PicasaAccount account) {
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		boolean result = db.deleteUserAccount(account);

		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		Log.d(TAG, "delete owner account OK, result->"+result);
		return result;
	}

	/**
	 * Same open and close handling as deleteUserAccount, for a friend row.
	 */
	@Override
	public boolean deleteFriendAccount(PicasaAccount account) {
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		boolean result = db.deleteFriendAccount(account);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		Log.d(TAG, "delete owner account OK, result->"+result);
		return result;
	}

	/**
	 * Precedence: the owner wins if its selected flag is 1, otherwise the first friend with
	 * selected == 1 is returned in cursor order. Returns null when nothing is selected. Both
	 * lookups run before either result is checked.
	 */
	@Override
	public PicasaAccount getSelectedAccount() throws Exception {
		PicasaAccount selectedAcc = getUserAccount();
		ArrayList<PicasaAccount> listFriends = getAccountList();
		
		if (selectedAcc != null) {
			int selected = selectedAcc.getSelectedInt();
			if (selected == 1) {
				return selectedAcc;
			}
		}
		
		if (listFriends.size() > 0) {
			for (int i = 0; i < listFriends.size(); i++) {
				PicasaAccount tempAcc = listFriends.get(i);
				if (tempAcc != null) {
					int selected = tempAcc.getSelectedInt();
					if (selected == 1) {
						selectedAcc = tempAcc;
						return selectedAcc;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Scans every row of the user list, without stopping early, and reports whether any has
	 * selected == 1. A failed open is printed, and the query still runs.
	 */
	public boolean checkAnySelectedAccountInList() throws Exception{
		PicasaDB db = new PicasaDB(context);
		try {
			db.open();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		Cursor cursor = db.getAccountsInUserList();
		boolean isExist = false;
		if(cursor!=null && cursor.moveToFirst()){
			do{
				if (cursor.getInt(cursor.getColumnIndex("selected")) == 1){
					isExist = true;
				}
			}while(cursor.moveToNext());
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return isExist;
	}

	/**
	 * Authenticated GData v2 request for the owner's album list, parsed as an upload album list.
	 * Any failure is printed and returns null.
	 */
	@Override
	public PicasaAlbumList requestAlbumList(PicasaAccount acc) {
		String urlBrowse = API_PICASA_PREFIX + acc.getUserName();
		PicasaAlbumList list = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlBrowse).openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(TIME_OUT);
			// The ClientLogin token goes in a "GoogleLogin auth=" header; requests without it only
			// see public data.
			conn.setRequestProperty("Authorization", "GoogleLogin auth=" + acc.getAuth());
			conn.setRequestProperty("GData-Version", "2");
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.connect();
			InputStream i = conn.getInputStream();
			try {
				list = PicasaParser.parseUploadAlbumList(i);
			} finally {
				i.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Builds the Atom entry that creates an album. The name and description sit in CDATA sections,
	 * so characters like "<" or "&" in them need no escaping. The timestamp is the current time in
	 * milliseconds.
	 */
	@Override
	public String getPostedXMLString(PicasaAlbumInfo album) throws Exception {
		Calendar c = Calendar.getInstance();
		String enter = "\r\n";
		String time = String.valueOf(c.getTimeInMillis());
		
    	String POST = "<entry xmlns='http://www.w3.org/2005/Atom'" + enter;	
		POST += "xmlns:media='http://search.yahoo.com/mrss/'" + enter;
		POST += "xmlns:gphoto='http://schemas.google.com/photos/2007'>" + enter;
		POST += "<title type='text'><![CDATA[" + album.getAlbumName() + "]]></title>" + enter;	
		POST += "<summary type='text'><![CDATA[" + album.getDescription() + "]]></summary>" + enter;	
		POST += "<gphoto:location></gphoto:location>" + enter;	
		POST += "<gphoto:access>" + album.getAccess() + "</gphoto:access>" + enter;		
		POST += "<gphoto:timestamp>" + time + "</gphoto:timestamp>" +  enter;		
		POST += "<media:group>" + enter;	
		POST += "<media:keywords></media:keywords>" + enter;	
		POST += "</media:group>" + enter;	
		POST += "<category scheme='http://schemas.google.com/g/2005#kind'" + enter;	
		POST += "term='http://schemas.google.com/photos/2007#album'></category>" + enter;
		POST += "</entry>";
		
		return POST;
	}
	
	/**
	 * POSTs the album entry and, on a 201 response, returns an album holding the new ID parsed
	 * from the reply and the requested name. Any other status or any exception returns null.
	 */
	@Override
	public PicasaAlbumInfo postNewAlbumXML(PicasaAlbumInfo info, PicasaAccount acc) throws Exception {
		PicasaAlbumInfo newAlbum = null;
		String urlString = API_PICASA_PREFIX + acc.getUserName();
		
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/atom+xml; charset=UTF-8");
            conn.setRequestProperty("Authorization", "GoogleLogin auth=" + acc.getAuth());
            
            Calendar c = Calendar.getInstance();
			String time = String.valueOf(c.getTimeInMillis());
			
			String POST = getPostedXMLString(info);
			byte[] bytes = POST.getBytes("UTF-8");
			Log.d(TAG, "get bytes :" + bytes.length);
			// The length is the UTF-8 byte count, not the character count, so names with non-ASCII
			// characters are sent with the right length.
			conn.setRequestProperty("Content-Length", "" + bytes.length);
            DataOutputStream data = new DataOutputStream(conn.getOutputStream());
            data.write(bytes);
            data.flush();
            data.close();
            
            // getInputStream throws for error statuses, so non-2xx replies end in the catch block
            // and return null before the code below is reached.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            
            String line = null;
            StringBuilder responeXML = new StringBuilder();
            while((line = reader.readLine()) != null) {
            	responeXML.toString();
            	responeXML.append(line + "\n");
            }
            Log.d(TAG, "returned xml from Picasa :" + responeXML.toString());
            int responseCode = conn.getResponseCode();
            Log.d(TAG, 201 + (responseCode + ""));
            // 201 Created is the only status treated as success; other 2xx codes also return null.
            if (responseCode == 201) {
            	newAlbum = parseAlbum(responeXML.toString());
            	// parseAlbum fills in only the ID, so the name is copied from the request.
            	newAlbum.setAlbumName(info.getAlbumName());
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newAlbum;
	}
	
	/**
	 * Parses an Atom response and returns an album whose ID is taken from the gphoto:id element.
	 * If several entries or ids exist, the last one read wins; with none, the ID stays unset.
	 */
	public PicasaAlbumInfo parseAlbum(String response) throws ParserConfigurationException, SAXException, IOException {
		PicasaAlbumInfo album = new PicasaAlbumInfo();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource inStream = new InputSource();
		inStream.setCharacterStream(new StringReader(response));
		Document doc = db.parse(inStream);
		NodeList records = doc.getElementsByTagName("entry");
		for (int i = 0; i < records.getLength(); i++) {
			Node node = records.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element entryElement = (Element) node;
				
				// get the album's id
				NodeList idNode = entryElement.getElementsByTagName("gphoto:id");
				for (int j = 0; j < idNode.getLength(); j++) {
					if (idNode.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) idNode.item(j);
						album.setAlbumID(element.getFirstChild().getNodeValue());
						System.out.println("Name = " + element.getFirstChild().getNodeValue().trim());
					}
				}
			}
		}
		return album;
	}
	
	/**
	 * Returns the text of the element's first child when it is a text or CDATA node, and ""
	 * otherwise, including when there are no children.
	 */
	private String getCharacterDataFromElement(Element e) {
	    Node child = e.getFirstChild();
	    if (child instanceof CharacterData) {
	      CharacterData cd = (CharacterData) child;
	      return cd.getData();
	    }
	    return "";
	}
	
	private void parseNewAlbumXML(String info) {
		
	}

	/**
	 * Fetches the album list with extra fields such as access, photo counts, summary and
	 * thumbnail. The timeout counter runs from before the request until the response arrives. If
	 * the handler reports a timeout by then, parsing is skipped and an empty list is returned. Out
	 * of memory returns null, and an HTTP error status is turned into FileNotFoundException.
	 */
	@Override
	public PicasaAlbumList getAlbumList(PicasaAccount acc) throws FileNotFoundException, Exception {
		if (mTimeOutHandler != null) {
			Log.i(TAG, "start TimeOutCounter");
			mTimeOutHandler.startTimeOutCounter();
		}
		
		String userName = acc.getUserName();
		String authString = acc.getAuth();
		Log.i(TAG, "--Begin--getAlbumList()");
		
		String urlGetMoreAttributes = API_PICASA_PREFIX + userName 
				+ "?kind=album&v=2.0&fields=entry(gphoto:id,title,gphoto:access,gphoto:numphotos,gphoto:numphotosremaining,summary,media:group(media:thumbnail))";
		InputStream is = null;
		PicasaAlbumList listAlbum = new PicasaAlbumList();
		try {
			HttpClient client = new DefaultHttpClient();
			// Spaces, for example in a user name, are encoded because HttpGet rejects a URI
			// containing raw spaces.
			String strGet = urlGetMoreAttributes.replace(" ", "%20");
			httpget = new HttpGet(strGet);
			if (!TextUtils.isEmpty(authString))
				httpget.addHeader("Authorization", "GoogleLogin auth=" + authString);

			ResponseHandler<String> handler = new BasicResponseHandler();
			// BasicResponseHandler returns the body as a string for 2xx statuses and throws
			// HttpResponseException for statuses of 300 and above, which the catch below converts.
			// The whole body is held in memory and then wrapped as a stream for the parser.
			String response = client.execute(httpget, handler);
			is = new ByteArrayInputStream(response.getBytes());
			Log.i(TAG, "--begin parse inputstream");
			
			if (mTimeOutHandler != null) {
				// Timed out: listAlbum keeps the empty list created above. The counter is stopped
				// on both branches.
				if (mTimeOutHandler.isTimeOut()) {
				} else {
					Log.i(TAG, "stop TimeOutCounter");
					mTimeOutHandler.stopTimeOutCounter();
					listAlbum = PicasaParser.parseAlbumList(is, mTimeOutHandler);
				}
				mTimeOutHandler.stopTimeOutCounter();
			}else{
				listAlbum = PicasaParser.parseAlbumList(is, mTimeOutHandler);
			}
		} catch (OutOfMemoryError ee) {
			Log.d(TAG, "PICASA -> with error = " + ee.toString());
			System.gc();
			ee.printStackTrace();
			Log.e(TAG, "Finally stop time out");
			if (mTimeOutHandler!= null) {
				mTimeOutHandler.stopTimeOutCounter();
			}
			return null;
		} catch (HttpResponseException e) {
			Log.d(TAG, "FileNotFoundException -> with error = " + e.toString());
			e.printStackTrace();
			Log.e(TAG, "Finally stop time out");
			if (mTimeOutHandler!= null) {
				mTimeOutHandler.stopTimeOutCounter();
			}
			throw new FileNotFoundException();
		} finally {
			if (is != null) {
				try {
					Log.i(TAG, "CLOSE InputStream");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(TAG, "--End--getAlbumList()");
		return listAlbum;
	}

	/**
	 * Fetches one page of an album's photos. The feed's start-index begins at 1, so minStart == 0
	 * returns an empty list without any request. Example: quantity 50, minStart 51 asks for photos
	 * 51 to 100. A SocketException returns null.
	 */
	@Override
	public PicasaPhotoList getPhotoInAlbumStartIndex(String altumID, PicasaAccount acc, 
			int minStart, int quantity) {
		PicasaPhotoList listPhotos;
		if (minStart == 0){
			listPhotos = new PicasaPhotoList();
		}else{
			Log.d(TAG, "--Begin--getPhotoInAlbum()");
			String urlGetMoreAttributes = API_PICASA_PREFIX + acc.getUserName() + "/albumid/"
					+ altumID + "?kind=photo&imgmax=d&max-results=" + quantity +"&start-index=" + minStart;

			try {
				listPhotos  = executeHttpConnection(acc.getAuth(), urlGetMoreAttributes);
			} catch (SocketException e) {
				e.printStackTrace();
				listPhotos  = null;
			}
		}

		return listPhotos;
	}

	/**
	 * Fetches up to 1000 photos of an album with a reduced field set, using the same timeout and
	 * error handling as getAlbumList: skip parsing on timeout, null on out of memory, and
	 * FileNotFoundException for an HTTP error status. The album info is passed to the parser along
	 * with the stream.
	 */
	@Override
	public PicasaPhotoList getPhotoInAlbum(String altumID,
			PicasaAccount acc, PicasaAlbumInfo pif) throws FileNotFoundException, Exception {
		Log.i(TAG, "getPhotoInAlbum:parse by partial");
		// max-results=1000 is the only limit, so larger albums are cut at 1000 photos.
		String urlGetMoreAttributes = API_PICASA_PREFIX + acc.getUserName() + "/albumid/"
				+ altumID
				+ "?kind=photo&imgmax=d&&v=2.0&fields=entry(gphoto:videostatus,gphoto:id,title,summary,gphoto:access,gphoto:timestamp,gphoto:size,gphoto:width,gphoto:height,content,media:group(media:thumbnail,media:title),georss:where,exif:tags(exif:time),published)&max-results=1000";
		InputStream is = null;
		PicasaPhotoList listPhoto = new PicasaPhotoList();
		String authString = acc.getAuth();
		try {
			if (mTimeOutHandler != null) {
				Log.i(TAG, "start TimeOutCounter");
				mTimeOutHandler.startTimeOutCounter();
			}
			HttpClient client = new DefaultHttpClient();
			String strGet = urlGetMoreAttributes.replace(" ", "%20");
			httpget = new HttpGet(strGet);
			if (!TextUtils.isEmpty(authString))
				httpget.addHeader("Authorization", "GoogleLogin auth=" + authString);

			ResponseHandler<String> handler = new BasicResponseHandler();
			String response = client.execute(httpget, handler);
			is = new ByteArrayInputStream(response.getBytes());
	
			Log.i(TAG, "start parser now---");
			if (mTimeOutHandler != null) {
				if (mTimeOutHandler.isTimeOut()) {
					
				} else {
					Log.i(TAG, "stop TimeOutCounter");
					mTimeOutHandler.stopTimeOutCounter();
					listPhoto = PicasaParser.parsePhotosInAlbum(is, mTimeOutHandler, pif);
				}
				mTimeOutHandler.stopTimeOutCounter();
			}else{
				listPhoto = PicasaParser.parsePhotosInAlbum(is, null, pif);
			}
		} catch (OutOfMemoryError ee) {
			Log.d(TAG, "PICASA -> with error = " + ee.toString());
			System.gc();
			ee.printStackTrace();
			Log.e(TAG, "Finally stop time out");
			if (mTimeOutHandler!= null) {
				mTimeOutHandler.stopTimeOutCounter();
			}
			return null;
		} catch (HttpResponseException e) {
			Log.d(TAG, "FileNotFoundException -> with error = " + e.toString());
			e.printStackTrace();
			Log.e(TAG, "Finally stop time out");
			if (mTimeOutHandler!= null) {
				mTimeOutHandler.stopTimeOutCounter();
			}
			throw new FileNotFoundException();
		} finally {
			if (is != null) {
				try {
					Log.i(TAG, "CLOSE InputStream");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return listPhoto;
	}
	
	/**
	 * Fetches a page of the user's photos across all albums; see executeHttpConnection for how
	 * failures map to null or an empty list.
	 */
	@Override
	public PicasaPhotoList getAllPhotoStartIndex(PicasaAccount acc, int start_index, int pic_max){
		PicasaPhotoList listPhotos;
		Log.d(TAG, "--Begin--getAllPhotoStartIndex()--startindex="+start_index+", max="+pic_max);
		String urlGetMoreAttributes = API_PICASA_PREFIX + acc.getUserName() 
				+ "?kind=photo&imgmax=d&max-results=" + pic_max +"&start-index=" + start_index;
		
		try {
			listPhotos = executeHttpConnection(acc.getAuth(), urlGetMoreAttributes);
		} catch (SocketException e) {
			e.printStackTrace();
			listPhotos = null;
		}
		return listPhotos;
	}
	
	/**
	 * Requests only 5 entries, since the total is read from the feed by parseTotalPhotos and not
	 * by counting entries. Every failure is logged and returns 0, so callers cannot tell an error
	 * from an empty album.
	 */
	@Override
	public int getTotalPhotosInAlbumString(String albumID, PicasaAccount acc) {
		int totalPhoto = 0;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		InputSource input = null;
		String authString = acc.getAuth();
		String constructURL = API_PICASA_PREFIX + acc.getUserName() + "/albumid/"
				+ albumID + "?kind=photo&imgmax=d&max-results=5";
		try {
			connection = (HttpURLConnection) new URL(constructURL).openConnection();
			connection.setRequestMethod("GET");
			if (!TextUtils.isEmpty(authString))
				connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authString);
			connection.setRequestProperty("GData-Version", "2");
			connection.setDoOutput(true);
			connection.setReadTimeout(TIME_OUT);
			connection.connect();

			inputStream = connection.getInputStream();
			input = new InputSource(inputStream);
			totalPhoto = PicasaParser.parseTotalPhotos(input);
		}catch(MalformedURLException oo){
			Log.d(TAG, "PICASA -> with error = " + oo.toString());
			oo.printStackTrace();
		} catch(OutOfMemoryError ee) {
			Log.d(TAG, "PICASA -> with error = " + ee.toString());
			System.gc();
			ee.printStackTrace();
		}catch(SocketTimeoutException st){
			Log.d(TAG, "PICASA -> with error = " + st.toString());
			st.printStackTrace();
		}catch(IOException io){
			Log.d(TAG, "PICASA -> with error = " + io.toString());
			io.printStackTrace();
		}catch(Exception ex){
			Log.d(TAG, "PICASA -> with error = " + ex.toString());
			ex.printStackTrace();
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
			if(inputStream != null) {
		      try {
		      	Log.i(TAG, "CLOSE InputStream");
		      	inputStream.close();
		      } catch (Exception e) {
		        e.printStackTrace();
		      }
		    }
			// Drops the InputSource's reference to the closed stream.
			if(input !=null)
				input.setByteStream(null);
		}
		return totalPhoto;
	}
	/**
	 * Same approach as getTotalPhotosInAlbumString, but for the whole user feed, with the same
	 * 0-on-failure result.
	 */
	@Override
	public int getTotalPhotos(PicasaAccount acc) {
		int totalPhoto = 0;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		InputSource input = null;
		String authString = acc.getAuth();
		String constructURL = API_PICASA_PREFIX + acc.getUserName()
				+ "?kind=photo&max-results=5";
		try {
			connection = (HttpURLConnection) new URL(constructURL).openConnection();
			connection.setRequestMethod("GET");
			if (!TextUtils.isEmpty(authString))
				connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authString);
			connection.setRequestProperty("GData-Version", "2");
			connection.setDoOutput(true);
			connection.setReadTimeout(TIME_OUT);
			connection.connect();

			inputStream = connection.getInputStream();
			
			input = new InputSource(inputStream);
			totalPhoto = PicasaParser.parseTotalPhotos(input);
		}catch(MalformedURLException oo){
			Log.d(TAG, "PICASA -> with error = " + oo.toString());
			oo.printStackTrace();
		} catch(OutOfMemoryError ee) {
			Log.d(TAG, "PICASA -> with error = " + ee.toString());
			System.gc();
			ee.printStackTrace();
		}catch(SocketTimeoutException st){
			Log.d(TAG, "PICASA -> with error = " + st.toString());
			st.printStackTrace();
		}catch(IOException io){
			Log.d(TAG, "PICASA -> with error = " + io.toString());
			io.printStackTrace();
		}catch(Exception ex){
			Log.d(TAG, "PICASA -> with error = " + ex.toString());
			ex.printStackTrace();
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
			if(inputStream != null) {
		      try {
		    	  if(input!=null){
		    		  input.setByteStream(null);
		    	  }
		      	Log.i(TAG, "CLOSE InputStream");
		      	inputStream.close();
		      } catch (Exception e) {
		        e.printStackTrace();
		      }
		    }
		} 
		
		return totalPhoto;
	}

	
	/**
	 * Returns normally when the album can be read and throws otherwise, for example when the album
	 * is missing or private. Only one ID field of one entry is requested, with a 2-second read
	 * timeout, to keep the check cheap.
	 */
	@Override
	public void isNotAvaiableAlbum(PicasaAccount acc, String albumID) throws FileNotFoundException, SocketException, Exception{
		Log.d(TAG, "getPhotoInAlbum:parse by partial");
		String constructURL = API_PICASA_PREFIX + acc.getUserName()
				+ "/albumid/" + albumID	+ "?kind=photo&v=2.0&fields=entry(gphoto:id)&max-results=1";
		HttpURLConnection connection = (HttpURLConnection) new URL(constructURL).openConnection();
		connection.setRequestMethod("GET");
		String authString = acc.getAuth();
		if (!TextUtils.isEmpty(authString))
			connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authString);
		connection.setRequestProperty("GData-Version", "2");
		connection.setDoOutput(true);
		connection.setReadTimeout(2000);
		try {
			// getInputStream performs the request and throws for error statuses; the body is not
			// needed, so it is closed at once.
			connection.getInputStream().close();
		} finally {
			connection.disconnect();
		}
	}
	
	/**
	 * Shared GET-and-parse for photo feeds. Results by outcome: a parsed list on success, null on
	 * FileNotFoundException, and a new SocketException on socket errors. Malformed URLs, timeouts,
	 * other I/O errors, out of memory and any other exception give an empty list.
	 */
	public PicasaPhotoList executeHttpConnection(String authString, String constructURL) throws SocketException{
		InputStream is = null;
		PicasaPhotoList listPhoto;
		try {
			if (mTimeOutHandler != null)
				mTimeOutHandler.startTimeOutCounter();
			// Clears any earlier cancel request before a new fetch.
			setCancelParse(false);
			HttpURLConnection connection = (HttpURLConnection) new URL(constructURL).openConnection();
			connection.setRequestMethod("GET");
			if (!TextUtils.isEmpty(authString))
				connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authString);
			connection.setRequestProperty("GData-Version", "2");
			connection.setDoOutput(true);

			is = connection.getInputStream();
			if (mTimeOutHandler != null)
				mTimeOutHandler.stopTimeOutCounter();
			// Resets the parser's static stop flag, which stopParser may have left set by an
			// earlier cancel.
			PicasaParser.stopParser(false);
			Log.d(TAG, "Flag stop parse:"+ mStopParse);
			listPhoto = PicasaParser.parsePhotosInAlbum(is, null, null);
			
		} catch (MalformedURLException oo) {
			Log.d(TAG, "PICASA -> with error = " + oo.toString());
			oo.printStackTrace();
			listPhoto = new PicasaPhotoList();
		} catch (OutOfMemoryError ee) {
			Log.d(TAG, "PICASA -> with error = " + ee.toString());
			System.gc();
			ee.printStackTrace();
			listPhoto = new PicasaPhotoList();
		} catch (SocketTimeoutException st) {
			Log.d(TAG, "PICASA -> with error = " + st.toString());
			st.printStackTrace();
			listPhoto = new PicasaPhotoList();
		} catch (SocketException ss) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + ss.toString());
			ss.printStackTrace();
			throw new SocketException();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "FileNotFoundException -> with error = " + e.toString());
			e.printStackTrace();
			listPhoto = null;
		} catch (IOException io) {
			Log.d(TAG, "PICASA -> with error = " + io.toString());
			io.printStackTrace();
			listPhoto = new PicasaPhotoList();
		} catch (Exception ex) {
			Log.d(TAG, "PICASA -> with error = " + ex.toString());
			ex.printStackTrace();
			listPhoto = new PicasaPhotoList();
		} finally {
			if (is != null) {
				try {
					Log.i(TAG, "CLOSE InputStream");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return listPhoto;
	}
	
	/**
	 * Lists the album IDs, then fetches each album's photos in turn and concatenates them. Any
	 * failure on one album aborts the whole search by rethrowing. A null album list gives an empty
	 * result.
	 */
	@Override
	public PicasaPhotoList searchAllPhoto(PicasaAccount acc)
			throws FileNotFoundException, Exception {
		
		Log.d(TAG, "Start searchAllPhoto");
		PicasaAlbumList listID = getListAlbumId(acc);
		PicasaPhotoList listPhotos;
		if (listID == null) {
			listPhotos = new PicasaPhotoList();
		} else {
			listPhotos = new PicasaPhotoList();
			PicasaPhotoList temp;
			for (PicasaAlbumInfo i : listID) {
				String albumID = i.getAlbumID();
				Log.d(TAG, "Get photo in album id:" + albumID);
				try {
					temp = getPhotoInAlbum(albumID, acc, i);
				} catch (FileNotFoundException e) {
					throw e;
				} catch (Exception e) {
					throw e;
				}
				if(temp != null)
					listPhotos.addAll(temp);
			}
		}
		return listPhotos;
	}

	/**
	 * First 1000 photos of the user; start-index 1 is the first entry of the feed.
	 */
	@Override
	public PicasaPhotoList getAllPhoto(PicasaAccount acc) {
		return getAllPhotoStartIndex(acc, 1, 1000);
	}

	/**
	 * Lighter version of getAlbumList that requests only ID and title and uses no timeout counter.
	 * Out of memory returns null, and an HTTP error status becomes FileNotFoundException.
	 */
	private PicasaAlbumList getListAlbumId(PicasaAccount acc)
			throws FileNotFoundException, Exception {
		String userName = acc.getUserName();
		String authString = acc.getAuth();
		Log.i(TAG, "--Begin--getListAlbumId()");
		String urlGetAlbumID = API_PICASA_PREFIX + userName 
				+ "?kind=album&v=2.0&fields=entry(gphoto:id,title)";

		InputStream is = null;
		PicasaAlbumList listAlbum = new PicasaAlbumList();
		try {
			HttpClient client = new DefaultHttpClient();
			String strGet = urlGetAlbumID.replace(" ", "%20");
			httpget = new HttpGet(strGet);
			if (!TextUtils.isEmpty(authString))
				httpget.addHeader("Authorization", "GoogleLogin auth=" + authString);

			ResponseHandler<String> handler = new BasicResponseHandler();
			String response = client.execute(httpget, handler);
			is = new ByteArrayInputStream(response.getBytes());
			listAlbum = PicasaParser.parseAlbumList(is, mTimeOutHandler);

		} catch (OutOfMemoryError ee) {
			Log.d(TAG, "PICASA -> with error = " + ee.toString());
			System.gc();
			ee.printStackTrace();
			return null;
		} catch (HttpResponseException e) {
			Log.d(TAG, "FileNotFoundException -> with error = " + e.toString());
			e.printStackTrace();
			throw new FileNotFoundException();
		} finally {
			if (is != null) {
				try {
					Log.i(TAG, "CLOSE InputStream");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(TAG, "--End--getListAlbumId()");
		return listAlbum;
		
	}
	
	/**
	 * Decodes an image from a URL with the given decode options; an IOException yields null.
	 */
	private Bitmap LoadImage(String URL, BitmapFactory.Options options)
	{
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e1) {
		}
		return bitmap;
	}

	/**
	 * Returns the response stream only for HTTP 200; any other status, or any exception after the
	 * connection is opened, returns null.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException {
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		} catch (Exception ex) {
		}
		return inputStream;
	}
	
	/**
	 * Example: start 512 and total 2048 give 0.25, rounded to 25.
	 */
	private int getPercent(int start, long currentTotal){
		float percentFloat = ((float)start/(float)currentTotal);			
		int percent = Math.round(percentFloat * 100);
		return percent;
	}
	
	/**
	 * Estimates the non-file bytes of a batch by building, for each photo, the same request header
	 * and metadata part that the upload writes, then summing their lengths. The sum is added to
	 * the file sizes to form the batch total used for percentages. listFilePath and list must be
	 * parallel and of equal size.
	 */
	private long getTotalHeaderAndFooter(PicasaAlbumInfo album, PicasaAccount acc, ArrayList<String> listFilePath, ArrayList<PicasaPhotoInfo> list){
		String enter = "\r\n";
		String kst = "--kst";
		long headerLength;
		long postLength;
		long totalLength = 0;
		for (int i=0; i<listFilePath.size(); i++){
			String urlString = API_REST_URL + acc.getUserName() + "/albumid/"+album.getAlbumID();
			String HEADER = "POST " + urlString + " HTTP/1.1" + enter;
			HEADER += "Content-Type: multipart/related; boundary=\"kst\"" + enter;
			HEADER += "Host: picasaweb.google.com" + enter;
			HEADER += "Authorization: GoogleLogin auth=" + acc.getAuth() + enter;
			HEADER += "MIME-version: 1.0" + enter;
			PicasaPhotoInfo pto = list.get(i);
			String title = pto.getTitle();
			String fileName = listFilePath.get(i);
			// A null or blank title falls back to the file name after the last "/", for example
			// "dir/a.jpg" gives "a.jpg".
			if (title == null)
				title = fileName.substring(fileName.lastIndexOf("/")+1);
			else if(title.trim().equals(""))
				title = fileName.substring(fileName.lastIndexOf("/")+1);
			
			String POST = "Media multipart posting" + enter;
			POST += kst + enter;
			POST += "Content-Type: application/atom+xml; charset=UTF-8" + enter + enter;
			POST += "<entry xmlns='http://www.w3.org/2005/Atom'>" + enter;
			POST += "<title>" + title + "</title>" + enter;
			POST += "<summary>" + pto.getDescription() + "</summary>" + enter;
			POST +=	"<category scheme=\"http://schemas.google.com/g/2005#kind\"" + enter;
			POST += "term=\"http://schemas.google.com/photos/2007#photo\"/>" + enter;
			POST += "</entry>" + enter;
			POST += kst + enter;
			String flType = pto.getType();
			POST += "Content-Type: "+flType + enter + enter;
			// These are character counts of the strings, and they leave out the Content-length
			// line and the closing boundary.
			postLength = POST.length();
			headerLength = HEADER.length();
			long temp = headerLength + postLength;
			totalLength += temp;
		}
		return totalLength;
	}

	/**
	 * Uploads one file as a multipart/related POST written by hand over a TLS socket, reporting
	 * progress against the batch total, and returns true only when the reply's status line
	 * contains " 201". Missing or empty files, I/O errors and out of memory report a failed status
	 * and return false. Cancellation returns false without a callback. total and MB describe the
	 * whole batch; currentIndex is 1-based.
	 */
	public boolean uploadPhotoPicasa(PicasaAlbumInfo album, PicasaAccount acc, 
			String fileName, PicasaPhotoInfo pto, long total, int currentIndex, float MB, int totalPhotos) throws Exception {
		
		Log.d(TAG, "start upload picasa on photo->path="+fileName);
		if (mCancelUploading)
			return false;
		// Example: "dir/photo.jpg" gives "photo.jpg", used in every progress callback.
		String displayName = fileName.substring(fileName.lastIndexOf("/")+1);
		String enter = "\r\n";
		String kst = "--kst";
		String urlString = API_REST_URL + acc.getUserName() + "/albumid/"+album.getAlbumID();
		Socket socket = null;
		DataOutputStream connection = null;
		BufferedReader rd = null;
		InputStream is = null;
		InputStreamReader inputStreamReader = null;
		
		File f = new File(fileName);
		if (!f.exists() || !f.isFile()){
			Log.e(TAG, "photo file is not existed or error, false");
			uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, false);
			return false;
		}
		
		long length = 0;
		length = f.length();
		if (length <= 0){
			Log.e(TAG, "file length is empty");
			uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, false);
			return false;
		}
	
		String HEADER;
		String POST;
		int contentLength;
		int POSTlength;
		try {
			// A raw socket is used so that the body can be streamed in chunks with exact byte
			// accounting for progress.
			SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("picasaweb.google.com", 443);
			socket = sslSocket;
			sslSocket.setSoTimeout(TIME_OUT);
			sslSocket.startHandshake();
			// SSLSocket does not check host names itself, so the default HTTPS verifier is applied
			// to the session after the handshake.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify("picasaweb.google.com", sslSocket.getSession())) {
				throw new SSLPeerUnverifiedException("host name does not match certificate");
			}
			HEADER = "POST " + urlString + " HTTP/1.1" + enter;
			HEADER += "Content-Type: multipart/related; boundary=\"kst\"" + enter;
			HEADER += "Host: picasaweb.google.com" + enter;
			HEADER += "Authorization: GoogleLogin auth=" + acc.getAuth() + enter;
			HEADER += "MIME-version: 1.0" + enter;
			
			String title = pto.getTitle();
			if (title == null)
				title = fileName.substring(fileName.lastIndexOf("/")+1);
			else if(title.trim().equals(""))
				title = fileName.substring(fileName.lastIndexOf("/")+1);
		
			POST = "Media multipart posting" + enter;
			POST += kst + enter;
			POST += "Content-Type: application/atom+xml; charset=UTF-8" + enter + enter;
			POST += "<entry xmlns='http://www.w3.org/2005/Atom'>" + enter;
			// The title is escaped because, unlike in album creation, it is placed in the XML
			// without CDATA.
			POST += "<title>" + title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</title>" + enter;
			POST += "<summary>" + pto.getDescription() + "</summary>" + enter;
			POST +=	"<category scheme=\"http://schemas.google.com/g/2005#kind\"" + enter;
			POST += "term=\"http://schemas.google.com/photos/2007#photo\"/>" + enter;
			POST += "</entry>" + enter;
			POST += kst + enter;
			String flType = pto.getType();
			POST += "Content-Type: "+flType + enter + enter;
			byte[] bb = POST.getBytes("UTF-8");
			POSTlength = bb.length;
			// Body length = UTF-8 bytes of the metadata part + file size + 11 bytes for
			// "\r\n--kst--\r\n". Example: 400 + 100000 + 11 = 100411.
			contentLength = POSTlength + (int)length + (enter+kst+"--"+enter).length();
			HEADER += "Content-length: " + contentLength + enter + enter;
			connection = new DataOutputStream(socket.getOutputStream());
			connection.writeBytes(HEADER);
			connection.flush();
			flushedByte = flushedByte +HEADER.length();
			contentLength = contentLength+flushedByte;
			connection.write(bb);
			connection.flush();
			flushedByte = flushedByte+POST.length();
			// Example: with a batch total of 2,000,000 and 500,000 bytes already flushed,
			// realPercent is 25.
			realPercent = getPercent(flushedByte, total);
			is = new FileInputStream(f);
			
			byte buffer[] = new byte[8192];
			int progressValue = 5;
			// nothing readable from the file: give up without sending the closing boundary
			if (is.available() <= 0) {
				connection.close();
				socket.close();
				return false;
			}
			while (!mCancelUploading) {
				int count = is.read(buffer);
				if (count < 0) {
					break;
				}
				
				connection.write(buffer, 0, count);
				connection.flush();
				flushedByte = flushedByte + count;
				float percentFloat = ((float)flushedByte/(float)contentLength);
				realPercent = getPercent(flushedByte, total);
				// Held at 99 while bytes are still being sent, so 100 is only reported after the
				// last photo's 201 reply.
				if(realPercent >= 100)
					realPercent = 99;
				// progressValue is the next percentage that triggers a callback, starting at 5;
				// its step grows with the batch size. Example: MB 5 reports at the first chunks
				// reaching 5%, 45% and 85%; MB 60 reports at 5% and then jumps past 100. For 1000
				// MB or more the threshold stops moving, so every chunk reports once 5% is
				// reached.
				if (realPercent >= progressValue && uploadStatus != null) {
					uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, true);
					if (MB < 10){
						progressValue = progressValue + 40;
					}else if(MB >= 10 && MB < 50){
						progressValue = progressValue + 50;
					}else if(MB >= 50 && MB < 150){
						progressValue = progressValue + 100;
					}else if(MB >= 150 && MB < 350){
						progressValue = progressValue + 150;
					}else if(MB >= 350 && MB < 500){
						progressValue = progressValue + 170;
					}else if(MB >= 500 && MB < 750){
						progressValue = progressValue + 200;
					}else if(MB >= 750 && MB < 1000){
						progressValue = progressValue + 300;
					}
				}
			}
			if (mCancelUploading)
				return false;
			
			// Closing boundary; its 11 bytes are already included in the declared Content-length.
			kst = "\r\n--kst--\r\n";
			connection.writeBytes(kst);
			connection.flush();
			flushedByte = flushedByte + kst.length();
			
			if (mCancelUploading){
				if (connection != null){
					connection.close();
				}
				if (socket != null) {
					socket.close();
				}
				
				return false;
			}
			rd = null;
			inputStreamReader = new InputStreamReader(socket.getInputStream());
			
			rd = new BufferedReader(inputStreamReader);
			String line;
			String result = "";
			// The first line is the HTTP status line, which alone decides success below.
			String status = rd.readLine();
			while ((line = rd.readLine()) != null) {
				if(mCancelUploading){
					result = null;
					break;
				}
				// The blank line ends the headers. The line right after it is skipped, and
				// following lines are gathered until a "0" or blank line. result only matters as
				// non-null versus null (null means cancelled).
				if(line.trim().compareTo("")==0){
					line = rd.readLine();
					while((line = rd.readLine()) != null) { 
						if(line.equals("0"))
							break;
						result +=line;
						if(line.trim().compareTo("")==0)
							break;
					}
					break;
				}
			}
			if(result!=null){
				try {
					if(status != null && status.indexOf(" 201") >= 0){
						Log.d("result", "Oki "+displayName);
						successfulNumber++;
						// Only the final photo of a batch can lift the percentage to 100.
						if(currentIndex==totalPhotos && realPercent >=99)
							realPercent = 100;
						if(uploadStatus!=null)
							uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, true);
						return true;
					}else{
						uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, false);
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
	        // Reached when the reply was read while cancelling; the method then falls through to
	        // return false.
	        rd.close();
		} catch (OutOfMemoryError er){
			Log.d(TAG ,"Out of memory");
			uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, false);
			er.printStackTrace();
			return false;
		} catch (IOException e1) {
			uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, false);
			Log.d(TAG ,"IOException happens");
			e1.printStackTrace();
			return false;
		} catch (Exception e2) {
			uploadStatus.onUploadPercentStatus(realPercent, displayName, currentIndex, false);
			Log.d(TAG ,"IOException happens");
			e2.printStackTrace();
			return false;
		} finally{
			// Closes each resource in its own try so one failing close does not leave the socket
			// or the file stream open.
			if (connection != null){
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (rd != null){
				try {
					rd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				if (socket != null && !socket.isClosed()) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (is != null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (inputStreamReader != null){
				try {
					inputStreamReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		return false;
	}

	/**
	 * Affects the current upload at its next chunk and every later upload until it is cleared.
	 */
	@Override
	public void setCancelUploading(boolean cancelUploading) {
		mCancelUploading = cancelUploading;
	}
	
	/**
	 * Downloads a URL into dirPath under the last path segment of the URL, renaming when that file
	 * already exists. Progress is reported through the listener. Setting mCancelDownloading stops
	 * the loop and keeps the partial file. Failures are printed and rethrown, and both streams are
	 * closed in finally.
	 */
	@Override
	public void saveFileToSdcard(String dirPath, String urlInput) throws Exception{
		URL url = new URL(urlInput);
		URLConnection ucon = url.openConnection();
		long contentLength = 0;
		int BUFFER_SIZE = 8192;
		byte buff[] = new byte[BUFFER_SIZE];
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String lengthHeader = ucon.getHeaderField("Content-Length");
			// Without a Content-Length header the length is -1, so percent is negative and no
			// progress is reported.
			contentLength = lengthHeader != null ? Long.parseLong(lengthHeader) : -1;
			Log.d(TAG, "content length = " + contentLength);
			is = ucon.getInputStream();
			String mFileName = urlInput.substring(urlInput.lastIndexOf("/")+1, urlInput.length());
			File file = new File(dirPath, mFileName);
			if(file.exists()){
				file = autoRename(mFileName, file, dirPath);
			}
			fos = new FileOutputStream(file);
			long byteReceived = 0;
			int count = 0;
			int percent = 0;
			int percentable = 10;
			while (!mCancelDownloading && (count=is.read(buff)) >= 0) {
				fos.write(buff, 0, count);
				fos.flush();
				byteReceived = byteReceived+ count;
				float percentFloat = ((float)byteReceived/(float)contentLength);
				percent = Math.round(percentFloat * 100);
				// percentable starts at 10 and rises by one per report. Example: after a chunk
				// reaches 25%, the threshold becomes 11, so every following chunk reports until
				// the threshold catches up with the percentage.
				if(percent >= percentable){
					if(uploadStatus!=null){
						uploadStatus.onDownloadToSdcard(percent);
						percentable++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if (is != null){
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (fos != null){
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Sum of File.length over the paths; a missing file adds 0, and an empty list gives 0.
	 */
	private long getLengthTotalAllPhoto(ArrayList<String> listFilePath){
		File f;
		long lengthTotal = 0;
		long lengthPart = 0;
		if (listFilePath.size() > 0){
			for (int i=0; i<listFilePath.size(); i++){
				f = new File(listFilePath.get(i));
				lengthPart = f.length();
				lengthTotal = lengthPart + lengthTotal;
			}
		}else
			return lengthTotal;
		
		return lengthTotal;
	}
	
	/**
	 * Same as getLengthTotalAllPhoto for an array; a null array gives 0.
	 */
	private long getLengthTotal(String[] elements){
		File f;
		long lengthTotal = 0;
		long lengthPart = 0;
		if (elements != null){
			for (int i=0; i<elements.length; i++){
				f = new File(elements[i]);
				lengthPart = f.length();
				lengthTotal = lengthPart + lengthTotal;
			}
		}else
			return lengthTotal;
		
		return lengthTotal;
	}
	
	/**
	 * Integer percentage, for example 250 of 1000 gives 25. A lengthTotal of 0 throws
	 * ArithmeticException.
	 */
	private int getParentPercent(long currentTotal, long lengthTotal){
		return (int) (100L * currentTotal / lengthTotal);
	}
	
	/**
	 * Scales one percentage by another, for example 50% of 40% gives 20.
	 */
	private int getRealPercent(int parentPercent, int percent){
		return ( parentPercent * percent ) / 100;
	}
	
	/**
	 * Inserts "_" and the current time in seconds before the extension. Example: "photo.jpg" at
	 * 1234567 seconds becomes "photo_1234567.jpg", and a name without a dot gets the suffix at the
	 * end.
	 */
	private File autoRename(String srcName, File dstName, String dirPath){
		int dot = srcName.lastIndexOf('.');
		Date day = new Date();
		int time = (int)(day.getTime()/1000);
		srcName = dot >= 0 ? String.format("%s_%s%s", srcName.substring(0, dot), time, srcName.substring(dot)) : String.format("%s_%s", srcName, time);
		File f = new File(dirPath, srcName);
		return f;
	}
	
	@Override
	public void setOnUploadStatusListener(UploadStatusListener uploadListener) {
		this.uploadStatus = uploadListener;
	}

	@Override
	public void setCancelDownloading(boolean isCanceled) {
		this.mCancelDownloading = isCanceled;
	}
	
	@Override
	public boolean getCancelDownloading() {
		return this.mCancelDownloading;
	}

	/**
	 * Sets the parser's static stop flag, so it affects any parse in progress, not just ones
	 * started by this instance.
	 */
	@Override
	public void stopParser(Boolean isCancel) {
		PicasaParser.stopParser(isCancel);		
	}
	
	/**
	 * Uploads the files in order after computing the batch total, file bytes plus estimated
	 * headers, for progress. Each photo is sent even after an earlier one fails, and the result is
	 * true only if every photo returned true. Example: results true, false, true give isOK true,
	 * false, false. An empty list or a cancel before the first photo returns false.
	 */
	@Override
	public boolean uploadPhotoPicasa(PicasaAlbumInfo album, PicasaAccount acc, ArrayList<String> listFilePath, ArrayList<PicasaPhotoInfo> list) throws Exception{
		
		long currentTotal = getLengthTotalAllPhoto(listFilePath);
		long headerFooter = getTotalHeaderAndFooter(album, acc, listFilePath, list);
		Log.d(TAG, "start upload photo picasa, photoList size = "+list.size());
		currentTotal = currentTotal + headerFooter;
		boolean isOK = false;
		float mb = (currentTotal/1024f)/1024;
		int totalPhoto = listFilePath.size();
		int currentIndex;
		// Reset here because every per-photo call adds to it, and percentages must start from 0
		// for each batch.
		flushedByte = 0;
		for (int i=0; i<listFilePath.size(); i++){
			if (mCancelUploading){
				isOK = false;
				break;
			}
			currentIndex = i+1;
			String fileName = listFilePath.get(i);
			PicasaPhotoInfo pto = list.get(i);
			isOK = uploadPhotoPicasa( album,  acc, fileName, pto, currentTotal, currentIndex, mb, totalPhoto) && (i == 0 || isOK);
		}
		return isOK;
	}

	/**
	 * Requests only the published field of the single newest photo and lets the parser turn it
	 * into a Date. Failures, including an HTTP error status from the response handler, propagate
	 * to the caller.
	 */
	@Override
	public Date getLastPublishedDateOfPhoto(String user_name, String auth) throws Exception {
		InputStream is = null;
		Date publishedDate;
		String urlString = API_PICASA_PREFIX + user_name
				+ "?kind=photo&v=2.0&fields=entry(published)&max-results=1";
		try {
			HttpClient client = new DefaultHttpClient();
			String strGet = urlString.replace(" ", "%20");
			httpget = new HttpGet(strGet);
			if (!TextUtils.isEmpty(auth))
				httpget.addHeader("Authorization", "GoogleLogin auth=" + auth);

			ResponseHandler<String> handler = new BasicResponseHandler();
			String response = client.execute(httpget, handler);
			is = new ByteArrayInputStream(response.getBytes());
			publishedDate = PicasaParser.parsePublishedDateOfPhoto(is);
		}finally {
			if (is != null) {
				try {
					Log.i(TAG, "CLOSE InputStream");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return publishedDate;
	}
	
	/**
	 * Fetches ID, album ID, published date and video status of the user's photos and parses them
	 * with the account. A null account, out of memory or any exception yields an empty list rather
	 * than null.
	 */
	@Override
	public PicasaPhotoList getLastestPhoto(PicasaAccount acc) {
		Log.i(TAG, "Start getLastestPhoto");
		PicasaPhotoList listLastestPhoto = new PicasaPhotoList();
		if (acc == null){
			Log.e(TAG, "getLastPhoto fail, acc is null");
			listLastestPhoto = new PicasaPhotoList();
		}else{
			String userName = acc.getUserName();
			String authString = acc.getAuth();
			String urlString = API_PICASA_PREFIX + userName
					+ "?kind=photo&v=2.0&fields=entry(gphoto:id,gphoto:albumid,published,gphoto:videostatus)";
			
			InputStream is = null;
			
			try {
				HttpClient client = new DefaultHttpClient();
				String strGet = urlString.replace(" ", "%20");
				httpget = new HttpGet(strGet);
				if (!TextUtils.isEmpty(authString))
					httpget.addHeader("Authorization", "GoogleLogin auth=" + authString);
	
				ResponseHandler<String> handler = new BasicResponseHandler();
				String response = client.execute(httpget, handler);
				is = new ByteArrayInputStream(response.getBytes());
				listLastestPhoto = PicasaParser.parseLastestPhoto(new InputSource(is), acc);
	
			} catch (OutOfMemoryError ee) {
				Log.d(TAG, "PICASA -> with error = " + ee.toString());
				System.gc();
				ee.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						Log.i(TAG, "CLOSE InputStream");
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Log.i(TAG, "End getLastestPhoto");
		}
		return listLastestPhoto;		
	}
	
	/**
	 * Defaults to true, so a photo counts as new only when the query succeeds and returns no row;
	 * a database exception leaves it marked as seen.
	 */
	@Override
	public boolean checkThisPhotoHasBeenSeen(PicasaAccount acc, String photoId){
		Log.d(TAG, "Check photoId="+photoId+" has been seen or not");
		PicasaDB db = null;
		Cursor c = null;
		boolean hasBeenSeen = true;
		try {
			db = new PicasaDB(context);
			db.open();
			c = db.getPhotoHasBeenSeen(acc, photoId);
			if (c == null || c.getCount() == 0){
				hasBeenSeen = false;
				Log.d(TAG, "Checking finish, this photoId="+photoId+" is new");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null){
				db.close();
			}
			if (c != null && !c.isClosed()) {
				c.close();
				c = null;
			}
		}
		
		if (hasBeenSeen)
			Log.d(TAG, "Checking finish, this photoId="+photoId+" has been seen before");
		return hasBeenSeen;
	}
	
	/**
	 * Reads the first column of each row as a photo ID; any failure returns the IDs collected so
	 * far, which may be none.
	 */
	@Override
	public List<String> getListPhotoIdHasSeenInAlbum(PicasaAccount acc, String albumId){
		PicasaDB db = null;
		List<String> listPhotos = new ArrayList<String>();
		Cursor c = null;
		try {
			db = new PicasaDB(context);
			db.open();
			c = db.getListPhotoIdHasSeenInAlbum(acc, albumId);
			String photoId;
			if (c != null && c.moveToFirst()){
				do{
					photoId = c.getString(0);
					listPhotos.add(photoId);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null){
				db.close();
			}
			if (c != null && !c.isClosed()) {
				c.close();
				c = null;
			}
		}
		return listPhotos;
	}
	
	/**
	 * Same as getListPhotoIdHasSeenInAlbum but across all of the account's albums.
	 */
	@Override
	public List<String> getListPhotoIdHasSeen(PicasaAccount acc){
		PicasaDB db = null;
		List<String> listPhotos = new ArrayList<String>();
		Cursor c = null;
		try {
			db = new PicasaDB(context);
			db.open();
			c = db.getListPhotoIdHasSeen(acc);
			String photoId;
			if (c != null && c.moveToFirst()){
				do{
					photoId = c.getString(0);
					listPhotos.add(photoId);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null){
				db.close();
			}
			if (c != null && !c.isClosed()) {
				c.close();
				c = null;
			}
		}
		return listPhotos;
	}

	/**
	 * The ContentValues keys must match the table's column names; failures are only printed.
	 */
	@Override
	public void insertPhotoInfo(String user_name, String photoId, String albumId) {
		ContentValues updateTagValues = new ContentValues();
		updateTagValues.put("user_name", user_name);
		updateTagValues.put("photo_id", photoId);
		updateTagValues.put("album_id", albumId);
		
		PicasaDB db = null;
		try {
			db = new PicasaDB(context);
			db.open();
			db.insertPhotoInfo(updateTagValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null){
				db.close();
			}
		}
	}
		
	/**
	 * Stores the date as epoch milliseconds in last_date. A null date throws before the database
	 * is opened.
	 */
	@Override
	public void updatePublishedDate(Date publishedDate, String userName) {
		ContentValues cv = new ContentValues();
		cv.put("last_date", publishedDate.getTime());
		
		PicasaDB db = null;
		try {
			db = new PicasaDB(context);
			db.open();
			db.updatePublishedDate(cv, userName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null){
				db.close();
			}
		}
	}
	
	/**
	 * Downloads the ID and title of every album and lets the parser pick the title for albumId.
	 * Every exception is logged and ends in null.
	 */
	@Override
	public String getAlbumNameByAlbumId(PicasaAccount acc, String albumId) {
		String urlString = API_PICASA_PREFIX + acc.getUserName()
				+ "?kind=album&v=2.0&fields=entry(gphoto:id,title)";
		InputStream is = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setRequestMethod("GET");
			String authString = acc.getAuth();
			if (!TextUtils.isEmpty(authString))
				connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authString);
			connection.setRequestProperty("GData-Version", "2");
			connection.setDoOutput(true);
			connection.setReadTimeout(TIME_OUT);
			is = connection.getInputStream();
			Log.d(TAG, "--End--getAlbumList()--begin parse inputstream");
			return PicasaParser.parseAlbumName(is, albumId);
		} catch (MalformedURLException oo) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + oo.toString());
			oo.printStackTrace();
		} catch (UnknownHostException oo) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + oo.toString());
			oo.printStackTrace();
		} catch (SocketTimeoutException st) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + st.toString());
			st.printStackTrace();
		} catch (SocketException ss) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + ss.toString());
			ss.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "FileNotFoundException -> with error = " + e.toString());
			e.printStackTrace();
		} catch (IOException io) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + io.toString());
			io.printStackTrace();
		} catch (Exception ex) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + ex.toString());
			ex.printStackTrace();
		}finally {
			if (is != null) {
				try {
					Log.i(TAG, "CLOSE InputStream");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "--End--getAlbumList()--return null");
		return null;
	}
	
	
	/**
	 * Same field set as getAlbumList, over HttpURLConnection. Unknown host and socket errors are
	 * rethrown as SocketException, read timeouts as SocketTimeoutException and a missing feed as
	 * FileNotFoundException. A malformed URL, other I/O errors and any other exception return
	 * null.
	 */
	@Override
	public PicasaAlbumList getUploadAlbumList(PicasaAccount acc) 
			throws SocketException, Exception {
		Log.d(TAG, "--Begin--getAlbumList()");
		Log.d(TAG, "parse by partial");
		String urlString = API_PICASA_PREFIX + acc.getUserName()
				+ "?kind=album&v=2.0&fields=entry(gphoto:id,title,gphoto:access,gphoto:numphotos,gphoto:numphotosremaining,summary,media:group(media:thumbnail))";
		InputStream is = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setRequestMethod("GET");
			String authString = acc.getAuth();
			if (!TextUtils.isEmpty(authString)) {
				connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authString);
			}
			connection.setRequestProperty("GData-Version", "2");
			connection.setDoOutput(true);
			connection.setReadTimeout(TIME_OUT);
			is = connection.getInputStream();
			Log.d(TAG, "--End--getAlbumList()--begin parse inputstream");
			return PicasaParser.parseUploadAlbumList(is);
		} catch (MalformedURLException oo) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + oo.toString());
			oo.printStackTrace();
		} catch (UnknownHostException oo) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + oo.toString());
			oo.printStackTrace();
			throw new SocketException();
		} catch (SocketTimeoutException st) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + st.toString());
			st.printStackTrace();
			throw new SocketTimeoutException();
		} catch (SocketException ss) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + ss.toString());
			ss.printStackTrace();
			throw new SocketException();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "FileNotFoundException -> with error = " + e.toString());
			e.printStackTrace();
			throw new FileNotFoundException();
		} catch (IOException io) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + io.toString());
			io.printStackTrace();
		} catch (Exception ex) {
			Log.d(TAG, "PICASA -> getAlbumList with error = " + ex.toString());
			ex.printStackTrace();
		}finally {
			if (is != null) {
				try {
					Log.i(TAG, "CLOSE InputStream");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Log.d(TAG, "--End--getAlbumList()--return null");
		return null;
	}
	
	/**
	 * Fetches a single photo entry by album and photo ID. The response status is not checked
	 * before parsing, and any exception returns null. The local HttpGet is not stored in httpget,
	 * so abortConnect cannot cancel it.
	 */
	@Override
	public PicasaPhotoInfo getPhotoById(String albumID, String photoID,
			String userName, String authentication) {
		PicasaPhotoInfo pt;
		String urlString = API_PICASA_PREFIX + userName + "/albumid/" + albumID + "/photoid/" + photoID;
		try {
			HttpClient client = new DefaultHttpClient();
			String strGet = urlString.replace(" ", "%20");
			HttpGet http = new HttpGet(strGet);
			if (!TextUtils.isEmpty(authentication))
				http.addHeader("Authorization", "GoogleLogin auth=" + authentication);
			HttpResponse response = client.execute(http);
			pt = PicasaParser.parsePhoto(response.getEntity().getContent());
		} catch (Exception e) {
			e.printStackTrace();
			pt = null;
		}
		return pt;
	}
}
