package com.soldarix.lib.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

	/**
	 * Height in pixels of the drawable's bitmap, or its intrinsic height; 0 when unknown.
	 */
	public static int getHeight(Drawable drawable) {
		if (drawable == null) return 0;
		int height = 0;
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				height = bitmap.getHeight();
			}
		} else {
			height = drawable.getIntrinsicHeight();
		}
		return height > 0 ? height : 0;
	}

	/**
	 * Detaches the drawable and recycles its bitmap; the drawable must not be drawn afterwards.
	 */
	public static void cleanDrawable(Drawable drawable) {
		if (drawable == null) return;
		drawable.setCallback(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
