/*
 * Lists photo albums in a grid and fills each album cell with a small stack of framed, rotated
 * thumbnails. onCreate builds the grid and adapter. loadAlbumList then runs the subclass's
 * onLoadAlbumList on a background AsyncTask, and mHandler's message codes switch the screen
 * between the grid, the empty-album text and error dialogs; MSG_LOAD_FINISH starts thumbnail
 * loading. The inherited loading logic calls back into getItem, getThumbnailState and
 * onLoadingThumbnail, which decodes up to four images per album through loadThumbnails and
 * createThumbnail and records each album's EThumbnailState. Lifecycle, back-key and configuration
 * callbacks stop, restart or clear that loading, and subclasses supply the album source, album
 * IDs, the selection action and the placeholder image.
 */
package jp.co.zallanor.yubee.management;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.RecycleUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * activity class for PhotoAlbumActivity screen<br>
 * 
 */
public abstract class PhotoAlbumActivity extends ActivityAlbumThumbnailsLoading implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

    private static final String TAG = "PhotoAlbumActivity";

    /**
     * What codes read by mHandler; every case hides the main progress dialog and chooses whether
     * the grid or the no-album text is shown.
     */
    protected static final int MSG_LOAD_FINISH = 0;

    protected static final int MSG_NO_DATA = 1;

    protected static final int MSG_ALBUM_DELETED = 2;

    protected static final int CONNECTION_ERROR = 3;

    protected static final int MSG_ACCOUNT_INVALID = 4;


    /** Photo Album Adapter. */
    protected PhotoAlbumAdapter mPhotoAlbumAdapter;

    /**
     * Set to true in onCreate and cleared on the first onPause.
     */
    private boolean mIsThefirstTime = true;

    /**
     * the album that user selects
     */
    protected PhotoAlbumInfo mSelectedAlbum;

    /** Photo Album Grid View. */
    private GridView mPhotoAlbumGridView;

    /** refer to onPause(). */
    protected boolean mIsPaused = false;

    /**
     * handler for the operations about images is capable of switching a
     * message which has been sent.
     */
    protected Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, so messages run on the looper of the
        // thread that constructs the activity; that thread is normally the UI thread, which lets
        // the cases touch views directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Loading finished: show the grid, start filling thumbnails for the visible
                // albums, and redraw the cells with whatever data is already present.
                case MSG_LOAD_FINISH:
                    showProgressDlg(false);
                    setupNoAlbumView(false);
                    loadThumbnailsThread();
                    notifyDataChanged();
                    break;
                case MSG_NO_DATA:
                    setupNoAlbumView(true);
                    showProgressDlg(false);
                    break;
                // The grid stays visible here, unlike the no-data and error cases, and only a
                // toast reports the missing album.
                case MSG_ALBUM_DELETED:
                    setupNoAlbumView(false);
                    showProgressDlg(false);
                    Toast.makeText(PhotoAlbumActivity.this.getBaseContext(),
                            PhotoAlbumActivity.this.getString(R.string.msg_album_not_exits),
                            Toast.LENGTH_LONG).show();
                    break;
                case CONNECTION_ERROR:
                    setupNoAlbumView(true);
                    showProgressDlg(false);
                    createAbnormalDialog(getString(R.string.title_error),
                            getString(R.string.msg_network_error));
                    break;
                case MSG_ACCOUNT_INVALID:
                    setupNoAlbumView(true);
                    showProgressDlg(false);
                    createAbnormalDialog(getString(R.string.title_error),
                            getString(R.string.msg_acoount_invalid));
                    break;
                default:
                    break;
            }
            // Runs after every message, including unknown codes, so a search dialog shown by
            // searchAlbumList is always dismissed once any result arrives.
            showSearchProgessDlg(false);
            startCheckingSlideshowTab();
        }
    };

    private ProgressDialog mSearchDialog = null;

    /**
     * index of album user clicks on the screen
     */
    protected int onItemClickPos = -1;

    /** TextView which is appeared when there is no albums. */
    protected TextView mTextViewNoAlbum;



    /**
     * set up UI for when there is no album.
     * 
     * @param isNoAlbum . True if there is no album, otherwise false.
     */
    protected void setupNoAlbumView(boolean isNoAlbum) {
        // When the layout has no no-album TextView, neither view's visibility is changed.
        if (mTextViewNoAlbum != null) {
            if (isNoAlbum) {
                mTextViewNoAlbum.setVisibility(View.VISIBLE);
                mPhotoAlbumGridView.setVisibility(View.GONE);
            } else {
                mTextViewNoAlbum.setVisibility(View.GONE);
                mPhotoAlbumGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        // requestWindowFeature must run before setContentView, so the title bar choice from
        // isEnableTitleBar is applied first.
        if (!isEnableTitleBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mIsThefirstTime = true;

        super.onCreate(savedInstanceState);

        ThemeController.applySharedTheme(this);

        setContentView(R.layout.photo_album_layout);

        // The order matters: updateLayout and loadAlbumList both use the adapter and grid that
        // setupView creates.
        setupView();

        updateLayout(getResources().getConfiguration().orientation);

        loadAlbumList();
    }

    private void setupView() {
        mTextViewNoAlbum = (TextView) findViewById(R.id.no_albums);
        mPhotoAlbumGridView = (GridView) findViewById(R.id.photo_album_grid_view);

        mPhotoAlbumGridView.setOnItemClickListener(this);
        mPhotoAlbumGridView.setOnItemLongClickListener(this);
        mPhotoAlbumGridView.setOnScrollListener(this);

        // Forwards every touch to the activity's onTouchEvent, where taps are handled, and returns
        // false so the grid still processes the event for scrolling and its own click handling.
        mPhotoAlbumGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }

        });

        // Registers this activity as the grid's context menu listener; onItemLongClick records the
        // pressed album beforehand.
        mPhotoAlbumGridView.setOnCreateContextMenuListener(this);

        mPhotoAlbumAdapter = new PhotoAlbumAdapter(this);
        // load album list adapter.
        mPhotoAlbumGridView.setAdapter(mPhotoAlbumAdapter);
    }
    
    @Override
    protected void onSingleTapUpEvent(MotionEvent event) {
        super.onSingleTapUpEvent(event);
        // pointToPosition gives the adapter index under the tap, or -1 when no cell is there; the
        // same value is passed as position and id to onItemClick.
        if (!mIsStop) {
            stopLoadingThumbnails();
            int pos = mPhotoAlbumGridView.pointToPosition((int) event.getX(), (int) event.getY());
            Log.d(TAG, "onSingleTapUpEvent pos  = " + pos);
            onItemClick(mPhotoAlbumGridView, mPhotoAlbumGridView.getChildAt(pos), pos, pos);
        }
    }

    private void loadThumbnailsThread() {
        Log.d(TAG, "load All Thumbnail->START");
        showProgressBar(true);
        // Shows the progress bar, then hands off to the inherited loader, using the same 300
        // argument as the resume and configuration paths.
        startLoadingThumbnails(300);
    }

    /**
     * Synchronized so two callers cannot release the adapter's bitmaps at the same time.
     */
    private synchronized void freeMemories() {
        Log.w(TAG, "start free memories now");
        
        if (mPhotoAlbumAdapter != null) {
            mPhotoAlbumAdapter.freeMemories();
        }
        
        Log.w(TAG, "Free memories finished");
    }

    /**
     * load thumbnails for this photo album and add that to album information
     * 
     * @param photoAlbumInfo photo album info to be loaded thumbnail
     * @return true if load success
     */
    protected boolean loadThumbnails(PhotoAlbumInfo photoAlbumInfo) {
        Log.d(TAG, "--> loadThumbnails(PhotoAlbumInfo photoAlbumInfo)");
        if (photoAlbumInfo == null) {
            return false;
        }
        // Runs once per album through onLoadingThumbnail; returns false only for a null album, and
        // true in every other case, even when single images fail or the activity is destroyed
        // midway.
        showProgressBar(true);
        ArrayList<String> thumbnailsPath = photoAlbumInfo.getThumbnailsPath();
        ArrayList<Drawable> thumbnails = photoAlbumInfo.getThumbnails();
        // Missing thumbnail lists are created and stored on the album, so the decoded drawables
        // below are appended to the album's own list.
        if (thumbnails == null) {
            thumbnails = new ArrayList<Drawable>();
            photoAlbumInfo.setThumbnails(thumbnails);
        }

        // An album with no thumbnail paths gets one placeholder from the subclass's
        // getThumbnailForAlbumNoItem and counts as loaded.
        if (thumbnailsPath == null || thumbnailsPath.size() <= 0) {
            Log.e(TAG, "thumbnail path is null of album " + photoAlbumInfo.getAlbumName());
            Drawable unavailableThumbnail = getThumbnailForAlbumNoItem();
            thumbnails.add(unavailableThumbnail);
            notifyDataChanged();
            return true;
        }

        int size = thumbnailsPath.size();
        Log.d(TAG, "start loading thumbnails of " + photoAlbumInfo.getAlbumName() + " with number thumbs " + size);

        // Uses at most the first four paths, taken from the last index down to 0, so index 0 is
        // added last and drawn on top. Example: 2 paths give i = 1, then 0; 7 paths give i = 3, 2,
        // 1, 0.
        for (int i = (size < 4) ? size - 1 : 3; i >= 0; i--) {
            Bitmap temp = null;
            if (i >= thumbnailsPath.size()) {
                Log.w(TAG, "i = " + i + ", larger than size=" + thumbnailsPath.size());
                thumbnails.add(new ColorDrawable(Color.BLUE));
            } else {
                try {
                    // Checked both before and after the slow decode so loading stops quickly once
                    // the activity is destroyed; returning true marks the album LOAD_OK with
                    // whatever thumbnails were added so far.
                    if (mIsDestroyed) {
                        Log.w(TAG, "activity is destroyed, stop loading thumbnail in loop now");
                        return true;
                    }
                    String thumbnailPath = thumbnailsPath.get(i);
                    // A null or empty path uses the small unavailable image instead of a network
                    // or file read.
                    if (thumbnailPath == null || thumbnailPath.equals("")) {
                        Drawable unAvaiableThumbnail = ControllerUtil.getUnAvailableThumbnailSmall(this);
                        temp = BitmapUtil.convertDrawableToBitmap(unAvaiableThumbnail);
                    } else {
                        temp = createThumbnail(thumbnailPath);
                    }

                    if (mIsDestroyed) {
                        Log.w(TAG, "activity is destroyed, stop loading thumbnail in loop now");
                        return true;
                    }
                } catch (Exception e) {
                    // Both exceptions and OutOfMemoryError are caught so one bad image does not
                    // end the loop; temp then stays null and the fallback below is used.
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                // a failed load still falls back to the unavailable thumbnail
                try {
                    // A failed decode is replaced by the unavailable image, and real images are
                    // scaled to 160x120 before framing.
                    if (temp == null) {
                        Drawable unAvaiableThumbnail = ControllerUtil.getUnAvailableThumbnailSmall(this);
                        temp = BitmapUtil.convertDrawableToBitmap(unAvaiableThumbnail);
                    } else {
                        temp = BitmapUtil.scaleCorrectlySizeBitmap(temp, 160, 120, true);
                    }

                    // With exactly 2 paths, i = 1 is framed and rotated by -10 and i = 0 by +10,
                    // so the two images fan out. With 1, 3 or 4 paths, every i > 0 uses the
                    // default rotated frame and i = 0 gets a straight frame in front.
                    if (i > 0) {
                        if (size == 2) {
                            Bitmap tempLeft = BitmapUtil.rotateAndFrameBitmap(temp, true, -10f);
                            if (tempLeft != null) {
                                thumbnails.add(new BitmapDrawable(tempLeft));
                            }
                        } else {
                            Bitmap tempRight = BitmapUtil.rotateAndFrameBitmap(temp, true);
                            if (tempRight != null) {
                                thumbnails.add(new BitmapDrawable(tempRight));
                            }
                        }
                    } else {
                        if (size == 2) {
                            Bitmap tempRight = BitmapUtil.rotateAndFrameBitmap(temp, true, 10f);
                            if (tempRight != null) {
                                thumbnails.add(new BitmapDrawable(tempRight));
                            }
                        } else {
                            Bitmap tempFront = BitmapUtil.frameBitmap(temp, true);
                            if (tempFront != null) {
                                thumbnails.add(new BitmapDrawable(tempFront));
                            }
                        }
                    }
                    // Redraws after each image so cells fill in one by one instead of waiting for
                    // the whole album.
                    notifyDataChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Returns null when the path is neither a URL nor a file that passes
     * FileUtils.checkFilePathIsValid, or when any step throws; callers replace null with a
     * placeholder.
     */
    protected Bitmap createThumbnail(String thumbnailPath) {
        Bitmap result = null;
        InputStream thumbnailIS = null;
        try {
            // Detects remote paths by whether the string contains an http, https or rtsp scheme
            // anywhere, not only at its start.
            if (thumbnailPath.contains("http://") || thumbnailPath.contains("https://")
                    || thumbnailPath.contains("rtsp://")) {
                // load thumbnails list of album from Internet.
                URL localURL = new URL(thumbnailPath);
                HttpURLConnection localHttpURLConnection = (HttpURLConnection) localURL
                        .openConnection();
                // A 15-second read timeout keeps a stalled server from blocking the loading thread
                // indefinitely; the stream is decoded at a 160x120 target.
                localHttpURLConnection.setReadTimeout(15 * 1000);
                thumbnailIS = localHttpURLConnection.getInputStream();
                result = ImageOperation.decodeBitmap(thumbnailIS, 160, 160, 160, 120);
            } else if (FileUtils.checkFilePathIsValid(thumbnailPath)) {
                // have been saved to local
                byte[] data = ImageInfoUtil.getThumbnailBytes(thumbnailPath);
                // Uses the bytes from ImageInfoUtil.getThumbnailBytes when it returns data, and
                // otherwise decodes the file at its path with a 160x120 target.
                if (data != null) {
                    result = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    result = ImageOperation.decodeBitmap(thumbnailPath, 160, 120);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, and any error from close is ignored so it cannot
            // replace the result.
            if (null != thumbnailIS) {
                try {
                    thumbnailIS.close();
                } catch (Exception e) {
                }
            }
        }
        return result;

    }

    /**
     * notify to adapter know that data is changed.<br>
     */
    public void notifyDataChanged() {
        // Can be called from any thread: runOnUiThread runs the refresh at once on the UI thread
        // and posts it from other threads, because the adapter must be updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhotoAlbumAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * check title bar of the screen is enable<br>
     * 
     * @return true if it is enable
     */
    protected boolean isEnableTitleBar() {
        // Subclasses override this to keep the title bar; it is read in onCreate before the
        // content view is set.
        return false;
    }

    /**
     * load album list
     */
    protected void loadAlbumList() {
        // The adapter is cleared on the UI thread before the background task starts, so results
        // from an earlier load are not mixed with new ones.
        showProgressDlg(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhotoAlbumAdapter.clear();
            }
        });
        AlbumListLoaderTask task = new AlbumListLoaderTask();
        task.execute();
    }

    /**
     * Each call builds a new, non-cancelable dialog, replacing the reference held in
     * mSearchDialog.
     */
    private void initSearchingProgressDlg() {
        mSearchDialog = new ProgressDialog(this);
        mSearchDialog.setCancelable(false);
        mSearchDialog.setMessage(getString(R.string.searching_title));
    }

    protected void showSearchProgessDlg(final boolean isShow) {
        // Runs on the UI thread. Any dialog already showing is dismissed and a new one is created
        // on every call, so repeated calls never stack dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSearchDialog == null) {
                    initSearchingProgressDlg();
                }

                if (mSearchDialog.isShowing()) {
                    mSearchDialog.dismiss();
                }
                initSearchingProgressDlg();
                if (isShow) {
                    mSearchDialog.show();
                } else {
                    mSearchDialog.dismiss();
                }
            }
        });
    }

    /**
     * Unlike loadAlbumList, this clears the adapter directly on the calling thread and shows the
     * search dialog, which mHandler dismisses after its next message.
     */
    protected void searchAlbumList() {
        showSearchProgessDlg(true);
        mPhotoAlbumAdapter.clear();
        AlbumListLoaderTask task = new AlbumListLoaderTask();
        task.execute();
    }

    /**
     * Loads the album list in the background.
     */
    private class AlbumListLoaderTask extends AsyncTask<Void, Void, Void> {
        /**
         * Calls onLoadAlbumList on the AsyncTask worker thread. The task defines no onPostExecute,
         * so results must reach the UI some other way, such as a message to mHandler.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                Log.d(TAG, "start load album list in Asyn Task");
                onLoadAlbumList();
                showProgressDlg(false);
            }
            return null;
        }

    }

    /**
     * update layout when orientation was changed.
     * 
     * @param orientation . Orientaion status.
     */
    private void updateLayout(int orientation) {
        // Column count and row count come from YubeeUtils for the current screen, and the adapter
        // is told the orientation before both are applied.
        mPhotoAlbumAdapter.updateOrientation(orientation);
        mPhotoAlbumGridView.setNumColumns(YubeeUtils.getNumberColumInAlbumScreen(this));
        mPhotoAlbumAdapter.setNumberRows(YubeeUtils.getNumberRowInAlbumScreen(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The adapter and layout are updated before loading restarts, so thumbnails are loaded for
        // the new visible range.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "==>onConfigurationChanged");
        mPhotoAlbumAdapter.onConfigurationChanged(newConfig);
        updateLayout(newConfig.orientation);

        setupSlideshowBtnSize();
        startLoadingThumbnails(300);
    }

    @Override
    protected boolean onKeyBackEvent() {
        // Marks the screen paused, stops loading and clears every loaded thumbnail before the base
        // class handles the key.
        mIsPaused = true;
        stopLoadingThumbnails();
        clearAllThumbnails();
        return super.onKeyBackEvent();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "==>onPause");
        mIsThefirstTime = false;
        mIsPaused = true;
        super.onPause();

        // Loading is stopped after super.onPause, and mIsPaused is set before it.
        stopLoadingThumbnails();
    }

    @Override
    protected void onPauseRoot() {
        Log.i(TAG, "==>onPauseRoot");
        // Repeats onPause's steps so a paused root screen stops loading thumbnails.
        super.onPauseRoot();
        onPause();
        stopLoadingThumbnails();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "==>onResume");

        mIsPaused = false;
        super.onResume();

        // Only the root screen restarts loading and resizes the slideshow button here;
        // onResumeRoot does the same without the isRoot check.
        if (isRoot()) {
            startLoadingThumbnails(300);
            setupSlideshowBtnSize();
        }
    }

    @Override
    protected void onResumeRoot() {
        Log.i(TAG, "==>onResumeRoot");
        super.onResumeRoot();
        mIsPaused = false;

        startLoadingThumbnails(300);
        setupSlideshowBtnSize();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Adapter bitmaps are freed first, then the view tree is recycled.
        super.onDestroy();
        freeMemories();
        cleanViews();
    }

    protected void cleanViews() {
        // Recycles the whole window's view tree, then frees each grid cell. getChildCount covers
        // only the cells that currently exist, which are the visible ones.
        RecycleUtils.recycle(getWindow().getDecorView());

        int countSmall = mPhotoAlbumGridView.getChildCount();
        for (int i = 0; i < countSmall; i++) {
            View viewSmall = mPhotoAlbumGridView.getChildAt(i);
            if (viewSmall != null) {
                Log.d(TAG, "photo album item view is " + viewSmall);
                if (viewSmall instanceof PhotoAlbumItemView) {
                    ((PhotoAlbumItemView) viewSmall).freeMemories();
                    Log.d(TAG, "cleaned album view at " + i);
                }
            }
        }
        mPhotoAlbumGridView.destroyDrawingCache();
        notifyDataChanged();
    }

    private void setupSlideshowBtnSize() {
        // Only the root screen sizes the slideshow button.
        if (!isRoot()) {
            Log.w(TAG, "setSlideshowIconSize, but I have child, I don't need to do that");
            return;
        }
        // The 500 ms delay on mHandler lets the button be sized after the layout for the current
        // configuration has run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int heightSlideshow = YubeeUtils.getHeightOfSlideshowBtn(PhotoAlbumActivity.this);
                setSlideshowBtnSize(LayoutParams.WRAP_CONTENT, heightSlideshow);
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.d(TAG, "onItemClick pos=" + position);
        // The position is stored before the subclass's actionSelectAlbum runs, and loading stops
        // so it does not run alongside the selection.
        this.onItemClickPos = position;
        stopLoadingThumbnails();
        actionSelectAlbum(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemLongClick pos=" + position);
        // Stores the pressed album for the context menu. Returning false leaves the event
        // unconsumed, so the grid goes on to open the context menu registered in setupView.
        mSelectedAlbum = (PhotoAlbumInfo) mPhotoAlbumAdapter.getItem(position);
        return false;
    }

    /**
     * check there is a photo existed in list album
     * 
     * @return true if there is a photo existed in list album
     */
    public boolean isTherePhotoExisted() {
        // Returns true at the first album with a positive photo count; with no adapter or no
        // albums it returns false.
        if (mPhotoAlbumAdapter != null) {
            int size = mPhotoAlbumAdapter.getCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    PhotoAlbumInfo photoAlbum = (PhotoAlbumInfo) mPhotoAlbumAdapter.getItem(i);
                    int countPhotos = photoAlbum.getCount();
                    if (countPhotos > 0) {
                        Log.d(TAG, "isTherePhotoExisted???=> yes, album:" + photoAlbum.getAlbumName() + ", have count="
                                + countPhotos);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * check if there are photos in the album with the given ID
     * 
     * @param albumID . The album ID.
     * @return true if there are photos.
     */
    public boolean isTherePhotoInAlbum(String albumID) {
        // A null or empty ID, or an empty list, gives false without searching.
        if (albumID == null || albumID.equals("") || mPhotoAlbumAdapter == null
                || mPhotoAlbumAdapter.getCount() <= 0) {
            return false;
        }

        int size = mPhotoAlbumAdapter.getCount();
        for (int i = 0; i < size; i++) {
            PhotoAlbumInfo photoAlbum = (PhotoAlbumInfo) mPhotoAlbumAdapter.getItem(i);
            String id = getAlbumID(photoAlbum);
            // Only the first album whose subclass-provided ID matches is checked; its count alone
            // decides the result, and any later album with the same ID is ignored.
            if (id != null && !id.equals("") && id.equals(albumID)) {
                int countPhotos = photoAlbum.getCount();
                return (countPhotos > 0);
            }
        }
        return false;
    }

    @Override
    public boolean isTherePhotosForSlideshow() {
        // Slideshow is offered when any album has at least one photo.
        return isTherePhotoExisted();
    }

    /**
     * create an error dialog.
     * 
     * @param title String title.
     * @param message String messager.
     */
    public void createAbnormalDialog(String title, String message) {
        Log.d(TAG, "createAbnormalDialog");
        // Hides the main progress dialog first, so the error is not shown under a spinner.
        showProgressDlg(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // A null title leaves the dialog without a title; the message is always set.
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        if (alertDialog.isShowing() == false) {
            // A dialog is not shown once the activity is destroyed, since mIsDestroyed is set by
            // then.
            if (mIsDestroyed) {
                Log.e(TAG, "activity is destroyed, don't show dialog");
            } else {
                alertDialog.show();
            }
        }
    }

    // ////////////////////////////////////////////////////////////
    // ///// METHODS FOR LOADING THUMBNAILS //////////////////////
    // ////////////////////////////////////////////////////////////

    /**
     * clear the thumbnails of the album at the given index
     */
    @Override
    protected void clearThumbnailAtIndex(int index) {
        // Delegates to PhotoAlbumInfo.clean for the album at this adapter index.
        PhotoAlbumInfo album = (PhotoAlbumInfo) getItem(index);
        album.clean();
    }

    @Override
    protected int getCount() {
        // Reports 0 before the adapter exists, so the loader sees an empty list.
        return (mPhotoAlbumAdapter == null) ? 0 : mPhotoAlbumAdapter.getCount();
    }

    @Override
    protected int getFirstVisiblePosition() {
        int pos = mPhotoAlbumGridView.getFirstVisiblePosition();
       return pos;
    }

    @Override
    protected int getLastVisiblePosition() {
        int pos = mPhotoAlbumGridView.getLastVisiblePosition();
        Log.d(TAG, "-->getLastVisible :" + pos);
        return pos;
    }

    @Override
    protected void onCancelLoadingThumbnail(int index) {

    }

    @Override
    protected void onFinishLoadingThumbnail(int index) {

    }

    /**
     * Called by the inherited loader for one album index. It marks the album PROCESSING, then
     * LOAD_OK when loadThumbnails returns true, otherwise LOAD_FAIL. An exception from
     * loadThumbnails is printed and leads to LOAD_FAIL.
     */
    @Override
    protected void onLoadingThumbnail(int index) {
        Log.d(TAG, "--> load the thumnail at this index " + index);
        boolean resultFlag = false;
        PhotoAlbumInfo album = (PhotoAlbumInfo) getItem(index);
            
        try {
            album.setThumbnailState(EThumbnailState.PROCESSING);
            resultFlag = loadThumbnails(album);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultFlag) {
            album.setThumbnailState(EThumbnailState.LOAD_OK);
        } else if (album != null) {
            album.setThumbnailState(EThumbnailState.LOAD_FAIL);
        }
        Log.d(TAG, "--> the result of loading thumnail is " + resultFlag);
    }

    @Override
    protected Object getItem(int index) {
        // Returns null for a missing adapter or for an index outside 0 to getCount() - 1, such as
        // the -1 that grid position lookups can produce.
        return (mPhotoAlbumAdapter == null || index >= getCount() || index < 0) ? null 
                : mPhotoAlbumAdapter.getItem(index);
    }

    @Override
    protected EThumbnailState getThumbnailState(int index) {
        PhotoAlbumInfo album = (PhotoAlbumInfo) getItem(index);
        // The state is read directly from the album returned by getItem, so callers pass an index
        // within the adapter's range.
        EThumbnailState state = album.getThumbnailState();
        return state;
    }

    /**
     * handle action for event when user select an album in list
     * 
     * @param pos index of album user selects
     */
    protected abstract void actionSelectAlbum(int pos);

    /**
     * get album id of a photo album info
     * 
     * @param photoAlbum . The photoAlbumInfo.
     * @return albumId if it existed.
     */
    protected abstract String getAlbumID(PhotoAlbumInfo photoAlbum);

    /**
     * get bitmap used for an album what does not have any photo yet<br>
     * 
     * @return Drawable .
     */
    protected abstract Drawable getThumbnailForAlbumNoItem();

    /**
     * Runs on the AsyncTask worker thread through AlbumListLoaderTask and fills the adapter with
     * albums for this screen.
     */
    protected abstract void onLoadAlbumList();

    @Override
    protected abstract void onPreLoadingThumbnail(int index);

    @Override
    protected abstract void onRefreshEvent();

    @Override
    protected abstract void onSearchEvent();

    @Override
    protected abstract void onStartSlideshow();
}
