/*
 * Runs the photo list's management actions end to end: move, copy, overwrite questions, delete,
 * multi-select, sharing and printing. A test opens an album through openAlbum, triggers an action
 * from the context or options menu, hands the folder chooser's answer back with receiveResult, and
 * waits for files, media store counts and list rows to agree. Work finishes asynchronously, so
 * results are polled with waitFor, not checked at once. Lists are newest first: Trip is trip3,
 * trip2, trip1 and Family is family3, family2, family1, so position 0 is the newest photo.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Managing photos from the SD card photo list: move, copy, delete, send, share and print. */
@RunWith(AppTestRunner.class)
public class SDCardPhotoManageTest extends SDCardTestBase {

    private SDCardAlbumActivity albums;

    /** Waits for the dialog that asks whether to overwrite the named file. */
    private static void waitForOverwriteQuestion(String fileName) throws Exception {
        // The null check comes first because no alert dialog may exist yet; the message must name
        // the file, so an earlier dialog still showing does not end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(fileName));
    }

    private Activity openAlbum(String name) throws Exception {
        // Stored in the field so tests can go back to the album screen after the list.
        albums = openAlbums();
        tap(albumGrid(albums), albumPosition(albums, name));
        Activity list = current(albums);
        // Returns only once the list has at least one photo, so callers can use positions right
        // away.
        waitFor(() -> photoNames(list).size() > 0);
        return list;
    }

    @Test
    public void movePhotoIntoANewFolder() throws Exception {
        Activity list = openAlbum("Trip");
        contextMenu(photoGrid(list), 2, string(R.string.menu_move));
        Intent chooser = nextStarted();
        // chooseFolder with only Best names a folder that does not exist yet; the move creates it
        // under root.
        shadowOf(list).receiveResult(chooser, 101, chooseFolder(chooser, "Best"));
        File moved = new File(root, "Best/trip1.jpg");
        // Waits for all three together: the file is in Best, gone from Trip, and the list is down
        // to 2.
        waitFor(() -> moved.exists() && !new File(trip, "trip1.jpg").exists() && photoNames(list).size() == 2);
        waitFor(() -> mediaStore.count(moved.getPath()) == 1);
        assertEquals(0, mediaStore.count(new File(trip, "trip1.jpg").getPath()));

        // back on the albums the new folder is there and the source has one photo less
        albums.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Going back shows the new folder with 1 photo and Trip with 2.
        waitFor(() -> albumCaptions(albums).contains("Best (1)") && albumCaptions(albums).contains("Trip (2)"));
    }

    @Test
    public void copyPhotoKeepsTheOriginal() throws Exception {
        Activity list = openAlbum("Family");
        contextMenu(photoGrid(list), 0, string(android.R.string.copy));
        Intent chooser = nextStarted();
        shadowOf(list).receiveResult(chooser, 101, chooseFolder(chooser, null, "Trip"));
        // Waits until the copy is as long as the source, so a partly written copy is not taken as
        // done.
        waitFor(() -> new File(trip, "family3.jpg").length() == new File(family, "family3.jpg").length());
        assertEquals(3, photoNames(list).size());
        // Counted under Trip's path: 3 own photos plus the copy make 4.
        waitFor(() -> mediaStore.count(trip.getPath()) == 4);
    }

    /** A move left in the folder chooser is forgotten: a later copy of that photo leaves it where it was. */
    @Test
    public void copyAfterACancelledMoveKeepsTheOriginal() throws Exception {
        Activity list = openAlbum("Family");
        contextMenu(photoGrid(list), 0, string(R.string.menu_move));
        // The chooser is cancelled, so no folder is ever chosen for the move.
        shadowOf(list).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        settle();
        contextMenu(photoGrid(list), 0, string(android.R.string.copy));
        Intent chooser = nextStarted();
        shadowOf(list).receiveResult(chooser, 101, chooseFolder(chooser, null, "Trip"));
        waitFor(() -> new File(trip, "family3.jpg").length() == new File(family, "family3.jpg").length());
        settle();
        // The copy must not carry out the cancelled move, so family3 stays in Family.
        assertTrue(new File(family, "family3.jpg").exists());
    }

    @Test
    public void copyOverAFileOfTheSameNameAsksFirst() throws Exception {
        // A black JPEG of the same name is placed in Trip before the album opens, so the copy runs
        // into it.
        writeJpeg(new File(trip, "family3.jpg"), 0xff000000, null, false);
        long before = new File(trip, "family3.jpg").length();
        Activity list = openAlbum("Family");
        contextMenu(photoGrid(list), 0, string(android.R.string.copy));
        Intent chooser = nextStarted();
        shadowOf(list).receiveResult(chooser, 101, chooseFolder(chooser, null, "Trip"));
        waitForOverwriteQuestion("family3.jpg");
        // refused: the file in Trip stays as it was
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        settle();
        // The length is unchanged, so the refused copy left Trip's file untouched.
        assertEquals(before, new File(trip, "family3.jpg").length());
    }

    /** From "All photos" a photo can be moved or copied into the folder it is in: accepting the overwrite keeps it whole. */
    @Test
    public void moveOrCopyIntoItsOwnFolderKeepsThePhoto() throws Exception {
        File photo = new File(trip, "trip1.jpg");
        long before = photo.length();
        Activity list = openAlbum(string(R.string.label_allphotos));
        for (String action : new String[] {string(R.string.menu_move), string(android.R.string.copy)}) {
            // Looked up by name because trip1's position in All photos depends on the other
            // folders' photos.
            contextMenu(photoGrid(list), photoNames(list).indexOf("trip1.jpg"), action);
            Intent chooser = nextStarted();
            shadowOf(list).receiveResult(chooser, 101, chooseFolder(chooser, null, "Trip"));
            waitForOverwriteQuestion("trip1.jpg");
            // Accepting the overwrite makes the source and target the same file; the length check
            // then shows it was not truncated or lost.
            clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            settle();
            // The action's label is the assertion message, so a failure names move or copy.
            assertEquals(action, before, photo.length());
        }
    }

    @Test
    public void deletePhotoRemovesTheFile() throws Exception {
        Activity list = openAlbum("Family");
        contextMenu(photoGrid(list), 0, string(R.string.menu_delete));
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> photoNames(list).size() == 2);
        assertFalse(new File(family, "family3.jpg").exists());
        assertEquals(Arrays.asList("family2.jpg", "family1.jpg"), photoNames(list));
        // Two entries remain under Family's path in the media store.
        assertEquals(2, mediaStore.count(family.getPath()));
    }

    @Test
    public void multiSelectSendsByEmailAndMovesTogether() throws Exception {
        Activity list = openAlbum("Family");
        shadowOf(list).clickMenuItem(71);
        // Long-clicking positions 0 and 2 selects family3 and family1, as the move below shows.
        itemView(photoGrid(list), 0).performLongClick();
        itemView(photoGrid(list), 2).performLongClick();
        settle();

        shadowOf(list).clickMenuItem(72);
        settle();
        choose(string(R.string.menu_sendemail));
        // The send intent sits inside the started intent's EXTRA_INTENT, the shape a chooser
        // intent has.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Several photos are sent as media store content Uris.
        assertTrue(streams.get(0).toString().startsWith("content://media/external/images/media/"));

        shadowOf(list).clickMenuItem(81);
        Intent chooser = nextStarted();
        shadowOf(list).receiveResult(chooser, 101, chooseFolder(chooser, null, "Trip"));
        waitFor(() -> new File(trip, "family3.jpg").exists() && new File(trip, "family1.jpg").exists());
        // Only family2, the photo left unselected, stays in the list.
        waitFor(() -> photoNames(list).size() == 1);
        assertEquals(Arrays.asList("family2.jpg"), photoNames(list));
        assertFalse(new File(family, "family1.jpg").exists());
    }

    @Test
    public void sendOnePhotoAndShareItWithAnUploadPlugin() throws Exception {
        // an installed app that answers the upload-plugin query
        ComponentName plugin = new ComponentName("com.example.uploader", "com.example.uploader.Upload");
        ActivityInfo uploader = new ActivityInfo();
        uploader.packageName = plugin.getPackageName();
        uploader.name = plugin.getClassName();
        uploader.nonLocalizedLabel = "Upload";
        // The package manager gets an activity whose filter answers the upload-plugin action in
        // the default category, so the share list can find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(uploader);
        IntentFilter filter = new IntentFilter("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(plugin, filter);

        Activity list = openAlbum("Trip");
        contextMenu(photoGrid(list), 0, string(R.string.menu_share));
        choose(string(R.string.menu_sendemail));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A single photo is sent as a file Uri of its path, unlike the content Uris of a multiple
        // send.
        assertEquals(Uri.parse("file://" + new File(trip, "trip3.jpg").getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        contextMenu(photoGrid(list), 1, string(R.string.menu_share));
        // The plugin is chosen by the activity label set above.
        choose("Upload");
        Intent upload = nextStarted();
        assertEquals(plugin, upload.getComponent());
        // The upload is started on the plugin component directly, with the photo path in the
        // PATH_LIST string list.
        assertEquals(Arrays.asList(new File(trip, "trip2.jpg").getPath()), upload.getStringArrayListExtra("PATH_LIST"));
    }

    @Test
    public void printGoesToStarPrintOrOffersToInstallIt() throws Exception {
        Activity list = openAlbum("Trip");
        contextMenu(photoGrid(list), 0, string(R.string.menu_print));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        // While the print app package is not installed, print asks to install it instead of
        // printing.
        assertEquals(string(R.string.starprint_install_req), shadowOf(install).getTitle().toString());
        clickButton(install, DialogInterface.BUTTON_POSITIVE);
        Intent market = nextStarted();
        // The store intent's data names the print app's package.
        assertTrue(market.getDataString(), market.getDataString().contains("com.soldarix.starprint"));

        PackageInfo starPrint = new PackageInfo();
        starPrint.packageName = "com.soldarix.starprint";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(starPrint);
        contextMenu(photoGrid(list), 0, string(R.string.menu_print));
        Intent print = nextStarted();
        assertEquals("com.soldarix.starprint.action.print_image", print.getAction());
        // Once installed, print starts the print action with the photo's file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File(trip, "trip3.jpg")), print.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutAStoreAppTheInstallOpensTheStorePageOnTheWeb() throws Exception {
        Activity list = openAlbum("Trip");
        contextMenu(photoGrid(list), 0, string(R.string.menu_print));
        // Called after the install question is showing and before the answer, so the positive
        // button finds no store app.
        Uri webStore = withoutAStoreApp();
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(webStore, nextStarted().getData());
    }
}
