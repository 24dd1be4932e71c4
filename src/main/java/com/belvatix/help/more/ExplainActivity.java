/*
 * Displays a static business-cooperation page: the title and five text views are filled with fixed
 * string resources, and no listeners or adapters are needed.
 */
package com.belvatix.help.more;

import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.BelvatixApp;

public class ExplainActivity extends BaseActivity {
	private TextView tv_explain_1;
	private TextView tv_explain_2;
	private TextView tv_explain_3;
	private TextView tv_explain_4;
	private TextView tv_explain_5;
	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		// findViewById searches the current content view, so these lookups only succeed after
		// loadViewLayout has set the explain layout.
		tv_explain_1=(TextView)findViewById(R.id.tv_explain_1);
		tv_explain_2=(TextView)findViewById(R.id.tv_explain_2);
		tv_explain_3=(TextView)findViewById(R.id.tv_explain_3);
		tv_explain_4=(TextView)findViewById(R.id.tv_explain_4);
		tv_explain_5=(TextView)findViewById(R.id.tv_explain_5);
		setTopTitle(getString(R.string.biss_cooperation));
		// Label i gets resource biss_content_i; adding a paragraph needs a matching view id, field
		// and resource.
		tv_explain_1.setText(getString(R.string.biss_content_1));
		tv_explain_2.setText(getString(R.string.biss_content_2));
		tv_explain_3.setText(getString(R.string.biss_content_3));
		tv_explain_4.setText(getString(R.string.biss_content_4));
		tv_explain_5.setText(getString(R.string.biss_content_5));

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.explain);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void setAdapter() {

	}

}
