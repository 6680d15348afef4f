/*
 * Copies every photo of one Picasa album into a new folder under the current directory by running
 * the inherited single-photo save once per photo. doInBackground looks up the album's photos and
 * name, makes the folder (adding a seconds suffix when the name is taken), points currentDirectory
 * at it and then loops, loading each photo into the shared sf array before calling
 * super.doInBackground. Titles that fail to save are collected, and i counts attempts so
 * onAppendMessProcess can show progress. onPostExecute closes the progress dialog and reports
 * success, total failure (which also removes the folder) or a partial result listing the failed
 * titles.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.photoframe.R;

public class SavePicasaAlbumToSDCardTask extends SavePhotoToSDCardASyncTask {

    private PicasaPhotoList picasaList;
    /**
     * Reused for every photo as the arguments to the parent save: [0] original-size URL, [1] the
     * flag "0", [2] the title, which onAppendMessProcess also reads.
     */
    private String sf[] = new String[3];
    /**
     * Number of photos attempted so far, used as the progress numerator.
     */
    private int i = 0;
    private File mFolder;
    private ArrayList<String> mFileNameNotSave = new ArrayList<String>();
    private AlertDialog alertDialog;
    /**
     * Becomes true once any photo saves, which stops deleteCreatedFolder from removing a folder
     * that holds saved files.
     */
    private boolean isAFileExistInFolder = false;
    private boolean isFolderCreated = false;
    private CharSequence msg_unavailable_file = "";

    public SavePicasaAlbumToSDCardTask(Activity act, String currentDirectory) {
        super(act, null, currentDirectory);
    }

    @Override
    protected Boolean doInBackground(String... values) {
        // A null album id skips all work and returns true, so onPostExecute finds no failed names
        // and shows the success toast.
        String albumId = values[0];
        try {
            PicasaAccount selectedAccount = mPicasaService.getSelectedAccount();
            if (albumId != null) {
                picasaList = mPicasaService.getPhotoInAlbum(albumId,
                        selectedAccount, null);

                String mFolderName = mPicasaService.getAlbumNameByAlbumId(
                        selectedAccount, albumId);
                Log.d("===> save picasa album", "==>Album name :" + mFolderName);

                mFolder = new File(currentDirectory, mFolderName);
                // When the folder exists a seconds suffix is added, e.g. "Trip" at second 1234
                // becomes "Trip_1234".
                if (mFolder.exists()) {
                    mFolder = autoRename(mFolderName, mFolder, currentDirectory);
                }

                boolean resut = mFolder.mkdir();
                Log.d("===> save picasa album", "==>Result of creating folder :"
                        + resut);
                Log.d("===> save picasa album", "==>Old folder path :"
                        + currentDirectory);

                // mkdir fails if even the renamed folder exists or the parent is missing;
                // returning false gives the failure toast.
                if (!resut) {
                    return false;
                }

                isFolderCreated = true;
                // From here currentDirectory is the new album folder, which is also the path
                // deleteCreatedFolder removes.
                currentDirectory = mFolder.getAbsolutePath();
                Log.d("===> save picasa album", "==>New folder path :"
                        + currentDirectory);
                MediaScannerNotifier.scanMediaFile(
                        mAct.getApplicationContext(), currentDirectory, null);

                for (PicasaPhotoInfo picasa : picasaList) {
                    // Cancel is checked before each photo; the folder is dropped only if nothing
                    // was saved yet, and the method still returns true.
                    if (isCancelled()) {
                        deleteCreatedFolder();
                        break;
                    }

                    String path = picasa.getThumbnailUrlOriginal();
                    sf[0] = path;
                    sf[1] = "0";
                    sf[2] = picasa.getTitle();

                    Log.d("===>", "path :" + sf[0]);
                    Log.d("===>", "selected :" + sf[1]);
                    Log.d("===>", "title :" + sf[2]);

                    // Saves one photo through the parent, then stops its timeout before moving to
                    // the next photo.
                    boolean result = super.doInBackground(sf);
                    stopTimeOut();
                    i++;
                    Log.d("===>", "result of saving SDcard :" + result);
                    // Failed titles feed both the all-failed check and the dialog list in
                    // onPostExecute.
                    if (result == false) {
                        mFileNameNotSave.add(sf[2]);
                        Log.d("Can not save File ", "===>>>> result is False and file name is "
                                + mFileNameNotSave);
                    } else {
                        if (isAFileExistInFolder == false)
                            isAFileExistInFolder = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("==Exception", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Deletes only a folder this task made that holds no saved photo.
     */
    private void deleteCreatedFolder() {
        if (!isAFileExistInFolder && isFolderCreated) {
            String path = currentDirectory;
            Log.d("ZL", "delete at : " + path);
            try {
                SDCardController.deleteFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        Log.d("ZL", "=>click cancel ");
        // Runs only after doInBackground has returned; the loop there sees the cancel through
        // isCancelled() and does the cleanup.
    }

    @Override
    protected void onPostExecute(Boolean result) {
        prDialog.dismiss();

        if (result == true) {
            if (!mFileNameNotSave.isEmpty()) {
                // If every photo failed (5 of 5) the empty folder is removed and failure shown;
                // with 2 of 5 failed the dialog lists those 2 and success is shown.
                if (mFileNameNotSave.size() == picasaList.size()) {
                    deleteCreatedFolder();
                    Toast.makeText(mAct, R.string.text_save_unsuccessful,
                            Toast.LENGTH_LONG).show();
                } else {
                    showConfirmDialogListName();
                    Toast.makeText(mAct, R.string.text_save_successful,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mAct, R.string.text_save_successful,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mAct, R.string.text_save_unsuccessful,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showConfirmDialogListName() {
        Log.d("showConfirmDialogListName", "showConfirmDialogListName==>");
        if (!mFileNameNotSave.isEmpty()) {
            for (int i = 0; i < mFileNameNotSave.size(); i++) {
                // Builds one failed title per line; the dialog's dismiss button resets the text so
                // a later list starts empty.
                msg_unavailable_file = msg_unavailable_file
                        + mFileNameNotSave.get(i) + "\n";
            }
            if (msg_unavailable_file != null) {
                createConfirmListnameDlg();
            }
        }
    }

    private void createConfirmListnameDlg() {
        alertDialog = new AlertDialog.Builder(mAct).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(mAct.getResources().getString(
                jp.co.zallanor.yubee.R.string.text_save_afile_unsuccessful));
        alertDialog.setMessage(msg_unavailable_file);

        // The single negative button closes the dialog and clears the built message.
        alertDialog.setButton2(
                mAct.getResources().getString(jp.co.zallanor.yubee.R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        msg_unavailable_file = "";
                    }
                });

        alertDialog.show();
    }

    @Override
    protected void onPreExecute() {
        createProgressDialog(mAct.getString(jp.co.zallanor.yubee.R.string.title_picasa_coppy_file),
                mAct.getString(jp.co.zallanor.yubee.R.string.text_picasa_downloading), true);
    }


    @Override
    protected void onAppendMessProcess() {
        // Produces text such as "Beach (3/10)-": title, photos attempted so far, album size.
        mess = new StringBuilder(String.valueOf(sf[2])).append(" (")
                .append(Integer.toString(i)).append("/")
                .append(Integer.toString(picasaList.size())).append(")-")
                .toString();
    }

    // Appends the current time in seconds to the given name
    private File autoRename(String mFileName, File file, String dirPath) {
        // Only builds the File without checking whether it exists; the caller's mkdir reports a
        // clash.
        Date today = new Date();
        // Milliseconds since the epoch divided by 1000 and cast to int gives whole seconds.
        int seconds = (int) (today.getTime() / 1000);
        String fileName = String.format("%s_%s", mFileName, seconds);
        Log.d("name", "-->" + fileName);
        File file1 = new File(dirPath, fileName);
        return file1;
    }
}
