/*
 * Feeds a grid of photo items, each filling the column width, with a height derived from the
 * screen height and an optional check icon.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.utils.YubeeUtils;

public class PhotoGridViewAdapter extends PhotoAdapter {

	private boolean mEnabledCheckIcon = false;

	public PhotoGridViewAdapter(Context context, PhotoInfoList items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view;

		PhotoInfo itemInfo = mItemsList.get(pos);

		PhotoGridViewItem item;
		if (convertView == null) {
			item = getPhotoGridViewItem();
		} else {
			item = (PhotoGridViewItem) convertView;
		}

		// Set on every bind so recycled items follow the current mEnabledCheckIcon.
		item.setEnabledCheckIcon(mEnabledCheckIcon);

		int height = getDefaultItemHeight(YubeeUtils.getScreenHeight(mContext));
		// A non-positive computed height falls back to 100 pixels, so an item is never laid out
		// with zero height.
		height = height > 0 ? height : 100;
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
		item.setPhotoInfo(itemInfo);

		view = item;
		return view;
	}

	
	
	public void setEnabledCheckIcon(boolean enabled) {
		mEnabledCheckIcon = enabled;
	}

	/**
	 * Subclasses may override this to supply a different item view for new rows.
	 */
	protected PhotoGridViewItem getPhotoGridViewItem() {
		return new PhotoGridViewItem(mContext);
	}

}
