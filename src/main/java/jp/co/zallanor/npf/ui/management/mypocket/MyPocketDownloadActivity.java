/*
 * Downloads a queue of remote files one at a time into a local directory while showing them in a
 * list. downloadOriginal starts an SDK request whose result comes back through the shared
 * DownloadOriginalCallback. On success the bytes are written under the destination directory, and
 * downloadNext drops the finished head and starts the new one until the queue is empty. The list
 * adapter and the callback share mSelectedList and mHeadCancelled, so a cancel tap on the
 * downloading row changes how the next callback advances the queue.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;
import com.garrebex.mypocketsdk.ApiClientException;
import com.garrebex.mypocketsdk.Storage;
import com.garrebex.mypocketsdk.common.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;

/**
 * Downloads the files in FILE_LIST one at a time into FILE_PATH. The head of mSelectedList is
 * the item being downloaded, unless the downloading item was cancelled.
 */
public class MyPocketDownloadActivity extends ActivityCustomize {

    private final static String TAG = MyPocketDownloadActivity.class.getSimpleName();
    /**
     * The same list object is given to the adapter, so removals by the queue or by cancel taps
     * appear once notifyDataSetChanged is called.
     */
    private ArrayList<PhotoMyPocketInfo> mSelectedList = null;
    ItemDownloadAdapter mItemAdapter = null;
    private File mFile;
    private String path;
    /**
     * Set when row 0 is removed during its download; the head is then already gone, so
     * downloadNext must not remove another item and onSuccess must discard the data.
     */
    private boolean mHeadCancelled = false;

    /**
     * Intent extra key of the list of files to download
     */
    public static final String FILE_LIST = "FILE_LIST";
    /**
     * Intent extra key of the destination directory
     */
    public static final String FILE_PATH = "FILE_PATH";

    /**
     * One callback instance is reused for every request in the queue.
     */
    private DownloadOriginalCallback mDownloadOriginal = new DownloadOriginalCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        // Extras are read before super.onCreate and before any view is built; without them
        // mSelectedList stays null and no adapter is set.
        if (i != null && i.getExtras() != null) {
            mSelectedList = i.getParcelableArrayListExtra(FILE_LIST);
            path = i.getStringExtra(FILE_PATH);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypocket_download);

        //Set Fullscreen
        getWindow().setGravity(Gravity.CENTER | Gravity.BOTTOM | Gravity.FILL | Gravity.TOP | Gravity.LEFT | Gravity.RIGHT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Set theme background
        Drawable bg = ThemeController.getThemeBackground(getApplicationContext());
        getWindow().setBackgroundDrawable(bg);

        showProgressDlg(false);
        ListView listView = (ListView) findViewById(R.id.mypocket_download_listview);
        if (mSelectedList != null) {
            mItemAdapter = new ItemDownloadAdapter(this, mSelectedList);
            listView.setAdapter(mItemAdapter);
        }

        //Download file
        downloadOriginal(mSelectedList.get(0).getFileID(), 0);
    }

    /**
     * Example: with [A, B, C], A finishes and is removed, so B starts. If A was cancelled
     * mid-download, the tap already removed it, so only the flag is cleared and B starts.
     */
    private void downloadNext() {
        if (mHeadCancelled) {
            mHeadCancelled = false;
        }
        else {
            mSelectedList.remove(0);
        }
        mItemAdapter.notifyDataSetChanged();
        // An empty queue ends the chain, because nothing is requested again.
        if (!mSelectedList.isEmpty())
            downloadOriginal(mSelectedList.get(0).getFileID(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared queue when the activity is destroyed.
        mSelectedList.clear();
    }

    /**
     * Returns false for an empty name or a target outside the destination directory, and then
     * onSuccess does not call downloadNext, so the rest of the queue is not started. A write
     * exception is only logged and still returns true, so the queue moves on.
     */
    private boolean writeToSDCard(byte[] data, String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        mFile = new File(path, filename);

        //auto rename if needed
        if (mFile.exists()) {
            // An existing file is kept, and the new data gets a name with a timestamp instead.
            mFile = autoRename(filename, mFile, path);
        }

        // Checked after renaming so that the final target, even one whose name contains separators
        // or "..", must resolve below path before any bytes are written.
        if (!isInsideDirectory(mFile, path)) {
            return false;
        }

        FileOutputStream dos = null;
        try {
            dos = new FileOutputStream(mFile);
            dos.write(data);
            dos.flush();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Walks up the ancestors of the canonical file and accepts the file when one of them equals
     * the canonical base, so subdirectories also count. Example: base /sdcard/dl and file
     * /sdcard/dl/../x.jpg resolve to /sdcard/x.jpg, whose ancestors /sdcard and / never match, so
     * the result is false. An IOException also gives false.
     */
    private boolean isInsideDirectory(File file, String dirPath) {
        try {
            // Resolving dirPath through "." and getCanonicalFile makes relative parts and links
            // compare equal to the file's canonical ancestors.
            File base = new File(dirPath, ".").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void downloadOriginal(String fileID, int position) {
        Storage storage = new Storage();
        storage.setCallback(mDownloadOriginal);
        try {
            // The result arrives later through mDownloadOriginal rather than as a return value.
            storage.getFile(fileID, 3, true);
        }
        catch (ApiClientException e) {
            e.printStackTrace();
            // A request that fails to start skips this item and advances the queue, just as a
            // failure callback does.
            downloadNext();
        }
    }

    /**
     * Inserts epoch seconds before the extension, e.g. "a.jpg" at 1700000000 s becomes
     * "a_1700000000.jpg". The extension is taken from the last dot; a name with no dot gets no
     * extension.
     */
    private File autoRename(String mFileName, File file, String dirPath) {

        int dot = mFileName.lastIndexOf('.');
        Date today = new Date();
        int seconds = (int) (today.getTime() / 1000);
        // With no dot, "a" becomes "a_1700000000".
        String fileName = dot < 0 ? String.format("%s_%s", mFileName, seconds)
                : String.format("%s_%s%s", mFileName.substring(0, dot), seconds, mFileName.substring(dot));
        File file1 = new File(dirPath, fileName);
        return file1;
    }

    /**
     * Inherits the base failure handling, so an expired authorization also shows the logout
     * dialog.
     */
    private class DownloadOriginalCallback extends CustomizeRequestCallback {

        public DownloadOriginalCallback(Activity act) {
            super(act);
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            Log.d(TAG, "mDownloadOriginal onSuccess");

            // The data belongs to a row the user removed, so it is dropped; downloadNext then
            // clears the flag and starts the new head.
            if (mHeadCancelled) {
                downloadNext();
                return;
            }
            // With no cancel pending, index 0 is still the item whose download just finished.
            String mFileName = mSelectedList.get(0).getFileName();
            if (writeToSDCard(response.getBinarydata(), mFileName) == true) {
                downloadNext();
            }
        }

        @Override
        public void onFailure(Response response) {
            // The base class may show the authorization dialog, yet the queue still advances to
            // the next item.
            super.onFailure(response);
            Log.d(TAG, "mDownloadOriginal onFailure");

            downloadNext();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            Log.d(TAG, "mDownloadOriginal onProgress");
        }
    };

    /**
     * Shows the queue rows. getCount uses photoInfoList, while getView reads mSelectedList
     * directly; both are the same list object.
     */
    private class ItemDownloadAdapter extends BaseAdapter {

        private ArrayList<PhotoMyPocketInfo> photoInfoList;
        private ImageView imgThumb;
        private TextView title;
        private ProgressBar mDownloadProgress;
        private TextView mDownloadProgressTv;
        private ImageView cancelBtn;

        public ItemDownloadAdapter(Context ctx, ArrayList<PhotoMyPocketInfo> list) {
            photoInfoList = list;
        }

        @Override
        public int getCount() {
            return photoInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only a missing row view is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mypocket_download_item, parent, false);
            }

            //Set image thumb
            imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);

            imgThumb.setImageBitmap(mSelectedList.get(position).getThumbnailBitmapSmall());

            //Set title
            title = (TextView) convertView.findViewById(R.id.tv_title);
            PhotoMyPocketInfo info = mSelectedList.get(position);
            title.setText(info.getFileName());

            //Set listener for clear button
            cancelBtn = (ImageView) convertView.findViewById(R.id.img_download_cancel);

            // position is captured when the row is bound; after notifyDataSetChanged the rows are
            // bound again, so each listener gets the current index.
            cancelBtn.setOnClickListener(new View.OnClickListener() {  
                @Override
                public void onClick(View v) {
                    // Removing row 0 while it downloads changes the head, so the callback is
                    // told to discard the result and start the new head.
                    if (position == 0) {
                        mHeadCancelled = true;
                    }
                    // Rows other than the head have not started downloading, so removing them only
                    // takes them out of the queue.
                    mSelectedList.remove(position);
                    notifyDataSetChanged();
                }
            });

            //Set progress bar
            mDownloadProgressTv = (TextView) convertView.findViewById(R.id.tv_download_progress);
            mDownloadProgress = (ProgressBar) convertView.findViewById(R.id.download_progress);

            // Only row 0 shows progress views, because it is the item currently being downloaded.
            if (position == 0) {
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgressTv.setVisibility(View.VISIBLE);
            }
            else {
                mDownloadProgress.setVisibility(View.GONE);
                mDownloadProgressTv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

}
