/*
 * Checks the slideshow's background music for each value of the music setting. It records every
 * media player that is created and asks which one is in the started state. Before each test, every
 * song is made to last three seconds, and a player made off the main thread waits on a latch that
 * start counts down once the activity has resumed. Tests then move the clock on and compare the
 * started player's data source with the expected file.
 */
package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.setting.bgm.BGMManager;

/** Background music of the slideshow: none, the built-in tune, the user's list, or random songs of the card. */
public class SlideshowMusicTest extends SlideshowTestBase {

	/**
	 * Every player created during the test, in creation order; playing iterates over a copy
	 * because the create listener adds to this list from the music thread.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Counted down once the slideshow has resumed. On a device onResume runs before the music thread that onCreate
	 * starts has made its player; the thread waits for it here, so onResume never starts a player with nothing loaded.
	 */
	private final CountDownLatch resumed = new CountDownLatch(1);

	@Before
	public void songsLastThreeSeconds() throws Exception {
		// Every data source reports a duration of 3000 ms and no preparation delay, so run(3100)
		// is just enough to carry a song past its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		// This replaces the create listener the base class installs, so it has to call
		// emulateInvalidStates itself.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					// The wait is bounded at ten seconds; if the latch is never counted down, the
					// player is still made after the timeout, so the music thread cannot hang for
					// good.
					resumed.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			emulateInvalidStates(shadow);
			players.add(player);
		});
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
	}

	@Override
	protected SlideshowSDCardActivity start(Intent intent) {
		SlideshowSDCardActivity slideshow = super.start(intent);
		resumed.countDown();
		return slideshow;
	}

	/** The player that is playing now, or null. */
	private MediaPlayer playing() {
		MediaPlayer found = null;
		// If more than one player is started, the last one created is returned.
		for (MediaPlayer player : new ArrayList<MediaPlayer>(players)) {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				found = player;
			}
		}
		return found;
	}

	private MediaPlayer runUntilPlaying() {
		runUntil("music playing", 5000, () -> playing() != null);
		return playing();
	}

	@Test
	public void noMusicWhenTheSettingIsNone() {
		settings("slideshow_bmg_setting", "none");
		start(ESlideshowMode.ALL);
		run(2000);

		assertNull(playing());
	}

	@Test
	public void builtInTuneLoopsUntilTheSlideshowEnds() {
		settings("slideshow_bmg_setting", "pre_install");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);

		MediaPlayer player = runUntilPlaying();
		assertTrue(player.isLooping());
		run(7000);
		assertTrue(player.isPlaying());

		// Back ends the slideshow, and the looping player must be stopped along with it.
		slideshow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(playing());
	}

	@Test
	public void songsOfTheUsersListPlayOneAfterAnother() throws Exception {
		File first = FakeMediaStore.addMusic("first.mp3");
		File second = FakeMediaStore.addMusic("second.mp3");
		new BGMManager(app).insertMusicPath(first.getAbsolutePath());
		new BGMManager(app).insertMusicPath(second.getAbsolutePath());
		settings("slideshow_bmg_setting", "select_from_list");
		start(ESlideshowMode.ALL);

		assertEquals(DataSource.toDataSource(first.getAbsolutePath()), shadowOf(runUntilPlaying()).getDataSource());
		// 3100 ms carries the first song past its 3000 ms end, so the second song starts; after
		// the second song, the list wraps back to the first.
		run(3100);
		assertEquals(DataSource.toDataSource(second.getAbsolutePath()), shadowOf(runUntilPlaying()).getDataSource());
		run(3100);
		assertEquals(DataSource.toDataSource(first.getAbsolutePath()), shadowOf(runUntilPlaying()).getDataSource());
	}

	@Test
	public void randomMusicPlaysOnlyTheMp3SongsOfTheCard() throws Exception {
		File song = FakeMediaStore.addMusic("song.mp3");
		FakeMediaStore.addMusic("sound.wav");
		FakeMediaStore.addMusic("loud.MP3");
		settings("slideshow_bmg_setting", "random");
		start(ESlideshowMode.ALL);

		// Only song.mp3 may play: the wav file and the upper-case .MP3 are both left out, so three
		// songs in a row are all the same file.
		for (int i = 0; i < 3; i++) {
			assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(runUntilPlaying()).getDataSource());
			run(3100);
		}
	}
}
