/*
 * One animation step on a GestureImageView, given elapsed time; FlingAnimation returns true while
 * motion should continue.
 */
package com.belvatix.help.gestureimageview;

public interface Animation {
	boolean update(GestureImageView view, long deltaTime);
}
