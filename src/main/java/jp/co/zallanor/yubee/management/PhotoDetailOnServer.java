/*
 * Shows photo details where items may be server photos, and prints a server photo after
 * downloading it. For a PhotoServerInfo the large and small bitmaps come from the server's
 * thumbnail data; other items fall through to the parent. Printing runs from onPrint to a confirm
 * dialog, then to a DownloadTask that saves the large thumbnail link under a free name in
 * Def.DL_PATH and passes it to startStarPrint. The dialog, the task and a 30 second timeout share
 * mDLTask and mDLTimeOut, and stopDL clears both.
 */
package jp.co.zallanor.yubee.management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.soldarix.lib.data.ThumbnailInfo;
import com.soldarix.lib.network.util.HttpDownloader;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.ThumbnailUtil;
import com.soldarix.lib.util.TimeOutHandler;
import com.soldarix.lib.util.WifiUtil;

import java.io.File;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoServerInfo;
import jp.co.zallanor.yubee.utils.Def;

public abstract class PhotoDetailOnServer extends PhotoDetailActivity{
	
	private static final String TAG = "PhotoDetailActivity";
	
	/**
	 * Both are non-null only while a download is pending. The confirm handler starts nothing new
	 * while they are set, and stopDL resets them.
	 */
	private DownloadTask mDLTask = null;
	private TimeOutHandler mDLTimeOut = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// This runs after super.onCreate, so it replaces any large-thumbnail buffer size set
		// during the parent's setup and asks for three large thumbnails to be kept.
		setBufferSizeForLargeThumbnail(3);
		
	}
	
	@Override
	protected Bitmap onCreateLargeBitmap(PhotoInfo photoInfo,int deltaPos) {
		Bitmap bitmap;
		if(photoInfo instanceof PhotoServerInfo == false){
			bitmap =  super.onCreateLargeBitmap(photoInfo,deltaPos);
		} else {
			
			PhotoServerInfo photoServer = (PhotoServerInfo) photoInfo;
			// Server large thumbnails are sized to the device's default display resolution, while
			// small ones use a fixed 160 by 120.
			ImageResolution screenSize = ImageOperation.getDefaultDisplayResolution(this);
			bitmap = ThumbnailUtil.createThumbnailBitmap(photoServer.getThumbnailLarge(), screenSize);
			
		}
		return bitmap;
	}
	
	@Override
	protected Bitmap onCreateSmallBitmap(PhotoInfo photoInfo,int deltaPos) {
		Bitmap bitmap;
		if(photoInfo instanceof PhotoServerInfo == false){
			bitmap = super.onCreateSmallBitmap(photoInfo,deltaPos);
		} else {
			PhotoServerInfo photoServer = (PhotoServerInfo) photoInfo;
			ImageResolution screenSize = new ImageResolution(160,120);
			bitmap = ThumbnailUtil.createThumbnailBitmap(photoServer.getThumbnailSmall(), screenSize);
		}
		return bitmap;
	}
	
	@Override
	protected void onPrint(PhotoInfo selectedPhoto) {
		super.onPrint(selectedPhoto);
		
		Log.d(TAG ,"===========>onPrint");
		
		// A null selection, a missing large thumbnail, an empty link or an empty save path each
		// end here silently, with no dialog shown.
		if(selectedPhoto == null){
			
		} else if(selectedPhoto instanceof PhotoServerInfo){
			
			PhotoServerInfo photoserver = (PhotoServerInfo) selectedPhoto;
			
			ThumbnailInfo largeThumb = photoserver.getThumbnailLarge();
			
			if(largeThumb != null){
				String link = largeThumb.getThumbnailLink();
				
				Log.d(TAG ,"=========>link to download: " + link);
				
				if(link == null || link.length() == 0){
					
				} else {
					String downloadPath = getSaveFilePath(link);
					if(downloadPath == null || downloadPath.length() == 0){
						
					} else {
						showConfirmPrintDialog(downloadPath,link);
					}
				}
			}
			
		}
		
	}
	
	private boolean processDownload(String downloadPath,String downloadUrl){
		
		boolean result = false;
		
		
		// This runs on the download task's background thread. It returns false without any network
		// access when mIsStop is set or Wi-Fi is not connected, and the task then shows the
		// failure toast.
		if(mIsStop == false){
			
			Log.d(TAG, "=======>downloadFile: " + downloadPath + " downloadUrl: " + downloadUrl);
			
			if(WifiUtil.checkWifi(this) == false){
				Log.d(TAG, "wifi disconnect->return");
			} else {
				result = HttpDownloader.downloadFileStatic(downloadUrl, downloadPath);
			}
		}
		
		return result;
		
	}
	
	
	private String getSaveFilePath(String link){
		
		Log.d(TAG, "getSaveFilePath: " + link);
		
		String lstrRet = "";
		int dlIndex = 0;
		// With link .../a.jpg, fileName is /a.jpg. If that file exists, every dot in the whole
		// path becomes (1)., then (2). and so on until a free name is found. A name with no dot
		// gets (n) appended instead, so /a becomes /a(1).
		try {
			int index = link.lastIndexOf("/");
			String fileName = link.substring(index);
			lstrRet = Def.DL_PATH +  fileName;
			
			// Append "(n)" until the file name is not taken yet
			File file = new File(lstrRet);
			while (file.exists() == true) {
				lstrRet = Def.DL_PATH +  fileName;
				dlIndex++;
				lstrRet = lstrRet.replace(".", "(" + dlIndex + ").");
				if (lstrRet.equals(Def.DL_PATH + fileName)) {
					lstrRet = lstrRet + "(" + dlIndex + ")";
				}
				Log.d(TAG, "lstrRet: " + lstrRet);
				file = new File(lstrRet);
			}
		} catch (Exception ex) {
			Log.printStackTrace(TAG, ex);
		}
		
		Log.d(TAG, "result: " + lstrRet);
		
		return lstrRet;
	}
	
	private void showConfirmPrintDialog(final String downloadPath,final String downloadUrl){
		
		AlertDialog  mDialogDelete = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.title_printing))
        .setMessage(getString(R.string.msg_print_1) + downloadPath + getString(R.string.msg_print_2))
        .setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface p_dialog, int p_which) {
                    	
                    	// The timeout is armed when the user confirms. After 30000 ms it hides the
                    	// progress dialog and cancels the download through stopDL.
                    	if (mDLTimeOut == null) {
							mDLTimeOut = new TimeOutHandler() {

								@Override
								protected void onTimeOutEventCome() {
					        		showProgressDlg(false);
					        		stopDL();
								}
							};

							mDLTimeOut.setTimeOutDelay(30000L);
							mDLTimeOut.startTimeOutCounter();
						}
                    	
                    	// A second confirmation while a task is still referenced starts no second
                    	// download.
                    	if(mDLTask == null){
                    		
                    		mDLTask = new DownloadTask(downloadPath,downloadUrl);
                    		mDLTask.execute();
                    	}
                    	
                    }
                })
        .setNegativeButton(
                android.R.string.no,
                null)
        .show();
        
	}
	
	private class DownloadTask extends AsyncTask<Void, Void, Void> {
		
		private String mDownloadPath = "";
		private String mDownloadUrl = "";
		private boolean mDownloadResult = false;

		public DownloadTask(String downloadPath,String downloadUrl) {
			super();
			mDownloadPath = downloadPath;
			mDownloadUrl = downloadUrl;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			showProgressDlg(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "=======>doInBackground: " +  mIsStop);
			
			if(mIsStop == false){
				mDownloadResult = processDownload(mDownloadPath, mDownloadUrl);
			}
			

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute");
			super.onPostExecute(result);
			showProgressDlg(false);
			
			Log.d(TAG, "start starprint: " + mDownloadPath);
			// Printing starts only when processDownload reported success; a skipped or failed
			// download shows the failure toast.
			if(mDownloadPath != null && mDownloadResult == true){
				startStarPrint(mDownloadPath);
			} else {
				Toast.makeText(PhotoDetailOnServer.this, getString(R.string.msg_download_fail), Toast.LENGTH_SHORT).show();
			}
			// Clears the timeout and both references so the next confirmation can start a fresh
			// download.
			stopDL();
		}
	}
	
	private void stopDL(){
		if(mDLTimeOut != null){
			mDLTimeOut.stopTimeOutCounter();
			mDLTimeOut = null;
		}

		if(mDLTask != null){
			mDLTask.cancel(true);
			mDLTask = null;
		}
	}

}
