/*
 * Feeds the entries of an AppInfoList to a list or grid, building one TopScreenAppsViewItem per
 * entry and sizing each row from the app icon's height. Edits go through insert, addItem,
 * removeItem and setListItems, and getView reads whichever list is current when it runs. The
 * orientation taken at construction, and updated by onConfigurationChanged or updateOrientation,
 * is used only when an icon reports a height of 0. freeMemories detaches and drops the icons, then
 * empties the list.
 */
package jp.co.zallanor.npf.ui.topscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.soldarix.lib.util.DrawableUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;

public class TopScreenAppsAdapter extends BaseAdapter {
	private static final String TAG = "TopScreenAppsAdapter";

	private Context mContext;
	/**
	 * Null only after setListItems(null); getCount, getItem, getView and clear each guard against
	 * it.
	 */
	private AppInfoList mItems = null;

	protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

	/*************************************************************
	 * CONSTRUCTOR
	 *************************************************************/

	public TopScreenAppsAdapter(Context context) {
		this(context, null);
	}

	public TopScreenAppsAdapter(Context context, AppInfoList items) {
		mItems = new AppInfoList();
		mContext = context;

		mItems = items;
		if (mItems == null)
			mItems = new AppInfoList();

		mOrientation = mContext.getResources().getConfiguration().orientation;
	}

	/**
	 * Get number of apps
	 */
	@Override
	public int getCount() {
		return (mItems == null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		return (mItems == null ? null : mItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mItems == null) {
			return new View(mContext);
		}

		//Get App Info for control this View
		AppInfo yubeeInfo = null;
		// Any exception from the lookup is logged and treated as a missing entry, which yields the
		// empty view below.
		try {
			yubeeInfo = mItems.get(position);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (yubeeInfo == null) {
			Log.e(TAG, "Yubee info at pos=" + position + " is null, return empty view");
			return new View(mContext);
		}

		TopScreenAppsViewItem appItemView;
		if (!(convertView instanceof TopScreenAppsViewItem)) {
			appItemView = new TopScreenAppsViewItem(mContext);
		} else {
			// Recycled views are reused only when they are TopScreenAppsViewItem; plain empty
			// views are replaced.
			appItemView = (TopScreenAppsViewItem) convertView;
		}

		int height = DrawableUtil.getHeight(yubeeInfo.getIconApp());
		Log.d(TAG, "item pos=" + position + ", get height from bitmap=" + height);
		// Fallback when the icon gives no height: a third of the parent's height in portrait and
		// two thirds otherwise, e.g. 200 or 400 for a 600px parent.
		if (height == 0) {
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
				height = (int) (parent.getHeight() / 3);
			else
				height = (int) (parent.getHeight() / 1.5);
		}
		Log.d(TAG, "item pos=" + position + ", have height=" + height);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, height);
		appItemView.setLayoutParams(params);
		appItemView.setAppInfo(yubeeInfo);
		return appItemView;
	}

	/**
	 * Insert an item at the given position, clamped to the list size
	 * 
	 * @param liPos
	 * @param item
	 */
	public synchronized void insert(int liPos, AppInfo item) {
		// Positions past the end append instead, e.g. liPos 9 on a 4-item list inserts at index 4.
		int position = (liPos > mItems.size() ? mItems.size() : liPos);
		mItems.add(position, item);
	}

	/**
	 * Add Single Item to List
	 * 
	 * @param item
	 */
	public synchronized void addItem(AppInfo item) {
		// An item that contains already finds is not added a second time.
		if (!mItems.contains(item)) {
			mItems.add(item);
		}
	}

	/**
	 * Remove an item from the list
	 * 
	 * @param item
	 */
	public synchronized void removeItem(AppInfo item) {
		if (mItems.contains(item)) {
			mItems.remove(item);
		}
	}

	/**
	 * setListItems
	 */
	public synchronized void setListItems(AppInfoList items) {
		// Null is accepted and makes the adapter report zero items.
		mItems = items;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		updateOrientation(newConfig.orientation);
	}

	public void updateOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void clear() {
		if (mItems != null) {
			mItems.clear();
			// Unlike the synchronized edit methods, clear refreshes attached views itself.
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears each entry's drawable callbacks and its stored app icon, then empties the list,
	 * without calling notifyDataSetChanged.
	 */
	public synchronized void freeMemories() {
		if (mItems != null) {
			int size = mItems.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					AppInfo yubeeInfo = mItems.get(i);
					if (yubeeInfo != null) {
						Drawable thumbnails = yubeeInfo.getIconApp();
						if (thumbnails != null) {
							thumbnails.setCallback(null);
							yubeeInfo.setIconApp(null);
						}
						thumbnails = yubeeInfo.getIconActivity();
						if (thumbnails != null) {
							thumbnails.setCallback(null);
							yubeeInfo.setIconApp(null);
						}
					}
				}
			} else {
				return;
			}

			mItems.clear();
		}
	}
}
