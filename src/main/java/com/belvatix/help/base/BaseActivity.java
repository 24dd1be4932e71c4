/*
 * Base for the app's screens: onCreate runs a fixed sequence of subclass hooks (loadViewLayout,
 * then init, setAdapter and setListener), wiring the shared top bar between the first two.
 * Subclasses show a progress dialog through a Handler and fetch server data by handing the url,
 * params and a result Handler to AsyncTaskManager.
 */
package com.belvatix.help.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.util.AsyncTaskManager;

import java.util.Map;

/** 
 * BaseActivity
 */  
public abstract class BaseActivity extends Activity {  
	
	private final String TAG = "BaseActivity";
	
	/**
	 * Holds the launching intent from getIntent, so subclasses read their extras from it in init.
	 */
	public Intent intent; //页面跳转
	public Context context;
    protected TextView tv_title; // 顶部栏标题
    protected Button btn_back; // 顶部栏返回按钮
    
    protected ProgressDialog progressDialog;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        intent = getIntent();
        context = getApplicationContext();
        
        // 获取界面布局文件
        loadViewLayout(); 
        
        // 顶部栏返回事件响应
        tv_title = (TextView) findViewById(R.id.tv_title);  
        // These lookups run after loadViewLayout has set the content view; done before it, they
        // would find nothing.
        btn_back = (Button) findViewById(R.id.btn_back);
        // Layouts without a back button are allowed; the click handler is only attached when the
        // view exists.
        if(btn_back != null) {
        	btn_back.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				finish();					// 结束此Activity
    			}
            });
        }
        
        // 初始化数据
        init();
        
        // 加载数据
        setAdapter();
        
        // 给界面按钮设置点击事件
        setListener();
    }  
    
	/**
     * 设置 TOP 栏标题
     * @param text
     */
    protected void setTopTitle(String text) {
    	// The layout set in loadViewLayout must contain tv_title, or this call fails.
    	tv_title.setText(text);
	}
    
    /**
     * Created with the activity on the main thread, so the dialog is built and shown there even
     * when showProgressDialog is called from elsewhere; a single dialog is created and then
     * reused.
     */
    private Handler showProgressDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ((!isFinishing()) && (progressDialog == null))
				progressDialog = new ProgressDialog(BaseActivity.this);
			// A finishing activity gets no new dialog, so there is nothing to show.
			if (progressDialog == null)
				return;
			String text = "";
			if (msg.obj != null) {
				text = msg.obj.toString();
			}
			// A null or empty message falls back to the R.string.loading text.
			if ((text == null) || (text.equals(""))) {
				text = getString(R.string.loading);
			}
			progressDialog.setMessage(text);
			progressDialog.show();
		}
	};
	
	protected void showProgressDialog(String text) {
		if (text == null) {
			showProgressDialogHandler.sendEmptyMessage(0);
		}
		else {
			Message msg = new Message();
			msg.obj = text;
			showProgressDialogHandler.sendMessage(msg);
		}
	}

	/**
	 * Dismisses without clearing the field, so the next show reuses the same dialog.
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	// 加载布局文件
	protected abstract void loadViewLayout();  
    
	// 初始化数据
    protected abstract void init();
    
    // 适配器
    protected abstract void setAdapter();
    
    // 监听
    protected abstract void setListener();

    /**
	 * 获取服务端数据
	 * url为空时不进行任何操作
	 * @param url
	 * @param params
	 * @param handler
	 */
    protected void getDataFromServer(String url, Map<String, Object> params, Handler handler) {
		// Only a null url is rejected; an empty string is still sent on.
		if(url == null) {
			Log.e(TAG,"url 为空");
			return;
		}
		// Packed with the url at index 0 and the params map at index 1.
		Object [] myParams = new Object[2];
		myParams[0] = url;
		myParams[1] = params;
		
		AsyncTaskManager.executeAsyncTask(context, handler, myParams);
	}
    
}
