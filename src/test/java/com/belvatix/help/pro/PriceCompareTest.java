/*
 * Tests price comparison. BusiProductActivity lists mall offers in lv_busi_pro and user-submitted
 * prices in lv_wy_pro for a scanned barcode or a name. Mall offers page in 10 at a time through
 * tv_click_load1, and a failed page is retried by tapping again. SubmitBarcodeActivity sends a
 * user price that then shows under the barcode. SearchBusiProductActivity lists the offers tapped
 * so far, newest first, and pages them on scroll. The offline helper and its online field switch
 * the shared ConnectivityManager for all activities at once.
 */
package com.belvatix.help.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.common.WebViewActivity;
import com.belvatix.help.scan.CaptureActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PriceCompareTest extends AppTestBase {

	private static BusiProductActivity busi(String key, String value) {
		return Robolectric.buildActivity(BusiProductActivity.class, new Intent().putExtra(key, value)).setup().get();
	}

	/** Text of a row of a list (headers counted), as the list would show it. */
	private static String row(ListView lv, int pos, int textId) {
		// Builds a new row view from the adapter with no convertView, so rows can be read without
		// laying out the list. pos counts the header as 0 in lists that have one.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(textId)).getText().toString();
	}

	/** The shop's logo, fetched from its outside image host (the server stand-in here), shows in the row. */
	private static void assertLogoShows(ListView lv, int pos) {
		// Uses a freshly built row; the wait holds until the image load for that row sets a
		// drawable.
		ImageView logo = lv.getAdapter().getView(pos, null, lv).findViewById(R.id.iv_busi_logo);
		waitUntil(() -> logo.getDrawable() != null);
	}

	private static void tap(ListView lv, int pos) {
		// Passes a newly built row view with position and id both equal to pos.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/**
	 * Network info saved when going offline and restored by offline(false). offline(false)
	 * therefore needs an earlier offline(true), or it sets the active network to null.
	 */
	private static NetworkInfo online;

	private static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off)
			online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(off ? null : online);
	}

	private static void assertStarted(Activity a, Class<?> cls, String key, String value) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(key));
	}

	@Test
	public void barcodeShowsMallOffersPageByPageAndUserPrices() {
		// A device id distinct from the search test's "dev-search" keeps the offers tapped here
		// out of the history that test expects to start empty.
		BelvatixApp.deviceId = "dev-busi";
		final BusiProductActivity a = busi(BelvatixConstant.SCAN_RESULT_TEXT, "6901000010010");
		final ListView mall = a.findViewById(R.id.lv_busi_pro);
		// header + 10 offers + footer, then the second page drops the footer
		waitUntil(() -> mall.getAdapter().getCount() == 12 && "暂无网友提供价格".equals(a.tv_click_load2.getText().toString()));
		// Count 12 is header + 10 offers + footer.
		assertEquals(View.VISIBLE, a.footerView1.getVisibility());
		assertEquals("纯牛奶250ml 京东", row(mall, 1, R.id.tv_busi_name));
		assertEquals("￥3.50", row(mall, 1, R.id.tv_busi_price));
		assertLogoShows(mall, 1);
		// the page that failed offline is the one the retry tap loads
		offline(true);
		// Offline, the tap fails and the footer offers a retry. The page number is not advanced,
		// so the online tap after it loads page 2, making 13 = header + 12 offers with the footer
		// gone.
		a.tv_click_load1.performClick();
		waitUntil(() -> "网络连接失败,请点击重试".equals(a.tv_click_load1.getText().toString()));
		offline(false);
		a.tv_click_load1.performClick();
		waitUntil(() -> mall.getAdapter().getCount() == 13);
		assertEquals("纯牛奶250ml 天猫 第12家", row(mall, 12, R.id.tv_busi_name));

		// Row 1 is the first offer; its link is passed as "html_url".
		tap(mall, 1);
		assertStarted(a, WebViewActivity.class, "html_url", "http://jd.example/item/100100.html");
		// The upload button hands the same barcode on to the submit screen.
		a.findViewById(R.id.btn_up_busi).performClick();
		assertStarted(a, SubmitBarcodeActivity.class, BelvatixConstant.SCAN_RESULT_TEXT, "6901000010010");
	}

	@Test
	public void nameSearchHasNoUploadAndSinglePageHasNoFooter() {
		final BusiProductActivity a = busi("name", "矿泉水");
		final ListView mall = a.findViewById(R.id.lv_busi_pro);
		// Count 4 = header + 3 offers, with no footer because everything fits on one page.
		waitUntil(() -> mall.getAdapter().getCount() == 4);
		// Searching by name hides the upload button.
		assertEquals(View.GONE, a.findViewById(R.id.btn_up_busi).getVisibility());
		assertEquals("矿泉水550ml 京东", row(mall, 1, R.id.tv_busi_name));
	}

	@Test
	public void submittedPriceShowsInUserPrices() {
		// Makes AsyncTasks run inline, so the submit completes inside performClick and the toast
		// and isFinishing can be checked at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SubmitBarcodeActivity s = Robolectric.buildActivity(SubmitBarcodeActivity.class,
				new Intent().putExtra(BelvatixConstant.SCAN_RESULT_TEXT, "6901020010038")).setup().get();
		assertTrue(((TextView) s.findViewById(R.id.tv_show_info)).getText().toString().contains("6901020010038"));
		s.findViewById(R.id.btn_submit).performClick();
		// The empty name is rejected with a toast before anything is sent.
		assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.et_busi_name)).setText("全麦面包 网友价");
		((EditText) s.findViewById(R.id.et_busi_price)).setText("5.5");
		s.findViewById(R.id.btn_submit).performClick();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());

		final BusiProductActivity a = busi(BelvatixConstant.SCAN_RESULT_TEXT, "6901020010038");
		final ListView wy = a.findViewById(R.id.lv_wy_pro);
		// Count 2 = header + the one price submitted above.
		waitUntil(() -> wy.getAdapter().getCount() == 2);
		assertEquals("全麦面包 网友价", row(wy, 1, R.id.tv_busi_name));
		assertEquals("￥5.5", row(wy, 1, R.id.tv_busi_price));

		// Opened without a barcode; its scan button starts CaptureActivity asking for a barcode
		// scan.
		s = Robolectric.buildActivity(SubmitBarcodeActivity.class).setup().get();
		s.findViewById(R.id.btn_scan).performClick();
		assertStarted(s, CaptureActivity.class, BelvatixConstant.SCAN_TYPE, BelvatixConstant.BARCODE);
	}

	@Test
	public void browsedOffersListPageByPageAndSearchOpensPrices() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BelvatixApp.deviceId = "dev-search";
		Robolectric.buildActivity(SearchBusiProductActivity.class).setup();
		// A device id with no history yet gets the no-history toast.
		waitUntil(() -> "暂无历史浏览记录".equals(ShadowToast.getTextOfLatestToast()));

		// browse the 12 offers of 纯牛奶: 10 on the first page, 2 after "load more"
		final BusiProductActivity b = busi("name", "纯牛奶");
		final ListView mall = b.findViewById(R.id.lv_busi_pro);
		waitUntil(() -> mall.getAdapter().getCount() == 12);
		b.tv_click_load1.performClick();
		waitUntil(() -> mall.getAdapter().getCount() == 13);
		// Tapping each of the 12 offers records it as browsed for "dev-search".
		for (int i = 1; i <= 12; i++) {
			tap(mall, i);
		}

		SearchBusiProductActivity s = Robolectric.buildActivity(SearchBusiProductActivity.class).setup().get();
		final ListView lv = s.findViewById(R.id.lv_buis_product);
		// This list has no header. The first page is 10 entries, newest first, so the 12th offer
		// tapped is at position 0.
		waitUntil(() -> lv.getAdapter().getCount() == 10);
		assertEquals("纯牛奶250ml 天猫 第12家", row(lv, 0, R.id.tv_busi_name));
		assertLogoShows(lv, 0);
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// 0 + 10 = 10 items marks the list as at its end.
		scroll.onScroll(lv, 0, 10, 10);
		// a page that failed is asked for again at the next stop at the bottom
		offline(true);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> s.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		offline(false);
		// A second idle stop after going online requests the same failed page again, bringing the
		// total to 12.
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> lv.getAdapter().getCount() == 12);
		// Position 11 is the oldest entry, the first offer tapped, so it opens the same link as
		// the earlier tap.
		assertEquals("纯牛奶250ml 京东", row(lv, 11, R.id.tv_busi_name));
		tap(lv, 11);
		assertStarted(s, WebViewActivity.class, "html_url", "http://jd.example/item/100100.html");

		// An empty name only toasts; a typed name is passed to BusiProductActivity as the "name"
		// extra.
		s.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.et_name)).setText("酸奶");
		s.findViewById(R.id.search_btn).performClick();
		assertStarted(s, BusiProductActivity.class, "name", "酸奶");
	}
}
