/*
 * Detaches drawables and images from views so their memory can be reclaimed. recycle(View) walks a
 * view tree depth-first. It clears backgrounds, drawing caches and image content, and recurses
 * into children before removing them. The other overloads release a custom image view or a
 * bitmap-backed drawable.
 */
package com.soldarix.lib.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.soldarix.lib.views.ImageSwitcherSurfaceView;
import com.soldarix.lib.views.ImageViewAvoidRecycled;

public class RecycleUtils {
	private final static String TAG ="RecycleUtils";
	
	public static void recycle(View view) {
		Log.d(TAG, "Will recycle view="+view);
		
		if (view == null)
			return;

		Drawable d = view.getBackground();
		if (d != null)
			d.setCallback(null);
		view.setBackgroundDrawable(null);
		view.destroyDrawingCache();
		if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < count; i++) {
				View v = ((ViewGroup) view).getChildAt(i);
				recycle(v);
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children are recycled but left attached.
			if (!(view instanceof AdapterView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
		if(view instanceof ImageSwitcherSurfaceView){
			((ImageSwitcherSurfaceView)view).cleanResource();
		} 
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
			((ImageView) view).setImageBitmap(null);
		}
		
	}
	
	public static void recycle(ImageViewAvoidRecycled iv){
		iv.clean();
	}
	
	public static void recycle(Drawable drawable){
		if(drawable != null && drawable instanceof BitmapDrawable){
			try{
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				// A recycled bitmap can no longer be drawn. Any exception is printed, and the
				// callback below is still cleared.
				if(bitmap != null){
					((BitmapDrawable)drawable).getBitmap().recycle();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(drawable != null){
			drawable.setCallback(null);
		}
	}

}
