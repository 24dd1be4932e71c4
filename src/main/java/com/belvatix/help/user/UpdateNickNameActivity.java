/*
 * Lets the signed-in user change their nickname. init loads the uid saved in shared preferences,
 * and the OK button checks the trimmed input and posts uid and nickName to the update_info
 * endpoint through getDataFromServer. The reply arrives in update_handler. On success the new
 * nickname is stored under the U_n_n key, and the screen opens UserCenterActivity and finishes.
 * The activity also adds itself to BelvatixApp.contextList when it starts.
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

public class UpdateNickNameActivity extends BaseActivity {
	
	private EditText et_nickname;
	private Button btn_ok;
	
	/**
	 * Only assigned in init, from the U_i_d preference, and sent as the uid request field;
	 * setListener's click handler needs init to have run first so that btn_ok and uid are set.
	 */
	private String uid;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.update_nickname);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.str_update_nickname));
		BelvatixApp.contextList.add(this);
		et_nickname=(EditText)findViewById(R.id.et_nickname);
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
				String url=BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/client/update_info.htm";
				Map<String,Object> requestArgs=new HashMap<String, Object>();
				String nickName=et_nickname.getText().toString().trim();
				
				// Checks run in order, so an all-space entry trims to "" and gets the empty-name
				// message before the length test. After that, 10 characters pass and 11 are
				// rejected, and only input that passes both checks reaches the server.
				if(nickName.equals("")){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_s_nickname));
				}else if(nickName.length()>10){
					BelvatixUtil.toastShortShow(context, getString(R.string.str_s_nickname2));
				}else{
					requestArgs.put("uid", uid);
					requestArgs.put("nickName", nickName);
					getDataFromServer(url,requestArgs,update_handler);
				}
			}
		});
	}
	
	private Handler update_handler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg){
			Map<String,Object> map=(Map<String, Object>)msg.obj;
			// A reply map with an "err" key means failure. NET_FAILED (-1) shows the network-error
			// toast and any other code shows one fixed failure toast. Both branches return before
			// anything is saved or the screen changes.
			if(map.containsKey("err")){
				int errCode=(Integer)map.get("err");
				if(errCode==BelvatixConstant.NET_FAILED){
					BelvatixUtil.toastShortShow(context, getString(R.string.net_error));
					return;
				}else{
					BelvatixUtil.toastShortShow(context, "修改失败");
					return;
				}
			}
			BelvatixUtil.toastShortShow(context, "修改成功");
			// The nickname is read again from the field rather than kept from the request, so what
			// gets saved is whatever the field holds when the reply arrives.
			String nickName=et_nickname.getText().toString().trim();
			SharedPreferencesUtil.saveSharedPreferences(context, BelvatixConstant.U_n_n, nickName);
			
			Intent inte=new Intent(UpdateNickNameActivity.this,UserCenterActivity.class);
			startActivity(inte);
			finish();
		}
	};
}
