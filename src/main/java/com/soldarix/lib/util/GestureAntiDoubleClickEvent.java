package com.soldarix.lib.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that consumes the events of a double tap, so a quick second tap does not act a
 * second time; every other gesture is left to the view.
 */
public class GestureAntiDoubleClickEvent extends GestureDetector.SimpleOnGestureListener {

	public GestureAntiDoubleClickEvent() {
		super();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}
}
