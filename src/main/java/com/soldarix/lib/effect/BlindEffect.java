/*
 * Reveals the next image through parallel strips. Vertical strips run across the width, horizontal
 * strips down the height, and each strip grows by mFrameDistance per frame until it fills its
 * strip length. The strip length and the strip count are kept consistent: setting either one
 * recomputes the other from the display span, and a new display size recomputes the count. The
 * number of frames is the strip length divided by the frame distance, and the frame rate is chosen
 * from that count and mDuration.
 */
package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Path;

public class BlindEffect extends TransitionEffect{
	
	public enum EBlindType{
		VERTICAL,
		HORIZONTAL
	}
	
	public static final int LENGTH_VERTICAL_BLIND = 40;
	public static final int LENGTH_HORIZONTAL_BLIND = 40;
	
	private EBlindType mBlindType = EBlindType.VERTICAL;
	private int mNumberBlindRects = 1;
	private int mBlindLength = LENGTH_VERTICAL_BLIND;
	
	public BlindEffect(Context context){
		this(context , EBlindType.VERTICAL);
	}
	
	public BlindEffect(Context context,EBlindType type){		
		super(context);
		setBlindType(type);
	}
		
	/**
	 * Both types use the same length of 40, so switching type recomputes the strip count along the
	 * span of the new type.
	 */
	public void setBlindType(EBlindType type){
		mBlindType = type;
		// Because the length is normally already 40, the switch below usually skips
		// setBlindLength. This line is then what refreshes the count, for example 1280/40 = 32
		// horizontal strips on a 720x1280 display.
		if(0 != mBlindLength){
			mNumberBlindRects = getMaxLength()/mBlindLength;
		}
		switch(mBlindType){
			case VERTICAL:{
				if(LENGTH_VERTICAL_BLIND != mBlindLength){
					setBlindLength(LENGTH_VERTICAL_BLIND);
				}
				break;
			}
			case HORIZONTAL:{
				if(LENGTH_HORIZONTAL_BLIND != mBlindLength){
					setBlindLength(LENGTH_HORIZONTAL_BLIND);
				}					
				break;
			}
			default:break;
		}
		
	}
	
	/**
	 * Strips are laid along the width for VERTICAL and along the height for HORIZONTAL.
	 */
	private int getMaxLength(){
		int length = mWidth;
		switch(mBlindType){			
			case VERTICAL:{length = mWidth;break;}
			case HORIZONTAL:{length = mHeight;break;}
			default:break;
		}	
		return length;
	}
		
	
	/** Set the size of each rectangle.
	 * 
	 * @param length the length of each rectangle.
	 */
	public void setBlindLength(int length){
		mBlindLength = length;
		if(0 == mBlindLength){
			mNumberBlindRects = 0;
		}else{			
			mNumberBlindRects = getMaxLength()/mBlindLength;
		}
		calculateTotalFrames();
	}
	
	/** Set number of rectangle which will be displayed on screen.
	 * 
	 * @param number the number of rectangles.
	 */
	public void setNumberBlinds(int number){
		mNumberBlindRects = number;
		if(0 == mNumberBlindRects){
			mBlindLength = 0;
		}else{
			// Integer division: for example, 720/8 gives strips 90 pixels long.
			mBlindLength = getMaxLength()/mNumberBlindRects;
		}
		calculateTotalFrames();
	}
	
	@Override
	public void setDisplaySize(int width,int height){
		super.setDisplaySize(width, height);
		if(0 == mBlindLength){
			mNumberBlindRects = 0;
		}else{			
			mNumberBlindRects = getMaxLength()/mBlindLength;
		}
		calculateTotalFrames();
	}

	@Override
	public void calculateTotalFrames() {
		// For example, a length of 40 with a distance of 4 gives 10 frames, and with mDuration
		// 1000 that makes 10 frames per second.
		mTotalFrame = mBlindLength/mFrameDistance;
		
		float speed = 1000f*mTotalFrame/(float)mDuration;
		setFPS(speed);
	}
	
	@Override
	public Path[] getClippedPaths(int frame) {
		final Path[] paths = new Path[mNumberBlindRects];
		// One Path collects every strip's rectangle. All array entries point to this same path,
		// which holds all the strips.
		Path clippedPath = new Path();
		// The open width of each strip. Frame 5 at a distance of 4 opens 20 of 40 pixels.
		final int detal = frame*mFrameDistance;
		
		int beginX = 0;
		int beginY = 0;
		
		for(int i =0 ;i < mNumberBlindRects ;i++){
			switch(mBlindType){
			case VERTICAL:{
				beginX = mBlindLength*i;
				beginY = 0;
				clippedPath.moveTo(beginX, beginY);
				clippedPath.lineTo(beginX+detal, beginY);
				clippedPath.lineTo(beginX+detal, mHeight + beginY);
				clippedPath.lineTo(beginX, mHeight+ beginY);
				paths[i] = clippedPath;
				break;
			}
			case HORIZONTAL:{
				beginX = 0;
				beginY = mBlindLength*i;
				clippedPath.moveTo(beginX, beginY);
				clippedPath.lineTo(beginX, beginY+detal);
				clippedPath.lineTo(beginX+ mWidth, beginY+detal);
				clippedPath.lineTo(beginX+mWidth,beginY);
				paths[i] = clippedPath;
				break;
			}
			default:break;
			}
		}
		return paths;
	}
}
