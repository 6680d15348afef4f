package com.soldarix.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Common base of the photo and account adapters: keeps the context, the current orientation and
 * the number of rows shown per screen, from which item heights are derived.
 */
public abstract class BaseCustomAdapter extends BaseAdapter {

	protected Context mContext;

	protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

	/** Rows per screen. */
	protected int mNumberRows = 2;

	public BaseCustomAdapter(Context context) {
		super();
		mContext = context;
		mOrientation = context.getResources().getConfiguration().orientation;
	}

	/**
	 * Subclasses that are shown in a view supply their own item views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * Called after an item was added at the given position; the whole data set is refreshed.
	 */
	public void notifyDataSetChanged(int position) {
		notifyDataSetChanged();
	}

	public void setNumberRows(int numberRows) {
		mNumberRows = numberRows;
	}

	/**
	 * Height of one item when the screen holds mNumberRows rows; 0 when no rows are set.
	 */
	protected int getDefaultItemHeight(int screenHeight) {
		if (mNumberRows <= 0) return 0;
		return screenHeight / mNumberRows;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		updateOrientation(newConfig.orientation);
	}

	public void updateOrientation(int orientation) {
		mOrientation = orientation;
	}
}
