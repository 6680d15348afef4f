/*
 * Builds grid cells for a photo list whose entries are PhotoNECInfo: getView reuses the recycled
 * NECGridViewItem or creates one, sizes it from the screen height and binds the entry to it. The
 * check-icon flag set through setEnabledCheckIcon reaches only items created after that call.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.PhotoGridViewAdapter;
import jp.co.zallanor.yubee.utils.YubeeUtils;

public class NECGridViewAdapter extends PhotoGridViewAdapter{

	private boolean mEnabledCheckIcon = false;
	
	public NECGridViewAdapter(Context context, PhotoInfoList items) {
		super(context, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NECGridViewItem item;
		// The cast requires every entry in mItemsList to be a PhotoNECInfo.
		PhotoNECInfo itemInfo = (PhotoNECInfo)mItemsList.get(position);
		if (convertView == null) {
			item = new NECGridViewItem(mContext);
			
			item.setEnabledCheckIcon(mEnabledCheckIcon);
		} else {
			item = (NECGridViewItem)convertView;
		}
		
		int height = getDefaultItemHeight(YubeeUtils.getScreenHeight(mContext));
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
		
		item.setMailNECInfo(itemInfo);
		return item;
	}
	
	@Override
	public void setEnabledCheckIcon(boolean enabled) {
		mEnabledCheckIcon = enabled;
	}

}
