/*
 * Uses the app's exported entry points as another app would. Each test builds an implicit intent
 * and asks the package manager which of the app's activities answers it. It then starts that
 * activity with the intent and checks the result handed back or the photos shown. In this way both
 * the manifest's intent filters and the screens are exercised, and mediaStore ties the content
 * URIs back to files.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** What other apps reach: picking a photo, viewing a photo, viewing the photos of a folder. */
@RunWith(AppTestRunner.class)
public class SDCardExternalEntryTest extends SDCardTestBase {

    /** The activity of this app that the system would start for an implicit intent. */
    private static Class<? extends Activity> resolve(Intent intent) throws Exception {
        // Flags of 0 add no extra matching rules. A null answer fails with the intent in the
        // message, and the answering class is loaded by its manifest name so it can be compared
        // with the expected class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue("nothing answers " + intent, info != null);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    @Test
    public void pickReturnsTheContentUriOfTheTappedPhoto() throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        assertEquals(SDCardAlbumExternalActionPick.class, resolve(pick));
        SDCardAlbumExternalActionPick albums = start(SDCardAlbumExternalActionPick.class, pick);
        // The album grid fills in the background, so more than three entries is awaited before
        // Family's position is looked up.
        waitFor(() -> albumGrid(albums).getCount() > 3);
        tap(albumGrid(albums), albumPosition(albums, "Family"));
        Activity photos = current(albums);
        assertTrue(photos instanceof SDCardPhotoExternalActionPick);
        waitFor(() -> photoNames(photos).size() == 3);
        // The row id is read before the tap so the returned URI can be checked against it;
        // mediaStore.path below confirms it is family2.jpg, the second in newest-first order.
        long id = ((jp.co.zallanor.npf.data.photo.PhotoSDCardInfo) photoGrid(photos).getAdapter().getItem(1)).getOrgID();
        tap(photoGrid(photos), 1);

        // the list screen finishes (on a device that finishes its group too: Robolectric's finish() does
        // not hand it on) and the group carries the result back to the caller
        assertTrue(photos.isFinishing());
        // The result is read from the group activity, not from the list screen.
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                shadowOf(albums).getResultIntent().getData());
        assertEquals(new File(family, "family2.jpg").getPath(), mediaStore.path(id));
    }

    @Test
    public void viewAFileOrContentUriShowsItAmongItsFolder() throws Exception {
        // A file: URI opens the viewer on that file with the three photos of its folder, and the
        // folder name as title.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(trip, "trip2.jpg")), "image/jpeg");
        assertEquals(SDCardPhotoViewActivity.class, resolve(view));
        SDCardPhotoViewActivity viewer = start(SDCardPhotoViewActivity.class, view);
        Gallery gallery = viewer.findViewById(R.id.gallery);
        waitFor(() -> gallery.getAdapter().getCount() == 3);
        assertEquals("trip2.jpg", ((PhotoInfo) gallery.getAdapter().getItem(gallery.getSelectedItemPosition())).getFileName());
        assertEquals("Trip", ((TextView) viewer.findViewById(R.id.mail_title_port)).getText().toString());

        Uri content = mediaStore.scan(new File(family, "family1.jpg"));
        Intent review = new Intent("com.cooliris.media.action.REVIEW").setDataAndType(content, "image/jpeg");
        assertEquals(SDCardPhotoViewActivity.class, resolve(review));
        SDCardPhotoViewActivity reviewer = start(SDCardPhotoViewActivity.class, review);
        Gallery gallery2 = reviewer.findViewById(R.id.gallery);
        waitFor(() -> gallery2.getAdapter().getCount() == 3);
        assertEquals("family1.jpg", ((PhotoInfo) gallery2.getAdapter().getItem(gallery2.getSelectedItemPosition())).getFileName());
    }

    @Test
    public void viewAFolderListsItsPhotos() throws Exception {
        // The folder is passed only as a path string in EXTRA_STREAM, with no data or type set,
        // and resolution must still pick the folder screen.
        Intent folder = new Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_STREAM, family.getPath());
        assertEquals(SDCardAlbumActionViewPhotosInFolder.class, resolve(folder));
        SDCardAlbumActionViewPhotosInFolder group = start(SDCardAlbumActionViewPhotosInFolder.class, folder);
        Activity list = current(group);
        assertTrue(list instanceof SDCardPhotoListActivity);
        waitFor(() -> photoNames(list).size() == 3);
        // Newest taken first, as in the album list.
        assertEquals(Arrays.asList("family3.jpg", "family2.jpg", "family1.jpg"), photoNames(list));
    }
}
