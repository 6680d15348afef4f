/*
 * Thread that uploads one UploadItem's photos through PicasaService.uploadPhotoPicasa at minimum
 * priority, then starts the next waiting thread. Waiting threads sit in the shared static list
 * UploadingThreadStatic.mUploadThreadList. Whether the upload returns true or false or throws, the
 * finishing thread removes the head of that list and starts it, so queued uploads run one after
 * another as a chain.
 */
package jp.co.zallanor.npf.controller.common;

import android.content.Context;

import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.lib.util.Log;

public class ThreadUploading extends Thread implements Runnable {

    private Context mContext;
    private UploadItem mUploadItem;
    private PicasaService mPicasaService;
    private static final String TAG = "UPLOAD";

    public ThreadUploading(Context context, PicasaService picasaService, UploadItem item) {
        Log.d(TAG, "create ThreadUploading");
        setContext(context);
        setPicasaService(picasaService);
        setUploadItem(item);

    }

    /**
     * Leaves context, service and item null; calling run on such an instance throws inside the
     * try, so it only hands over to the next queued thread.
     */
    public ThreadUploading() {
        super();
    }

    /**
     * True only while uploadPhotoPicasa runs, false after it returns or throws; isRunning() reads
     * it.
     */
    public boolean isRunning = false;

    @Override
    public void run() {
        super.run();
        try {
            Log.d(TAG, "begin running");
            this.isRunning = true;

            // Priority is lowered inside run, so it applies from the start of the upload onward.
            this.setPriority(Thread.MIN_PRIORITY);

            boolean result = mPicasaService.uploadPhotoPicasa(getUploadItem().getAlbumInfo(),
                    getUploadItem().getUserAcc(), getUploadItem().getPhotoPath(), getUploadItem()
                            .getPhotoList());
            Log.d(TAG, "result is " + result);
            this.isRunning = false;
            // Starting the head of the list here is what advances the queue; nothing else in this
            // class starts a queued thread.
            if (UploadingThreadStatic.mUploadThreadList.size() > 0) {

                ThreadUploading nextThread = UploadingThreadStatic.mUploadThreadList.get(0);
                UploadingThreadStatic.mUploadThreadList.remove(0);
                nextThread.start();
            }
        } catch (Exception ex) {
            // The catch repeats the hand-off, so a failed upload does not stall the rest of the
            // list.
            ex.printStackTrace();
            this.isRunning = false;
            if (UploadingThreadStatic.mUploadThreadList.size() > 0) {
                ThreadUploading nextThread = UploadingThreadStatic.mUploadThreadList.get(0);
                UploadingThreadStatic.mUploadThreadList.remove(0);
                nextThread.start();
            }
        }
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    public void setUploadItem(UploadItem item) {
        this.mUploadItem = item;
    }

    public UploadItem getUploadItem() {
        return this.mUploadItem;
    }

    public void setPicasaService(PicasaService picasaService) {
        this.mPicasaService = picasaService;
    }

    public PicasaService getPicasaService() {
        return this.mPicasaService;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

}
