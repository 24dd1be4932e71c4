/*
 * Pages through keyword clouds of product names, at most ten per page, and opens a product's
 * detail screen when one of them is tapped. A shake read from the accelerometer and posted through
 * handler, or a long enough fling, advances pageNo through setNextPageNo. The page is then shown
 * from the shared cache or requested from the show_list endpoint, and loadDataHandler caches and
 * shows the reply. animType carries the chosen animation from the request to its reply. The search
 * button opens ShowListActivity with the typed name.
 */
package com.belvatix.help.show;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.custom.KeywordsFlow;
import com.belvatix.help.home.MainActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows keyword clouds page by page, moving to the next page on a shake or a fling. Pages are
 * cached in BelvatixApp.recommendCacheMap by pageNo and are only fetched when missing.
 */
public class ShowProductActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = "ShowProductActivity";

	private KeywordsFlow keywordsFlow;
	private Button search_btn;
	private EditText et_keyword;

	private GestureDetector gestureDetector;

	private String[] name_arr;

	/**
	 * Upper bound for pageNo. setNextPageNo wraps back to 1 once pageNo passes it. Kept as long as
	 * the cached pages, so a screen that shows page 1 from the cache still pages on.
	 */
	private static int totalPs =1;

	private static final int SENSOR_SHAKE = 10;

	/**
	 * 传感器管理对象
	 */
	private SensorManager sensorManager;

	Handler handler = null;
	private Handler timer_handler = null;

	// 定义传感器监听器
	private SensorEventListener sensorEventListener = null;
	
	/**
	 * The current page, from 1 up to totalPs. loadDataHandler stores each reply in the cache under
	 * this value.
	 */
	private int pageNo = 1;
	/**
	 * The animation for the next fetched page: 1 after a left or up fling, and 2 after a shake, a
	 * right or down fling, or for the first page.
	 */
	private int animType = 2;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.show_recommend);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.frameLayout1);
		search_btn = (Button) findViewById(R.id.search_btn);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		
		keywordsFlow.setDuration(800l);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
	
		setTopTitle(getString(R.string.pro_show));
		
		pageNo = 1;

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		/**
		 * 自定义的handler，用来接收传感器的messager
		 */
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SENSOR_SHAKE:
					setNextPageNo();
					// A shake always animates with 2: a cached page is shown with 2, and an
					// uncached one sets animType to 2 before the fetch.
					if(BelvatixApp.recommendCacheMap.containsKey(pageNo)){
						name_arr = BelvatixApp.recommendCacheMap.get(pageNo);
						
						keywordsFlow.rubKeywords();
						feedKeywordsFlow(keywordsFlow, name_arr);
						int type_over = 2;
						keywordsFlow.go2Show(type_over);
					}else{
						animType = 2;
						getData();
					}
					break;
				}
			}

		};

		/**
		 * 定义传感器监听器，实现抖动检测跟踪接口
		 */

		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float[] values = event.values;
				float x = values[0];
				float y = values[1];
				float z = values[2];
				// A reading above 15 on any single axis counts as a shake. At rest the
				// accelerometer reads about 9.8 on the axis gravity falls on, so a still phone
				// stays below the limit. Each reading over the limit posts its own message, and
				// each message advances one page.
				int mediumValue = 15;
				if (Math.abs(x) > mediumValue || Math.abs(y) > mediumValue
						|| Math.abs(z) > mediumValue) {
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		// The first page comes from the cache when an earlier visit stored it; otherwise it is
		// fetched with animation 2.
		if(BelvatixApp.recommendCacheMap.containsKey(pageNo)){
			name_arr = BelvatixApp.recommendCacheMap.get(pageNo);
			
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, name_arr);
			int type_over = 2;
			keywordsFlow.go2Show(type_over);
		}else{
			animType = 2;
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {// 注册监听器
			// Listening starts in onResume and stops in onStop, so shakes are heard only between
			// those two calls.
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (sensorManager != null) {
			// 取消监听器
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	protected void setAdapter() {
	}

	@Override
	protected void setListener() {
		keywordsFlow.setOnItemClickListener(this);
		
		gestureDetector = new GestureDetector(new GestureListener());
		keywordsFlow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned as the touch result. The true from onDown is
				// therefore what keeps the view receiving the moves and the up that onFling needs.
				return gestureDetector.onTouchEvent(event);
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowProductActivity.this,ShowListActivity.class);
				String name = et_keyword.getText().toString();
				intent.putExtra("name",name);
				
				startActivity(intent);
			}
		});
	}

	class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// A fling under 100 px on both axes changes nothing. Otherwise the page advances, and a
			// cached page's keywords are refilled before the direction picks the animation.
			if (Math.abs(e2.getX() - e1.getX()) <= 100 && Math.abs(e2.getY() - e1.getY()) <= 100) {
				return false;
			}
			// Past the guard one of the branches below always matches, because at least one offset
			// is over 100 in size, so result ends up true.
			setNextPageNo();
			boolean result = false;
			boolean fromCache = false;
			
			if(BelvatixApp.recommendCacheMap.containsKey(pageNo)){
				name_arr = BelvatixApp.recommendCacheMap.get(pageNo);
				
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, name_arr);
				
				fromCache = true;
			}
			
			// The branch order sets precedence: horizontal beats vertical. For example, dx 150
			// with dy -200 takes the right branch and animates with 2, not 1.
			if (e2.getX() - e1.getX() > 100) {
				if(fromCache){
					int type_over = 2;
					keywordsFlow.go2Show(type_over);
				}else{
					animType = 2;
					getData();
				}
				
				result = true;
			} else if (e2.getX() - e1.getX() < -100) {
				if(fromCache){
					int type_next = 1;
					keywordsFlow.go2Show(type_next);
				}else{
					animType = 1;
					getData();
				}
				result = true;
			} else if (e2.getY() - e1.getY() < -100) {
				if(fromCache){
					int type_next = 1;
					keywordsFlow.go2Show(type_next);
				}else{
					animType = 1;
					getData();
				}
				result = true;
			} else if (e2.getY() - e1.getY() > 100) {
				if(fromCache){
					int type_over = 2;
					keywordsFlow.go2Show(type_over);
				}else{
					animType = 2;
					getData();
				}
				result = true;
			}

			return result;
		}
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] _name_arr) {

		// Feeds at most ten names: a page of 14 shows its first 10, a page of 6 shows all 6, and a
		// null array feeds none.
		if (_name_arr != null) {
			int len = 10;
			if (_name_arr.length < 10) {
				len = _name_arr.length;
			}

			for (int i = 0; i < len; i++) {
				keywordsFlow.feedKeyword(_name_arr[i]);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and still passes the key on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			// Only TextViews are handled. The id is the string stored on the view under
			// R.id.tag_1, sent as the id extra the detail screen reads.
			String id = ((TextView)v).getTag(R.id.tag_1).toString();
			Intent intent = new Intent(this, ShowProDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}
	

	private Handler loadDataHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				Map<String, Object> map = (Map<String, Object>)msg.obj;
				if (map != null) {
					int errCode = BelvatixUtil.checkMapErr(map);
					if (errCode == BelvatixConstant.NET_FAILED)
						BelvatixUtil.toastShortShow(context, getString(R.string.net_error));
					else {
						if(map.containsKey("psList")){
							// While totalPs is 1, setNextPageNo keeps pageNo at 1, so paging only
							// moves on once a reply raises totalPs.
							totalPs = (Integer) map.get("totalPs");
							JSONArray jsonArray = (JSONArray) map.get("psList");
							
							List<Object> objs = jsonArray.subList(0, jsonArray.size());
							name_arr = new String[objs.size()]; 
							
							for (int i = 0; i < objs.size(); i++) {
								JSONObject jsonObject = (JSONObject)objs.get(i);
								
								String id = jsonObject.getString("id");
								String name = jsonObject.getString("name");
								// Each entry is stored as name#id, e.g. the name Lamp with id 7
								// gives Lamp#7, and these strings are what keywordsFlow is fed.
								name_arr[i] = name + "#" + id;
							}
						
							// An empty psList is neither cached nor shown, so the old keywords
							// stay on screen and the page is requested again the next time it
							// comes up.
							if(name_arr != null && name_arr.length > 0){
								BelvatixApp.recommendCacheMap.put(pageNo, name_arr);
								
								keywordsFlow.rubKeywords();
								
								feedKeywordsFlow(keywordsFlow, name_arr);
								keywordsFlow.go2Show(animType);
							}
						}
					}
				}			
			}
		}
	};
	
	private void getData() {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 +"/client/show_list.htm";

		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("pageNo", pageNo);
		
		getDataFromServer(url, requestArgs, loadDataHandler);
		
	}
	
	/**
	 * Wraps after the last page: with totalPs 3, pageNo 3 goes to 4, which is over 3, so it
	 * becomes 1.
	 */
	public void setNextPageNo() {
		pageNo++;
		if(pageNo > totalPs){
			pageNo = 1;
		}
	}

}
