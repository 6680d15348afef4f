/*
 * Copies one mail photo into the current directory as a background task with a progress dialog.
 * doInBackground looks the photo up by the ID in its first parameter, picks a free target name
 * through autoRename, and copies the file in 1 KB chunks while updating a percentage. When the
 * copy completes it asks the media scanner to index the new file. A cancelled or failed copy
 * deletes the partial file and returns false.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Activity;

import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.service.MailInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.SaveToSDCardTask;

public class SaveMailToSDCard extends SaveToSDCardTask {

    private static final String TAG = "SaveMailToSDCard";

    /**
     * Mail controller
     */
    private MailInterface mService = null;

    public SaveMailToSDCard(Activity act, PhotoInfo info, String currDir) {
        super(act, info, currDir);
    }

    /**
     * This method is called before executing in background
     */
    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute");
        // The progress dialog is opened before doInBackground starts sending progress messages to
        // it.
        createProgressDialog(mAct.getString(R.string.text_coppy_file), 
        		mAct.getString(R.string.text_downloading), true);
    }

    /**
     * This function executes in background
     */
    @Override
    protected Boolean doInBackground(String... params) {
        Boolean result = false;
        String photoID = params[0];
        String mess = mAct.getString(R.string.text_downloading) + " ";
        FileInputStream src = null;
        FileOutputStream dst = null;
        File destFile = null;

        // A null ID skips all work and the task returns false.
        if (photoID != null) {
            mService = new MailController(mAct);
            // If the lookup gives null, the first use of photoMailInfo throws, and the catch turns
            // that into a false result.
            MailPhotoInfo photoMailInfo = mService.getPhotoById(photoID);
            try {
                byte[] buffer = new byte[1024];

                // get source file
                File srcFile = new File(photoMailInfo.getFilePath());

                // create name for a new file
                String fileName = photoMailInfo.getFileName();
                destFile = new File(currentDirectory, fileName);

                // rename if a destination file exists
                if (destFile.exists()) {
                    // The new name carries the current time in seconds, plus a counter when that
                    // name is taken as well.
                    destFile = autoRename(fileName, destFile);
                }

                long totalLen = srcFile.length();
                int copiedLen = 0;

                src = new FileInputStream(srcFile);
                dst = new FileOutputStream(destFile);

                int readBytes = 0;
                float ratio;
                long percent;

                // The loop also ends when running turns false, which is how a cancel stops the
                // copy between chunks.
                while (running) {
                    readBytes = src.read(buffer);
                    if (readBytes < 0)
                        break;

                    dst.write(buffer, 0, readBytes);
                    dst.flush();

                    copiedLen += readBytes;
                    // Example: after 512 of 2048 bytes the ratio is 0.25 and the message ends in
                    // 25%. An empty file reads -1 first, so no division happens.
                    ratio = (float) copiedLen / totalLen;
                    percent = Math.round(100.0F * ratio);
                    setProgressMessage(mess + percent + "%");
                }
                
                Log.d(TAG, "Running is: " + running);
                // delete photo file if canceled
                if (running) {
                    Log.i(TAG, "Save photo success, register mime type");
	                String strMimiType = ImageInfoUtil.getMimeTypeByFileName(fileName);
	                Log.i(TAG, "Mime type:" + strMimiType);
	                Log.i(TAG, "register mime type for:" + destFile.getAbsolutePath());
	                // The copy is registered with the media scanner only when a MIME type is known
	                // for the file name.
	                if (strMimiType != null) {
	                    MediaScannerNotifier.scanMediaFile(mAct, destFile.getAbsolutePath(), strMimiType);
	                }
	                
	                photoInfo.isSelected();
	                // return value
                    result = true;
                } else {
                    Log.i(TAG, "Cancel save photo, need deleted photo saved");
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // destFile is still null when the failure came before the target was chosen, and
                // then there is nothing to delete.
                if (destFile != null && destFile.exists()) {
                    Log.i(TAG, "Cancel save photo, need deleted photo saved");
                    destFile.delete();
                }
            } finally {
                // Both streams are closed whatever happened; a failing close is only printed.
                try {
                    if (src != null)
                        src.close();
                    if (dst != null)
                        dst.close();
                } catch (Exception xx) {
                    xx.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The file name is renewed based on system time
     * @param name: source file name 
     * @param dest: destination file
     * @return the renamed destination file
     */
    private File autoRename(String name, File dest) {
        // The extension is the part after the last dot; a name without a dot has none.
        int dot = name.lastIndexOf('.');
        String base = dot >= 0 ? name.substring(0, dot) : name;
        // Example: IMG gives base IMG and an empty extension, so the new name becomes IMG_T.
        String ext = dot >= 0 ? name.substring(dot) : "";
        Date d = new Date();
        // Seconds since the epoch, cast to int.
        int time = (int) (d.getTime() / 1000);
        // For photo.jpg at second T this tries photo_T.jpg, then photo_T_1.jpg, photo_T_2.jpg and
        // so on until a name is free.
        String newName = String.format("%s_%s%s", base, time, ext);
        dest = new File(currentDirectory, newName);
        for (int i = 1; dest.exists(); i++) {
            dest = new File(currentDirectory, String.format("%s_%s_%d%s", base, time, i, ext));
        }
        return dest;
    }
}
