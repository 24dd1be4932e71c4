/*
 * Robolectric tests for the product showcase: the keyword cloud on ShowProductActivity, the search
 * result list and the product detail screen. The cloud is paged by accelerometer shakes and
 * horizontal flings, and each page of words is held in BelvatixApp.recommendCacheMap keyed by page
 * number, with page 1 shown on opening. A word's text is what comes before a '#', and a tap passes
 * the part after it as the "id" extra, so "缓存产品#5" shows "缓存产品" and opens id 5. The search button
 * passes the typed keyword as "name" to the list screen.
 */
package com.belvatix.help.show;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.common.WebViewActivity;
import com.belvatix.help.custom.KeywordsFlow;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class ShowTest extends AppTestBase {

	/**
	 * Set by openShows; every test that uses these three fields calls it first.
	 */
	private ShowProductActivity a;
	private SensorManager sensors;
	private KeywordsFlow flow;

	@Before
	public void noCachedPages() {
		// The cache is static and outlives each activity, so clearing it keeps one test's pages
		// from showing up in the next.
		BelvatixApp.recommendCacheMap.clear();
	}

	private void openShows() {
		// The activity is only created here; the accelerometer is added to the shadow sensor
		// manager before start and resume run.
		ActivityController<ShowProductActivity> c = Robolectric.buildActivity(ShowProductActivity.class).create();
		a = c.get();
		sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		c.start().resume().visible();
		// The keyword cloud is the frame layout whose children are the word TextViews.
		flow = (KeywordsFlow) a.findViewById(R.id.frameLayout1);
	}

	/**
	 * Sends one accelerometer reading with gravity on y and the given z to every registered
	 * listener. The tests show z = 12 leaves the page as it is while z = 20 turns it, so the shake
	 * threshold lies between those two values.
	 */
	private void shake(float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 9.8f, z }).build());
	}

	/**
	 * Feeds down, move and up straight to the cloud's touch listener over 20 ms, starting at x =
	 * 200; fling(-200) passes x = 100 and ends at x = 0, a leftward swipe.
	 */
	private void fling(float dx) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0);
		MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0);
		MotionEvent up = MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, 200, 0);
		for (MotionEvent e : new MotionEvent[] { down, move, up })
			shadowOf(flow).getOnTouchListener().onTouch(flow, e);
	}

	/**
	 * Linear search of the cloud's children by exact text; it returns null when no word matches,
	 * which the assertNotNull checks rely on. Every child is cast to TextView.
	 */
	private TextView word(String name) {
		for (int i = 0; i < flow.getChildCount(); i++)
			if (((TextView) flow.getChildAt(i)).getText().toString().equals(name))
				return (TextView) flow.getChildAt(i);
		return null;
	}

	@Test
	public void wordsPageByShakeAndFlingWrapAndOpenTheirShow() {
		openShows();
		// The first page holds ten words.
		waitUntil(() -> flow.getChildCount() == 10);
		// Tapping a word opens the detail screen with that word's id.
		word("蓝牙音箱").performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowProDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("id"));

		// A weak shake; idling the main looper runs any posted work before the count is checked,
		// so an unchanged count means no page turn.
		shake(12);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(10, flow.getChildCount());
		// A strong shake turns to page 2, which holds two words and is then stored in the cache
		// under key 2.
		shake(20);
		waitUntil(() -> flow.getChildCount() == 2);
		assertNotNull(word("台灯"));
		assertEquals(2, BelvatixApp.recommendCacheMap.get(2).length);

		// Another strong shake wraps back to the ten-word page; the flings then page in both
		// directions.
		shake(20);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(10, flow.getChildCount());
		fling(-200);
		assertNotNull(word("电风扇"));
		fling(200);
		assertNotNull(word("智能电饭煲"));
	}

	@Test
	public void reopenedScreenShowsTheCachedPageAndStillPagesOn() {
		openShows();
		waitUntil(() -> flow.getChildCount() == 10);
		// A second activity instance opens on the page already cached and a shake still moves it
		// on to page 2.
		openShows();
		waitUntil(() -> flow.getChildCount() == 10);
		shake(20);
		waitUntil(() -> flow.getChildCount() == 2);
	}

	@Test
	public void cachedPageShowsWithoutAskingAndSearchOpensTheList() {
		// With page 1 already cached, the screen shows this single word as soon as the looper
		// idles.
		BelvatixApp.recommendCacheMap.put(1, new String[] { "缓存产品#5" });
		openShows();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, flow.getChildCount());
		word("缓存产品").performClick();
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		((EditText) a.findViewById(R.id.et_keyword)).setText("电");
		// The search button sends the typed keyword to the list screen.
		a.findViewById(R.id.search_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("电", next.getStringExtra("name"));
	}

	@Test
	public void listShowsMatchesAndOpensOne() {
		// The list is opened with keyword "电", which matches four products.
		ShowListActivity l = Robolectric.buildActivity(ShowListActivity.class, new Intent().putExtra("name", "电")).setup().get();
		final ListView lv = (ListView) l.findViewById(R.id.lv_showlist);
		waitUntil(() -> lv.getAdapter().getCount() == 4);
		// ListView creates row views only after measure and layout, so the list is laid out at
		// 480x800 before child 3 is read.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		View row = lv.getChildAt(3);
		assertEquals("电风扇", ((TextView) row.findViewById(R.id.tv_pro_n)).getText().toString());
		// Clicking row 3 opens the detail screen for that product's id, here 11.
		lv.performItemClick(row, 3, 3);
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(ShowProDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("id"));
	}

	@Test
	public void detailShowsTheProductAndOpensItsPage() {
		final ShowProDetailActivity d = Robolectric.buildActivity(ShowProDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
		final ImageView img = (ImageView) d.findViewById(R.id.iv_pro_img);
		// Waits until the image view holds the very bitmap kept in BelvatixApp.imageMap under this
		// product's image path, compared by identity.
		waitUntil(() -> ((BitmapDrawable) img.getDrawable()).getBitmap() == BelvatixApp.imageMap.get("show/s1.jpg"));
		assertEquals("智能电饭煲", ((TextView) d.findViewById(R.id.tv_pro_name)).getText().toString());
		assertEquals("示例电器1厂", ((TextView) d.findViewById(R.id.tv_qymc)).getText().toString());
		// The details row opens a web page built from the server base constant and the detail page
		// path for id 1, titled with the "name" extra.
		d.findViewById(R.id.rl_cpxq).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/show/detail_1.html", next.getStringExtra("html_url"));
		assertEquals("产品详情", next.getStringExtra("name"));
	}

	@Test
	public void detailTapWithoutItsReplyOpensNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the detail screen shows a toast; the test waits for it and then
		// expects a tap on the details row to start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShowProDetailActivity d = Robolectric.buildActivity(ShowProDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		d.findViewById(R.id.rl_cpxq).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
