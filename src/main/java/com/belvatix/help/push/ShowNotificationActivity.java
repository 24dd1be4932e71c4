/*
 * Shows one pushed notification's title and content, read from the launching intent's
 * "notification_title" and "notification_content" extras, in two text views. init adds the
 * activity to the shared BelvatixApp.contextList before filling the views. Pressing back starts
 * MainActivity before the default back handling runs.
 */
package com.belvatix.help.push;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.home.MainActivity;
import com.belvatix.help.util.BelvatixApp;

public class ShowNotificationActivity extends BaseActivity{
	private TextView msg_title;//消息标题
	private TextView msg_content;//消息内容
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.show_notification);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		setTopTitle(getString(R.string.notifi_msg));

		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_content = (TextView) findViewById(R.id.msg_content);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("notification_title");
		String content = intent.getStringExtra("notification_content");
		msg_title.setText(title);
		msg_content.setText(content);
	}

	@Override
	protected void setAdapter() {}

	@Override
	protected void setListener() {}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// MainActivity is started first; super.onKeyDown below still receives the back key, so
			// the default back behaviour also runs.
			startActivity(new Intent(ShowNotificationActivity.this, MainActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

}
