/*
 * Shows one selectable photo thumbnail. The constructor turns on the check overlay and hides the
 * text, and setPhotoInfo picks the best small image available. It tries the bitmap, then the
 * drawable, then a shared placeholder, and falls back to the placeholder if loading throws or runs
 * out of memory.
 */
package jp.co.zallanor.npf.ui.management.picasa.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.PhotoGridViewItem;

/** PicasaUploadThumbnailItem
 */
public class PicasaUploadThumbnailItem extends PhotoGridViewItem
{
	/** PicasaUploadThumbnailItem' TAG **/
	private static final String TAG = "PicasaUploadThumbnailItem";

	/** PicasaUploadThumbnailItem 
	 * @param // context
	 */
	public PicasaUploadThumbnailItem(Context context) 
	{
		super(context);
		
		//ImageView
		mImageView.setBackgroundColor(Color.TRANSPARENT);

		//CheckViewLayout
		setCheckViewVisible(true);//Upload selects
		
		//TextView
		mTextView.setVisibility(View.GONE);
	}

	/** setPhotoInfo
	 * @param // photoInfo
	 */
	@Override
	public void setPhotoInfo(PhotoInfo photoInfo) 
	{

		try 
		{
			// Clearing the old image first keeps a recycled item from showing the previous photo
			// if this call returns early or fails.
			mImageView.setImageBitmap(null);
			mImageView.setImageDrawable(null);

			mPhotoInfo = photoInfo;

			// A null photo leaves the item blank, with no placeholder.
			if(photoInfo == null) return;
		
			Bitmap bitmap = photoInfo.getThumbnailBitmapSmall();

			if (bitmap == null) 
			{
				if (photoInfo.getThumbnailDrawableSmall() != null) 
				{
					setThumbnailImage(photoInfo.getThumbnailDrawableSmall());
				} 
				else 
				{

					mImageView.setImageDrawable(ControllerUtil
							.getUnAvailableThumbnailSmall(getContext()));
				}
			} 
			else 
			{
				mImageView
						.setImageBitmap(photoInfo.getThumbnailBitmapSmall());
			}
			// Returning here skips the fallback below, which runs only after a caught failure.
			return;

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		catch (OutOfMemoryError e) 
		{
			e.printStackTrace();
		}

		// Fall back to the unavailable thumbnail after a failure
		try {
			mImageView.setImageDrawable(ControllerUtil
					.getUnAvailableThumbnailSmall(getContext()));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		catch (OutOfMemoryError e) 
		{
			e.printStackTrace();
		}

	}
}
