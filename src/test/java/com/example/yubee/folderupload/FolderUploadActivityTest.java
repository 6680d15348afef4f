/*
 * Drives FolderUploadActivity end to end under Robolectric. A SQLite-backed provider registered
 * under the MediaStore authority lists three JPEGs written to the emulated SD card. The gallery
 * button's request resolves to SDCardFilesPickerUpload, which is built with that intent; two
 * photos are picked and its result is handed back to the upload screen. Pressing upload then waits
 * on the notification's text before the copied files, the progress fields and the confirm intent
 * are checked. waitFor, text and thumbnailShown poll or read state that background work fills in.
 */
package com.example.yubee.folderupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import jp.co.zallanor.npf.ui.management.sdcard.SDCardFilesPickerUpload;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.upload.UploadConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The example plugin on the upload base classes, run as a user would through its screen. */
@RunWith(AppTestRunner.class)
public class FolderUploadActivityTest {

	/** Stands in for the system's MediaStore images table, which the SD card picker queries. */
	public static class MediaImages extends ContentProvider {
		/**
		 * In-memory database created in onCreate; its rows live only as long as this provider
		 * instance.
		 */
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			mDb = SQLiteDatabase.create(null);
			// _id as INTEGER PRIMARY KEY makes each insert's row id the new _id.
			mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the external images URI is answered; any other URI gets a null cursor.
			return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
					? mDb.query("images", projection, selection, args, null, null, sortOrder) : null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the URI, so the first insert returns the images URI
			// ending in /1.
			return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
		}

		/**
		 * update, delete and getType do nothing, because the test only inserts and queries.
		 */
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public String getType(Uri uri) { return null; }
	}

	@Test
	public void photosPickedFromTheSdCardAreCopiedIntoTheFolderAndTheNotificationSaysSo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric starts it as removed
		// Registering under MediaStore.AUTHORITY routes the resolver's MediaStore calls to
		// MediaImages.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// Three photos with DATE_TAKEN 1000, 2000 and 3000 ms.
		for (int i = 1; i <= 3; i++) {
			File photo = new File(camera, "photo" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// A real 40x30 JPEG gives the thumbnail loader something to decode and the final
				// byte comparison something to match.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, photo.getPath());
			row.put(MediaStore.Images.Media.DATE_TAKEN, 1000L * i);
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}

		// the upload screen's gallery button asks the host's SD card picker for photos
		FolderUploadActivity upload = Robolectric.buildActivity(FolderUploadActivity.class).setup().get();
		// Runs posted setup work before the button is clicked.
		ShadowLooper.idleMainLooper();
		upload.findViewById(R.id.upload_btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		// Resolving through the package manager shows which activity the intent actually targets.
		ResolveInfo picker = app.getPackageManager().resolveActivity(pick.intent, 0);
		assertEquals(SDCardFilesPickerUpload.class.getName(), picker.activityInfo.name);

		// pick photo1 and photo3, then OK
		SDCardFilesPickerUpload pickerActivity = Robolectric.buildActivity(SDCardFilesPickerUpload.class,
				new Intent(pick.intent).setClassName(app, picker.activityInfo.name)).setup().get();
		final GridView grid = pickerActivity.findViewById(jp.co.zallanor.photoframe.R.id.photo_list_gridview);
		// The picker's adapter fills asynchronously; this waits until all three rows are present.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Lays out child views so getChildAt returns a view to click.
		shadowOf(grid).populateItems();
		for (int i = 0; i < 3; i++) {
			// Photos are selected by path rather than position, so photo1 and photo3 are picked
			// whatever order the adapter uses.
			if (!((PhotoInfo) grid.getAdapter().getItem(i)).getFilePath().endsWith("photo2.jpg")) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		pickerActivity.findViewById(jp.co.zallanor.photoframe.R.id.ok).performClick();
		assertTrue(pickerActivity.isFinishing());
		// The two activities were built separately, so the picker's result code and intent are
		// delivered by hand against the original request intent.
		shadowOf(upload).receiveResult(pick.intent, shadowOf(pickerActivity).getResultCode(),
				shadowOf(pickerActivity).getResultIntent());
		final GridView chosen = upload.findViewById(R.id.upload_gridview);
		// Waits for two entries, each with a thumbnail other than the default.
		waitFor(() -> chosen.getAdapter().getCount() == 2 && thumbnailShown(chosen, 0) && thumbnailShown(chosen, 1));

		upload.findViewById(R.id.upload_btn_upload).performClick();
		final File folder = new File(Environment.getExternalStorageDirectory(), FolderUploadActivity.FOLDER_NAME);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) throws until a notification exists; waitFor treats that as not ready yet and
		// retries.
		waitFor(() -> text(shadowOf(nm).getAllNotifications().get(0), R.id.upload_custom_view_text_filename)
				.equals(app.getString(R.string.upload_finished)));

		String[] copied = folder.list();
		// File.list has no defined order, so the names are sorted before comparison.
		Arrays.sort(copied);
		assertArrayEquals(new String[] { "photo1.jpg", "photo3.jpg" }, copied);
		// A byte-for-byte match shows the file was copied unchanged.
		assertArrayEquals(Files.readAllBytes(new File(camera, "photo3.jpg").toPath()),
				Files.readAllBytes(new File(folder, "photo3.jpg").toPath()));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("2/2", text(notification, R.id.upload_custom_view_text_quatity).trim());
		assertEquals("100%", text(notification, R.id.upload_custom_view_text_percent).trim());
		// getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
		Intent confirm = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UploadConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// tapping the finished notification opens the cancel screen, which only dismisses it
		assertTrue(Robolectric.buildActivity(UploadConfirmActivity.class, confirm).setup().get().isFinishing());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	/**
	 * Compares by reference with the default small thumbnail, so it is true once the item holds
	 * any other drawable.
	 */
	private static boolean thumbnailShown(GridView grid, int position) {
		Drawable thumbnail = ((PhotoInfo) grid.getAdapter().getItem(position)).getThumbnailDrawableSmall();
		return thumbnail != ControllerUtil.getDefaultThumbnailSmall(RuntimeEnvironment.getApplication());
	}

	private static String text(Notification notification, int id) {
		// Inflates the RemoteViews into a throwaway parent so its TextViews can be read.
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(),
				new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Up to 200 rounds of idling plus 50 ms sleeps, about 10 s. A RuntimeException from the
	 * condition, such as a null adapter or an empty list, counts as not done. Ends with
	 * AssertionError.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			try {
				if (done.call()) {
					return;
				}
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
