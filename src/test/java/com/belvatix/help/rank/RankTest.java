/*
 * Tests the red ranking list shown in MainActivity's fourth tab and its detail screen. The list
 * loads 10 rows, a footer tap loads the rest, an offline tap toasts and leaves that page to the
 * next tap, and the footer ends with 加载完成. A row tap opens RankingDetailActivity with the row's
 * entId and proId. Leaving before the first load finishes must show no dialog. The detail screen
 * shows name, company, price, attributes and two rated lines with red stars, and hides the price
 * or the second line when there is none.
 */
package com.belvatix.help.rank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.home.MainActivity;
import com.belvatix.help.util.BelvatixApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RankTest extends AppTestBase {

	private static int rows(ListView lv) {
		// Returns -1 while no adapter is set, so the condition can be polled before the tab's list
		// is filled; otherwise it subtracts the footer.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 1;
	}

	@Test
	public void redListPagesAndOpensTheDetail() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.btn_4).performClick();
		// The tab's view is attached after the click, so the list is looked up only once it
		// exists.
		waitUntil(() -> a.findViewById(R.id.lv_rank_list) != null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_rank_list);
		waitUntil(() -> rows(lv) == 10);
		TextView load = (TextView) lv.findViewById(R.id.tv_click_load);
		assertEquals(View.VISIBLE, ((View) load.getParent()).getVisibility());
		// the page that failed offline is the one the next tap loads
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		load.performClick();
		waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(online);
		load.performClick();
		waitUntil(() -> rows(lv) == 12);
		load.performClick();
		assertEquals("加载完成", load.getText().toString());
		// Position 12 is the footer after the 12 rows; clicking it starts nothing.
		lv.performItemClick((View) load.getParent(), 12, 12);
		assertNull(shadowOf(a).getNextStartedActivity());

		// Scrolls back to the top before layout so child 1 is the row at position 1, the second
		// product.
		lv.setSelection(0);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		View row = lv.getChildAt(1);
		assertEquals("矿泉水550ml", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("农夫山泉股份有限公司", ((TextView) row.findViewById(R.id.tv_company)).getText().toString());
		assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.01f);
		lv.performItemClick(row, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RankingDetailActivity.class.getName(), next.getComponent().getClassName());
		// The extras come from that row's product: enterprise 11, product 1002.
		assertEquals(11, next.getIntExtra("entId", 0));
		assertEquals(1002, next.getIntExtra("proId", 0));
	}

	@Test
	public void leavingBeforeTheRedListsFirstLoadShowsNoDialog() {
		// Runs twice: once only finishing, once also destroyed. In both cases, after the main
		// looper runs the first load's result, no dialog may appear.
		for (boolean destroyed : new boolean[] { false, true }) {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			c.get().findViewById(R.id.btn_4).performClick();
			// Commits the tab's fragment now, so its first load is under way before the activity
			// finishes.
			c.get().getSupportFragmentManager().executePendingTransactions();
			c.get().finish();
			if (destroyed)
				c.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	/** Waits for the product and for the image of its path to show. */
	private RankingDetailActivity detail(int entId, int proId) {
		final RankingDetailActivity a = Robolectric.buildActivity(RankingDetailActivity.class,
				new Intent().putExtra("entId", entId).putExtra("proId", proId)).setup().get();
		final ImageView img = (ImageView) a.findViewById(R.id.iv_pro_img);
		// The image counts as shown only when its bitmap is the same object cached in
		// BelvatixApp.imageMap under "pro/p" + proId + ".jpg", for example "pro/p1001.jpg".
		waitUntil(() -> ((BitmapDrawable) img.getDrawable()).getBitmap() == BelvatixApp.imageMap.get("pro/p" + proId + ".jpg"));
		return a;
	}

	private static String text(RankingDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsPriceAttributesAndRedStars() {
		RankingDetailActivity a = detail(10, 1001);
		assertEquals("纯牛奶250ml", text(a, R.id.product_name));
		assertEquals("生产企业：光明乳业股份有限公司", text(a, R.id.tv_com_name));
		assertEquals("建议零售单价：3.50", text(a, R.id.tv_price));
		assertEquals("产地：中国\n保质期：6个月\n纯牛奶250ml，由光明乳业股份有限公司生产。", text(a, R.id.attr_list));
		assertEquals("★★质量抽检合格", text(a, R.id.other_info1));
		assertEquals("★★诚信企业", text(a, R.id.other_info2));
		Spanned stars = (Spanned) ((TextView) a.findViewById(R.id.other_info2)).getText();
		// The first foreground span is red and ends at 2, so it covers only the two stars before
		// the text.
		ForegroundColorSpan red = stars.getSpans(0, stars.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals(2, stars.getSpanEnd(red));
	}

	@Test
	public void detailWithoutPriceOrA2HidesThem() {
		// Product 1008 has no price and no second rating, so only other_info1 stays visible.
		RankingDetailActivity a = detail(17, 1008);
		assertEquals(View.GONE, a.findViewById(R.id.tv_price).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.other_info1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.other_info2).getVisibility());
	}
}
