/*
 * Sets the intent's "title" extra to a fixed string resource before the parent's init runs, so
 * that init finds the value already in place.
 */
package com.belvatix.help.common;

import com.belvatix.help.R;

/**
 * 社会热点：资讯列表（type未传时为0）
 */
public class HotspotInfoActivity extends InformationActivity {

	@Override
	protected void init() {
		intent.putExtra("title", getString(R.string.home_shehuiredian));
		super.init();
	}
}
