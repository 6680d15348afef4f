/*
 * Moves one photo to another folder by copying it on a background thread and then asking the
 * controller to delete the source, while a progress dialog runs on the UI thread. onPreExecute
 * opens the thumbnail database and shows the dialog. doInBackground copies the file and returns a
 * string resource ID as its result code, with 0 meaning failure. onPostExecute closes the
 * database, shows a toast and notifies the caller's handler. If the target name already exists,
 * the worker publishes a flag that makes the UI thread show an overwrite dialog, then waits on the
 * activity's monitor until a button notifies it.
 */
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

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

public class FileMoveTask extends AsyncTask <Boolean, Integer, Integer>
{
		private static final String TAG = "FileMoveTask";

	protected Activity               mActivity       = null;
	protected ProgressDialog         mProgressDialog = null;
	protected String 				 mCurrentDirectory = null;
	protected String 				 mFolderTo= null;
	/**
	 * Set by the progress dialog's Cancel button or by onCancelled, and polled before each buffer
	 * is read; when it is true, onPostExecute sends no handler message.
	 */
	protected boolean				 mCancel         = false;
	protected Handler                mCurrentHandler = null;
	protected int                    mWhat           = 0;

    /**
     * False from onPreExecute until onPostExecute runs; isDone reports it.
     */
    private Boolean                  mDone           = false;
    
    /**
     * Byte counters for the percentage, never reset in this class, so a subclass that calls
     * doInBackground once per file gets a running total: files of 1000 and 3000 bytes give size
     * 4000 and reach 100 only after both are copied.
     */
    private long					 current		= 0;
    /**
     * Starts at -1 so the first computed value, even 0, differs and is published.
     */
    private int					 percent		= -1;	
    private long 					 size			= 0;
    
    /**
     * The overwrite answer, where true means replace; a dialog button writes it before it notifies
     * the waiting worker.
     */
    protected boolean                mOkContext      = false;
    /**
     * Shown as is when the duplicate entry is not a regular file, because setMessageConfirm runs
     * only for files.
     */
    protected String                 mstrConfirmMessage = "confirm message.";
    private FileInputStreamEx      input           = null;
    private FileOutputStreamEx       output          = null;
    /**
     * Stays null when the constructor gets null; doInBackground then throws on it and the outer
     * catch returns 0.
     */
    protected PhotoSDCardInfo mPhoto = null;
    protected PhotoInfoList mPhotoList = null ;
	protected String 				 mFolderName = null;
    protected String                 mMessage        = "";	
    /**
     * When true, the duplicate check returns 0 at once, so no dialog is shown and the destination
     * is truncated and rewritten.
     */
    protected boolean                mOverwriteForAll = false;
    protected SDCardController      mSDCardController = null;
    
    /**
     * Only paces the progress log: wk must exceed 160, so one line is logged per 161 buffers,
     * about 5.3 MB at 32768 bytes each.
     */
    private static final int SYNC_COUNT   = 160;
    private static final int COPY_BUFFER_SIZE = 32768;
    public static final String MOVED_FILE_KEY = "MOVED_FILES";
    
    /**
     * Set true only once copying starts and sent as the handler message's obj, so a refused
     * overwrite or a same-path move reports false.
     */
    private Boolean isMoved = false;

    public FileMoveTask(Activity activity, 
    		String cur, String to, 
    		PhotoSDCardInfo photo,
    		String foldername,
    		Handler handler, int what, SDCardController controller)
    {
    	
        Log.d(TAG, "START load File Move Task :");
        
    	
        mActivity       = activity;
        mSDCardController = controller;
        mCurrentDirectory = cur;
        mFolderTo = to;
        
        mCurrentHandler = handler;
        mWhat = what;
        if (photo != null ) {
        	mPhoto = photo;
        }
        mFolderName = foldername;
    }

    public boolean isDone()
    {
        return( mDone );
    }
    
    @Override
    protected void onPreExecute()
    {
    	
    	// Stays open until onPostExecute; deletePhoto uses the controller from the worker thread
    	// in between.
    	mSDCardController.openThumbnailDB();
    	
    	 Log.d("	FileManagement Move	", "==>start FILE MOVE TASK--onPreExecute");
    	
        mProgressDialog = new ProgressDialog( mActivity );
        mProgressDialog.setMax(100);
    	setProcessTitle();
    	mProgressDialog.setButton(mActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
    	{
            public void onClick(DialogInterface dialog, int which)
            {
                mCancel = true;
            }
        });
    	// Back cannot dismiss the dialog, so the Cancel button, which sets mCancel, is the user's
    	// only way to stop the copy.
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.show();
    	mDone = false;
    	isMoved = false;
   
		
    }
    protected void setProcessTitle()
    {
        mProgressDialog.setTitle( mActivity.getString(R.string.title_processdlg_moving_file) );
    }
    @Override
    protected void onCancelled()
    {
        mCancel = true;
        Log.d(TAG, "==>onCanceled(interrupt)");
    }
    @Override
    protected Integer doInBackground(Boolean... params)
    {
    	int r = 0;
        Log.d("	FileManagement Move	", "==>start FILE MOVE TASK-- doInBackground");
       
        // A cancel before any work skips the file entirely; onPostExecute then shows the cancel
        // text.
        if( mCancel ) return( R.string.move_cancel );

        {
            try
            {  
            	String photoname =mPhoto.getFileName();
            	Log.d(TAG, "Photo name"+photoname);
            	
            	// The source is the photo's full path; the destination is mFolderTo joined with
            	// the photo's file name.
            	File SrcFile = new File(mPhoto.getFilePath());
            	Log.d(TAG, "Create Source File " + SrcFile.getAbsolutePath());
            	
            	File newFile = new File(mFolderTo, photoname);
            	File destFolder = new File(mFolderTo);
            	Log.d(TAG, "Create New File "+newFile.getAbsolutePath());
            	
                FileInputStreamEx input = null;
                FileOutputStreamEx output = null;
            	Log.d(TAG, "Create all Stream . Ready to copy");
            	try {

            		// Passes mMessage, which a subclass may have filled with its own text before
            		// calling this method.
            		setProgressMessage(mMessage);
                	size += SrcFile.length();
                	   
                	Log.d(TAG, "Calculate SrcFile length : "+size);
                	
                	// May block this thread until the user answers the overwrite dialog;
                	// move_cancel means the user refused and nothing is copied.
                	r = checkDuplicatedFileToOverwrite(photoname, SrcFile, newFile, destFolder);
                	
                	if(r == R.string.move_cancel) {
                		return r;
                	}
                	// A photo that is already in the destination folder is left where it is.
                	if (SrcFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                		return R.string.move_cancel;
                	}
                	isMoved = true;
                	// The output constructor truncates an existing destination, which is how an
                	// accepted overwrite replaces it.
                	input = new FileInputStreamEx( SrcFile );
                	output = new FileOutputStreamEx( newFile );

                	int wk = 0;
                	byte buffer[] = new byte[COPY_BUFFER_SIZE];

                	while( true ) {
                		// On cancel the partial destination is removed and the source is kept,
                		// because the source is deleted only after a finished copy.
                		if( mCancel ) {
                			output.close();
                			input.close();
                			newFile.delete();
                			return( R.string.move_cancel );
                		}
                		int read = input.read( buffer );

                		// read returns -1 at the end of the stream; 0 is also treated as the end.
                		if( read <= 0 ) {
                			
                			Log.d(TAG, "write Done!!");
                			break;
                		}

                		output.write( buffer, 0 , read );
                		output.flush();

                		current += read;	
                		wk++;
                		if( wk > SYNC_COUNT )
                		{
                			Log.d(TAG, "write OK "+current+"/"+size);
                			wk = 0;
                		}
                		// The percentage covers every byte counted so far: current 32768 of size
                		// 100000 gives 32. Only a change is published, so a large file does not
                		// post one update per buffer.
                		int tmp = (int)(current * 100 / size);
                		if( percent != tmp )
                		{
                			percent = tmp;
                			publishProgress( percent );	
                		}
                	}
                	output.close();
                	
                	input.close();
                	 
                	// Only a file with a known MIME type is passed to the media scanner, so the
                	// media store learns the new path.
                	String mimeType = ImageInfoUtil.getMimeTypeByFilePath(newFile.getAbsolutePath());
                	Log.i("SaveMailTask", "Mime type:" + mimeType);
                	if(mimeType != null){
                		MediaScannerNotifier.scanMediaFile(mActivity.getApplicationContext(), 
                			newFile.getAbsolutePath(), mimeType);
                	}
                	Log.d("==>","==> delete Photo :"+SrcFile.getAbsolutePath());
                	// Reached only after both streams closed without throwing, so a failed copy
                	// leaves the original in place.
                	mSDCardController.deletePhoto(SrcFile.getAbsolutePath());
    				r = R.string.file_moved;
                		
        		} catch( Exception e ) {
        			
                	// These are the locals declared above, null when the failure came before they
                	// were opened; a failed close returns 0 before the delete below.
                	if( input != null ) {
                		try {
                			input.close();
                		} catch( Exception ee ) {
                			return 0;
                		}
                	}
                	if( output != null ) {
                		try {
                			output.close();
                		} catch( Exception ee ) {
                			return 0;
                		}
                	}
                	if( newFile != null ) {
                		newFile.delete();
                	}
                	return 0;
                	
                }
            }
            catch( Exception e )
            {
                // Reached when the photo, its name or its path fails before the inner try; r = 0
                // reports failure.
                e.printStackTrace();
                r = 0;
            }
        }

        return( r );
    }
    /**
     * The message argument is what is shown, so a subclass's text built beforehand is shown
     * unchanged; a single move has none and shows the file name.
     */
    private void setProgressMessage(final String message){
		// mMessage is replaced after the caller has read it, so a subclass loop must rebuild it
		// before each file.
		if(	mPhoto.getFileName() 	!= null)
			mMessage = mPhoto.getFileName();
		final String shown = (message != null && message.length() > 0) ? message : mMessage;
		
		// Called from the worker thread, so the dialog change is posted to the UI thread; the null
		// check covers a dialog that onPostExecute has cleared.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.setMessage(shown);
				}
			}
		});
	}
    protected int checkDuplicatedFileToOverwrite(String photoname,File SrcFile, File newFile,File destFolder) throws InterruptedException{
    	
    	if (mOverwriteForAll){
    		return 0;    		
    	}
    	
        File[] ldesFolderFiles = null  ;
        
        ldesFolderFiles = ListFiles(destFolder);
        // Looks for the target path among the destination's entries, so the prompt appears only
        // when that name already exists; a folder with that name also matches.
        File ltmpFile = getDuplicateFile(ldesFolderFiles,newFile);
        if (ltmpFile != null) {
        	Log.d(TAG, "there is a duplicate file in destination : " + ltmpFile.getAbsolutePath());

        	if(ltmpFile.isFile()){
        		setMessageConfirm(photoname);
        	}
        	// The extra value 1 tells onProgressUpdate to open the overwrite dialog on the UI
        	// thread, because this thread cannot build dialogs.
        	publishProgress( percent, 1,0 );	

        	// Block until the user answers the overwrite dialog
        	synchronized (mActivity) {
        		// The dialog buttons call notify on this same mActivity object, so the lock object
        		// must match on both sides.
        		mActivity.wait();
			}
        	if (!mOkContext) {
				// The skipped file's bytes were already added to size, so they are added to
				// current too, which keeps the percentage level.
				current += SrcFile.length();
				Log.d("check duplicate", "check duplicate--> return cancel !");
				return R.string.move_cancel;
			}
    	}        	
    	return 0;
    }
    
    protected void setMessageConfirm(String photoname) {
    	mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_file),photoname);
    
	}
    
    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        // progress[0] is the percentage; a second element equal to 1 is the overwrite signal sent
        // by checkDuplicatedFileToOverwrite.
        mProgressDialog.setProgress( progress[0] );
        if (progress.length > 1){ 
			int value = progress[1];
			if(value == 1)confirmReplaceDialog(); 			
        }
    }
    @Override
    protected void onPostExecute(Integer result)
    {
    	int toast = 0;
    	Log.d("onPostExecute","result move:"+result);
    	if (mSDCardController != null) {
    		mSDCardController.closeThumbnailDB();
    	}
    	mDone = true;
    	toast = result;
    	Log.d("onPostExecute","toast:"+toast);
		// 0 is the failure code from doInBackground; any other value is a string resource ID shown
		// as the toast, such as file_moved or move_cancel.
		if( toast == 0)
		{
			Log.d("onPostExecute","unsucessfully");
    		Toast.makeText(mActivity, mActivity.getResources().getString(R.string.file_moved_unsucessfully),
				    Toast.LENGTH_SHORT).show();
    		mProgressDialog.dismiss();
		}
		else 
		{
			Log.d("onPostExecute","sucessfully");
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    		Toast.makeText(mActivity, mActivity.getResources().getString(toast),
    				Toast.LENGTH_SHORT).show();
    		// A refused overwrite returns move_cancel with mCancel still false, so the handler is
    		// told with isMoved false; a Cancel press sends nothing.
    		if (!mCancel) {
    			mCurrentHandler.obtainMessage(mWhat, isMoved).sendToTarget();
    		}
		}
    }
    
    protected void confirmReplaceDialog() {
    	// Cleared first so an earlier answer cannot carry over; because the dialog cannot be
    	// cancelled, one of the two buttons must wake the worker.
    	mOkContext = false;
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setCancelable(false);
		alert.setTitle(mActivity.getString(R.string.title_processdlg_moving_file));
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
	
	/**
	 * Returns an empty array, never null, when the folder is null or listFiles returns null, as it
	 * does for a non-directory or an I/O error.
	 */
	public File[] ListFiles(File mFile) {
		List<File> lrstFileList = new ArrayList<File>();
		if (mFile != null) {
			File[] lFiles = mFile.listFiles();
			if (lFiles != null) {
				for (int i = 0; i < lFiles.length; i++) {
					lrstFileList.add(lFiles[i]);

				}
			}
		}
		File[] rst = new File[lrstFileList.size()];
		for (int i = 0; i < lrstFileList.size(); i++) {
			rst[i] = lrstFileList.get(i);
		}
		return rst;
	}
	
	 /**
	  * A linear search by absolute path that returns the first match, or null for an empty array
	  * or when nothing matches.
	  */
	 public static File getDuplicateFile(File[] aFileList,File aSrcFile){
	    	File lblRst = null;
	    	String lstrSrcFile = aSrcFile.getAbsolutePath();
	    	for (File lfile: aFileList) {
				if (lstrSrcFile.equals(lfile.getAbsolutePath())) {
					lblRst = lfile;
					break;
				}
			}    	
	    	return lblRst;
	    }
	

}
