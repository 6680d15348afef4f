/*
 * Checks the background-music list screen reached from the settings, against audio rows in
 * FakeMediaStore. setUp empties the card, adds three audio rows and walks the settings screens
 * with NewUser's helpers, keeping the intent that starts MusicListActivity. Each test opens new
 * activities from that saved intent, taps rows or buttons, and reads back what was stored through
 * BGMManager or MusicController. Saving happens on OK, so every later open shows the previous
 * result.
 */
package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.MusicController;
import jp.co.zallanor.yubee.setting.bgm.BGMManager;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/**
 * Slideshow setting → background music "Select from list" → MusicListActivity: the MP3s of the
 * media store, the checked ones kept in BGMProvider for the slideshow.
 */
@RunWith(AppTestRunner.class)
public class MusicListActivityTest {

	/**
	 * These paths exist only as media store rows; no audio file is written.
	 */
	private static final String RAIN = "/sdcard/Music/rain.mp3";
	private static final String BIRDS = "/sdcard/Music/birds.mp3";

	private Intent mMusicListIntent;

	@Before
	public void setUp() throws Exception {
		FreshInstall.reset();
		FakeMediaStore.install();
		FakeMediaStore.addAudio(RAIN);
		// The ogg row is left out of the list, which is why the tests count two songs.
		FakeMediaStore.addAudio("/sdcard/Music/voice.ogg");
		FakeMediaStore.addAudio(BIRDS);

		PhotoFrameSetting setting = NewUser.openSettings(NewUser.startApp());
		setting.findViewById(R.id.setting_sldieshow_id).performClick();
		SlideShowSettingPreference slideshowSetting = NewUser.follow();
		NewUser.tapPreference(slideshowSetting, 7); // Background music
		NewUser.pickInDialog(2); // Select from list
		// Kept so each openMusicList() starts a new activity exactly as the settings screen did.
		mMusicListIntent = NewUser.nextStarted();
	}

	private MusicListActivity openMusicList() throws Exception {
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, mMusicListIntent).setup().get();
		// Lets the list's loading reach the main thread before the test reads rows.
		NewUser.settle();
		return list;
	}

	private static ListView songs(MusicListActivity list) {
		return (ListView) list.findViewById(android.R.id.list);
	}

	private static void tap(ListView songs, int position) {
		// Builds a row view through the adapter and clicks it, passing the position as the item
		// id.
		songs.performItemClick(songs.getAdapter().getView(position, null, songs), position, position);
	}

	@Test
	public void checkedSongIsSavedForTheSlideshow() throws Exception {
		MusicListActivity list = openMusicList();
		ListView songs = songs(list);
		// The list is in name order: birds comes before rain although rain was added first.
		assertEquals(2, songs.getAdapter().getCount());
		assertEquals("birds.mp3", songs.getAdapter().getItem(0));
		assertEquals("rain.mp3", songs.getAdapter().getItem(1));

		// Position 1 is rain.mp3.
		tap(songs, 1);
		list.findViewById(R.id.ok_btn).performClick();

		assertTrue(list.isFinishing());
		assertEquals(Collections.singletonList(RAIN), MusicController.getMusicBMGFromListSetting(list));
	}

	@Test
	public void savedChecksComeBackAndSongsGoneFromTheCardAreDropped() throws Exception {
		MusicListActivity list = openMusicList();
		list.findViewById(R.id.check_all_btn).performClick();
		list.findViewById(R.id.ok_btn).performClick();
		// Check all saves both songs, in the list's order.
		assertEquals(Arrays.asList(BIRDS, RAIN), new BGMManager(list).getMusicsPath());

		// Removes birds from the media store, as if the song had left the card.
		RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.DATA + "=?", new String[] { BIRDS });
		ListView songs = songs(openMusicList());
		assertEquals(1, songs.getAdapter().getCount());
		// rain.mp3, now the only row, comes back checked from the saved list.
		assertTrue(songs.isItemChecked(0));
		// Opening the list dropped the missing song from the saved list as well.
		assertEquals(Collections.singletonList(RAIN), new BGMManager(list).getMusicsPath());
	}

	@Test
	public void cancelKeepsTheSavedListAndClearAllEmptiesIt() throws Exception {
		MusicListActivity list = openMusicList();
		// Position 0 is birds.mp3.
		tap(songs(list), 0);
		list.findViewById(R.id.ok_btn).performClick();

		list = openMusicList();
		list.findViewById(R.id.check_all_btn).performClick();
		list.findViewById(R.id.cancel_btn).performClick();
		// Cancel throws away the check-all, so the earlier save of birds is kept.
		assertEquals(Collections.singletonList(BIRDS), new BGMManager(list).getMusicsPath());

		list = openMusicList();
		list.findViewById(R.id.clear_all_btn).performClick();
		list.findViewById(R.id.ok_btn).performClick();
		// This is the third activity, the one just cleared and saved.
		assertFalse(songs(list).isItemChecked(0));
		assertTrue(new BGMManager(list).getMusicsPath().isEmpty());
	}

	@Test
	public void mountingTheCardShowsTheSongsOnIt() throws Exception {
		// The list opens while the card is unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MusicListActivity list = openMusicList();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mount(list);
		// On the mount broadcast this activity finishes and starts itself again; that new start is
		// the intent taken next.
		assertTrue(list.isFinishing());
		mMusicListIntent = NewUser.nextStarted();
		list = openMusicList();
		assertEquals(2, songs(list).getAdapter().getCount());

		// apple.mp3 sorts first, so after the second broadcast it is at position 0 of three rows
		// in the same open activity.
		FakeMediaStore.addAudio("/sdcard/Music/apple.mp3");
		mount(list);
		ListView songs = songs(list);
		assertEquals(3, songs.getAdapter().getCount());
		tap(songs, 0);
		list.findViewById(R.id.ok_btn).performClick();
		assertEquals(Collections.singletonList("/sdcard/Music/apple.mp3"), new BGMManager(list).getMusicsPath());
	}

	private static void mount(MusicListActivity list) throws Exception {
		// Sent through the activity, and settle() lets its receivers and the list reload run.
		list.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		NewUser.settle();
	}
}
