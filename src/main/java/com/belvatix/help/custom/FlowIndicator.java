/*
 * Draws count dots in a centred row, painting index seleted in the selected colour and the rest in
 * the normal colour. Sizes and colours come from the FlowIndicator attributes, with fallbacks.
 * setCount requests a new layout as well as a redraw because the width depends on the count, while
 * setSeletion only redraws.
 */
package com.belvatix.help.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvatix.help.R;

/**
 * A row of count dots with one selected; next and previous wrap around.
 */
public class FlowIndicator extends View {

	private int count;
	private float space, pointSize, radius;
	private int seletedColor, normalColor;
	private int seleted = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator);
		count = a.getInteger(R.styleable.FlowIndicator_count, 4);
		space = a.getDimension(R.styleable.FlowIndicator_space, 9);
		pointSize = a.getDimension(R.styleable.FlowIndicator_point_size, 9);
		radius = a.getDimension(R.styleable.FlowIndicator_point_radius, pointSize / 2);
		seletedColor = a.getColor(R.styleable.FlowIndicator_point_seleted_color, 0xffffffff);
		normalColor = a.getColor(R.styleable.FlowIndicator_point_normal_color, 0xff888888);
		a.recycle();
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public int getCount() {
		return count;
	}

	/**
	 * Any index is accepted, and a value outside 0 to count-1 leaves every dot in the normal
	 * colour.
	 */
	public void setSeletion(int index) {
		seleted = index;
		invalidate();
	}

	public void next() {
		// With count 4, next from 3 gives 0, and previous from 0 gives (0-1+4)%4 = 3; with count 0
		// both keep the index at 0.
		setSeletion(count == 0 ? 0 : (seleted + 1) % count);
	}

	public void previous() {
		setSeletion(count == 0 ? 0 : (seleted - 1 + count) % count);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With count 4, point size 9, space 9 and no padding, the width is 4*9 + 3*9 = 63 px;
		// Math.max keeps a count of 0 from subtracting a gap.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * pointSize + Math.max(count - 1, 0) * space);
		int h = (int) (getPaddingTop() + getPaddingBottom() + Math.max(pointSize, radius * 2));
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The row is centred in the view.
		float left = (getWidth() - count * pointSize - Math.max(count - 1, 0) * space) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == seleted ? seletedColor : normalColor);
			canvas.drawCircle(left + i * (pointSize + space) + pointSize / 2, cy, radius, paint);
		}
	}
}
