package jp.co.zallanor.npf.ui.setting;

import android.os.Environment;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;

import jp.co.zallanor.yubee.utils.Def;

/**
 * Robolectric runs the tests of a JVM in one class loader, so static state outlives each test's
 * application and folders, while on a device it lives as long as the one process: Def's SD card
 * paths (read once from the first test's storage folder).
 */
final class FreshInstall {

	private FreshInstall() {
	}

	/** Returns an empty, mounted SD card at Def.PATH_ROOT. */
	static File reset() throws Exception {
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
