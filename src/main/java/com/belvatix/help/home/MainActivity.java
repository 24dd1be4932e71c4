/*
 * Hosts the main fragment in the center frame and a settings panel in the right frame; the panel
 * opens by showing the right frame and shifting the center frame left by the panel's width. Swipes
 * are read in dispatchTouchEvent before any child sees them, and setCanSliding lets the fragment
 * decide whether a left swipe may open the panel. Also loads the saved scan sound and vibration
 * choices into app-wide flags.
 */
package com.belvatix.help.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belvatix.help.R;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;

/**
 * 主界面：中间为MainFragment，右侧滑出设置面板RightFragment
 */
public class MainActivity extends FragmentActivity {

	private View center_frame, right_frame;
	private boolean canSlideRight;
	private float downX, downY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		BelvatixApp.contextList.add(this);

		// 读取扫描设置（保存为"true"/"false"，未保存时保持默认）
		SharedPreferences sp = getSharedPreferences(BelvatixConstant.set_file, MODE_PRIVATE);
		String sound = sp.getString(BelvatixConstant.key_scan_sound, "");
		String vibrator = sp.getString(BelvatixConstant.key_scan_vibrator, "");
		if (!sound.equals("")) BelvatixApp.scanSound = Boolean.parseBoolean(sound);
		if (!vibrator.equals("")) BelvatixApp.scanVibrator = Boolean.parseBoolean(vibrator);

		center_frame = findViewById(R.id.center_frame);
		right_frame = findViewById(R.id.right_frame);
		// On a restore the fragment manager re-adds both fragments itself; adding them here as
		// well would stack a second pair.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.center_frame, new MainFragment())
					.add(R.id.right_frame, new RightFragment()).commit();
		}
	}

	/**
	 * 打开/关闭右侧面板
	 */
	public void showRight() {
		if (right_frame.getVisibility() == View.VISIBLE) {
			right_frame.setVisibility(View.INVISIBLE);
			center_frame.setTranslationX(0);
		} else {
			right_frame.setVisibility(View.VISIBLE);
			// The negative translation slides the center frame left by the panel width, uncovering
			// the panel beneath it.
			center_frame.setTranslationX(-right_frame.getWidth());
		}
	}

	/**
	 * 翻到首页/末页时是否允许横向滑动打开面板（这里只有右侧面板，left不打开任何面板）
	 */
	public void setCanSliding(boolean left, boolean right) {
		canSlideRight = right;
	}

	/**
	 * 向左滑过一段距离打开右侧面板（需允许），面板打开时向右滑关闭
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// A swipe counts only if it runs more than three touch slops sideways and farther
			// sideways than vertically; with a slop of 24 px that means over 72 px.
			boolean horizontal = Math.abs(dx) > ViewConfiguration.get(this).getScaledTouchSlop() * 3
					&& Math.abs(dx) > Math.abs(ev.getY() - downY);
			boolean open = right_frame.getVisibility() == View.VISIBLE;
			if (horizontal && ((dx < 0 && canSlideRight && !open) || (dx > 0 && open))) {
				showRight();
			}
		}
		// The event always goes on to the children, so the pager inside still gets the same swipe.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 返回键：先退回上一个页签，没有时询问是否退出
	 */
	@Override
	public void onBackPressed() {
		// True only when a fragment transaction was popped, so the quit dialog appears only with
		// an empty back stack.
		if (getSupportFragmentManager().popBackStackImmediate()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(getString(R.string.quit_msg))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every registered activity is finished and the list emptied before this
						// one finishes.
						for (Activity activity : BelvatixApp.contextList) {
							activity.finish();
						}
						BelvatixApp.contextList.clear();
						finish();
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
