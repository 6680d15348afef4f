/*
 * Drives the album screen's search dialog for the friend alice. Choosing to search one album opens
 * PicasaAlbumPicker. The picked album returns through an activity result into the dialog, which is
 * still open, and OK then shows that album's photo list.
 */
package jp.co.zallanor.photoframe.picasa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumPicker;
import jp.co.zallanor.npf.ui.management.picasa.PicasaPhotoListActivity;
import jp.co.zallanor.photoframe.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class PicasaSearchTest extends PicasaTestBase {

	@Test
	public void searchOneAlbumPickedInAlbumPicker() throws Exception {
		addSelectedFriend("alice");
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		// The menu item id is passed as it stands, and the dialog it opens is taken as the latest
		// dialog shown.
		albums.onOptionsItemSelected(new RoboMenuItem(3));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rd_album_specification).performClick();
		dialog.findViewById(R.id.album_specification_button).performClick();
		Intent pick = nextStarted();
		assertEquals(PicasaAlbumPicker.class.getName(), pick.getComponent().getClassName());

		PicasaAlbumPicker picker = start(PicasaAlbumPicker.class, pick);
		GridView grid = picker.findViewById(R.id.photo_album_grid_view);
		// Position 1 among alice's albums is expected to be Home, which the path field confirms
		// below. The picker must answer with result code 1.
		shadowOf(grid).performItemClick(1);
		assertEquals(1, shadowOf(picker).getResultCode());
		// Robolectric does not pass results between activities, so the picker's code and intent
		// are handed to the album screen directly; that fills the dialog's path field.
		shadowOf(albums).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Home", ((TextView) dialog.findViewById(R.id.album_specification_path)).getText().toString());

		dialog.findViewById(R.id.ok).performClick();
		settle();
		Activity list = current(albums);
		assertEquals(PicasaPhotoListActivity.class, list.getClass());
		GridView photos = list.findViewById(R.id.photo_list_gridview);
		// Home holds one photo, cat.jpg.
		assertEquals(1, photos.getAdapter().getCount());
	}
}
