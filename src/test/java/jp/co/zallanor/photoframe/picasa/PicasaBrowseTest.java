/*
 * Browses alice's albums while she is the selected friend. openAlbums starts the album screen
 * before each test and makes a Saved folder under PATH_ROOT for downloads. Tests open the first
 * album and then a photo's detail, or save one photo or a whole album. A save first opens the
 * folder chooser, answered by pickFolder. The tests then wait for the files to appear and compare
 * their bytes with what server returns for the album.
 */
package jp.co.zallanor.photoframe.picasa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaPhotoDetailActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** alice's public albums, her account being the one shown. */
public class PicasaBrowseTest extends PicasaTestBase {
	private PicasaAlbumActivity albums;
	private GridView albumGrid;
	private File folder;

	@Before
	public void openAlbums() throws Exception {
		addSelectedFriend("alice");
		albums = start(PicasaAlbumActivity.class, null);
		albumGrid = albums.findViewById(R.id.photo_album_grid_view);
		folder = new File(jp.co.zallanor.yubee.utils.Def.PATH_ROOT, "Saved");
		// mkdirs makes sure the folder the chooser answers with already exists.
		folder.mkdirs();
	}

	/** The folder chooser the screen opened answers with the folder the user picked. */
	private void pickFolder(Activity from) {
		Intent pick = nextStarted();
		assertEquals(SDCardFileManager.class.getName(), pick.getComponent().getClassName());
		// The chosen folder goes back under the current_directory extra with RESULT_OK, as the
		// chooser would return it.
		shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("current_directory", folder.getPath()));
	}

	private GridView openTrip() throws Exception {
		// As a friend's view, two albums are listed; cell 0 is the one the tests call Trip.
		assertEquals(2, albumGrid.getAdapter().getCount());
		shadowOf(albumGrid).performItemClick(0);
		settle();
		return current(albums).findViewById(R.id.photo_list_gridview);
	}

	@Test
	public void albumsThenPhotosThenDetail() throws Exception {
		GridView photos = openTrip();
		assertEquals(2, photos.getAdapter().getCount());
		// Cell 1 is beach.jpg; its detail title carries the file name with a leading space.
		shadowOf(photos).performItemClick(1);
		Intent detail = nextStarted();
		assertEquals(PicasaPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		PicasaPhotoDetailActivity d = start(PicasaPhotoDetailActivity.class, detail);
		assertEquals(" beach.jpg", ((TextView) d.findViewById(R.id.title_photo)).getText().toString());
		assertEquals("At the beach", ((TextView) d.findViewById(R.id.description_conent)).getText().toString());
	}

	@Test
	public void photoSavedFromList() throws Exception {
		GridView photos = openTrip();
		// A long-press on cell 1, then context item 20, starts a save that first asks for a
		// folder.
		photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getChildAt(1), 1, 1);
		current(albums).onContextItemSelected(new RoboMenuItem(20));
		pickFolder(albums);
		// The file exists before it is fully written, so the wait needs a non-zero length before
		// comparing bytes.
		waitFor(() -> new File(folder, "beach.jpg").length() > 0);
		// Grid cell 1 and the server's first photo of the album are both beach.jpg, so the grid
		// order differs from the server's.
		assertArrayEquals(server.photos("alice", trip.id).get(0).bytes, Files.readAllBytes(new File(folder, "beach.jpg").toPath()));
	}

	@Test
	public void albumSavedIntoFolderOfItsName() throws Exception {
		// Item 34 saves the whole album into a subfolder named after it, Trip.
		albumGrid.getOnItemLongClickListener().onItemLongClick(albumGrid, albumGrid.getChildAt(0), 0, 0);
		albums.onContextItemSelected(new RoboMenuItem(34));
		pickFolder(albums);
		File saved = new File(folder, "Trip");
		// A count of two alone could pass while a file is still empty, so hill.jpg must also have
		// content.
		waitFor(() -> saved.list() != null && saved.list().length == 2 && new File(saved, "hill.jpg").length() > 0);
		assertArrayEquals(server.photos("alice", trip.id).get(0).bytes, Files.readAllBytes(new File(saved, "beach.jpg").toPath()));
		assertArrayEquals(server.photos("alice", trip.id).get(1).bytes, Files.readAllBytes(new File(saved, "hill.jpg").toPath()));
	}
}
