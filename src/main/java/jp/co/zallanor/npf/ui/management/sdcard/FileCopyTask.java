package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

/**
 * Copies one photo into mFolderTo and shows a progress dialog. The result is a string resource id
 * to toast, or 0 on failure.
 */
public class FileCopyTask extends AsyncTask<Boolean, Integer, Integer> {

	private static final String TAG = "FileMoveTask";
	
	/**
	 * Each read and write moves at most 32 KiB.
	 */
	private static final int COPY_BUFFER_SIZE = 32 * 1024;
	
	/* number of written blocks between progress log lines */
	private static final int SYNC_COUNT		= 160;
	
	/**
	 * parent activity
	 */
	protected Activity mActivity = null;

	/**
	 * display progress bar
	 */
	protected ProgressDialog mProgressDialog = null;

	/**
	 * work directory
	 */
	protected String mCurrentDirectory = null;

	protected String mFolderTo = null;

	/**
	 * Set by the dialog's cancel button or by onCancelled, and checked before every block in the
	 * copy loop.
	 */
	protected boolean mCancel = false;

	/**
	 * handler to activity
	 */
	protected Handler mCurrentHandler = null;
	protected int mWhat = 0;

	/**
	 * flag for checking thread run complete.
	 */
	private Boolean mDone = false;

	/**
	 * current point by the byte.
	 */
	private long current = 0;

	/**
	 * current point by percent(0-100)
	 */
	private int percent = -1;

	/**
	 * max size in byte.
	 */
	private long size = 0;

	protected boolean mOkContext = false;

	protected String mstrConfirmMessage = "confirm message.";

	private FileInputStreamEx input = null;

	private FileOutputStreamEx output = null;

	protected PhotoSDCardInfo mPhoto = null;

	protected PhotoInfoList mPhotoList = null;

	protected String mFolderName = null;

	protected String mMessage = ""; // message for progress dialog.

	protected boolean mOverwriteForAll = false;

	/**
	 * File Copy Task
	 *
	 * @param activity
	 * @param cur
	 * @param to
	 * @param photo
	 * @param foldername
	 * @param handler
	 * @param what
	 */
	public FileCopyTask(Activity activity, String cur, String to,
			PhotoSDCardInfo photo, String foldername, Handler handler, int what) {
		Log.d(TAG, "START load File Copy Task :");

		mActivity = activity;
		mCurrentDirectory = cur;
		mFolderTo = to;
		mCurrentHandler = handler;
		mWhat = what;

		if (photo != null) {
			mPhoto = photo;
		}

		mFolderName = foldername;
	}

	public boolean isDone() {
		return mDone;
	}

	@Override
	/**
	 * Runs on the UI thread before doInBackground(Params...).
	 */
	protected void onPreExecute() {
		Log.d("\tFileManagement Move\t", "==>start FILE MOVE TASK--onPreExecute");
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMax(100);
		
		setProcessTitle();
		
		mProgressDialog.setButton(mActivity.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCancel = true;
					}
				});
		// The dialog can't be dismissed by back; only its cancel button stops the copy.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mDone = false;
	}

	protected void setProcessTitle() {
		mProgressDialog.setTitle(mActivity.getString(
				R.string.title_processdlg_copying_file));
	}

	@Override
	/**
	 * Marks the task as cancelled.
	 */
	protected void onCancelled() {
		mCancel = true;
		Log.d(TAG, "==>onCanceled(interrupt)");
	}

	@Override
	/**
	 * Copies the photo file on a background thread.
	 */
	protected Integer doInBackground(Boolean... params) {
		Log.d("\tFileManagement Move\t",
				"==>start FILE COPY TASK-- doInBackground");

		if (mCancel) {
			// Cancel before start: nothing is opened or written.
			return R.string.move_cancel;
		}

		int r = 0;
		try {
			String photoname = mPhoto.getFileName();
			Log.d(TAG, "Photo name" + photoname);

			File SrcFile = new File(mPhoto.getFilePath());

			Log.d(TAG, "Create Source File " + SrcFile.getAbsolutePath());

			// The target keeps the source file name inside the destination folder.
			File newFile = new File(mFolderTo, photoname);
			File destFolder = new File(mFolderTo);

			Log.d(TAG, "Create New File " + newFile.getAbsolutePath());

			FileInputStreamEx input = null;
			FileOutputStreamEx output = null;
			Log.d(TAG, "Create all Stream . Ready to copy");

			try {
				setProgressMessage(mMessage);
				// open source file & new file
				size += SrcFile.length();

				Log.d(TAG, "Calculate SrcFile length : " + size);

				// check overwrite file & make replace dialog
				r = checkDuplicatedFileToOverwrite(photoname, SrcFile, newFile,
						destFolder);
				// Declining to overwrite returns before any stream is opened, so the existing file
				// is left untouched.
				if (r == R.string.copy_cancel)
					return r;
				// A photo copied onto itself is left as it is.
				if (SrcFile.getAbsolutePath().equals(newFile.getAbsolutePath()))
					return R.string.copy_cancel;

				input = new FileInputStreamEx(SrcFile);
				output = new FileOutputStreamEx(newFile);

				byte[] buffer = new byte[COPY_BUFFER_SIZE];
				int wk = 0;
				int read = 0;
				int tmp = 0;
				
				while (true) {

					// check cancel or not
					if (mCancel) {
						// file close
						output.close();
						input.close();

						// delete new file
						newFile.delete();
						// A canceled copy deletes the partly written file, so no partial output
						// stays.
						return R.string.copy_cancel;
					}

					// read returns -1 at end of file, which ends the loop through the else branch.
					read = input.read(buffer);// read file (max COPY_BUFFER_SIZE bytes.)

					// read > 0
					if (read > 0) {
						output.write(buffer, 0, read); // write to new file

						output.flush(); // offer the changed contents to a
										// storage

						// calculate/gather data size.
						current += read;
						wk++;
						if (wk > SYNC_COUNT) {
							Log.d(TAG, "write OK " + current + "/" + size);
							wk = 0;
						}

						// notify current persent
						tmp = (int) (current * 100 / size);
						if (percent != tmp) {
							percent = tmp;
							publishProgress(percent);
						}

					} else
						break;
				}// end while

				Log.d(TAG, "write Done!!");

				// file close
				output.close();
				input.close();

				// scan media library
				String mimeType = ImageInfoUtil
						.getMimeTypeByFilePath(newFile.getAbsolutePath());

				Log.i("SaveMailTask", "Mime type:" + mimeType);

				if (mimeType != null) {
					MediaScannerNotifier.scanMediaFile(mActivity
							.getApplicationContext(), newFile.getAbsolutePath(),
							mimeType);
				}

				r = R.string.file_copied;

			} catch (Exception e) {

				if (input != null) {
					try {
						input.close();
					} catch (Exception e1) {
						// A failed close returns 0 at once, and the destination file is then not
						// deleted.
						r = 0;
						return r;
					}
				}

				if (output != null) {
					try {
						output.close();
					} catch (Exception e1) {
						r = 0;
						return r;
					}
				}

				// newFile is never null here, so any copy error deletes the destination and
				// returns 0.
				if (newFile != null) {
					newFile.delete();
					Log.e(TAG, "==>delete DEST!");

					r = 0;
					return r;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			r = 0;
			return r;
		}

		return r;
	}

	/**
	 * set mesasge for progress dialog
	 *
	 * @param message
	 */
	private void setProgressMessage(final String message) {

		if (mPhoto.getFileName() != null) {
			mMessage = mPhoto.getFileName();
		}
		// a subclass's text is shown as it is; a single copy has none and shows the file name
		final String shown = (message != null && message.length() > 0) ? message : mMessage;

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.setMessage(shown);
				}
			}
		});
	}

	protected int checkDuplicatedFileToOverwrite(String photoname,
			File SrcFile, File newFile, File destFolder)
			throws InterruptedException {
		// check over write
		if (!mOverwriteForAll) {
			// duplicate file
			File[] destFolderFiles = ListFiles(destFolder);

			File tmpFile = getDuplicateFile(destFolderFiles, newFile);
			if (tmpFile != null) {
				Log.d(TAG, "there is a duplicate file in destination : "
						+ tmpFile.getAbsolutePath());

				if (tmpFile.isFile()) {
					setMessageConfirm(photoname);
				}

				// The extra value 1 makes onProgressUpdate open the overwrite dialog on the UI
				// thread.
				publishProgress(percent, 1, 0); // confirm overwrite

				// The worker thread blocks on mActivity until a dialog button calls notify on the
				// same monitor. mOkContext must be set before that notify.
				synchronized (mActivity) {
					mActivity.wait();
				}

				if (mOkContext == false) {
					// A skipped file's size is still counted as done.
					current += SrcFile.length();
					Log.d("check duplicate","check duplicate--> return cancel !");
					return R.string.copy_cancel;
				} else {
					return 0;
				}
			}
		}

		return 0;
	}

	protected void setMessageConfirm(String photoname) {
		mstrConfirmMessage = String.format(mActivity
				.getString(R.string.duplicate_file), photoname);
	}

	@Override
	/**
	 * Runs on the UI thread after publishProgress(Progress...) is invoked.
	 */
	protected void onProgressUpdate(Integer... progress) {
		mProgressDialog.setProgress(progress[0]);

		if (progress.length > 1) { // percent+flag(1)
			int value = progress[1];

			if (value == 1) {// solve duplicate
				confirmReplaceDialog();
			}
		}
	}

	@Override
	/**
	 * Runs on the UI thread after doInBackground(Params...).
	 */
	protected void onPostExecute(Integer result) {

		Log.d("onPostExecute", "result copy:" + result);
		mDone = true;
		// result is either 0 or a string resource id, so anything non-zero is toasted as a
		// resource.
		int toast = result;

		// file copy is unsuccessful
		if (toast == 0) {
			Toast.makeText(
					mActivity,
					mActivity
							.getResources()
							.getString(R.string.file_copied_unsucessfully),
					Toast.LENGTH_SHORT).show();

			// dismiss progress dialog.
			mProgressDialog.dismiss();
		} else {

			// dismiss progress dialog.
			mProgressDialog.dismiss();
			mProgressDialog = null;

			Toast.makeText(mActivity, mActivity.getResources().getString(toast),
					Toast.LENGTH_SHORT).show();

			// The list is refreshed only for a finished copy or a declined overwrite; a cancel
			// skips it.
			if (!mCancel) {
				// update filelist
				mCurrentHandler.obtainMessage(mWhat).sendToTarget();
			}
		}

	}

	/**
	 * display replace confirm dialog.
	 */
	protected void confirmReplaceDialog() {

		// Reset so that the worker doesn't see a stale yes from an earlier prompt.
		mOkContext = false;

		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setCancelable(false);

		alert.setTitle(mActivity.getString(R.string.title_processdlg_copying_file));

		alert.setMessage(mstrConfirmMessage);

		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton(mActivity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						mOkContext = true;

						synchronized (mActivity) {
							mActivity.notify();
						}

					}
				});
		alert.setNegativeButton(mActivity.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						mOkContext = false;

						synchronized (mActivity) {
							mActivity.notify();
						}

					}
				});
		alert.show();
	}

	// get files in destination folder
	public File[] ListFiles(File folder) {

		// file in destination folder
		List<File> fileList = new ArrayList<File>();

		if (folder != null) {
			File[] files = folder.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {

					fileList.add(files[i]);
				}
			}
		}

		File[] rst = new File[fileList.size()];

		for (int i = 0; i < fileList.size(); i++) {
			rst[i] = fileList.get(i);
		}

		return rst;
	}

	/**
	 * Returns the entry whose absolute path equals srcFile's, or null. fileList must not be null;
	 * ListFiles never returns null.
	 */
	public static File getDuplicateFile(File[] fileList, File srcFile) {
		File result = null;

		String srcPath = srcFile.getAbsolutePath();

		for (File file : fileList) {
			if (srcPath.equals(file.getAbsolutePath())) {
				result = file;
				break;
			}
		}

		return result;
	}
}
