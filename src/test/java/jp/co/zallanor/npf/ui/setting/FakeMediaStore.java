/*
 * Registers itself as the provider for MediaStore.AUTHORITY, so the app's resolver queries and
 * writes for images and audio reach one in-memory SQLite database. install() has to run before
 * addImage or addAudio, because both insert through the application's content resolver and not
 * into the database directly. The table is picked from the request URI's path, and the app's
 * projection, where clause and sort order are handed to SQLite as given.
 */
package jp.co.zallanor.npf.ui.setting;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the platform media store (Robolectric has none): images and audio tables in an
 * in-memory SQLite database, queried with the app's own where clauses and sort orders.
 */
public class FakeMediaStore extends ContentProvider {

	/**
	 * Created in onCreate with a null path, which gives an in-memory database, so each install()
	 * starts with empty tables.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Robolectric builds a new instance, calls onCreate and binds it to the authority, so each
	 * call replaces the earlier instance's rows.
	 */
	public static FakeMediaStore install() {
		return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Writes a small JPEG and adds it to the images table, as the media scanner would. */
	public static File addImage(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8x6 JPEG is enough for the file to exist and decode.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		// The bucket is the parent folder's name, so "/x/Trip/a.jpg" is listed under "Trip".
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		// The file was just written, so the date taken is the moment of that write, in
		// milliseconds.
		values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	/** Adds an audio row (the file itself is not needed for listing). */
	public static void addAudio(String path) {
		String name = new File(path).getName();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Audio.Media.TITLE, name);
		// The lower-cased name, e.g. "Rain.mp3" becomes "rain.mp3", so an order by title_key
		// ignores case.
		values.put(MediaStore.Audio.Media.TITLE_KEY, name.toLowerCase());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		// Only these columns exist, so a projection, selection or sort naming any other column
		// makes SQLite fail the call.
		mDb.execSQL("create table images (_id integer primary key autoincrement, _data text, _display_name text,"
				+ " title text, datetaken integer, latitude text, longitude text, mime_type text, orientation integer,"
				+ " bucket_display_name text, _size integer)");
		mDb.execSQL("create table audio (_id integer primary key autoincrement, _data text, _display_name text,"
				+ " title text, title_key text, album_key text, artist text, album text, duration integer, _size integer,"
				+ " mime_type text)");
		return true;
	}

	private static String table(Uri uri) {
		// A path such as "/external/audio/media" goes to audio; every other URI, unknown ones
		// included, goes to images.
		return uri.getPath().contains("/audio/") ? "audio" : "images";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return mDb.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The returned URI ends in the new row id, or in -1 when SQLite refused the row.
		return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return mDb.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return mDb.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
