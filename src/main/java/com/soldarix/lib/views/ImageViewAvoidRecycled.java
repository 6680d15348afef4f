package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soldarix.lib.util.Log;

/**
 * ImageView that skips drawing once its bitmap has been recycled, instead of crashing with
 * "trying to use a recycled bitmap".
 */
public class ImageViewAvoidRecycled extends ImageView {

	private static final String TAG = "ImageViewAvoidRecycled";

	public ImageViewAvoidRecycled(Context context) {
		super(context);
	}

	public ImageViewAvoidRecycled(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				Log.w(TAG, "bitmap is recycled, skip drawing");
				return;
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Detaches the image and recycles its bitmap. The view then shows nothing until a new image is
	 * set.
	 */
	public void clean() {
		Drawable drawable = getDrawable();
		setImageDrawable(null);
		if (drawable != null) {
			drawable.setCallback(null);
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		destroyDrawingCache();
	}
}
