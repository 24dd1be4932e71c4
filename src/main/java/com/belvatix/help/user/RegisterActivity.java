/*
 * Collects a username, nickname and password, checks them on the device, and posts them to the
 * registration endpoint. The submit listener runs the checks in order and stops at the first
 * failure with a toast. reg_handler takes the server reply, re-enables the button and shows a
 * message for the err code. On success it opens LoginActivity and finishes this screen.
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
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
private EditText et_username,et_nickname,et_pwd,et_again_newpwd;
private Button btn_submit;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.str_reg));
		
		BelvatixApp.contextList.add(this);
		
		et_username=(EditText)findViewById(R.id.et_username);
		et_nickname=(EditText)findViewById(R.id.et_nickname);
		et_pwd=(EditText)findViewById(R.id.et_pwd);
		et_again_newpwd=(EditText)findViewById(R.id.et_again_newpwd);
		
		btn_submit=(Button)findViewById(R.id.btn_submit);
	}

	@Override
	protected void setAdapter() {

	}

	@Override
	protected void setListener() {
	
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String username=et_username.getText().toString().trim();
				if(username.equals("")){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_login_p2));
					return;
				}
				
		        // The username must be 6 to 12 letters, digits or underscores. For example,
		        // "ab_12" (5 characters) and "ab-123" fail, while "ab_123" passes.
		        String regularExpression = "^[A-Za-z0-9_]{6,12}$";

				if(!username.matches(regularExpression)){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_login_p3));
					return;
				}

				String nickName = et_nickname.getText().toString().trim();
				if(nickName.equals("")){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_s_nickname));
					return;
				}

				// Trimmed as the login screen trims it, so the password registered is the one
				// that logs in.
				String pwd=et_pwd.getText().toString().trim();
				if(pwd.equals("")){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_pwd_p));
					return;
				}
				// The length is counted after trimming, so "  12345 " has 5 characters and is
				// rejected.
				if(pwd.length()<6){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_pwd_pp));
					return;
				}

				String again_newpwd=et_again_newpwd.getText().toString().trim();
				if(!pwd.equals(again_newpwd)){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_pwd_p2));
					return;
				}
				
				Map<String,Object> requestArgs = new HashMap<String,Object>();
				requestArgs.put("uname", username);
				requestArgs.put("nickName", nickName);
				requestArgs.put("pwd", pwd);
				
				String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/client/bs_reg.htm";

				// The button is disabled and the progress dialog shown so a second tap cannot send
				// a duplicate request. reg_handler re-enables the button on every reply.
				btn_submit.setEnabled(false);
				showProgressDialog("请稍候...");
				getDataFromServer(url, requestArgs, reg_handler);
			}
		});
	}
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler reg_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			closeProgressDialog();
			btn_submit.setEnabled(true);
			Map<String,Object> map = (Map<String,Object>)msg.obj;
			if(map.containsKey("err")){
				int errCode = (Integer)map.get("err");
				
				if(errCode==BelvatixConstant.NET_FAILED){
					BelvatixUtil.toastShortShow(context, getString(R.string.net_error));
					return;
				}else{
					// 101 is the only server code with its own message. Any other err apart from
					// NET_FAILED gets the generic failure toast.
					if(errCode==101){
						BelvatixUtil.toastShortShow(context, "该用户已注册");
						return;
					}
					BelvatixUtil.toastShortShow(context, "注册失败");
					return;
				}
			}

			// Reached only when err is absent.
			BelvatixUtil.toastShortShow(context, "注册成功");
			Intent inte = new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(inte);
			// Finishing removes the form, so going back from the login screen does not return to
			// it.
			finish();
		}
	};
}
