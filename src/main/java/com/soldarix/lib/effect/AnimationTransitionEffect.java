package com.soldarix.lib.effect;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;

/**
 * Duration is static, so setDuration affects every later fade made by any caller.
 */
public class AnimationTransitionEffect{
	private static int mDuration = 1000; // default is 1 second.
	
	public static int getDuration() {
		return mDuration;
	}

	public static void setDuration(int duration) {
		AnimationTransitionEffect.mDuration = duration;
	}
	
	/** This method will create a new instance of Animation.
	 * 
	 * @return return a fade-in animation.
	 */
	public static AlphaAnimation fadeIn(){
		return fadeIn(null);
	}
	
	/** This method will create a new instance of Animation.
	 * 
	 * @param listener [Optional]this listener will be called while the animation is running or is finished.
	 * @return return a fade-in animation.
	 */
	public static AlphaAnimation fadeIn(AnimationListener listener){
		// Fill-after keeps the final alpha of 1 once the animation ends.
		AlphaAnimation fade = new AlphaAnimation(0, 1);
		fade.setDuration(mDuration);
		fade.setFillAfter(true);
		if(null != listener) fade.setAnimationListener(listener);
		return fade;
	}
	
	/** This method will create a new instance of Animation.
	 * 
	 * @return return a fade-out animation.
	 */
	public static AlphaAnimation fadeOut(){
		return fadeOut(null);
	}
	
	/** This method will create a new instance of Animation.
	 * 
	 * @param listener [Optional]this listener will be called while the animation is running or is finished.
	 * @return return a fade-out animation.
	 */
	public static AlphaAnimation fadeOut(AnimationListener listener){
		// Fill-after keeps the view at alpha 0 after it ends instead of snapping back.
		AlphaAnimation fade = new AlphaAnimation(1,0);
		fade.setDuration(mDuration);
		fade.setFillAfter(true);
		if(null != listener) fade.setAnimationListener(listener);
		return fade;				
	}

}
