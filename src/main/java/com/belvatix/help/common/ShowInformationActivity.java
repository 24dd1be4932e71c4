/*
 * Fills every BaseActivity hook with an empty body, so no layout is set and nothing loads.
 */
package com.belvatix.help.common;

import com.belvatix.help.base.BaseActivity;

/**
 * 显示信息的页面
 */
public class ShowInformationActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
	}

	@Override
	protected void init() {
	}

	@Override
	protected void setAdapter() {
	}

	@Override
	protected void setListener() {
	}

}
