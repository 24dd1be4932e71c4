/*
 * Keeps the live transform in matrix and, in savedMatrix, a copy taken when the first or second
 * finger goes down; each move rebuilds from that copy. The screen size must be set through the two
 * setters before the off-screen check does anything, and until then every transform is accepted.
 */
package com.belvatix.help.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One finger drags the image, two fingers zoom and rotate it around their midpoint, all through
 * the image matrix. A gesture that would move the image wholly off the screen is not applied.
 */
public class TouchImageView extends ImageView {

	/**
	 * mode picks how ACTION_MOVE reads the pointers; any finger lifting or a cancel sets it back
	 * to NONE.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing and angle at the moment the second finger went down; scale and turn are
	 * measured against them.
	 */
	private float oldDist, oldRotation;
	private int screenWidth, screenHeight;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setMatrix(Matrix m) {
		matrix.set(m);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			oldRotation = rotation(event);
			mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			savedMatrix.set(matrix);
			mode = ZOOM;
			// While zooming the pager may not take the touch.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Starting from savedMatrix makes each offset a total since the gesture began: a down
			// at (100,200) and a move to (130,180) translate the saved matrix by (30,-20).
			Matrix m = new Matrix(savedMatrix);
			if (mode == DRAG) {
				m.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1 && oldDist > 0) {
				float scale = spacing(event) / oldDist;
				m.postScale(scale, scale, mid.x, mid.y);
				m.postRotate(rotation(event) - oldRotation, mid.x, mid.y);
			}
			if (onScreen(m)) {
				setMatrix(m);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private boolean onScreen(Matrix m) {
		if (getDrawable() == null || screenWidth == 0 || screenHeight == 0) {
			return true;
		}
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		m.mapRect(rect);
		// Some part of the mapped image bounds must overlap the screen; a right edge that maps to
		// 0 or less fails.
		return rect.right > 0 && rect.bottom > 0 && rect.left < screenWidth && rect.top < screenHeight;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float rotation(MotionEvent event) {
		// Angle in degrees of the line between the two pointers; only the difference of two
		// readings is used.
		return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
	}
}
