/*
 * Moves every photo of an album folder into a folder of the same name under a destination
 * directory, working on a background thread and passing each photo in turn to the inherited
 * doInBackground. doInBackground lists the album's photos and rejects a destination equal to the
 * source. If a folder of that name already exists, it asks the user on the UI thread whether to
 * merge, blocking the worker on the activity's monitor until a dialog button calls notify;
 * otherwise it creates the folder. It then loops over the photos and records the ones that failed.
 * onPostExecute runs on the UI thread: it reports the result, deletes a newly created folder that
 * received no file, and after a delay that grows with the number of moved files sends mWhat to the
 * caller's handler and lists the failed file names.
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

public class FolderMoveTask extends FileMoveTask {
	private String TAG = "FolderMoveTask";
	/**
	 * Result of checkDuplicatedFolderToOverwrite meaning the folder exists and the user chose to
	 * put photos into it; 0 means the folder must be created, and move_cancel stops the task.
	 */
	private static final int OVERWRITE = 2;
	private PhotoAlbumSDCardInfo mAlbumInfo;
	private File mNewFolder;
	private File mDestFolder;
    /**
     * Photos for which the inherited doInBackground returned 0; onPostExecute compares its size
     * with mPhotoList to tell a total failure from a partial one.
     */
    private ArrayList<PhotoInfo> mPhotoListUnavailableToMove = new ArrayList<PhotoInfo>();
    private int percent = -1;
    private long current = 0;
	/**
	 * Delay in milliseconds before mWhat is posted; it grows by 700 for each file that moved, so
	 * three moved files give 2100 ms and none give an immediate post.
	 */
	private long TimetoReload = 0;
    private ProgressDialog mLoadingDataDialog = null;
	private AlertDialog alertDialog;
	private Toast mToastMini = null;
	/**
	 * Holds failed file names, each followed by a newline; only the dialog's dismiss button clears
	 * it.
	 */
	private CharSequence msg_unavailable_file = "";
    /**
     * Together with isFolderCreated this limits deleteCreatedFolder to a folder this task made and
     * left empty.
     */
    private boolean isAFileExistInFolder = false;;
    private boolean isFolderCreated= false;;
	
	/**
	 * The album supplies the path and type from which doInBackground reads the photo list.
	 */
	public FolderMoveTask(Activity act, String from, String to, 
			PhotoAlbumSDCardInfo photoFolderInfo,  final PhotoSDCardInfo firstPhoto,
			String folderName,Handler mHandler, int what, SDCardController sdCardController){
		super(act, from, to, firstPhoto,folderName,mHandler, what, sdCardController);
		mAlbumInfo = photoFolderInfo;
	}

	public FolderMoveTask(Activity act, String from, String to, 
			PhotoSDCardInfo mPhotoSDCardInfo,  String mfolderTo,
			Handler mHandler, int what, SDCardController sdCardController){
		super( act,  from,  to, 	 mPhotoSDCardInfo,   mfolderTo,		mHandler,  what,sdCardController);
	}
	
	private void showToastMsg(String msg) {
		
		Log.d("showToastMsg","showToastMsg=======>"+msg);
		
		if(msg == null) {
			Log.d("showToastMsg","showToastMsg=======>show null");
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	
	
	@Override
	protected void setProcessTitle(){
		mProgressDialog.setTitle(mActivity.getString(R.string.title_processdlg_moving_folder));
	}	
	
	@Override
	protected void onPostExecute(Integer msgResId) {
		Log.d("onPostExecute","onPostExecute-->mCancel : "+mCancel);
		Log.d("onPostExecute","---> result :"+mActivity.getResources().getString(msgResId));
		mProgressDialog.dismiss();
		// Example: of 4 photos, if all 4 failed the new folder is removed and no reload message is
		// sent; if 1 failed, the loading dialog opens and the single name is listed afterwards.
		if (msgResId.intValue() == R.string.moving_folder_completed){ 
			if(!mPhotoListUnavailableToMove.isEmpty()){
				if(mPhotoListUnavailableToMove.size() == mPhotoList.size()){
					deleteCreatedFolder();
					Toast.makeText(mActivity,R.string.moving_folder_incompleted, Toast.LENGTH_LONG).show();
					return;
				}
				
				showSyncDataDialog();
				showConfirmDialog();
				Toast.makeText(mActivity,R.string.moving_folder_completed, Toast.LENGTH_LONG).show();
			}else{
				showSyncDataDialog();
				showConfirmDialog();
				Toast.makeText(mActivity,R.string.moving_folder_completed, Toast.LENGTH_LONG).show();
			}
		}else{
			// Covers the same-folder, cancel and incomplete results: the message is shown and the
			// caller is still notified after the accumulated delay.
			Toast.makeText(mActivity,mActivity.getResources().getString(msgResId), Toast.LENGTH_LONG).show();
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					mCurrentHandler.obtainMessage(mWhat).sendToTarget();
				}
			};
			handler.postDelayed(r, TimetoReload);
		}
	} 	

	/**
	 * The Handler is created on the UI thread inside onPostExecute, so the runnable runs there; it
	 * dismisses the dialog opened by showSyncDataDialog, which must therefore be called first.
	 */
	private void showConfirmDialog(){		
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				mCurrentHandler.obtainMessage(mWhat).sendToTarget();
				mLoadingDataDialog.dismiss();
				showConfirmDialogListName();
			}
		};
		handler.postDelayed(r, TimetoReload);
	}
	
	/**
	 * When the folder was created, doInBackground already replaced mFolderTo with its path, so
	 * this deletes the new folder rather than the destination parent; it is also called from the
	 * worker thread on cancel.
	 */
	private void deleteCreatedFolder() {
		Log.d("ZL","isFolderCreated"+isFolderCreated+" isAFileExistInFolder"+isAFileExistInFolder);
		if (!isAFileExistInFolder &&  isFolderCreated) {
			String path = mFolderTo;
			Log.d("ZL","delete at : "+path) ;
		    try {
		    	SDCardController.deleteFile(path);
		    } catch(Exception e) {
		    	e.printStackTrace();
		    }
		}
	}
	
	/**
	 * Appends to the existing text instead of replacing it, which is why the dismiss button resets
	 * it.
	 */
	private void showConfirmDialogListName(){		
		Log.d("showConfirmDialogListName","showConfirmDialogListName==>");
		if (!mPhotoListUnavailableToMove.isEmpty()) {
			for(int i = 0; i< mPhotoListUnavailableToMove.size(); i++){
				PhotoInfo fn = mPhotoListUnavailableToMove.get(i);		
				msg_unavailable_file += fn.getFileName() +"\n";			
			} 
		
			if(msg_unavailable_file != null)
				createConfirmListnameDlg();   
		}
	}  
	
	private void createConfirmListnameDlg() {
		
    	alertDialog = new AlertDialog.Builder(mActivity).create();
    	alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    	alertDialog.setTitle(mActivity.getResources().getString(R.string.text_move_afile_unsuccessful));
    	alertDialog.setMessage(msg_unavailable_file); 
    	
    	// The only button closes the dialog and empties the name list so a later call starts from
    	// an empty string.
    	alertDialog.setButton2(mActivity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			alertDialog.dismiss(); 
    			msg_unavailable_file = "";
    			return;
    		}
    	});
    	alertDialog.show();
	}
	
    /**
     * Not cancelable, so it stays until the delayed runnable in showConfirmDialog dismisses it.
     */
    private void showSyncDataDialog(){
    	mLoadingDataDialog = new ProgressDialog(mActivity);
    	mLoadingDataDialog.setMax(100);
    	setProcessTitle();
    	
    	String message = mActivity.getResources().getString(R.string.msg_loading_data_please_wait);
    	mLoadingDataDialog.setMessage(message);  
    	mLoadingDataDialog.setCancelable(false);
		mLoadingDataDialog.show();
    }
    
	
	
	/**
	 * Returns a string resource id that onPostExecute turns into a message; every exception,
	 * including an interrupted wait, becomes moving_folder_incompleted.
	 */
	@Override
	protected Integer doInBackground(Boolean... overwrite) {
		try{
            SDCardController mSdCardController = new SDCardController(mActivity) ;
            
            /** get photo list must from folder*/
            mPhotoList = mSdCardController.getPhotoListInFolder(mAlbumInfo.getAlbumPath(), mAlbumInfo.getAlbumType());
            // Taken once, before the loop, for the "(n/SIZE)" label shown for each file.
            int SIZE = mPhotoList.size();
            mNewFolder = new File(mFolderTo, mFolderName);
            Log.d(TAG, "===>Folder Name to Create New Folder :"+mFolderName);
            Log.d(TAG, "===>New Folder Path is :"+mNewFolder.getAbsolutePath());
            
            //=== check to compare path at source and destination
            String A = mCurrentDirectory;
            Log.d(TAG, "===> From:"+A);
            String B = mNewFolder.getAbsolutePath();
            Log.d(TAG, "===> From:"+B);
            
            // Case-insensitive: moving the album at /sdcard/Pics into /sdcard under the name pics
            // yields the same path and stops here.
            if(A.equalsIgnoreCase(B)){
            	Log.d("SDCardPhotoList Activity"," 2300 1003 moving folder same" );
    			return  R.string.error_moving_folder_same;
            }
            
            String LocationToMove = mFolderTo;
            mDestFolder = new File(LocationToMove);
            Log.d(TAG, "===>Dest Folder Path is :"+mDestFolder.getAbsolutePath());
            
            // May block this worker thread until the user answers the duplicate-folder dialog.
            int r = checkDuplicatedFolderToOverwrite(mFolderName,mNewFolder,mDestFolder); // NEED TO CREATE FOLDER/ CAN NOT CREATE/ JUST COPY IN
            Log.d(TAG, "===>Result of checking DUPLICATE :"+ r);
            if (r == R.string.move_cancel){
            	return r;
            }
            
            
            // 0 means no folder of that name exists at the destination. If mkdir fails, the move
            // stops and is reported as incomplete.
            if (r == 0) { // create folder
            	boolean result = mNewFolder.mkdir();
            	Log.d(TAG, "===>result of creating folder :"+result);
            	if (result) {
            		// From here on, mFolderTo names the new folder, which is also the path
            		// deleteCreatedFolder removes.
            		mFolderTo = mNewFolder.getAbsolutePath();
            		isFolderCreated = true; 
            		Log.d(TAG, "===> Put all photos in Here:" + mFolderTo);

                    MediaScannerNotifier.scanMediaFile(mActivity.getApplicationContext(), mFolderTo, null);
            	} else {
            		Log.d(TAG, "===> Can NOT CREATE FOLDER");
            		return R.string.moving_folder_incompleted;
            	}
            }
            
            // Merging into an existing folder leaves isFolderCreated false, so that folder is
            // never deleted.
            if (r == OVERWRITE) { // jUST COPY INTO
            	mFolderTo = mNewFolder.getAbsolutePath();
            	 Log.d(TAG, "===> Put all photos in Here:"+mFolderTo);
            	 MediaScannerNotifier.scanMediaFile(mActivity.getApplicationContext(), mFolderTo, null);
            } 
            
            Log.d(TAG, "===========> Start LOOP with size of list = :"+SIZE);
            int numberCount = 1;
            for(int i=0 ; i < mPhotoList.size(); i++){
            	
            	// Checked before each photo; on cancel only a folder created here that still holds
            	// no moved file is removed.
            	if(mCancel){
            		Log.d("Folder Copy", "mCancel is true");
            		deleteCreatedFolder();
            		return	R.string.move_cancel;
            	}
            				
            	mPhoto = (PhotoSDCardInfo) mPhotoList.get(i);
            	Log.d(TAG, "===========> MOVE file :"+mPhoto.getFileName());
            	// mPhoto and mMessage must be set before the inherited call, which reads them as
            	// the current file.
            	mMessage = mPhoto.getFileName()+" ("+numberCount +"/" +SIZE+")";
            	Log.d(TAG, "===========> Message is :"+mMessage);
            	// 0 marks a failure, copy_cancel skips the file without advancing numberCount (so
            	// the next label reuses the count), and any other value counts as a moved file.
            	int s = super.doInBackground(overwrite);
            	if (s == 0){
            		mPhotoListUnavailableToMove.add(mPhoto);
            	}else if (s == R.string.copy_cancel) {
					continue;
				}else {
	                if(!isAFileExistInFolder) {
	                    isAFileExistInFolder = true;
	                }
					TimetoReload += 700;
				}
            
            numberCount++;
            } 	
            // Cleanup
            mOverwriteForAll = false;    
		}catch(Exception ex){
			return	R.string.moving_folder_incompleted;
		}
		
		return	R.string.moving_folder_completed;
		
	}

	/**
	 * Runs on the UI thread; checkDuplicatedFolderToOverwrite publishes (percent, 0, 1), and the
	 * third value 1 opens the folder dialog while the worker waits.
	 */
	@Override
	protected void onProgressUpdate(Integer... percentCompleted) {
		super.onProgressUpdate(percentCompleted);
		mProgressDialog.setProgress(percentCompleted[0]);
		
		if (percentCompleted.length > 1) {
			int operation = percentCompleted[2];
	
			if (operation == 1) {
				showOverwriteFolderConfirmDialog();
			} 
		}	
	}

	
	/**
	 * Returns OVERWRITE when the user accepts merging into an existing folder of the same name,
	 * move_cancel when they decline, and 0 when no such folder exists.
	 */
	private int checkDuplicatedFolderToOverwrite(String foldername,File SrcFile,File CurrentFolder)throws InterruptedException{
		int result = OVERWRITE;	
		
		File[] ldesFolderFiles = ListFiles(CurrentFolder);
		File ltmpFile = getDuplicateFile(ldesFolderFiles, SrcFile);
		
		if (ltmpFile != null){//if dest file already exists, check with user
		    Log.d("-->","there is a duplicate folder in destination : "+ltmpFile.getAbsolutePath());
		    if(ltmpFile.isDirectory())
		    setMessageFolderDuplicateConfirm(foldername);
			publishProgress(
					percent, 
					0,
					1);
			// wait releases the activity's monitor so a dialog click handler on the UI thread can
			// enter it and call notify.
			synchronized(mActivity){
				mActivity.wait();
			}
			if(mOverwriteForAll == false){
				result = R.string.move_cancel;
				current += SrcFile.length();
			}else{
				if(mOverwriteForAll){
					current += SrcFile.length();
				}else{
					result = 0;			
				}
			}
		}else{
	        Log.d("-->","there is NO duplicate folder in destination  ");
	        result = 0;
		}
		
		return result;
	}
	
	/**
	 * Not cancelable, so only one of the two buttons can close it, and each one sets
	 * mOverwriteForAll before waking the worker.
	 */
	private void showOverwriteFolderConfirmDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity); 
		b.setCancelable(false);
	
		b.setTitle(R.string.title_processdlg_moving_folder);
		
		String msg = String.format(
				mActivity.getString(R.string.duplicate_folder),
				mFolderName);
		b.setMessage(msg);
		
	
		b.setPositiveButton(
				android.R.string.yes, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mOverwriteForAll = true;
						synchronized(mActivity){
							mActivity.notify();
						}
					}
				});
	
		b.setNegativeButton(
				android.R.string.no, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						mOverwriteForAll = false;
						synchronized (mActivity) {
							mActivity.notify();
						}
					}
				});
		b.show();
	}

	/**
	 * Fills mstrConfirmMessage with the duplicate-folder text for the given name.
	 */
	public void setMessageFolderDuplicateConfirm(String photoname){
		mstrConfirmMessage = String.format((mActivity.getString(R.string.duplicate_folder)),photoname);

	}

	/**
	 * Adds nothing; it forwards to the parent implementation unchanged.
	 */
	@Override
	protected int checkDuplicatedFileToOverwrite(String photoname, File SrcFile,	File newFile, File destFolder) throws InterruptedException {
		return super.checkDuplicatedFileToOverwrite(photoname, SrcFile, newFile, destFolder);
	}
	
	/**
	 * Each button sets mOkContext, and "yes to all" also sets mOverwriteForAll, before notify, so
	 * the waiting thread sees the answer once it wakes; setCancelable(false) keeps the dialog from
	 * closing without an answer.
	 */
	@Override
	protected void confirmReplaceDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setCancelable(false);
		alert.setTitle(mActivity.getString(R.string.title_processdlg_copying_file));
		alert.setMessage(mstrConfirmMessage);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
	
		alert.setPositiveButton(
				mActivity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mOkContext = true;
						synchronized (mActivity) {
							mActivity.notify();
						}
					}
				});
	
		alert.setNeutralButton(
				mActivity.getString(R.string.yesToAll),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mOverwriteForAll = true;
						mOkContext = true;
						synchronized (mActivity) {
							mActivity.notify();
						}
					}
				});
	
		alert.setNegativeButton(
				mActivity.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mOkContext = false;
						synchronized (mActivity) {
							mActivity.notify();
						}
					}
				});
		alert.show();
	};	
	
}
