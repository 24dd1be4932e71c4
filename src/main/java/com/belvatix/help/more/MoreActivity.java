/*
 * Builds the more menu: each of six rows opens another screen (feedback, about, business
 * cooperation), asks before calling the hotline, checks for updates when the network is up, or
 * toasts the current address. Back presses also start MainActivity before the default handling
 * runs.
 */
package com.belvatix.help.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.home.MainActivity;
import com.belvatix.help.update.UpdateCtrl;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixUtil;

/**
 * 更多
 *
 */
public class MoreActivity extends BaseActivity {

	RelativeLayout rl_feedback,rl_check_update,rl_hotline,rl_about_we,rl_now_location,rl_biss_cooperation;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.more);
	}

	/**
	 * Rows are looked up after loadViewLayout sets the layout; setListener dereferences all six,
	 * so it must run after init.
	 */
	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		setTopTitle(getString(R.string.menu_5));
		rl_feedback=(RelativeLayout)findViewById(R.id.rl_feedback);
		rl_hotline=(RelativeLayout)findViewById(R.id.rl_hotline);
		rl_about_we=(RelativeLayout)findViewById(R.id.rl_about_we);
		rl_check_update=(RelativeLayout)findViewById(R.id.rl_check_update);
		rl_now_location=(RelativeLayout)findViewById(R.id.rl_now_location);
		rl_biss_cooperation=(RelativeLayout)findViewById(R.id.rl_biss_cooperation);
	}

	@Override
	protected void setAdapter() {
		
	}

	@Override
	protected void setListener() {
		rl_feedback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,FeedBackActivity.class);
				startActivity(intent);
			}});
		rl_hotline.setOnClickListener(new View.OnClickListener(){  

			@Override 
			public void onClick(View v) {   
				// Confirms first because the call intent places the call directly instead of
				// opening the dialer.
				new AlertDialog.Builder(MoreActivity.this)
				.setTitle("提示")
				.setMessage("确定拨打客服热线吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The number comes from the hotline_tel resource, prefixed with tel: to
						// form the call URI.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getString(R.string.hotline_tel)));
						startActivity(intent);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel just closes the dialog; no call is made.
						dialog.cancel();
					}
				}).show();
			}   
		});                
		rl_about_we.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,AboutActivity.class);
				startActivity(intent);
			}});
		rl_biss_cooperation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ExplainActivity.class);
				startActivity(intent);
			}});
		rl_check_update.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a network the update check is skipped and the net_error message is shown
				// instead.
				if(BelvatixUtil.isNetworkAvailable(MoreActivity.this)){
					new UpdateCtrl(MoreActivity.this).checkUpdateInfo(1);
				}else{
					BelvatixUtil.toastLongShow(MoreActivity.this, getString(R.string.net_error));
				}
			}});
		rl_now_location.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A null or empty address is taken to mean the location is not resolved yet, so
				// the user sees a waiting message rather than an empty one.
				String adress = BelvatixApp.myLocation.getAddress();
				if(adress ==null || "".equals(adress)){
					BelvatixUtil.toastLongShow(MoreActivity.this, "正在获取位置...");
				}else{
					BelvatixUtil.toastLongShow(MoreActivity.this, "当前位置:\n"+adress);
				}
			}});
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		// Only the back key is intercepted; MainActivity is started and the super call still runs,
		// so default back handling follows.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(MoreActivity.this,MainActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);   
	}
}
