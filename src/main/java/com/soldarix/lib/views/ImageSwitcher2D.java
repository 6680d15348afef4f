/*
 * A plain View that hands all image changes and drawing to a TransitionEffect. The effect gets the
 * view's size on layout and asks for redraws through a Runnable that calls postInvalidate; onDraw
 * then lets the effect paint onto the canvas. Every image, duration and control method does
 * nothing until setTransitionEffect has supplied an effect.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.soldarix.lib.effect.TransitionEffect;
import com.soldarix.lib.util.Log;

public class ImageSwitcher2D extends View {
	private static final String TAG = "ImageSwitcher2D";
	
	private long time = System.currentTimeMillis();

	private TransitionEffect mTransitionEffect;

	public ImageSwitcher2D(Context context) {
		this(context, null);
	}

	public ImageSwitcher2D(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public ImageSwitcher2D(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int width = right - left;
		int height = bottom - top;

		Log.d(TAG, "onLayout width " + width + " height " + height);

		// An effect set after layout gets its size only from a previous effect in
		// setTransitionEffect, or from the next layout pass.
		if (mTransitionEffect != null) {
			mTransitionEffect.setDisplaySize(width, height);
		}
	}

	public void setTransitionEffect(TransitionEffect transitionEffect) {
		// A null argument is ignored and the current effect is kept. On replacement, the old
		// effect is stopped, and its size, pending next drawable and listener carry over to the
		// new one, so the swap continues from the same image.
		if (transitionEffect != null) {
			if (mTransitionEffect != null) {
				// pre stop transition
				mTransitionEffect.stopTransition();
				// pre set display size
				transitionEffect.setDisplaySize(
						mTransitionEffect.getWidth(),
						mTransitionEffect.getHeight());
				// pre set image drawable
				transitionEffect.setImageDrawable(
						mTransitionEffect.getNextDrawable(),
						false);
				// pre set transition listener;
				transitionEffect.setTransitionListener(
						mTransitionEffect.getTransitionListener());
			}

			mTransitionEffect = transitionEffect;

			// postInvalidate may be called from any thread, so the effect can request frames off
			// the UI thread; the redraw then runs onDraw on the UI thread.
			mTransitionEffect.setCallbackDrawing(new Runnable() {
				@Override
				public void run() {
					time = System.currentTimeMillis();
					postInvalidate();
				}
			});
		}
	}

	public void setImageDrawable(Drawable drawable, boolean autoCleanOldDrawable) {
		if (mTransitionEffect != null) {
			// Each image setter loads the image into the effect and starts a transition
			// immediately.
			mTransitionEffect.setImageDrawable(drawable, autoCleanOldDrawable);
			mTransitionEffect.startTransition();
		}
	}

	public void setImageResource(int resid) {
		if (mTransitionEffect != null) {
			mTransitionEffect.setImageResource(resid);
			mTransitionEffect.startTransition();
		}
	}

	public void setImageBitmap(Bitmap bitmap, boolean autoCleanOldDrawable) {
		if (mTransitionEffect != null) {
			mTransitionEffect.setImageBitmap(bitmap, autoCleanOldDrawable);
			mTransitionEffect.startTransition();
		}
	}

	protected void onDraw(Canvas canvas) {
		long temp = System.currentTimeMillis();
		time = temp;
		super.onDraw(canvas);

		if (mTransitionEffect != null) {
			mTransitionEffect.draw(canvas);
		}
	}

	public void setDuration(int duration) {
		// safe check
		if (mTransitionEffect != null) {
			mTransitionEffect.setDuration(duration);
		}
	}

	public void stopTransition() {
		if (mTransitionEffect != null) {
			mTransitionEffect.stopTransition();
		}
	}

	public void startTransition() {
		if (mTransitionEffect != null) {
			mTransitionEffect.startTransition();
		}
	}

	public void cleanResource() {
		if (mTransitionEffect != null) {
			mTransitionEffect.cleanResource();
		}
	}
}
