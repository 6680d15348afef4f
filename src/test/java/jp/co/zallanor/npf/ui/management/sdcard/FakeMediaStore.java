/*
 * Keeps an in-memory SQLite table of images keyed by absolute file path, so MediaStore image
 * queries in tests see the files actually on the external storage. install() registers the
 * provider and links the mount broadcast to scanAll(). scan() is the one place a row is built, so
 * provider calls, full rescans and tests calling scan() directly all fill the same columns. Query,
 * update and delete take either the images collection URI or one ending in a row id, which
 * withId() folds into the selection. path() and count() let tests read the table without a
 * resolver.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the system MediaStore (Robolectric has none): an SQLite table of images under
 * content://media/external/images/media, filled the way the media scanner does it: scan_file calls
 * (MediaScannerConnection) add, update or drop one file's row, and an ACTION_MEDIA_MOUNTED broadcast
 * rescans the whole storage (skipping folders with a .nomedia file) and answers with
 * ACTION_MEDIA_SCANNER_FINISHED.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Opened in onCreate with a null path, which gives an in-memory database; it lives only as
     * long as this provider instance, so a new provider starts with an empty table.
     */
    private SQLiteDatabase db;

    /**
     * Must run before the app queries MediaStore. Because the filter adds the file data scheme,
     * the receiver only matches mount broadcasts that carry a file: URI; a mount intent without
     * data is not delivered to it.
     */
    public static FakeMediaStore install() {
        final FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The rescan finishes before the broadcast goes out, so a listener of
                // ACTION_MEDIA_SCANNER_FINISHED already sees the updated table.
                store.scanAll();
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                        Uri.fromFile(Environment.getExternalStorageDirectory())));
            }
        }, filter);
        return store;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // _data is unique, so there is at most one row per absolute path; scan() relies on this
        // when it looks a path up to choose between update and insert.
        db.execSQL("create table images (_id integer primary key autoincrement, _data text unique, _display_name text,"
                + " title text, mime_type text, datetaken integer, date_added integer, date_modified integer,"
                + " latitude double, longitude double, orientation integer, bucket_id text, bucket_display_name text,"
                + " _size integer, width integer, height integer)");
        return true;
    }

    /**
     * Only the second and third segments are checked, e.g. /external/images/media and
     * /external/images/media/5 both match; the volume segment is ignored and every other path
     * counts as a foreign collection.
     */
    private static boolean isImages(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return seg.size() >= 3 && "images".equals(seg.get(1)) && "media".equals(seg.get(2));
    }

    /**
     * A four-segment URI's last segment is read as the row id and ANDed with the caller's
     * selection, e.g. .../media/7 with "bucket_id = ?" becomes "(bucket_id = ?) AND _id = 7"; a
     * non-numeric last segment throws NumberFormatException. Other URIs keep the selection as
     * given, and a null selection matches every row.
     */
    private static String withId(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() == 4) {
            String byId = "_id = " + Long.parseLong(seg.get(3));
            return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Other collections get an empty cursor rather than null, with the requested columns, or
        // _id and _data when none are requested.
        if (!isImages(uri)) {
            return new MatrixCursor(projection != null ? projection : new String[] {"_id", "_data"});
        }
        // A blank sort order is passed as null, leaving the row order to SQLite.
        return db.query("images", projection, withId(uri, selection), args, null, null,
                sortOrder == null || sortOrder.trim().isEmpty() ? null : sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, the only kind of file scan() indexes.
        return "image/jpeg";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // The URI argument is not checked: values always go into the images table, and the
        // returned URI names the new row under the external images collection.
        long id = db.insert("images", null, values);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // Non-image URIs change nothing and report zero rows; update below behaves the same way.
        return isImages(uri) ? db.delete("images", withId(uri, selection), args) : 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        return isImages(uri) ? db.update("images", values, withId(uri, selection), args) : 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // For scan_file, the row's content URI goes back under EXTRA_STREAM, or null when scan()
        // dropped the file. Any other method name, or a null path, gets an empty bundle.
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && arg != null) {
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        }
        return out;
    }

    /** Adds, refreshes or drops the row of one file, as the media scanner does. */
    public synchronized Uri scan(File file) {
        // A file is indexed only if it is an existing regular file ending in .jpg or .jpeg in any
        // case and lies under no hidden folder. Otherwise any row for its path is deleted and null
        // is returned; scanAll() removes rows of vanished files this way. E.g. Trip/a.JPG passes,
        // while .thumbs/a.jpg does not.
        String path = file.getAbsolutePath();
        if (!file.isFile() || !path.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg)$") || isHidden(file)) {
            db.delete("images", "_data = ?", new String[] {path});
            return null;
        }
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", file.getName());
        // The title is the name without its last extension, e.g. trip1.jpg gives trip1.
        v.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        v.put("mime_type", "image/jpeg");
        v.put("_size", file.length());
        // date_added and date_modified are stored in seconds, hence the division by 1000, while
        // datetaken below stays in milliseconds; both seconds columns come from the modification
        // time.
        v.put("date_modified", file.lastModified() / 1000);
        v.put("date_added", file.lastModified() / 1000);
        v.put("bucket_display_name", file.getParentFile().getName());
        // bucket_id is the decimal hashCode of the lower-cased parent path, so a folder always
        // gets the same id, and two paths that differ only in case share one.
        v.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.US).hashCode()));
        // The file time is kept when EXIF has no date or cannot be read.
        long taken = file.lastModified();
        try {
            ExifInterface exif = new ExifInterface(path);
            // The original capture time wins over the plain DateTime tag. The yyyy:MM:dd HH:mm:ss
            // text is parsed in the JVM's default time zone.
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date == null) {
                date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (date != null) {
                taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
            }
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                v.put("latitude", latLong[0]);
                v.put("longitude", latLong[1]);
            }
            // Rotate 90, 180 and 270 map to those degrees; every other orientation code, flips
            // included, maps to 0.
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            v.put("orientation", o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            // Width and height come only from EXIF and are 0 when the tags are absent.
            v.put("width", exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
            v.put("height", exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
        } catch (Exception e) {
            v.put("orientation", 0);
        }
        v.put("datetaken", taken);
        long id;
        // Updating by path keeps the row id stable across rescans, so content URIs handed out
        // earlier keep naming the same file.
        Cursor c = db.query("images", new String[] {"_id"}, "_data = ?", new String[] {path}, null, null, null);
        try {
            if (c.moveToFirst()) {
                id = c.getLong(0);
                db.update("images", v, "_id = " + id, null);
            } else {
                id = db.insert("images", null, v);
            }
        } finally {
            c.close();
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Rescans the whole external storage: rows of gone or hidden files go, new files come in. */
    public synchronized void scanAll() {
        // The first pass revisits every indexed path, which removes rows of deleted, renamed or
        // newly hidden files. The walk then adds or refreshes every file present, so files that
        // still exist are scanned twice; scan() updates them in place.
        Cursor c = db.query("images", new String[] {"_data"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                scan(new File(c.getString(0)));
            }
        } finally {
            c.close();
        }
        walk(Environment.getExternalStorageDirectory());
    }

    /**
     * Depth-first; listFiles returns null for a path it cannot list, which ends that branch.
     * Hidden folders are still entered, and scan() drops their files.
     */
    private void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f);
            } else {
                scan(f);
            }
        }
    }

    /**
     * Checks each parent up to, but not including, the storage root: a folder whose name starts
     * with a dot, or one holding .nomedia, hides everything below it. A .nomedia in the root
     * itself is never looked at, and for a file outside the root the walk goes up to the
     * file-system root.
     */
    private static boolean isHidden(File file) {
        File root = Environment.getExternalStorageDirectory();
        for (File dir = file.getParentFile(); dir != null && !dir.equals(root); dir = dir.getParentFile()) {
            if (new File(dir, ".nomedia").exists() || dir.getName().startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the file path behind a row id, or null when no row has that id.
     */
    public synchronized String path(long id) {
        Cursor c = db.query("images", new String[] {"_data"}, "_id = " + id, null, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Counts rows whose path starts with the prefix, using LIKE. Without a trailing separator,
     * /sdcard/Family would also match /sdcard/Family2; appending "/" limits the count to the
     * folder's contents. A % or _ inside the prefix acts as a wildcard.
     */
    public synchronized int count(String pathPrefix) {
        Cursor c = db.query("images", new String[] {"_id"}, "_data like ?", new String[] {pathPrefix + "%"}, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
