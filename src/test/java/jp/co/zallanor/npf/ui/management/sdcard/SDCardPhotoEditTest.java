/*
 * Opens one photo on the detail screen and checks each edit from its menu: the renamed file, the
 * deleted one, and the rotated, resized and cropped copies. Every test goes through openTrip1,
 * which fills the albums, list and detailIntent fields that later steps use to send the detail's
 * result back to the album screen. Checks are made on disk, in the media store, in the gallery
 * count and by decoding the saved JPEG. Trip holds 3 photos, listed newest first as trip3, trip2,
 * trip1; trip1 is 64 by 48 pixels with a black top-left quarter.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import com.soldarix.lib.data.EThumbnailState;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Editing one photo on the detail screen: rename, rotate, resize, crop. */
@RunWith(AppTestRunner.class)
public class SDCardPhotoEditTest extends SDCardTestBase {

    /**
     * Shared with the tests so they can hand the detail screen's result to the album activity and
     * see the list update.
     */
    private SDCardAlbumActivity albums;
    private Activity list;
    private Intent detailIntent;

    /** Albums, the Trip list, and the detail of its oldest photo, trip1.jpg, once its large image is loaded. */
    private SDCardPhotoDetailActivity openTrip1() throws Exception {
        albums = openAlbums();
        tap(albumGrid(albums), albumPosition(albums, "Trip"));
        list = current(albums);
        waitFor(() -> photoNames(list).size() == 3);
        // The list is newest first (trip3, trip2, trip1), so position 2 of 3 is trip1, the oldest.
        tap(photoGrid(list), 2);
        detailIntent = nextStarted();
        SDCardPhotoDetailActivity detail = start(SDCardPhotoDetailActivity.class, detailIntent);
        // Waits until the selected photo's large thumbnail reaches LOAD_OK, so each test starts
        // from a fully loaded detail screen.
        waitFor(() -> selected(detail).getThumbnailLargeState() == EThumbnailState.LOAD_OK);
        return detail;
    }

    private static PhotoInfo selected(SDCardPhotoDetailActivity detail) {
        Gallery gallery = detail.findViewById(R.id.gallery);
        // The photo under the gallery's current selection, read from its adapter as a PhotoInfo.
        return (PhotoInfo) gallery.getAdapter().getItem(gallery.getSelectedItemPosition());
    }

    private static int galleryCount(SDCardPhotoDetailActivity detail) {
        return ((Gallery) detail.findViewById(R.id.gallery)).getAdapter().getCount();
    }

    @Test
    public void renameInTheDetailsDialog() throws Exception {
        SDCardPhotoDetailActivity detail = openTrip1();
        // The view with id photodetail_gallery_item has the same PhotoInfo object selected as the
        // main gallery.
        assertSame(selected(detail), ((Gallery) detail.findViewById(R.id.photodetail_gallery_item)).getSelectedItem());
        shadowOf(detail).clickMenuItem(5);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = details.findViewById(R.id.photo_file_name);
        assertEquals("trip1.jpg", name.getText().toString());
        name.requestFocus();
        name.setText("sunrise.jpg");
        details.findViewById(R.id.button_ok).performClick();
        settle();
        File renamed = new File(trip, "sunrise.jpg");
        assertTrue(renamed.exists());
        assertFalse(new File(trip, "trip1.jpg").exists());
        // The media store holds exactly one entry under the new path, so the rename also updated
        // the index.
        assertEquals(1, mediaStore.count(renamed.getPath()));
        // The title view shows the new name with a leading space.
        assertEquals(" sunrise.jpg", ((TextView) detail.findViewById(R.id.sd_title_photo_content_port)).getText().toString());

        // back on the list the photo carries its new name
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The detail's result code and intent are passed to the album activity by hand, since
        // Robolectric does not deliver results itself.
        shadowOf(albums).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        settle();
        assertTrue(photoNames(list).toString(), photoNames(list).contains("sunrise.jpg"));
    }

    @Test
    public void deleteInTheDetailAndTheListAndAlbumsFollow() throws Exception {
        SDCardPhotoDetailActivity detail = openTrip1();
        shadowOf(detail).clickMenuItem(6);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The gallery shrinks from 3 photos to 2 once the delete is done.
        waitFor(() -> galleryCount(detail) == 2);
        assertFalse(new File(trip, "trip1.jpg").exists());
        assertEquals(0, mediaStore.count(new File(trip, "trip1.jpg").getPath()));

        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(albums).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        settle();
        // The list keeps its newest-first order after the deletion.
        assertEquals(java.util.Arrays.asList("trip3.jpg", "trip2.jpg"), photoNames(list));
        albums.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Trip drops to 2 and the total to 6, one less than 7.
        waitFor(() -> albumCaptions(albums).contains("Trip (2)") && albumCaptions(albums).contains("All photos (6)"));
    }

    @Test
    public void rotateAndSaveWritesATurnedCopy() throws Exception {
        SDCardPhotoDetailActivity detail = openTrip1();
        shadowOf(detail).clickMenuItem(7);
        detail.findViewById(R.id.rotate_right).performClick();
        detail.findViewById(R.id.rotate_save).performClick();
        // Saving writes a new file, trip1_1.jpeg, beside the original instead of replacing it, so
        // the gallery grows from 3 to 4.
        File turned = new File(trip, "trip1_1.jpeg");
        waitFor(() -> galleryCount(detail) == 4);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(turned.getPath(), size);
        // The 64 by 48 original turned a quarter turn comes out 48 wide and 64 high.
        assertEquals(48, size.outWidth);
        assertEquals(64, size.outHeight);
        // turned clockwise: the black top-left quarter is now at the top right
        Bitmap copy = BitmapFactory.decodeFile(turned.getPath());
        // (36, 16) lies in the top-right quarter of 48 by 64 (x of 24 or more, y under 32) and
        // (12, 16) in the top-left; the 64 and 192 limits leave room for JPEG loss.
        assertTrue(Color.red(copy.getPixel(36, 16)) < 64);
        assertTrue(Color.red(copy.getPixel(12, 16)) > 192);
        assertEquals(1, mediaStore.count(turned.getPath()));
        assertTrue(new File(trip, "trip1.jpg").exists());
    }

    @Test
    public void resizeAndSaveWritesASmallerCopy() throws Exception {
        SDCardPhotoDetailActivity detail = openTrip1();
        shadowOf(detail).clickMenuItem(8);
        SeekBar percent = detail.findViewById(R.id.resize_seekbar);
        // The listener is called directly with 50 and fromUser true, as a drag of the slider would
        // call it.
        shadowOf(percent).getOnSeekBarChangeListener().onProgressChanged(percent, 50, true);
        assertEquals("50%", ((TextView) detail.findViewById(R.id.resize_percent_info)).getText().toString());
        detail.findViewById(R.id.resize_save).performClick();
        File smaller = new File(trip, "trip1_1.jpeg");
        waitFor(() -> galleryCount(detail) == 4);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(smaller.getPath(), size);
        // 50 percent of 64 by 48 gives 32 by 24, saved under the same trip1_1.jpeg name as the
        // rotated copy.
        assertEquals(32, size.outWidth);
        assertEquals(24, size.outHeight);
    }

    @Test
    public void cropGoesToTheCropAppAndItsResultJoinsTheGallery() throws Exception {
        SDCardPhotoDetailActivity detail = openTrip1();
        shadowOf(detail).clickMenuItem(49);
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri original = crop.getData();
        // The crop request carries the photo's media store content Uri as its data, not a file
        // path.
        assertTrue(original.toString().startsWith("content://media/external/images/media/"));

        // the crop app saves its picture and answers with its content Uri as the action
        File cropped = writeJpeg(new File(trip, "cropped.jpg"), 0xff00ff00, null, false);
        // The cropped file is put into the media store first, so its content Uri exists when the
        // detail reads the result.
        Uri croppedUri = mediaStore.scan(cropped);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent(croppedUri.toString()));
        waitFor(() -> galleryCount(detail) == 4);
    }

    @Test
    public void printWithoutAStoreAppOpensTheStorePageOnTheWebAndClosingReleasesTheInstallReceiver() throws Exception {
        openTrip1();
        // A second detail screen is built through a controller on the same intent, so the test can
        // take it through pause, stop and destroy.
        ActivityController<SDCardPhotoDetailActivity> screen = Robolectric.buildActivity(SDCardPhotoDetailActivity.class, detailIntent).setup();
        settle();
        SDCardPhotoDetailActivity detail = screen.get();
        // withoutAStoreApp is called before the print menu and gives the Uri of the store's web
        // page, which the install answer must open.
        Uri webStore = withoutAStoreApp();
        shadowOf(detail).clickMenuItem(2816);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(webStore, nextStarted().getData());

        // The receiver object is read from field br by reflection, as it has no accessor.
        Object installReceiver = ReflectionHelpers.getField(detail, "br");
        screen.pause().stop().destroy();
        // After destroy, none of the receivers still registered with the application may be that
        // object.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver() == installReceiver);
        }
    }
}
