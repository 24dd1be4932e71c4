package com.belvatix.help.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Measures to the height of all its rows, so it does not scroll by itself inside a ScrollView.
 */
public class NoScrollListview extends ListView {

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
