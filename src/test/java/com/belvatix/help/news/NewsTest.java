/*
 * Tests the news list in InformationActivity. The "type" extra selects which news to request and
 * the "title" extra becomes the screen title. A first page of 10 rows loads by itself, and further
 * pages come from a footer tap or from the list stopping at its end; after the last page the
 * footer reads 加载完成. Tapping a row opens InfoWebViewActivity with the list title, the row title
 * and the page URL. An empty result or an unreachable server leaves a footer reading 暂无数据 with no
 * click listener. HotspotInfoActivity reuses the same list under its own title.
 */
package com.belvatix.help.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.common.HotspotInfoActivity;
import com.belvatix.help.common.InfoWebViewActivity;
import com.belvatix.help.common.InformationActivity;
import com.belvatix.help.util.BelvatixConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestBase {

	private InformationActivity open(Class<? extends InformationActivity> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static ListView list(InformationActivity a) {
		return (ListView) a.findViewById(R.id.lv_info_list);
	}

	/** Rows without the footer. */
	private static int rows(InformationActivity a) {
		// The adapter includes the footer view, so 12 rows means an adapter count of 13.
		return list(a).getAdapter().getCount() - 1;
	}

	private static TextView footer(InformationActivity a) {
		return (TextView) a.findViewById(R.id.tv_click_load);
	}

	@Test
	public void newsPagesByFooterUntilDoneAndOpensThePage() {
		final InformationActivity a = open(InformationActivity.class,
				new Intent().putExtra("type", 1).putExtra("title", "每日资讯"));
		waitUntil(() -> rows(a) == 10);
		assertEquals("每日资讯", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		footer(a).performClick();
		waitUntil(() -> rows(a) == 12);
		// A tap after all 12 rows are in only changes the footer text. The count stays 12 without
		// waiting, because nothing more is requested.
		footer(a).performClick();
		assertEquals("加载完成", footer(a).getText().toString());
		assertEquals(12, rows(a));

		ListView lv = list(a);
		// Without measure and layout the ListView has no child views, and getChildAt(0) would
		// return null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		View row = lv.getChildAt(0);
		String title = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("每日资讯", next.getStringExtra("topTitle"));
		assertEquals(title, next.getCharSequenceExtra("contentTitle").toString());
		// The path segment after /news/ starts with the type extra, 1 here.
		assertTrue(next.getStringExtra("html_url").startsWith(BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/news/1_"));
	}

	@Test
	public void tapOnTheFooterBesideItsTextOpensNothing_leavingBeforeTheFirstLoadShowsNoDialog() {
		final InformationActivity a = open(InformationActivity.class, new Intent().putExtra("type", 1).putExtra("title", "t"));
		waitUntil(() -> rows(a) == 10);
		// Position 10 is the footer, just after the 10 rows; clicking it must not open a page.
		list(a).performItemClick((View) footer(a).getParent(), 10, 10);
		assertNull(shadowOf(a).getNextStartedActivity());

		final InformationActivity b = Robolectric.buildActivity(InformationActivity.class,
				new Intent().putExtra("type", 1).putExtra("title", "t")).create().get();
		b.finish();
		waitUntil(() -> rows(b) == 10);
	}

	@Test
	public void scrollToTheEndLoadsTheNextPageThenStops() {
		final InformationActivity a = open(InformationActivity.class, new Intent().putExtra("type", 1).putExtra("title", "t"));
		waitUntil(() -> rows(a) == 10);
		AbsListView.OnScrollListener scroll = shadowOf(list(a)).getOnScrollListener();
		// First visible 0 plus 5 visible is 5, which is less than the 11 items, so stopping here
		// requests nothing.
		scroll.onScroll(list(a), 0, 5, 11);
		scroll.onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(10, rows(a));
		// 6 + 5 = 11 reaches the total, so going idle loads the next page, 12 rows.
		scroll.onScroll(list(a), 6, 5, 11);
		scroll.onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> rows(a) == 12);
		// 8 + 5 = 13 is the end again, but no page remains, so the footer switches to the done
		// text.
		scroll.onScroll(list(a), 8, 5, 13);
		scroll.onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("加载完成", footer(a).getText().toString());
	}

	@Test
	public void noNewsOrNoNetworkShowsNoDataAndStopsTheFooter() {
		// Type 9 returns no news. The footer's parent becomes visible with the no-data text, and
		// its click listener is removed.
		final InformationActivity a = open(InformationActivity.class, new Intent().putExtra("type", 9).putExtra("title", "t"));
		waitUntil(() -> ((View) footer(a).getParent()).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", footer(a).getText().toString());
		assertFalse(footer(a).hasOnClickListeners());

		// Points the shared server constant at port 9 on the local host, where the connection is
		// expected to fail, giving the network-failure toast.
		BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 = "http://127.0.0.1:9";
		final InformationActivity b = open(InformationActivity.class, new Intent().putExtra("type", 1).putExtra("title", "t"));
		waitUntil(() -> ((View) footer(b).getParent()).getVisibility() == View.VISIBLE);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals("暂无数据", footer(b).getText().toString());
		assertFalse(footer(b).hasOnClickListeners());
	}

	@Test
	public void hotspotListsTheNewsUnderItsTitle() {
		// Opened with no extras, it still shows its own title and a first page of 10 rows.
		final InformationActivity a = open(HotspotInfoActivity.class, new Intent());
		waitUntil(() -> rows(a) == 10);
		assertEquals("社会热点", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void infoWebViewShowsTitlesAndLoadsThePage() {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/news/0_1.html";
		InfoWebViewActivity a = Robolectric.buildActivity(InfoWebViewActivity.class, new Intent()
				.putExtra("topTitle", "社会热点").putExtra("contentTitle", "城市地铁新线开通").putExtra("html_url", url)).setup().get();
		assertEquals("社会热点", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("城市地铁新线开通", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		// The WebView shadow records the URL of the last loadUrl call.
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
