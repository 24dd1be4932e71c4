/*
 * Shows the function explanation page, one text view filled from a fixed string resource under a
 * fixed title; the about screen opens it.
 */
package com.belvatix.help.more;

import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.BelvatixApp;

public class FuncExplainActivity extends BaseActivity {
	private TextView tv_explain_1;
	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		// Needs the func_explain layout set first, or the lookup finds nothing.
		tv_explain_1=(TextView)findViewById(R.id.tv_explain_1);
		setTopTitle(getString(R.string.func_exp));
		tv_explain_1.setText(getString(R.string.func_exp_content));

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.func_explain);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void setAdapter() {

	}

}
