/*
 * Backs a list view with a PhotoInfoList: count and item lookups read the list and treat a null
 * list as empty, while the synchronized add methods create the list when needed, and all add and
 * remove methods notify the base adapter.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;

import com.soldarix.lib.util.BaseCustomAdapter;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

public class PhotoAdapter extends BaseCustomAdapter {
	/** ログ用文字列 */
	private static final String TAG = "PhotoAdapter";

	protected PhotoInfoList mItemsList = new PhotoInfoList();

	public PhotoAdapter(Context context, PhotoInfoList items) {
		super(context);
		mItemsList = items;
	}

	public int getCount() {
		return mItemsList == null ? 0 : mItemsList.size();
	}

	public Object getItem(int position) {
		return mItemsList == null ? null : mItemsList.get( position );
	}

	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when earlier items are added or
		// removed.
		return position;
	}

	public synchronized void addItem(PhotoInfo contact) {
		if ( mItemsList == null) {
			mItemsList = new PhotoInfoList();
		}
		mItemsList.add(contact);
		// Notifies with the new item's index; after adding to a list of three, size is four and
		// the index passed is 3.
		notifyDataSetChanged(mItemsList.size() - 1);
	}

	public synchronized void addItem(PhotoInfo contact, int position) {
		if ( mItemsList == null) {
			mItemsList = new PhotoInfoList();
		}
		mItemsList.add( position, contact);
		notifyDataSetChanged( position );
	}

	public synchronized void removeItem(PhotoInfo contact) {
		if ( mItemsList != null ) {
			mItemsList.remove(contact);
			notifyDataSetChanged();
		}
	}

	public void setItemsList(PhotoInfoList itemsList) {
		if ( mItemsList != null ) {
			mItemsList = null;
		}
		mItemsList = itemsList;
	}

	public void clearItems() {
		if ( mItemsList != null ) {
			mItemsList.clear();
		}
	}

}
