/*
 * Tests uploads of SD card photos to the test server. Photos are put in the media store with their
 * JPEG bytes written to the path it reports, then chosen either in the multi-select picker or by
 * sharing one photo from the SD card list. Robolectric only records the service start, so each
 * test builds the upload service from that intent and starts it by hand. The tests then check
 * which files and headers reached the server, and that confirming from the notification stops the
 * rest of a batch.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.zallanor.npf.ui.management.mypocket.upload.MyPocketUploadConfirmActivity;
import jp.co.zallanor.npf.ui.management.mypocket.upload.MyPocketUploadService;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardFilesPickerUpload;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardPhotoListActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import standin.mypocket.MyPocketStandIn;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Uploading SD card photos to MyPocket. */
@RunWith(AppTestRunner.class)
public class MyPocketUploadTest extends MyPocketTestSupport {

    /**
     * A fixed shooting time in epoch milliseconds for every photo; the expected date header is
     * computed from it.
     */
    private static final long TAKEN = 1700000000000L;

    /** A photo saved on the SD card through the media store, as the camera saves it; returns its path. */
    private String cameraPhoto(String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, TAKEN);
        values.put(MediaStore.Images.Media.LATITUDE, 35.6586);
        values.put(MediaStore.Images.Media.LONGITUDE, 139.745);
        // The media store assigns the file path; it is read back from the DATA column of the
        // inserted row.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        // The folder of the assigned path may not exist yet, and writing the file would fail
        // without it.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(jpeg(color, 320, 240));
        }
        return path;
    }

    /**
     * Server file names in the server's order, the same as in the photo list test.
     */
    private List<String> heldNames() {
        List<String> names = new ArrayList<>();
        for (MyPocketStandIn.Entry file : server.files(user)) {
            names.add(file.name);
        }
        return names;
    }

    /** "Multi upload" on the photo list: picks these SD photos and confirms; returns the service the picker starts. */
    private Intent multiUpload(MyPocketHomeActivity home, String... paths) throws Exception {
        // This menu item on the photo list starts the SD card picker, whose recorded intent is
        // built into a screen here.
        shadowOf(photoList(home)).clickMenuItem(85);
        Intent pickerIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SDCardFilesPickerUpload.class.getName(), pickerIntent.getComponent().getClassName());
        SDCardFilesPickerUpload picker = Robolectric.buildActivity(SDCardFilesPickerUpload.class, pickerIntent)
                .setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.photo_list_gridview);
        // The picker loads its photos in the background.
        settle(() -> grid.getAdapter().getCount() > 0);
        List<String> wanted = List.of(paths);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches on the full path; photos that were not asked for stay unselected.
            if (wanted.contains(photos(picker).get(i).getFilePath())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        picker.findViewById(R.id.ok).performClick();
        // The picker closes at once, and the service is started later, so the next step waits for
        // it.
        assertTrue(picker.isFinishing());
        settle(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyPocketUploadService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    /**
     * Returns the first posted notification, or null when none is showing; these tests post only
     * the upload notification.
     */
    private Notification uploadNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void multiUploadSendsThePickedPhotosAndTheListShowsThem() throws Exception {
        String sunset = cameraPhoto("sunset.jpg", 0xffe07020);
        String forest = cameraPhoto("forest.jpg", 0xff208040);
        cameraPhoto("other.jpg", 0xff8080f0);
        MyPocketHomeActivity home = signIn().get();

        Intent service = multiUpload(home, sunset, forest);
        // Starts with no flags and start id 1.
        Robolectric.buildService(MyPocketUploadService.class, service).create().startCommand(0, 1);
        // Waits both for the two files on the server and for the notification to gain the
        // auto-cancel flag.
        settle(() -> heldNames().size() == 2
                && (uploadNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The uploaded names are the file names of the picked paths; the size check above shows
        // other.jpg was not sent.
        assertTrue(heldNames().containsAll(List.of(new File(sunset).getName(), new File(forest).getName())));

        shadowOf(photoList(home)).clickMenuItem(87);
        // The list was empty at sign-in, so two photos after the refresh means both uploads show
        // up.
        awaitList(home, 2);
    }

    @Test
    public void shareToMyPocketFromTheSdCardListUploadsThatPhoto() throws Exception {
        // A name with a space and non-ASCII characters, which tests how the name is carried in the
        // upload.
        String shared = cameraPhoto("\u590f \u4f11\u307f.jpg", 0xffe07020);
        cameraPhoto("kept.jpg", 0xff208040);
        signIn();

        SDCardAlbumActivity albums = Robolectric.buildActivity(SDCardAlbumActivity.class,
                SDCardAlbumActivity.buildSDCardPlugin(app).getIntent()).setup().get();
        GridView albumGrid = (GridView) albums.findViewById(R.id.photo_album_grid_view);
        // The albums load in the background.
        settle(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() > 0);
        // the camera saved into the Pictures folder
        for (int i = 0; i < albumGrid.getAdapter().getCount(); i++) {
            if ("Pictures".equals(((PhotoAlbumInfo) albumGrid.getAdapter().getItem(i)).getAlbumName())) {
                albumGrid.performItemClick(albumGrid.getAdapter().getView(i, null, albumGrid), i, i);
            }
        }
        // Clicking the album opens its photo list as the albums screen's current child.
        SDCardPhotoListActivity sdList = (SDCardPhotoListActivity) albums.getLocalActivityManager().getCurrentActivity();
        GridView grid = (GridView) sdList.findViewById(R.id.photo_list_gridview);
        settle(() -> grid.getAdapter().getCount() == 2);
        // The order of the two photos is not fixed, so the position of the shared one is looked
        // up.
        int position = photos(sdList).get(0).getFilePath().equals(shared) ? 0 : 1;
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid),
                position, position);
        // This context item on the long-pressed photo starts the upload service for that photo
        // only.
        sdList.onContextItemSelected(new RoboMenuItem(353));

        settle(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(MyPocketUploadService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        settle(() -> heldNames().size() == 1);
        assertEquals(List.of(new File(shared).getName()), heldNames());

        // the name (URL-encoded on the way), comment, shooting date and position go as upload headers
        Map<String, String> headers = server.files(user).get(0).attributes;
        assertEquals(new File(shared).getName(), headers.get("Slug"));
        assertEquals("Upload from Android", headers.get("X-Comment"));
        // Formatted in the default time zone with its offset, so the expected value matches
        // wherever the test runs.
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")
                .format(Instant.ofEpochMilli(TAKEN).atZone(ZoneId.systemDefault())), headers.get("X-ShotDate"));
        // The coordinates are sent as the same decimal text that was stored in the media store.
        assertEquals("35.6586", headers.get("X-Latitude"));
        assertEquals("139.745", headers.get("X-Longitude"));
    }

    @Test
    public void confirmingFromTheNotificationCancelsTheUpload() throws Exception {
        String one = cameraPhoto("one.jpg", 0xffe07020);
        String two = cameraPhoto("two.jpg", 0xff208040);
        MyPocketHomeActivity home = signIn().get();
        Intent service = multiUpload(home, one, two);

        // the user opens the notification before the first photo has gone out: requests queue behind this
        CountDownLatch userTapped = new CountDownLatch(1);
        // Holds the serial executor until the latch is released, so work the service queues on it
        // cannot run yet.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                userTapped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Robolectric.buildService(MyPocketUploadService.class, service).create().startCommand(0, 1);
        // The notification's tap target opens the confirmation screen; the intent is taken from
        // its pending intent.
        Intent confirmIntent = shadowOf(uploadNotification().contentIntent).getSavedIntent();
        MyPocketUploadConfirmActivity confirm = Robolectric.buildActivity(MyPocketUploadConfirmActivity.class,
                confirmIntent).setup().get();
        confirm.findViewById(R.id.ok).performClick();
        assertTrue(confirm.isFinishing());
        // The notification is gone as soon as the upload is confirmed as cancelled.
        assertNull(uploadNotification());
        // Frees the executor so the queued work can go on.
        userTapped.countDown();

        // Only the first photo reaches the server; the second is cancelled.
        settle(() -> heldNames().size() == 1);
        // The pause and five idle seconds give any remaining upload time to arrive, so the count
        // below is not checked too early.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of(new File(one).getName()), heldNames());
        // No notification comes back once the queued work has run.
        assertNull(uploadNotification());
    }
}
