package com.belvatix.help.gestureimageview;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view type the gesture animations are stepped on.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}
}
