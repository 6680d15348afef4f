package com.soldarix.lib.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis through its centre, using a Camera for the perspective.
 * The view moves away from the viewer by up to mDepthZ while it turns and comes back at the end.
 */
public class Rotate3dAnimation extends Animation {

	private static final long DURATION_360 = 600;
	private static final float DEPTH_Z_360 = 200f;

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private Camera mCamera;

	private Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		// Deepest half way through, at the start and the end the view is at its own place.
		float depth = mDepthZ * (float) Math.sin(Math.PI * interpolatedTime);

		final Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}

	/**
	 * Spins the view once around its vertical axis; listener hears the start and the end.
	 */
	public static void apply360Rotation(View view, Animation.AnimationListener listener) {
		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, view.getWidth() / 2.0f,
				view.getHeight() / 2.0f, DEPTH_Z_360);
		rotation.setDuration(DURATION_360);
		rotation.setInterpolator(new AccelerateDecelerateInterpolator());
		rotation.setAnimationListener(listener);
		view.startAnimation(rotation);
	}
}
