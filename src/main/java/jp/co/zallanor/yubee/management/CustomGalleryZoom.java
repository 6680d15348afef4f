/*
 * Gallery that checks the selected item on each touch down: it enables multi-touch zoom only if
 * that item's large thumbnail is LOAD_OK with a bitmap, and points the zoom at the item's image
 * view before the parent handles the event.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.views.BounceGalleryMultiTouch;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public class CustomGalleryZoom extends BounceGalleryMultiTouch
{

	public CustomGalleryZoom(Context context)
	{
		this(context, null);
	}

	public CustomGalleryZoom(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomGalleryZoom(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		try
		{
			// Only ACTION_DOWN reconfigures zoom. A down whose selected view is not a
			// PhotoGridViewItem, or one that throws, returns false without reaching super, so that
			// gesture is not handled.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				View view = getSelectedView();
				if(view instanceof PhotoGridViewItem)
				{
					PhotoGridViewItem gridView = (PhotoGridViewItem)view;
					
					PhotoInfo photoInfo = gridView.getPhotoInfo();
					if(photoInfo != null && photoInfo.getThumbnailLargeState() ==  EThumbnailState.LOAD_OK && photoInfo.getThumbnailBitmapLarge() != null)
					{
						setEnabledMultiTouch(true);
					}
					else
					{
						setEnabledMultiTouch(false);
					}
					
					setImageView(gridView.mImageView);
				}
				else
				{
					return result;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return result;
		}
				
		result = super.onTouchEvent(event);
		return result;
	} 
	
}
