/*
 * Serves an in-memory SQLite images table under the MediaStore authority once install registers it
 * with Robolectric. App code that queries external image URIs then sees the rows the test adds.
 * add reads a file's pixel size without decoding pixels, fills the columns a media scanner
 * records, and inserts the row. query, delete and update share byId, which narrows a single-item
 * URI to its _id.
 */
package jp.co.zallanor.photoframe.picasa;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the system MediaStore, which Robolectric lacks: a table of images under
 * content://media/external/images/media that the test fills with the files it puts on the card, as the media
 * scanner would.
 */
public class FakeMediaStore extends ContentProvider {
	/**
	 * Created in onCreate, which Robolectric calls while setting the provider up, so install has
	 * to run before any query.
	 */
	private SQLiteDatabase db;

	public static FakeMediaStore install() {
		return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	/** What the media scanner records for a photo file. */
	public Uri add(File file) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeByteArray fill only outWidth and outHeight, without
		// building a bitmap.
		o.inJustDecodeBounds = true;
		byte[] bytes = Files.readAllBytes(file.toPath());
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
		ContentValues v = new ContentValues();
		v.put("_data", file.getPath());
		v.put("_display_name", file.getName());
		// Only the last extension is dropped: beach.jpg gives beach, a.b.jpg gives a.b, and a name
		// with no dot stays whole.
		v.put("title", file.getName().replaceAll("\\.[^.]*$", ""));
		v.put("mime_type", "image/jpeg");
		v.put("datetaken", file.lastModified());
		// datetaken is in milliseconds while the two date columns are in seconds, hence the
		// division by 1000.
		v.put("date_added", file.lastModified() / 1000);
		v.put("date_modified", file.lastModified() / 1000);
		// Files are grouped by folder: the hash of the lower-cased parent path, as a string, so
		// every file in one folder shares a bucket_id.
		v.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
		v.put("bucket_display_name", file.getParentFile().getName());
		v.put("_size", file.length());
		v.put("width", o.outWidth);
		v.put("height", o.outHeight);
		v.put("orientation", 0);
		return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		// create(null) opens an in-memory database, so the table lasts only as long as this
		// provider instance.
		db = SQLiteDatabase.create(null);
		// _data is unique, so adding the same file twice makes db.insert fail and return -1, and
		// the returned URI then ends in -1.
		db.execSQL("create table images (_id integer primary key autoincrement, _data text unique, _display_name text,"
				+ " title text, mime_type text, datetaken integer, date_added integer, date_modified integer,"
				+ " latitude double, longitude double, orientation integer, bucket_id text, bucket_display_name text,"
				+ " _size integer, width integer, height integer)");
		return true;
	}

	private static String byId(Uri uri, String selection) {
		// Four path segments means external/images/media/<id>. The id is parsed as a long, so a
		// non-numeric last segment throws NumberFormatException. It is ANDed with any selection,
		// bracketed so that an OR inside the selection cannot widen the match.
		if (uri.getPathSegments().size() == 4) {
			String id = "_id = " + Long.parseLong(uri.getLastPathSegment());
			return selection == null || selection.isEmpty() ? id : "(" + selection + ") AND " + id;
		}
		return selection;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("images", projection, byId(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports image/jpeg, matching the mime_type that add records.
		return "image/jpeg";
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// The uri argument is not consulted; each row goes into the one table and comes back as an
		// item URI under the external images URI.
		long id = db.insert("images", null, values == null ? new ContentValues() : values);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] args) {
		return db.delete("images", byId(uri, selection), args);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, byId(uri, selection), args);
	}
}
