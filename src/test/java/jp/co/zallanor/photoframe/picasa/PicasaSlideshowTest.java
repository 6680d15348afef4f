/*
 * Plays the Picasa slideshow for the friend alice in two ways. The first is from the album
 * screen's bottom bar. The second is from the top screen, after Picasa is chosen as the photo
 * source in the settings and one album is selected for it. Each test takes the activities the app
 * queues through nextStarted and starts them itself. It then waits for the slideshow's title text
 * to fill, because photos load in the background.
 */
package jp.co.zallanor.photoframe.picasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumSelector;
import jp.co.zallanor.npf.ui.setting.PhotoFrameSetting;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.npf.ui.slideshow.SlideshowPicasaActivity;
import jp.co.zallanor.photoframe.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class PicasaSlideshowTest extends PicasaTestBase {

	@Test
	public void playFromAlbumScreenShowsAccountsPhotos() throws Exception {
		addSelectedFriend("alice");
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		((View) albums.findViewById(jp.co.zallanor.yubee.R.layout.bottom_bar).getParent()).performClick();
		Intent play = nextStarted();
		assertEquals(SlideshowPicasaActivity.class.getName(), play.getComponent().getClassName());
		SlideshowPicasaActivity show = start(SlideshowPicasaActivity.class, play);
		// waitFor idles the main looper until the title shows text, giving up after 300 rounds of
		// about 30 ms each.
		waitFor(() -> ((TextView) show.findViewById(R.id.slideshow_msg_title)).length() > 0);
		// the newest of alice's public photos comes first
		assertEquals("cat.jpg", ((TextView) show.findViewById(R.id.slideshow_msg_title)).getText().toString());
		assertEquals("Our cat", ((TextView) show.findViewById(R.id.slideshow_msg_content)).getText().toString());
	}

	@Test
	public void playButtonShowsPhotosSelectedWhenPicasaIsTheSource() throws Exception {
		addSelectedFriend("alice");
		TopScreenActivity top = start(TopScreenActivity.class, null);
		top.findViewById(R.id.topscreen_setting).performClick();
		PhotoFrameSetting setting = start(PhotoFrameSetting.class, nextStarted());
		setting.findViewById(R.id.setting_photoframe_id).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView sources = choose.getListView();
		// The source list is searched by its text, so Picasa's position in it does not matter; if
		// several entries match, the last one wins.
		int picasa = -1;
		for (int i = 0; i < sources.getAdapter().getCount(); i++) {
			if ("Picasa".equals(String.valueOf(sources.getAdapter().getItem(i)))) {
				picasa = i;
			}
		}
		shadowOf(sources).performItemClick(picasa);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Changing the source asks for confirmation; after the positive button, the app is
		// expected to queue PicasaAlbumSelector.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent select = nextStarted();
		assertEquals(PicasaAlbumSelector.class.getName(), select.getComponent().getClassName());
		PicasaAlbumSelector selector = start(PicasaAlbumSelector.class, select);
		GridView albums = selector.findViewById(R.id.photo_album_grid_view);
		// The listener is called directly on the first album, Trip, to open its context menu; the
		// item id passed next selects the album for the slideshow.
		albums.getOnItemLongClickListener().onItemLongClick(albums, albums.getChildAt(0), 0, 0);
		selector.onContextItemSelected(new RoboMenuItem(66));
		settle();

		// The top screen is still alive and starts the slideshow from the selection just saved.
		top.findViewById(R.id.topscreen_start_slideshow).performClick();
		Intent play = nextStarted();
		assertEquals(SlideshowPicasaActivity.class.getName(), play.getComponent().getClassName());
		SlideshowPicasaActivity show = start(SlideshowPicasaActivity.class, play);
		waitFor(() -> ((TextView) show.findViewById(R.id.slideshow_msg_title)).length() > 0);
		// a photo of the album selected for the slideshow, Trip
		String title = ((TextView) show.findViewById(R.id.slideshow_msg_title)).getText().toString();
		// The test does not fix which of Trip's two photos comes first, so either one is accepted.
		assertTrue(title, title.equals("beach.jpg") || title.equals("hill.jpg"));
	}
}
