/*
 * Shows one photo's small thumbnail in a grid cell together with its selection and unread marks.
 * setPhotoInfo first clears whatever image the reused cell held and stores the PhotoInfo for
 * getPhotoInfo. It then picks what to draw from the state of the photo's small thumbnail, and
 * falls back to a placeholder whenever nothing usable exists or drawing fails.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;

/**
 * Represent a grid view item which displays a photo information.
 *
 */
public class PhotoGridViewItem extends ThumbnailGridViewItem
{
	//debug var
	private static final String TAG = "PhotoGridViewItem";

	public PhotoGridViewItem(Context context) {
		super(context);
	}

	/**
	 * Holds the last value passed to setPhotoInfo, including null, and getPhotoInfo reads it back.
	 */
	protected PhotoInfo mPhotoInfo = null;

	/**
	 * Set photo information data to a grid view item. Use small thumbnails.
	 * @param photoInfo
	 */
	public void setPhotoInfo(PhotoInfo photoInfo)
	{
		try{

			//release the current image
			if(mImageView.getDrawable()!=null) {
				// Detaches the old drawable's callback before the drawable is dropped, so it no
				// longer invalidates this view.
				mImageView.getDrawable().setCallback(null);
			}
			mImageView.setImageBitmap(null);
			mImageView.setImageDrawable(null);

			//set photo information
			mPhotoInfo = photoInfo;
			// With a null photo the cell stays blank: the old image is already cleared, and the
			// check and unread marks are left as they were.
			if(photoInfo == null) return;

			//set check box status
			this.setChecked(mPhotoInfo.isSelected());

			//set unread mark
			this.setUnreadPhoto(mPhotoInfo.isUnRead());

			//does thumbnail exist?
			if(mPhotoInfo.getThumbnailSmallState() == EThumbnailState.NONE ||
					mPhotoInfo.getThumbnailSmallState() == EThumbnailState.PROCESSING)
			{
				// NONE or PROCESSING means no small thumbnail is ready yet, so the cell is left
				// blank rather than showing the unavailable placeholder.
				mImageView.setImageDrawable(null);
			}
			else
			{
				//is thumbnail recycled?
				Bitmap thumbBitmap = photoInfo.getThumbnailBitmapSmall();
				// When there is no decoded bitmap, the thumbnail drawable is used if one is
				// present, otherwise the unavailable placeholder.
				if(thumbBitmap == null) {
					//fall back to the thumbnail drawable
					if(photoInfo.getThumbnailDrawableSmall()!=null) {
						setThumbnailImage(photoInfo.getThumbnailDrawableSmall());
					} else {
						mImageView.setImageDrawable(ControllerUtil.getUnAvailableThumbnailSmall(getContext()));
					}

				} else if(thumbBitmap.isRecycled()) {
					Log.e("KST", "Decoded small bitmap is recycled, show thumb of file:" +
							photoInfo.getFilePath() + ", FAIL");
					mImageView.setImageDrawable(ControllerUtil.getUnAvailableThumbnailSmall(getContext()));
				} else {
					mImageView.setImageBitmap(photoInfo.getThumbnailBitmapSmall());
				}
			}
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		//on error, show the unavailable thumbnail
		try {
			// Reached only when an Exception or OutOfMemoryError escaped the block above, because
			// success returns earlier. The placeholder is set inside its own guarded try, so a
			// second failure is only printed.
			mImageView.setImageDrawable(ControllerUtil.getUnAvailableThumbnailSmall(getContext()));
		} catch(Exception e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the photo information set by setPhotoInfo()
	 */
	public PhotoInfo getPhotoInfo() {
		return mPhotoInfo;
	}

}
