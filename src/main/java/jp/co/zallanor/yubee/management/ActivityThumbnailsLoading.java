/*
 * Loads list thumbnails in the background and leaves item access and the per-item load, cancel and
 * clear work to subclasses through the abstract hooks. A resume, or the list settling to idle,
 * starts a LoadingTask; a resume goes through a delayed Handler message. Scrolling, low memory and
 * destroy stop loading: they set mIsStop, flag and cancel the task, and call
 * onCancelLoadingThumbnail for every item still PROCESSING. Each pass clears thumbnails outside a
 * buffer window around the visible rows, loads the visible rows in random order, then works
 * outward one row above and one below at a time up to the window edges. Passes are serialized on
 * the activity's monitor, and mRunningTask lets isLoadingStopped see whether the running pass was
 * cancelled.
 */
package jp.co.zallanor.yubee.management;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;

import java.util.Random;

public abstract class ActivityThumbnailsLoading extends ActivityTabElementCustome implements AbsListView.OnScrollListener
{
	private static final String TAG = ActivityThumbnailsLoading.class.getSimpleName();
	/**
	 * Default number of items whose thumbnails may stay loaded at once; setBufferSize replaces it
	 * and getStartEndPositionInBufferingArea sizes its window from it.
	 */
	public static final int THUMBNAILS_BUFFER_DEFAULT = 250;

	/**
	 * Delay in milliseconds passed to sendEmptyMessageDelayed when loading restarts on resume.
	 */
	public static final long DELAY_LOAD_THUMB_DEFAULT = 250;
	// Message
	private static final int MSG_LOAD_THUMBNAILS_LATE = 1999;

	private int mMaxThumbnails = THUMBNAILS_BUFFER_DEFAULT;
	/**
	 * Volatile because lifecycle and scroll callbacks write it while the loading loops read it on
	 * the task's worker thread.
	 */
	protected volatile boolean mIsStop = false;
	
	private Handler mHandlerThumbnailLoadingLate; // Thread Handler

	/**
	 * Index last passed to onLoadingThumbnail; it is read only for a log message.
	 */
	private int mCurrentLoadingThumbIndex = -1;
	/**
	 * Most recently started task; kicking a new one cancels this one first.
	 */
	private LoadingTask mLoadingTask = null;
	/**
	 * The task that currently holds the loading lock, or null.
	 */
	private LoadingTask mRunningTask = null;

	/**
	 * Reads mRunningTask into a local once, so a concurrent reset to null between the null check
	 * and isCancelled cannot cause a NullPointerException.
	 */
	protected boolean isLoadingStopped()
	{
		LoadingTask task = mRunningTask;
		return mIsStop || mIsDestroyed || (task != null && task.isCancelled());
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG,"onResume");
		super.onResume();
		// Every resume restarts loading after the default delay, and that restart first stops any
		// pass still in progress.
		startLoadingThumbnailsWithDefaultDelay();
	}

	@Override
	protected void onPause()
	{
		Log.i(TAG,"onPause");
		super.onPause();
	}	
	
	@Override
	protected void onStop()
	{
		Log.i(TAG,"onPause");
		super.onStop();
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Loading is stopped before thumbnails are cleared, and the thread hook runs last.
		stopLoadingThumbnails();
		clearAllThumbnails();
		shutDownThreads();
	}

	/**
	 * Empty here; onDestroy calls it after all thumbnails are cleared.
	 */
	protected void shutDownThreads()
	{
	};

	protected void setBufferSize(int size)
	{
		mMaxThumbnails = size;
	}
	
	/**
	 * Does nothing when there are no items; otherwise clears mIsStop so the new pass is not
	 * treated as stopped, and cancels any earlier task with interruption before starting a fresh
	 * one.
	 */
	private void kickLoadingThumbnails()
	{
		if(getCount() > 0)
		{
			mIsStop = false;
			if(mLoadingTask != null)
				mLoadingTask.cancel(true);
			mLoadingTask = new LoadingTask();
			mLoadingTask.execute();
		}
	}

	// OnScrollListener
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Loading runs only while the list is idle; any other scroll state stops it and cancels
		// the items in progress.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			kickLoadingThumbnails();
		}
		else
		{
			stopLoadingThumbnails();
		}
	}

	protected void clearOldThumbnails()
	{
		int[] points = getStartEndPositionInBufferingArea();		
		clearThumbnailsOutOf(points[0], points[1]);		
	}

	/**
	 * Returns an inclusive window of about mMaxThumbnails rows centred on the visible rows,
	 * shifted when it hits either end. Example with 100 items, visible rows 10..19 and size 250:
	 * totalOutBound 241, half 120, start -110 and end 139; the start is clamped to 0, the end
	 * becomes 19+241-10=250, is clamped to 99, and the result is [0,99]. With 1000 items and
	 * visible rows 500..509 the result is [380,629].
	 */
	protected int[] getStartEndPositionInBufferingArea()
	{
		int[] tmp = new int[2];
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		int startPoint = first;
		int endPoint = last;
		int totalVisible = last - first;
		int totalOutBound = mMaxThumbnails - totalVisible;
		startPoint = startPoint - totalOutBound / 2;
		endPoint = endPoint + (totalOutBound / 2);
		// When the window runs past the top, the rows cut off there are added at the bottom, and
		// the end is still clamped to the last item.
		if(startPoint < 0)
		{
			startPoint = 0;
			int detal = startPoint  + first;
			endPoint = last + (totalOutBound - detal);
			if(endPoint >= this.getCount())
				endPoint = this.getCount() - 1;			
		}
		// Mirror case: rows cut off at the bottom are added at the top, and the start is clamped
		// to 0.
		if(endPoint >= this.getCount())
		{
			endPoint = this.getCount() - 1;
			int detal = endPoint - last;
			startPoint = first - (totalOutBound - detal);
			if(startPoint < 0)
				startPoint = 0;			
		}

		// The visible rows always stay inside the window, even when the buffer is smaller than the
		// visible count and totalOutBound is negative.
		if(startPoint > first)
			startPoint = first;		
		if(endPoint < last)
			endPoint = last;
		
		tmp[0] = startPoint;
		tmp[1] = endPoint;
		return tmp;
	}

	protected void stopLoadingThumbnails()
	{
		Log.d(TAG, "stopLoadingThread, kick pause at mCurrentIndex= " + mCurrentLoadingThumbIndex);
		// The flag is set before the task is flagged and cancelled, so loops already running stop
		// at their next check.
		mIsStop = true;
		
		if(mLoadingTask != null)
		{
			mLoadingTask.stop();
			mLoadingTask.cancel(true);
		}
		cancelLoadingThumbnails();
	}

	/**
	 * Asks the subclass to cancel each item still PROCESSING and leaves every other state alone.
	 */
	protected void cancelLoadingThumbnails()
	{
		for(int i = 0; i < getCount(); ++i)
		{
			EThumbnailState state = getThumbnailState(i);
			if(state == EThumbnailState.PROCESSING)
			{
				Log.w(TAG, "item i="+i+", is processing, cancel now");
				onCancelLoadingThumbnail(i);
			}
		}
	}

	protected void startLoadingThumbnailsWithDefaultDelay()
	{
		Log.d(TAG,"startLoadingThumbnailsWithDefaultDelay now");
		startLoadingThumbnails(DELAY_LOAD_THUMB_DEFAULT);
	}
	protected void startLoadingThumbnails()
	{
		startLoadingThumbnails(0);
	}
	/**
	 * Stops the current pass and removes any pending delayed start, so calls made within the delay
	 * collapse into a single kickLoadingThumbnails. The Handler is created on the first call and
	 * binds to the calling thread's Looper.
	 */
	protected void startLoadingThumbnails(long delay)
	{
		stopLoadingThumbnails();
		if(mHandlerThumbnailLoadingLate != null)
			mHandlerThumbnailLoadingLate.removeMessages(MSG_LOAD_THUMBNAILS_LATE);
		Log.d(TAG, "startLoadingThumbnailsLate delay=" + delay);
		if(mHandlerThumbnailLoadingLate == null)
		{
			mHandlerThumbnailLoadingLate = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch(msg.what)
					{
					case MSG_LOAD_THUMBNAILS_LATE:
						kickLoadingThumbnails();
						break;
					}
				}
			};
		}
		mHandlerThumbnailLoadingLate.sendEmptyMessageDelayed(MSG_LOAD_THUMBNAILS_LATE, delay);
	}

	/*
	 * LOAD THUMBNAIL
	 */
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs the same clear-then-load sequence as LoadingTask without registering
			// mRunningTask, and hides the progress bar even when loading throws.
			try
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
				clearOldThumbnails();
				loadThumbnails();				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			showProgressBar(false);
		}
	};
	
	/**
	 * Synchronized on the activity, so only one pass loads at a time. Visible rows load first, and
	 * the buffer around them loads only if nothing stopped loading in the meantime. Negative
	 * positions are treated as row 0.
	 */
	private synchronized void loadThumbnails() throws Exception
	{
		if(this.getCount() > 0)
		{
			int firstVisible = getFirstVisiblePosition();
			int lastVisible = getLastVisiblePosition();
			if (firstVisible < 0) firstVisible = 0;
			if (lastVisible < 0 ) lastVisible = 0;

			loadThumbnailsInsideView(firstVisible, lastVisible);
			
			if(!isLoadingStopped())
				loadThumbnailsOutsideView();
			else
				Log.w(TAG, "STOP thread (break in loadThumbnails()).");
		}
	}

	/**
	 * Alternates one row above and one row below the visible rows on each step, so rows nearer the
	 * screen load first. Each side ends when it passes its window edge, and the loop ends when
	 * both sides have. Example: visible rows 10..19 with window 0..99 load 9, 20, 8, 21 … 0, 30,
	 * then 31 to 99.
	 */
	protected void loadThumbnailsOutsideView()
	{
		showProgressBar(true);
		int[] points = getStartEndPositionInBufferingArea();
		int startPoint = points[0];
		int endPoint = points[1];
		int firstVisible = getFirstVisiblePosition();
		int lastVisible = getLastVisiblePosition();
		if(firstVisible < 0) firstVisible = 0;
		if(lastVisible < 0) lastVisible = 0;
		Log.d(TAG,"loadThumbnailsOutsideView -> startPoint="+startPoint+",endPoint="+endPoint);
		
		boolean endOfUp = false;
		boolean endOfDown = false;
		int counter = 1;
		while((endOfUp == false) || (endOfDown == false))
		{
			int index = firstVisible - counter;			
			if(isLoadingStopped())
			{
				Log.w(TAG, "PAUSE thread (break in while).index=" + index);
				showProgressBar(false);
				return;
			}
			if((index >= startPoint))
				loadThumbnail(index);
			else
				endOfUp = true;

			index = lastVisible + counter;
			if(isLoadingStopped())
			{
				Log.w(TAG, "PAUSE thread (break in while).index=" + index);
				showProgressBar(false);
				return;
			}
			if((index <= endPoint))
				loadThumbnail(index);
			else
				endOfDown = true;

			++counter;
		}
	}

	/**
	 * Builds a random order of the visible rows by rejection: each row takes a random free slot,
	 * and the same row retries (--i) on a collision. The shuffle checks only mIsStop and
	 * mIsDestroyed, while the load loop also checks task cancellation.
	 */
	protected void loadThumbnailsInsideView(int firstVisible, int lastVisible)
	{
		Log.d(TAG,"loadThumbnailsInsideView -> firstVisible="+firstVisible+",lastVisible="+lastVisible);
		showProgressBar(true);
		final int size = (lastVisible - firstVisible + 1);
		int[] array = new int[size];
		for(int i = 0; i < size; ++i)
		{
			array[i] = -1;
		}

		// load the visible items in random order
		Random random = new Random(System.currentTimeMillis());
		for(int i = firstVisible; i <= lastVisible; ++i)
		{
			if(mIsStop || mIsDestroyed)
			{
				Log.w(TAG, "PAUSE thread (break in random for).index=" + i);
				showProgressBar(false);
				return;
			}
			int index = random.nextInt(size);
			if(array[index] == -1)
				array[index] = i;
			else
				--i;
		}
		for(int index = 0; index < size; ++index)
		{
			if(isLoadingStopped())
			{
				Log.w(TAG, "PAUSE thread (break in for).index=" + index);
				showProgressBar(false);
				return;
			}
			loadThumbnail(array[index]);
		}
		showProgressBar(false);
	}

	/**
	 * Skips rows with no item and rows already LOAD_OK. For a row in PROCESSING it waits until the
	 * state changes and returns if the row ended LOAD_OK. onLoadingThumbnail runs on the calling
	 * thread between two runOnUiThread posts, and this method does not wait for either post to
	 * run.
	 */
	protected void loadThumbnail(final int index)
	{
		Log.d(TAG, "loading thumbnail at index =" + index + ", state=" + getThumbnailState(index));
		if(getItem(index) == null)
		{
			Log.w(TAG, "item at pos=" + index + ", is null, skip.");
			return;
		}
		if(getThumbnailState(index) != EThumbnailState.LOAD_OK)
		{
			if(getThumbnailState(index) == EThumbnailState.PROCESSING)
			{
				while(getThumbnailState(index) == EThumbnailState.PROCESSING)
				{
				}
				if(getThumbnailState(index) == EThumbnailState.LOAD_OK)
				{
					return;
				}
			}

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					onPreLoadingThumbnail(index);
				}
			});

			mCurrentLoadingThumbIndex = index;
			Log.d(TAG, "onLoadingThumbnail at "+index);
			onLoadingThumbnail(index);

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					onFinishLoadingThumbnail(index);
				}
			});
		}
	}

	protected abstract void onPreLoadingThumbnail(int pos);

	/**
	 * Runs on the loading thread, unlike the pre and finish hooks, which are posted to the UI
	 * thread.
	 */
	protected abstract void onLoadingThumbnail(int pos);

	protected abstract void onFinishLoadingThumbnail(int pos);

	/**
	 * Called by cancelLoadingThumbnails on whichever thread stops loading.
	 */
	protected abstract void onCancelLoadingThumbnail(int pos);

	@Override
	public void onLowMemory()
	{
		// Stops loading, then frees every thumbnail except the visible rows.
		super.onLowMemory();
		stopLoadingThumbnails();
		clearThumbnailsOutsideView();
	}

	/**
	 * Bounds are inclusive. The returned count from clearThumbnailAtIndex is used only for the
	 * log.
	 */
	protected void clearThumbnailsOutOf(int from, int to)
	{
		Log.d(TAG, "clearThumbnails ->START, keep items from = " + from + ", to = " + to + ", buffer size="+(to - from + 1));
		int count = 0;
		for(int i = 0; i < getCount(); ++i)
		{
			if((i >= from) && (i <= to))
			{
				// inside
			}
			else
			{
				boolean result = clearThumbnailAtIndex(i);
				if(result)
					++count;				
			}
		}
		Log.d(TAG, "clearThumbnails ->END, total thumbnails are removed=" + count);
	}
	
	protected void clearAllThumbnails()
	{
		Log.d(TAG,"clear all thumbnails...");
		// The range -1..-1 contains no valid row, so every item is cleared.
		clearThumbnailsOutOf(-1, -1);
	}
	
	protected void clearThumbnailsOutsideView()
	{
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		clearThumbnailsOutOf(first, last);
	}

	protected boolean checkIndexInShowingArea(int index)
	{
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();

		if((index <= last) && (index >= first))
		{
			return true;
		}
		return false;
	}

	protected abstract boolean clearThumbnailAtIndex(int pos);

	protected abstract int getCount();

	protected abstract int getFirstVisiblePosition();

	protected abstract EThumbnailState getThumbnailState(int index);

	protected abstract int getLastVisiblePosition();

	protected abstract Object getItem(int pos);
	
	/**
	 * stop() sets a flag that is checked only at the start of doInBackground; the loops see
	 * cancel(true) through mRunningTask.
	 */
	private class LoadingTask extends AsyncTask<Void, Void, Void>
	{
		private boolean isStop = false;
		
		public LoadingTask()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressBar(true);
		}
		
		public void stop()
		{
			isStop = true;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// A task stopped or cancelled before it reaches the background thread exits without
			// touching any thumbnails.
			if(isStop || mIsStop || isCancelled())
				return null;
			try
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
				clearOldThumbnails();
				// The lock is taken before registering as mRunningTask, so a task that waits
				// behind an earlier pass cannot overwrite the field. The finally block clears the
				// field even when loading throws.
				synchronized(ActivityThumbnailsLoading.this)
				{
					mRunningTask = this;
					try
					{
						loadThumbnails();
					}
					finally
					{
						mRunningTask = null;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			showProgressBar(false);
		}
		
	}
}
