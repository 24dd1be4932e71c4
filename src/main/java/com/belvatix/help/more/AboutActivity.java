/*
 * Shows the about screen: it sets the title, fills the version label from
 * BelvatixUtil.getVersionName and makes the function-explanation row open FuncExplainActivity.
 */
package com.belvatix.help.more;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixUtil;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	protected static final String TAG = "AboutActivity";
	TextView tv_version_num;
	RelativeLayout rl_func_exp;
	

	/**
	 * Lookups here only find views once loadViewLayout has set the about layout, and setListener
	 * needs rl_func_exp assigned here, so init must run between them.
	 */
	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		setTopTitle(getString(R.string.about_per));
		tv_version_num=(TextView)findViewById(R.id.tv_version_num);
		tv_version_num.setText(BelvatixUtil.getVersionName(this));
		rl_func_exp=(RelativeLayout)findViewById(R.id.rl_func_exp);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.about);
	}

	@Override
	protected void setListener() {
		rl_func_exp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this.context, FuncExplainActivity.class);
				startActivity(intent);
			}});
	}

	/**
	 * Nothing to bind; the empty body only meets the base class contract.
	 */
	@Override
	protected void setAdapter() {
		
	}

}
