/*
 * Checks what the photo mail list shows once mails have been fetched: grid and list layouts, the
 * used-storage figure, albums grouped by taken day, search by sender or by date range, and the
 * detail screen a tap opens. setUp queues two mails with three EXIF-dated JPEGs in total, one mail
 * from each sender, opens the list, and waits until all three photos show and the server is empty.
 * It then builds the options menu so each test's clicks by menu id reach their items.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarix.mail.LocalMailServer;
import com.soldarix.mail.utils.Def;

import java.io.File;
import java.text.DecimalFormat;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumTakenDateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static jp.co.zallanor.npf.ui.management.mail.PhotoMailDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The photo mail list: grid and list, storage figure, taken-date albums, search, detail. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PhotoMailShowTest {

    private LocalMailServer server;
    private Application app;
    private NECPhotoListActivity list;
    private GridView grid;



    /** Two mails arrive when the list opens: Hanako's with two photos taken 2012-05-06, Taro's with one taken 2013-01-02. */
    @Before
    public void setUp() throws Exception {
        insertEmptySdCard();
        app = RuntimeEnvironment.getApplication();
        server = new LocalMailServer().start();
        useAccount(app, server, true);
        server.sendPhotoMail("Hanako <hanako@mail.example>", "Picnic", "Sandwiches by the lake",
                jpegTakenAt(0xff3366cc, "2012:05:06 10:00:00"), jpegTakenAt(0xffcc6633, "2012:05:06 11:30:00"));
        // A second sender with one photo from a later day gives the search and album tests two
        // groups to tell apart.
        server.sendPhotoMail("taro@mail.example", "New year", "Happy new year", jpegTakenAt(0xff33aa55, "2013:01:02 09:00:00"));
        list = start(NECPhotoListActivity.class, new Intent(app, NECPhotoListActivity.class));
        grid = list.findViewById(R.id.photo_list_gridview);
        // Three photos with an empty mailbox means both mails were fetched and deleted on the
        // server.
        waitFor(() -> grid.getAdapter().getCount() == 3 && server.mailCount() == 0);
        settle();
        list.onCreateOptionsMenu(new RoboMenu(list));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gridAndListShowThePhotosAndTheStoreSize() throws Exception {
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // Menu id 18 swaps the grid for the list, hiding the grid with GONE.
        shadowOf(list).clickMenuItem(18);
        ListView rows = list.findViewById(R.id.photo_list_listview);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, rows.getVisibility());
        // The first row belongs to the later mail, so the list is ordered newest first.
        assertEquals("New year", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.nec_photolist_item_title)).getText().toString());

        // The expected figure is the database file plus every file in the attachment folder, in MB
        // rounded to two places: 1,572,864 bytes is 1.5 MB, times 100 is 150, rounded and divided
        // back gives "1.50".
        long bytes = new File(Def.PATH_DATABASE_FOR_SDCARD, Def.DATABASE_NAME).length();
        for (File f : new File(Def.PATH_ATTACH_STORE).listFiles()) {
            bytes += f.length();
        }
        String used = "Used: " + new DecimalFormat("##0.00").format(Math.round(bytes / 1048576.0 * 100) / 100.0) + " MB";
        assertEquals(used, ((TextView) list.findViewById(R.id.using_amount)).getText().toString());
    }

    @Test
    public void takenDateButtonGroupsPhotosIntoDayAlbums() throws Exception {
        ViewGroup right = list.findViewById(R.id.titlebar_morelayout_right);
        // The first child of the right-hand title-bar area switches to the taken-date album view.
        right.getChildAt(0).performClick();
        settle();
        GridView albums = list.findViewById(R.id.taken_date_album_gridview);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // Two albums, newest day first, each with the number of photos taken that day.
        assertEquals(2, albums.getAdapter().getCount());
        PhotoAlbumTakenDateInfo newest = (PhotoAlbumTakenDateInfo) albums.getAdapter().getItem(0);
        PhotoAlbumTakenDateInfo older = (PhotoAlbumTakenDateInfo) albums.getAdapter().getItem(1);
        assertEquals("2013-01-02", newest.getAlbumName());
        assertEquals(1, newest.getCount());
        assertEquals("2012-05-06", older.getAlbumName());
        assertEquals(2, older.getCount());

        // Opening the older album filters the grid to its two photos.
        albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);
        settle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Back from inside an album returns to the album grid instead of closing the list.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(View.VISIBLE, albums.getVisibility());
    }

    @Test
    public void searchBySenderShowsOnlyThatSendersPhotos() throws Exception {
        // Menu id 3 opens the search dialog.
        shadowOf(list).clickMenuItem(3);
        Dialog search = ShadowDialog.getLatestDialog();
        // Choosing the sender criterion and then its button opens the sender picker.
        search.findViewById(R.id.sender_email_anddress_title_layout).performClick();
        search.findViewById(R.id.email_address_button).performClick();
        Dialog senders = ShadowDialog.getLatestDialog();
        ListView senderRows = senders.findViewById(R.id.sender_email_selector_list);
        // One row per distinct sender, not per mail or photo.
        assertEquals(2, senderRows.getAdapter().getCount());
        // Row order is not assumed; the first sender's row is located by its text.
        int hanako = ((TextView) senderRows.getAdapter().getView(0, null, senderRows).findViewById(R.id.sender_email_address)).getText().toString().contains("hanako") ? 0 : 1;
        senderRows.performItemClick(senderRows.getAdapter().getView(hanako, null, senderRows), hanako, hanako);
        senders.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("Hanako [hanako@mail.example]", ((TextView) search.findViewById(R.id.emial_address_list)).getText().toString());
        search.findViewById(R.id.ok).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        settle();

        assertEquals(2, grid.getAdapter().getCount());
        // The title bar names the search criterion in use.
        assertEquals("Photo Mail(Sender address)", list.getTitleBar());
    }

    @Test
    public void searchByDateRangeShowsPhotosTakenInIt() throws Exception {
        shadowOf(list).clickMenuItem(3);
        Dialog search = ShadowDialog.getLatestDialog();
        search.findViewById(R.id.date_range_layout).performClick();
        search.findViewById(R.id.begin_date_picker_button).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January; only a start date is set.
        from.updateDate(2013, 0, 1);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        search.findViewById(R.id.ok).performClick();
        // Only the photo from the later day falls on or after the start date.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        settle();

        assertEquals(1, grid.getAdapter().getCount());
        // Only the start of the title is checked; the end of the range that follows it is left
        // open.
        assertTrue(list.getTitleBar().startsWith("Photo Mail(2013/01/01 - "));
    }

    @Test
    public void tappingAPhotoOpensItsDetailWithTheMailText() throws Exception {
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(NECPhotoDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail screen receives the tapped position in "start.index".
        assertEquals(0, detail.intent.getIntExtra("start.index", -1));

        NECPhotoDetailActivity screen = start(NECPhotoDetailActivity.class, detail.intent);
        // The first grid item is the later mail's photo, so the detail shows that mail's body and
        // plain sender address.
        assertEquals("Happy new year", ((TextView) screen.findViewById(R.id.mail_content_land)).getText().toString().trim());
        assertEquals("taro@mail.example", ((TextView) screen.findViewById(R.id.sender_mail_content_land)).getText().toString().trim());
    }
}
