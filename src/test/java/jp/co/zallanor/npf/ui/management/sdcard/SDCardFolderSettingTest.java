/*
 * Drives the SD card album screen through folder exclusion, folder hiding and PIN protection,
 * checking the screens, the files on disk and the album captions. Each test opens the album
 * screen, changes a folder's state from its context menu or from the SD card setting, and then
 * waits for the album captions to show the new counts. Robolectric starts no activity on its own,
 * so each test starts the next screen from the captured intent and hands results back with
 * receiveResult. The fixture counts used are Trip (3), Family (3) and All photos (7), which is 4
 * with either folder gone.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.soldarix.lib.views.InputPasswordDialog;

import jp.co.zallanor.npf.ui.setting.PhotoSDCardSetting;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Excluding and hiding folders: the album context menu, the SD card setting's folder lists and its PIN. */
@RunWith(AppTestRunner.class)
public class SDCardFolderSettingTest extends SDCardTestBase {

    /**
     * Intent that opened the setting screen; the album screen's receiveResult needs it to match
     * the setting's answer to its request.
     */
    private Intent settingIntent;

    /** The album screen's menu "Setting" opens the SD card setting (for result). */
    private PhotoSDCardSetting openSetting(Activity albums) throws Exception {
        shadowOf(albums).clickMenuItem(16);
        settingIntent = nextStarted();
        assertEquals(PhotoSDCardSetting.class.getName(), settingIntent.getComponent().getClassName());
        return start(PhotoSDCardSetting.class, settingIntent);
    }

    /** Clicks a preference row of the setting screen, as a tap on it does. */
    private static void clickPreference(PhotoSDCardSetting setting, String key) throws Exception {
        // Only rows the list adapter holds right now are searched; the first row whose preference
        // key equals the key is clicked, and settle then lets the resulting work finish.
        ListView list = setting.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // performItemClick with the row's view, position and id goes through the list's
                // item-click handling, which is the path a preference tap takes.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        // Reached only when no row has the key, so a mistyped or removed key fails the test here
        // and not at a later assertion.
        throw new AssertionError("no preference " + key);
    }

    /**
     * Reads every adapter item as a String path, so it only suits folder lists whose adapter holds
     * path strings; any other item type throws ClassCastException.
     */
    private static List<String> rows(Activity folderList) {
        ListView list = folderList.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static void removeRow(Activity folderList, String path) throws Exception {
        ListView list = folderList.findViewById(android.R.id.list);
        // The path must be listed: indexOf gives -1 for a missing path and the view lookup then
        // fails.
        int i = rows(folderList).indexOf(path);
        // Tapping the row's icon view removes that folder from the list, as the later row checks
        // in the tests show.
        list.getAdapter().getView(i, null, list).findViewById(R.id.icon).performClick();
        settle();
    }

    private static void enterPin(String pin) throws Exception {
        // Expects the newest dialog to be the PIN keypad and showing; any other dialog on top
        // fails the cast.
        InputPasswordDialog keypad = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        assertTrue(keypad.isShowing());
        // Indexed by digit value, so keys[c - '0'] picks the button; for '7', '7' - '0' = 7 gives
        // btnSeven. Any non-digit character is out of the array's range, so PINs must be digits
        // only.
        int[] keys = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
                R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};
        for (char c : pin.toCharArray()) {
            keypad.findViewById(keys[c - '0']).performClick();
        }
        // OK is pressed after the digits so the keypad judges the whole PIN at once.
        keypad.findViewById(R.id.btnOK).performClick();
        settle();
    }

    @Test
    public void excludedFoldersLeaveTheAlbumsUntilRemovedFromTheList() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        contextMenu(albumGrid(albums), albumPosition(albums, "Trip"), string(R.string.menu_exclude_folder));
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Trip's 3 photos leave the albums and the total drops from 7 to 4.
        waitFor(() -> !albumCaptions(albums).contains("Trip (3)") && albumCaptions(albums).contains("All photos (4)"));

        // in the setting's list: Trip is taken out, Family added through the folder chooser
        PhotoSDCardSetting setting = openSetting(albums);
        clickPreference(setting, "excluded_folders_key");
        Intent listIntent = nextStarted();
        ExcludedFolderListActivity excluded = start(ExcludedFolderListActivity.class, listIntent);
        // Only the folder excluded from the context menu is listed, stored as its full path.
        assertEquals(List.of(trip.getPath()), rows(excluded));
        removeRow(excluded, trip.getPath());
        excluded.findViewById(R.id.btn_add).performClick();
        Intent chooser = nextStarted();
        // Hands chooseFolder's intent to the list as the chooser's answer, with result code 101,
        // so Family is added.
        shadowOf(excluded).receiveResult(chooser, 101, chooseFolder(chooser, null, "Family"));
        assertEquals(List.of(family.getPath()), rows(excluded));
        excluded.findViewById(R.id.btn_dismiss).performClick();
        assertTrue(excluded.isFinishing());
        // The list's result code and intent are passed to the setting by hand, since Robolectric
        // does not deliver them between activities.
        shadowOf(setting).receiveResult(listIntent, shadowOf(excluded).getResultCode(), shadowOf(excluded).getResultIntent());

        setting.onBackPressed();
        // Leaving the setting after the excluded list changed answers with result code 1, which
        // the album screen gets next and reloads on.
        assertEquals(1, shadowOf(setting).getResultCode());
        shadowOf(albums).receiveResult(settingIntent, 1, null);
        // Trip is back and Family is gone, so All photos stays at 4, now 7 minus Family's 3.
        waitFor(() -> albumCaptions(albums).contains("Trip (3)") && !albumCaptions(albums).contains("Family (3)"));
        assertTrue(albumCaptions(albums).contains("All photos (4)"));
    }

    @Test
    public void hiddenFoldersLeaveTheAlbumsAndComeBackWhenShown() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        contextMenu(albumGrid(albums), albumPosition(albums, "Family"), string(R.string.menu_hide_folder));
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Hiding is done on disk: a .nomedia file is created inside the folder.
        assertTrue(new File(family, ".nomedia").exists());
        waitFor(() -> !albumCaptions(albums).contains("Family (3)") && albumCaptions(albums).contains("All photos (4)"));

        PhotoSDCardSetting setting = openSetting(albums);
        clickPreference(setting, "hidden_folders_key");
        Intent listIntent = nextStarted();
        HiddenFolderListActivity hidden = start(HiddenFolderListActivity.class, listIntent);
        assertEquals(List.of(family.getPath()), rows(hidden));
        removeRow(hidden, family.getPath());
        hidden.findViewById(R.id.btn_dismiss).performClick();
        // Dismissing the hidden list after the row was removed deletes the .nomedia file again.
        assertFalse(new File(family, ".nomedia").exists());
        shadowOf(setting).receiveResult(listIntent, shadowOf(hidden).getResultCode(), shadowOf(hidden).getResultIntent());

        setting.onBackPressed();
        // After a change to the hidden list the setting answers with result code 2 instead of the
        // excluded list's 1.
        assertEquals(2, shadowOf(setting).getResultCode());
        shadowOf(albums).receiveResult(settingIntent, 2, null);
        // With nothing hidden or excluded, all 7 photos count again.
        waitFor(() -> albumCaptions(albums).contains("Family (3)") && albumCaptions(albums).contains("All photos (7)"));
    }

    @Test
    public void pinGuardsTheHiddenFolderList() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        PhotoSDCardSetting setting = openSetting(albums);
        CheckBoxPreference protect = (CheckBoxPreference) setting.findPreference("protect_hidden_folders_key");

        // the PIN must be typed the same twice
        clickPreference(setting, "protect_hidden_folders_key");
        // Two different entries leave the box unchecked, so the next try must start over with a
        // new click on the preference.
        enterPin("12");
        enterPin("13");
        assertFalse(protect.isChecked());
        clickPreference(setting, "protect_hidden_folders_key");
        enterPin("1234");
        enterPin("1234");
        assertTrue(protect.isChecked());

        // a wrong PIN keeps the list closed, the right one opens it
        clickPreference(setting, "hidden_folders_key");
        enterPin("9999");
        // A wrong PIN starts no activity, so nothing is waiting to be taken.
        assertNull(nextStarted());
        clickPreference(setting, "hidden_folders_key");
        enterPin("1234");
        assertEquals(HiddenFolderListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
