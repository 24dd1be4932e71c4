/*
 * Splash screen that records the device id, shows the version name and starts the push service
 * with the "api_key" meta value. It always moves on to MainActivity after a fixed delay and then
 * finishes itself. When a network is available, it also requests recommend data and lengthens the
 * delay. The handler turns the reply's rmList and advList arrays into RecommendInfo lists stored
 * in BelvatixApp.recommendListMap for later screens.
 */
package com.belvatix.help.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.RecommendInfo;
import com.belvatix.help.push.PushMessageUtils;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	
	private TelephonyManager telephonyManager;
	private TextView tv_version_code;
	
	@Override
	protected void loadViewLayout() {
		
		setContentView(R.layout.splash);
		
	}
	
	@Override
	protected void init() {
		
		//只适用在phone的设备上  
		telephonyManager = (TelephonyManager) getSystemService((Context.TELEPHONY_SERVICE));
		// The device id is stored app-wide in BelvatixApp.
		BelvatixApp.deviceId = telephonyManager.getDeviceId();
		
		// Relies on setContentView in loadViewLayout having already run; otherwise findViewById
		// returns null.
		tv_version_code = (TextView)findViewById(R.id.tv_version_code);
		tv_version_code.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_version_code.setText(BelvatixUtil.getVersionName(this) );
		PushManager.startWork(getApplicationContext(),
                0, 
                PushMessageUtils.getMetaValue(SplashActivity.this, "api_key"));
		
		// Example: offline the splash lasts 2000 ms; online it lasts 5000 ms, giving the request
		// time to complete.
		long time = 2000;
		if(BelvatixUtil.isNetworkAvailable(context)){
			time = 5000;
			String url=BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/client/recommend.htm"; 
			// Nothing waits for this reply; the timer alone decides when the splash ends.
			getDataFromServer(url, null, handler);
		}
		
		final Timer timer = new Timer();
		// This task runs on the Timer's own thread, not the main thread; its one run also ends
		// that thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Cancelling inside the task leaves no Timer thread behind once the task has run.
				timer.cancel();
				Intent intent = new Intent( SplashActivity.this, MainActivity.class );
				startActivity( intent );
				SplashActivity.this.finish();
			}
		}, time);
		
		
	}
	
	
	@Override
	protected void setListener() {
		
	}

	@Override
	protected void setAdapter() {
		
	}
	
	/**
	 * Created with no arguments while the activity is being constructed on the main thread, so
	 * handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message without an object, such as a failed request, leaves the map unchanged.
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> returnMap = (Map<String, Object>) msg.obj;
				
				if(returnMap.containsKey("rmList")){
					List<RecommendInfo> recommendInfoList = new ArrayList<RecommendInfo>();
					List<Object> objs ;
					JSONArray jsonArray = (JSONArray) returnMap.get("rmList");
					// Covers the whole array, from 0 up to size, so every element is read.
					objs = jsonArray.subList(0, jsonArray.size());
					for(int i=0; i < objs.size(); i++){
						RecommendInfo info = new RecommendInfo();
						JSONObject jsonObject = (JSONObject)objs.get(i);
						info.setImagePath(jsonObject.getString("imagePath"));
						info.setUrl(jsonObject.getString("url"));
						// The id comes from the JSON as a string; a non-numeric id makes parseLong
						// throw a NumberFormatException.
						info.setId(Long.parseLong(jsonObject.getString("id")));
						recommendInfoList.add(info);
					}
					// Replaces any earlier list under "rmList" instead of appending to it.
					BelvatixApp.recommendListMap.put("rmList", recommendInfoList);
				}
				
				// Parsed the same way as rmList, into the separate "advList" entry.
				if(returnMap.containsKey("advList")){
					List<RecommendInfo> advInfoList = new ArrayList<RecommendInfo>();
					List<Object> objs ;
					JSONArray jsonArray = (JSONArray) returnMap.get("advList");
					objs = jsonArray.subList(0, jsonArray.size());
					for(int i=0; i < objs.size(); i++){
						RecommendInfo info = new RecommendInfo();
						JSONObject jsonObject = (JSONObject)objs.get(i);
						info.setImagePath(jsonObject.getString("imagePath"));
						info.setUrl(jsonObject.getString("url"));
						info.setId(Long.parseLong(jsonObject.getString("id")));
						advInfoList.add(info);
					}
					BelvatixApp.recommendListMap.put("advList", advInfoList);
				}
			}

		}
	};
	

}
