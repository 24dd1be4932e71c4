/*
 * Shows one news page whose top title, content title and web address all come from the starting
 * intent's extras; setAdapter and setListener do nothing.
 */
package com.belvatix.help.common;

import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.BelvatixApp;

/**
 * 资讯详情：顶部为栏目名，下面是资讯标题和网页内容
 */
public class InfoWebViewActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.info_webview);
	}

	@Override
	protected void init() {
		// Each time init runs, this activity is added to the shared BelvatixApp.contextList.
		BelvatixApp.contextList.add(this);
		setTopTitle(intent.getStringExtra("topTitle"));
		((TextView) findViewById(R.id.tv_name)).setText(intent.getCharSequenceExtra("contentTitle"));
		((WebView) findViewById(R.id.webView)).loadUrl(intent.getStringExtra("html_url"));
	}

	@Override
	protected void setAdapter() {

	}

	@Override
	protected void setListener() {

	}
}
