/*
 * Holds one list screen's paging position and the views and adapter that show it, through plain
 * getters and setters with no logic.
 */
package com.belvatix.help.bo;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.help.common.HotspotInfoActivity;

public class HotspotInfoData {
	/**
	 * Page to request next; starts at the first page.
	 */
	private int pageNo = 1;
	/**
	 * Page count reported by the server; starts at 1 so the first page is always allowed.
	 */
	private int totalPs = 1;
	private View footerView;
	private ListView listView;
	private HotspotInfoActivity.InformationAdapter informationAdapter;
	private TextView tv_click_load;
	/**
	 * True while the list is scrolled to its final row; starts false.
	 */
	private boolean isLastRow = false;

	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public int getTotalPs() {
		return totalPs;
	}
	public void setTotalPs(int totalPs) {
		this.totalPs = totalPs;
	}
	public View getFooterView() {
		return footerView;
	}
	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}
	public HotspotInfoActivity.InformationAdapter getInformationAdapter() {
		return informationAdapter;
	}
	public void setInformationAdapter(HotspotInfoActivity.InformationAdapter informationAdapter) {
		this.informationAdapter = informationAdapter;
	}
	public ListView getListView() {
		return listView;
	}
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	public TextView getTv_click_load() {
		return tv_click_load;
	}
	public void setTv_click_load(TextView tv_click_load) {
		this.tv_click_load = tv_click_load;
	}
	public boolean isLastRow() {
		return isLastRow;
	}
	public void setLastRow(boolean isLastRow) {
		this.isLastRow = isLastRow;
	}
}
