/*
 * Reveals the next image through a rectangle that grows from the left or top edge by a fixed step
 * each frame, with the frame count and FPS derived from the display size and duration.
 */
package com.soldarix.lib.effect;

import android.content.Context;
import android.graphics.Path;

public class WipeEffect extends TransitionEffect {

	public static enum EWipeType { 
		UP_DOWN, 
		LEFT_RIGHT };

		/**
		 * type of wipe effect
		 */
		private EWipeType mWipeType = EWipeType.LEFT_RIGHT;

		public WipeEffect(Context context, EWipeType wipeType) {
			super(context);
			setWipeType(wipeType);
		}

		public WipeEffect(Context context) {
			this(context, EWipeType.LEFT_RIGHT);
		}

		/**
		 * Only stores the type; the frame figures stay as computed for the old type until
		 * calculateTotalFrames or setDisplaySize runs.
		 */
		public void setWipeType(EWipeType wipeType) {
			mWipeType = wipeType;
		}

		@Override
		public void setDisplaySize(int width, int height) {
			super.setDisplaySize(width, height);
			calculateTotalFrames();
		}


		@Override
		public void calculateTotalFrames() {
			if (mWipeType == null) {
				mWipeType = EWipeType.LEFT_RIGHT;
			}

			// Example: LEFT_RIGHT on 800 by 480 steps 10 per frame for 80 frames, and a duration
			// of 2000 gives 40 FPS.
			switch (mWipeType) {
			case UP_DOWN:
				if (mWidth > mHeight) {
					mFrameDistance = 8;
				} else {
					mFrameDistance = 10;
				}
				mTotalFrame = mHeight / mFrameDistance;
				break;
			case LEFT_RIGHT:
				if (mWidth > mHeight) {
					mFrameDistance = 10;
				} else {
					mFrameDistance = 8;
				}
				mTotalFrame = mWidth / mFrameDistance;
				break;
			default:
				break;
			}
			float speed = (float)(1000 * mTotalFrame) / mDuration;
			setFPS(speed);
		}

		@Override
		public Path[] getClippedPaths(int currentFrame) {
			Path[] paths = new Path[1];
			Path path = new Path();
			// Far edge of the revealed strip; frame 5 with a step of 10 clips 50 pixels.
			int detal = currentFrame * mFrameDistance;

			switch (mWipeType) {
			case UP_DOWN:
				path.moveTo(0, 0);
				path.lineTo(mWidth, 0);
				path.lineTo(mWidth, detal);
				path.lineTo(0, detal);
				paths[0] = path;
				break;
			case LEFT_RIGHT:
				path.moveTo(0, 0);
				path.lineTo(detal, 0);
				path.lineTo(detal, mHeight);
				path.lineTo(0, mHeight);
				paths[0] = path;
				break;
			default:
				break;
			}

			return paths;
		}


	}
