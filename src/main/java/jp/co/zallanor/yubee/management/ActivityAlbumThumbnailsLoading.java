package jp.co.zallanor.yubee.management;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;

/**
 * Abstract base class for Albums activities with thumbnails showing function.<br>
 * Class contains all the methods to control the process of thumbnails loading.
 */
public abstract class ActivityAlbumThumbnailsLoading extends ActivityTabGroupCustome implements AbsListView.OnScrollListener {

    private static final String TAG = "ActivityThumbnailsLoading";

    /** Default limit for number of thumbnails kept in memory. */
    public static final int MAX_THUMBNAILS_DEFAULT = 480;

    /**
     * Time delay start to loading thumbnail after resuming the activities.
     * Default 250ms.
     */
    public static final long DELAY_LOAD_THUMB_DEFAULT = 250;

    /** Limit for number of thumbnails in memory. */
    private int mMaxThumbnails = MAX_THUMBNAILS_DEFAULT;

    /** Stop flag of loading threads. */
    protected volatile boolean mIsStop = false;

    /** Current index of loading threads. */
    private int mCurrentIndex = -1;

    /** Handler loop loading threads in late with delay. */
    private Handler mHandlerThumbnailLoadingLate;
    /** Current loading task. */
    private LoadingTask mLoadingTask = null;
    /** The task that currently holds the loading lock, or null. */
    private LoadingTask mRunningTask = null;

    private boolean isLoadingStopped() {
        LoadingTask task = mRunningTask;
        return mIsStop || mIsDestroyed || (task != null && task.isCancelled());
    }

    /*-------------------------------------------------------
     * Activities methods.
     *-------------------------------------------------------*/

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        startLoadingThumbnailsWithDefaultDelay();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        stopLoadingThumbnails();

        // Release memory with too many pictures.
        clearThumbnailsOutsideView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingThumbnails();
        clearAllThumbnails();
    }

    /**
     * Set size of thumbnails default. <br>
     * If number of thumbnails which is outside the screen greater than limitation then that thumbnails will be removed.
     * @param maxSize size of thumbnails default.
     */
    protected void setBufferSize(final int maxSize) {
        mMaxThumbnails = maxSize;
    }

    /*-------------------------------------------------------
     * Loading thumbnails methods.
     *-------------------------------------------------------*/

    /** Kick loading thumbnails thread. */
    private void kickLoadingThumbnails() {
        // With no items nothing is started, so a stale task stays cancelled and the loading flag
        // is not reset.
        if (getCount() > 0) {
            this.mIsStop = false;
            if (mLoadingTask != null) {
                // Only one loading task runs at a time; the previous one is cancelled before a new
                // one replaces it.
                mLoadingTask.cancel(true);
            }

            mLoadingTask = new LoadingTask();
            mLoadingTask.execute();
        }
    }

    /**
     * {@inheritDoc}
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }

    /**
     * {@inheritDoc}
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Loading runs only while the list is idle; any scroll or fling stops it so the visible
        // range is recomputed on the next idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            kickLoadingThumbnails();
        } else {
            stopLoadingThumbnails();
        }
    }

    /**
     * Clear old thumbnails that make for buffering areas.
     */
    protected void clearOldThumbnails() {
        int[] tmp = getStartEndPositionInBufferingArea();
        int startPoint = tmp[0];
        int endPoint = tmp[1];
        clearThumbnailsOutOf(startPoint, endPoint);
    }

    /**
     * Get start item's position and end item's position of buffering areas.
     * @return an array that contains start item's position and end item's position
     */
    private int[] getStartEndPositionInBufferingArea() {
        int[] tmp = new int[2];
        int firstVisible = getFirstVisiblePosition();
        int lastVisible = getLastVisiblePosition();
        int startPoint = firstVisible;
        int endPoint = lastVisible;

        // The buffer keeps mMaxThumbnails items centred on the visible range. Example: visible
        // 100..119 with a limit of 480 gives 19 visible, 461 outside, 230 on each side, so 0..349
        // after clamping at the top.
        int totalVisible = lastVisible - firstVisible;
        int totalOutBound = mMaxThumbnails - totalVisible;

        startPoint -= totalOutBound / 2;
        endPoint += totalOutBound / 2;

        // tries get more upper thumbnail if startPoint < 0 otherwise, tries get more lower thumbnail if endPoint >
        // getCount().
        if (startPoint < 0) {
            // Start point must be 0.
            startPoint = 0;
            // calculate the delta outbound before up start point.
            int detal = startPoint + firstVisible;
            // calculate the new point.
            endPoint = lastVisible + (totalOutBound - detal);

            // Make sure the new point is valid.
            if (endPoint >= getCount()) {
                endPoint = getCount() - 1;
            }
        }
        // Same shift in the other direction when the window runs past the last item, with the
        // start clamped at 0.
        if (endPoint >= getCount()) {
            // End point must be getCount() -1.
            endPoint = getCount() - 1;
            // calculate the delta outbound before down end point.
            int detal = endPoint - lastVisible;
            // calculate the new point.
            startPoint = firstVisible - (totalOutBound - detal);
            // Make sure the new point is valid.
            if (startPoint < 0) {
                startPoint = 0;
            }
        }

        // Make sure the showing area is stay in buffering areas.
        if (startPoint > firstVisible) {
            startPoint = firstVisible;
        }
        if (endPoint < lastVisible) {
            endPoint = lastVisible;
        }

        tmp[0] = startPoint;
        tmp[1] = endPoint;

        return tmp;
    }

    /**
     * Stop loading threads.
     */
    protected void stopLoadingThumbnails() {
        Log.d(TAG, "stopLoadingThread, kick pause at mCurrentIndex= " + mCurrentIndex);
        // Both the activity flag and the task flag are set, because the loops poll mIsStop while
        // doInBackground checks the task's own flag.
        this.mIsStop = true;
        if (mHandlerThumbnailLoadingLate != null) {
            mHandlerThumbnailLoadingLate.removeMessages(1999);
        }
        if (mLoadingTask != null) {
            mLoadingTask.stop();
            mLoadingTask.cancel(true);
        }
        // The cancel callback is passed the index last loaded, which is -1 if nothing has loaded
        // yet.
        onCancelLoadingThumbnail(mCurrentIndex);
    }

    /**
     * Start loading all thumbnails with default delay {@link #DELAY_LOAD_THUMB_DEFAULT}.
     */
    protected void startLoadingThumbnailsWithDefaultDelay() {
        Log.d(TAG, "startLoadingThumbnailsWithDefaultDelay now");
        startLoadingThumbnails(DELAY_LOAD_THUMB_DEFAULT);
    }

    /**
     * Start loading all thumbnails now.
     */
    protected void startLoadingThumbnails() {
        startLoadingThumbnails(0);
    }

    /**
     * Start loading all thumbnails after the given delay.<br>
     * Any running loading is stopped first, and a new loading task is created when the delay elapses.
     * @param delayInMiliseconds delayInMiliseconds .
     */
    protected void startLoadingThumbnails(final long delayInMiliseconds) {
        // Every start first stops the current work and drops any pending delayed start, so
        // repeated calls leave at most one scheduled start.
        stopLoadingThumbnails();
        if (mHandlerThumbnailLoadingLate != null) {
            mHandlerThumbnailLoadingLate.removeMessages(1999);
        }

        Log.d(TAG, "startLoadingThumbnailsLate delay=" + delayInMiliseconds);
        // Start loading thumbnail again.
        if (mHandlerThumbnailLoadingLate == null) {
            // The Handler is created on first use on the calling thread, which is expected to be
            // the UI thread, so kickLoadingThumbnails runs there.
            mHandlerThumbnailLoadingLate = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    switch (msg.what) {
                    case 1999: // delayed start of thumbnail loading
                        kickLoadingThumbnails();
                        break;
                    default:
                        break;
                    }
                }
            };
        }

        // Message 1999 is the only message this handler acts on.
        mHandlerThumbnailLoadingLate.sendEmptyMessageDelayed(1999, delayInMiliseconds);
    }

    /**
     * Load thumbnails within showing area and outside showing area also.
     * @throws Exception exception if error.
     */
    private synchronized void loadThumbnails() throws Exception {
        if (getCount() > 0) {
            int firstVisible = getFirstVisiblePosition();
            int lastVisible = getLastVisiblePosition();

            // getFirstVisiblePosition() can return -1.
            if (firstVisible < 0) {
                // A negative visible position is clamped to 0, so at least item 0 is attempted.
                firstVisible = 0;
            }

            if (lastVisible < 0) {
                lastVisible = 0;
            }

            loadThumbnailsInsideView(firstVisible, lastVisible);
            // The visible items are loaded first, and only then the buffer around them.
            if (!isLoadingStopped()) {
                loadThumbnailsOutsideView();
                // Called when buffering completes, to set the stop flag and report cancellation at
                // the last index; a cancelled task leaves the flag to the task that replaced it.
                if (!isLoadingStopped()) {
                    this.mIsStop = true;
                    onCancelLoadingThumbnail(mCurrentIndex);
                }
            } else {
                Log.w(TAG, "STOP thread (break in loadThumbnails()).");
            }
        }
    }

    /**
     * Load thumbnails that is placed outside showing area.
     */
    protected void loadThumbnailsOutsideView() {
        // The progress bar is turned off here only when a stop breaks the loop; normal completion
        // leaves it to onPostExecute.
        showProgressBar(true);
        int[] tmp = getStartEndPositionInBufferingArea();
        boolean isUp = false;
        boolean isDown = false;
        int count = 1;
        int startPoint = tmp[0];
        int endPoint = tmp[1];
        int index = 0;
        int firstVisible = getFirstVisiblePosition();
        int lastVisible = getLastVisiblePosition();

        // getFirstVisiblePosition() can return -1.
        if (firstVisible < 0) {
            firstVisible = 0;
        }

        if (lastVisible < 0) {
            lastVisible = 0;
        }
        Log.d(TAG, "loadThumbnailsOutsideView -> startPoint=" + startPoint + ",endPoint=" + endPoint);

        // Load thumbnails from the edges of the screen outward, alternating up and down.
        while (true) {
            // Items are loaded alternately one above and one below the visible range, growing
            // outward. The loop ends when both sides pass the buffer limits.
            if (isUp && isDown) {
                break;
            }
            index = firstVisible - count;
            if (isLoadingStopped()) {
                Log.w(TAG, "PAUSE thread (break in while).index=" + index);

                showProgressBar(false);
                break;
            }
            if (index >= startPoint) {
                loadThumbnail(index);
            } else {
                isUp = true;
            }

            index = lastVisible + count;
            if (isLoadingStopped()) {
                Log.w(TAG, "PAUSE thread (break in while).index=" + index);

                showProgressBar(false);
                break;
            }
            if (index <= endPoint) {
                loadThumbnail(index);
            } else {
                isDown = true;
            }

            count++;
        }
    }

    /**
     * Load thumbnails that is placed between startIndex and endIndex.
     * @param startIndex start Index.
     * @param endIndex end index.
     */
    protected void loadThumbnailsInsideView(final int startIndex, final int endIndex) {
        Log.d(TAG, "loadThumbnailsInsideView -> firstVisible=" + startIndex + ",lastVisible=" + endIndex);
        showProgressBar(true);
        for (int i = startIndex; i <= endIndex; i++) {
            if (isLoadingStopped()) {
                Log.w(TAG, "PAUSE thread (break in random for).index=" + i);
                showProgressBar(false);
                return;
            }
            loadThumbnail(i);
        }
        showProgressBar(false);
    }

    /**
     * Load thumbnail at index position.
     * @param index position of thumbnail.
     */
    protected void loadThumbnail(final int index) {
        // Items that are null are skipped, and items already in LOAD_OK are not loaded again.
        if (getItem(index) == null) {
            Log.w(TAG, "item at pos=" + index + ", is null, skip.");
        } else if (getThumbnailState(index) != EThumbnailState.LOAD_OK) {
            if (getThumbnailState(index) == EThumbnailState.PROCESSING) {
                // Busy-waits on this background thread until another loader leaves PROCESSING. If
                // the state is not LOAD_OK after that, the item is loaded again here.
                while (getThumbnailState(index) == EThumbnailState.PROCESSING) {
                    // Wait for other thread loading it.
                }
                if (getThumbnailState(index) == EThumbnailState.LOAD_OK) {
                    return;
                }
            }
            // The pre and finish callbacks are posted to the UI thread, while onLoadingThumbnail
            // itself runs on the calling background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPreLoadingThumbnail(index);
                }
            });

            this.mCurrentIndex = index;
            onLoadingThumbnail(index);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFinishLoadingThumbnail(index);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopLoadingThumbnails();

        // Release memory with too many pictures.
        clearThumbnailsOutsideView();
    }

    /*-------------------------------------------------------
     * Clearing thumbnails methods.
     *-------------------------------------------------------*/

    /**
     * Clear thumbnails that stand at the index position from and to.
     * @param from index position of clear from.
     * @param to index position of clear to.
     */
    protected void clearThumbnailsOutOf(final int from, final int to) {
        Log.d(TAG, "clearThumbnails ->START, keep items from = " + from + ", to = " + to + ", buffer size=" + (to
                - from + 1));
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            // Every index outside from..to inclusive is cleared; a range of -1..-1 clears all
            // items.
            if (i < from || i > to) {
                clearThumbnailAtIndex(i);
                count++;
            }
        }
        Log.d(TAG, "clearThumbnails ->END, total thumbnails are removed=" + count);
    }

    /**
     * Clear all thumbnails.
     */
    protected void clearAllThumbnails() {
        Log.d(TAG, "clear all thumbnails...");
        clearThumbnailsOutOf(-1, -1);
    }

    /**
     * Clear thumbnails that do not show on Viewport.
     */
    protected void clearThumbnailsOutsideView() {
        int firstVisible = getFirstVisiblePosition();
        int lastVisible = getLastVisiblePosition();

        // Keeps only the visible range, so the whole off-screen buffer is dropped on pause or low
        // memory.
        clearThumbnailsOutOf(firstVisible, lastVisible);
    }

    /**
     * Check position has in the showing Viewport.
     * @param index index position of ajust.
     * @return true - within Viewport. false - does not within Viewport.
     */
    protected boolean checkIndexInShowingArea(int index) {
        int firstVisible = getFirstVisiblePosition();
        int lastVisible = getLastVisiblePosition();

        return index <= lastVisible && index >= firstVisible;
    }

    /** Create loading thread. */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {
        /** Stop flag. */
        private boolean isStop = false;

        /**
         * Constructor.
         */
        public LoadingTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(true);
        }

        /**
         * Stop thread.
         */
        public void stop() {
            this.isStop = true;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(final Void... params) {
            // If the task was stopped or cancelled before it started, it does nothing.
            if (!isStop && !mIsStop && !this.isCancelled()) {
                try {
                    // Raised to foreground priority so that thumbnails appear promptly after
                    // scrolling stops.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                    // Old thumbnails are freed before new ones are loaded, to stay within the
                    // buffer limit.
                    clearOldThumbnails();
                    synchronized (ActivityAlbumThumbnailsLoading.this) {
                        mRunningTask = this;
                        try {
                            loadThumbnails();
                        } finally {
                            mRunningTask = null;
                        }
                    }
                } catch (Exception e) {
                    // Any error from loading is logged and ends this run; loading resumes on the
                    // next idle or resume.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            showProgressBar(false);
        }
    }

    /**
     * Get index position of last showing item on Viewport.
     * @return index of item's position.
     */
    protected abstract int getLastVisiblePosition();

    /**
     * Get index position of first showing item on Viewport.
     * @return index of item's position.
     */
    protected abstract int getFirstVisiblePosition();

    /**
     * Get current state of thumbnail.
     * @param position index of thumbnail position.
     * @return current state of thumbnail.
     * @see com.soldarix.lib.data.EThumbnailState
     */
    protected abstract EThumbnailState getThumbnailState(int position);

    /**
     * Get the count of thumbnail. Including Folder, video, photo, ...
     * @return count of thumbnails.
     */
    protected abstract int getCount();

    /**
     * Clear thumbnail at own position.
     * @param position position of item that thumbnail used.
     */
    protected abstract void clearThumbnailAtIndex(int position);

    /**
     * Callback when every time start loading thumbnail.
     * @param position position of thumbnail will load.
     */
    protected abstract void onPreLoadingThumbnail(int position);

    /**
     * Loading and create new thumbnail.
     * @param position position of thumnail will load.
     */
    protected abstract void onLoadingThumbnail(int position);

    /**
     * Callback when every time finish loading thumbnail.
     * @param position position of thumbnail already loaded.
     */
    protected abstract void onFinishLoadingThumbnail(int position);

    /**
     * Callback when loading thumbnail is canceled.
     * @param position position of thumbnail already canceled.
     */
    protected abstract void onCancelLoadingThumbnail(int position);

    /**
     * Get item at index position.
     * @param index position of item.
     * @return item at position, or null if there is none.
     */
    protected abstract Object getItem(int index);

    @Override
    protected boolean isTherePhotosForSlideshow() {
        return false;
    }

    @Override
    protected void onRefreshEvent() {

    }

    @Override
    protected void onStartSlideshow() {

    }

    @Override
    protected void onSearchEvent() {

    }

}
