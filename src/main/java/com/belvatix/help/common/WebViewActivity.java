/*
 * Shows the html_url page from the intent in a WebView with caching turned off, under the title
 * from the name extra.
 */
package com.belvatix.help.common;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.BelvatixApp;

/**
 * WebViewActivity
 *
 */
public class WebViewActivity extends BaseActivity {

	private final String TAG = "WebViewActivity";

	private WebView webView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.webview);
	}

	@Override
	protected void init() {
		// Registered in BelvatixApp.contextList like the other screens.
		BelvatixApp.contextList.add(this);

		String url = intent.getStringExtra("html_url");
		setTopTitle(intent.getStringExtra("name"));

		webView = (WebView) findViewById(R.id.sh_wb);
		
		// Loads an empty document first, so the view starts blank until the page requested below
		// replaces it.
		webView.loadDataWithBaseURL(null,"","text/html","UTF-8",null);
		//取消WebView缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );
		
		webView.loadUrl(url);
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	protected void setAdapter() {

	}

	@Override
	protected void setListener() {

	}

}
