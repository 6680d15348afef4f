/*
 * Pads the caller's adapter with an empty ImageView spacer at each end of a GalleryMultiTouch, so
 * there is room past either end and a selection that lands there is snapped back onto the nearest
 * real item. setSelection and every reported position are shifted by one, which keeps spacer
 * positions hidden from callers. A private listener set in init does the snapping and forwards
 * real selections to the listener stored by setOnItemSelectedListener. mIsCallBackItemSelected
 * lets one programmatic selection skip that listener.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.soldarix.lib.util.Log;

public class BounceGalleryMultiTouch extends GalleryMultiTouch {

	private AdapterView.OnItemSelectedListener mItemSelectedListener;

	/**
	 * When false, the next selection callback is dropped and the flag is reset, so only one
	 * callback is skipped.
	 */
	private boolean mIsCallBackItemSelected = true;

	public BounceGalleryMultiTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BounceGalleryMultiTouch(Context context) {
		this(context, null);
	}

	public BounceGalleryMultiTouch(Context context, AttributeSet attrs) {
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

		// Set to 1.7 times the display width in pixels, e.g. 720 gives 1224.
		modifiedVelocityX = (float) (screenWidth * 1.7);

		// Set on the superclass because the setOnItemSelectedListener override below only stores
		// the caller's listener.
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int count = getCount();

				if (!mIsCallBackItemSelected) {
					mIsCallBackItemSelected = true;
					Log.w("KST",
							"because call back is disabled, don't call back onItem selected method");
					return;
				}

				// When the count is 2 or less, only the two spacers exist, so nothing is reported.
				if (count <= 2) {
					return;
				}

				// A spacer selection is moved back to the adjacent real item through
				// super.setSelection, bypassing the +1 shift. With 4 items the count is 6, so 0
				// goes to 1 and 5 goes to 4.
				if (position == 0) {
					Log.d("KST", "Animating to the first item");
					BounceGalleryMultiTouch.super.setSelection(1);
				} else if (position == count - 1) {
					Log.d("KST", "Animating to " + (count - 2));
					BounceGalleryMultiTouch.super.setSelection(count - 2);
				} else if (mItemSelectedListener != null) {
					// The caller gets position - 1 as both position and id.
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
		// Caller position 0 maps to gallery position 1, the first real item.
		super.setSelection(position + 1);
	}

	/**
	 * Sets selection position without calling back
	 * 
	 * @param position
	 */
	public void setSelectionWithoutCallBack(int position) {
		// Clears the flag so that the selection callback this change triggers is dropped.
		mIsCallBackItemSelected = false;
		setSelection(position);
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		mItemSelectedListener = l;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Wrapping is unconditional, and selection starts on gallery position 1, the first real
		// item.
		super.setAdapter(new BounceGalleryAdapter(adapter));
		super.setSelection(1);
	}

	public void notifyDataSetChanged() {
		// getAdapter returns the wrapper, a BaseAdapter, so its observers are told to re-read
		// counts and views from the caller's adapter.
		if (getAdapter() != null && getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	private class BounceGalleryAdapter extends BaseAdapter {

		private static final int ELASTICITY_DIP = 50;

		private SpinnerAdapter mAdapter;

		private LayoutInflater layoutInflater;

		public BounceGalleryAdapter(SpinnerAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			// Positions 0 and getCount() - 1 are spacers; positions 1 to n are the caller's 0 to n
			// - 1.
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
		 * Spacers cached across getView calls and rebuilt only when no convertView is passed or
		 * none is cached.
		 */
		private ImageView firstSpacer;
		private ImageView lastSpacer;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (layoutInflater == null) {
				layoutInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			View ret = convertView;
			if (position == 0) {// first fake view, need for scrolling
				// A new spacer is made when convertView is null or none is cached; otherwise
				// convertView is handed back as is.
				if (ret == null || firstSpacer == null) {
					firstSpacer = new ImageView(getContext());
					firstSpacer.setLayoutParams(new Gallery.LayoutParams(ELASTICITY_DIP,
							Gallery.LayoutParams.MATCH_PARENT));
					firstSpacer.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ret = firstSpacer;
				}
			} else if (position == getCount() - 1) {// second fake view, need
													// for scrolling
				if (ret == null || lastSpacer == null) {
					lastSpacer = new ImageView(getContext());
					lastSpacer.setLayoutParams(new Gallery.LayoutParams(ELASTICITY_DIP,
							Gallery.LayoutParams.MATCH_PARENT));
					lastSpacer.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ret = lastSpacer;
				}
			} else {// view from adapter
				// Real positions shift back by one before reaching the caller's adapter.
				ret = mAdapter.getView(position - 1, convertView, parent);
			}
			return ret;
		}

	}

}
