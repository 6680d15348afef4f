/*
 * Feeds a Gallery strip of small photo items and highlights the one at selectedPos.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

public class PhotoDetailSmallAdapter extends PhotoAdapter {
	
	/**
	 * The index defaults to 0, so the first item is highlighted until setSelectedPos is called.
	 * The setter only stores the index, so the change shows once views are rebuilt.
	 */
	private int selectedPos ;

	public void setSelectedPos(int pos){
		selectedPos=pos;
	}
	
	public PhotoDetailSmallAdapter(Context context, PhotoInfoList items) {
		super(context, items);
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		View view;
		
		PhotoInfo itemInfo = mItemsList.get(pos);
		
		PhotoGridViewItem item;
		// A recycled view is cast to PhotoGridViewItem and re-bound in full, including its
		// background, so it never keeps an earlier item's highlight.
		if (convertView == null) {
			item = new PhotoGridViewItem(mContext);
		} else {
			item = (PhotoGridViewItem) convertView;
		}
		item.setEnabledCheckIcon(false);
		item.setLayoutParams(new Gallery.LayoutParams(110, Gallery.LayoutParams.MATCH_PARENT));
		
		item.setPhotoInfo(itemInfo);
		
		
		if(pos == selectedPos){
			item.setBackgroundResource(R.drawable.item_selected);
		}else{
			item.setBackgroundResource(R.drawable.item_unselected);
		}
		
		item.mImageView.setPadding(0,0,0,0);
		
		

		view = item;
		
		return view;
	}

}
