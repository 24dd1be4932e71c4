/*
 * Signs a user in with a login name and password, and links out to registration and password
 * reset. The login button checks that both fields are non-empty, then sends them as uname and pwd
 * to the login path, with login_handler as the reply target. On a reply without an err key, the
 * handler stores the user's id, login name, nickname and head image path in shared preferences. It
 * then either opens the user center or just closes, depending on the lg_fg value this screen was
 * started with.
 */
package com.belvatix.help.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	private EditText et_loginname;
	private EditText et_pwd;
	private Button btn_login;
	private Button btn_reg;
	private Button btn_forget_pwd;
	/**
	 * Read from the lg_fg intent extra, 0 when absent. Values 1 and 2 make a successful login only
	 * close this screen instead of opening the user center.
	 */
	private int lg_fg = 0;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.str_login));
		BelvatixApp.contextList.add(this);
		et_loginname = (EditText) findViewById(R.id.et_loginname);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_forget_pwd = (Button) findViewById(R.id.btn_forget_pwd);
		lg_fg = intent.getIntExtra("lg_fg", 0);

	}

	@Override
	protected void setAdapter() {

	}

	@Override
	protected void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginName = et_loginname.getText().toString().trim();
				// The name is checked before the password, so with both fields empty only the name
				// prompt is shown.
				if (loginName.equals("")) {
					BelvatixUtil.toastShortShow(context,
							getString(R.string.str_login_p2));
				} else {
					String password = et_pwd.getText().toString().trim();
					if (password.equals("")) {
						BelvatixUtil.toastShortShow(context,
								getString(R.string.str_pwd_p));
					} else {
						String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
								+ "/client/bs_login.htm";
						Map<String, Object> requestArgs = new HashMap<String, Object>();
						requestArgs.put("uname", loginName);
						requestArgs.put("pwd", password);
						getDataFromServer(url, requestArgs, login_handler);
					}
				}
			}
		});
		btn_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent inte = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(inte);
			}
		});
		btn_forget_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(LoginActivity.this,
						FindPwdActivity.class);
				startActivity(inte);
			}
		});

	}

	private Handler login_handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// Any err key ends handling with a toast: 102 is a wrong name or password, and every
			// other code gives a generic failure message.
			if (map.containsKey("err")) {
				int errCode = (Integer) map.get("err");
				if (errCode == BelvatixConstant.NET_FAILED) {
					BelvatixUtil.toastShortShow(context, "网络连接失败");
					return;
				} else if (errCode == 102) {
					// 用户名或密码不正确
					BelvatixUtil.toastShortShow(context, "用户名或密码错误");
					return;
				} else {
					BelvatixUtil.toastShortShow(context, "登录失败");
					return;
				}
			}
			// uid, nickName and uname are converted with no null check, so a successful reply must
			// carry all three. Only head_image_path may be missing, and then it is stored as an
			// empty string.
			String uid = map.get("uid").toString();
			String nickName = map.get("nickName").toString();
			String uname = map.get("uname").toString();
			String head_image_path="";
			if(map.get("head_image_path")!=null){
				head_image_path = map.get("head_image_path").toString();
			}
			
			// Stored under the keys U_i_d, U_l_n, U_n_n and U_h_i; any reader of these values must
			// use the same keys.
			SharedPreferencesUtil.saveSharedPreferences(context, "U_i_d", uid);
			SharedPreferencesUtil
					.saveSharedPreferences(context, "U_l_n", uname);
			SharedPreferencesUtil.saveSharedPreferences(context, "U_n_n",
					nickName);
			SharedPreferencesUtil.saveSharedPreferences(context, "U_h_i",
					head_image_path);
			// Started with lg_fg 1, the screen only closes. Started with no extra, lg_fg is 0, so
			// the user center opens before this screen closes.
			if(lg_fg!=1&&lg_fg!=2){
				Intent inte = new Intent(LoginActivity.this,UserCenterActivity.class);
				startActivity(inte);
			}
			finish();
		};
	};
}
