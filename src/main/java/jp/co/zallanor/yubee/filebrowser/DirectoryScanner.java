package jp.co.zallanor.yubee.filebrowser;

import android.os.Handler;

import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.zallanor.yubee.data.common.EFileType;

/**
 * Lists the sub-folders of one directory on a worker thread and posts the result to the
 * SDCardFileManager handler as MESSAGE_SHOW_DIRECTORY_CONTENTS.
 */
public class DirectoryScanner extends Thread {

	private static final String TAG = "DirectoryScanner";

	private File currentDirectory;

	private Handler handler;

	private String mSdCardPath;

	/**
	 * Set from the UI thread when a newer scan replaces this one; the result is then dropped.
	 */
	public volatile boolean cancel;

	public DirectoryScanner(File directory, SDCardFileManager context, Handler handler, String sdCardPath) {
		super("Directory Scanner");
		currentDirectory = directory;
		this.handler = handler;
		mSdCardPath = sdCardPath;
	}

	@Override
	public void run() {
		Log.d(TAG, "Scanning directory " + currentDirectory);

		ArrayList<IconifiedText> listUp = new ArrayList<IconifiedText>();
		ArrayList<IconifiedText> listSdCard = new ArrayList<IconifiedText>();
		ArrayList<IconifiedText> listDir = new ArrayList<IconifiedText>();
		// The folder chooser shows folders only, so no file entries are added.
		ArrayList<IconifiedText> listFile = new ArrayList<IconifiedText>();

		listUp.add(new IconifiedText(SDCardFileManager.UP_TO_LEVEL, EFileType.BACK));

		File[] files = currentDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (cancel) {
					Log.d(TAG, "Scan aborted");
					return;
				}
				if (!file.isDirectory() || file.isHidden()) {
					continue;
				}
				IconifiedText item = new IconifiedText(file.getName(), EFileType.FOLDER);
				// Browsing the folder that holds the SD card, the card comes first.
				if (mSdCardPath != null && file.getAbsolutePath().equals(mSdCardPath)) {
					listSdCard.add(item);
				} else {
					listDir.add(item);
				}
			}
		}

		Collections.sort(listDir);

		if (cancel) {
			Log.d(TAG, "Scan aborted");
			return;
		}

		DirectoryContents contents = new DirectoryContents();
		contents.listUp = listUp;
		contents.listSdCard = listSdCard;
		contents.listDir = listDir;
		contents.listFile = listFile;

		handler.obtainMessage(SDCardFileManager.MESSAGE_SHOW_DIRECTORY_CONTENTS, contents).sendToTarget();
	}
}
