package jp.co.zallanor.yubee.utils;

import android.os.Environment;

import java.io.File;

/**
 * App-wide constants: folders on the SD card and thumbnail scale rates.
 */
public class Def {

	// SD Card root (album type 222, all photos)
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

	// Camera shots (album type 111)
	public static final String PATH_DCIM = PATH_ROOT + File.separator + Environment.DIRECTORY_DCIM;

	// Folder where photos from a server are saved; callers append "/" + file name
	public static final String DL_PATH = PATH_ROOT + File.separator + Environment.DIRECTORY_DOWNLOADS;

	// App folder on the SD card
	public static final String YUBEE_PATH_ROOT_SDCARD = PATH_ROOT + File.separator + "Yubee";

	/**
	 * Share of the portrait screen size used for the large thumbnail cache, e.g. 720x1280 at 0.5
	 * gives 360x640.
	 */
	public static final float MAIN_PICTURE_SCALE_RATE_SMARTPHONE_SMALL = 0.5f;
	public static final float MAIN_PICTURE_SCALE_RATE_TABLET = 0.4f;
}
