/*
 * Grid adapter that draws each photo of the inherited list as an UploadThumbnailItem, reusing
 * recycled views.
 */
package jp.co.zallanor.yubee.management.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.PhotoGridViewAdapter;

public class UploadThumbnailAdapter extends PhotoGridViewAdapter {

    public UploadThumbnailAdapter(Context pContext, PhotoInfoList pItemsList) {
        super(pContext, pItemsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PhotoInfo yItemInfo = mItemsList.get(position);
        UploadThumbnailItem yItem;
        if (convertView == null) {
            yItem = new UploadThumbnailItem(mContext);
        } else {
            // Assumes every recycled view is an UploadThumbnailItem; any other view type would
            // throw ClassCastException.
            yItem = (UploadThumbnailItem) convertView;
        }
        // Each cell is set to full width and 100 pixels tall on every bind.
        yItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
        yItem.setPhotoInfo(yItemInfo);
        return yItem;
    }
}
