package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * Turns the current image over like a book page, lifted at the bottom right corner and laid down
 * to the left. The next image shows where the page has been lifted, and the back of the page is
 * drawn over the current image by drawFlipPage after each frame.
 */
public class TurnPage2DEffect extends TransitionEffect {

	private static final int COLOR_BACK_NEAR_FOLD = 0xffb8b8b8;
	private static final int COLOR_BACK_FAR = 0xfff4f4f4;
	private static final int COLOR_SHADOW = 0x88000000;
	private static final int SHADOW_WIDTH = 30;
	/** How high the corner is lifted half way, as a part of the height. */
	private static final float LIFT = 0.5f;

	private Paint mPaint = new Paint();
	/** Frame of the last getClippedPaths call, the one drawFlipPage draws for. */
	private int mLastFrame = 0;

	public TurnPage2DEffect(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void setDisplaySize(int width, int height) {
		super.setDisplaySize(width, height);
		calculateTotalFrames();
	}

	/**
	 * The corner travels twice the width, from the right edge to one width beyond the left edge,
	 * where the fold reaches the left edge.
	 */
	@Override
	public void calculateTotalFrames() {
		if (mWidth > mHeight) {
			mFrameDistance = 20;
		} else {
			mFrameDistance = 16;
		}
		mTotalFrame = 2 * mWidth / mFrameDistance;
		float speed = 1000f * mTotalFrame / (float) mDuration;
		setFPS(speed);
	}

	@Override
	public Path[] getClippedPaths(int frame) {
		mLastFrame = frame;
		final Path[] paths = new Path[1];
		paths[0] = toPath(getRevealedPolygon(frame));
		return paths;
	}

	/**
	 * Draws the back of the lifted page and the shadow it casts on the next image, for the frame
	 * of the last getClippedPaths call.
	 */
	public void drawFlipPage(Canvas canvas) {
		PointF[] revealed = getRevealedPolygon(mLastFrame);
		if (revealed.length < 3) {
			return;
		}
		PointF corner = new PointF(mWidth, mHeight);
		PointF lifted = getCornerPosition(mLastFrame);
		float midX = (corner.x + lifted.x) / 2;
		float midY = (corner.y + lifted.y) / 2;
		float length = (float) Math.hypot(corner.x - lifted.x, corner.y - lifted.y);
		// unit normal of the fold line, pointing to the lifted part
		float nx = (corner.x - lifted.x) / length;
		float ny = (corner.y - lifted.y) / length;

		// The back of the page is the lifted part mirrored over the fold line.
		PointF[] flap = new PointF[revealed.length];
		float farthest = 1;
		for (int i = 0; i < revealed.length; i++) {
			float d = (revealed[i].x - midX) * nx + (revealed[i].y - midY) * ny;
			flap[i] = new PointF(revealed[i].x - 2 * d * nx, revealed[i].y - 2 * d * ny);
			farthest = Math.max(farthest, d);
		}

		canvas.save();
		// The frame may have left its clip on the canvas, so the whole screen is opened again.
		canvas.clipRect(0, 0, mWidth, mHeight, Region.Op.REPLACE);

		Path revealedPath = toPath(revealed);
		canvas.save();
		canvas.clipPath(revealedPath);
		float shadow = Math.min(SHADOW_WIDTH, farthest);
		mPaint.setShader(new LinearGradient(midX, midY, midX + nx * shadow, midY + ny * shadow,
				COLOR_SHADOW, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		canvas.drawPath(revealedPath, mPaint);
		canvas.restore();

		mPaint.setShader(new LinearGradient(midX, midY, midX - nx * farthest, midY - ny * farthest,
				COLOR_BACK_NEAR_FOLD, COLOR_BACK_FAR, Shader.TileMode.CLAMP));
		canvas.drawPath(toPath(flap), mPaint);
		mPaint.setShader(null);

		canvas.restore();
	}

	/**
	 * Where the page corner is at a frame: it moves left along the bottom and rises in an arc,
	 * which makes the fold run diagonally half way and upright at the end.
	 */
	private PointF getCornerPosition(int frame) {
		float t = (mTotalFrame > 0) ? Math.min(1f, (float) frame / mTotalFrame) : 1f;
		float x = mWidth - 2 * mWidth * t;
		float y = mHeight - LIFT * mHeight * (float) Math.sin(Math.PI * t);
		return new PointF(x, y);
	}

	/**
	 * The part of the screen nearer to the corner's start than to its position at this frame,
	 * i.e. the screen rectangle cut by the fold line.
	 */
	private PointF[] getRevealedPolygon(int frame) {
		PointF corner = new PointF(mWidth, mHeight);
		PointF lifted = getCornerPosition(frame);
		float length = (float) Math.hypot(corner.x - lifted.x, corner.y - lifted.y);
		if (length < 0.5f) {
			return new PointF[0];
		}
		float midX = (corner.x + lifted.x) / 2;
		float midY = (corner.y + lifted.y) / 2;
		float nx = (corner.x - lifted.x) / length;
		float ny = (corner.y - lifted.y) / length;

		PointF[] rect = new PointF[] {
				new PointF(0, 0), new PointF(mWidth, 0), new PointF(mWidth, mHeight),
				new PointF(0, mHeight) };
		PointF[] result = new PointF[rect.length + 1];
		int count = 0;
		for (int i = 0; i < rect.length; i++) {
			PointF a = rect[i];
			PointF b = rect[(i + 1) % rect.length];
			float da = (a.x - midX) * nx + (a.y - midY) * ny;
			float db = (b.x - midX) * nx + (b.y - midY) * ny;
			if (da >= 0) {
				result[count++] = a;
			}
			// The edge crosses the fold line: keep the crossing point.
			if ((da >= 0) != (db >= 0)) {
				float r = da / (da - db);
				result[count++] = new PointF(a.x + (b.x - a.x) * r, a.y + (b.y - a.y) * r);
			}
		}
		PointF[] polygon = new PointF[count];
		System.arraycopy(result, 0, polygon, 0, count);
		return polygon;
	}

	private static Path toPath(PointF[] polygon) {
		Path path = new Path();
		if (polygon.length < 3) {
			return path;
		}
		path.moveTo(polygon[0].x, polygon[0].y);
		for (int i = 1; i < polygon.length; i++) {
			path.lineTo(polygon[i].x, polygon[i].y);
		}
		path.close();
		return path;
	}
}
