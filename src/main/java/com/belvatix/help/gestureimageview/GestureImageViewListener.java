/*
 * Callback for a touch point, a position pair and a scale value.
 */
package com.belvatix.help.gestureimageview;

public interface GestureImageViewListener {
	void onTouch(float x, float y);

	void onPosition(float x, float y);

	void onScale(float scale);
}
