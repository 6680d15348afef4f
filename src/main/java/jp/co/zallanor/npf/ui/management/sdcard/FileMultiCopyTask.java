/*
 * Copies several selected photos into one folder by calling the inherited single-file
 * doInBackground once per photo, setting mPhoto and mMessage before each call. Each result is
 * sorted: 0 adds the photo to a failure list, copy_cancel skips it, and any other value adds 700
 * ms to a reload delay. Afterwards a loading dialog is shown; after that delay the caller's
 * handler is notified and the failed names are listed. The overwrite dialog adds a Yes-to-all
 * button that sets mOverwriteForAll.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

public class FileMultiCopyTask extends FileCopyTask {
	private final String TAG = "FileMultiCopyTask";
	private File mDestFolder;
	/**
	 * Photos whose copy returned 0; comparing its size with mPhotoList's tells a total failure
	 * from a partial one.
	 */
	private ArrayList <PhotoInfo> mPhotoListUnavailableToMove = new ArrayList<PhotoInfo> ();
	private AlertDialog alertDialog;
	/**
	 * Milliseconds to wait before the caller's handler is notified, 700 per copied file: three
	 * copies give 2100.
	 */
	private long TimetoReload = 0;
	private ProgressDialog mLoadingDataDialog = null;
	/**
	 * Failed names joined by newlines; text is appended to it and cleared only when the list
	 * dialog is dismissed.
	 */
	private CharSequence msg_unavailable_file = "";
	public FileMultiCopyTask(SDCardPhotoListActivity activity, 
			String cur, String to, 
			PhotoInfoList selectedPhotoList,
			String foldername,
			Handler handler, int what){
		
		// No single photo is passed here; mPhoto is set for each file in doInBackground.
		super(activity, cur, to, null, foldername, 
				handler, what);
		
	   	Log.d(TAG, "START load File Multi Copy Task :");
	   	
	   	
	   	// If mPhotoList stays null, doInBackground fails on size() and its catch returns
	   	// copying_multi_files_incompleted.
	   	if (selectedPhotoList != null) {
	        mPhotoList = selectedPhotoList;
	    }
	   	
	}
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
	@Override
	protected Integer doInBackground(Boolean... params) {
		try {
			Log.d(TAG, "doInBackground, size photo list = " +mPhotoList.size());
			int r = 0 ;
			int numberCount = 1;
			int count = mPhotoList.size();
			String from = mCurrentDirectory;
			Log.d(TAG, "===> From:" + from);

			String to = mFolderTo;
			Log.d(TAG, "===> To:" + to);

			mDestFolder = new File(mFolderTo);


			Log.d(TAG, "===>Dest Folder Path is :"+mDestFolder.getAbsolutePath());
			Log.d(TAG, "===========> Start LOOP with size of list = :" +count);
			for (int i = 0; i < mPhotoList.size(); i++) {
				// Checked before each file; returning here skips the rest of the list.
				if( mCancel ) {
					Log.d(TAG, "mCancel is true");
					return( R.string.copy_cancel );
				}
				
				// The cast throws for an entry that is not a PhotoSDCardInfo, which ends the whole
				// loop through the catch.
				mPhoto  = (PhotoSDCardInfo) mPhotoList.get(i);  

				 Log.d(TAG, "===========> MOVE file :" + mPhoto.getFileName() + " with " + i);
				/*
				 * build message to show to customer
				 */
				
				mMessage = mPhoto.getFileName() + " (" + numberCount+"/"+count+")";
				
				Log.d(TAG, "===========> Message is :" + mMessage);
				// Runs with mMessage already set, for example "a.jpg (2/5)" for the second of five
				// photos, so the inherited step shows the file's place in the batch.
				r = super.doInBackground(params);
				if (r == 0) {
					mPhotoListUnavailableToMove.add(mPhoto);
				} else if (r == R.string.copy_cancel){
					// A declined file still advances numberCount so the shown index stays in step.
					numberCount += 1;
					continue;
				}else {
					TimetoReload += 700;
				}
				// Also reached when r is 0, so failed files advance the counter too.
				numberCount += 1;
				
			} 
			
			mOverwriteForAll = false;
			return R.string.copying_multi_files_completed;
		} catch (Exception e) {
			// Any exception, including a null list or a bad cast, ends the whole batch with this
			// result.
			return R.string.copying_multi_files_incompleted;
		}
		
	
	}

	@Override
    protected void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);
        mProgressDialog.setProgress( progress[0] );
    }
	
	@Override
    protected void onPostExecute(Integer result)
    {
		Log.d(TAG, "onPostExecute-->"+mCancel);
		Log.d(TAG, "---> result :" + mActivity.getResources().getString(result.intValue()));
		mProgressDialog.dismiss();
        int toast = result;
        // When every file failed, only a toast is shown, with no loading dialog or handler
        // message. Otherwise showSyncDataDialog must run before the delayed runnable, which
        // dismisses mLoadingDataDialog.
        if (result.intValue() == R.string.copying_multi_files_completed) {
        	if( ! mPhotoListUnavailableToMove.isEmpty())
	        {
        		if(mPhotoListUnavailableToMove.size() == mPhotoList.size())
        		{
					Toast.makeText(mActivity, R.string.copying_multi_files_incompleted,Toast.LENGTH_LONG).show();
		
        		}else
        		{
        			showSyncDataDialog();
        			showConfirmDialog();
            		Toast.makeText(mActivity, R.string.copying_multi_files_completed,
    				    Toast.LENGTH_LONG).show();
        		}
	        }
	        else 
	        {
        		showSyncDataDialog();
        		showConfirmDialog();
				Toast.makeText(mActivity, R.string.copying_multi_files_completed,Toast.LENGTH_LONG).show();
	
	        } 
        }
        else 
        {
        	// Covers cancel and incompleted results: the handler is notified after the same delay,
        	// but no failure list is shown.
        	showSyncDataDialog();
			Toast.makeText(mActivity, mActivity.getResources().getString(toast),Toast.LENGTH_LONG).show();
			Handler handler = new Handler();
			Runnable t = new Runnable() {
				
				public void run() {
					mLoadingDataDialog.dismiss();
			    	mCurrentHandler.obtainMessage( mWhat ).sendToTarget();		
				}
			};
			handler.postDelayed(t, TimetoReload);
        }
        
    }
	@Override
    protected void setProcessTitle()
    {
        mProgressDialog.setTitle( mActivity.getString(R.string.title_processdlg_copying_multi_files) );
    }
	/**
	 * After TimetoReload ms, on the looper of the thread that calls it, this notifies the caller,
	 * closes the loading dialog and then lists any failures.
	 */
	private void showConfirmDialog() {
		Handler handler = new Handler();
		Runnable t = new Runnable() {
			
			public void run() {
		    	mCurrentHandler.obtainMessage( mWhat ).sendToTarget();						
				mLoadingDataDialog.dismiss();
				showConfirmDialogListName();
			}
		};
		handler.postDelayed(t, TimetoReload);
	}
	private void showConfirmDialogListName() {
		Log.d(TAG, "showConfirmDialogListName==>");
		// Nothing is shown when every file was copied.
		if(! mPhotoListUnavailableToMove.isEmpty()){
			for (int i = 0; i < mPhotoListUnavailableToMove.size(); i++) {
				// Appends to any text still held, which only the list dialog's button clears.
				msg_unavailable_file += mPhotoListUnavailableToMove.get(i).getFileName()+"\n";
			}
			if (msg_unavailable_file != null) {
				createConfirmListnameDlg();
			}
			
	
		}
		
	}
	private void createConfirmListnameDlg() {
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(mActivity.getResources().getString(R.string.text_copy_multi_files_unsuccessful));
		alertDialog.setMessage(msg_unavailable_file);
		// setButton2 fills the negative-button slot; clearing the text stops the same names from
		// being appended again.
		alertDialog.setButton2(mActivity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					msg_unavailable_file = "";
				}
			});
		alertDialog.show();
		
	}
	private void showSyncDataDialog() {
		// Cannot be cancelled; only the delayed runnables dismiss it.
		mLoadingDataDialog = new ProgressDialog(mActivity);
	    mLoadingDataDialog.setMax(100);
		setProcessTitle();
		String message = mActivity.getResources().getString(R.string.msg_loading_data_please_wait);
		mLoadingDataDialog.setMessage(message);
		mLoadingDataDialog.setCancelable(false);
		mLoadingDataDialog.show();
		
	}
	    @Override
	    protected int checkDuplicatedFileToOverwrite(String photoname,File SrcFile, File newFile,File destFolder) throws InterruptedException{
	    	return super.checkDuplicatedFileToOverwrite(photoname, SrcFile, newFile, destFolder);
	    	
	    }
		@Override
		protected void confirmReplaceDialog() {
			// Offers three answers: OK replaces this file, Yes to all also sets mOverwriteForAll,
			// and Cancel refuses. Each one wakes the worker waiting on mActivity.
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
			alert.setNeutralButton(mActivity.getString(R.string.yesToAll),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Stays true until doInBackground clears it after the loop.
					mOverwriteForAll = true; 
				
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
}
