/*
 * Drives the photo mail list activity under Robolectric to check what follows a long press on a
 * received photo: saving a copy to a picked folder, deleting photos or a taken-date album, the
 * details dialog, printing, sharing and the slideshow. setUp empties the card store, points an
 * account at a local mail server, queues one mail with two EXIF-dated JPEGs and opens the list, so
 * every test starts with two photos in the grid. longPress must come before choose: the long press
 * is what selects the photo, and choose only passes a menu id.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.soldarix.mail.LocalMailServer;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailPhotoInfo;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.npf.ui.slideshow.SlideshowNECActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static jp.co.zallanor.npf.ui.management.mail.PhotoMailDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** What the user does with a received mail photo from its long-press menu, and its slideshow. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PhotoMailActionsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh mailbox.
     */
    private LocalMailServer server;
    private Application app;
    private NECPhotoListActivity list;
    private GridView grid;
    /**
     * A separate controller from the activity's, used to read the stored photos and mails directly
     * and check that an action reached the store rather than only the adapter.
     */
    private MailController controller;



    /** Hanako's mail with two photos taken 2012-05-06 arrives when the list opens. */
    @Before
    public void setUp() throws Exception {
        // Runs before anything else because it wipes the photo mail store's folder, which
        // otherwise keeps the previous test's mails.
        insertEmptySdCard();
        app = RuntimeEnvironment.getApplication();
        controller = new MailController(app);
        server = new LocalMailServer().start();
        // Passing true selects the server's SSL POP3 port.
        useAccount(app, server, true);
        server.sendPhotoMail("Hanako <hanako@mail.example>", "Picnic", "Sandwiches by the lake",
                jpegTakenAt(0xff3366cc, "2012:05:06 10:00:00"), jpegTakenAt(0xffcc6633, "2012:05:06 11:30:00"));
        list = start(NECPhotoListActivity.class, new Intent(app, NECPhotoListActivity.class));
        grid = list.findViewById(R.id.photo_list_gridview);
        // The empty server mailbox is part of the condition, so the fetch and its deletion on the
        // server have both finished before a test body runs.
        waitFor(() -> grid.getAdapter().getCount() == 2 && server.mailCount() == 0);
        // Drains work still queued after the fetch so it cannot interleave with the test's own
        // steps.
        settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void saveToSdCopiesThePhotoIntoTheChosenFolder() throws Exception {
        MailPhotoInfo photo = longPress(0);
        choose(20);
        // Menu id 20 is expected to start the folder picker for a result; the test answers it by
        // hand in place of the picker.
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SDCardFileManager.class.getName(), pick.intent.getComponent().getClassName());
        File folder = new File(Environment.getExternalStorageDirectory(), "Saved");
        folder.mkdirs();
        // The chosen folder comes back in the "current_directory" extra with RESULT_OK, the shape
        // of result the list reads.
        shadowOf(list).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("current_directory", folder.getPath()));
        File saved = new File(folder, photo.getFileName());
        // The copy completes off the main thread, so the test polls for the file before comparing
        // it.
        waitFor(saved::exists);
        settle();

        // Equal lengths between the stored photo and the copy show the whole file was written.
        assertEquals(new File(photo.getFilePath()).length(), saved.length());
    }

    @Test
    public void deletingAPhotoAndThenTheMailsLastOneRemovesTheMail() throws Exception {
        longPress(0);
        // Menu id 6 shows a confirmation dialog; nothing is deleted until clickPositive accepts
        // it.
        choose(6);
        clickPositive();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // After the first delete one photo remains and the mail still exists, because it still
        // holds that photo.
        assertEquals(1, controller.getPhotoList(false).size());
        assertEquals(1, controller.countMail());

        longPress(0);
        choose(6);
        clickPositive();
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals(0, controller.getPhotoList(false).size());
        // Deleting the mail's last photo removes the mail as well, so both counts reach zero.
        assertEquals(0, controller.countMail());
    }

    @Test
    public void deletingATakenDateFolderRemovesItsPhotos() throws Exception {
        ((ViewGroup) list.findViewById(R.id.titlebar_morelayout_right)).getChildAt(0).performClick();
        settle();
        GridView albums = list.findViewById(R.id.taken_date_album_gridview);
        // Both photos carry the same EXIF day, so they form a single album.
        assertEquals(1, albums.getAdapter().getCount());
        albums.getOnItemLongClickListener().onItemLongClick(albums, albums.getAdapter().getView(0, null, albums), 0, 0);
        // Menu id 24 on the long-pressed album asks for confirmation, which the next line accepts.
        list.onContextItemSelected(new RoboMenuItem(24));
        clickPositive();
        // Deletion is asynchronous; this waits until the store holds no photos.
        waitFor(() -> controller.getPhotoList(false).isEmpty());
        settle();

        assertEquals(0, controller.getPhotoList(false).size());
        // Removing every photo of the mail also removes the mail itself.
        assertEquals(0, controller.countMail());
    }

    @Test
    public void detailsAndPrint() throws Exception {
        // Takes the second photo so the print check below is not tied to position 0.
        MailPhotoInfo photo = longPress(1);
        choose(21);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // Text is trimmed because only the words matter, not surrounding whitespace in the
        // dialog's views.
        assertEquals("Sandwiches by the lake", ((TextView) details.findViewById(R.id.mai_text)).getText().toString().trim());
        assertEquals("Picnic", ((TextView) details.findViewById(R.id.mail_title)).getText().toString().trim());
        details.dismiss();

        choose(2816); // the print app is not installed: the user is asked to install it
        assertEquals(app.getString(R.string.starprint_install_req), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        PackageInfo printApp = new PackageInfo();
        // Registering a package with this name is what makes the next choose(2816) start the print
        // intent instead of showing the install prompt.
        printApp.packageName = "com.soldarix.starprint";
        shadowOf(app.getPackageManager()).installPackage(printApp);
        choose(2816);
        Intent print = shadowOf(app).getNextStartedActivity();
        // Other activities may already be queued from earlier steps, so the queue is drained until
        // the print action appears; if it never does, print ends up null and the next line throws.
        while (print != null && !"com.soldarix.starprint.action.print_image".equals(print.getAction())) {
            print = shadowOf(app).getNextStartedActivity();
        }
        // The print intent carries the stored photo as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File(photo.getFilePath())), print.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToPicasaUploadEmailAndUploadPlugins() throws Exception {
        // A fake upload plugin, labelled "Uploader", is registered for the upload-service query
        // intent with the DEFAULT category, so the list finds it when it builds its share menu.
        ResolveInfo plugin = new ResolveInfo();
        plugin.activityInfo = new ActivityInfo();
        plugin.activityInfo.packageName = "com.example.uploader";
        plugin.activityInfo.name = "com.example.uploader.Upload";
        plugin.activityInfo.applicationInfo = new ApplicationInfo();
        plugin.activityInfo.applicationInfo.packageName = "com.example.uploader";
        plugin.activityInfo.nonLocalizedLabel = "Uploader";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service").addCategory(Intent.CATEGORY_DEFAULT), plugin);
        MailPhotoInfo photo = longPress(0);
        ArrayList<String> path = new ArrayList<>();
        path.add(photo.getFilePath());

        choose(22);
        // Menu id 22 starts the upload activity with a one-item PATH_LIST holding the pressed
        // photo's path.
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(PicasaUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(path, upload.getStringArrayListExtra("PATH_LIST"));

        choose(23);
        // Menu id 23 starts a chooser; the real ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + photo.getFilePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The plugin's entry has no id known to the test, so a fresh context menu is built and
        // searched by title.
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, grid, null);
        MenuItem uploader = null;
        // Walks every submenu item; if several match, the last one wins, and if none match,
        // uploader stays null.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).hasSubMenu()) {
                for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) {
                    if ("Uploader".contentEquals(menu.getItem(i).getSubMenu().getItem(j).getTitle())) {
                        uploader = menu.getItem(i).getSubMenu().getItem(j);
                    }
                }
            }
        }
        list.onContextItemSelected(uploader);
        Intent toPlugin = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.uploader.Upload", toPlugin.getComponent().getClassName());
        // The plugin gets the same single-path PATH_LIST as the built-in upload activity.
        assertEquals(path, toPlugin.getStringArrayListExtra("PATH_LIST"));
    }

    @Test
    public void slideshowShowsTheMailTextOverThePhotos() throws Exception {
        TextView playButton = list.findViewById(R.layout.bottom_bar);
        ((android.view.View) playButton.getParent()).performClick();
        // Clicking the play control only queues an intent; the slideshow activity is started by
        // hand from it.
        Intent slideshowIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SlideshowNECActivity.class.getName(), slideshowIntent.getComponent().getClassName());

        SlideshowNECActivity slideshow = start(SlideshowNECActivity.class, slideshowIntent);
        TextView title = slideshow.findViewById(R.id.slideshow_msg_title);
        // The mail text is filled in after the photos load, so the title is polled before the
        // assertions.
        waitFor(() -> "Picnic".contentEquals(title.getText()));
        assertEquals("Picnic", title.getText().toString());
        assertEquals("Sandwiches by the lake", ((TextView) slideshow.findViewById(R.id.slideshow_msg_content)).getText().toString().trim());
        // The slideshow has not closed itself after showing the photo and its mail text.
        assertFalse(slideshow.isFinishing());
    }

    /**
     * Fires the grid's long-click listener on a freshly built item view, then returns the mail
     * photo held by the adapter's item at that position.
     */
    private MailPhotoInfo longPress(int position) throws Exception {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
        return ((jp.co.zallanor.npf.data.photo.PhotoNECInfo) grid.getAdapter().getItem(position)).getNecPhotoInfo();
    }

    /**
     * Passes a bare menu item carrying only the id, so the activity must act on the photo or album
     * selected by the earlier long press.
     */
    private void choose(int menuId) throws Exception {
        list.onContextItemSelected(new RoboMenuItem(menuId));
        settle();
    }

    /**
     * Presses the positive button of whichever AlertDialog was shown last, then drains the main
     * looper so the confirmed action starts.
     */
    private static void clickPositive() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
