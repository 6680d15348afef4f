package jp.co.zallanor.npf.ui.setting;

import android.os.Environment;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.zallanor.yubee.utils.Def;

/**
 * Robolectric runs the tests of a JVM in one class loader, so static state outlives each test's
 * application and folders, while on a device it lives as long as the one process: Def's SD card
 * paths (read once from the first test's storage folder).
 */
final class FreshInstall {

	private FreshInstall() {
	}

	/**
	 * Returns an empty, mounted SD card at Def.PATH_ROOT. Media players report a call in a wrong state
	 * as a device does (the slideshow starts its player even with no music chosen).
	 */
	static File reset() throws Exception {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		File root = new File(Def.PATH_ROOT);
		delete(root);
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return root;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
