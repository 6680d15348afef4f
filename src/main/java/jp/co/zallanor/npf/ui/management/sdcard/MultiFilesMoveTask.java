/*
 * Moves a list of SD card photos one at a time by reusing FileMoveTask's single-file move. For
 * each entry, doInBackground sets mPhoto and mMessage, calls the superclass move, and sorts the
 * entry into moved, unavailable or cancelled. onPostExecute then shows toasts and a loading
 * dialog. After a delay that grows 700 ms per moved file, it sends mMovedFiles to the handler with
 * mWhat and lists any files that could not be moved. The dialog buttons set mOverwriteForAll or
 * mOkContext and call notify on mActivity, which wakes any thread waiting on that monitor.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

public class MultiFilesMoveTask extends FileMoveTask {

	private String TAG = "FolderMoveTask";

	private static final int OVERWRITE = 2;

	private AlertDialog alertDialog;
	
	private File mDestFolder;
	/**
	 * Holds entries whose superclass move returned 0.
	 */
	private ArrayList<PhotoInfo> mPhotoListUnavailableToMove = new ArrayList<PhotoInfo>();
	private File mNewFolder;
	private int percent = -1;
	private long current = 0;
	/**
	 * Delay in ms before the handler gets mMovedFiles; with three moved files it is 3 × 700 =
	 * 2100.
	 */
	private long TimetoReload = 0;

	private ProgressDialog mLoadingDataDialog = null;
	private Toast mToastMini = null;

	/** list to contains movedFiles */
	private ArrayList<PhotoInfo> mMovedFiles = new ArrayList<PhotoInfo>();
	
	/**
	 * Built from the unavailable file names, and reset to empty when the list dialog is dismissed.
	 */
	private CharSequence msg_unavailable_file = "";
	private boolean isAFileExistInFolder = false;
	private boolean isFolderCreated = false;
	
	
	public MultiFilesMoveTask(Activity ownerContext, String folderFrom, String folderTo, PhotoInfoList photoList,
			PhotoSDCardInfo thisPhoto, String mFolderName, Handler handlerFunc, int what,
			SDCardController controller) {
		super(ownerContext, folderFrom, folderTo, thisPhoto, mFolderName, handlerFunc, what, controller);
		
		// The photo list is passed to the superclass constructor separately, not as an argument,
		// so it is stored in the inherited field here.
		mPhotoList = photoList;
	}
	
	private void showToastMsg(String mMessage) {
		Log.d("showToastMsg", "showToastMsg=======>" + mMessage);
		
		if(mMessage == null) {
			Log.d("showToastMsg", "showToastMsg=======>show null");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Cleared so the handler never receives entries from an earlier run.
		mMovedFiles.clear();
	}
	
	@Override
	protected void setProcessTitle() {
		mProgressDialog.setTitle(mActivity.getString(R.string.title_processdlg_moving_file));
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d("onPostExecute", "onPostExecute-->mCancel : " + mCancel);
		Log.d("onPostExecute", "---> result :" + mActivity.getResources().getString(result));
		
		mProgressDialog.dismiss();
		// file_moved is returned unless an exception occurred or every entry was cancelled.
		if (result == R.string.file_moved) {
			if (!mPhotoListUnavailableToMove.isEmpty()) {
				// When no file is moved, only the failure toast is shown, and the handler is never
				// told of moved files.
				if (mMovedFiles.isEmpty()) {
					Toast.makeText(mActivity, R.string.file_moved_unsucessfully, Toast.LENGTH_LONG).show();
				} else {
					// showSyncDataDialog must run first, because the delayed runnable in
					// showConfirmDialog dismisses the mLoadingDataDialog it creates.
					showSyncDataDialog();
					showConfirmDialog();
					Toast.makeText(mActivity, R.string.file_moved, Toast.LENGTH_LONG).show();
				}
			} else {
				showSyncDataDialog();
				showConfirmDialog();
				Toast.makeText(mActivity, R.string.file_moved, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mActivity, mActivity.getResources().getString(result), Toast.LENGTH_LONG).show();
			//not show confirm dialog
			Handler hdl = new Handler();
			Runnable t = new Runnable() {
				public void run() {
					Log.d("FILE_MOVE_PHOTO", "send handler moved multi files");
					mCurrentHandler.obtainMessage(mWhat, mMovedFiles).sendToTarget();
				}
			};
			// When every file was cancelled, nothing was moved, so the delay is its starting 0 ms.
			// After an exception, the files moved before it are still sent.
			hdl.postDelayed(t, TimetoReload);
		}
	}

	private void showConfirmDialog() {
		Handler hdl = new Handler();
		Runnable t = new Runnable() {
			public void run() {
				Log.d("FILE_MOVE_PHOTO", "show confirm dialog, send handler moved multi files");
				mCurrentHandler.obtainMessage(mWhat, mMovedFiles).sendToTarget();
				// Closes the loading dialog only after the handler message is queued, then lists
				// the failures.
				mLoadingDataDialog.dismiss();
				showConfirmDialogListName();
			}
		};
		hdl.postDelayed(t, TimetoReload);
	}

	private void showConfirmDialogListName() {
		Log.d("showConfirmDialogListName","showConfirmDialogListName==>");

		if (!mPhotoListUnavailableToMove.isEmpty()) {
			for (int i = 0; i < mPhotoListUnavailableToMove.size(); i++) {
				// With a.jpg and b.jpg unavailable the text becomes "a.jpg\nb.jpg\n".
				msg_unavailable_file = msg_unavailable_file + mPhotoListUnavailableToMove.get(i).getFileName() + "\n";
			}
			if (msg_unavailable_file != null)
				createConfirmListnameDlg();
		}
	}

	private void createConfirmListnameDlg() {
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(mActivity.getResources().getString(R.string.text_move_afile_unsuccessful));
		alertDialog.setMessage(msg_unavailable_file);
		alertDialog.setButton2(mActivity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Resetting the message stops names from piling up if the dialog is built again.
				msg_unavailable_file = "";
			}
		});
		alertDialog.show();
	}

	private void showSyncDataDialog() {
		mLoadingDataDialog = new ProgressDialog(mActivity);
		mLoadingDataDialog.setMax(100);
		setProcessTitle();
		
		String message = mActivity.getResources().getString(R.string.msg_loading_data_please_wait);
		mLoadingDataDialog.setMessage(message);
		mLoadingDataDialog.setCancelable(false);
		mLoadingDataDialog.show();
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		int canceledFiles = 0;
		try {
			// The total is fixed before the loop and used as the denominator in the progress text.
			int count = mPhotoList.size();
			int numberCount = 1;

			mDestFolder = new File(mFolderTo);
			
			Log.d(TAG,"===========> Start LOOP with size of list = :" + count);
			// Move each file
			for (int i = 0; i < mPhotoList.size(); i++) {
				// mPhoto must be set before the super call, because the superclass moves whatever
				// mPhoto holds.
				mPhoto = (PhotoSDCardInfo) mPhotoList.get(i);
				
				Log.d(TAG,"===========> MOVE file :" + mPhoto.getFileName());
				
				// For example, "IMG_01.jpg (2/5)".
				mMessage = mPhoto.getFileName() + " (" + numberCount + "/" + count + ")";
				Log.d(TAG,"===========> Message is :" + mMessage);
				
				// This loop reads three outcomes from the result: 0 is not moved, move_cancel is
				// skipped, and any other value counts as moved.
				int resultMoveFile = super.doInBackground(params);
				
				if (resultMoveFile == 0) {// not moved
					mPhotoListUnavailableToMove.add(mPhoto);
				} else if (resultMoveFile == R.string.move_cancel) {
					Log.d(TAG,"===========> cancled copy a file");
					canceledFiles ++;
					// continue skips the numberCount increment; if file 2 of 5 is cancelled, file
					// 3 also shows (2/5).
					continue;
				} else {
					mMovedFiles.add(mPhoto);
					TimetoReload = TimetoReload + 700;
				}
				numberCount = numberCount + 1;
			} // end of for loop

			// Reset so a later run asks about overwriting again.
			mOverwriteForAll = false;
		} catch (Exception ex) {
			// An exception stops the rest of the list; files already moved stay in mMovedFiles.
			return R.string.file_moved_unsucessfully;
		}
		
		Log.d(TAG,"===========> canceledFiles="+canceledFiles);
		// Only an all-cancelled run reports cancellation; a mix of cancelled and moved files
		// reports file_moved.
		if (canceledFiles == mPhotoList.size()) {
			return R.string.move_cancel;
		}
	
		return R.string.file_moved;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		mProgressDialog.setProgress(progress[0]);

		// A third progress value of 1 asks the user whether to overwrite the folder.
		if (progress.length > 2) {
			int value2 = progress[2];
			if (value2 == 1) {
				showOverwriteFolderConfirmDialog();
			}
		}
	}

	private void showOverwriteFolderConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.title_processdlg_moving_folder);
		
		String message = String.format(mActivity.getString(R.string.duplicate_folder), mFolderName);
		builder.setMessage(message);
		
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mOverwriteForAll = true;

				// notify requires holding mActivity's monitor, otherwise it throws
				// IllegalMonitorStateException.
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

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

	/**
	 * set confirm message
	 */
	public void setMessageFolderDuplicateConfirm(String foldername) {
		// Stores the text that confirmReplaceDialog shows.
		mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_folder), foldername);
	}

	@Override
	protected int checkDuplicatedFileToOverwrite(String newFileName, File SrcFile, File newFile ,File destFolder) throws InterruptedException {
		return super.checkDuplicatedFileToOverwrite(newFileName, SrcFile, newFile, destFolder);
	}
	
	@Override
	protected void confirmReplaceDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		// Not cancelable, so the dialog closes only through one of the three buttons, and each of
		// them calls notify.
		alert.setCancelable(false);
		alert.setTitle(mActivity.getString(R.string.title_processdlg_copying_file));
		alert.setMessage(mstrConfirmMessage);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton(mActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				mOkContext = true;
				
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		alert.setNeutralButton(mActivity.getString(R.string.yesToAll), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// "Yes to all" sets both flags, so later duplicates in this run can be overwritten
				// without asking.
				mOverwriteForAll = true;
				mOkContext = true;
				
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		alert.setNegativeButton(mActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				mOkContext = false;
				
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		alert.show();
	}
}
