/*
 * Cross-fades using alpha instead of a clip shape. Each frame raises the next image's alpha by 15
 * and lowers the current image's alpha by 15. Reverse drawing and the mark background are switched
 * off.
 */
package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Path;

import com.soldarix.lib.util.Log;

public class FadeEffect extends TransitionEffect{

	public FadeEffect(Context context) {
		super(context);
	}
	
	@Override
	public void setDisplaySize(int width,int height){
		super.setDisplaySize(width, height);
		calculateTotalFrames();
	}
	
	@Override
	public void calculateTotalFrames() {
		mFrameDistance = 15;
		// 255/15 gives 17 frames, and at frame 17 the alphas are exactly 255 and 0.
		mTotalFrame = 255/mFrameDistance;
		// This is 17 frames per second whatever mDuration is, so the fade takes about one second.
		float speed = mTotalFrame*1000f/1000f;
		setFPS(speed);
	}
	
	@Override
	public Path[] getClippedPaths(int frame) {
		final int detal = mFrameDistance*frame;
		setNextDrawableAlpha(detal);
		setCurrentDrawableAlpha(255-detal);
		// The single entry stays null because this effect clips nothing.
		final Path[] paths = new Path[1];
		return paths;
	}

	@Override
	protected void setupDrawReverseAndBackgroundForMark() {
		setEnabledDrawBackgroundForMark(false);
		setEnabledDrawReverse(false);	
		Log.w(TransitionEffect.class.getSimpleName(), "This is fade effect, we don't suppor draw Reverse and background for mark..");
	}

}
