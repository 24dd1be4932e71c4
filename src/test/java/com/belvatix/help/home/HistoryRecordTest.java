/*
 * Tests the history page reached from MainActivity's second menu button. Scan and search records
 * are written straight through ScanHistoryDaoImpl and SearchHistoryDaoImpl on the Robolectric
 * application. openHistory must run before any row helper because it sets main. Rows are read by
 * building adapter views and are tapped through performItemClick. Each test checks what the page
 * shows against what the DAOs then hold: ordering, grouping, delete mode, and how adding a search
 * replaces matching older ones.
 */
package com.belvatix.help.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.bo.ScanHistory;
import com.belvatix.help.bo.SearchHistory;
import com.belvatix.help.db.dao.impl.ScanHistoryDaoImpl;
import com.belvatix.help.db.dao.impl.SearchHistoryDaoImpl;
import com.belvatix.help.scan.ScanProductActivity;
import com.belvatix.help.util.BelvatixConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HistoryRecordTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ScanHistoryDaoImpl scanDao = new ScanHistoryDaoImpl(app);
	private final SearchHistoryDaoImpl searchDao = new SearchHistoryDaoImpl(app);
	private MainActivity main;

	private void scan(String number, String name, String time) {
		ScanHistory h = new ScanHistory();
		h.setNumber(number);
		h.setProductName(name);
		h.setImageUrl("no_pic.jpg");
		h.setScanTime(time);
		scanDao.add(h);
	}

	/**
	 * Returns the DAO's add result, so a test can see when a record is refused.
	 */
	private boolean search(int type, String value1, String value2, String time) {
		SearchHistory h = new SearchHistory();
		h.setType(type);
		h.setValue1(value1);
		h.setValue2(value2);
		h.setSearchTime(time);
		return searchDao.add(h);
	}

	/** Seeds both tables, opens the app and taps the bottom menu's history button. */
	private void openHistory() {
		// Scans are inserted out of time order (01, 03, 02), so a newest-first listing cannot come
		// from insertion order.
		scan("111", "甲", "2024-01-01 10:00:00");
		scan("BVX-10-1001", "纯牛奶250ml", "2024-01-03 10:00:00");
		scan("222", "乙", "2024-01-02 10:00:00");
		// Two type-5 searches and one type-1 search give two groups. The type-5 record dated 03 is
		// the newest of all.
		search(5, "某企业", "", "2024-01-01 10:00:00");
		search(1, "PD001", "", "2024-01-02 10:00:00");
		search(5, "另企业", "北京", "2024-01-03 10:00:00");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_2).performClick();
		// Waits until the scan list exists before any helper reads rows from it.
		waitUntil(() -> main.findViewById(R.id.lv_scan_history) != null);
	}

	private String scanRow(int pos) {
		ListView lv = main.findViewById(R.id.lv_scan_history);
		// Builds the row view from the adapter directly, so the number text can be read whether or
		// not the list has laid out children.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_s_number)).getText().toString();
	}

	private void tapScan(int pos) {
		ListView lv = main.findViewById(R.id.lv_scan_history);
		// Position and id are both pos, so the click handler sees the same index whichever it
		// reads.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/**
	 * Taps the confirm icon and checks the dialog text names the right scope (selected or all,
	 * scan or search). It then presses OK and idles the looper so deletion and list refresh finish
	 * before the caller asserts.
	 */
	private void confirmDelete(String message) {
		main.findViewById(R.id.iv_sure_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsScansNewestFirstAndSearchesByTypeAndOpensScanFromHistory() {
		openHistory();
		// Newest scan time first: 03, then 02, then 01.
		assertEquals("BVX-10-1001", scanRow(0));
		assertEquals("222", scanRow(1));
		assertEquals("111", scanRow(2));
		ExpandableListAdapter groups = ((ExpandableListView) main.findViewById(R.id.lv_search_history)).getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		// The type-1 group comes first even though the type-5 group holds the newest record.
		assertEquals("登记证号搜索", groups.getGroup(0));
		assertEquals("企业搜索", groups.getGroup(1));
		// Within a group, children are newest first, so child 0 of the type-5 group is the record
		// dated 03.
		assertEquals("另企业", ((SearchHistory) groups.getChild(1, 0)).getValue1());
		assertEquals(2, groups.getChildrenCount(1));

		tapScan(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("BVX-10-1001", next.getStringExtra(BelvatixConstant.SCAN_RESULT_TEXT));
		// The default 0 differs from the expected -1, so a missing extra fails here.
		assertEquals(-1, next.getIntExtra("fg", 0));
		// opened from the history: shows the product but records no new scan
		ScanProductActivity p = Robolectric.buildActivity(ScanProductActivity.class, next).setup().get();
		final TextView name = p.findViewById(R.id.product_name);
		waitUntil(() -> name.getText().length() > 0);
		// Still three rows, and the opened product keeps its 03 time, so viewing it from history
		// neither adds nor re-stamps a scan.
		assertEquals(3, scanDao.queryAllHistoryData().size());
		assertEquals("2024-01-03 10:00:00", scanDao.queryByNumber("BVX-10-1001").getScanTime());
	}

	@Test
	public void deleteModeDeletesTickedRowsOrAllPerTabAndBackLeavesIt() {
		openHistory();
		// Switches the page into delete mode. There, a row tap ticks the row instead of opening
		// the product.
		main.findViewById(R.id.iv_del).performClick();
		// Ticks row 1, the 222 record, so after deletion 111 moves up into row 1.
		tapScan(1);
		confirmDelete("确定要删除所选的扫描记录吗？");
		assertEquals(2, scanDao.queryAllHistoryData().size());
		assertEquals("111", scanRow(1));
		// With the ticked row gone, the same confirm now asks about all scan records.
		confirmDelete("确定要删除所有扫描记录吗？");
		assertTrue(scanDao.queryAllHistoryData().isEmpty());
		// With no scan rows left, the confirm icon answers with a toast.
		main.findViewById(R.id.iv_sure_del).performClick();
		assertEquals("暂无扫描历史记录", ShadowToast.getTextOfLatestToast());

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ExpandableListView lv = main.findViewById(R.id.lv_search_history);
		View child = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
		// Ticks the only type-1 search, the single child of group 0.
		lv.performItemClick(child, 1, 0);
		confirmDelete("确定要删除所选的搜索记录吗？");
		// Its group was left empty and disappears, so the type-5 group moves to index 0.
		assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
		assertEquals("企业搜索", lv.getExpandableListAdapter().getGroup(0));
		confirmDelete("确定要删除所有搜索记录吗？");
		assertEquals(0, lv.getExpandableListAdapter().getGroupCount());
		assertTrue(searchDao.queryAllHistoryData().isEmpty());

		// btn_back is looked up inside the delete icon's parent, so the back button next to it is
		// the one pressed and not another view with the same id.
		View back = ((View) main.findViewById(R.id.iv_del).getParent()).findViewById(R.id.btn_back);
		back.performClick();
		// Back leaves delete mode: the delete icon shows again and the confirm icon hides.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_del).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_sure_del).getVisibility());
	}

	@Test
	public void searchAddReplacesTheSameValues() {
		// A search with null value1 is refused, and add reports false.
		assertFalse(search(1, null, "", "2024-01-01 10:00:00"));
		search(2, "A", "x", "2024-01-01 10:00:00");
		search(2, "A", "y", "2024-01-02 10:00:00");
		// Same type, value1 and value2 as the first record, so it replaces that one instead of
		// adding a third: two remain, and the x record carries the 03 time.
		search(2, "A", "x", "2024-01-03 10:00:00");
		List<SearchHistory> all = searchDao.queryAllHistoryData();
		assertEquals(2, all.size());
		// The replaced record is now the newest, so it sorts first.
		assertEquals("x", all.get(0).getValue2());
		assertEquals("2024-01-03 10:00:00", all.get(0).getSearchTime());
		// without value2 a record replaces every record of that value1
		search(2, "A", "", "2024-01-04 10:00:00");
		// Both the A/x and A/y records go, leaving just the new one.
		assertEquals(1, searchDao.queryByType(2).size());
	}
}
