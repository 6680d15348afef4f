package jp.co.zallanor.npf.ui.slideshow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The device's media provider, which Robolectric lacks: an SQLite table of images and one of audio
 * that the app's MediaStore queries (selection, sort order, "LIMIT a,b" appended to it) run on.
 * Photos are real JPEGs written to the external storage folder.
 */
public class FakeMediaStore extends ContentProvider {

	private static SQLiteDatabase db;

	public static void install() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key autoincrement, _data text, _display_name text,"
				+ " title text, datetaken integer, date_added integer, date_modified integer, latitude double,"
				+ " longitude double, mime_type text, bucket_id text, bucket_display_name text, orientation integer,"
				+ " _size integer, width integer, height integer)");
		db.execSQL("create table audio (_id integer primary key autoincrement, _data text, title text, title_key text,"
				+ " album_key text, artist text, album text, duration integer, _size integer, mime_type text)");
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Writes a solid-colour JPEG under DCIM/folder and adds it to the images table. */
	public static File addPhoto(String folder, String name, int color, long takenMillis) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return addPhoto(folder, name, bitmap, takenMillis);
	}

	/** Writes the bitmap as a JPEG under DCIM/folder and adds it to the images table. */
	public static File addPhoto(String folder, String name, Bitmap bitmap, long takenMillis) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ContentValues v = new ContentValues();
		v.put("_data", file.getAbsolutePath());
		v.put("_display_name", name);
		v.put("title", name);
		v.put("datetaken", takenMillis);
		v.put("mime_type", "image/jpeg");
		v.put("bucket_id", String.valueOf(dir.getAbsolutePath().hashCode()));
		v.put("bucket_display_name", folder);
		v.put("_size", file.length());
		v.put("width", bitmap.getWidth());
		v.put("height", bitmap.getHeight());
		db.insert("images", null, v);
		return file;
	}

	/** Adds a music file (any bytes: the player is Robolectric's) to the audio table. */
	public static File addMusic(String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 'I', 'D', '3' });
		}
		ContentValues v = new ContentValues();
		v.put("_data", file.getAbsolutePath());
		v.put("title", name);
		v.put("title_key", name);
		v.put("mime_type", "audio/mpeg");
		db.insert("audio", null, v);
		return file;
	}

	private static String table(Uri uri) {
		return uri.getPath().contains("/audio/") ? "audio" : "images";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = uri.getLastPathSegment();
		if (id != null && id.matches("[0-9]+")) {
			// an item uri (.../media/7): that row only; column 0 is _id as on a device
			return db.query(table(uri), projection, "_id=?", new String[] { id }, null, null, null);
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}
}
