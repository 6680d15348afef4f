/*
 * Reveals the next image through a cross that widens from the centre. calculateTotalFrames fixes
 * an 8-pixel step, counts frames over half the diagonal, and keeps the cosine and sine of the
 * diagonal's angle. getClippedPaths uses these to split the remaining diagonal distance into
 * horizontal and vertical arm widths.
 */
package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Path;

public class CenterCrossEffect extends TransitionEffect {
	private double mCosA = 0.0;
	private double mSinA = 0.0;
	private double mHypotenuse = 0.0;
	
	public CenterCrossEffect(Context context) {
		super(context);		
	}
	
	@Override
	public void setDisplaySize(int width,int height){
		super.setDisplaySize(width, height);
		calculateTotalFrames();
	}

	@Override
	public void calculateTotalFrames() {
		mFrameDistance = 8;
		// half of the display diagonal
		mHypotenuse = Math.sqrt(Math.pow((mWidth/2),2)
			 + Math.pow((mHeight/2), 2));
		// For 640x480: the half sides are 320 and 240, mHypotenuse is 400, there are 50 frames,
		// cos is 0.8 and sin is 0.6.
		mTotalFrame = (int)(mHypotenuse/mFrameDistance); 
		mCosA = (double)mWidth/(double)(2*mHypotenuse);
		mSinA = (double)mHeight/(double)(2*mHypotenuse);
		
		float speed = 1000f*mTotalFrame/(float)mDuration;
		setFPS(speed);
	}
	
	@Override
	public Path[] getClippedPaths(int frame) {
		final Path[] paths = new Path[1];
		Path path = new Path();
		final int detal = frame*mFrameDistance;
		// At frame 10 with 640x480, detal is 80 and newH is 320. That gives deltaX = 320 - 256 =
		// 64 and deltaY = 240 - 192 = 48, so the arms are 128 and 96 pixels thick. At frame 50,
		// deltaX reaches 320, the full half width.
		double newH = mHypotenuse-detal;
		float deltaX = (float)(mWidth/2-mCosA*newH);
		float deltaY = (float)(mHeight/2-mSinA*newH);
		
		// cross shape centered on the display
		path.moveTo(0, mHeight/2);
		path.lineTo(0, mHeight/2 - deltaY);
		path.lineTo(mWidth/2 - deltaX, mHeight/2 - deltaY);
		path.lineTo(mWidth/2 - deltaX, 0);
		path.lineTo(mWidth/2 - deltaX + 2*deltaX, 0);
		path.lineTo(mWidth/2 - deltaX + 2*deltaX, mHeight/2 - deltaY);
		path.lineTo(mWidth, mHeight/2 - deltaY);
		path.lineTo(mWidth, mHeight/2 - deltaY + 2*deltaY);
		path.lineTo(mWidth/2 - deltaX + 2*deltaX, mHeight/2 - deltaY + 2*deltaY);
		path.lineTo(mWidth/2 - deltaX + 2*deltaX, mHeight);
		path.lineTo(mWidth/2 - deltaX, mHeight);
		path.lineTo(mWidth/2 - deltaX, mHeight/2 - deltaY + 2*deltaY);
		path.lineTo(0, mHeight/2 - deltaY + 2*deltaY);
		
		paths[0] = path;
		return paths;
	}
		
}
