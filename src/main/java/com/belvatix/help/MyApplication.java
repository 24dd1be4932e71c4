package com.belvatix.help;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixUtil;

/**
 * Application subclass. onCreate runs once per process, before any activity, and starts the
 * location lookup before storing screen metrics in BelvatixApp.
 */
public class MyApplication extends Application {  
    
    /**
     * Static and shared by the process. Each call to loadAddress replaces it with a new client. It
     * stays null if the network was down on the first call.
     */
    public static LocationClient mLocationClient = null;
    public NotifyLister mNotifyer = null;   
    public Vibrator mVibrator01;  
	
    @Override  
    public void onCreate() {  
        super.onCreate(); 
        loadAddress(this);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        @SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();  
        @SuppressWarnings("deprecation")
		int height = wm.getDefaultDisplay().getHeight();
        // Pixel size of the default display, captured once at process start. Nothing in this file
        // updates it afterwards.
        BelvatixApp.screen_width = width;
        BelvatixApp.screen_height = height;
        BelvatixApp.density = getResources().getDisplayMetrics().density;
    }  
    
    /**
     * 定位
     * @param i_context
     */
    public void loadAddress(Context i_context) {
		// Without a network no client is created, so no location results reach
		// BelvatixApp.myLocation.
		if(BelvatixUtil.isNetworkAvailable(i_context)) {
			mLocationClient = new LocationClient(i_context);
			MyLocationListenner myListener = new MyLocationListenner();
			mLocationClient.registerLocationListener(myListener);
			// The check guards only start(). The option setup and the request below run either
			// way.
			if (!mLocationClient.isStarted())
		     mLocationClient.start();	
		 	setLocationOption(mLocationClient);
		 	mLocationClient.requestLocation();
       		// This can be null before the first fix. It is only logged, because real results
       		// arrive through MyLocationListenner.
       		BDLocation bdLocation = mLocationClient.getLastKnownLocation();
		 	if(bdLocation != null) {
		 		Log.i("MyLocation",bdLocation.getAddrStr());
		 	}
		}
		else {
			Log.w("MyLocation", "网络未连接，不能获取到具体位置");
		}
	}	
	
    /**
     * 设置定位参数
     * @param mLocClient
     */
    public void setLocationOption(LocationClient mLocClient) {
		
		LocationClientOption option = new LocationClientOption();
	   option.setOpenGps(true);
       option.setAddrType("all");//返回的定位结果包含地址信息
       option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
       option.setServiceName("com.baidu.location.service_v2.9");  
       option.setProdName("nyt_pro");  
       option.setAddrType("all");
       // The interval is in milliseconds: 10000 * 1 ms is one location request every 10 seconds.
       option.setScanSpan(10000 *1);
       option.setPriority(1);
	   option.disableCache(true);//不使用缓存定位

		mLocClient.setLocOption(option);
	}
	
    public class NotifyLister extends BDNotifyListener {   
        @Override
        public void onNotify(BDLocation mlocation, float distance){   
            mVibrator01.vibrate(1000L);//震动提醒  
        }   
    }  
    
    /**
     * 百度sdk 接受定位结果
     *
     */
    public class MyLocationListenner implements BDLocationListener {
		//接收定位结果
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result, or one whose return code is not a GPS or network fix (a failed
			// request), is ignored, so the previous values in BelvatixApp.myLocation are kept.
			if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
				return;
			} else {
				// Each result overwrites the fields of the shared BelvatixApp.myLocation one by one.
				BelvatixApp.myLocation.setLatitude(location.getLatitude());
				BelvatixApp.myLocation.setLongtitude(location.getLongitude());
				BelvatixApp.myLocation.setAddress(location.getAddrStr());
				BelvatixApp.myLocation.setCity(location.getCity());
				BelvatixApp.myLocation.setProvince(location.getProvince());
				BelvatixApp.myLocation.setDistrict(location.getDistrict());
				BelvatixApp.myLocation.setStreet(location.getStreet());
				
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nreturn code : ");
				sb.append(location.getLocType());
				// Only GPS and network results reach here, each with its label.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nGPS定位结果 : ");
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\n网络定位结果 : ");
				}
				sb.append(location.getAddrStr());
				
				Log.i("MyLocation", sb.toString());
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
