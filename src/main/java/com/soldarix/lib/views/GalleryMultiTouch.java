/*
 * Pans and pinch-zooms one registered ImageView inside a Gallery by editing a shared Matrix, and
 * turns horizontal swipes into gallery paging when the image is not zoomed past 1x or is dragged
 * beyond its edge. Each touch goes first to a tap detector whose listener fires the item click and
 * resets the image to its fit scale, and only events it leaves unconsumed reach the mode machine
 * in onTouchEvent. That machine snapshots the matrix on the first or second finger down, rebuilds
 * it from the snapshot on each move through drag or zoom, and clamps it on lift through ValidateY
 * and validateLimitedZoomIn. Image and view sizes are cached in fields that several methods
 * refresh, and touch handling does nothing until setImageView supplies a view holding a drawable.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.soldarix.lib.util.Log;

/**
 * This custom gallery widget supports Camera-like multi-touch actions like pinch
 * to zoom in or out, double tap to reset original ratio, dragging to left or right
 * for scrolling within 1x scale.
 *
 */
public class GalleryMultiTouch extends Gallery{
	// These matrices will be used to move and zoom image
	private Matrix currentMatrix = new Matrix(); 						// where the image moves toward when users touch
	/**
	 * Snapshot of currentMatrix taken on ACTION_DOWN and ACTION_POINTER_DOWN; drag and zoom
	 * restart from it on every move, so each move applies the total offset or ratio since the
	 * gesture began rather than adding to the previous move.
	 */
	private Matrix oriMatrix = new Matrix();							// where the image is original

	/**
	 * Add OnItemClickListener to AdapterView
	 */
	private AdapterView.OnItemClickListener mItemClickListener = null;
	
	/**
	 * The listener is kept only in this field and super is not called; it is invoked from
	 * onSingleTapConfirmed, and its presence also gates the double-tap reset.
	 */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	/**
	 * Widget is created
	 */
	public GalleryMultiTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GalleryMultiTouch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryMultiTouch(Context context) {
		this(context, null);
	}
	
	
	/**
	 * Private copy from MotionEvent.obtain of the last down or second-finger-down event, recycled
	 * before each replacement; it is the reference for fling distance and, in ZOOM mode, holds two
	 * pointers for the starting finger spacing.
	 */
	private MotionEvent startEvent;
	
	static final int NONE = 0;
	// Touch started on a zoomed-in image
	static final int TAP = 1;
	// Related to dragging behaviour
	static final int DRAG = 2;
	// Related to zoom behaviour
	static final int ZOOM = 3;

	private static final int THUMBNAIL_DEFAULT_HEIGHT = 100;
	private static final int THUMBNAIL_SCALED_WIDTH = 120;

	// Current image's size
	private float imageHeight;
	/**
	 * Intrinsic drawable size; refreshed on each handled touch, in setImageView, getDisplayScale
	 * and the orientation methods, while getOriginalScale reads it without refreshing.
	 */
	private float imageWidth;

	// Current view's size
	float viewHeight;
	/**
	 * Measured size of the stored view; the orientation methods leave width and height exchanged
	 * here until the next refresh.
	 */
	float viewWidth;

	protected float modifiedVelocityX;
		
	/**
     * Widget processes user's touch in supporting Camera-like multi-touch actions.
     */	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// GestureDetector returns true when its listener reports an event handled, such as the up
		// of a short tap (onSingleTapUp) or events of a double tap; those events skip the mode
		// machine entirely.
		boolean flag = gestureCustomize.onTouchEvent(event);
		
		if(!flag)
		{
			if (this.enableMultiTouch) {
				// if there is no views, do not process
				if ((this.storedView == null) 		// do not process when a view is unattached
					|| (this.storedView.getDrawable() == null)) {
					// Returning false leaves the event unhandled, so the gallery neither scrolls
					// nor zooms.
					flag = false;
				}
				else
				{
					// Retrieve current image's height and width
					imageHeight = this.storedView.getDrawable().getIntrinsicHeight();
					imageWidth = this.storedView.getDrawable().getIntrinsicWidth();
					
					// and view's height and width
					viewHeight = this.storedView.getMeasuredHeight(); 
					viewWidth = this.storedView.getMeasuredWidth();
					
					// For storing a current image
					currentMatrix.getValues(matrixValues);
					// Index 0 is the X scale; every matrix here is built with equal X and Y scale,
					// so it serves as the zoom factor.
					float currentZoom = matrixValues[0];
					// Handle touch events here...
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					// When a user puts fingers then activate, otherwise do nothing
					// the case of one finger
					case MotionEvent.ACTION_DOWN:
						// Assume to be like a case we start dragging
						oriMatrix.set(currentMatrix);
						startPoint.set(event.getX(), event.getY());
						if (startEvent != null) {
							startEvent.recycle();
						}
						startEvent = MotionEvent.obtain(event);
						castFling = false;
						// Above 1x the finger pans the image (TAP); at or below 1x the touch may
						// page the gallery via fling.
						if (currentZoom > beginningScale) {
							mode = TAP;
						} else {
							isFling = true;
							mode = NONE;
						}	
						// Feeds the gallery's own detector, which calls back into this Gallery's
						// onDown, onScroll and onFling.
						gesture.onTouchEvent(event);
					break;

					case MotionEvent.ACTION_UP:					
						castFling = false;
						isFling = true;
						ValidateY(event);							// validate a moved Y
						mode = NONE;
						flag = gesture.onTouchEvent(event);
						// Returns before the shared setImageMatrix below; ValidateY has already
						// applied the clamped matrix.
						return flag;

					// When a finger touches on the surface then move
					case MotionEvent.ACTION_MOVE:
						if (mode == TAP && currentZoom > beginningScale) {
							// drag returns false when it handed the gesture to paging instead of
							// panning; the event then goes to the gallery detector and is reported
							// unhandled.
							if (!drag(event)) {
								gesture.onTouchEvent(event);
								return false;// dragging with a specific condition					
							}
						}
						else if (mode == ZOOM) {
							// Clearing isFling makes later onFling calls do nothing until the next
							// finger down re-enables it.
							isFling = false;
							zoom(startEvent, event);		// zooming in/out						
							this.storedView.setImageMatrix(currentMatrix);	
						}
						else
						{
							if(isFling) {
								// Pages once horizontal travel from the down point exceeds 10 px;
								// castFling routes onFling to Gallery's fling with fixed
								// velocities 10 and 200, and this repeats on each further move
								// while isFling stays true.
								if(Math.abs(event.getX() - startEvent.getX()) > 10){
									castFling = true;
									onFling(startEvent, event, 10, 200);
									gesture.onTouchEvent(event);
								}
							}
							return false;
						}				
						break;
							
					// When a second finger touch on the surface
					case MotionEvent.ACTION_POINTER_DOWN:
						currentZoom = matrixValues[0];
						initScale = getOriginalScale();
						oldDist = spacing(event);
						// Fingers 10 px apart or closer do not enter ZOOM, which keeps zoom's
						// spacing ratio away from a near-zero divisor.
						if (oldDist > 10) {
							// ImageView applies setImageMatrix only with ScaleType MATRIX, so this
							// switch makes the matrix visible.
							this.storedView.setScaleType(ImageView.ScaleType.MATRIX);
							if (currentZoom < initScale) {
								currentZoom = initScale;
							} 
							
							// Zoom is raised to at least the fit scale and the image recentred;
							// e.g. view 480x800, image 960x1600: fit 0.5, scaled 480x800, offset
							// (0, 0).
							this.setImage(currentZoom, (viewWidth - imageWidth * currentZoom)/2, 
									(viewHeight - imageHeight * currentZoom) / 2);
							oriMatrix.set(currentMatrix);
							midPoint(midlePoint, event);				
							mode = ZOOM;
							if (startEvent != null) {
								startEvent.recycle();
							}
							// Replacing startEvent with this two-pointer event gives zoom its
							// starting spacing.
							startEvent = MotionEvent.obtain(event);
						}					
						break;
						
					case MotionEvent.ACTION_POINTER_UP:
						castFling = false;
						isFling = false;
						currentZoom = matrixValues[0];
						initScale = getDisplayScale(this.storedView);
						if (currentZoom < beginningScale) {					
							// Below 1x the saved scale type is restored, so ImageView lays the
							// drawable out itself again.
							this.setOriginalScale();
						}
						
						validateLimitedZoomIn(startEvent, event);
						mode = NONE;
						ValidateY(event);
						break;

					} // switch
					
					// Reached for down, pan and zoom moves and both pointer cases; returning true
					// claims the event from the gallery.
					this.storedView.setImageMatrix(currentMatrix);
					flag = true;
				 } // if
			} 
			else
			{
				flag =  super.onTouchEvent(event);
			}
		} // if(!flag)
		
		return flag;
	} // onTouchEvent


	/**
	 * Caches sizes and the view's current scale type for later restores; a view not yet measured
	 * has size 0, and with positive intrinsic sizes the ratios become infinite and orgScale comes
	 * out 0.
	 */
	public void setImageView(ImageView iv){
		this.storedView = iv;

		// initializing... 
		if (this.storedView != null) {
			Drawable d = this.storedView.getDrawable();
			if (d!=null) {
				// get a image
				imageHeight = this.storedView.getDrawable().getIntrinsicHeight();
				imageWidth = this.storedView.getDrawable().getIntrinsicWidth();
			}

			// get a view
			viewHeight = this.storedView.getMeasuredHeight(); 
			viewWidth = this.storedView.getMeasuredWidth();

			// get a ratio
			mScaleType = this.storedView.getScaleType();
			orgScale = getOriginalScale();

			// start to fit view 
			if (isFirstTime) {
				// Only the first registration fits and centres the matrix; later calls refresh
				// caches and orgScale but keep the current matrix.
				setInitScale(orgScale);
				setOriginalScale();
				this.invalidate();

				isFirstTime = false;
			}
		}
	}

	/**
	 * Enable multi-touch support within gallery
	 */
	public void setEnabledMultiTouch(boolean is){
		this.enableMultiTouch = is;
	}
	
	public int displayWidth, displayHeight;
	
	/**
	 * Clamps the vertical offset: an image taller than the view may not leave a gap above or
	 * below, and a shorter one is moved inside the view, snapping to the top when offset at or
	 * above it. E.g. view 800, scaled height 600, offset 300: bottom 900 exceeds 800, so offset
	 * becomes 200. Requires storedView and its drawable non-null.
	 */
	private boolean ValidateY(MotionEvent event)
	{
		invalidate();
		
		float imageHeight = this.storedView.getDrawable().getIntrinsicHeight();

		// target Y must not be out of screen even with zoom in
		currentMatrix.getValues(matrixValues);
		// Matrix indices: 2 and 5 are X and Y translation, 0 and 4 X and Y scale.
		float targetY = matrixValues[5];
		float targetX = matrixValues[2];
		float scale = matrixValues[0];
		
		float scaledImageHeight = imageHeight * matrixValues[4];
		
		if(scaledImageHeight > this.viewHeight)
		{
			if ((targetY > 0) && ((scaledImageHeight+targetY) > this.viewHeight))
			{
				// Rebuilding from reset keeps scale and X offset and replaces only Y.
				currentMatrix.reset();
				currentMatrix.setScale(scale, scale);					
				currentMatrix.postTranslate(targetX, 0);
			}
			else if ((targetY < 0) && ((scaledImageHeight+targetY) < this.viewHeight))
			{
				currentMatrix.reset();
				currentMatrix.setScale(scale, scale);	
				currentMatrix.postTranslate(targetX, this.viewHeight-scaledImageHeight);
			}				
		}
		else
		{
			if (targetY <= 0){
				currentMatrix.reset();
				currentMatrix.setScale(scale, scale);	
				currentMatrix.postTranslate(targetX, 0);
			}							
			else if ((targetY > 0) && ((targetY+scaledImageHeight) > this.viewHeight))
			{
				currentMatrix.reset();
				currentMatrix.setScale(scale, scale);	
				currentMatrix.postTranslate(targetX, this.viewHeight-scaledImageHeight);
			}			
		}
		
		this.storedView.setImageMatrix(currentMatrix);				
		invalidate();		
		return true;
	}

	/**
	 * castFling set true just before touch code calls onFling sends it to Gallery's fling; false
	 * makes onFling step one item. isFling gates onFling entirely.
	 */
	private boolean castFling = false;
	private boolean isFling = true;
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
    	// Also called by the gallery detector on real flings, with the flags as the touch code
    	// last left them.
    	if(isFling)
    	{
    		if(castFling)
    		{
    			super.onFling(e1, e2, velocityX, velocityY);
    		}
    		else
    		{
    			int speed = 450;
    			this.setAnimationDuration(speed);
    			int pevent = 0;
    			// A finger moving right shows the previous item (DPAD_LEFT), moving left the next;
    			// the 450 ms duration stays set for later gallery animations.
    			if(e2.getX() > e1.getX())  pevent = KeyEvent.KEYCODE_DPAD_LEFT;
    			else 			 pevent = KeyEvent.KEYCODE_DPAD_RIGHT;
    			
    			onKeyDown(pevent, null);
    		}
    	}
    	
		// Always false, so the gallery detector never counts this fling as handled.
		return false;
	}
    
	/**
     * Get a display size
     */
	private float getDisplayScale(ImageView currentView) {
		float displayScale = 1;

		if (currentView != null) {
			if (currentView.getDrawable() != null) {
			 // get a image
				imageHeight = currentView.getDrawable().getIntrinsicHeight();
				imageWidth = currentView.getDrawable().getIntrinsicWidth();
	
				// get a view
				viewHeight = currentView.getMeasuredHeight(); 
				viewWidth = currentView.getMeasuredWidth();
				
				float yScale = imageHeight/viewHeight;
	            float xScale = imageWidth/viewWidth;
	            if(xScale>yScale) {
	                displayScale = 1/xScale;
	            } else {
	                displayScale = 1/yScale;
	            }
			} else {
				displayScale = 1;
			}
		} 
		
		return displayScale;
	}
	
	/**
     * Get a original size
     */
	private float getOriginalScale() {
		float displayScale = 1;

		if (this.storedView != null) {
			if (this.storedView.getDrawable() != null) {

				float yScale = imageHeight / viewHeight;
				float xScale = imageWidth / viewWidth;
				if (xScale > yScale) {
					displayScale = 1 / xScale;
				} else {
					displayScale = 1 / yScale;
				}
			} else
				displayScale = 1;
		}

		return displayScale;
	}

	
	
	
	/**
	 * Scratch buffer shared by every method; its contents are valid only right after the preceding
	 * getValues call.
	 */
	private float[]     matrixValues = new float[9];
	

	// Scale type restored when the image is reset
	private ImageView.ScaleType 	mScaleType = ImageView.ScaleType.CENTER_INSIDE;

	// Current touch mode
	private int mode = NONE;

	// Remember some things for zooming
	private PointF startPoint = new PointF();
	private PointF midlePoint = new PointF();

	private float oldDist = 1f;

	// Check this is at the first time or not
	public boolean isFirstTime = true;

	// Whether multi-touch handling is enabled
	private boolean enableMultiTouch = true;


	// Scale calculated from the view size and the image size
	private float initScale = 1f;
	
	/**
	 * Fit scale from the first setImageView; -1 until then. The double-tap reset uses it.
	 */
	private float orgScale = -1;
	
	private ImageView storedView;									// store a view

	/**
	 * Only restores the saved scale type; unless that type is MATRIX, ImageView ignores the matrix
	 * until a second finger sets MATRIX again.
	 */
	public void setOriginalScale() {
		storedView.setScaleType(mScaleType);
	}

	/**
	 * Resets both matrices and centres the image at the given scale. E.g. view 480x800, image
	 * 400x300, scale 1.2: 480x360, offset (0, 220).
	 */
	public void setInitScale(float scale) {
		currentMatrix.reset();
		oriMatrix.reset();
		oldDist = 1f;
		currentMatrix.setScale(scale, scale);
		currentMatrix.postTranslate((viewWidth - imageWidth*scale)/2,
				(viewHeight - imageHeight*scale)/2);
		this.storedView.setImageMatrix(currentMatrix);
		this.invalidate();
	}
	
	/**
	 * setScale discards the previous matrix, so the result is exactly this scale and offset;
	 * oriMatrix is left unchanged.
	 */
	public void setImage(float scale, float x, float y) {
		currentMatrix.setScale(scale, scale);
		currentMatrix.postTranslate((x),
				(y));
		this.storedView.setImageMatrix(currentMatrix);
		this.invalidate();
	}

	// Resize the current image basing on screen scaling
	public void setImageWithOrientationChanged(boolean anotherFlag) {
		currentMatrix.getValues(matrixValues);
		float scale = matrixValues[0];

		// A non-positive scale falls back to the fit scale, computed from the cached sizes before
		// they are refreshed below.
		if (scale <= 0) {
			scale = getOriginalScale();
		} 

		if (this.storedView != null) {
			if (this.storedView.getDrawable() != null) {
				// get a image
				imageHeight = this.storedView.getDrawable().getIntrinsicHeight();
				imageWidth = this.storedView.getDrawable().getIntrinsicWidth();
				
				// get a view
				viewHeight = this.storedView.getMeasuredHeight(); 
				viewWidth = this.storedView.getMeasuredWidth();
				
				// After this swap the cached view width holds the measured height and vice versa;
				// the next touch re-reads them.
				float tmpViewWidth = viewHeight;
				float tmpViewHeight = viewWidth;
				
				viewWidth = tmpViewWidth;
				viewHeight = tmpViewHeight;
				
				
				if (anotherFlag) {
			    	this.setImage(scale, (viewWidth-imageWidth*scale * (float)0.9) / 2, 
		    				(viewHeight-imageHeight*scale * (float)1.12) / 2);
				}
				else
				{
			    	Configuration config = getResources().getConfiguration();
			        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			        	// This branch centres on the unswapped measured size with
			        	// orientation-dependent factors on the image extent; e.g. width 480, image
			        	// 400, scale 1: x = (480 - 460) / 2 = 10.
			        	float x = (this.storedView.getMeasuredWidth()- imageWidth*scale * (float)1.15) / 2;
			        	float y = (this.storedView.getMeasuredHeight()-imageHeight*scale * (float)0.95) / 2;
	
						this.setImage(scale, x, y);

			        }else {
			        	float x = (this.storedView.getMeasuredWidth() - imageWidth*scale * (float)0.85) / 2;
			        	float y = (this.storedView.getMeasuredHeight()-imageHeight*scale * (float)1.05) / 2;
			        	this.setImage(scale, x, y);
			        }
				}

			}
		}
	}

	// initialize view size while orientation changed
    public void setImageWithOrientationChanged() {
    	currentMatrix.getValues(matrixValues);
    	float scale = matrixValues[0];

    	if (scale <= 0) {
    		scale = getOriginalScale();
    	} 
    	
		// 1. validate an available image including null
		if (this.storedView != null) {
			if (this.storedView.getDrawable() != null) {
				// get a image
				imageHeight = this.storedView.getDrawable().getIntrinsicHeight();
				imageWidth = this.storedView.getDrawable().getIntrinsicWidth();
				
				// get a view
				viewHeight = this.storedView.getMeasuredHeight(); 
				viewWidth = this.storedView.getMeasuredWidth();
				
				float tmpViewWidth = viewHeight;
				float tmpViewHeight = viewWidth;
				
				viewWidth = tmpViewWidth;
				viewHeight = tmpViewHeight;
				
            	// Centres at the current zoom using the swapped cached size, with no extra
            	// factors.
            	this.setImage(scale, (viewWidth-imageWidth*scale) / 2, 
	    				(viewHeight-imageHeight*scale) / 2);
			}
		}
    }

	/**
	 *  Start dragging
	 */
	private boolean drag(MotionEvent event){
		boolean bRet = false;
		
		float dx = event.getX() - startPoint.x; 	// x
		float dy = event.getY() - startPoint.y; 	// y

		currentMatrix.set(oriMatrix);

		// when the whole image fits in the view, scroll the gallery instead
		currentMatrix.getValues(matrixValues);
    	float scale = matrixValues[0];
    	
		// An image that fits in both directions is not panned; the swipe pages instead.
		if (((imageWidth*scale) <=  viewWidth)
    			&&  ((imageHeight*scale) <=  viewHeight)){
			
			castFling = true;
			onFling(startEvent, event, 10, 200);
		}
		else {
			currentMatrix.postTranslate(dx, dy);
			currentMatrix.getValues(matrixValues);
			float cx = matrixValues[2];
			float cy = matrixValues[5];			
			float w = imageWidth * scale;
			
			// Pulling the left edge more than 10% of the view width inward snaps it to 0 and
			// pages; e.g. view 480: cx above 48.
			if (cx>viewWidth*0.1){
				currentMatrix.reset();
				currentMatrix.setScale(scale, scale);					
				currentMatrix.postTranslate(0, cy);
				castFling = true;
				onFling(startEvent, event, 1, 200);
			}
			else if ((cx<0) && (cx+w<viewWidth*0.9)){
				currentMatrix.reset();
				currentMatrix.setScale(scale, scale);	
				currentMatrix.postTranslate(viewWidth -w, cy);
				castFling = true;
				onFling(startEvent, event, 1, 200);
			}			
			else {
				ValidateY(event);							// validate a moved Y
				bRet = true;	
			}	
		}
		
		return bRet;
	}

	private float limitedScale = (float)2.0;
	/**
	 * Zoom threshold: above it a single finger pans the image, at or below it swipes page the
	 * gallery.
	 */
	private float beginningScale = (float)1.0;
	private float LIMITED_ZOOMIN = (float)3.0;	// zoom-in three times
	/**
	 * 	Start zooming
	 */
	private boolean zoom(MotionEvent first, MotionEvent second) {

		float newDist = 1f;
		float precentage = 1.0f;

		// Zooming at the second time
		float startDist = spacing(first);
		newDist = spacing(second);
		
		currentMatrix.set(oriMatrix);				// get a current matrix

		precentage = newDist/startDist;

		PointF tmpMidlePoint = new PointF();
		midPoint(tmpMidlePoint, second);
		
		currentMatrix.getValues(matrixValues);
		float x = matrixValues[2];
		float y = matrixValues[5];
		float w = imageWidth * matrixValues[0];
		float h = imageHeight * matrixValues[4];
		
		float cx = tmpMidlePoint.x;
		float cy = tmpMidlePoint.y;
		
		
		// The pivot starts at the current fingers' midpoint; if any starting finger lay outside
		// the image bounds it becomes the view centre, and the edge checks below may then override
		// it.
		if(startDist>10 && newDist>10){
			if (first.getX(0) > (x+w)){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}
			if (first.getX(0) < x){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}
			
	    	if (first.getX(1) > (x+w)){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}
	    	if (first.getX(1) < x){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}			
			
			if (first.getY(0) > (y+h)){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}
			if (first.getY(0) < y){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}
			
	    	if (first.getY(1) > (y+h)){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}
	    	if (first.getY(1) < y){
				cx = viewWidth/2;
				cy = viewHeight/2;
			}			

			// left
			if (((x <= 0) &&  ((x+w) <  viewWidth)))		// on the left
			{
				cx = Math.abs(x+w) - viewWidth;
			}
			
			// right
			if (((x >  0) && ((x+w) ==  viewWidth)))		// on the right
			{
				cx = -x;
			}

			// top
			if (((y <= 0) && ((y+h) < viewHeight)))		// on the top
			{
				cy = Math.abs(y+h) - viewHeight;
			}
			
			// bottom
			if (((y > 0) && (y+h) ==  viewHeight))		// on the bottom
			{
				cy = -y;
			}			
			
			// Checked last, so any axis where the scaled image is smaller than the view always
			// scales about the view centre.
			if (w <  viewWidth){			
				cx = viewWidth/2;
			}
			
			if (h <  viewHeight){
				cy = viewHeight/2;
			}
			
			currentMatrix.postScale(precentage, precentage, cx, cy);
		}

		return true;
	} // zoom
	
	/**
	 *  End zooming
	 */
	private void validateLimitedZoomIn(MotionEvent first, MotionEvent second){
		float imageScale = 0;
    	currentMatrix.getValues(matrixValues);
    	float scale = matrixValues[0];
    	float cx = matrixValues[2];
    	float cy = matrixValues[5];
    	
    	if (imageWidth > viewWidth/2)
		{
			imageScale = LIMITED_ZOOMIN;
		}
		else
		{
			imageScale = getDisplayScale(this.storedView);
		}
    	
    	limitedScale = imageScale;
    	
		// Validate zooming-in condition
		if (scale > limitedScale) {
			currentMatrix.setScale(imageScale, imageScale);
			currentMatrix.postTranslate((viewWidth-imageWidth*imageScale) /2, 
					(viewHeight-imageHeight*imageScale) /2);
			storedView.setImageMatrix(currentMatrix);
			
			invalidate();
		}
	}

	/**
	 * Calculate spacing
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Calculate a central point
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Tap listener for gestureCustomize: a confirmed single tap fires the item click, and both it
	 * and a double tap reset the image to fit. Other callbacks return false so drags and flings
	 * fall through to onTouchEvent.
	 */
	public class GestureAntiDoubleClickEvent implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        // Returning false here leaves the work to onDoubleTapEvent, which receives each event
	        // of the second tap, so the reset may run several times.
	        return false;
	    }
	    
	    @Override
	    public boolean onDoubleTapEvent(MotionEvent e) {
	    	// Cleared so no fling pages the gallery during or after the tap.
	    	isFling = false;
	    	if (mItemClickListener != null) {
	    		setOriginalScale();
	    		setInitScale(orgScale);
	    	}
	    	return true;
	    }


		@Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	Log.v("KST", "onSingleTapConfirmed");
	    	isFling = false;
	    	
	    	if (mItemClickListener != null) {
		    	// Passes the selected position as both position and id.
		    	mItemClickListener.onItemClick(GalleryMultiTouch.this, getSelectedView(), 
	                    getSelectedItemPosition(), getSelectedItemPosition());
	    		float scale;
	    		setOriginalScale();
	    		scale = getOriginalScale();
	    		setInitScale(scale);
	    	}
	    	    	
	        return true;    		
	    }
	    
	    @Override
	    public boolean onDown(MotionEvent e) {
	        return false;
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	        return false;
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	            float distanceY) {
	        return false;
	    }

	    @Override
	    public void onShowPress(MotionEvent e) {
	    }

	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	    	// Returning true makes the up of a short tap count as handled, so onTouchEvent skips
	    	// ValidateY and the mode reset for it.
	    	Log.v("KST", "onSingleTapUp");
	        return true;
	    }
	}

	/**
	 * Because the listener also implements OnDoubleTapListener, GestureDetector registers it for
	 * double-tap callbacks too; it sees every touch event.
	 */
	private GestureDetector gestureCustomize = new GestureDetector(new GestureAntiDoubleClickEvent());
	/**
	 * Drives the Gallery's own OnGestureListener callbacks, but is fed only at the points
	 * onTouchEvent chooses.
	 */
	private GestureDetector gesture = new GestureDetector(this);
}
