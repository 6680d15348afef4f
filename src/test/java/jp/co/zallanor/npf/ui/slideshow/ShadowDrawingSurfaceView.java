package jp.co.zallanor.npf.ui.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView holder hands out no canvas (lockCanvas returns null), so nothing drawn
 * on a surface is kept. This one gives a canvas over a bitmap of the view's size (the display's
 * before layout), which keeps the last frame, as a device's surface does.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;

	private final DrawingHolder holder = new DrawingHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The last frame drawn on the surface, or null. */
	public Bitmap getSurfaceBitmap() {
		return holder.bitmap;
	}

	/** Tells the view's callbacks the surface size, as the system does once the view is laid out. */
	public void layoutSurface() {
		holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
	}

	public class DrawingHolder extends FakeSurfaceHolder {
		private Bitmap bitmap;
		private long lastFrame;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// like a device's surface, hands out at most one frame per vsync (60 Hz)
			long wait = lastFrame + 16 - SystemClock.uptimeMillis();
			if (wait > 0) {
				SystemClock.sleep(wait);
			}
			lastFrame = SystemClock.uptimeMillis();
			int w = view.getWidth();
			int h = view.getHeight();
			if (w <= 0 || h <= 0) {
				DisplayMetrics dm = view.getResources().getDisplayMetrics();
				w = dm.widthPixels;
				h = dm.heightPixels;
			}
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}
	}
}
