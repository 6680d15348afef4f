/*
 * Shows image transitions on a SurfaceView, drawing into the holder's canvas instead of through
 * invalidation. A TransitionEffect runs the animation, and its drawing callback locks the surface
 * canvas and runs onDraw, which paints the background drawable or bitmap and then the effect on
 * top. The view registers as the holder's callback for three jobs: passing the surface size to the
 * background and effect, restarting the transition after a resize once an image has been set, and
 * stopping it when the surface goes away. The background drawable and bitmap are kept exclusive,
 * since setting one non-null clears the other.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.soldarix.lib.effect.TransitionEffect;
import com.soldarix.lib.util.Log;

public class ImageSwitcherSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "ImageSwitcherSurfaceView";
	private long time = System.currentTimeMillis();
	private TransitionEffect mTransitionEffect;

	/**
	 * Set to black in init() when the layout gives no background, so the surface is not left undrawn.
	 */
	private Drawable mBackgroundDrawable;
	/**
	 * mBackgroundBitmap is the copy scaled to the surface, while mSourceBackgroundBitmap keeps the
	 * caller's bitmap, so each resize scales from the original and not from an earlier copy.
	 */
	private Bitmap mBackgroundBitmap = null;
	private Bitmap mSourceBackgroundBitmap;
	/**
	 * This stays false until an image setter calls prepare, and surfaceChanged restarts the
	 * transition only once it is true.
	 */
	private boolean mIsReady = false;
	private Paint mPaint = null;

	public ImageSwitcherSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageSwitcherSurfaceView(Context context) {
		this(context, null);
	}

	public ImageSwitcherSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		if (mBackgroundDrawable == null && mBackgroundBitmap == null) {
			mBackgroundDrawable = new ColorDrawable(Color.BLACK);
		}
		mPaint = new Paint();
		getHolder().addCallback(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long temp = System.currentTimeMillis();
		time = temp;

		// setBackgroundColor stores a new drawable before the checks below, so the black fill is
		// painted in this same pass.
		if (mBackgroundDrawable == null && mBackgroundBitmap == null) {
			Log.w(TAG, "bitmap and drawable background is null, set default drawable is black color");
			setBackgroundColor(Color.BLACK);
		}

		// The drawing order sets the layers: the background drawable or bitmap goes first and the
		// effect last, on top.
		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.draw(canvas);
		}
		if (mBackgroundBitmap != null) {
			canvas.drawBitmap(mBackgroundBitmap, 0, 0, mPaint);
		}
		if (mTransitionEffect != null) {
			mTransitionEffect.draw(canvas);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged width=" + width + ", height=" + height);

		// Drawables paint only within their bounds, so every drawable is resized to the surface.
		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.setBounds(0, 0, width, height);
		}

		if (mBackgroundBitmap != null) {
			// Replaces the bitmap with a scaled copy of the original each time the surface resizes;
			// the previous copy is not recycled here.
			mBackgroundBitmap = Bitmap.createScaledBitmap(mSourceBackgroundBitmap, width, height, true);
			if (mTransitionEffect != null) {
				mTransitionEffect.setBackgroundBitmap(mBackgroundBitmap);
			}
		}

		if (mTransitionEffect != null) {
			mTransitionEffect.setDisplaySize(width, height);
			if (mIsReady) {
				mTransitionEffect.startTransition(true);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");

		// Exceptions from stopping are caught and printed so surface teardown carries on.
		try {
			if (mTransitionEffect != null) {
				mTransitionEffect.stopTransition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTransitionEffect(TransitionEffect transitionEffect) {
		if (transitionEffect != null) {
			if (mTransitionEffect != null) {
				// pre stop transition
				mTransitionEffect.stopTransition();
				// pre set display size
				transitionEffect.setDisplaySize(mTransitionEffect.getWidth(), mTransitionEffect.getHeight());
				// pre set image drawable
				transitionEffect.setImageDrawable(mTransitionEffect.getNextDrawable(), false);
				// pre set transition listener;
				transitionEffect.setTransitionListener(mTransitionEffect.getTransitionListener());
			}

			mTransitionEffect = transitionEffect;

			// The new effect receives the current background. At most one of drawable and bitmap
			// is non-null, so the other call passes null.
			if (mTransitionEffect != null) {
				mTransitionEffect.setBackgroundDrawable(mBackgroundDrawable);
				mTransitionEffect.setBackgroundBitmap(mBackgroundBitmap);
			}

			mTransitionEffect.setCallbackDrawing(new Runnable() {
				@Override
				public void run() {
					time = System.currentTimeMillis();

					Canvas c = null;
					try {
						// lockCanvas returns null when no surface is available, such as before
						// surfaceCreated or after surfaceDestroyed, and the frame is then skipped.
						c = getHolder().lockCanvas(null);
						if (c == null) {
							Log.w(TAG, "lock canvas fail, canvas is null");
							return;
						}

						// Drawing runs on the calling thread while holding the holder's lock. The
						// unlock in finally posts the frame and releases the canvas even if onDraw
						// throws.
						synchronized (getHolder()) {
							onDraw(c);
						}
					} finally {
						if (c != null) {
							getHolder().unlockCanvasAndPost(c);
						}
					}
				}
			});
		}
	}

	public void setImageDrawable(Drawable drawable, boolean autoCleanOldDrawable) {
		if (mTransitionEffect != null) {
			mTransitionEffect.setImageDrawable(drawable, autoCleanOldDrawable);
			prepare();
			mTransitionEffect.startTransition();
		}
	}

	public void setImageResource(int resid) {
		if (mTransitionEffect != null) {
			prepare();
			mTransitionEffect.setImageResource(resid);
			mTransitionEffect.startTransition();
		}
	}

	public void setImageBitmap(Bitmap bitmap, boolean autoCleanOldDrawable) {
		if (mTransitionEffect != null) {
			prepare();
			mTransitionEffect.setImageBitmap(bitmap, autoCleanOldDrawable);
			mTransitionEffect.startTransition();
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		mBackgroundDrawable = d;
		if (mBackgroundDrawable != null) {
			// The bounds use the current view size, which is 0 x 0 before layout, and
			// surfaceChanged resets them to the surface size.
			mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());

			if (mTransitionEffect != null) {
				mTransitionEffect.setBackgroundDrawable(d);
			}

			// A non-null drawable replaces any background bitmap. setBackgroundBitmap(null) only
			// clears the bitmap fields and does not call back here.
			setBackgroundBitmap(null);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		setBackgroundDrawable(getContext().getResources().getDrawable(resid));
	}

	public void prepare() {
		// 该变量表示是否准备好, surfaceChanged时据此重新开始过渡
		mIsReady = true;
	}

	public void setDuration(int duration) {
		if (mTransitionEffect != null) {
			mTransitionEffect.setDuration(duration);
		}
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		mBackgroundBitmap = bitmap;
		mSourceBackgroundBitmap = bitmap;
		if (mBackgroundBitmap != null) {
			// Likewise, a bitmap drops the drawable. setBackgroundDrawable(null) returns without
			// touching the bitmap, so the two setters never recurse.
			setBackgroundDrawable(null);

			if (mTransitionEffect != null) {
				mTransitionEffect.setBackgroundBitmap(mBackgroundBitmap);
			}
		}
	}

	public void cleanResource() {
		// The scaled copy is recycled, and so is the source bitmap when it is a different object.
		// The fields are then nulled so onDraw and surfaceChanged skip them afterwards.
		if (mBackgroundBitmap != null) {
			try {
				mBackgroundBitmap.recycle();
				if (mSourceBackgroundBitmap != null && mSourceBackgroundBitmap != mBackgroundBitmap) {
					mSourceBackgroundBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBackgroundBitmap = null;
			mSourceBackgroundBitmap = null;
		}

		// A BitmapDrawable background also has its bitmap recycled, and any drawable has its
		// callback detached before it is dropped.
		if (mBackgroundDrawable != null && mBackgroundDrawable instanceof BitmapDrawable) {
			try {
				((BitmapDrawable) mBackgroundDrawable).getBitmap().recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.setCallback(null);
		}
		mBackgroundDrawable = null;

		if (mTransitionEffect != null) {
			mTransitionEffect.cleanResource();
		}

		System.gc();
	}
}
