/*
 * Opens the scan result screen with a scanned code in its launch intent and checks the shown text
 * against what the scan history store keeps. Scanning a known code twice and an unknown code once
 * must leave exactly one record, for the known code.
 */
package com.belvatix.help.scan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.db.dao.impl.ScanHistoryDaoImpl;
import com.belvatix.help.util.BelvatixConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScanProductActivityTest extends AppTestBase {

	/**
	 * Builds and sets up the activity for one code, then polls until the view has text, because
	 * the view is filled after setup returns; it returns that view.
	 */
	private static TextView show(String code, int viewId) {
		ScanProductActivity a = Robolectric.buildActivity(ScanProductActivity.class,
				new Intent().putExtra(BelvatixConstant.SCAN_RESULT_TEXT, code)).setup().get();
		final TextView tv = a.findViewById(viewId);
		waitUntil(() -> tv.getText().length() > 0);
		return tv;
	}

	@Test
	public void showsProductAndKeepsOneRecordPerCode() {
		assertEquals("纯牛奶250ml", show("BVX-10-1001", R.id.product_name).getText().toString());
		// A second scan of the same code must not add a second record.
		show("BVX-10-1001", R.id.product_name);
		// An unknown code only echoes the scanned content, and the record count below shows it is
		// not stored either.
		assertEquals("扫描内容：BVX-0", show("BVX-0", R.id.tv_scan_content).getText().toString());
		ScanHistoryDaoImpl dao = new ScanHistoryDaoImpl(RuntimeEnvironment.getApplication());
		assertEquals(1, dao.queryAllHistoryData().size());
		assertEquals("纯牛奶250ml", dao.queryByNumber("BVX-10-1001").getProductName());
	}
}
