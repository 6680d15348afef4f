/*
 * Animates a picture on a Canvas one frame at a time. It pans the picture in one of eight
 * directions, or zooms it in or out around the screen centre, and turns the motion back each time
 * it reaches a limit. setSize must run first, because every bound check uses the image and screen
 * sizes it stores. drawMotion is then called once per frame and may swap the requested type when
 * the image matches the screen in one dimension. Each pan or zoom step advances the shared
 * currentX, currentY or currentScale, applies it to the canvas, and lets a follow* helper flip the
 * single followDirection flag at the edges. resetMotionEffect makes the next step reload its
 * starting position.
 */
package com.soldarix.lib.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.soldarix.lib.util.Log;

import java.util.Random;

public class MotionEffect {

	public boolean mIsDrawingMotionEffect = false;

	private float imageWidth;
	private float imageHeight;

	private float screenWidth;
	private float screenHeight;

	private float[] matrixValues;
	private Matrix currentMatrix;

	/**
	 * Step per drawn frame: pans move 0.5 canvas units and zooms change the scale factor by
	 * 0.0008, so going from scale 1 to 1.3 takes 375 frames.
	 */
	private float movingSpeed = 0.5f;
	private float zoomingSpeed = 0.0008f;

	/**
	 * isFirstMotion makes the next step seed its position or scale from currentMatrix.
	 * followDirection is true while the motion runs the way the method's name says and false on
	 * the way back.
	 */
	private boolean isFirstMotion;
	private boolean followDirection;

	private final static float DELTA = 5f;

	/**
	 * Carry the animated translation and scale between frames; single-axis pans reset the axis
	 * they do not move on every frame.
	 */
	float currentX, currentY, currentScale;
	float delta;
	float firstOffset;

	/**
	 * When set, gives the image's on-screen top-left corner for the edge checks; when null, the
	 * image is taken as centred on the screen.
	 */
	private Rect mImageBound = null;

	/**
	 * 0 or 1, drawn on each setSize call; it picks which of two substitute directions
	 * checkMotionEffectWithImageSize uses.
	 */
	private int randomInt = 0;

	public MotionEffect() {
		currentScale = 1;
		delta = 1;
		firstOffset = 0;
		matrixValues = new float[9];
		// currentMatrix is never changed afterwards, so every getValues below copies the identity:
		// scale 1, translation 0.
		currentMatrix = new Matrix();

		resetMotionEffect();
	}

	public void setSize(float imgWidth, float imgHeight, float scrWidth, float scrHeight) {
		this.imageWidth = imgWidth;
		this.imageHeight = imgHeight;
		this.screenWidth = scrWidth;
		this.screenHeight = scrHeight;

		// Non-positive sizes fall back to 800 by 480, so the ratios in limitedMaxScale and
		// limitedMinScale never divide by zero.
		if (this.imageWidth <= 0) {
			this.imageWidth = 800;
		}
		if (this.imageHeight <= 0) {
			this.imageHeight = 480;
		}

		if (this.screenWidth <= 0) {
			this.screenWidth = 800;
		}
		if (this.screenHeight <= 0) {
			this.screenHeight = 480;
		}

		if (this.screenHeight != 0) {
			delta = this.screenWidth / this.screenHeight;
		} else {
			delta = 1;
		}

		// Seeded from the clock, so the substitute direction can differ between calls of setSize.
		Random rand = new Random(System.currentTimeMillis());
		randomInt = rand.nextInt(2);
	}

	/**
	 * Replaces directions that would have nothing to travel along. When the image height is within
	 * 5 of the screen height, diagonals become horizontal pans and vertical pans become left or
	 * right by randomInt. A horizontal pan then becomes up or down when the width is within 5. The
	 * checks run in order, so with an 802 by 482 image on an 800 by 480 screen and randomInt 0,
	 * PAN_UP becomes PAN_LEFT and then PAN_UP again.
	 */
	private EMotionEffectType checkMotionEffectWithImageSize(EMotionEffectType type) {
		EMotionEffectType newType = type;
		if (imageHeight >= (screenHeight - 5) && imageHeight <= (screenHeight + 5)) {
			if (newType == EMotionEffectType.PAN_DIAGONAL_LEFT_UP || newType == EMotionEffectType.PAN_DIAGONAL_LEFT_DOWN) {
				newType = EMotionEffectType.PAN_LEFT;
			} else if (newType == EMotionEffectType.PAN_DIAGONAL_RIGHT_UP || newType == EMotionEffectType.PAN_DIAGONAL_RIGHT_DOWN) {
				newType = EMotionEffectType.PAN_RIGHT;
			}
		}
		if (newType == EMotionEffectType.PAN_UP || newType == EMotionEffectType.PAN_DOWN) {
			if (imageHeight >= (screenHeight - 5) && imageHeight <= (screenHeight + 5)) {
				if (randomInt == 0) {
					newType = EMotionEffectType.PAN_LEFT;
				} else {
					newType = EMotionEffectType.PAN_RIGHT;
				}
			}
		}

		if (newType == EMotionEffectType.PAN_LEFT || newType == EMotionEffectType.PAN_RIGHT) {
			if (imageWidth >= (screenWidth - 5) && imageWidth <= (screenWidth + 5)) {
				if (randomInt == 0) {
					newType = EMotionEffectType.PAN_UP;
				} else {
					newType = EMotionEffectType.PAN_DOWN;
				}
			}
		}

		return newType;
	}

	/**
	 * Runs one frame of the effect and returns matrixValues, the same array on every call, so a
	 * caller must copy it to keep it past the next frame.
	 */
	public float[] drawMotion(EMotionEffectType type, Canvas canvas) {

		EMotionEffectType newType = checkMotionEffectWithImageSize(type);

		if (newType == EMotionEffectType.PAN_UP) {
			panUpAndBound(canvas);
		}

		if (newType == EMotionEffectType.PAN_DOWN) {
			panDownAndBound(canvas);
		}

		if (newType == EMotionEffectType.PAN_LEFT) {
			panLeftAndBound(canvas);
		}

		if (newType == EMotionEffectType.PAN_RIGHT) {
			panRightAndBound(canvas);
		}

		if (newType == EMotionEffectType.PAN_DIAGONAL_LEFT_UP) {
			panDiagonalLeftUpAndBound(canvas);
		}

		if (newType == EMotionEffectType.PAN_DIAGONAL_LEFT_DOWN) {
			panDiagonalLeftDownAndBound(canvas);
		}

		if (newType == EMotionEffectType.PAN_DIAGONAL_RIGHT_UP) {
			panDiagonalRightUpAndBound(canvas);
		}

		if (newType == EMotionEffectType.PAN_DIAGONAL_RIGHT_DOWN) {
			panDiagonalRightDownAndBound(canvas);
		}

		if (newType == EMotionEffectType.ZOOM_IN) {
			zoomIn(canvas);
		}

		if (newType == EMotionEffectType.ZOOM_OUT) {
			zoomOut(canvas);
		}

		if (newType == EMotionEffectType.NONE) {
			noEffect(canvas);
			return matrixValues;
		}

		return matrixValues;

	}

	/**
	 * Leaves currentX, currentY and currentScale alone; the next pan or zoom step reseeds them
	 * because isFirstMotion is true again.
	 */
	public void resetMotionEffect() {
		mIsDrawingMotionEffect = false;
		isFirstMotion = true;
		followDirection = true;

		for (int i = 0; i < 9; i++) {
			matrixValues[i] = 0;
		}
	}

	/**
	 * Keeps the last zoom scale on the canvas, so switching to NONE freezes the picture instead of
	 * snapping back to scale 1.
	 */
	public float[] noEffect(Canvas canvas) {

		currentMatrix.getValues(matrixValues);

		canvas.scale(currentScale, currentScale, screenWidth / 2, screenHeight / 2);

		return matrixValues;
	}

	/**
	 * Grows currentScale by zoomingSpeed until it passes limitedMaxScale, then shrinks it until it
	 * drops below limitedMinScale, and so on. The returned translation is read from the canvas
	 * matrix after scaling about the screen centre, so it also includes any transform already on
	 * the canvas.
	 */
	public float[] zoomIn(Canvas canvas) {

		currentMatrix.getValues(matrixValues);

		if (isFirstMotion) {
			isFirstMotion = false;
			currentScale = matrixValues[Matrix.MSCALE_X];
		}

		if (followDirection) {
			currentScale += zoomingSpeed;
		} else {
			currentScale -= zoomingSpeed;
		}

		followZoomDirection(true);

		canvas.scale(currentScale, currentScale, screenWidth / 2, screenHeight / 2);
		Matrix tempMatrix = canvas.getMatrix();
		float[] tempValue = new float[9];
		tempMatrix.getValues(tempValue);

		matrixValues[Matrix.MTRANS_X] = tempValue[Matrix.MTRANS_X];
		matrixValues[Matrix.MTRANS_Y] = tempValue[Matrix.MTRANS_Y];

		matrixValues[Matrix.MSCALE_X] = currentScale;
		matrixValues[Matrix.MSCALE_Y] = currentScale;

		return matrixValues;
	}

	/**
	 * Mirror of zoomIn: the scale starts falling, turns around below limitedMinScale, and turns
	 * again above limitedMaxScale.
	 */
	public float[] zoomOut(Canvas canvas) {
		currentMatrix.getValues(matrixValues);

		if (isFirstMotion) {
			isFirstMotion = false;
			currentScale = matrixValues[Matrix.MSCALE_X];
		}

		if (followDirection) {
			currentScale -= zoomingSpeed;
		} else {
			currentScale += zoomingSpeed;
		}

		followZoomDirection(false);

		canvas.scale(currentScale, currentScale, screenWidth / 2, screenHeight / 2);

		Matrix tempMatrix = canvas.getMatrix();
		float[] tempValue = new float[9];
		tempMatrix.getValues(tempValue);
		matrixValues[Matrix.MTRANS_X] = tempValue[Matrix.MTRANS_X];
		matrixValues[Matrix.MTRANS_Y] = tempValue[Matrix.MTRANS_Y];

		matrixValues[Matrix.MSCALE_X] = currentScale;
		matrixValues[Matrix.MSCALE_Y] = currentScale;

		return matrixValues;
	}

	/**
	 * Upper zoom bound: the larger of the image-to-screen width and height ratios, but never under
	 * 1.3. A 1600 by 960 image on an 800 by 480 screen gives 2; an image the size of the screen
	 * gives 1.3.
	 */
	private float limitedMaxScale() {
		float max = 1.3f;
		float current = 1;
		float wDelta = this.imageWidth / this.screenWidth;
		float hDelta = this.imageHeight / this.screenHeight;
		if (wDelta > hDelta) {
			if (wDelta > max) {
				current = wDelta;
			} else {
				current = max;
			}
		} else {
			if (hDelta > max) {
				current = hDelta;
			} else {
				current = max;
			}
		}

		return current;
	}

	/**
	 * Lower zoom bound: the smaller screen-to-image ratio, so the 1600 by 960 image on 800 by 480
	 * gives 0.5 and a screen-sized image gives 1.
	 */
	private float limitedMinScale() {
		float current = 1;
		float wDelta = this.screenWidth / this.imageWidth;
		float hDelta = this.screenHeight / this.imageHeight;
		if (wDelta < hDelta) {
			current = wDelta;
		} else {
			current = hDelta;
		}

		return current;
	}

	/**
	 * Only the vertical offset is animated; currentX is reloaded each frame from currentMatrix, so
	 * the picture stays at its horizontal start.
	 */
	public float[] panUpAndBound(Canvas canvas) {
		currentMatrix.getValues(matrixValues);
		currentX = matrixValues[Matrix.MTRANS_X];

		if (isFirstMotion) {
			isFirstMotion = false;
			currentY = matrixValues[Matrix.MTRANS_Y];
		}

		if (followDirection) {
			currentY -= movingSpeed;
		} else {
			currentY += movingSpeed;
		}

		followVerticalDirection(true);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_Y] = currentY;

		return matrixValues;
	}

	/**
	 * Same as panUpAndBound but with the first leg going down; followVerticalDirection applies the
	 * same edge rules, so only the starting direction differs.
	 */
	public float[] panDownAndBound(Canvas canvas) {

		currentMatrix.getValues(matrixValues);
		currentX = matrixValues[Matrix.MTRANS_X];

		if (isFirstMotion) {
			isFirstMotion = false;
			currentY = matrixValues[Matrix.MTRANS_Y];
			Log.e("Pandown", currentY + "    " + screenHeight + "   " + imageHeight);
		}

		if (followDirection) {
			currentY += movingSpeed;
		} else {
			currentY -= movingSpeed;
		}

		followVerticalDirection(false);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_Y] = currentY;

		return matrixValues;
	}

	/**
	 * Horizontal counterpart of panUpAndBound: the picture first moves left, and currentY is
	 * reloaded every frame.
	 */
	public float[] panLeftAndBound(Canvas canvas) {
		currentMatrix.getValues(matrixValues);
		currentY = matrixValues[Matrix.MTRANS_Y];

		if (isFirstMotion) {
			isFirstMotion = false;
			currentX = matrixValues[Matrix.MTRANS_X];
		}

		if (followDirection) {
			currentX -= movingSpeed;
		} else {
			currentX += movingSpeed;
		}

		followHorizontalDirection(true);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_X] = currentX;

		return matrixValues;
	}

	public float[] panRightAndBound(Canvas canvas) {
		currentMatrix.getValues(matrixValues);
		currentY = matrixValues[Matrix.MTRANS_Y];

		if (isFirstMotion) {
			isFirstMotion = false;
			currentX = matrixValues[Matrix.MTRANS_X];
		}

		if (followDirection) {
			currentX += movingSpeed;
		} else {
			currentX -= movingSpeed;
		}

		followHorizontalDirection(false);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_X] = currentX;

		return matrixValues;
	}

	/**
	 * Moves both axes by movingSpeed together; followDiagonal checks the vertical edges and then
	 * the horizontal ones.
	 */
	public float[] panDiagonalLeftUpAndBound(Canvas canvas) {
		currentMatrix.getValues(matrixValues);

		if (isFirstMotion) {
			isFirstMotion = false;
			currentX = matrixValues[Matrix.MTRANS_X];
			currentY = matrixValues[Matrix.MTRANS_Y];
		}

		if (followDirection) {
			currentY -= movingSpeed;
			currentX -= movingSpeed;
		} else {
			currentY += movingSpeed;
			currentX += movingSpeed;
		}

		followDiagonal(true, true);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_X] = currentX;
		matrixValues[Matrix.MTRANS_Y] = currentY;

		return matrixValues;
	}

	public float[] panDiagonalLeftDownAndBound(Canvas canvas) {
		currentMatrix.getValues(matrixValues);

		if (isFirstMotion) {
			isFirstMotion = false;
			currentX = matrixValues[Matrix.MTRANS_X];
			currentY = matrixValues[Matrix.MTRANS_Y];
		}

		if (followDirection) {
			// The horizontal step is half the vertical one, so this diagonal is steeper than the
			// other three.
			currentX -= movingSpeed / 2;
			currentY += movingSpeed;
		} else {
			currentX += movingSpeed / 2;
			currentY -= movingSpeed;
		}

		followDiagonal(false, true);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_X] = currentX;
		matrixValues[Matrix.MTRANS_Y] = currentY;

		return matrixValues;
	}

	public float[] panDiagonalRightUpAndBound(Canvas canvas) {
		currentMatrix.getValues(matrixValues);

		if (isFirstMotion) {
			isFirstMotion = false;
			currentX = matrixValues[Matrix.MTRANS_X];
			currentY = matrixValues[Matrix.MTRANS_Y];
		}

		if (followDirection) {
			currentY -= movingSpeed;
			currentX += movingSpeed;
		} else {
			currentY += movingSpeed;
			currentX -= movingSpeed;
		}

		followDiagonal(true, false);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_X] = currentX;
		matrixValues[Matrix.MTRANS_Y] = currentY;

		return matrixValues;
	}

	public float[] panDiagonalRightDownAndBound(Canvas canvas) {
		currentMatrix.getValues(matrixValues);

		if (isFirstMotion) {
			isFirstMotion = false;
			currentX = matrixValues[Matrix.MTRANS_X];
			currentY = matrixValues[Matrix.MTRANS_Y];
		}

		if (followDirection) {
			currentY += movingSpeed;
			currentX += movingSpeed;
		} else {
			currentY -= movingSpeed;
			currentX -= movingSpeed;
		}

		followDiagonal(false, false);

		canvas.translate(currentX, currentY);
		matrixValues[Matrix.MTRANS_X] = currentX;
		matrixValues[Matrix.MTRANS_Y] = currentY;

		return matrixValues;
	}

	/**
	 * Maps the offset applied to the canvas to the image's top-left corner on screen. Without
	 * bounds, a 960-pixel-tall image on a 480-pixel screen starts at y = -240.
	 */
	private PointF convertToImagePoint(PointF nodePoint) {
		PointF imagePoint;
		if (mImageBound == null) {
			imagePoint = new PointF(nodePoint.x + (screenWidth - imageWidth) / 2, nodePoint.y + (screenHeight - imageHeight) / 2);
		} else {
			imagePoint = new PointF(nodePoint.x + mImageBound.left, nodePoint.y + mImageBound.top);
		}

		return imagePoint;
	}

	/**
	 * Sets followDirection so the picture turns back at the vertical limits; bFollowUp tells which
	 * flag value moves it up for the caller. An image taller than the screen moves up until its
	 * bottom reaches the screen bottom, then down until its top reaches 0. A shorter image bounces
	 * between touching the top and touching the bottom, and between the limits the flag is left as
	 * is. Example: a 960-tall image on a 480 screen with no bounds, panning up from 0, reverses at
	 * currentY -240 after 480 frames and turns again at 240.
	 */
	private void followVerticalDirection(boolean bFollowUp) {
		boolean bFollowDirection = followDirection;
		boolean bFollowDown = true;
		if (bFollowUp) {
			bFollowDown = false;
		}

		PointF imagePoint = new PointF(currentX, currentY);
		PointF realImagePoint = convertToImagePoint(imagePoint);
		float currentY1 = realImagePoint.y + imageHeight;
		if (imageHeight > screenHeight) {
			if (realImagePoint.y < 0 && (currentY1 <= screenHeight)) {
				bFollowDirection = bFollowDown;
				Log.w("KST", "passed, DON'T followDirection" + "=y1=>" + currentY1);
			} else if (realImagePoint.y >= 0) {
				bFollowDirection = bFollowUp;
				Log.w("KST", "passed, followDirection");
			}

		} else {
			if (realImagePoint.y <= 0) {
				bFollowDirection = bFollowDown;
				Log.w("KST", "passed, DON'T followDirection");
			} else if (currentY1 >= screenHeight) {
				bFollowDirection = bFollowUp;
				Log.w("KST", "passed, followDirection");
			}
		}

		followDirection = bFollowDirection;
	}

	/**
	 * Horizontal counterpart of followVerticalDirection, with bFollowLeft telling which flag value
	 * moves the picture left.
	 */
	private void followHorizontalDirection(boolean bFollowLeft) {
		boolean bFollowDirection = followDirection;
		boolean bFollowRight = true;

		if (bFollowLeft) {
			bFollowRight = false;
		}

		PointF imagePoint = new PointF(currentX, currentY);
		PointF realImagePoint = convertToImagePoint(imagePoint);
		float currentX1 = realImagePoint.x + imageWidth;
		if (imageWidth > screenWidth) {
			if (realImagePoint.x < 0 && (currentX1 <= screenWidth)) {
				bFollowDirection = bFollowRight;
				Log.w("KST", "passed, DON'T followDirection" + "=x1=>" + currentX1);
			} else if (realImagePoint.x >= 0) {
				bFollowDirection = bFollowLeft;
				Log.w("KST", "passed, followDirection");
			}

		} else {
			if (realImagePoint.x <= 0) {
				bFollowDirection = bFollowRight;
				Log.w("KST", "passed, DON'T followDirection");
			} else if (currentX1 >= screenWidth) {
				bFollowDirection = bFollowLeft;
				Log.w("KST", "passed, followDirection");
			}
		}

		followDirection = bFollowDirection;
	}

	/**
	 * Both checks write the one followDirection flag, so a turn on either axis reverses both axes,
	 * and the horizontal result wins when both trigger in the same frame.
	 */
	private void followDiagonal(boolean bTop, boolean bLeft) {
		followVerticalDirection(bTop);
		followHorizontalDirection(bLeft);
	}

	/**
	 * Turns the zoom around outside the range from limitedMinScale to limitedMaxScale; bZoomIn
	 * says whether true means growing. Values strictly inside the range leave the flag unchanged.
	 */
	private void followZoomDirection(boolean bZoomIn) {
		boolean bFollowDirection = true;
		if (bZoomIn) {
			bFollowDirection = false;
		}

		if (currentScale > limitedMaxScale()) {
			followDirection = bFollowDirection;
		} else if (currentScale < limitedMinScale()) {
			followDirection = !bFollowDirection;
		}
	}

	/**
	 * Stored by reference and read on every edge check; passing null restores the centred
	 * assumption.
	 */
	public void setImageBounds(Rect imageBound) {
		mImageBound = imageBound;
	}
}
