/*
 * Puts an inflated header above the children and hides it with a negative top padding equal to its
 * measured height. onInterceptTouchEvent takes over a downward drag beyond the touch slop only
 * while the list is at its top. onTouchEvent then moves the header and switches between the pull
 * and release labels; on release it either starts refreshing and calls the handle, or hides the
 * header again. While refreshing, both methods return false until endUpdate resets the state.
 */
package com.belvatix.help.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvatix.help.R;

/**
 * Wraps the list it holds in the layout. Pulling the list down from its top uncovers a header;
 * released past the header's full height it shows the refreshing state and calls onUpdate once,
 * until endUpdate hides the header again.
 */
public class PullToRefresh extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;

	private UpdateHandle updateHandle;
	private View header;
	private ImageView iv_arrow;
	private ProgressBar progressBar;
	private TextView tv_text, tv_updated_at;
	private AbsListView listView;
	private int headerHeight;
	private int state = STATE_PULL;
	private float downY;
	private int touchSlop;

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		iv_arrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		tv_text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		tv_updated_at = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		// Index 0 places the header before the children from XML, which are added after the
		// constructor returns.
		addView(header, 0);
		hideHeader();
	}

	/** Measures the header as it now shows (the update time line may have appeared) and hides all of it. */
	private void hideHeader() {
		setHeaderTop(0);
		// Padding is reset to 0 first so that the measured height does not include the previous
		// negative padding.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// With several lists the last one wins; with none, listAtTop always reports the top,
			// so any downward drag can pull.
			if (getChildAt(i) instanceof AbsListView) {
				listView = (AbsListView) getChildAt(i);
			}
		}
	}

	public void setUpdateHandle(UpdateHandle updateHandle) {
		this.updateHandle = updateHandle;
	}

	/** Hides the header and shows time as the last update. */
	public void endUpdate(String time) {
		state = STATE_PULL;
		progressBar.setVisibility(View.GONE);
		iv_arrow.setVisibility(View.VISIBLE);
		tv_text.setText(R.string.pull_to_refresh_pull_label);
		// A null or empty time leaves the update line as it was, whether shown or hidden.
		if (time != null && !time.equals("")) {
			tv_updated_at.setText("最近更新：" + time);
			tv_updated_at.setVisibility(View.VISIBLE);
		}
		hideHeader();
	}

	private boolean listAtTop() {
		return listView == null || listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private void setHeaderTop(int top) {
		header.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Kept here as well because once a drag is intercepted, onTouchEvent sees no DOWN and
			// measures from this point.
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return ev.getY() - downY > touchSlop && listAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger's way down.
			int top = (int) Math.max(0, ev.getY() - downY) / 2 - headerHeight;
			setHeaderTop(top);
			int newState = top >= 0 ? STATE_RELEASE : STATE_PULL;
			if (newState != state) {
				state = newState;
				tv_text.setText(state == STATE_RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				iv_arrow.setRotation(state == STATE_RELEASE ? 180 : 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL always takes the else branch, so an interrupted gesture never starts a
			// refresh.
			if (state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				state = STATE_REFRESHING;
				setHeaderTop(0);
				iv_arrow.setRotation(0);
				iv_arrow.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tv_text.setText(R.string.pull_to_refresh_refreshing_label);
				if (updateHandle != null) {
					updateHandle.onUpdate();
				}
			} else {
				state = STATE_PULL;
				setHeaderTop(-headerHeight);
				iv_arrow.setRotation(0);
				tv_text.setText(R.string.pull_to_refresh_pull_label);
			}
			return true;
		}
		return false;
	}
}
