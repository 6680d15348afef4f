/*
 * Supplies the server-side behaviour of the photo list: small thumbnails are built from the
 * thumbnail data each PhotoServerInfo carries, and printing first downloads the large thumbnail to
 * a local file. onPrint picks an unused local file name and asks for confirmation. On yes, a
 * 30-second timeout and a DownloadTask start; the task downloads in the background, then prints or
 * shows a failure toast. stopDL tears down both the timeout and the task, and it runs on timeout
 * and after every finished download so the next print starts fresh.
 */
package jp.co.zallanor.yubee.management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Menu;
import android.widget.Toast;

import com.soldarix.lib.data.ThumbnailInfo;
import com.soldarix.lib.network.util.HttpDownloader;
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

public abstract class PhotoListOnServer extends PhotoListActivity
{
    private static final String TAG = "PhotoListOnServer";

    /**
     * Create the small thumbnail bitmap from the server photo's small thumbnail
     */
    @Override
    protected Bitmap onCreateSmallBitmap(PhotoInfo photo)
    {
        //Has photo thumbnail
        if(!(photo instanceof PhotoServerInfo))
            return null;

        // Only PhotoServerInfo carries server thumbnail data, so any other photo got null above.
        // The small thumbnail is rendered for a 160x120 target.
        PhotoServerInfo photoServer = (PhotoServerInfo) photo;

        int screenWidth = 160;
        int screenHeight = 120;

        ImageResolution screenRes = new ImageResolution(screenWidth, screenHeight);
        return ThumbnailUtil.createThumbnailBitmap(photoServer.getThumbnailSmall(), screenRes);
    }
    
    
    /**
     *
     * Event handler for menu items
     *
     * @see #onCreateOptionsMenu(Menu)
     *
     * @param menu the menu to be initialized.
     * 
     * @return true if you would like the menu to be displayed, false if it
     *         should never be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	//super
    	boolean ret = super.onCreateOptionsMenu(menu);
    	
    	// Item 71, added by super, is dropped from this list's options menu, and the returned
    	// value is still super's.
    	menu.removeItem(71);

        return ret;
    }

    
    @Override
    protected void onPrint(PhotoInfo photo) {
        super.onPrint(photo);
        Log.d(TAG, "===========>onPrint");

        // Printing starts only for a server photo whose large thumbnail has a non-empty link and
        // for which a local path could be built. Otherwise nothing happens beyond super's
        // handling.
        if ((photo != null) && (photo instanceof PhotoServerInfo)) {

            PhotoServerInfo photoserver = (PhotoServerInfo)photo;
            ThumbnailInfo thumbnailLarge = photoserver.getThumbnailLarge();
            if (thumbnailLarge != null) {
                String link = thumbnailLarge.getThumbnailLink();
                Log.d(TAG, "=========>link to download: " + link);
                if (link != null && link.length() != 0) {
                    String downloadPath = getSaveFilePath(link);
                    if (downloadPath != null && downloadPath.length() != 0) {
                        showConfirmPrintDialog(downloadPath, link);
                    }
                }
            }
        }
    }

    private String getSaveFilePath(String link) {
        Log.d(TAG, "getSaveFilePath: " + link);
        String lstrRet = "";
        try {
            int nEndIndex = link.lastIndexOf("/");
            // The substring keeps the leading slash, so a link ending in /a.jpg appends /a.jpg to
            // Def.DL_PATH. With no slash, lastIndexOf gives -1, substring throws, and the method
            // returns the empty string, which onPrint treats as no path.
            String fileName = link.substring(nEndIndex);
            lstrRet = Def.DL_PATH + fileName;
            File file = new File(lstrRet);
            int number = 0;
            //add a number to the name until it is unused
            while (file.exists()) {
                lstrRet = Def.DL_PATH + fileName;
                number++;
                // Each retry rebuilds from the unnumbered path and puts (n) before every dot in
                // it. For a path whose only dot is in a.jpg, the tries are a(1).jpg, a(2).jpg and
                // so on, until a name does not exist.
                lstrRet = lstrRet.replace(".", "(" + number + ").");
                if (lstrRet.equals(Def.DL_PATH + fileName)) {
                    lstrRet = lstrRet + "(" + number + ")";
                }
                Log.d(TAG, "lstrRet: " + lstrRet);
                file = new File(lstrRet);
            }
        } catch (Exception e) {
            Log.printStackTrace(TAG, e);
        }

        Log.d(TAG, "result: " + lstrRet);
        return lstrRet;
    }

    private boolean processDownload(String downloadPath, String downloadUrl)
    {
        boolean lbRet = false;
        // Returns false without downloading when mIsStop is set or Wi-Fi is not connected;
        // otherwise returns the downloader's own result.
        if (!mIsStop)
        {
			Log.d(TAG, "=======>downloadFile: " + downloadPath + " downloadUrl: " + downloadUrl);
			if (!WifiUtil.checkWifi(PhotoListOnServer.this)) {
				Log.d(TAG, "wifi disconnect->return");
				lbRet = false;
			}
			else
			{
				lbRet = HttpDownloader.downloadFileStatic(downloadUrl, downloadPath);
			}
        }
        return lbRet;
    }

    private void showConfirmPrintDialog(final String downloadPath, final String downloadUrl)
    {
    	new AlertDialog.Builder(PhotoListOnServer.this)
    	.setTitle(getString(R.string.title_printing))
    	.setMessage(getString(R.string.msg_print_1) + downloadPath + getString(R.string.msg_print_2))
    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
			    // An existing timeout or task is kept, so confirming again while a download is
			    // pending does not start a second one.
			    if(mDLTimeOut == null)
			    {
    			    mDLTimeOut = new TimeOutHandler()
    			    {
    			        @Override
    			        protected void onTimeOutEventCome()
    			        {
    			            showProgressDlg(false);
    			            stopDL();
    			        }
    			    };
			        // After 30000 ms (30 seconds), the progress dialog is hidden and stopDL
			        // cancels the download.
			        mDLTimeOut.setTimeOutDelay(30000L);
			        mDLTimeOut.startTimeOutCounter();
			    }

    			if(mDLTask == null)
    			{
                    mDLTask = new DownloadTask(downloadPath, downloadUrl);
                    mDLTask.execute();
    			}
			}
		}).setNegativeButton(android.R.string.no, null).show();

    }

    private void stopDL()
    {
        if(mDLTimeOut != null)
        {
            mDLTimeOut.stopTimeOutCounter();
            mDLTimeOut = null;
        }
        if(mDLTask != null)
        {
            // Both references are cleared so that the null checks in the confirm handler allow a
            // new timeout and a new task next time.
            mDLTask.cancel(true);
            mDLTask = null;
        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void>
    {
        private String mDownloadPath = "";
        private String mDownloadUrl = "";
        private boolean mDownloadResult = false;

        public DownloadTask(String downloadPath, String downloadUrl)
        {
            mDownloadPath = downloadPath;
            mDownloadUrl = downloadUrl;
        }

        @Override
        protected void onPreExecute()
        {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            showProgressDlg(true);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Log.d(TAG, "=======>doInBackground: " + mIsStop);
            // mIsStop is checked here as well as inside processDownload. When it is set,
            // mDownloadResult stays false and onPostExecute reports a failed download.
            if (!mIsStop)
                mDownloadResult = processDownload(mDownloadPath, mDownloadUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(result);
            showProgressDlg(false);
            Log.d(TAG, "start starprint: " + mDownloadPath);
        
            // The local file is printed only after a successful download. Any failure, including
            // no Wi-Fi, shows the download-fail toast.
            if (mDownloadPath != null && mDownloadResult) {
                startStarPrint(mDownloadPath);
            } else {
				Toast.makeText(PhotoListOnServer.this,
						getString(R.string.msg_download_fail), Toast.LENGTH_SHORT).show();
            }
        
            // Clearing the timeout here keeps it from firing after a completed download, and it
            // frees mDLTask for the next print.
            stopDL();
        }
    }

    private DownloadTask mDLTask = null;
    private TimeOutHandler mDLTimeOut = null;
    
}
