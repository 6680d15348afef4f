/*
 * Supplies large photo items for an adapter view, built on PhotoAdapter's mItemsList and mContext.
 * getView reuses or creates an inner ImageViewCustom and passes it the PhotoInfo at the position,
 * or null when the list is empty so the unavailable placeholder is shown. The item view clears its
 * previous image, then picks the best image the PhotoInfo currently offers: the small thumbnail
 * while the large one is not ready, otherwise the large bitmap, the large drawable, or the
 * placeholder.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

public class PhotoDetailLargeAdapter extends PhotoAdapter {

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param items
	 */
	public PhotoDetailLargeAdapter(final Context context,
			final PhotoInfoList items) {
		super(context, items);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final ImageViewCustom item;
		// A recycled view is cast straight to ImageViewCustom, since this adapter creates no other
		// item type.
		if (convertView == null) {
			item = new ImageViewCustom(mContext);
		} else {
			item = (ImageViewCustom) convertView;
		}

		if (mItemsList != null && mItemsList.size() >0) {
			final PhotoInfo itemInfo = mItemsList.get(position);
			item.setPhotoInfo(itemInfo);
		} else {
			try {
				item.setPhotoInfo(null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return (View) item;
	}

	private class ImageViewCustom extends PhotoGridViewItem {

		public ImageViewCustom(Context context) {
			super(context);
			// Starts with CENTER_INSIDE and no padding or background; setPhotoInfo switches to
			// FIT_CENTER for any non-null photo.
			mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mImageView.setPadding(0, 0, 0, 0);
			setPadding(0, 0, 0, 0);
			setBackgroundDrawable(null);
		}

		@Override
		public void setPhotoInfo(PhotoInfo photoInfo) {
			
			//Neu du lieu moi hon du lieu cu, emptyImageView
			if(mImageView.getDrawable()!= null ){
				// Detaching the old drawable's callback and clearing both image setters keeps a
				// reused view from showing the previous photo while the new image is chosen.
				mImageView.getDrawable().setCallback(null);
			}
			mImageView.setImageBitmap(null);
			mImageView.setImageDrawable(null);
			
			mPhotoInfo = photoInfo;
				if (mPhotoInfo == null) {
					setThumbnailImage(ControllerUtil
							.getUnAvailableThumbnailLarge(PhotoDetailLargeAdapter.this.mContext));
				} else {
					setCheckViewVisible(mPhotoInfo.isSelected());
					mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// While the large thumbnail is NONE or PROCESSING, only a LOAD_OK small
					// thumbnail is shown; otherwise the view stays empty until it is bound again.
					if (mPhotoInfo.getThumbnailLargeState() == EThumbnailState.NONE ||
							mPhotoInfo.getThumbnailLargeState() == EThumbnailState.PROCESSING) {
						// #0. Use tiny thumbnail
						if (mPhotoInfo.getThumbnailSmallState() == EThumbnailState.LOAD_OK) {
							Bitmap bmp = mPhotoInfo.getThumbnailBitmapSmall();
							ImageResolution size = mPhotoInfo.getResolution();
							// Without a stored resolution, the small bitmap's own width and height
							// are used.
							if (size == null) {
								size = new ImageResolution(bmp.getWidth(), bmp.getHeight());
							}
							if (size.width >= 100 && size.height >= 100) {
								mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
							mImageView.setImageBitmap(mPhotoInfo.getThumbnailBitmapSmall());
						}
						return;
					}
					try {
						final Bitmap bitmap = mPhotoInfo.getThumbnailBitmapLarge();
						if (bitmap != null) {
							
							// Bitmap da bi recycle, hien thi anh khong co thumbnail
							if(bitmap.isRecycled()){
								// A recycled large bitmap cannot be drawn, so the placeholder is
								// shown instead.
								Log.e("KST", "Decoded Large bitmap is recycled, show thumb of file:" + photoInfo.getFilePath() + ", FAIL");
								setThumbnailImage(ControllerUtil.getUnAvailableThumbnailLarge(PhotoDetailLargeAdapter.this.mContext));
								return;
							}
							
							mImageView.setImageBitmap(bitmap);
							return;
						} else {
							if (mPhotoInfo.getThumbnailDrawableLarge() != null) {
								// Neu co thumbnail drawable, set soc drawable vao
								// view.
								mImageView.setImageDrawable(mPhotoInfo
										.getThumbnailDrawableLarge());
								return;
							}
							// Hien thi anh khong co thumbnail
							mImageView.setImageDrawable(ControllerUtil.getUnAvailableThumbnailLarge(PhotoDetailLargeAdapter.this.mContext));
							return;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					// Reached only after an exception or OutOfMemoryError above, since every other
					// path in the try returns; the placeholder is tried once more under its own
					// guard.
					try {
						mImageView.setImageDrawable(ControllerUtil
								.getUnAvailableThumbnailLarge(PhotoDetailLargeAdapter.this.mContext));
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
	}
}
