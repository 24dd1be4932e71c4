package com.belvatix.help.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvatix.help.util.ImageUtil;

/**
 * Shows a default picture, then the downloaded one. A recycled row keeps only the picture of the
 * path it was last asked for.
 */
public class AsyncImageView extends ImageView {

	private String imagePath;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void asyncLoadImage(Context context, String imagePath, String url, int defaultResId) {
		this.imagePath = imagePath;
		setImageResource(defaultResId);
		if (imagePath == null || imagePath.equals("")) {
			return;
		}
		Bitmap bitmap = ImageUtil.loadImage(imagePath, url, new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String path) {
				if (bitmap != null && path.equals(AsyncImageView.this.imagePath)) {
					setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}
}
