/*
 * Feeds photo thumbnails to a grid for choosing uploads. For each position it reuses the recycled
 * view as a PicasaUploadThumbnailItem or creates a new one, then binds that position's photo.
 */
package jp.co.zallanor.npf.ui.management.picasa.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.PhotoGridViewAdapter;

/** PicasaUploadThumbnailAdapter
 */
public class PicasaUploadThumbnailAdapter extends PhotoGridViewAdapter
{

	/** PicasaUploadThumbnailAdapter
	 * @param // context
	 * @param // items
	 */
	public PicasaUploadThumbnailAdapter(Context context, PhotoInfoList items) {
		super(context, items);
	}

	/** getView
	 * @param // position
	 * @param // convertView
	 * @param // parent
	 * @return View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		PhotoInfo photoInfo = mItemsList.get(position);
		
		PicasaUploadThumbnailItem thumbItem = null;
		if (convertView == null) 
		{
			thumbItem = new PicasaUploadThumbnailItem(mContext);
		} 
		else 
		{
			// The cast assumes every recycled view came from this adapter; any other view type
			// would throw ClassCastException.
			thumbItem = ((PicasaUploadThumbnailItem) convertView);
		}
		// This is set on every call, so recycled rows also get full width and a fixed 100-pixel
		// height.
		thumbItem.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 100));

		thumbItem.setPhotoInfo(photoInfo);

		return thumbItem;
	}

}
