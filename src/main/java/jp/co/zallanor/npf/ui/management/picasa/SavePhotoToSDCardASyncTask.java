/*
 * Downloads one Picasa photo from its URL into the current directory as an AsyncTask with a
 * progress dialog. doInBackground opens the connection, settles the target file name, copies the
 * stream in 8 KB chunks while updating the percentage, and then asks the media scanner to index
 * the saved file. The copy ends early and the partial file is removed on task cancellation, when
 * the running flag drops, on a cancel request from PicasaService, or on a 15-second timeout. The
 * timeout is a delayed message posted to timeOutHandler at the start. It acts only if the
 * Content-Length header has not been read by then, because reading it sets isLoadFinish.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.SaveToSDCardTask;

public class SavePhotoToSDCardASyncTask extends SaveToSDCardTask
{
    private static final String TAG = "SavePhotoToSDCardASyncTask";
    PicasaService mPicasaService = null;
    private static final int MSG_TIME_OUT = 0x0C;
    /**
     * Both flags are static, so they are shared by every instance of this task; the copy loop
     * reads isTimeOut and the timeout handler reads isLoadFinish.
     */
    private static boolean isTimeOut = false;
    private static boolean isLoadFinish = false;
    private File file;
    protected String mess;
    
    /**
     * Created in a field initializer with no Looper argument, so handleMessage runs on the thread
     * that constructs the task; the dismiss and the Toast there need that thread to have a Looper.
     */
    Handler timeOutHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_TIME_OUT:
                // Once the headers are read, the timeout is ignored; otherwise the dialog closes,
                // a failure toast appears, and isTimeOut makes the copy loop delete the file and
                // stop.
                if (!isLoadFinish) {
                    if (prDialog != null && prDialog.isShowing()) {
                        prDialog.dismiss();
                        Toast.makeText(mAct, R.string.text_save_unsuccessful, Toast.LENGTH_LONG).show();
                    }
                    isTimeOut = true;
                }
                break;
            default:
                break;
            }
        }
    };


    public SavePhotoToSDCardASyncTask(Activity act, PhotoInfo photoInfo, String currentDirectory)
    {
        super(act, photoInfo, currentDirectory);

        // new picasa
        mPicasaService = new PicasaController(act);

    }
    
    /**
     * Removes a pending timeout so it can no longer fire, and clears isTimeOut.
     */
    protected void stopTimeOut() {
        timeOutHandler.removeMessages(MSG_TIME_OUT);
        isTimeOut = false;
    }
    
    protected void startTimeOut() {
        ThreadTimeOut threadTimeOut = new ThreadTimeOut();
        threadTimeOut.setPriority(Thread.NORM_PRIORITY);
        threadTimeOut.start();
    }
    
    /**
     * Its only work is resetting both flags and posting the message delayed by 15000 ms; the
     * handler's Looper counts the delay, and this thread ends at once.
     */
    private class ThreadTimeOut extends Thread implements Runnable {


        @Override
        public void run() {
            isLoadFinish = false;
            isTimeOut = false;
            timeOutHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 15000);
        }
        
    }

    @Override
    protected void onPreExecute()
    {
        createProgressDialog(
                mAct.getString(jp.co.zallanor.yubee.R.string.title_picasa_coppy_file),
                mAct.getString(jp.co.zallanor.yubee.R.string.text_picasa_downloading), true);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        Log.d(TAG, "--Begin---doInBackground");
        // params must hold at least three entries in this order: photo URL, title and target file
        // name; fewer throws ArrayIndexOutOfBoundsException.
        String photoPath = params[0];
        String title = params[1];
        String mFileName = params[2];
        
        // Started before connecting, so the 15-second window covers opening the connection and
        // reading the headers.
        startTimeOut();

        URL url = null;
        try
        {
            // url of the selected photo
            url = new URL(photoPath);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return false;
        }

        URLConnection conexion = null;
        try
        {
            // connection
            conexion = url.openConnection();

        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        InputStream is = null;
        FileOutputStream fOut = null;
        byte data[] = new byte[8192];
        long total = 0;
        int count;
        // temp is the next percentage at which the progress text is updated; it starts at 10, so
        // nothing is shown below 10%.
        int temp = 10;

        try
        {
            // A missing Content-Length header makes getHeaderField return null and parseLong
            // throw, and the catch below turns that into false.
            long lenghtOfFile = Long.parseLong(conexion.getHeaderField("Content-Length"));
            // Set as soon as the headers are in, which disarms the timeout handler for the rest of
            // the download.
            isLoadFinish = true;
            is = conexion.getInputStream();
            if(TextUtils.isEmpty(mFileName)) return false;
            String smallTemp = mFileName.toLowerCase();
            // The extension is looked for anywhere in the lowercased name, not only at its end. If
            // none is found, the URL text from its last dot is appended, so the name beach with a
            // URL ending img.png becomes beach.png; a URL with no dot makes substring throw, and
            // the task fails.
            if (smallTemp.lastIndexOf(".jpeg") == -1 && smallTemp.lastIndexOf(".jpg") == -1
                    && smallTemp.lastIndexOf(".gif") == -1 && smallTemp.lastIndexOf(".png") == -1
                    && smallTemp.lastIndexOf(".bmp") == -1)
            {
                String typeFile =
                        photoPath.substring(photoPath.lastIndexOf("."), photoPath.length());
                mFileName += typeFile;
            }

            // Rejects names containing a path separator and the names . and .., so the file lands
            // directly inside currentDirectory.
            if (!isPlainFileName(mFileName)) return false;

            file = new File(currentDirectory, mFileName);
            // An existing file is not overwritten; the name gets a seconds timestamp instead.
            if (file.exists())
            {
                file = autoRename(mFileName, file, currentDirectory);
            }
            fOut = new FileOutputStream(file);

            while (running)
            {
                if (isCancelled() || isTimeOut)
                {
                    Log.d("==>Dialog:", "Cancel");
                    deleteFile();
                    return false;
                }

                // A service-side cancel stops the loop, removes the partial file and returns
                // false.
                if (mPicasaService.getCancelDownloading())
                {
                    deleteFile();
                    return false;
                }

                count = is.read(data);
                if (count < 0)
                {
                    break;
                }
                fOut.write(data, 0, count);
                fOut.flush();
                total += count;
                // Example: with 100000 bytes expected, a read that brings total to 12288 gives
                // 12%, which is at least 10, so the text shows 12% and temp becomes 11; temp rises
                // by one per chunk, so there is at most one update per read.
                float ratio = ((float) total) / lenghtOfFile;
                int percentage = Math.round(100 * ratio);

                if (percentage >= temp)
                {
                    onAppendMessProcess();
                    setProgressMessage(mess + percentage + "%");
                    temp++;
                }
            }
            // A cancel can end the loop before its check inside runs.
            if (!running)
            {
                deleteFile();
                return false;
            }
            // Only a completed copy reaches this point; the scanner is notified only when a MIME
            // type can be derived from the path.
            String mimeType = ImageInfoUtil.getMimeTypeByFilePath(file.getAbsolutePath());
            Log.i("SaveMailTask", "Mime type:" + mimeType);
            if (mimeType != null) {
                MediaScannerNotifier.scanMediaFile(mAct, file.getAbsolutePath(), mimeType);
            }
            if (photoInfo != null) {
                boolean isSelect = photoInfo.isSelected();
            }

        }
        catch (Exception e)
        {
            // Set here as well, so a timeout message arriving later does nothing.
            isLoadFinish = true;
            deleteFile();
            e.printStackTrace();
            return false;

        }
        finally
        {
            // Both streams are closed on every exit, including the early returns; failures while
            // closing are ignored.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception e)
                {

                }
            }

            if (fOut != null)
            {
                try
                {
                    fOut.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return true;
    }

    private static boolean isPlainFileName(String name)
    {
        // Example: for ../a.jpg, getName gives a.jpg, which differs, so it is rejected; a.jpg
        // passes.
        return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
    }

    private void deleteFile()
    {
        // Setting file to null makes later calls do nothing, such as onCancelled running after the
        // loop has already deleted the file.
        if (file != null && file.exists())
        {
            file.delete();
            file = null;
        }
    }

    private File autoRename(String mFileName, File file, String currentDirectory)
    {
        // A dot is always present here, because the name either contains one of the listed
        // extensions or just had a suffix starting with a dot appended.
        int dot = mFileName.lastIndexOf('.');
        Date date = new Date();
        int time = (int) (date.getTime() / 1000);
        // Example: "a.jpg" becomes "a_1700000000.jpg". The split is at the last dot, so
        // "a.b.jpg" becomes "a.b_<time>.jpg".
        String fileName = String.format("%s_%s.%s", mFileName.substring(0, dot), time,
                mFileName.substring(dot + 1));
        File newFile = new File(currentDirectory, fileName);
        return newFile;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // Removes any partial file when the task is cancelled.
        deleteFile();
    }

    protected void onAppendMessProcess()
    {
        // Rebuilt before each progress update, so the percentage follows the downloading text and
        // a space.
        mess = mAct.getString(jp.co.zallanor.yubee.R.string.text_picasa_downloading) + " ";
    }

}
