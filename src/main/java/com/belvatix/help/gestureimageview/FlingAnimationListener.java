/*
 * Receives a fling's offset on each step, then onComplete on the step where the fling stops.
 */
package com.belvatix.help.gestureimageview;

public interface FlingAnimationListener {
	void onMove(float dx, float dy);

	void onComplete();
}
