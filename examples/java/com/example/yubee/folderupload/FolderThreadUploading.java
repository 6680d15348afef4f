/*
 * Runs the copy loop in uploadPhoto and ties an anonymous UploadNotification subclass to this
 * thread's fields. The notification reads the success count and writes the cancel flag, while the
 * loop checks that flag before each file and pushes progress after each one.
 */
package com.example.yubee.folderupload;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.co.zallanor.yubee.management.upload.ParentThreadUploading;
import jp.co.zallanor.yubee.management.upload.UploadNotification;

/**
 * Example upload thread: copies each photo into the folder and reports each file to an
 * UploadNotification, whose cancel screen (UploadConfirmActivity) stops the copying after the
 * current file.
 */
public class FolderThreadUploading extends ParentThreadUploading {

	private final String[] mPaths;
	private final File mFolder;
	private final UploadNotification mNotification;
	/**
	 * Counts only files whose copy succeeded; the notification reads it through
	 * getSuccessfulUploadNumber.
	 */
	private int mCopied = 0;
	/**
	 * Set by the notification's setCancelUploading and read by the loop. Because it is volatile, a
	 * write from another thread is seen by the loop.
	 */
	private volatile boolean mCancelled = false;

	public FolderThreadUploading(Context context, String[] paths, File folder, int notifyId) {
		super(context);
		mPaths = paths;
		mFolder = folder;
		mNotification = new UploadNotification(context, notifyId) {
			@Override protected int setIconNotification() { return android.R.drawable.stat_sys_upload; }
			@Override protected void setCancelUploading(boolean isCancel) { mCancelled = isCancel; }
			@Override protected int getSuccessfulUploadNumber() { return mCopied; }
		};
	}

	@Override
	protected void uploadPhoto() {
		mFolder.mkdirs();
		for (int i = 0; i < mPaths.length && !mCancelled; i++) {
			File photo = new File(mPaths[i]);
			boolean copied = true;
			try {
				// With REPLACE_EXISTING, photos from different folders that share a file name
				// overwrite each other, so the last one wins.
				Files.copy(photo.toPath(), new File(mFolder, photo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				mCopied++;
			} catch (IOException e) {
				copied = false;
			}
			// Integer division: with 3 paths the steps are PROGRESS_MAX/3, 2*PROGRESS_MAX/3, then
			// exactly PROGRESS_MAX. A failed copy still advances the progress, reported with
			// copied=false. An empty array never reaches this line.
			mNotification.showNotification((i + 1) * UploadNotification.PROGRESS_MAX / mPaths.length,
					photo.getName(), i + 1, mPaths.length, copied);
		}
	}
}
