/*
 * Builds list rows for PhotoNECInfo entries: getView reuses the recycled NECListViewItem or
 * creates one, passes the check-icon flag only to a new row, and binds the entry. Unlike the grid
 * adapter, it sets no row height.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.PhotoAdapter;

public class NECListViewAdapter extends PhotoAdapter {
	
	private boolean mEnabledCheckIcon = false;

	public NECListViewAdapter(Context context, PhotoInfoList items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NECListViewItem item;
		PhotoNECInfo itemInfo = (PhotoNECInfo) mItemsList.get(position);
		if (convertView == null) {
			item = new NECListViewItem(mContext);
			
			item.setEnabledCheckIcon(mEnabledCheckIcon);
			
		} else {
			item = (NECListViewItem) convertView;
		}

		item.setMailNECInfo(itemInfo);
		return item;
	}

	/**
	 * Affects only rows created after the call; reused rows keep the flag they were given.
	 */
	public void setEnabledCheckIcon(boolean enabled) {
		mEnabledCheckIcon = enabled;
	}
}
