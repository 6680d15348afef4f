package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.filebrowser.IconifiedText;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.utils.Def;

/**
 * Puts photos on the SD card the way a user's card holds them and lets the MediaStore know them:
 * Trip (three photos whose EXIF carries the date taken, the first also a GPS position) and Family (three
 * photos dated by their files) plus one camera shot in DCIM/Camera.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SDCardTestBase {

    protected File root;
    protected File trip;
    protected File family;
    protected FakeMediaStore mediaStore;

    @Before
    public void putPhotosOnCard() throws Exception {
        // Robolectric's spinners (the detail screen's galleries) report a selection with no view unless told
        // to select as the framework does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Def reads the storage root once per class loader, Robolectric gives each test a new temp folder:
        // the card is put where Def points.
        root = new File(Def.PATH_ROOT);
        deleteTree(root);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        trip = new File(root, "Trip");
        family = new File(root, "Family");
        writeJpeg(new File(trip, "trip1.jpg"), Color.RED, "2010:05:01 10:00:00", true);
        writeJpeg(new File(trip, "trip2.jpg"), Color.GREEN, "2010:05:02 10:00:00", false);
        writeJpeg(new File(trip, "trip3.jpg"), Color.BLUE, "2010:05:03 10:00:00", false);
        writeJpeg(new File(family, "family1.jpg"), Color.YELLOW, null, false).setLastModified(millis(2012, 8, 10));
        writeJpeg(new File(family, "family2.jpg"), Color.CYAN, null, false).setLastModified(millis(2012, 8, 11));
        writeJpeg(new File(family, "family3.jpg"), Color.MAGENTA, null, false).setLastModified(millis(2012, 8, 12));
        writeJpeg(new File(root, "DCIM/Camera/camera1.jpg"), Color.GRAY, null, false).setLastModified(millis(2013, 1, 5));
        // LocalActivityManager (the album group's child screens) goes through ActivityThread's SDK-sandbox
        // check, which Robolectric's package manager cannot answer: the check's platform flag is turned off.
        FeatureFlags platform = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        if (!(platform instanceof FakeFeatureFlagsImpl)) {
            FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(platform);
            flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        }
        // Robolectric's ShadowActivity answers getParent() from its own field, which only its
        // ActivityController sets; a child started by LocalActivityManager gets its parent through the
        // framework's attach, so that parent is handed to the shadow before the child's onCreate.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new EmbeddedParent());
        mediaStore = FakeMediaStore.install();
        mediaStore.scanAll();
    }

    private static class EmbeddedParent implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            Activity parent = ReflectionHelpers.getField(activity, "mParent");
            if (parent != null && activity.getParent() == null) {
                shadowOf(activity).setParent(parent);
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    @After
    public void resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    protected static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTimeInMillis();
    }

    protected static File writeJpeg(File file, int color, String exifDate, boolean gps) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        // a black top-left quarter shows which way a turn went
        canvas.clipRect(0, 0, 32, 24);
        canvas.drawColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (exifDate != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifDate);
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate);
            if (gps) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "35/1,39/1,3099/100");
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "139/1,44/1,4344/100");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            }
            exif.saveAttributes();
        }
        return file;
    }

    protected static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Lets background work (AsyncTasks, threads) run and its results reach the main thread. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            if (i == 200) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The screen shown on top inside an ActivityGroup (its newest child, or the group itself). */
    protected static Activity current(ActivityGroup group) {
        Activity child = group.getLocalActivityManager().getCurrentActivity();
        return child != null ? child : group;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the SD card source as the top screen's "SD Card" item does. */
    protected SDCardAlbumActivity openAlbums() throws Exception {
        SDCardAlbumActivity albums = start(SDCardAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SDCardAlbumActivity.class));
        waitFor(() -> albumGrid(albums).getCount() > 3);
        return albums;
    }

    protected static GridView albumGrid(Activity albums) {
        return (GridView) albums.findViewById(R.id.photo_album_grid_view);
    }

    protected static GridView photoGrid(Activity list) {
        return (GridView) list.findViewById(R.id.photo_list_gridview);
    }

    /** Captions of the album grid, e.g. "Trip (3)". */
    protected static List<String> albumCaptions(Activity albums) {
        List<String> captions = new ArrayList<>();
        Adapter adapter = albumGrid(albums).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            PhotoAlbumInfo album = (PhotoAlbumInfo) adapter.getItem(i);
            captions.add(album.getAlbumName() + " (" + album.getCount() + ")");
        }
        return captions;
    }

    protected static int albumPosition(Activity albums, String name) {
        Adapter adapter = albumGrid(albums).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((PhotoAlbumInfo) adapter.getItem(i)).getAlbumName())) {
                return i;
            }
        }
        throw new AssertionError("no album " + name + " in " + albumCaptions(albums));
    }

    /** File names shown in a photo grid, in their order. */
    protected static List<String> photoNames(Activity list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = photoGrid(list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(new File(((PhotoInfo) adapter.getItem(i)).getFilePath()).getName());
        }
        return names;
    }

    protected static View itemView(AdapterView<?> grid, int position) {
        grid.setSelection(position);
        ShadowLooper.idleMainLooper();
        View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (v == null) {
            throw new AssertionError("item " + position + " is not on screen");
        }
        return v;
    }

    protected static void tap(AdapterView<?> grid, int position) throws Exception {
        grid.performItemClick(itemView(grid, position), position, grid.getItemIdAtPosition(position));
        settle();
    }

    /** Long-presses an item and picks an entry of the context menu that opens, by its title. */
    protected static void contextMenu(AdapterView<?> grid, int position, String title) throws Exception {
        itemView(grid, position).performLongClick();
        ShadowLooper.idleMainLooper();
        choose(title);
    }

    /** Picks an entry, by its title, of the menu dialog on screen (a context menu or its submenu). */
    protected static void choose(String title) throws Exception {
        AlertDialog menu = null;
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                menu = (AlertDialog) d;
            }
        }
        assertTrue("no menu", menu != null);
        ListView items = menu.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            titles.add(String.valueOf(item.getTitle()));
            if (title.equals(String.valueOf(item.getTitle()))) {
                assertTrue(title + " is disabled", item.isEnabled());
                items.performItemClick(null, i, item.getItemId());
                settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title + " in " + titles);
    }

    /**
     * Answers the folder chooser (SDCardFileManager) the way a user does: opens each folder of the path
     * from the card root, optionally makes a new folder there first, and presses OK.
     */
    protected static Intent chooseFolder(Intent chooser, String newFolder, String... path) throws Exception {
        assertEquals(SDCardFileManager.class.getName(), chooser.getComponent().getClassName());
        SDCardFileManager fm = start(SDCardFileManager.class, chooser);
        GridView folders = fm.findViewById(R.id.sdcard_folder_gridview);
        for (String name : path) {
            waitFor(() -> folderPosition(folders, name) >= 0);
            tap(folders, folderPosition(folders, name));
        }
        if (newFolder != null) {
            fm.findViewById(R.id.create_new_folder_btn).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ask.findViewById(R.id.input_text)).setText(newFolder);
            clickButton(ask, DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> folderPosition(folders, newFolder) >= 0);
            tap(folders, folderPosition(folders, newFolder));
        }
        fm.findViewById(R.id.save_btn).performClick();
        assertTrue(fm.isFinishing());
        return shadowOf(fm).getResultIntent();
    }

    private static int folderPosition(GridView folders, String name) {
        Adapter adapter = folders.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(((IconifiedText) adapter.getItem(i)).getText())) {
                return i;
            }
        }
        return -1;
    }

    protected static void clickButton(Dialog dialog, int which) throws Exception {
        ((AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** No store app, only a browser for the print app's store page on the web; returns that page. */
    protected static Uri withoutAStoreApp() {
        Uri webStore = Uri.parse("http://play.google.com/store/apps/details?id=com.soldarix.starprint");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browse";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, webStore), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return webStore;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }
}
