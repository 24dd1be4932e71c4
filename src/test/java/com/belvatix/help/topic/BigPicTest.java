package com.belvatix.help.topic;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.custom.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class BigPicTest extends AppTestBase {

	static ImageView page(Activity a, int i) {
		return ((ViewPager) a.findViewById(R.id.imageViewPages)).getChildAt(i).findViewById(R.id.iv_big_pic);
	}

	@Test
	public void showsTappedPictureSwipesAndSaves() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		Intent i = new Intent().putExtra("imagePath1", "p/1.jpg").putExtra("imagePath2", "").putExtra("imagePath3", "p/3.jpg").putExtra("idx", 1);
		Activity a = Robolectric.buildActivity(BigPicActivity.class, i).setup().get();
		TextView idx = a.findViewById(R.id.tv_idx);
		assertEquals("2/2", idx.getText().toString());
		ViewPager pager = a.findViewById(R.id.imageViewPages);
		assertEquals(1, pager.getCurrentItem());
		waitUntil(() -> ((ImageView) pager.findViewWithTag("p/3.jpg")).getDrawable() != null);
		a.findViewById(R.id.iv_save).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("保存路径:") && new File(toast.substring(5)).length() > 0);

		pager.setCurrentItem(0);
		assertEquals("1/2", idx.getText().toString());
		waitUntil(() -> ((ImageView) pager.findViewWithTag("p/1.jpg")).getDrawable() != null);
	}

	@Test
	public void noPictureFinishes() {
		Activity a = Robolectric.buildActivity(BigPicActivity.class, new Intent()).setup().get();
		assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] p = new PointerProperties[n];
		PointerCoords[] c = new PointerCoords[n];
		for (int k = 0; k < n; k++) {
			p[k] = new PointerProperties();
			p[k].id = k;
			c[k] = new PointerCoords();
			c[k].x = xy[2 * k];
			c[k].y = xy[2 * k + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger moves the picture; two fingers moving apart and turning zoom and rotate it. */
	@Test
	public void gesturesMoveZoomAndRotate() {
		Intent i = new Intent().putExtra("imagePath1", "p/1.jpg");
		Activity a = Robolectric.buildActivity(BigPicActivity.class, i).setup().get();
		TouchImageView v = (TouchImageView) page(a, 0);
		waitUntil(() -> v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() > 1);
		v.setMatrix(new Matrix());
		v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		assertEquals(30, m[Matrix.MTRANS_X], 0.01);
		assertEquals(20, m[Matrix.MTRANS_Y], 0.01);
		v.onTouchEvent(touch(MotionEvent.ACTION_UP, 40, 30));

		v.setMatrix(new Matrix());
		v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 24));
		v.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 24, 48, 24));
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 24, -24, 24, 72));
		v.getImageMatrix().getValues(m);
		// distance 48 -> 96 and a quarter turn: scale 2, rotated 90 degrees
		assertEquals(0, m[Matrix.MSCALE_X], 0.01);
		assertEquals(2, Math.abs(m[Matrix.MSKEW_X]), 0.01);
	}
}
