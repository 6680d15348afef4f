/*
 * Combines several transition effects keyed by integer id and plays whichever one is selected,
 * taking its frame count, FPS, frame distance and clip paths, plus its alpha values for fades.
 * Size and duration set on the composite are pushed to every stored effect. Each change of
 * selection or timing recopies the selected effect's frame figures through calculateTotalFrames.
 * Until an effect is stored under the selected id, which starts at 0, the frame figures stay as
 * the base class set them and no clip paths are returned.
 */
package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MultiTransitionEffect extends TransitionEffect {

	private Hashtable<Integer, TransitionEffect> mTransitionEffectMap = new Hashtable<Integer, TransitionEffect>();
	
	private int mCurrentTransitionId = 0;

	public MultiTransitionEffect(Context context) {
		super(context);
	}
	
	/**
	 * Applies this effect's current size and duration to the new one. The frame count, FPS and
	 * frame distance are taken from whichever effect is under the current id.
	 */
	public void addTransitionEffect(int id, TransitionEffect effect) {
		if (mTransitionEffectMap == null) {
			mTransitionEffectMap = new Hashtable<Integer, TransitionEffect>();
		}
		
		if (mTransitionEffectMap.containsKey(id)) {
			mTransitionEffectMap.remove(id);
		}
		
		effect.setDisplaySize(mWidth, mHeight);
		effect.setDuration(mDuration);
		
		mTransitionEffectMap.put(id, effect);
		calculateTotalFrames();
	}
	
	/**
	 * Unknown ids are ignored, so the previous effect stays selected.
	 */
	public void setTransitionId(int id) {
		if (mTransitionEffectMap == null) {
			return;
		}
		
		if (mTransitionEffectMap.containsKey(id)) {
			mCurrentTransitionId = id;
			calculateTotalFrames();
		}
	}
	
	@Override
	public void setDuration(long duration) {
		super.setDuration(duration);
		if (mTransitionEffectMap != null) {
			Set<Integer> keys = mTransitionEffectMap.keySet();
			if (keys != null) {
				Iterator<Integer> iterator = keys.iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						int key = iterator.next();
						mTransitionEffectMap.get(key).setDuration(duration);
					}
					calculateTotalFrames();
				}
			}
		}
	}
	
	@Override
	public void setDisplaySize(int width, int height) {
		super.setDisplaySize(width, height);
		if (mTransitionEffectMap != null) {
			Set<Integer> keys = mTransitionEffectMap.keySet();
			if (keys != null) {
				Iterator<Integer> iterator = keys.iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						int key = iterator.next();
						mTransitionEffectMap.get(key).setDisplaySize(width, height);
					}
					calculateTotalFrames();
				}
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	@Override
	protected void onBeginDrawFrame(Canvas canvas) {
		super.onBeginDrawFrame(canvas);
	}
	
	@Override
	protected void onStopDrawTransitionEffect(Canvas canvas) {
		super.onStopDrawTransitionEffect(canvas);
	}
	
	@Override
	protected void onFinishDrawFrame(Canvas canvas) {
		// After the base frame finishes, a selected TurnPage2DEffect draws its flip page on top.
		super.onFinishDrawFrame(canvas);
		
		if (mTransitionEffectMap != null) {
			TransitionEffect flipEffect = mTransitionEffectMap.get(mCurrentTransitionId);
			if (flipEffect != null && flipEffect instanceof TurnPage2DEffect) {
				((TurnPage2DEffect)flipEffect).drawFlipPage(canvas);
			}
		}
	}
	
	@Override
	public void calculateTotalFrames() {
		if (mTransitionEffectMap != null) {
			TransitionEffect effect = mTransitionEffectMap.get(mCurrentTransitionId);
			if (effect != null) {
				mTotalFrame = effect.getTotalFrame();
				setFPS(effect.getFPS());
				mFrameDistance = effect.getFrameDistance();
			}
		}
	}
	
	@Override
	public Path[] getClippedPaths(int currentFrame) {
		if (mTransitionEffectMap == null) {
			return new Path[0];
		}
		
		TransitionEffect effect = mTransitionEffectMap.get(mCurrentTransitionId);
		
		if (effect == null) {
			return new Path[0];
		}
		
		// The child computes this frame's paths first. For a FadeEffect its alphas are then
		// copied; any other effect draws both images at alpha 255.
		Path[] paths = effect.getClippedPaths(currentFrame);
		if (effect instanceof FadeEffect) {
			setNextDrawableAlpha(effect.getNextDrawableAlpha());
			setCurrentDrawableAlpha(effect.getCurrentDrawableAlpha());
		} else {
			setNextDrawableAlpha(255);
			setCurrentDrawableAlpha(255);
		}
		return paths;
	}
	
	@Override
	protected void setupDrawReverseAndBackgroundForMark() {
		// Only a selected FadeEffect adds its own setup, and its background-for-mark and reverse
		// flags then replace the composite's.
		super.setupDrawReverseAndBackgroundForMark();
		
		if (mTransitionEffectMap != null) {
			TransitionEffect effect = mTransitionEffectMap.get(mCurrentTransitionId);
			if (effect != null && effect instanceof FadeEffect) {
				effect.setupDrawReverseAndBackgroundForMark();
				setEnabledDrawBackgroundForMark(effect.isEnabledDrawBackgroundForMark());
				setEnabledDrawReverse(effect.isEnabledDrawReverse());
			}
		}
	}
	
}
