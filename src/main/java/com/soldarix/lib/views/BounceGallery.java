/*
 * Wraps the caller's adapter with an empty spacer view at each end, so a Gallery has room past its
 * first and last items and is then snapped back onto the nearest real item. The public
 * setSelection and every reported position are shifted by one, so callers only ever see their own
 * positions. A private selection listener installed in init does the snapping and forwards real
 * selections to the listener stored by setOnItemSelectedListener. The mIsCallBackItemSelected flag
 * lets one programmatic selection pass without reaching that listener. A fling is turned into a
 * single DPAD key press in the fling's direction.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.soldarix.lib.util.Log;

public class BounceGallery extends Gallery {

	/**
	 * Caller's listener; it receives positions already shifted back by one and never a spacer
	 * position.
	 */
	private OnItemSelectedListener mItemSelectedListener;

	/**
	 * When false, the next onItemSelected is swallowed and the flag is reset to true, so only one
	 * callback is skipped.
	 */
	private boolean mIsCallBackItemSelected = true;

	public BounceGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BounceGallery(Context context) {
		this(context, null);
	}

	public BounceGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Initialization
	 */
	private void init() {
		setClipChildren(false);
		setClipToPadding(false);
		setDrawingCacheBackgroundColor(0xff000000);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		setStaticTransformationsEnabled(false);

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();

		// Set to 1.7 times the display width in pixels, e.g. 480 gives 816.
		modifiedVelocityX = (float) (screenWidth * 1.7);

		// Registered on the superclass because this class's setOnItemSelectedListener only stores
		// the caller's listener.
		super.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int count = getCount();
				Log.d("KST", "Selected item is " + position + " count = "
						+ count);

				if (!mIsCallBackItemSelected) {
					mIsCallBackItemSelected = true;
					Log.w("KST",
							"because call back is disabled, don't call back onItem selected method");
					return;
				}

				// A count of 2 or less means the wrapped adapter is empty and only the two spacers
				// exist.
				if (count <= 2) {
					return;
				}

				// Landing on a spacer snaps back to the adjacent real item; super.setSelection
				// skips the +1 shift of this class's setSelection. With 3 items the count is 5, so
				// 0 goes to 1 and 4 goes to 3.
				if (position == 0) {
					Log.d("KST", "Animating to the first item");
					BounceGallery.super.setSelection(1);
				} else if (position == count - 1) {
					Log.d("KST", "Animating to " + (count - 2));
					BounceGallery.super.setSelection(count - 2);
				} else if (mItemSelectedListener != null) {
					// Passes the unshifted position as both position and id, so the caller never
					// sees the wrapper's positions.
					final int pos = position - 1;
					mItemSelectedListener.onItemSelected(parent, view, pos, pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void setSelection(int position) {
		// Shifts past the leading spacer: caller position 0 becomes gallery position 1.
		super.setSelection(position + 1);
	}

	/**
	 * Sets selection position without calling back
	 * 
	 * @param position
	 */
	public void setSelectionWithoutCallBack(int position) {
		// The flag is set only if the selection will change, because AdapterView reports a
		// selection only on a change; otherwise the flag would swallow a later, unrelated
		// callback.
		if (position + 1 != getSelectedItemPosition()) {
			mIsCallBackItemSelected = false;
		}
		setSelection(position);
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		mItemSelectedListener = l;
	}

	private float modifiedVelocityX;

	/**
	 * True when the finger moved right, which brings earlier items into view; e.g. x going from
	 * 100 to 300 gives true and a DPAD_LEFT step.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent motionEvent, float velocityX, float velocityY) {
		Log.d("KST", "onFling");

		// A user fling re-enables callbacks, so a pending skip from setSelectionWithoutCallBack
		// does not swallow this move.
		mIsCallBackItemSelected = true;

		KeyEvent evtKey;

		boolean isScrollingLeft = isScrollingLeft(e1, motionEvent);
		int kEvent = isScrollingLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;

		// Only ACTION_DOWN is sent; the key event moves the selection one item in the chosen
		// direction.
		evtKey = new KeyEvent(KeyEvent.ACTION_DOWN, kEvent);
		dispatchKeyEvent(evtKey);

		float modifiedVelocity = velocityX < 0 ? -modifiedVelocityX : modifiedVelocityX;
		
		boolean isBounce = false;
		int position = getSelectedItemPosition();
		// Bounce when already on the first real item (1) moving left, or on the last real item
		// moving right (adapter count minus 2, since the count includes both spacers); with 3
		// items these are positions 1 and 3.
		if (position == 1 && isScrollingLeft) {
			isBounce = true;
		} else if (position == getAdapter().getCount() - 2 && !isScrollingLeft) {
			isBounce = true;
		}

		
		boolean isOk = true;
		
		// Only then does the gallery's own fling run, with a velocity of plus or minus 1 that
		// keeps the original sign. Otherwise the key step alone is the move, and true is returned.
		if (isBounce) {
			float mod = velocityX < 0 ? -1 : 1;
			Log.d("KST", "Original velocity X was " + velocityX + " & modified velocity is " + mod);
			isOk = super.onFling(e1, motionEvent, mod, velocityY);
		}

		return isOk;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// The caller's adapter is always wrapped, so getAdapter returns the wrapper, and selection
		// starts on the first real item.
		super.setAdapter(new BounceGalleryAdapter(adapter));
		super.setSelection(1);
	}

	public void notifyDataSetChanged() {
		// getAdapter returns the wrapper, so this notifies the wrapper's observers. The wrapper
		// reads counts and views live from the caller's adapter.
		if (getAdapter() != null && getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	private class BounceGalleryAdapter extends BaseAdapter {

		/**
		 * Width given to LayoutParams for each spacer view.
		 */
		private static final int ELASTICITY_DIP = 50;

		private SpinnerAdapter mAdapter;

		private LayoutInflater layoutInflater;

		public BounceGalleryAdapter(SpinnerAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			// Two extra positions: 0 and getCount() - 1 are spacers, and 1 to n map to caller
			// positions 0 to n - 1.
			return mAdapter.getCount() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Positions here use the same -1 shift as getView; spacers have no item.
			if (position == 0 || position == getCount() - 1) {
				return null;
			}
			return mAdapter.getItem(position - 1);
		}

		@Override
		public long getItemId(int position) {
			if (position == 0 || position == getCount() - 1) {
				return AdapterView.INVALID_ROW_ID;
			}
			return mAdapter.getItemId(position - 1);
		}

		/**
		 * Spacer views cached between getView calls.
		 */
		private View firstSpacer;
		private View lastSpacer;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("KST", "Getting view for position:" + position + " count = "
					+ getCount());

			if (layoutInflater == null) {
				layoutInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			View ret = convertView;
			if (position == 0) {// first fake view, need for scrolling
				// A spacer is made when there is no convertView or none is cached yet; otherwise
				// the given convertView is returned unchanged as the spacer.
				if (ret == null || firstSpacer == null) {
					firstSpacer = new View(getContext());
					firstSpacer.setLayoutParams(new LayoutParams(ELASTICITY_DIP,
							LayoutParams.MATCH_PARENT));
					ret = firstSpacer;
				}
			} else if (position == getCount() - 1) {// second fake view, need
													// for scrolling
				if (ret == null || lastSpacer == null) {
					lastSpacer = new View(getContext());
					lastSpacer.setLayoutParams(new LayoutParams(ELASTICITY_DIP,
							LayoutParams.MATCH_PARENT));
					ret = lastSpacer;
				}
			} else {// view from adapter
				// Real positions are shifted back by one, and convertView is passed on to the
				// caller's adapter.
				ret = mAdapter.getView(position - 1, convertView, parent);
			}
			return ret;
		}

	}

}
