/*
 * Runs an image-to-image transition on a Canvas one frame at a time, then hands over to a pan/zoom
 * motion phase on the incoming image. Each image setter shifts the old next drawable into the
 * current slot, stores the new one as next, and recomputes bounds, motion offsets and the
 * draw-reverse/background flags. A caller-supplied Runnable, posted on a Handler, drives the loop:
 * startTransition posts it, each draw() call renders one frame through subclass clip paths, and
 * onFinishDrawFrame reposts it paced by the FPS. On the last frame the transition stops and
 * notifies the listener, and later draws run the motion phase, which reposts every 1 ms.
 * Subclasses supply the frame count through calculateTotalFrames and the per-frame clip shapes
 * through getClippedPaths.
 */
package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.soldarix.lib.util.DrawableUtil;
import com.soldarix.lib.util.Log;

import java.util.Random;

abstract public class TransitionEffect {
	
		protected static final String TAG = "TransitionEffect";
		/**
		 * Colour of the placeholder ColorDrawable used whenever no image is set; ColorDrawable
		 * reports an intrinsic size of -1, which the size comparisons below see as smaller than
		 * any bitmap.
		 */
		private final int DEFAUL_DRAWABLE_COLOR = Color.TRANSPARENT;
		public static final int DEFAULT_FPS = 24;
		protected Drawable mCurrentDrawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
		protected Drawable mNextDrawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
		protected long mDuration = 2000;
		protected int mWidth = 1;
		protected int mHeight = 1;
		
		private float mFPS = DEFAULT_FPS;
		/**
		 * Created during construction, so it binds to the constructing thread's Looper; the
		 * constructor must run on a thread that has one.
		 */
		private Handler mHander = new Handler();
		private Runnable mCallbackDrawing;
		/**
		 * 1-based frame counter, reset to 1 by stopTransition; onDrawFrame treats mCurrentFrame ==
		 * mTotalFrame as the final frame.
		 */
		protected int mCurrentFrame = 1;
		protected int mTotalFrame = 0;
		/** the distance between previous frame to the current frame */
		protected int mFrameDistance = 1;
		private TransitionListener mTransitionListener = null;
		private DisplayMetrics mDisplayMetrics;
		private Context mContext;
		private int mCurrentDrawableAlapha = 255;
		private int mNextDrawableAlapha = 255;
		private boolean mIsStop = false;
		
		private Drawable mBackgroundDrawable = null;
		private Bitmap mBackgroundBitmap = null;
		/**
		 * Used only to log how long a transition ran.
		 */
		private long startTimeOfTransition = System.currentTimeMillis();
		
		
		public static final long DEFAULT_DURATION = 2000;
		
		public TransitionEffect(Context context){
			mContext = context;
			init();
		}

		/**
		 * Frame interval in milliseconds, e.g. 24 fps gives 1000/24 = 41.67, rounded to 42.
		 */
		private long getDelayDrawing(){
			if(mFPS==0){
				mFPS = 1;
			}
			double frameDelay =  (1000f / mFPS);
			return Math.round(frameDelay);
			
		}
		
		/**
		 * Sizes the effect to the full default display; this also runs setupDrawing, which
		 * installs the black default background.
		 */
		private void init(){
			mDisplayMetrics = new DisplayMetrics();
			Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(mDisplayMetrics);
			
			setDisplaySize(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
		}
		
		
		/**
		 * The log shows the frame values before the change; mTotalFrame is not recomputed here.
		 */
		public void setFPS(float fps){
			Log.w(TAG, "setup FPS="+fps+", total frame="+mTotalFrame+", frameDistance="+mFrameDistance);
			if(fps==0){
				fps = 1;
			}
			this.mFPS = fps;
		}
		
		public void setDisplaySize(int width, int height) {
			this.mWidth = width;
			this.mHeight = height;
			setupDrawing();
		}

		/**
		 * Calculate total frame & frame distance
		 */
		abstract public void calculateTotalFrames();
		
		/**
		 * Switch current drawable and next drawable
		 */
		private void switchDrawables(){
			// The previous next image becomes current, and next holds a transparent placeholder
			// until the caller assigns one.
			this.mCurrentDrawable = mNextDrawable;
			mNextDrawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
		}
		
		public void setImageDrawable(Drawable drawable, boolean autoCleanOldDrawable){
			if(drawable==null){
				drawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
			}
			
			// Only the current drawable is released, because switchDrawables discards it.
			// Drawable.equals is identity unless overridden, so passing the same object skips the
			// release.
			if(mCurrentDrawable != null && !mCurrentDrawable.equals(drawable) && autoCleanOldDrawable){
				Log.w(TAG, "setImageDrawable--->mCurrentDrawable != drawable cleannnn current drawable now.");
				DrawableUtil.cleanDrawable(mCurrentDrawable);
			}else{
				Log.w(TAG, "setImageDrawable--->mCurrentDrawable == drawable not cleannnn current drawable.");
			}
			
			switchDrawables();
			this.mNextDrawable = drawable;
			setupDrawing();
		}
		
		/**
		 * Set current image for effect
		 * @param resid
		 */
		public void setImageResource(int resid){
			// Unlike the other setters, this one releases nothing; resid 0 yields the transparent
			// placeholder.
			switchDrawables();
			if(resid==0){ //set current image is null
				mNextDrawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
			}else{
				Drawable d = mContext.getResources().getDrawable(resid);
				mNextDrawable = d;
			}
			setupDrawing();
		}
		
		/**
		 * Set current image for transition effect
		 * @param bitmap
		 */
		public void setImageBitmap(Bitmap bitmap, boolean autoCleannup){
			// Release happens only when the outgoing current image is a BitmapDrawable, a non-null
			// bitmap arrives, and it is a different Bitmap object.
			if( (bitmap!=null) && (mCurrentDrawable instanceof BitmapDrawable) ){
				Bitmap currentBitmap = ((BitmapDrawable)mCurrentDrawable).getBitmap();
				if( currentBitmap!=null && currentBitmap!=bitmap && autoCleannup){
					Log.w(TAG, "setImageBitmap--->setImageBitmap != bitmap cleannnn current drawable now.");
					DrawableUtil.cleanDrawable(mCurrentDrawable);
				}else{
					Log.w(TAG, "setImageBitmap--->setImageBitmap == bitmap not cleannnn current drawable.");
				}
			}
			
			switchDrawables();
			if(bitmap == null){
				mNextDrawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
			}else{
				mNextDrawable = new BitmapDrawable(bitmap);
			}
			setupDrawing();
		}
		
		private void setupDrawing(){
			setupDrawables();
			setupDrawReverseAndBackgroundForMark();
		}
		
		private void setupDrawables(){
			Log.d(TAG, "setup drawable");
			
			// A black background is installed only when neither a background drawable nor a bitmap
			// has been set.
			if (mBackgroundDrawable == null && mBackgroundBitmap == null) {
				setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			}
			
			if (mCurrentDrawable == null) {
				mCurrentDrawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
			}
			if (mNextDrawable == null) {
				mNextDrawable = new ColorDrawable(DEFAUL_DRAWABLE_COLOR);
			}
			
			// Without a motion type, both images are centred on the display.
			if(mMotionEffectType == EMotionEffectType.NONE) {
				Log.d(TAG, "setupDrawables, current drawable size=" + getWidthOfBitmap(mCurrentDrawable) + "; " + getHeightOfBitmap(mCurrentDrawable)); 
				setBoundCenterView(mCurrentDrawable);
				setBoundCenterView(mNextDrawable);
			} 
			else {
				// The code the incoming image received last time passes to currentValue, so an
				// image keeps its offset when it moves from next to current. Codes: ZOOM_IN uses
				// 0, ZOOM_OUT 1, RANDOM_PAN_XY 2..5, RANDOM_PAN_DIAGONAL 6..9, RANDOM 0..9.
				switch (mMotionEffectType) {
				case ZOOM_IN:
					currentValue =nextValue;
					nextValue = 0;
					selectMotion(true,currentValue);  //For current image
					selectMotion(false,nextValue);  //For next image
					break;
				case ZOOM_OUT:
					currentValue =nextValue;
					nextValue = 1;
					selectMotion(true,currentValue);  //For current image
					selectMotion(false,nextValue);  //For next image
					break;
				case RANDOM_PAN_XY:
					currentValue =nextValue;
					nextValue =getRandom(2, 5);
					selectMotion(true,currentValue);  //For current image
					selectMotion(false,nextValue);  //For next image
					break;
				case RANDOM_PAN_DIAGONAL:
					currentValue =nextValue;
					nextValue =getRandom(6, 9);
					selectMotion(true,currentValue);  //For current image
					selectMotion(false,nextValue);  //For next image
					break;
				case RANDOM:
					currentValue =nextValue;
					nextValue =getRandom(0, 9);
					selectMotion(true,currentValue);  //For current image
					selectMotion(false,nextValue);  //For next image
					break;
				default:
					break;
				}
				
				// Offsets apply only to images that cover the display on both axes. For example, a
				// 1200x900 image on an 800x600 display with code 9 has offsets 400,300, giving
				// bounds (-400,-300,800,600), so the bottom-right corner fills the screen.
				if (!(mCurrentDrawable instanceof ColorDrawable)) {
					if (getWidthOfBitmap(mCurrentDrawable) >= mWidth && getHeightOfBitmap(mCurrentDrawable) >= mHeight) {
						mCurrentDrawable.setBounds(-tmpCurrentWidth, -tmpCurrentHeight, getWidthOfBitmap(mCurrentDrawable) - tmpCurrentWidth, getHeightOfBitmap(mCurrentDrawable) - tmpCurrentHeight);
					} else {
						// if image small, set image in center
						setBoundCenterView(mCurrentDrawable);
					}
				}
				if (!(mNextDrawable instanceof ColorDrawable)) {
					if (getWidthOfBitmap(mNextDrawable) >= mWidth && getHeightOfBitmap(mNextDrawable) >= mHeight) {
						mNextDrawable.setBounds(-tmpNextWidth, -tmpNextHeight, getWidthOfBitmap(mNextDrawable) - tmpNextWidth, getHeightOfBitmap(mNextDrawable) - tmpNextHeight);
					} else {
						// if image small, set image at center
						setBoundCenterView(mNextDrawable);
					}
				}
			}
		}
		
		/**
		 * Set image in center
		 * 
		 * @param drawable
		 */
		private void setBoundCenterView(Drawable drawable) {
			// For example, a 400x300 image on 800x600 gives 200,150 and bounds (200,150,600,450).
			// A larger image gives negative values, so its bounds overflow the display evenly.
			// ColorDrawable placeholders keep their existing bounds.
			int tmpWidth = (mWidth - getWidthOfBitmap(drawable)) / 2;
			int tmpHeight = (mHeight - getHeightOfBitmap(drawable)) / 2;
			if (!(drawable instanceof ColorDrawable)) {
				drawable.setBounds(tmpWidth, tmpHeight, mWidth - tmpWidth, mHeight - tmpHeight);
			}
		}
		
		//for motion effect
		EMotionEffectType playMotionEffect = EMotionEffectType.NONE;
		/**
		 * Motion codes 0..9 passed to selectMotion; both start at 1, so the first current image
		 * uses code 1.
		 */
		int currentValue = 1; // current image
		int nextValue = 1; // next image
		/**
		 * Pixel offsets from an image's top-left corner to the display-sized window shown from it.
		 */
		int tmpCurrentWidth = 0, tmpCurrentHeight = 0;// offset for current image
		int tmpNextWidth = 0, tmpNextHeight = 0; // offset for next image

		/**
		 * set position for drawable
		 * @param isCurrentImage
		 * @param randomValue
		 */
		private void selectMotion(boolean isCurrentImage,int randomValue){
			
			// Each case positions a display-sized window inside the image: centred for codes 0 and
			// 1, top or bottom edge for 2 and 3, left or right edge for 4 and 5, and a corner for
			// 6..9. Because current is selected before next, playMotionEffect ends up as the next
			// image's type. A code outside 0..9 leaves the offsets unchanged.
			switch (randomValue) {
			// with random
			case 0:
				playMotionEffect = EMotionEffectType.ZOOM_IN;
				if(isCurrentImage){
					tmpCurrentWidth = (getWidthOfBitmap(mCurrentDrawable) - mWidth)/ 2;
					tmpCurrentHeight = (getHeightOfBitmap(mCurrentDrawable) - mHeight)/ 2;
				}
				else {
					tmpNextWidth = (getWidthOfBitmap(mNextDrawable) - mWidth)/ 2;
					tmpNextHeight = (getHeightOfBitmap(mNextDrawable) - mHeight)/ 2;
				}
				break;
			
			case 1:
				playMotionEffect = EMotionEffectType.ZOOM_OUT;
				if(isCurrentImage){
					tmpCurrentWidth = (getWidthOfBitmap(mCurrentDrawable) - mWidth)/ 2;
					tmpCurrentHeight = (getHeightOfBitmap(mCurrentDrawable) - mHeight)/ 2;
				}
				else {
					tmpNextWidth = (getWidthOfBitmap(mNextDrawable) - mWidth)/ 2;
					tmpNextHeight = (getHeightOfBitmap(mNextDrawable) - mHeight)/ 2;
				}
				break;
				
			case 2:
				playMotionEffect = EMotionEffectType.PAN_UP;
				if(isCurrentImage){
					tmpCurrentWidth = (getWidthOfBitmap(mCurrentDrawable) - mWidth)/ 2;
					tmpCurrentHeight = 0;
				}
				else {
					tmpNextWidth = (getWidthOfBitmap(mNextDrawable) - mWidth)/ 2;
					tmpNextHeight = 0;
				}
				
				break;
			case 3:
				playMotionEffect = EMotionEffectType.PAN_DOWN;
				if(isCurrentImage){
					tmpCurrentWidth = (getWidthOfBitmap(mCurrentDrawable) - mWidth)/ 2;
					tmpCurrentHeight = getHeightOfBitmap(mCurrentDrawable) - mHeight;
				}
				else {
					tmpNextWidth = (getWidthOfBitmap(mNextDrawable) - mWidth)/ 2;
					tmpNextHeight = getHeightOfBitmap(mNextDrawable) - mHeight;
				}
				break;
			case 4:
				playMotionEffect = EMotionEffectType.PAN_LEFT;
				if(isCurrentImage){
					tmpCurrentWidth = 0;
					tmpCurrentHeight = (getHeightOfBitmap(mCurrentDrawable) - mHeight) / 2;
				}
				else {
					tmpNextWidth = 0;
					tmpNextHeight = (getHeightOfBitmap(mNextDrawable) - mHeight) / 2;
				}
				break;
			case 5:
				playMotionEffect = EMotionEffectType.PAN_RIGHT;
				if(isCurrentImage){
					tmpCurrentWidth = getWidthOfBitmap(mCurrentDrawable) - mWidth;
					tmpCurrentHeight = (getHeightOfBitmap(mCurrentDrawable) - mHeight) / 2;
				}
				else {
					tmpNextWidth = getWidthOfBitmap(mNextDrawable) - mWidth;
					tmpNextHeight = (getHeightOfBitmap(mNextDrawable) - mHeight) / 2;
				}
				break;
			case 6:
				playMotionEffect = EMotionEffectType.PAN_DIAGONAL_LEFT_UP;
				if(isCurrentImage){
					tmpCurrentHeight = 0;
					tmpCurrentWidth = 0;
				}
				else {
					tmpNextWidth = 0;
					tmpNextHeight = 0;
				}
				break;
			case 7:
				playMotionEffect = EMotionEffectType.PAN_DIAGONAL_LEFT_DOWN;
				if(isCurrentImage){
					tmpCurrentWidth = 0;
					tmpCurrentHeight = getHeightOfBitmap(mCurrentDrawable) - mHeight;
				}
				else {
					tmpNextWidth = 0;
					tmpNextHeight = getHeightOfBitmap(mNextDrawable) - mHeight;
				}
				break;
			case 8:
				playMotionEffect = EMotionEffectType.PAN_DIAGONAL_RIGHT_UP;
				if(isCurrentImage){
					tmpCurrentWidth = getWidthOfBitmap(mCurrentDrawable) - mWidth;
					tmpCurrentHeight = 0;
				}
				else {
					tmpNextWidth = getWidthOfBitmap(mNextDrawable) - mWidth;
					tmpNextHeight = 0;
				}
				break;
				
			case 9:
				playMotionEffect = EMotionEffectType.PAN_DIAGONAL_RIGHT_DOWN;
				if(isCurrentImage){
					tmpCurrentWidth = getWidthOfBitmap(mCurrentDrawable) - mWidth;
					tmpCurrentHeight = getHeightOfBitmap(mCurrentDrawable) - mHeight;
				}
				else {
					tmpNextWidth = getWidthOfBitmap(mNextDrawable) - mWidth;
					tmpNextHeight = getHeightOfBitmap(mNextDrawable) - mHeight;
				}
				break;
			}
			// A negative offset arises when an image is narrower or shorter than the display; all
			// four offsets are clamped on every call, whichever image was selected.
			if(tmpCurrentWidth < 0) {
				tmpCurrentWidth = 0;
			}
			if(tmpCurrentHeight < 0) {
				tmpCurrentHeight = 0;
			}
			if(tmpNextWidth < 0) {
				tmpNextWidth = 0;
			}
			if(tmpNextHeight < 0) {
				tmpNextHeight = 0;
			}
		}
		
		/**
		 * Get the Random number in range (min , max)
		 * @param min
		 * @param max
		 * @return
		 */
		private int getRandom(int min,int max) {
			// Pausing 2 ms moves the millisecond clock between back-to-back calls, so each new
			// Random usually gets a different seed. The result is inclusive of both ends:
			// getRandom(2,5) takes nextInt(4), giving 0..3, then adds 2 to give 2..5.
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Random Randomseed = new Random(System.currentTimeMillis());
			return Randomseed.nextInt(max-min+1)+min;
		}
		
		
		/**
		 * When true, frames paint the next image first and then the current image outside the clip
		 * paths; otherwise they paint the current image first and then the next image inside them.
		 */
		private boolean mIsDrawReverse = false;
		/** 
		 * draw the background of the mark on the top 
		 */
		private boolean mIsDrawBackgroundForMark = false;
		
		protected void setupDrawReverseAndBackgroundForMark() {
			// Placeholders measure -1, so a real bitmap replacing a placeholder lands in the "at
			// least as large" branch.
			final int currentWidth = getWidthOfBitmap(mCurrentDrawable);
			final int currentHeight = getHeightOfBitmap(mCurrentDrawable);
			final int nextWidth = getWidthOfBitmap(mNextDrawable);
			final int nextHeight = getHeightOfBitmap(mNextDrawable);
			
			mIsDrawReverse = false;
			mIsDrawBackgroundForMark = false;
			// For example, current 800x600 with next 400x300 is smaller on both axes, so the
			// effect draws in reverse. Next 400x900 is mixed, so the background is drawn.
			if(nextWidth < currentWidth && nextHeight < currentHeight) {
				Log.w(TAG, "draw reverse........");
				mIsDrawReverse = true;
			} else if(nextWidth >= currentWidth && nextHeight >= currentHeight) {
				Log.w(TAG, "the size is large. don't draw background for mark");
				mIsDrawBackgroundForMark = false;
				if(mMotionEffectType != EMotionEffectType.NONE) {
					//force
					Log.w(TAG, "but the transition effect is not NONE, force draw background");
					mIsDrawBackgroundForMark = true;
				}
			} else {
				Log.w(TAG, "draw background of mark......");
				mIsDrawBackgroundForMark = true;
			}
		}
		
		
		/**
		 * Takes effect on the next image or size change, because only setupDrawables reads the
		 * motion type.
		 */
		public void setMotionEffect(EMotionEffectType mEffects){
			mMotionEffectType = mEffects;
		}
		
		private boolean mIsDrawingMotionEffect = false;
		private MotionEffect mMotionEffect = new MotionEffect();
		private EMotionEffectType mMotionEffectType = EMotionEffectType.NONE;
		
		/**
		 * Loaded from MotionEffect.drawMotion during the motion phase; drawCurrentDrawable applies
		 * it with canvas.setMatrix, which replaces the canvas transform, and
		 * onStopDrawTransitionEffect resets it to identity.
		 */
		float[] matrixValues = new float[9];
		Matrix matrix = new Matrix();
		
		public void draw(Canvas canvas){
			if(mCurrentDrawable!=null && mNextDrawable!=null){
				//check motion effect
				if(mIsDrawingMotionEffect){
					onDrawMotionEffect(canvas);
				}else{
					// Once stopped and not in motion, only the final image is painted, and nothing
					// is rescheduled.
					if(mIsStop){
						drawNextDrawable(canvas);
						Log.w(TAG, "stopped, return 1");
						return;
					}
					
					onBeginDrawFrame(canvas);
					
					canvas.save();
					// A failing frame ends the transition with the listener notified. The finally
					// block keeps save and restore balanced, so the clip does not leak into later
					// drawing.
					try {
						onDrawFrame(canvas);
					} catch(Exception e) {
						e.printStackTrace();
						stopTransition(true);
					} finally {
						canvas.restore();
					}
					
					// After the last frame, stopTransition has already cleared the loop, so the
					// FPS reposting below is skipped.
					if(mIsStop){
						Log.w(TAG, "stopped, return 2");
						return;
					}
					
					onFinishDrawFrame(canvas);
				}
				
			}else{
				Log.e(TAG, "drawables is null");
			}
		}
		
		/**
		 * The callback is reposted with a 1 ms delay before drawing, so motion frames continue
		 * until stopTransition removes the callback.
		 */
		protected void onDrawMotionEffect(Canvas canvas) {
			if(mCallbackDrawing != null){
				mHander.postDelayed(mCallbackDrawing, 1);
				
				matrixValues = mMotionEffect.drawMotion(playMotionEffect, canvas);
				matrix.setValues(matrixValues);
				drawNextDrawable(canvas);
			}
		}
		
		public abstract Path[] getClippedPaths(int frame);
		
		private void onDrawFrame(Canvas canvas) {
			// The final frame draws no clip; it finishes the transition and starts the motion
			// phase.
			if (mCurrentFrame == mTotalFrame) { //last frame
				onStopDrawTransitionEffect(canvas);
				
				startMotionEffect(canvas);
			} else {
				if(mIsDrawReverse) { //draw reverse from next drawable to current drawable
					drawNextDrawable(canvas);
				} else {
					drawCurrentDrawable(canvas);
				}
				
				// The clip is set inside the save made in draw(), so restore clears it after the
				// frame.
				drawClippedMark(canvas, mIsDrawReverse);
				
				// The background is drawn after clipping, so it fills only the clip region, behind
				// the image painted on top.
				drawBackground(canvas);

				// The guard keeps the counter from passing mTotalFrame, so the equality check
				// above can still be reached.
				if (mCurrentFrame < mTotalFrame) {
					mCurrentFrame++;
				}
				
				if(mIsDrawReverse) { //draw reverse from next drawable to current drawable
					drawCurrentDrawable(canvas);
				} else {
					drawNextDrawable(canvas);
				}
			}
		}
		
		private long mStartTime = System.currentTimeMillis();
		
		private long mEndTime=System.currentTimeMillis();
		/**
		 * callback before begin draw one frame
		 * @param canvas
		 */
		protected void onBeginDrawFrame(Canvas canvas) {
			if(mStartTime==0){
				mStartTime = System.currentTimeMillis();
			}
		}
		
		/**
		 * callback after draw one frame
		 * @param canvas
		 */
		protected void onFinishDrawFrame(Canvas canvas) {
			// Delay is the frame interval minus the time since the previous frame finished. At 24
			// fps the interval is 42 ms, so 30 ms elapsed gives 12, which is at most 20 and is
			// posted at once; 10 ms elapsed gives 32, which is posted with that delay.
			mEndTime =System.currentTimeMillis();
			long delayOfReDraw = mEndTime-mStartTime;
			mStartTime=mEndTime;
			if(mCallbackDrawing!=null){
				long delay = getDelayDrawing()-delayOfReDraw;
				if(delay<=20){
					mHander.post(mCallbackDrawing);
				}else{
					if(delay<0){
						delay = 0;
					}
					mHander.postDelayed(mCallbackDrawing, delay);
				}
			}
		}
		
		/**
		 * Do all thing when end transition effect
		 * @param canvas
		 */
		protected void onStopDrawTransitionEffect(Canvas canvas) {
			// Alphas are restored before the final paint so the end image shows fully opaque.
			// stopTransition(true) resets the frame, removes pending callbacks and fires
			// onTransitionEnd.
			setCurrentDrawableAlpha(255);
			setNextDrawableAlpha(255);
			stopTransition(true);
			drawNextDrawable(canvas);
			matrix.reset();
			
		}
		
		protected void drawBackground(Canvas canvas) {
			if (mBackgroundDrawable != null && mIsDrawBackgroundForMark) {
				mBackgroundDrawable.draw(canvas);
			}
			if (mBackgroundBitmap != null && mIsDrawBackgroundForMark) {
				
				canvas.drawBitmap(mBackgroundBitmap, 0, 0, new Paint());
			}
		}
		
		/**
		 * Draw clipped
		 * @param canvas
		 * @param isDrawReverse
		 *            true: clip out the paths (draw reverse). false: replace the clip with the paths
		 */
		private void drawClippedMark(Canvas canvas, boolean isDrawReverse) {
			//clipped path of this frame
			Path clippedPath[] = getClippedPaths(mCurrentFrame);
			
			// Null entries are skipped, and an empty array leaves the canvas unclipped. With
			// REPLACE, each path replaces the previous clip, so the last non-null path wins; with
			// DIFFERENCE, every path is subtracted in turn.
			for(int i = 0 ; i < clippedPath.length ; i++) {
				if(clippedPath[i] != null) {
					if(isDrawReverse) {
						canvas.clipPath(clippedPath[i], Region.Op.DIFFERENCE);
					} else {
						canvas.clipPath(clippedPath[i], Region.Op.REPLACE);
					}
				}
			}
		} 
		
		private void drawNextDrawable(Canvas canvas) {
			/** do not draw when the recycle bitmap is recycled */
			if(TransitionEffect.isRecycled(mNextDrawable)) {
				Log.e(TAG, "The next bitmap is recycled, cancel draw next drawable");
			} else {
				canvas.save();
				mNextDrawable.setAlpha(getNextDrawableAlpha());
				mNextDrawable.draw(canvas);
				canvas.restore();
			}
		}
		
		private void drawCurrentDrawable(Canvas canvas) {
			/** do not draw when the recycle bitmap is recycled */
			if(TransitionEffect.isRecycled(mCurrentDrawable)) {
				Log.e(TAG, "The next bitmap is recycled, cancel draw next drawable");
			} else {
				canvas.save();
				mCurrentDrawable.setAlpha(getCurrentDrawableAlpha());
				canvas.setMatrix(matrix);
				mCurrentDrawable.draw(canvas);
				canvas.restore();
			}
		}
		
		private void startMotionEffect(Canvas canvas) {
			// This flag routes every later draw() call to onDrawMotionEffect until startTransition
			// clears it.
			mIsDrawingMotionEffect = true;
			
			float imageWidth = getWidthOfBitmap(mNextDrawable);
			float imageHeight = getHeightOfBitmap(mNextDrawable);
			float screenWidth = getWidth();
			float screenHeight = getHeight();
			// MotionEffect receives the incoming image's pixel size, the display size and its
			// current bounds before the first motion frame.
			mMotionEffect.setSize(imageWidth, imageHeight, screenWidth, screenHeight);
			mMotionEffect.setImageBounds(mNextDrawable.getBounds());
			
			// invalidate next draw
			if(mCallbackDrawing != null){
				// This post triggers the next draw, which now takes the motion branch.
				mHander.post(mCallbackDrawing);
			}
		}
		
		/**
		 * A BitmapDrawable reports its bitmap's pixel width, not a density-scaled value; other
		 * drawables report their intrinsic width (-1 for ColorDrawable), and null gives 0.
		 */
		private int getWidthOfBitmap(Drawable drawable) {
			int result = 0;
			if (drawable != null) {
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null)
						result = bitmap.getWidth();
				} else {
					result = drawable.getIntrinsicWidth();
				}
			}
			return result;
		}
		
		private int getHeightOfBitmap(Drawable drawable) {
			int result = 0;
			if (drawable != null) {
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null)
						result = bitmap.getHeight();
				} else {
					result = drawable.getIntrinsicHeight();
				}
			}
			return result;
		}

		
	/**
		 * For animation
		 * @return the currentAlpha
		 */
		public int getCurrentDrawableAlpha() {
			return mCurrentDrawableAlapha;
		}

		
		/**
		 * For animation
		 * @return the nextAlpha
		 */
		public int getNextDrawableAlpha() {
			return mNextDrawableAlapha;
		}

		public void setNextDrawableAlpha(int nextAlpha){
			mNextDrawableAlapha = nextAlpha;
		}
		
		public void setCurrentDrawableAlpha(int currentAlpha){
			mCurrentDrawableAlapha = currentAlpha;
		}
		
		/**
		 * Set total time to transition effect when play
		 * @param duration
		 */
		public void setDuration(long duration){
			// Zero falls back to 2000 ms, and frames are recalculated at once, so subclasses see
			// the new duration.
			this.mDuration = (duration == 0)? DEFAULT_DURATION : duration;
			calculateTotalFrames();
		}

		
		public long getDuration() {
			return mDuration;
		}
		
		/**
		 * The no-argument stop does not notify the listener.
		 */
		public void stopTransition(){
			stopTransition(false);
		}
		/**
		 * The no-argument start fires onTransitionRepeat instead of onTransitionBegin.
		 */
		public void startTransition(){
			startTransition(false);
		}
		
		/**
		 * Stop playing transition effect
		 */
		public void stopTransition(boolean forceAlarm){
			Log.d(TAG, "stop transtition total time="+(System.currentTimeMillis()-startTimeOfTransition));
			mIsStop = true;
			this.mCurrentFrame = 1;
			if(mCallbackDrawing != null){
				mHander.removeCallbacks(mCallbackDrawing);
			}
			
			if((mTransitionListener!=null) && (forceAlarm)){
				mTransitionListener.onTransitionEnd();
			}
		}
		
		/**
		 * Start playing transition effect
		 */
		public void startTransition(boolean forceAlarm){
			// Stopping first resets the frame to 1 and removes any pending callback, so two draw
			// loops never run at once.
			stopTransition();
			startTimeOfTransition = System.currentTimeMillis();
			mIsStop = false;
			
			Log.d(TAG, "start transition alarm "+forceAlarm);
			if(mCallbackDrawing != null){
				mHander.post(mCallbackDrawing);
			}else{
				Log.e(TAG, "mCallbackDrawing is null, start transition fail");
			}
			if((mTransitionListener!=null) && (forceAlarm)){
				mTransitionListener.onTransitionBegin();
			}
			if((mTransitionListener!=null) && !(forceAlarm)){
				mTransitionListener.onTransitionRepeat();
			}
			
			// reset for motion effect
			mIsDrawingMotionEffect = false;
			mMotionEffect.resetMotionEffect();
		}
		
		public void setCallbackDrawing(Runnable callback){
			// Stopping first removes pending posts of the old runnable before it is replaced.
			stopTransition();
			this.mCallbackDrawing = callback;
		}
		
		public void setTransitionListener(TransitionListener listener){
			this.mTransitionListener = listener;
		}
		
		public TransitionListener getTransitionListener(){
			return mTransitionListener;
		}
		
		public int getWidth(){
			return mWidth;
		}
		public int getHeight(){
			return mHeight;
		}
		public Drawable getNextDrawable(){
			return mNextDrawable;
		}
		
		public int getTotalFrame(){
			return mTotalFrame;
		}
		public float getFPS(){
			return mFPS;
		}
		public int getFrameDistance() {
			return mFrameDistance;
		}
		
		public static boolean isRecycled(Drawable drawable) {
			boolean result = false;
			// A BitmapDrawable whose bitmap is null reaches getBitmap().isRecycled() directly.
			if(drawable != null && drawable instanceof BitmapDrawable) {
				result = ((BitmapDrawable)drawable).getBitmap().isRecycled() ;
			}
			return result ;
		}
		
		public void cleanResource(){
			Log.d(TAG, "clean Resource....");
			// Both drawables become null, so draw() logs an error and paints nothing until an
			// image setter runs; setupDrawables then replaces the nulls with placeholders.
			DrawableUtil.cleanDrawable(mCurrentDrawable);
			mCurrentDrawable = null;

			DrawableUtil.cleanDrawable(mNextDrawable);
			mNextDrawable = null;
			
			System.gc();
		}
		
		//--------------------------------------------------------------------------------
		/**
		 * set background
		 * @param d
		 */
		public void setBackgroundDrawable(Drawable d) {
			mBackgroundDrawable = d;
			if (mBackgroundDrawable != null) {
				// Bounds are fixed to the size at call time. A non-null drawable clears the bitmap
				// background, so only one background is kept; null clears nothing.
				mBackgroundDrawable.setBounds(0, 0, mWidth, mHeight);
				setBackgroundBitmap(null);
			}
		}
		
		/**
		 * set background
		 * @param bmp
		 */
		public void setBackgroundBitmap(Bitmap bmp) {
			mBackgroundBitmap = bmp;
			if (mBackgroundBitmap != null) {
				// Clears the drawable background; the recursion stops because the null argument
				// skips the branch.
				setBackgroundDrawable(null);
			}
		}
		
		//---------------------------------------------------------------------------------
		//for subclass 
		protected void setEnabledDrawReverse(boolean enabled) {
			// setupDrawReverseAndBackgroundForMark recomputes both flags on every image or size
			// change, so a value set here lasts only until the next such change.
			mIsDrawReverse = enabled;
		}
		
		protected void setEnabledDrawBackgroundForMark(boolean enabled) {
			mIsDrawBackgroundForMark  = enabled;
		}
		
		protected boolean isEnabledDrawReverse() {
			return mIsDrawReverse;
		}
		
		protected boolean isEnabledDrawBackgroundForMark() {
			return mIsDrawBackgroundForMark;
		}
		
}
