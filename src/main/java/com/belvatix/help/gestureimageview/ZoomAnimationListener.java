/*
 * Callback that receives a zoom factor with its pivot point, plus a completion call.
 */
package com.belvatix.help.gestureimageview;

public interface ZoomAnimationListener {
	void onZoom(float factor, float pivotX, float pivotY);

	void onComplete();
}
