/*
 * Drives TopScreenActivity under Robolectric. Each test builds the screen through open, which
 * polls the main looper until the grid holds the expected number of cells. The test then clicks
 * views and reads the intents that the shadow application records as started. The plugin test
 * registers a package, activity and intent filter with the shadow package manager before open, so
 * the grid is built with the plugin in it. The play test stores a selected source through
 * PluginManager before open and deletes it later. Four cells is the count with no extra plugin,
 * and five with the one installPlugin adds.
 */
package jp.co.zallanor.npf.ui.topscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.setting.PhotoFrameSetting;
import jp.co.zallanor.npf.ui.slideshow.SlideshowPicasaActivity;
import jp.co.zallanor.npf.ui.slideshow.SlideshowSDCardActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.plugin.PluginInfoList;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The top screen: its grid of sources and plugins, the play / add-more / setting buttons and the mode drop-down. */
@RunWith(AppTestRunner.class)
public class TopScreenActivityTest {
	/**
	 * One package name is shared by the plugin's application, its activity and the package: data
	 * that the uninstall intent must carry.
	 */
	private static final String PLUGIN_PACKAGE = "com.example.yubeeplugin";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open; a second open replaces it, so later findViewById calls go to the newer screen.
	 */
	private TopScreenActivity activity;
	private GridView grid;

	/** Opens the top screen as InitSetting does and waits until its grid shows the given number of items. */
	private void open(int items) throws InterruptedException {
		// setup runs the lifecycle through resume and visible, so the grid view exists when it is
		// looked up below.
		activity = Robolectric.buildActivity(TopScreenActivity.class, new Intent(app, TopScreenActivity.class))
				.setup().get();
		grid = (GridView) activity.findViewById(R.id.topscreen_grid_view);
		// The grid can still be filling after setup returns. The loop idles the main looper and
		// sleeps for up to 200 rounds of 20 ms, about four seconds, and stops once the child count
		// matches. The assert then fails if the count never matched.
		for (int i = 0; i < 200 && grid.getChildCount() != items; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(items, grid.getChildCount());
	}

	/** Long-presses a grid cell and returns the uninstall entry of the context menu that opens. */
	private MenuItem longPressMenu(int position) {
		// The context menu that the long-press opens is read back as the latest alert dialog.
		grid.showContextMenuForChild(grid.getChildAt(position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Entry 0 of the dialog's adapter is taken as the uninstall entry; the callers check only
		// whether it is enabled.
		return (MenuItem) shadowOf(menu).getAdapter().getItem(0);
	}

	/**
	 * Registers a package whose main activity answers the query_yubee_apps action and category, so
	 * a grid built afterwards lists it with the label Sample plugin.
	 */
	private void installPlugin() throws Exception {
		ApplicationInfo appInfo = new ApplicationInfo();
		appInfo.packageName = PLUGIN_PACKAGE;
		appInfo.nonLocalizedLabel = "Sample plugin";
		ActivityInfo main = new ActivityInfo();
		main.packageName = PLUGIN_PACKAGE;
		main.name = PLUGIN_PACKAGE + ".MainActivity";
		main.applicationInfo = appInfo;
		main.nonLocalizedLabel = "Sample plugin";
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = PLUGIN_PACKAGE;
		packageInfo.applicationInfo = appInfo;
		shadowOf(app.getPackageManager()).installPackage(packageInfo);
		shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
		// An activity resolves for an intent only when one filter matches the action and every
		// category the intent carries, so both go on the same filter.
		IntentFilter filter = new IntentFilter("jp.co.zallanor.yubee.photoframe.action.query_yubee_apps");
		filter.addCategory("jp.co.zallanor.yubee.photoframe.category.query_yubee_apps");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(PLUGIN_PACKAGE, main.name), filter);
	}

	@Test
	public void installedPluginJoinsTheGridAndCanBeUninstalled() throws Exception {
		installPlugin();
		// The grid is built when the screen starts, so the plugin must be installed first; it then
		// lands as cell 4, after the four built-in cells.
		open(5);
		TextView label = (TextView) grid.getChildAt(4).findViewById(R.id.thumbnail_item_text);
		assertEquals("Sample plugin", label.getText().toString());

		MenuItem uninstall = longPressMenu(4);
		assertTrue(uninstall.isEnabled());
		// Choosing the enabled entry starts an ACTION_DELETE intent whose data is package:
		// followed by the plugin's package name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + PLUGIN_PACKAGE, delete.getDataString());
	}

	@Test
	public void builtInSourceCannotBeUninstalled() throws Exception {
		// Cell 1 is a built-in source, whose uninstall entry is shown but disabled.
		open(4);
		assertFalse(longPressMenu(1).isEnabled());
	}

	@Test
	public void playStartsTheSelectedSourceSlideshowOrFallsBackToSdCard() throws Exception {
		// a source chosen earlier stays selected when the grid is rebuilt
		PluginInfo picasa = PicasaAlbumActivity.buildPicasaPlugin(app);
		// Marking the plugin selected and storing it before open makes the rebuilt grid keep it as
		// the chosen source.
		picasa.setSelected(true);
		PluginInfoList saved = new PluginInfoList();
		saved.add(picasa);
		new PluginManager(app).insertPlugins(saved);
		open(4);
		View play = activity.findViewById(R.id.topscreen_start_slideshow);
		play.performClick();
		// A selected Picasa source starts SlideshowPicasaActivity and passes a slideshow mode
		// extra.
		Intent slideshow = shadowOf(app).getNextStartedActivity();
		assertEquals(SlideshowPicasaActivity.class.getName(), slideshow.getComponent().getClassName());
		assertTrue(slideshow.hasExtra(SlideshowActivity.KEY_SLIDESHOW_MODE));

		// nothing selected: the SD card slideshow starts
		new PluginManager(app).deletePlugins();
		// The screen is not reopened after the delete, yet the result changes to
		// SlideshowSDCardActivity with no mode extra. So the source is chosen when play is
		// clicked.
		play.performClick();
		slideshow = shadowOf(app).getNextStartedActivity();
		assertEquals(SlideshowSDCardActivity.class.getName(), slideshow.getComponent().getClassName());
		assertFalse(slideshow.hasExtra(SlideshowActivity.KEY_SLIDESHOW_MODE));
	}

	@Test
	public void addMoreSearchesTheMarketAndSettingOpensSettings() throws Exception {
		open(4);
		// Add-more starts an ACTION_VIEW intent on a market search for plugins.
		activity.findViewById(R.id.topscreen_add_more_apps).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=Yubee Plugin", market.getDataString());

		activity.findViewById(R.id.topscreen_setting).performClick();
		assertEquals(PhotoFrameSetting.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void childModeGreysOutSettingAndAddMoreAndIsKept() throws Exception {
		open(4);
		assertChildMode(false);
		// The pulldown opens a popup window whose content is a ListView of modes. Idling the
		// looper lets the list lay out its children before one is clicked.
		activity.findViewById(R.id.topscreen_pulldown).performClick();
		ListView modes = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		ShadowLooper.idleMainLooper();
		// Item 1 is child mode; the click stores CHILD_MODE where YubeePhotoFrame.getYubeeMode
		// reads it.
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		assertEquals(EYubeeMode.CHILD_MODE, YubeePhotoFrame.getYubeeMode(app));
		assertChildMode(true);

		// a later start of the top screen comes up in child mode
		open(4);
		// The fresh screen reads the stored mode back, so the label and the greyed buttons appear
		// without any click.
		assertEquals("Child mode",
				((TextView) activity.findViewById(R.id.pulldown_text)).getText().toString());
		assertChildMode(true);
	}

	/**
	 * In child mode the setting and add-more buttons are disabled and their menu labels turn from
	 * white to gray; normal mode is the reverse.
	 */
	private void assertChildMode(boolean child) {
		View setting = activity.findViewById(R.id.topscreen_setting);
		View addMore = activity.findViewById(R.id.topscreen_add_more_apps);
		assertEquals(!child, setting.isEnabled());
		assertEquals(!child, addMore.isEnabled());
		int colour = child ? Color.GRAY : Color.WHITE;
		assertEquals(colour, ((TextView) activity.findViewById(R.id.menu_setting)).getCurrentTextColor());
		assertEquals(colour, ((TextView) activity.findViewById(R.id.menu_add_more)).getCurrentTextColor());
	}
}
