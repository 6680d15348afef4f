package com.soldarix.lib.util;

import java.io.File;

/**
 * File helpers: everything of {@link com.soldarix.lib.sdcard.file.FileUtils} plus new file names
 * and the .nomedia marker that hides a folder from the media scanner.
 */
public class FileUtils extends com.soldarix.lib.sdcard.file.FileUtils {
	private static final String TAG = "FileUtils";
	private static final String NOMEDIA = ".nomedia";

	/**
	 * A path in the folder of filePath, named after it with the given extension (without dot) and
	 * a number that makes it free, e.g. "/a/IMG.jpg" gives "/a/IMG_1.jpeg".
	 * Returns null when filePath has no folder.
	 */
	public static String createFilePath(String filePath, String extension) {
		File file = new File(filePath);
		String folder = file.getParent();
		if (folder == null) {
			Log.e(TAG, "create file path fail, no folder in path=" + filePath);
			return null;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		int index = 1;
		File newFile;
		do {
			newFile = new File(folder, name + "_" + index + "." + extension);
			index++;
		} while (newFile.exists());
		return newFile.getAbsolutePath();
	}

	/**
	 * Creates an empty .nomedia file in the folder, if not there yet.
	 */
	public static void createFileNomediaInPath(String folderPath) {
		if (folderPath == null || folderPath.equals("")) return;
		File nomedia = new File(folderPath, NOMEDIA);
		try {
			if (!nomedia.exists() && !nomedia.createNewFile()) {
				Log.w(TAG, "can not create " + nomedia.getAbsolutePath());
			}
		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
		}
	}

	/**
	 * Deletes the .nomedia file of the folder, if there is one.
	 */
	public static void deleteFileNomediaInPath(String folderPath) {
		if (folderPath == null || folderPath.equals("")) return;
		File nomedia = new File(folderPath, NOMEDIA);
		if (nomedia.exists() && !nomedia.delete()) {
			Log.w(TAG, "can not delete " + nomedia.getAbsolutePath());
		}
	}
}
