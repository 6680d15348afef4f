package jp.co.zallanor.yubee.management;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * Splits thumbnail loading in two. Small thumbnails use the superclass loader; large ones are
 * loaded in a window of indexes around the selected item, on a separate task.
 */
public abstract class PhotoDetailThumnailsLoading extends
		ActivityThumbnailsLoading {

	private static final String TAG = "PhotoDetailActivity";

	private volatile boolean mIsStopLarge;

	private volatile int mLargeLoadGeneration;

	private static final long DELAY_LOAD_THUMB_LARGE_DEFAULT = 350;

	private static final long DELAY_LOAD_THUMB_SMALL_DEFAULT = 300;

	private Handler mHandlerThumbnailLoadingLate;

	private int mCurrentLoadingThumbnailLargeIndex = -1;

	private static final int THUMBNAIL_LARGE_BUFFER_SIZE_TABLET = 1;
	private static final int THUMBNAIL_LARGE_BUFFER_SIZE_SMATPHONE = 2;

	private static final int THUMBNAIL_SMALL_BUFFER_SIZE_TABLET = 12;
	private static final int THUMBNAIL_SMALL_BUFFER_SIZE_SMATPHONE = 12;

	/**
	 * Number of large thumbnails kept around the selection; subclasses may override it after
	 * onCreate, as the server detail screen does with 3.
	 */
	private int mBufferSizeForLargeThumbs = 1;

	private LoadingTask mLoadingTask = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		int bufferSizeForLargeThumbs;
		int bufferSizeForSmallThumbs;
		boolean isTablet;

		YubeeUtils.EDeviceType eDevice = YubeeUtils.getDeviceType(this);
		if (eDevice == YubeeUtils.EDeviceType.TABLET) {
			isTablet = true;
		} else {
			isTablet = false;
		}

		if (isTablet == true) {
			bufferSizeForLargeThumbs = THUMBNAIL_LARGE_BUFFER_SIZE_TABLET;
			bufferSizeForSmallThumbs = THUMBNAIL_SMALL_BUFFER_SIZE_TABLET;
		} else {
			bufferSizeForLargeThumbs = THUMBNAIL_LARGE_BUFFER_SIZE_SMATPHONE;
			bufferSizeForSmallThumbs = THUMBNAIL_SMALL_BUFFER_SIZE_SMATPHONE;
		}
		setBufferSize(bufferSizeForSmallThumbs);
		setBufferSizeForLargeThumbnail(bufferSizeForLargeThumbs);
	}

	protected void setBufferSizeForLargeThumbnail(int size) {
		mBufferSizeForLargeThumbs = size;
	}

	@Override
	protected void startLoadingThumbnailsWithDefaultDelay() {
		startLoadingThumbnailsSmallDelay();
		startLoadingThumbnailsLargeDelay();
	}
	
	@Override
	protected void startLoadingThumbnails(long miliSecond) {
		startLoadingThumbnailsSmallDelay(miliSecond);
		startLoadingThumbnailsLargeDelay(miliSecond);
	}

	// ===================Small Thumbnail====================

	protected void startLoadingThumbnailsSmallDelay() {
		startLoadingThumbnailsSmallDelay(DELAY_LOAD_THUMB_SMALL_DEFAULT);
	}

	protected void startLoadingThumbnailsSmallDelay(long msec) {
		super.startLoadingThumbnails(msec);
	}

	// ===================Large Thumbnail====================

	protected void startLoadingThumbnailsLarge() {
		final int delay = 0;
		startLoadingThumbnailsLargeDelay(delay);
	}

	protected void startLoadingThumbnailsLargeDelay() {
		
		startLoadingThumbnailsLargeDelay(DELAY_LOAD_THUMB_LARGE_DEFAULT);
	}

	/**
	 * Every call stops current loading and drops any pending message 289, so only the latest
	 * request fires after msec milliseconds.
	 */
	protected void startLoadingThumbnailsLargeDelay(long msec) {
		stopLoadingThumbnails();

		if (mHandlerThumbnailLoadingLate != null) {
			mHandlerThumbnailLoadingLate
					.removeMessages(289);
		}
		Log.d(TAG, "startLoadingThumbnailsLargeDelay delay=" + msec);
		if (mHandlerThumbnailLoadingLate == null) {

			mHandlerThumbnailLoadingLate = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case 289:

						kickLoadingThumbnailsLarge();
						break;

					default:
						break;
					}
				}
			};

		}
		mHandlerThumbnailLoadingLate.sendEmptyMessageDelayed(
                289, msec);
	}

	/**
	 * Runs on the LoadingTask worker thread. It frees large thumbnails outside the window before
	 * loading the ones inside it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {

				// -2 is a slightly raised priority, above the background default for this worker.
				android.os.Process.setThreadPriority(-2);

				clearOldThumbnailsLarge();
				loadThumbnailsLarge();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showProgressBar(false);
		}
	};

	private void kickLoadingThumbnailsLarge() {

		// With no items, no task is started.
		if (getCount() > 0) {
			mLargeLoadGeneration++;
			mIsStopLarge = false;
			if(mLoadingTask != null){
				// Only one LoadingTask is kept; the older one is cancelled before the new one is
				// created.
				mLoadingTask.cancel(true);
			}
			mLoadingTask = new LoadingTask();
			mLoadingTask.execute();
		}
	}

	protected void clearOldThumbnailsLarge() {

		int[] indexs = getStartEndIndexInThumbnailLargeBuffer();

		final int startBufferIndex = indexs[0];
		final int endBufferIndex = indexs[1];

		clearThumbnailsLargeOutOf(startBufferIndex, endBufferIndex);
	}

	/*
	 * Get start index and end index in large thumbnail buffer <br> [0] -
	 * startIndex, [1] - endIndex
	 */
	protected int[] getStartEndIndexInThumbnailLargeBuffer() {

		int selectedIndex = getSelectedIndex();
		final int count = getCount();

		final int bufferSize = mBufferSizeForLargeThumbs;
		int[] tmp = new int[2];
		// For a selection of 5, 10 items and a buffer of 3: left=4, right=6. For a selection of 0:
		// left=-1 moves the window to 0..2, keeping its width.
		int leftIndex = selectedIndex - (bufferSize / 2);
		int rightIndex = selectedIndex + (bufferSize / 2);

		// Fix index
		if (leftIndex < 0) {
			rightIndex += Math.abs(leftIndex);
			leftIndex = 0;
			// Check to prevent index out of range
			if (rightIndex >= count) {
				rightIndex = count - 1;
			}
		}
		// For a selection of 9 and 10 items: right=10 shifts the window to 8..9, since left drops
		// by 2 to 8. The result is clamped to 0 when count is smaller than the window.
		if (rightIndex >= count) {
			leftIndex -= (rightIndex - count) + 1;
			rightIndex = count - 1;
			// Check to prevent index out of range
			if (leftIndex < 0) {
				leftIndex = 0;
}
							
				}
		tmp[0] = leftIndex;
		tmp[1] = rightIndex;

		return tmp;
	}

	/**
	 * from and to are inclusive; every index outside them is cleared. count only tallies the
	 * clears that reported success.
	 */
	protected void clearThumbnailsLargeOutOf(int from, int to) {
		Log.d(TAG, "clearThumbnailsLargeOutOf ->START, keep items from = "
				+ from + ", to = " + to + ", buffer size=" + (to - from + 1));
		int count = 0;

		for (int i = 0; i < getCount(); i++) {
			if ((i >= from && i <= to)) {
				continue;
			}

			boolean result = clearThumbnailLargeAtIndex(i);

			if (result == true) {
				count++;
			}
		}

		Log.d(TAG, "clearThumbnailsLargeOutOf ->END, total thumbnails are removed="
				+ count);
	}

	/**
	 * Synchronized, so two overlapping tasks never load large thumbnails at the same time.
	 */
	private synchronized void loadThumbnailsLarge() {
		final int generation = mLargeLoadGeneration;
		final int count = getCount();
		
		if (count <= 0) {
			return;
		}

		final int centerPos = getSelectedIndex();
		// getSelectedIndex() can be out of range, for example -1 before anything is selected, so
		// such a call loads nothing.
		if (centerPos < 0 || centerPos >= count) {
			Log.w(TAG, "selected index is < 0 or > count(" + count
					+ "), cancel loading");
			return;
		}

		
		final int[] indexs = getStartEndIndexInThumbnailLargeBuffer();

		final int firstVisible = indexs[0];
		final int lastVisible = indexs[1];
		Log.d(TAG, "loadThumbnailsLarge -> firstVisible=" + firstVisible
				+ ",lastVisible=" + lastVisible + ",centerPos=" + centerPos);
		
		int index;

		showProgressBar(true);
		boolean endOfLeft = false;
		boolean endOfRight = false;

		// Load outwards from the selected item, alternating left and right
		for (int i = 0; endOfLeft == false || endOfRight == false; i++) {

			// Order of loading for centre 5 and window 4..6 is 5, 4, 6. The selected image is
			// always first, then its neighbours by distance.
			index = centerPos - i;

			if(mIsStopLarge || mIsDestroyed || generation != mLargeLoadGeneration){
					
					Log.w(TAG, "PAUSE thread large (break in while)."
							+ "index=" + index);
					break;
			}
			
			if (index >= firstVisible) {
				Log.d(TAG, "loading thumbnail large left of index="
						+ index);
				loadThumbnailLarge(index);
			} else {
				endOfLeft = true;
			}

			// At i == 0 the right side would repeat the centre, so it is skipped.
			if (i == 0) {
				continue;
			}
			
			index = centerPos + i;

			if(mIsStopLarge || mIsDestroyed || generation != mLargeLoadGeneration){
				
				Log.w(TAG, "PAUSE thread large (break in while)."
						+ "index=" + index);
				break;
		}
			
			if (index <= lastVisible) {
				Log.d(TAG, "loading thumbnail large right of index="
						+ index);

				loadThumbnailLarge(index);
			} else {
				endOfRight = true;
			}

			

		}

		showProgressBar(false);

	}

	/**
	 * Called on the worker thread. The pre and finish callbacks are posted to the UI thread, while
	 * the actual load runs here.
	 */
	protected void loadThumbnailLarge(final int index) {
		Log.d(TAG, "loadThumbnailLarge LARGE start at index =" + index
				+ ",state=" + getThumbnailLargeState(index));
		showProgressBar(true);
		Object item = getItem(index);
		if (item == null) {
			Log.w(TAG, "item at pos=" + index + ", is null, skip.");
			return;
		}

		if (getThumbnailLargeState(index) == EThumbnailState.LOAD_OK) {
			return;
		}

		// Busy-waits, without sleeping, until another loader moves this index out of PROCESSING.
		if (getThumbnailLargeState(index) == EThumbnailState.PROCESSING) {
			// Wait for thumbnail change state
			while (getThumbnailLargeState(index) == EThumbnailState.PROCESSING) {

			}

			if (getThumbnailLargeState(index) == EThumbnailState.LOAD_OK) {
				return;
			}
		}

		runOnUiThread(new Runnable() {
			public void run() {
				onPreLoadingThumbnailLarge(index);
			}
		});

		mCurrentLoadingThumbnailLargeIndex = index;

		onLoadingThumbnailLarge(index);

		Log.d(TAG, "loadThumbnailLarge LARGE finish at " + index);

		runOnUiThread(new Runnable() {
			public void run() {
				
				onFinishLoadingThumbnailLarge(index);
			}
		});
	}

	// ==========================
	// Method Life Cycle
	// ==========================
	@Override
	protected void stopLoadingThumbnails() {
		super.stopLoadingThumbnails();
		// This flag is checked between items in loadThumbnailsLarge, so a running load halts after
		// its current thumbnail.
		mIsStopLarge = true;
		
		if(mLoadingTask != null){
			mLoadingTask.stop();
			mLoadingTask.cancel(true);
		}
	}

	// ==========================
	// END
	// ==========================

	@Override
	protected void cancelLoadingThumbnails() {
		// Asks for cancellation only of items currently in PROCESSING, for both sizes.
		for (int i = 0; i < getCount(); i++) {
			EThumbnailState smallState = getThumbnailSmallState(i);
			if (smallState == EThumbnailState.PROCESSING) {
				Log.w(TAG, "small item i=" + i + ", is processing, cancel now");
				onCancelLoadingThumbnailSmall(i);
			}

			EThumbnailState largeState = getThumbnailLargeState(i);
			if (largeState == EThumbnailState.PROCESSING) {
				Log.w(TAG, "large item i=" + i + ", is processing, cancel now");
				onCancelLoadingThumbnailLarge(i);
			}
		}
	}

	// ==========================
	// Implement Def Method
	// ==========================

	protected EThumbnailState getThumbnailState(int index) {
		return getThumbnailSmallState(index);
	}

	protected void onCancelLoadingThumbnail(int index) {
		onCancelLoadingThumbnailSmall(index);
	}

	protected void onFinishLoadingThumbnail(int index) {
		onFinishLoadingThumbnailSmall(index);
	}

	protected void onLoadingThumbnail(int index) {
		onLoadingThumbnailSmall(index);
	}

	protected void onPreLoadingThumbnail(int index) {
		onPreLoadingThumbnailSmall(index);
	}
	
	@Override
	protected boolean clearThumbnailAtIndex(int index){
		return clearThumbnailSmallAtIndex(index);
	}

	// ==========================
	// Abstract Method - need implement in real class
	// ==========================

	/**
	 * Implement this method to return small thumbnail loading state.
	 * 
	 * @param index
	 * @return EThumbnailState state
	 */
	abstract protected EThumbnailState getThumbnailSmallState(int index);

	/**
	 * Implement this method to return large thumbnail loading state.
	 * 
	 * @param index
	 * @return EThumbnailState state
	 */
	abstract protected EThumbnailState getThumbnailLargeState(int index);

	/**
	 * Implement this method to get selected item's index int real class.
	 */
	abstract protected int getSelectedIndex();

	/**
	 * Implement this method when you need to do some thing to improve display
	 * speed when update small thumbnail, eg: add spinner/progressbar to above
	 * view when loading thumb
	 * 
	 * @param index
	 *            index of item
	 */
	abstract protected void onPreLoadingThumbnailSmall(int index);

	/**
	 * Implement this method to load small thumbnail at index<br>
	 * You don't need to care about if thumbnail is processing or not, just
	 * implement it as same as after load thumwnail, your View will update it's
	 * small thumbnail.
	 * 
	 * @param index
	 */
	abstract protected void onLoadingThumbnailSmall(int index);

	/**
	 * Implement this method to load large thumbnail at index<br>
	 * You don't need to care about if thumbnail is processing or not, just
	 * implement it as same as after load thumwnail, your View will update it's
	 * large thumbnail.
	 * 
	 * @param index
	 */
	abstract protected void onLoadingThumbnailLarge(int index);

	/**
	 * Implement this method to clear small thumbnail at index
	 * 
	 * @param index
	 * @return true if clear successful, false otherwise
	 */
	abstract protected boolean clearThumbnailSmallAtIndex(int index);

	/**
	 * Implement this method to clear large thumbnail at index
	 * 
	 * @param index
	 */
	abstract protected boolean clearThumbnailLargeAtIndex(int index);

	/**
	 * Implement this method to stop load small thumbnail if needed
	 * 
	 * @param index
	 */
	abstract protected void onCancelLoadingThumbnailSmall(int index);

	/**
	 * Implement this method to stop load large thumbnail if needed
	 * 
	 * @param index
	 */
	abstract protected void onCancelLoadingThumbnailLarge(int index);

	/**
	 * Implement this method when you need to do some thing to improve display
	 * speed when update large thumbnail eg: add spinner/progressbar to above view
	 * when loading thumb
	 * 
	 * @param index
	 */
	abstract protected void onPreLoadingThumbnailLarge(int index);

	/**
	 * Implement this method when you need to do some thing to after finish
	 * update small thumbnail eg: remove spinner/progressbar
	 * 
	 * @param index
	 */
	abstract protected void onFinishLoadingThumbnailSmall(int index);

	/**
	 * Implement this method when you need to do some thing to after finish
	 * update large thumbnail eg: remove spinner/progressbar
	 * 
	 * @param index
	 */
	abstract protected void onFinishLoadingThumbnailLarge(int index);

	// ==========================
	// END
	// ==========================
	
	// ==========================
	// AsyncTask
	// ==========================
	private class LoadingTask extends AsyncTask<Void, Void, Void> {
		private boolean isStop = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar(true);
		}
		
		public LoadingTask(){
		}
		
		public void stop(){
			isStop = true;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// A task that was stopped or cancelled before it started skips loading entirely.
			if(isStop == true || mIsStopLarge || this.isCancelled()){
				return null;
			}
			
			runnable.run();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// FINISH progressbar
			showProgressBar(false);
		}
	}

}
