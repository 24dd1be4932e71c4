/*
 * Runs a three-step password reset on one screen, with the same next button sending each step's
 * request to its own server path. The first step sends the phone and username to request a code,
 * the second sends the received code, and the third sends the new password. The int nextFlag holds
 * the current step. The click listener reads it to pick which fields to check and which request to
 * build. findPwd_handler reads it again on the reply to decide what an error means and, on
 * success, to hide the current panel, show the next one and advance the step. After step one
 * succeeds a countdown label runs; after step three the login screen opens and this one closes.
 */
package com.belvatix.help.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.TimerUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends BaseActivity {
	private EditText et_phone;
	private EditText et_username;
	private EditText et_v_code;
	private EditText et_pwd;
	private LinearLayout ll_r_one;
	private LinearLayout ll_r_two;
	private LinearLayout ll_r_three;
	private TextView tv_js_time;
	private Button btn_next;
	/**
	 * Current step, 1 to 3. Only findPwd_handler advances it, and only on a reply without an err
	 * key, so a failed request leaves the user on the same panel to retry.
	 */
	private int nextFlag = 1;

	@Override
	protected void loadViewLayout() {	
		setContentView(R.layout.find_pwd);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.str_f_pwd));
		BelvatixApp.contextList.add(this);
		ll_r_one = (LinearLayout) findViewById(R.id.ll_r_one);
		ll_r_two = (LinearLayout) findViewById(R.id.ll_r_two);
		ll_r_three = (LinearLayout) findViewById(R.id.ll_r_three);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_username = (EditText) findViewById(R.id.et_username);
		et_v_code = (EditText) findViewById(R.id.et_v_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_js_time = (TextView) findViewById(R.id.tv_js_time);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	@Override
	protected void setAdapter() {

	}

	/**
	 * Seconds left on the code-arrival label. It starts at 60 and is never reset, and
	 * startCountdown runs only when step 1 succeeds, which also moves nextFlag off 1.
	 */
	int seconds = 60;

	/**
	 * Each tick, about once a second given the 1000 passed to execTimerTask, shows the value and
	 * then decrements it. The label reads 60, 59 … 0, and the timer is cancelled on the tick where
	 * seconds drops to -1, 61 ticks in all.
	 */
	private void startCountdown() {
		// 定时器
		TimerUtil.execTimerTask(new Handler() {
			public void handleMessage(Message msg) {
				tv_js_time.setText("大概需要"+seconds+"秒接收到验证码");
				seconds--;
				if (seconds < 0) {
					TimerUtil.cancel();
				}
			};
		}, 1000);
	}

	@Override
	protected void setListener() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> requestArgs = new HashMap<String, Object>();
				String url = "";
				if (nextFlag == 1) {
					String phone = et_phone.getText().toString().trim();
					if (phone.equals("")) {
						BelvatixUtil.toastShortShow(context,
								getString(R.string.str_not_null));
						return;
					}
					// Eleven digits, the first 1 and the second 3 to 8: 13812345678 passes, while
					// 12812345678 and 1381234567 fail.
					String regularExpression = "^1[3-8]\\d{9}$";
					if (!phone.matches(regularExpression)) {
						BelvatixUtil.toastShortShow(context,
								getString(R.string.str_phone_p));
						return;
					}

					String username = et_username.getText().toString().trim();
					if (username.equals("")) {
						BelvatixUtil.toastShortShow(context,
								getString(R.string.str_login_p2));
						return;
					}

					requestArgs.put("flag", 2);
					requestArgs.put("phone", phone);
					requestArgs.put("username", username);
					url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
							+ "/client/bs_s_code.htm";
				} else if (nextFlag == 2) {
					String v_code = et_v_code.getText().toString().trim();
					if (v_code.equals("")) {
						BelvatixUtil.toastShortShow(context, "请输入您接收的验证码");
						return;
					}
					// The step-1 panel is only hidden, not cleared, so the phone typed there is
					// read again and sent with the code.
					String phone = et_phone.getText().toString().trim();
					requestArgs.put("phone", phone);
					requestArgs.put("v_code", v_code);
					url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
							+ "/client/v_code.htm";
				} else if (nextFlag == 3) {
					String pwd = et_pwd.getText().toString().trim();
					if (pwd.equals("")) {
						BelvatixUtil.toastShortShow(context,
								getString(R.string.str_pwd_p));
						return;
					}
					if (pwd.length() < 6) {
						BelvatixUtil.toastShortShow(context,
								getString(R.string.str_pwd_pp));
						return;
					}

					// The username typed at step 1 is reused here to name the account whose
					// password is reset.
					String username = et_username.getText().toString().trim();
					requestArgs.put("username", username);
					requestArgs.put("newPwd", pwd);
					url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
							+ "/client/reset_pwd.htm";
				}
				// The button stays disabled until findPwd_handler re-enables it, so a second tap
				// can't send the same step again while a request is pending.
				btn_next.setEnabled(false);
				showProgressDialog("请稍候...");
				getDataFromServer(url, requestArgs, findPwd_handler);
			}
		});
	}

	private Handler findPwd_handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			closeProgressDialog();
			btn_next.setEnabled(true);
			// The reply is a map; an err key marks a failure and returns before nextFlag or the
			// panels change.
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if (map.containsKey("err")) {
				int errCode = (Integer) map.get("err");
				if (errCode == BelvatixConstant.NET_FAILED) {//网络异常
					BelvatixUtil.toastShortShow(context,getString(R.string.net_error));
					return;
				} else if (errCode == 101) {//用户名或验证码错误
					if(nextFlag==1){
						BelvatixUtil.toastShortShow(context, "用户名不存在");
					}else if(nextFlag==2){
						BelvatixUtil.toastShortShow(context, "验证码输入错误");
					}
					return;
				} else if (errCode == -4) {//手机号格式错误
					BelvatixUtil.toastShortShow(context, "手机号格式不正确");
					return;
				} else {
					BelvatixUtil.toastShortShow(context, "操作失败，请重试");
					return;
				}
			}
			// With no err key the step succeeded. Step 1 reveals the code panel and starts the
			// countdown, step 2 reveals the password panel, and step 3 opens login and finishes.
			if(nextFlag==1){
				BelvatixUtil.toastShortShow(context, "验证码发送成功");
				nextFlag=2;
				ll_r_one.setVisibility(View.GONE);
				ll_r_two.setVisibility(View.VISIBLE);
				startCountdown();
			}else if(nextFlag==2){
				ll_r_two.setVisibility(View.GONE);
				ll_r_three.setVisibility(View.VISIBLE);
				nextFlag = 3;
			}else if(nextFlag==3){
				BelvatixUtil.toastShortShow(context, "密码修改成功");
				Intent inte = new Intent(FindPwdActivity.this,
						LoginActivity.class);
				startActivity(inte);
				finish();
			}

		};
	};
}
