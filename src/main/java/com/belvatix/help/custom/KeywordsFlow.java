/*
 * Puts each fed keyword in a TextView at a random place inside its band, with a random size from
 * 14 to 23 sp and a random colour, and animates it in relative to the view's centre. go2Show needs
 * the view's size, so a call made before layout is parked in pendingType and replayed from
 * onSizeChanged. The text after the last '#' is stored as tag_1 for the shared click listener.
 */
package com.belvatix.help.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvatix.help.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows up to 10 fed keywords ("name#id") as words scattered over the view, one per horizontal
 * band. Type 1 lets them grow out of the centre, type 2 lets them shrink in from outside.
 */
public class KeywordsFlow extends FrameLayout {

	private static final int MAX = 10;
	private static final int[] COLORS = { 0xffff6600, 0xff3399cc, 0xff66aa33, 0xffcc3366, 0xff9966cc };

	private List<String> keywords = new ArrayList<String>();
	private long duration = 800;
	private View.OnClickListener itemClickListener;
	private Random random = new Random();
	/**
	 * 0 means no request is waiting; any other value is the animation type to replay once the view
	 * is laid out.
	 */
	private int pendingType = 0;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		if (keywords.size() < MAX) {
			keywords.add(keyword);
		}
	}

	public void rubKeywords() {
		keywords.clear();
	}

	public void go2Show(int animType) {
		if (getWidth() == 0) {
			// Not laid out yet: shown once the size is known.
			pendingType = animType;
			return;
		}
		pendingType = 0;
		removeAllViews();
		int n = keywords.size();
		if (n == 0) {
			return;
		}
		// With a height of 300 and 4 words, each band is 75 px, and word i's top falls between
		// i*75 and i*75 + 75 - th.
		int w = getWidth(), h = getHeight(), band = h / n;
		for (int i = 0; i < n; i++) {
			String keyword = keywords.get(i);
			// lastIndexOf makes "a#b#7" show "a#b" with the tag "7"; a word with no '#' gets an
			// empty tag.
			int sep = keyword.lastIndexOf('#');
			TextView tv = new TextView(getContext());
			tv.setText(sep < 0 ? keyword : keyword.substring(0, sep));
			tv.setTag(R.id.tag_1, sep < 0 ? "" : keyword.substring(sep + 1));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(10));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setSingleLine(true);
			tv.setOnClickListener(itemClickListener);
			// The word is measured unbounded before it is added, so its natural size can be used
			// to keep it inside the width and inside its band.
			tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int tw = tv.getMeasuredWidth(), th = tv.getMeasuredHeight();
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			lp.leftMargin = w > tw ? random.nextInt(w - tw) : 0;
			lp.topMargin = i * band + (band > th ? random.nextInt(band - th) : 0);
			addView(tv, lp);
			tv.startAnimation(inAnimation(animType, w / 2f - lp.leftMargin - tw / 2f, h / 2f - lp.topMargin - th / 2f));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingType != 0 && w > 0) {
			post(new Runnable() {
				public void run() {
					// Checked again inside the posted run because a go2Show made in between may
					// already have shown the words and cleared the request.
					if (pendingType != 0) go2Show(pendingType);
				}
			});
		}
	}

	/** dx, dy: from the word's centre to the view's centre. */
	private AnimationSet inAnimation(int animType, float dx, float dy) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		if (animType == 1) {
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
		} else {
			// Any type other than 1 comes here: the word starts at twice its size, displaced to
			// the mirror point on the far side of the centre, and settles into place.
			set.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new TranslateAnimation(-dx, 0, -dy, 0));
		}
		set.setDuration(duration);
		return set;
	}
}
