/*
 * Changes the signed-in user's password. After init loads the stored uid, the OK button checks the
 * three fields and sends uid, oldPwd and newPwd to the update_pwd endpoint through
 * getDataFromServer, whose reply arrives in update_handler. Errors leave the user on this screen
 * with a toast. Success removes the stored U_i_d, U_l_n and U_n_n values and opens LoginActivity
 * so the user signs in again. Like the nickname screen, it adds itself to BelvatixApp.contextList
 * in init.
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

public class UpdatePwdActivity extends BaseActivity {
	
	private EditText et_oldpwd;
	private EditText et_newpwd;
	private EditText et_again_newpwd;
	private Button btn_ok;
	
	private String uid;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.update_pwd);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.str_update_pwd));
		
		BelvatixApp.contextList.add(this);
		
		et_oldpwd=(EditText)findViewById(R.id.et_oldpwd);
		et_newpwd=(EditText)findViewById(R.id.et_newpwd);
		et_again_newpwd=(EditText)findViewById(R.id.et_again_newpwd);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		
		uid=SharedPreferencesUtil.getFromSharedPreferences(context,BelvatixConstant.U_i_d);
	}

	@Override
	protected void setAdapter() {

	}

	@Override
	protected void setListener() {
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String url=BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/client/update_pwd.htm";
				Map<String,Object> requestArgs=new HashMap<String, Object>();
				String oldpwd=et_oldpwd.getText().toString().trim();
				String newpwd=et_newpwd.getText().toString().trim();
				String again_newpwd=et_again_newpwd.getText().toString().trim();
				
				// Only the old and new fields must be non-empty. The confirmation is covered by
				// the equality test, so an empty confirmation fails as a mismatch. All three
				// values are trimmed before these checks and before sending.
				if(oldpwd.equals("")||newpwd.equals("")){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_pwd_p));
				}else{
					if(!newpwd.equals(again_newpwd)){
						BelvatixUtil.toastShortShow(context, getString(R.string.str_pwd_p2));
					}else{
						requestArgs.put("uid", uid);
						requestArgs.put("oldPwd", oldpwd);
						requestArgs.put("newPwd", newpwd);
						getDataFromServer(url,requestArgs,update_handler);
					}
				}
			}
		});
	}
	
	private Handler update_handler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg){
			Map<String,Object> map=(Map<String, Object>)msg.obj;
			// NET_FAILED (-1) means the request never got a reply and 101 is reported as a wrong
			// old password; any other code gets a generic failure toast. Each branch returns
			// early, so the stored login values stay in place.
			if(map.containsKey("err")){
				int errCode=(Integer)map.get("err");
				if(errCode==BelvatixConstant.NET_FAILED){
					BelvatixUtil.toastShortShow(context, "网络连接失败");
					return;
				}else if(errCode==101){
					BelvatixUtil.toastShortShow(context, "密码不正确");
					return;
				}else{
					BelvatixUtil.toastShortShow(context, "密码修改失败");
					return;
				}
			}
			BelvatixUtil.toastShortShow(context, "密码修改成功，请重新登录");
			// Removing these keys clears the local login, so the next screen starts signed out;
			// finish below also takes this screen off the back stack.
			SharedPreferencesUtil.remove(context, BelvatixConstant.U_i_d);
			SharedPreferencesUtil.remove(context, BelvatixConstant.U_l_n);
			SharedPreferencesUtil.remove(context, BelvatixConstant.U_n_n);
			
			Intent inte=new Intent(UpdatePwdActivity.this,LoginActivity.class);
			startActivity(inte);
			finish();
		}
	};
}
