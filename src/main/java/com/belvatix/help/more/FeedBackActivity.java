/*
 * Collects a reply address and a short message, checks them, then mails the feedback from a
 * background thread. A click on send runs the checks, shows a progress dialog and starts a thread
 * that calls sendMailByJavaMail; the thread posts 0 for success or 1 for failure to the handler
 * built in init, which closes the dialog, shows a result toast and clears both fields.
 */
package com.belvatix.help.more;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mail.MultiMailsender;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity {
	private Button iv_send;
	private EditText et_input_email;
	private EditText et_input_content;
	/**
	 * Recipient address, read from resources in init; sendMailByJavaMail relies on it being set
	 * first.
	 */
	private String system_email;
	private ProgressDialog progressDialog;
	private Handler handler = null;
	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		setTopTitle(getString(R.string.feedback));
		system_email=getString(R.string.system_email);
		iv_send = (Button) findViewById(R.id.iv_send);
		et_input_email = (EditText) findViewById(R.id.et_input_email);
		et_input_content = (EditText) findViewById(R.id.et_input_content);
		// A no-argument Handler binds to the looper of the thread running init, so handleMessage
		// touches the views on that thread, not on the mail thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if (msg.what == 0) {
					BelvatixUtil.toastLongShow(context,"发送成功,谢谢您的宝贵意见！");
				}else {
					BelvatixUtil.toastLongShow(context,"发送失败！");
				}
				// Inputs are cleared after a failure as well as after success.
				et_input_email.setText("");
				et_input_content.setText("");
			}
			
		};
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.feedback);
	}

	@Override
	protected void setListener() {
		iv_send.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final String input_email= et_input_email.getText().toString();
				final String content = et_input_content.getText().toString();
				// Checks stop at the first failure, each with its own toast; content of 140
				// characters passes, 141 is refused.
				if(input_email.equals("")){
					BelvatixUtil.toastShortShow(context,"请输入邮箱！");
				}else if(!checkEmail(input_email)){
					BelvatixUtil.toastShortShow(context,"请输入正确的邮箱！");
				}else if(content.equals("")){
					BelvatixUtil.toastShortShow(context,"请输入内容！");
				}else if(content.length()>140){
					BelvatixUtil.toastShortShow(context,"输入内容超过140个字！");
				}else{
					// Indeterminate and not cancelable, so the dialog stays up until handleMessage
					// dismisses it.
					progressDialog = ProgressDialog.show(FeedBackActivity.this,"提示", "正在发送中...", true, false);
					new Thread(){

						@Override
						public void run() {
							boolean sent = sendMailByJavaMail(input_email, content);
							Message msg = new  Message();
							if(sent){
								msg.what=0;
							}else{
								msg.what=1;
							}
							handler.sendMessage(msg);
						}
						
					}.start();
					
					
				}
			}});
	}

	@Override
	protected void setAdapter() {

	}
	
	
	//是否满足邮箱格式
	public boolean checkEmail(String email){  
	    String str="^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]+)+$"; 
	    Pattern p = Pattern.compile(str);  
	    Matcher m = p.matcher(email);   
	    return m.matches();  
	}  

	/** 
	 * 该方法直接发邮件 
	 * @param input_email 反馈者邮箱
	 * @param content  邮件内容
	 * @return 是否发送成功
	 */  
	public boolean sendMailByJavaMail(String input_email,String content){ 
		showDialog(1); 
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();   
		mailInfo.setMailServerHost("smtp.exmail.qq.com");   
		mailInfo.setMailServerPort("25");   
		mailInfo.setValidate(true);   
		String fromAddress="feedback@mailer.example";
		mailInfo.setUserName(fromAddress);   
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码   
		mailInfo.setFromAddress(fromAddress);   
		mailInfo.setToAddress(system_email);   
		mailInfo.setSubject("农药通反馈意见");   
		// The user's address goes into the body, since the mail itself is sent from the fixed
		// account set above.
		mailInfo.setContent("来自【"+input_email+"】的反馈意见：\r\n"+content);   
		//这个类主要来发送邮件   
		MultiMailsender sender = new MultiMailsender();  
		//发送文体格式
		return sender.sendTextMail(mailInfo); 
	}
}
