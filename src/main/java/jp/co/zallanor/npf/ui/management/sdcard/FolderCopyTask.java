/*
 * Copies every photo of an SD-card album into a folder named mFolderName under the destination
 * path, running the parent task's single-file copy once per photo. The background step lists the
 * album and refuses a target equal to the source. If a folder of that name already exists, it asks
 * on the UI thread whether to reuse it; otherwise it creates the folder. It then loops over the
 * photos and collects those that fail. Dialog answers reach the waiting background thread through
 * fields plus wait/notify on the activity object. Afterwards a loading dialog is shown; after a
 * delay that grows with each copied file, the caller's handler is notified and any failed names
 * are listed.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.album.PhotoAlbumSDCardInfo;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public class FolderCopyTask extends FileCopyTask {

	private AlertDialog alertDialog;
	private String TAG = "FolderMoveTask";
	/**
	 * Photos whose single-file copy returned 0; if this holds every photo, onPostExecute treats
	 * the whole folder copy as failed.
	 */
	private ArrayList<PhotoInfo> mPhotoListUnavailableToMove = new ArrayList<PhotoInfo>();
	private File mNewFolder, mDestFolder;
	/**
	 * Sent as the progress value with the duplicate-folder request; nothing here changes it.
	 */
	private int percent = -1;
	/**
	 * Result of checkDuplicatedFolderToOverwrite meaning the existing folder of the same name is
	 * reused; 0 means no duplicate, and copy_cancel means the user declined.
	 */
	private static final int OVERWRITE = 2;
	private long current = 0;
	/**
	 * Delay in milliseconds before the loading dialog closes and the handler is notified; it grows
	 * by 700 per copied photo, so three copied photos give 2100 ms and none gives 0.
	 */
	private long TimetoReload = 0;
	private boolean isRunning = true;
	private ProgressDialog mLoadingDataDialog = null;
	/**
	 * Failed file names joined by newlines; reset to empty when the failure dialog is dismissed.
	 */
	private CharSequence msg_unavailable_file = "";
	/**
	 * Set once any photo copies; with isFolderCreated it decides whether deleteCreatedFolder may
	 * remove the folder.
	 */
	private boolean isAFileExistInFolder = false;
	/**
	 * True only when mkdir in doInBackground succeeded, so a folder that existed before is never
	 * deleted.
	 */
	private boolean isFolderCreated = false;
	private PhotoAlbumSDCardInfo mAlbumInfo;

	public FolderCopyTask(Activity whichActivity, String cdPath,
			String chdName, PhotoSDCardInfo firstPhoto, String folderName,
			Handler currentHandler, int what) {
		super(whichActivity, cdPath, chdName, firstPhoto, folderName,
				currentHandler, what);
	}

	/**
	 * doInBackground reads mAlbumInfo for the album path and type, and only this constructor sets
	 * it.
	 */
	public FolderCopyTask(Activity whichActivity, String cdPath,
			String chdName, PhotoAlbumSDCardInfo albumInfo,
			PhotoSDCardInfo firstPhoto, String folderName,
			Handler currentHandler, int what) {
		super(whichActivity, cdPath, chdName, firstPhoto, folderName,
				currentHandler, what);
		this.mAlbumInfo = albumInfo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void setProcessTitle() {
		mProgressDialog
				.setTitle(mActivity
						.getString(R.string.title_processdlg_copying_folder));
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d("onPostExecute", "onPostExecute-->" + mCancel);
		Log.d("onPostExecute",
				"---> result :" + mActivity.getResources().getString(result));
		mProgressDialog.dismiss();
		if (result == R.string.copying_folder_completed) {
			if (!mPhotoListUnavailableToMove.isEmpty()) {
				// Every photo failed: the folder is removed only if this task created it and
				// nothing landed in it, and no loading dialog or handler message follows.
				if (mPhotoListUnavailableToMove.size() == mPhotoList.size()) {
					deleteCreatedFolder();
					Toast.makeText(mActivity,
							R.string.copying_folder_incompleted,
							Toast.LENGTH_LONG)
							.show();
				} else {
					// showSyncDataDialog must run before the delayed runnable is posted, because
					// that runnable dismisses mLoadingDataDialog.
					showSyncDataDialog();
					showConfirmDialog();
					Toast.makeText(mActivity,
							R.string.copying_folder_completed,
							Toast.LENGTH_LONG)
							.show();
				}
			} else {
				showSyncDataDialog();
				showConfirmDialog();
				Toast.makeText(mActivity,
						R.string.copying_folder_completed,
						Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// Same-folder refusal, cancellation and errors arrive here; the handler still gets
			// mWhat after TimetoReload, which is 0 unless some photos were copied before the stop.
			showSyncDataDialog();

			String msg = mActivity.getResources().getString(result);
			Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
			// Created on the UI thread inside onPostExecute, so the delayed runnable also runs
			// there.
			Handler h = new Handler();
			Runnable t = new Runnable() {

				@Override
				public void run() {
					mLoadingDataDialog.dismiss();
					mCurrentHandler.obtainMessage(mWhat).sendToTarget();
				}
			};
			h.postDelayed(t, TimetoReload);
		}
	}

	/**
	 * After TimetoReload ms, notifies the caller's handler, closes the loading dialog and then
	 * lists any failed photos.
	 */
	private void showConfirmDialog() {

		Handler h = new Handler();
		Runnable t = new Runnable() {

			@Override
			public void run() {
				mCurrentHandler.obtainMessage(mWhat).sendToTarget();
				mLoadingDataDialog.dismiss();

				showConfirmDialogListName();
			}
		};
		h.postDelayed(t, TimetoReload);

	}

	/**
	 * Removes mFolderTo, which after a successful mkdir is the new folder's path; errors from the
	 * delete are only printed.
	 */
	private void deleteCreatedFolder() {
		if (!isAFileExistInFolder && isFolderCreated) {
			String path = mFolderTo;
			Log.d("ZL", "delete at : " + path);
			try {
				SDCardController.deleteFile(path);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends each failed file name plus a newline, so a.jpg and b.jpg give "a.jpg\nb.jpg\n"; with
	 * the list empty, nothing is shown.
	 */
	private void showConfirmDialogListName() {
		Log.d("showConfirmDialogListName", "showConfirmDialogListName==>");

		if (!mPhotoListUnavailableToMove.isEmpty()) {
			for (int i = 0; i < mPhotoListUnavailableToMove.size(); i++) {
				msg_unavailable_file = msg_unavailable_file
						+ mPhotoListUnavailableToMove.get(i).getFileName()
						+ "\n";
			}
			if (msg_unavailable_file != null) {
				createConfirmListnameDlg();
			}

		}
	}

	private void createConfirmListnameDlg() {
		// Kept in a field so the button listener can close it.
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(mActivity.getResources().getString(
				R.string.text_copy_afile_unsuccessful));
		alertDialog.setMessage(msg_unavailable_file);
		// The single dismiss button also clears the collected names.
		alertDialog.setButton2(mActivity.getResources().getString(
				R.string.dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				msg_unavailable_file = "";
			}
		});

		alertDialog.show();
	}

	private void showSyncDataDialog() {
		// A new non-cancelable dialog on each call; the field always holds the latest one for the
		// delayed runnables to dismiss.
		mLoadingDataDialog = new ProgressDialog(mActivity);
		mLoadingDataDialog.setMax(100);
		setProcessTitle();
		String message = mActivity
				.getResources()
				.getString(R.string.msg_loading_data_please_wait);
		mLoadingDataDialog.setMessage(message);
		mLoadingDataDialog.setCancelable(false);
		mLoadingDataDialog.show();

	}

	@Override
	protected Integer doInBackground(Boolean... none) {
		String from;
		String to;

		try {
			SDCardController mSdCardController = new SDCardController(mActivity);
			// mPhotoList is replaced by the album's contents; count, fixed here, is the
			// denominator of the "(n/count)" labels.
			mPhotoList = mSdCardController.getPhotoListInFolder(
					mAlbumInfo.getAlbumPath(), mAlbumInfo.getAlbumType());
			int count = mPhotoList.size();
			mNewFolder = new File(mFolderTo, mFolderName);
			int result;
			Log.d(TAG, "===>Folder Name to Create New Folder :" + mFolderName);
			Log.d(TAG,
					"===>New Folder Path is :" + mNewFolder.getAbsolutePath());

			// PATH IDENTIFIER: File source and destination
			from = mCurrentDirectory;
			Log.d(TAG, "===> From:" + from);
			to = mNewFolder.getAbsolutePath();
			Log.d(TAG, "===> From:" + to);
			// Case-insensitive match of the source directory against the new folder path; equal
			// means the album would copy into itself.
			if (from.equalsIgnoreCase(to)) {
				Log.d("SDCardPhotoList Activity",
						" 2300 1003 moving folder same");
				return R.string.error_copying_folder_same;

			}

			mDestFolder = new File(mFolderTo);
			Log.d(TAG,
					"===>Dest Folder Path is :" + mDestFolder.getAbsolutePath());
			// Blocks this thread until the user answers if a same-named entry exists in the
			// destination.
			result = checkDuplicatedFolderToOverwrite(mFolderName, mNewFolder,
					mDestFolder);
			Log.d(TAG, "===>Result of checking DUPLICATE :" + result);

			if (result == R.string.copy_cancel) {
				return result;
			} else {
				if (result == 0) {
					// If mkdir fails, the copy stops, so nothing is placed loose in the parent
					// destination.
					boolean bSuccess = mNewFolder.mkdir();
					Log.d(TAG, "===>result of creating folder :" + bSuccess);
					if (bSuccess) {
						// mFolderTo now holds the new folder path, which deleteCreatedFolder later
						// targets.
						mFolderTo = mNewFolder.getAbsolutePath();
						isFolderCreated = true;
						Log.d(TAG, "===> Put all photos in Here:" + mFolderTo);
						MediaScannerNotifier.scanMediaFile(mActivity
								.getApplicationContext(), mFolderTo, null);
					} else {
						Log.d(TAG, "===> Can NOT CREATE FOLDER");
						return R.string.copying_folder_incompleted;
					}
				}
				if (result == OVERWRITE) {
					mFolderTo = mNewFolder.getAbsolutePath();
					Log.d(TAG, "===> Put all photos in Here:" + mFolderTo);
					MediaScannerNotifier.scanMediaFile(mActivity
							.getApplicationContext(), mFolderTo, null);
				}

				/** Copy each photo of the album into the target folder */
				Log.d(TAG, "===========> Start LOOP with size of list = :" + count);
				// numberCount advances only for photos not skipped with copy_cancel, so labels run
				// "x.jpg (1/5)", "y.jpg (2/5)" and a skipped photo's number is reused by the next
				// one.
				for (int i = 0, numberCount = 1; i < mPhotoList.size(); i++) {
					// Checked before each photo; if some files were already copied,
					// isAFileExistInFolder is true and the folder stays.
					if (mCancel) {
						Log.d("Folder Copy", "mCancel is true");
						deleteCreatedFolder();
						return R.string.copy_cancel;
					}

					mPhoto = (PhotoSDCardInfo) mPhotoList.get(i);
					Log.d(TAG, "===========> MOVE file :" + mPhoto.getFileName()
							+ " with " + i);
					mMessage = new StringBuilder(mPhoto.getFileName()).append(
							" (").append(numberCount).append("/").append(count)
							.append(")").toString();
					Log.d(TAG, "===========> Message is :" + mMessage);
					// The parent copies mPhoto with mMessage as its text; 0 is recorded as a
					// failure, copy_cancel is skipped without counting, and any other value counts
					// as copied.
					result = super.doInBackground(none);

					if (result == 0) { // err
						mPhotoListUnavailableToMove.add(mPhoto);
					} else {
						if(result == R.string.copy_cancel)
							continue;
						if (!isAFileExistInFolder) {
							isAFileExistInFolder = true;
						}
						TimetoReload = TimetoReload + 700;
					}
					numberCount++;
				}
				// Clears the yes-to-all choice, which may also hold a yes to the folder overwrite
				// question.
				mOverwriteForAll = false;
			}
		} catch (Exception ex) {
			return R.string.copying_folder_incompleted;
		}
		return R.string.copying_folder_completed;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
		super.onProgressUpdate(value);

		mProgressDialog.setProgress(value[0]);

		// Index 2 carries the flag; checkDuplicatedFolderToOverwrite publishes (percent, 0, 1).
		if (value.length > 1) {
			int cc = value[2]; // 1 == folder overwrite confirmation requested
			if (cc == 1) {
				showOverwriteFolderConfirmDialog();
			}
		}

	}

	/**
	 * Returns 0, OVERWRITE or copy_cancel. On a name clash it publishes a request so the UI thread
	 * shows the folder dialog, then waits on mActivity until a button notifies it;
	 * mOverwriteForAll carries the answer.
	 */
	private int checkDuplicatedFolderToOverwrite(String foldername,
			File SrcFile, File CurrentFolder) throws InterruptedException {

		int result = OVERWRITE;
		File[] ldesFolderFiles;
		ldesFolderFiles = ListFiles(CurrentFolder);
		File ltmpFile;
		ltmpFile = getDuplicateFile(ldesFolderFiles, SrcFile);
		if (ltmpFile != null) {
			Log.d("-->", "there is a duplicate folder in destination : "
					+ ltmpFile.getAbsolutePath());
			// The message is set only for a directory, but the folder dialog builds its own text
			// from mFolderName either way.
			if (ltmpFile.isDirectory()) {
				setMessageFolderDuplicateConfirm(foldername);
			}
			publishProgress(percent, 0, 1);
			synchronized (mActivity) {
				mActivity.wait();
			}
			if (mOverwriteForAll == false) {
				result = R.string.copy_cancel;
				current = current + SrcFile.length();

			} else {
				if (mOverwriteForAll == true) {
					current = current + SrcFile.length();

				}
			}

		} else {
			result = 0; // not duplicate
			Log.d("-->", "there is NO duplicate folder in destination  ");
		}

		return result;
	}

	/**
	 * Yes sets mOverwriteForAll to true and No sets it to false; both notify mActivity to release
	 * the thread waiting in checkDuplicatedFolderToOverwrite. The dialog is non-cancelable, so
	 * Back does not close it without an answer.
	 */
	private void showOverwriteFolderConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable(false);
		builder.setTitle(R.string.title_processdlg_copying_folder);

		String message = String.format(mActivity
				.getString(R.string.duplicate_folder), mFolderName);

		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						mOverwriteForAll = true;
						synchronized (mActivity) {
							mActivity.notify();
						}
					}
				});

		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						mOverwriteForAll = false;
						synchronized (mActivity) {
							mActivity.notify();
						}
					}
				});

		builder.show();

	}

	@Override
	protected int checkDuplicatedFileToOverwrite(String photoname,
			File SrcFile, File newFile, File destFolder)
			throws InterruptedException {
		return super.checkDuplicatedFileToOverwrite(photoname, SrcFile,
				newFile, destFolder);
	}

	/**
	 * Stores the formatted duplicate text that confirmReplaceDialog shows as its message.
	 */
	public void setMessageFolderDuplicateConfirm(String photoname) {

		mstrConfirmMessage = String.format(mActivity
				.getString(R.string.duplicate_folder), photoname);

	}

	/**
	 * Single-file replace question: OK sets mOkContext, yes-to-all also sets mOverwriteForAll, and
	 * cancel clears mOkContext; each button notifies mActivity to wake the thread waiting on it.
	 */
	@Override
	protected void confirmReplaceDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setCancelable(false);
		alert.setTitle(mActivity.getString(R.string.title_processdlg_copying_file));
		alert.setMessage(mstrConfirmMessage);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton(mActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mOkContext = true;
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		alert.setNeutralButton(mActivity.getString(R.string.yesToAll), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mOverwriteForAll = true;
				mOkContext = true;
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		alert.setNegativeButton(mActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				// Canceled.
				mOkContext = false;
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		alert.show();
	}

}
