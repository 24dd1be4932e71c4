/*
 * Shows the signed-in user's login name and nickname from shared preferences and links to editing
 * the nickname, changing the password, the user's topics and logging out.
 */
package com.belvatix.help.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.SharedPreferencesUtil;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseActivity {

	private TextView tv_loginname, tv_nickname;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.user_center);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		setTopTitle(getString(R.string.str_user_center));
		tv_loginname = (TextView) findViewById(R.id.tv_loginname);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
	}

	@Override
	protected void setAdapter() {
		tv_loginname.setText(SharedPreferencesUtil.getFromSharedPreferences(context, BelvatixConstant.U_l_n));
		tv_nickname.setText(SharedPreferencesUtil.getFromSharedPreferences(context, BelvatixConstant.U_n_n));
	}

	@Override
	protected void setListener() {
		findViewById(R.id.rl_update_nickname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, UpdateNickNameActivity.class));
				// 修改成功后会重新打开用户中心
				finish();
			}
		});
		findViewById(R.id.rl_update_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, UpdatePwdActivity.class));
				// 修改成功后需重新登录
				finish();
			}
		});
		findViewById(R.id.rl_my_topic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No finish here, unlike the two edit rows, so Back from the topics screen returns
				// to this one.
				startActivity(new Intent(UserCenterActivity.this, MyTopicActivity.class));
			}
		});
		findViewById(R.id.rl_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging out removes the four stored user keys and closes the screen; nothing is
				// sent to the server here.
				SharedPreferencesUtil.remove(context, BelvatixConstant.U_i_d);
				SharedPreferencesUtil.remove(context, BelvatixConstant.U_l_n);
				SharedPreferencesUtil.remove(context, BelvatixConstant.U_n_n);
				SharedPreferencesUtil.remove(context, BelvatixConstant.U_h_i);
				finish();
			}
		});
	}
}
