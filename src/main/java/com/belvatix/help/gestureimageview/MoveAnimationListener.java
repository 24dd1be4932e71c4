/*
 * Callback that receives one move offset as dx and dy.
 */
package com.belvatix.help.gestureimageview;

public interface MoveAnimationListener {
	void onMove(float dx, float dy);
}
