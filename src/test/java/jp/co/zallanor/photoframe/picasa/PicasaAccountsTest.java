/*
 * Walks the Picasa account screens. Each test clicks a view, reads the intent that the click
 * started, and starts the target activity from that intent. Where one screen waits on another, the
 * test hands the result back through receiveResult. What the screens stored is read back through a
 * fresh PicasaController and, for the password column, straight from PicasaDB. The first test runs
 * from the top screen's Picasa cell through the account list to an account's albums and photos.
 * The others cover a refused password, adding and deleting a friend, cancelling setting with no
 * account, switching account from the album menu, and upload asking for an own account.
 */
package jp.co.zallanor.photoframe.picasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.database.PicasaDB;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.co.zallanor.npf.ui.management.picasa.PicasaAccountIconListActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAccountSetting;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.plugin.PluginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PicasaAccountsTest extends PicasaTestBase {

	/**
	 * Each call builds a new controller over the application context, used only to read back
	 * stored accounts.
	 */
	private static PicasaController controller() {
		return new PicasaController(RuntimeEnvironment.getApplication());
	}

	/**
	 * Collects display names in adapter order, so toString gives for example [Yubee Photo Album,
	 * Alice] for comparing whole lists.
	 */
	private static ArrayList<String> shown(GridView grid) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((PicasaAccount) grid.getAdapter().getItem(i)).getDisplayName());
		}
		return names;
	}

	/** Opens the setting screen from the account list's add button. */
	private PicasaAccountSetting openSetting(PicasaAccountIconListActivity list) throws Exception {
		// The add button starts the setting screen as a new activity; its intent is checked and
		// then used to start it, so any extras the list set reach the screen.
		list.findViewById(R.id.picasa_add_btn_layout).performClick();
		Intent intent = nextStarted();
		assertEquals(PicasaAccountSetting.class.getName(), intent.getComponent().getClassName());
		return start(PicasaAccountSetting.class, intent);
	}

	@Test
	public void firstRunListsSampleUserThenMyAccountAddedThroughSetting() throws Exception {
		TopScreenActivity top = start(TopScreenActivity.class, null);
		GridView apps = top.findViewById(R.id.topscreen_grid_view);
		// Every cell is scanned and the one whose label activity is Picasa is clicked, so no grid
		// position is assumed.
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			if ("Picasa".equals(((PluginInfo) apps.getAdapter().getItem(i)).getLabelActivity())) {
				shadowOf(apps).performItemClick(i);
			}
		}
		// Advances the main looper's clock three seconds, running work that the click posted with
		// a delay, before the started intent is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent icons = nextStarted();
		assertEquals(PicasaAccountIconListActivity.class.getName(), icons.getComponent().getClassName());
		// The controller is kept, not just the activity, so the test can pause and resume the list
		// later to make it reload.
		ActivityController<PicasaAccountIconListActivity> lc = Robolectric.buildActivity(
				PicasaAccountIconListActivity.class, icons).setup();
		settle();
		PicasaAccountIconListActivity list = lc.get();
		GridView grid = list.findViewById(R.id.picasa_account_icon_list);
		assertEquals("[Yubee Photo Album]", shown(grid).toString());

		PicasaAccountSetting setting = openSetting(list);
		((EditText) setting.findViewById(R.id.edit_text_user_name)).setText("alice");
		((EditText) setting.findViewById(R.id.edit_text_password)).setText("alice-pw");
		setting.findViewById(R.id.button_login).performClick();
		// Login finishes the screen only on success, so waiting for isFinishing waits for the
		// check to complete.
		waitFor(() -> setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		// The new account is stored as the user account and marked selected, and the controller
		// hands back the password as typed.
		PicasaAccount mine = controller().getUserAccount();
		assertEquals("alice", mine.getUserName());
		assertTrue(mine.isSelected());
		assertEquals("alice-pw", mine.getPassWord());
		PicasaDB db = new PicasaDB(RuntimeEnvironment.getApplication());
		db.open();
		Cursor stored = db.getAllAccounts();
		// No stored user_pass value equals the typed password, although the controller returned it
		// as typed above.
		while (stored.moveToNext()) {
			assertNotEquals("alice-pw", stored.getString(stored.getColumnIndex("user_pass")));
		}
		stored.close();
		db.close();

		// Pausing and resuming makes the list read the accounts again; the new one follows the
		// sample, shown by display name Alice rather than user name alice.
		lc.pause().resume();
		settle();
		grid = list.findViewById(R.id.picasa_account_icon_list);
		assertEquals("[Yubee Photo Album, Alice]", shown(grid).toString());

		// the account opens on its albums, private ones included, and their photos
		shadowOf(grid).performItemClick(1);
		// Cell 1 is Alice. Her album screen lists three albums, with the private Secret album
		// third, and the first album holds two photos.
		Intent open = nextStarted();
		assertEquals(PicasaAlbumActivity.class.getName(), open.getComponent().getClassName());
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, open);
		GridView albumGrid = albums.findViewById(R.id.photo_album_grid_view);
		assertEquals(3, albumGrid.getAdapter().getCount());
		assertEquals("Secret", ((PhotoAlbumInfo) albumGrid.getAdapter().getItem(2)).getAlbumName());
		shadowOf(albumGrid).performItemClick(0);
		settle();
		// The photo grid is found on current(albums), the screen the album click brought up, not
		// on the album screen itself.
		GridView photos = current(albums).findViewById(R.id.photo_list_gridview);
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// An empty intent starts the screen for a new account.
		PicasaAccountSetting setting = start(PicasaAccountSetting.class, new Intent());
		((EditText) setting.findViewById(R.id.edit_text_user_name)).setText("alice");
		((EditText) setting.findViewById(R.id.edit_text_password)).setText("guess");
		setting.findViewById(R.id.button_login).performClick();
		// The refusal shows only as a toast, so the test waits until a toast exists before reading
		// its text.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.picasa_account_invalid_account),
				ShadowToast.getTextOfLatestToast());
		// A refused login keeps the screen open and stores no user account.
		assertFalse(setting.isFinishing());
		assertNull(controller().getUserAccount());
	}

	@Test
	public void friendAddedThenDeleted() throws Exception {
		ActivityController<PicasaAccountIconListActivity> lc = Robolectric.buildActivity(
				PicasaAccountIconListActivity.class).setup();
		settle();
		PicasaAccountIconListActivity list = lc.get();
		PicasaAccountSetting setting = openSetting(list);
		// The friends option switches to a search by user name, with no password field filled.
		setting.findViewById(R.id.rd_your_friends).performClick();
		((EditText) setting.findViewById(R.id.edit_text_search_your_friends)).setText("bob");
		setting.findViewById(R.id.button_search).performClick();
		waitFor(() -> setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		lc.pause().resume();
		settle();
		GridView grid = list.findViewById(R.id.picasa_account_icon_list);
		assertEquals("[Yubee Photo Album, Bob]", shown(grid).toString());

		// A long-press on cell 0, the sample account, prepares the context menu; menu item 291 is
		// then passed in as the chosen entry.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		list.onContextItemSelected(new RoboMenuItem(291));
		settle();
		grid = list.findViewById(R.id.picasa_account_icon_list);
		// Only Bob remains in the grid.
		assertEquals("[Bob]", shown(grid).toString());
		// the account list a later start reads from the database
		assertEquals(1, controller().getAccountsInUserList().size());
	}

	@Test
	public void cancelledSettingWithoutAnAccountClosesTheAlbumScreen() throws Exception {
		// Started with no account, the album screen at once starts the setting screen.
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		Intent setting = nextStarted();
		assertEquals(PicasaAccountSetting.class.getName(), setting.getComponent().getClassName());
		// A cancelled setting while still no account exists finishes the album screen.
		shadowOf(albums).receiveResult(setting, Activity.RESULT_CANCELED, null);
		assertTrue(albums.isFinishing());
	}

	@Test
	public void accountChangedFromAlbumScreenMenu() throws Exception {
		// alice is a selected friend only, so her album screen lists two albums.
		addSelectedFriend("alice");
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		GridView albumGrid = albums.findViewById(R.id.photo_album_grid_view);
		assertEquals(2, albumGrid.getAdapter().getCount());
		// Options item 33 starts the setting screen; the test starts that screen from the same
		// intent.
		albums.onOptionsItemSelected(new RoboMenuItem(33));
		Intent edit = nextStarted();
		PicasaAccountSetting setting = start(PicasaAccountSetting.class, edit);
		((EditText) setting.findViewById(R.id.edit_text_user_name)).setText("alice@gmail.com");
		((EditText) setting.findViewById(R.id.edit_text_password)).setText("alice-pw");
		setting.findViewById(R.id.button_login).performClick();
		waitFor(() -> setting.isFinishing());
		// The setting's result code and intent are handed back to the album screen as its activity
		// result.
		shadowOf(albums).receiveResult(edit, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		settle();
		// After sign-in the same grid shows three albums, and the account list still holds one
		// account, now under the new user name.
		assertEquals(3, albumGrid.getAdapter().getCount());
		assertEquals(1, controller().getAccountList().size());
		assertEquals("alice@gmail.com", controller().getSelectedAccount().getUserName());
	}

	@Test
	public void uploadWithoutOwnAccountAsksToSignInFirst() throws Exception {
		// Only a friend exists, so upload has no own account and starts sign-in with
		// ACTION_SHARE_PICASA.
		addSelectedFriend("bob");
		PicasaUploadActivity upload = start(PicasaUploadActivity.class, null);
		Intent signIn = nextStarted();
		assertEquals(PicasaAccountSetting.ACTION_SHARE_PICASA, signIn.getAction());
		PicasaAccountSetting setting = start(PicasaAccountSetting.class, signIn);
		// Under that action the friends section is gone, leaving only own-account login.
		assertEquals(View.GONE, setting.findViewById(R.id.your_friends_main_layout).getVisibility());
		((EditText) setting.findViewById(R.id.edit_text_user_name)).setText("alice");
		((EditText) setting.findViewById(R.id.edit_text_password)).setText("alice-pw");
		setting.findViewById(R.id.button_login).performClick();
		waitFor(() -> setting.isFinishing());
		shadowOf(upload).receiveResult(signIn, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		settle();
		// Once the result is handed back, upload shows the account's display name and a spinner
		// with three entries.
		assertEquals("Alice", ((TextView) upload.findViewById(R.id.picasa_upload_acc_name)).getText().toString());
		assertEquals(3, ((Spinner) upload.findViewById(R.id.picasa_upload_spinner)).getAdapter().getCount());
	}
}
