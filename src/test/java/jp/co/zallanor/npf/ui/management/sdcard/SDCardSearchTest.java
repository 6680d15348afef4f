/*
 * Checks the album search dialog: date range, folder, all photos and the files picker. Each search
 * opens the dialog from the album screen, picks its mode by clicking that mode's layout, fills in
 * values, and presses OK, after which the current screen's photo list shows the matches. Pickers
 * started from the dialog are run by hand, and their results reach the dialog through the album
 * activity's receiveResult. The fixture has 7 photos, 3 of them in Family.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The search dialog of the SD card albums: all photos, a date range, a folder, and the files picker. */
@RunWith(AppTestRunner.class)
public class SDCardSearchTest extends SDCardTestBase {

    private Dialog openSearch(Activity albums) throws Exception {
        // Opening must leave a SearchSDCardPhotosDlg as the newest dialog; the tests find its
        // views there.
        shadowOf(albums).clickMenuItem(3);
        settle();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof SearchSDCardPhotosDlg);
        return search;
    }

    private static void pickDate(Dialog search, int buttonId, int year, int month, int day) throws Exception {
        search.findViewById(buttonId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 1-based here, but DatePicker counts months from 0, so May 1 2010 becomes
        // updateDate(2010, 4, 1).
        picker.getDatePicker().updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void dateRangeListsOnlyPhotosTakenOnThoseDays() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        Dialog search = openSearch(albums);
        search.findViewById(R.id.date_range_layout).performClick();
        pickDate(search, R.id.begin_date_picker_button, 2010, 5, 1);
        pickDate(search, R.id.end_date_picker_button, 2010, 5, 2);
        // The chosen day shows as year/month/day with zero padding.
        assertEquals("2010/05/01", ((TextView) search.findViewById(R.id.from_date_value)).getText().toString());
        search.findViewById(R.id.ok).performClick();
        settle();

        Activity list = current(albums);
        // both bounds are whole days: trip2 at 10:00 on the last day is in, trip3 a day later is out
        waitFor(() -> photoNames(list).size() == 2);
        // Only trip1 and trip2 match, listed newest first.
        assertEquals(Arrays.asList("trip2.jpg", "trip1.jpg"), photoNames(list));
    }

    @Test
    public void rangeEndingBeforeItStartsIsRefused() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        Dialog search = openSearch(albums);
        search.findViewById(R.id.date_range_layout).performClick();
        // May 3 to May 1 ends before it starts.
        pickDate(search, R.id.begin_date_picker_button, 2010, 5, 3);
        pickDate(search, R.id.end_date_picker_button, 2010, 5, 1);
        search.findViewById(R.id.ok).performClick();
        settle();
        // The refused search leaves the dialog open and opens no new screen.
        assertTrue(search.isShowing());
        assertTrue(current(albums) == albums);
    }

    @Test
    public void folderChosenInTheAlbumPickerAndAllPhotos() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        Dialog search = openSearch(albums);
        search.findViewById(R.id.folder_specification_title_layout).performClick();
        search.findViewById(R.id.folder_specification_button).performClick();
        Intent pick = nextStarted();
        assertEquals(SDCardAlbumPicker.class.getName(), pick.getComponent().getClassName());

        SDCardAlbumPicker picker = start(SDCardAlbumPicker.class, pick);
        // More than 3 albums must be listed before Family's position is looked up.
        waitFor(() -> albumGrid(picker).getCount() > 3);
        tap(albumGrid(picker), albumPosition(picker, "Family"));
        assertTrue(picker.isFinishing());
        // The picker's result goes to the album activity, which passes it to the search dialog;
        // the dialog then shows the chosen folder's path.
        shadowOf(albums).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(((TextView) search.findViewById(R.id.folder_specification_path)).getText().toString().endsWith("Family"));
        search.findViewById(R.id.ok).performClick();
        settle();

        Activity list = current(albums);
        waitFor(() -> photoNames(list).size() == 3);
        assertEquals(Arrays.asList("family3.jpg", "family2.jpg", "family1.jpg"), photoNames(list));

        // searching all photos from the list screen brings every photo back
        Dialog again = openSearch(albums);
        again.findViewById(R.id.all_photo_layout).performClick();
        again.findViewById(R.id.ok).performClick();
        settle();
        // The all-photos search brings the list back from 3 photos to all 7.
        waitFor(() -> photoNames(list).size() == 7);
    }

    @Test
    public void filesPickerReturnsTheCheckedPhotos() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        SDCardFilesPicker picker = start(SDCardFilesPicker.class, new Intent(albums, SDCardFilesPicker.class));
        // All 7 photos are listed before the taps, so positions 0 and 3 exist.
        waitFor(() -> photoGrid(picker).getCount() == 7);
        tap(photoGrid(picker), 0);
        tap(photoGrid(picker), 3);
        picker.findViewById(R.id.ok).performClick();
        assertTrue(picker.isFinishing());
        // The picker returns the checked paths as a string list; two taps give two paths.
        List<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("photo_path_list_key");
        assertEquals(2, paths.size());
        // The picker answers with the search dialog's OK_RESULT_CODE rather than a standard result
        // code.
        assertEquals(SearchSDCardPhotosDlg.OK_RESULT_CODE, shadowOf(picker).getResultCode());
    }
}
