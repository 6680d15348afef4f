/*
 * Single-step transition: one frame with a step of 1, and an empty path as the clip for every
 * frame.
 */
package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Path;

/**The new image will be shown immediately 
 */
public class CutEffect extends TransitionEffect{
	
	
	public CutEffect(Context context) {
		super(context);
	}
	
	@Override
	public void setDisplaySize(int width,int height){
		super.setDisplaySize(width, height);
		calculateTotalFrames();
	}
	
	@Override
	public void calculateTotalFrames() {
		mFrameDistance = 1;
		mTotalFrame = 1;
		// A rate of 1000/mDuration spreads the one frame over the whole duration.
		float speed = 1000f*mTotalFrame/(float)mDuration;
		setFPS(speed);
	}
	
	@Override
	public Path[] getClippedPaths(int frame) {
		final Path[] paths = new Path[1];
		final Path clippedPath = new Path();
		paths[0] = clippedPath;
		return paths;
	}

	
}
