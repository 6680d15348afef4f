/*
 * Checks the path from choosing where slideshow photos come from to what gets played. Each test
 * opens Settings, picks a source in the photo frame object dialog and presses the positive button,
 * which closes Settings and starts that source's selector. The test then builds the selector from
 * that intent, selects or unselects folders and photos, and presses the top screen's play button
 * to inspect the intent or slideshow it starts. setUp fills FakeMediaStore with three images, one
 * under DCIM/Camera and two under Pictures/trip, and keeps the top screen for later plays.
 * Selections are checked in the slideshow SD card DB and in the plugin list.
 */
package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.npf.data.album.PhotoAlbumSDCardInfo;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumSelector;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumSelector;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardPhotoSelector;
import jp.co.zallanor.npf.ui.slideshow.SlideshowPicasaActivity;
import jp.co.zallanor.npf.ui.slideshow.SlideshowSDCardActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.plugin.PluginInfoList;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/**
 * Settings → "Photo frame object": the source choice (PluginProvider), the source's selector, the
 * selection in the slideshow DB and what the top screen's play button then shows.
 */
@RunWith(AppTestRunner.class)
public class PhotoFrameObjectSettingTest {

	/**
	 * Positions in the source dialog; the Picasa test finds the selected plugin at the same index
	 * in the plugin list, so dialog order follows that list.
	 */
	private static final int SD_CARD = 1;
	private static final int PICASA = 2;

	/**
	 * Root returned by FreshInstall.reset; paths compared against the DB and the slideshow are
	 * absolute paths under it.
	 */
	private File mRoot;
	private TopScreenActivity mTop;

	@Before
	public void setUp() throws Exception {
		mRoot = FreshInstall.reset();
		FakeMediaStore.install();
		FakeMediaStore.addImage(new File(mRoot, "DCIM/Camera/a.jpg"));
		FakeMediaStore.addImage(new File(mRoot, "Pictures/trip/b.jpg"));
		FakeMediaStore.addImage(new File(mRoot, "Pictures/trip/c.jpg"));
		mTop = NewUser.startApp();
	}

	/** Settings → photo frame object → source → "select photos"; returns the started selector's intent. */
	private Intent chooseSourceAndSelectPhotos(int source) throws Exception {
		// Settling after the row click and again after the choice lets the dialog appear and the
		// selector start before anything is read; the assertion that Settings is finishing shows
		// that the positive button leaves the screen.
		PhotoFrameSetting setting = NewUser.openSettings(mTop);
		setting.findViewById(R.id.setting_photoframe_id).performClick();
		NewUser.settle();
		NewUser.pickInDialog(source);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		NewUser.settle();
		assertTrue(setting.isFinishing());
		// Takes the selector's intent out of Robolectric's record of started activities, so
		// callers build the selector themselves and later reads see only what starts afterwards.
		return NewUser.nextStarted();
	}

	private static List<String> slideshowPhotos(SlideshowActivity slideshow) throws Exception {
		// Reads the slideshow's private photo list by reflection and returns each entry's file
		// path; renaming that field makes getDeclaredField throw NoSuchFieldException in every
		// test that uses this.
		Field field = SlideshowActivity.class.getDeclaredField("mPhotoList");
		field.setAccessible(true);
		List<String> paths = new ArrayList<String>();
		for (Object photo : (List<?>) field.get(slideshow)) {
			paths.add(((PhotoInfo) photo).getFilePath());
		}
		return paths;
	}

	private String path(String relative) {
		return new File(mRoot, relative).getAbsolutePath();
	}

	@Test
	public void folderSelectedInTheSDCardSelectorIsWhatPlayShows() throws Exception {
		Intent selectorIntent = chooseSourceAndSelectPhotos(SD_CARD);
		SDCardAlbumSelector selector = Robolectric.buildActivity(SDCardAlbumSelector.class, selectorIntent).setup().get();
		NewUser.settle();
		GridView albums = (GridView) selector.findViewById(R.id.photo_album_grid_view);
		int trip = 3; // Camera shots, All photos, Others, then the folders
		// The grid holds three fixed entries before one entry per folder, so index 3 is the trip
		// folder.
		assertEquals("trip", ((PhotoAlbumSDCardInfo) albums.getAdapter().getItem(trip)).getAlbumName());

		// long press the folder, "Select"
		albums.getOnItemLongClickListener().onItemLongClick(albums, null, trip, trip);
		selector.onContextItemSelected(new RoboMenuItem(66));
		NewUser.settle();
		// After settling, the adapter's entry for the folder reports it as selected.
		assertTrue(((PhotoAlbumSDCardInfo) albums.getAdapter().getItem(trip)).isSelected());

		// Play is pressed on the top screen kept from setUp; the intent must target the SD card
		// slideshow in object-setting mode, and the slideshow built from it must hold exactly
		// b.jpg and c.jpg, not the camera shot.
		mTop.findViewById(R.id.topscreen_start_slideshow).performClick();
		Intent play = NewUser.nextStarted();
		assertEquals(SlideshowSDCardActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(ESlideshowMode.OBJECT_SETTING.ordinal(), play.getIntExtra(SlideshowActivity.KEY_SLIDESHOW_MODE, -1));
		SlideshowSDCardActivity slideshow = Robolectric.buildActivity(SlideshowSDCardActivity.class, play).setup().get();
		NewUser.settle();
		List<String> shown = slideshowPhotos(slideshow);
		assertEquals(2, shown.size());
		assertTrue(shown.contains(path("Pictures/trip/b.jpg")));
		assertTrue(shown.contains(path("Pictures/trip/c.jpg")));
	}

	@Test
	public void photoSelectorShowsTheStoredSelectionAndEachTapTogglesIt() throws Exception {
		Intent selectorIntent = chooseSourceAndSelectPhotos(SD_CARD);
		SDCardAlbumSelector albumSelector = Robolectric.buildActivity(SDCardAlbumSelector.class, selectorIntent).setup().get();
		NewUser.settle();
		GridView albums = (GridView) albumSelector.findViewById(R.id.photo_album_grid_view);
		// Selects the trip folder first, so the photo selector should open with b.jpg and c.jpg
		// already marked.
		albums.getOnItemLongClickListener().onItemLongClick(albums, null, 3, 3);
		albumSelector.onContextItemSelected(new RoboMenuItem(66));
		NewUser.settle();

		// Tapping "All photos" opens SDCardPhotoSelector inside the album screen's ActivityGroup, which
		// Robolectric cannot host (LocalActivityManager), so it is started with the intent the album
		// screen builds.
		Intent allPhotos = new Intent(RuntimeEnvironment.getApplication(), SDCardPhotoSelector.class);
		allPhotos.putExtra("sdcard.type.folder", 222);
		allPhotos.putExtra("sdcard.type.folder.path", mRoot.getAbsolutePath());
		allPhotos.putExtra("sdcard.type.name", "All photos");
		SDCardPhotoSelector photos = Robolectric.buildActivity(SDCardPhotoSelector.class, allPhotos).setup().get();
		NewUser.settle();
		GridView grid = (GridView) photos.findViewById(R.id.photo_list_gridview);
		// All three images are listed.
		assertEquals(3, grid.getAdapter().getCount());
		int camera = -1;
		int trip = -1;
		// Each photo's selection must equal whether it lies in the trip folder; the loop also
		// records the camera photo's index and the index of the last trip photo seen.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			PhotoInfo photo = (PhotoInfo) grid.getAdapter().getItem(i);
			boolean inTrip = photo.getFilePath().contains("/trip/");
			assertEquals(photo.getFilePath(), inTrip, photo.isSelected());
			if (inTrip) {
				trip = i;
			} else {
				camera = i;
			}
		}

		// One tap selects the camera photo and one unselects a trip photo, so the DB ends with 2
		// paths: a.jpg and the trip photo not tapped, e.g. c.jpg when b.jpg was tapped.
		grid.performItemClick(grid.getAdapter().getView(camera, null, grid), camera, camera);
		grid.performItemClick(grid.getAdapter().getView(trip, null, grid), trip, trip);
		NewUser.settle();

		List<String> stored = new SlideshowSDCardDBUtil(RuntimeEnvironment.getApplication()).getPhotoIDs();
		assertEquals(2, stored.size());
		assertTrue(stored.contains(path("DCIM/Camera/a.jpg")));
		assertFalse(stored.contains(((PhotoInfo) grid.getAdapter().getItem(trip)).getFilePath()));
	}

	@Test
	public void unselectingAFolderTakesItsPhotosOutOfTheSlideshow() throws Exception {
		Intent selectorIntent = chooseSourceAndSelectPhotos(SD_CARD);
		SDCardAlbumSelector selector = Robolectric.buildActivity(SDCardAlbumSelector.class, selectorIntent).setup().get();
		NewUser.settle();
		GridView albums = (GridView) selector.findViewById(R.id.photo_album_grid_view);
		albums.getOnItemLongClickListener().onItemLongClick(albums, null, 1, 1); // All photos
		selector.onContextItemSelected(new RoboMenuItem(66));
		NewUser.settle();
		albums.getOnItemLongClickListener().onItemLongClick(albums, null, 3, 3); // trip
		// Menu item 67 on the trip folder is expected to clear its selection; the assertions below
		// check the folder flag and that its photos left the DB.
		selector.onContextItemSelected(new RoboMenuItem(67));
		NewUser.settle();

		assertFalse(((PhotoAlbumSDCardInfo) albums.getAdapter().getItem(3)).isSelected());
		// Selecting "All photos" and then removing trip leaves only the camera photo stored, and
		// the camera shots entry at 0 reports selected.
		assertTrue(((PhotoAlbumSDCardInfo) albums.getAdapter().getItem(0)).isSelected());
		List<String> stored = new SlideshowSDCardDBUtil(RuntimeEnvironment.getApplication()).getPhotoIDs();
		assertEquals(1, stored.size());
		assertEquals(path("DCIM/Camera/a.jpg"), stored.get(0));
	}

	@Test
	public void chosenSourceIsStoredShownAgainAndPlayed() throws Exception {
		// Choosing Picasa starts the Picasa album selector, which must stay open once built.
		Intent selectorIntent = chooseSourceAndSelectPhotos(PICASA);
		assertEquals(PicasaAlbumSelector.class.getName(), selectorIntent.getComponent().getClassName());
		PicasaAlbumSelector selector = Robolectric.buildActivity(PicasaAlbumSelector.class, selectorIntent).setup().get();
		NewUser.settle();
		assertFalse(selector.isFinishing());

		// Four plugins are stored for a fresh install; exactly one is selected, and it is the one
		// at the dialog position chosen.
		PluginInfoList stored = new PluginManager(mTop).getPlugins();
		assertEquals(4, stored.size());
		int selected = 0;
		for (PluginInfo plugin : stored) {
			selected += plugin.isSelected() ? 1 : 0;
		}
		assertEquals(1, selected);
		assertTrue(stored.get(PICASA).isSelected());

		// A new Settings instance shows the stored source by name, and the source dialog opens
		// with that same position checked.
		PhotoFrameSetting again = NewUser.openSettings(mTop);
		assertEquals("Picasa", ((TextView) again.findViewById(R.id.server)).getText().toString());
		again.findViewById(R.id.setting_photoframe_id).performClick();
		NewUser.settle();
		assertEquals(PICASA, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

		// Play then starts the Picasa slideshow in object-setting mode.
		mTop.findViewById(R.id.topscreen_start_slideshow).performClick();
		Intent play = NewUser.nextStarted();
		assertEquals(SlideshowPicasaActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(ESlideshowMode.OBJECT_SETTING.ordinal(), play.getIntExtra(SlideshowActivity.KEY_SLIDESHOW_MODE, -1));
	}

	@Test
	public void installedPluginIsOfferedAndOpensItsOwnSelector() throws Exception {
		// Installs a package with three activities, each answering a query action and matching
		// category and carrying a label, so the app can list it as a source.
		ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.example.frameplugin";
		plugin.applicationInfo = new android.content.pm.ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		plugin.applicationInfo.nonLocalizedLabel = "Frame Plugin";
		pm.installPackage(plugin);
		addPluginActivity(pm, "Main", "query_yubee_apps");
		addPluginActivity(pm, "Slideshow", "query_yubee_slideshow");
		addPluginActivity(pm, "Selector", "query_yubee_selector");
		// the top screen looks for plugins again when a package is added
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				android.net.Uri.parse("package:" + plugin.packageName)));
		// Lets the broadcast be handled and the plugin rescan finish before Settings is opened.
		NewUser.settle();

		// The plugin comes after the four built-in entries, at position 4; choosing it starts the
		// plugin's Selector activity, and play then starts its Slideshow activity.
		Intent selectorIntent = chooseSourceAndSelectPhotos(4);
		assertEquals(new ComponentName(plugin.packageName, "com.example.frameplugin.Selector"), selectorIntent.getComponent());
		mTop.findViewById(R.id.topscreen_start_slideshow).performClick();
		assertEquals(new ComponentName(plugin.packageName, "com.example.frameplugin.Slideshow"),
				NewUser.nextStarted().getComponent());
	}

	/**
	 * Registers one activity of the plugin package whose intent filter has an action and a
	 * category that both end in the given query suffix, then sets "Frame Plugin" as the label on
	 * the ActivityInfo the package manager returns for it.
	 */
	private static void addPluginActivity(ShadowPackageManager pm, String name, String query) throws Exception {
		ComponentName component = new ComponentName("com.example.frameplugin", "com.example.frameplugin." + name);
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter("jp.co.zallanor.yubee.photoframe.action." + query);
		filter.addCategory("jp.co.zallanor.yubee.photoframe.category." + query);
		pm.addIntentFilterForActivity(component, filter);
		android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(component, PackageManager.MATCH_ALL);
		info.nonLocalizedLabel = "Frame Plugin";
	}
}
