package jp.co.zallanor.yubee.management.upload;

import android.content.Context;

import com.soldarix.lib.util.Log;

/**
 * Base for an upload thread; subclasses put the work in uploadPhoto, and run() chains to the next
 * queued thread when it ends.
 */
public abstract class ParentThreadUploading extends Thread implements Runnable {

    public volatile boolean isRunning = false;
    private Context mContext;
    private static final String TAG = "UPLOAD";

    public ParentThreadUploading() {

    }

    public ParentThreadUploading(Context pContext) {
        
        mContext = pContext;
    }

    /**
     * Upload the photos.
     * 
     */
    protected abstract void uploadPhoto();

    @Override
    public void run() {

        super.run();
        try {
            Log.d(TAG, "begin running");
            isRunning = true;
            setPriority(Thread.MIN_PRIORITY);
            // isRunning is cleared only after uploadPhoto returns or throws; the flag is
            // volatile, so other threads see the change at once.
            uploadPhoto();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isRunning = false;
            // Start the next queued upload thread, if any
            synchronized (ParentThreadUploading.class) {
                if (ParentUploadingThreadStatic.mUploadThreadList.size() > 0) {
                    ParentThreadUploading yThread = ParentUploadingThreadStatic.mUploadThreadList.get(0);
                    // Removed before start so the same Thread is never started twice, which would
                    // throw IllegalThreadStateException.
                    ParentUploadingThreadStatic.mUploadThreadList.remove(0);
                    yThread.start();
                }
            }
        }
    }

    /**
     * Whether the thread is running or not.
     * @return boolean
     */
    public boolean isRunning() {
        
        return isRunning;
    }

    /**
     * Set Context.
     * @param pContext The context to set.
     */
    public void setContext(Context pContext) {
        
        mContext = pContext;
    }

    /**
     * Get Context.
     * @return The context.
     */
    public Context getContext() {
        
        return mContext;
    }
}
