/*
 * Each test opens the album grid, picks a folder action from an album's context menu and answers
 * what follows: a folder-chooser result, a confirm dialog or a rename dialog. It then waits until
 * the files on disk, the media index counted through mediaStore and the album captions all reflect
 * the change. The file and index work runs off the test thread, so checks poll with waitFor, and a
 * plain assert follows only a wait that already covers it.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Managing whole folders from the album grid's context menu: copy, move, delete and rename. */
@RunWith(AppTestRunner.class)
public class SDCardFolderManageTest extends SDCardTestBase {

    @Test
    public void copyFolderIntoAnotherFolder() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        contextMenu(albumGrid(albums), albumPosition(albums, "Trip"), string(R.string.menu_copy_folder));
        Intent chooser = nextStarted();
        // The chooser's reply, built by chooseFolder to pick the existing Family folder, is
        // delivered to the album screen as the result of the chooser intent.
        shadowOf(albums).receiveResult(chooser, 101, chooseFolder(chooser, null, "Family"));
        File copy = new File(family, "Trip");
        waitFor(() -> new File(copy, "trip1.jpg").exists() && new File(copy, "trip2.jpg").exists()
                && new File(copy, "trip3.jpg").exists());
        // Copying leaves the source folder's three files in place.
        assertEquals(3, trip.list().length);
        waitFor(() -> mediaStore.count(copy.getPath()) == 3);
        // Two albums are captioned Trip (3) afterwards: the original and the copy inside Family.
        waitFor(() -> albumCaptions(albums).stream().filter(c -> c.equals("Trip (3)")).count() == 2);
    }

    @Test
    public void moveFolderIntoANewFolder() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        contextMenu(albumGrid(albums), albumPosition(albums, "Family"), string(R.string.menu_move_folder));
        Intent chooser = nextStarted();
        // The reply names a new folder, Archive, so the moved folder ends up at Archive/Family
        // under the storage root.
        shadowOf(albums).receiveResult(chooser, 101, chooseFolder(chooser, "Archive"));
        File moved = new File(root, "Archive/Family");
        waitFor(() -> new File(moved, "family1.jpg").exists() && new File(moved, "family3.jpg").exists()
                && !new File(family, "family3.jpg").exists());
        // The "/" restricts the old-path count to files inside Family, so it drops to 0 only when
        // every old row is gone.
        waitFor(() -> mediaStore.count(moved.getPath()) == 3 && mediaStore.count(family.getPath() + "/") == 0);
        // the album now points at the new place
        waitFor(() -> albumCaptions(albums).contains("Family (3)") && albumPositionOf(albums, moved) >= 0);
    }

    @Test
    public void deleteFolderRemovesItsPhotos() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        contextMenu(albumGrid(albums), albumPosition(albums, "Trip"), string(R.string.menu_delete_album));
        // Deleting a folder requires confirming with the dialog's positive button.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !new File(trip, "trip1.jpg").exists() && !new File(trip, "trip3.jpg").exists());
        assertEquals(0, mediaStore.count(trip.getPath()));
        // All photos drops from 7 to 4 as Trip's three photos go.
        waitFor(() -> !albumCaptions(albums).toString().contains("Trip") && albumCaptions(albums).contains("All photos (4)"));
    }

    @Test
    public void renameFolderKeepsItsPhotos() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        contextMenu(albumGrid(albums), albumPosition(albums, "Trip"), string(R.string.menu_edit_folder));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = edit.findViewById(R.id.edit_text);
        // The rename dialog starts with the folder's current name.
        assertEquals("Trip", name.getText().toString());
        name.setText("Holiday");
        edit.findViewById(R.id.button_ok).performClick();
        File holiday = new File(root, "Holiday");
        waitFor(() -> new File(holiday, "trip1.jpg").exists());
        // Renaming moves the directory itself, so the old Trip folder no longer exists.
        assertFalse(trip.exists());
        waitFor(() -> mediaStore.count(holiday.getPath()) == 3);
        waitFor(() -> albumCaptions(albums).contains("Holiday (3)"));
        assertTrue(!albumCaptions(albums).toString().contains("Trip"));
    }

    /**
     * Returns the first grid position whose album path equals the folder's path string exactly, or
     * -1. The comparison is on strings, so the same folder written another way would not match.
     */
    private static int albumPositionOf(SDCardAlbumActivity albums, File folder) {
        for (int i = 0; i < albumGrid(albums).getCount(); i++) {
            if (folder.getPath().equals(((jp.co.zallanor.npf.data.album.PhotoAlbumSDCardInfo)
                    albumGrid(albums).getAdapter().getItem(i)).getAlbumPath())) {
                return i;
            }
        }
        return -1;
    }
}
