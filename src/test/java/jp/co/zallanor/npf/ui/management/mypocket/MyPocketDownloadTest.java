/*
 * Checks saving MyPocket photos to the card, using the server, user, app, signIn, photoList,
 * photos, jpeg and settle members inherited from MyPocketTestSupport. One test walks the whole
 * path: select two photos in the list, pick a folder in SDCardFileManager, hand the picker's
 * result back to the home activity, then run the download activity that follows. The other starts
 * the download activity directly with a file list and a target path to see what happens when a
 * file of the same name already exists.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.filebrowser.IconifiedText;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Saving MyPocket photos to the SD card. */
@RunWith(AppTestRunner.class)
public class MyPocketDownloadTest extends MyPocketTestSupport {

    /** The folder picker as the user works it: opens on the card, taps the folder, saves there. */
    private Intent pickFolder(Intent pickerIntent, String folder) throws Exception {
        SDCardFileManager picker = Robolectric.buildActivity(SDCardFileManager.class, pickerIntent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.sdcard_folder_gridview);
        // The picker fills its grid asynchronously, so this waits until an adapter exists.
        settle(() -> grid.getAdapter() != null);
        // Finds the folder by its label; if no entry matches, nothing is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (folder.equals(((IconifiedText) grid.getAdapter().getItem(i)).getText())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                break;
            }
        }
        // After entering the folder, its grid is expected to hold exactly one entry before saving.
        settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        picker.findViewById(R.id.save_btn).performClick();
        // The picker reports result code 101, which the test passes on unchanged to the home
        // activity.
        assertEquals(101, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void selectedPhotosDownloadIntoTheChosenFolder() throws Exception {
        byte[] a = jpeg(0xff3060c0, 400, 300);
        byte[] b = jpeg(0xffc06030, 400, 300);
        server.putFile(user, "a.jpg", a);
        server.putFile(user, "b.jpg", b);
        // A third photo goes on the server but is never selected, so it must not appear in the
        // folder.
        server.putFile(user, "c.jpg", jpeg(0xff30c060, 400, 300));
        File folder = new File(Environment.getExternalStorageDirectory(), "Saved");
        folder.mkdirs();
        MyPocketHomeActivity home = signIn().get();
        MyPocketPhotoListActivity list = photoList(home);

        // Menu id 71 comes before the item clicks that select positions 0 and 1.
        shadowOf(list).clickMenuItem(71);
        GridView photos = (GridView) list.findViewById(R.id.photo_list_gridview);
        for (int position : new int[] {0, 1}) {
            photos.performItemClick(photos.getAdapter().getView(position, null, photos), position, position);
        }
        shadowOf(list).clickMenuItem(84);
        Intent pickerIntent = shadowOf(app).getNextStartedActivity();
        // The picker's result is delivered to the home activity, which then starts the download
        // activity.
        shadowOf((Activity) home).receiveResult(pickerIntent, 101, pickFolder(pickerIntent, "Saved"));

        Intent downloadIntent = shadowOf(app).getNextStartedActivity();
        // The activity is only created, not fully set up, so its progress rows can be read before
        // the downloads finish.
        MyPocketDownloadActivity download = Robolectric.buildActivity(MyPocketDownloadActivity.class, downloadIntent)
                .create().get();
        ListView progress = (ListView) download.findViewById(R.id.mypocket_download_listview);
        // One progress row per selected photo, listed in selection order.
        assertEquals(2, progress.getAdapter().getCount());
        TextView firstTitle = (TextView) progress.getAdapter().getView(0, null, progress).findViewById(R.id.tv_title);
        assertEquals("a.jpg", firstTitle.getText().toString());

        // Rows are removed as downloads finish; an empty list means both are done.
        settle(() -> progress.getAdapter().getCount() == 0);
        assertArrayEquals(a, Files.readAllBytes(new File(folder, "a.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(folder, "b.jpg").toPath()));
        // Exactly two files in the folder shows the unselected photo was not downloaded and
        // nothing extra was written.
        assertEquals(2, folder.list().length);
    }

    @Test
    public void aNameAlreadyInTheFolderKeepsItsFileAndTheDownloadGetsATimestamp() throws Exception {
        byte[] photo = jpeg(0xff3060c0, 400, 300);
        server.putFile(user, "a.jpg", photo);
        File folder = Environment.getExternalStorageDirectory();
        // A three-byte file already holds the name the download will use.
        Files.write(new File(folder, "a.jpg").toPath(), new byte[] {1, 2, 3});
        MyPocketHomeActivity home = signIn().get();

        ArrayList<PhotoMyPocketInfo> files = new ArrayList<>();
        files.add((PhotoMyPocketInfo) photos(photoList(home)).get(0));
        // The download activity is started directly with FILE_LIST and FILE_PATH, skipping the
        // selection and the picker.
        Intent intent = new Intent(app, MyPocketDownloadActivity.class)
                .putParcelableArrayListExtra(MyPocketDownloadActivity.FILE_LIST, files)
                .putExtra(MyPocketDownloadActivity.FILE_PATH, folder.getPath());
        MyPocketDownloadActivity download = Robolectric.buildActivity(MyPocketDownloadActivity.class, intent).create().get();
        ListView progress = (ListView) download.findViewById(R.id.mypocket_download_listview);
        settle(() -> progress.getAdapter().getCount() == 0);

        // The existing file keeps its three bytes rather than being overwritten.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder, "a.jpg").toPath()));
        // The download goes to a name such as a_123.jpg, the original name with an underscore and
        // digits before the extension, and exactly one such file appears.
        File[] renamed = folder.listFiles((dir, name) -> name.matches("a_\\d+\\.jpg"));
        assertEquals(1, renamed.length);
        assertArrayEquals(photo, Files.readAllBytes(renamed[0].toPath()));
    }
}
