/*
 * Callbacks for a transition's start, each repetition and its end.
 */
package com.soldarix.lib.effect;

public interface TransitionListener {

	public void onTransitionRepeat();
	public void onTransitionBegin();
	public void onTransitionEnd();

}
