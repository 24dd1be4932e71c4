/*
 * Builds the home screen: an outer looping pager of six pages (a main page plus five
 * recommendation pages), and inside the main page an advertisement pager that advances on its own,
 * with buttons that open other screens. Both lists of server entries live in
 * BelvatixApp.recommendListMap. loadAdvImage and loadTJImage read them, and when an entry is
 * missing they request it through againLoadAdvImage. The reply is parsed by loadAdvImageHandler,
 * stored in that map and fed back into the same two loaders. A Timer posts to timerHandler every
 * four seconds, and currPosition holds the ad position shared by the timer, the swipe listeners
 * and the tap handler.
 */
package com.belvatix.help.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseFragment;
import com.belvatix.help.bo.RecommendInfo;
import com.belvatix.help.city.CityListActivity;
import com.belvatix.help.common.HotspotInfoActivity;
import com.belvatix.help.common.WebViewActivity;
import com.belvatix.help.custom.ChildViewPager;
import com.belvatix.help.custom.FlowIndicator;
import com.belvatix.help.pro.SearchBusiProductActivity;
import com.belvatix.help.scan.CaptureActivity;
import com.belvatix.help.topic.TopicListActivity;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Both pagers report 1000 positions and map them to views with modulo, so positions seen by
 * listeners are raw pager positions and list indices always come from "% size".
 */
public class HomeFragment extends BaseFragment {
	private ViewPager viewPager;
	private ChildViewPager childViewPager;
	private LinearLayout ll_child_page;
	private LinearLayout ll_bijia;
	private LinearLayout ll_hudong;
	private LinearLayout ll_shehuiredian;
	private LinearLayout lay_tj1;
	private LinearLayout lay_tj2;
	private LinearLayout lay_tj3;
	private LinearLayout lay_tj4;
	private LinearLayout lay_tj5;

	private Button btn_menu;

	private Button btn_scan;
	private TextView tv_title;
	private TextView tv_address;
	private EditText et_search;

	/**
	 * Detail urls for the ads, added in the same order as the ImageViews in childPageViews, so
	 * index i of both lists refers to the same advertisement.
	 */
	private List<String> advDetailList = new ArrayList<String>();

	private ViewGroup main;
	private ViewGroup page_1;
	private ViewGroup page_2;
	private ViewGroup page_3;
	private ViewGroup page_4;
	private ViewGroup page_5;

	private FlowIndicator point_flow;
	private FlowIndicator flowIndicator_view;
	/**
	 * Starting outer position, also the last selected one: 360 % 6 is 0, so the pager opens on the
	 * main page with room to swipe both ways, and onPageSelected compares each new position with
	 * it.
	 */
	private int last_page = 360;
	private ArrayList<View> pageViews;
	/**
	 * One ImageView per advertisement, filled by loadAdvImage and read by ChildPageAdapter and
	 * timerHandler; when it is empty the ad pager has nothing to show.
	 */
	private ArrayList<View> childPageViews;

	/**
	 * Raw position of the ad pager, written by the timer handler, by setPrimaryItem and by
	 * ChildPageChangeListener, and read by the tap handler.
	 */
	private volatile AtomicInteger currPosition = new AtomicInteger();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		this.point_flow = (FlowIndicator) view.findViewById(R.id.point_flow);
		// The count 6 matches the six views added to pageViews, one indicator point per outer
		// page.
		this.point_flow.setCount(6);
		loadViewLayout(view, savedInstanceState);
		return view;
	}

	private void loadViewLayout(View view, Bundle savedInstanceState) {
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		pageViews = new ArrayList<View>();
		childPageViews = new ArrayList<View>();

		// Pages are inflated without a parent; GuidePageAdapter.instantiateItem attaches them to
		// the outer pager when they are needed.
		main = (ViewGroup) inflater.inflate(R.layout.home, null);
		tv_title = (TextView) main.findViewById(R.id.tv_title);
		tv_address = (TextView) main.findViewById(R.id.tv_address);
		btn_menu = (Button) main.findViewById(R.id.btn_setup);
		btn_scan = (Button) main.findViewById(R.id.btn_scan);
		tv_title.setText(getString(R.string.app_name));
		childViewPager = (ChildViewPager) main
				.findViewById(R.id.childViewPager);
		page_1 = (ViewGroup) inflater.inflate(R.layout.main_item1, null);
		page_2 = (ViewGroup) inflater.inflate(R.layout.main_item2, null);
		page_3 = (ViewGroup) inflater.inflate(R.layout.main_item3, null);
		page_4 = (ViewGroup) inflater.inflate(R.layout.main_item4, null);
		page_5 = (ViewGroup) inflater.inflate(R.layout.main_item5, null);

		et_search = (EditText) main.findViewById(R.id.et_search);
		ll_bijia = (LinearLayout) main.findViewById(R.id.ll_bijia);
		ll_hudong = (LinearLayout) main.findViewById(R.id.ll_hudong);
		ll_shehuiredian = (LinearLayout) main.findViewById(R.id.ll_shehuiredian);

		pageViews.add(main);
		pageViews.add(page_1);
		pageViews.add(page_2);
		pageViews.add(page_3);
		pageViews.add(page_4);
		pageViews.add(page_5);

		this.viewPager = (ViewPager) view.findViewById(R.id.guidePages);
		this.ll_child_page = (LinearLayout) main
				.findViewById(R.id.ll_child_page);

		this.flowIndicator_view = (FlowIndicator) main
				.findViewById(R.id.flowIndicator_view);
		// Kept hidden until an ad bitmap is actually set in loadAdvImage or its image callback.
		this.flowIndicator_view.setVisibility(View.GONE);

		lay_tj1 = (LinearLayout) page_1.findViewById(R.id.lay_tj1);
		lay_tj2 = (LinearLayout) page_2.findViewById(R.id.lay_tj2);
		lay_tj3 = (LinearLayout) page_3.findViewById(R.id.lay_tj3);
		lay_tj4 = (LinearLayout) page_4.findViewById(R.id.lay_tj4);
		lay_tj5 = (LinearLayout) page_5.findViewById(R.id.lay_tj5);

		// setListener uses every view looked up above, so it must come after the lookups; init
		// comes next because loadAdvImage installs the child adapter that the listeners drive.
		setAdapter();
		setListener();

		init();

		// Position 360 is a multiple of six, so the first page shown is the main page.
		viewPager.setCurrentItem(this.last_page, true);

		// A null or empty city leaves the address text as the layout defines it.
		String cityName = BelvatixApp.myLocation.getCity();
		if (null != cityName && !cityName.equals("")) {
			tv_address.setText(cityName);
		}

	}

	/**
	 * Receives the server reply as a Map; each list present is turned into RecommendInfo objects,
	 * stored app-wide, and the matching loader runs again so the views are built from the new
	 * data.
	 */
	private Handler loadAdvImageHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (null != msg.obj) {
				@SuppressWarnings("unchecked")
				Map<String, Object> returnMap = (Map<String, Object>) msg.obj;
				if (returnMap.containsKey("rmList")) {
					List<RecommendInfo> recommendInfoList = new ArrayList<RecommendInfo>();
					JSONArray jsonArray = (JSONArray) returnMap.get("rmList");
					// subList(0, size) covers the whole array in its original order.
					List<Object> objs = jsonArray.subList(0, jsonArray.size());
					for (int i = 0; i < objs.size(); i++) {
						RecommendInfo info = new RecommendInfo();
						JSONObject jsonObject = (JSONObject) objs.get(i);
						info.setImagePath(jsonObject.getString("imagePath"));
						info.setUrl(jsonObject.getString("url"));
						// The id is read as a string and parsed; a missing or non-numeric id makes
						// Long.parseLong throw NumberFormatException.
						info.setId(Long.parseLong(jsonObject.getString("id")));
						recommendInfoList.add(info);
					}
					// Once stored, loadTJImage finds "rmList" and fills the slots instead of
					// requesting again.
					BelvatixApp.recommendListMap.put("rmList", recommendInfoList);
					loadTJImage();
				}
				if (returnMap.containsKey("advList")) {
					List<RecommendInfo> advInfoList = new ArrayList<RecommendInfo>();
					JSONArray jsonArray = (JSONArray) returnMap.get("advList");
					List<Object> objs = jsonArray.subList(0, jsonArray.size());
					for (int i = 0; i < objs.size(); i++) {
						RecommendInfo info = new RecommendInfo();
						JSONObject jsonObject = (JSONObject) objs.get(i);
						info.setImagePath(jsonObject.getString("imagePath"));
						info.setUrl(jsonObject.getString("url"));
						info.setId(Long.parseLong(jsonObject.getString("id")));
						advInfoList.add(info);
					}
					// With "advList" stored, loadAdvImage builds the ad views and starts the timer
					// rather than sending a new request.
					BelvatixApp.recommendListMap.put("advList", advInfoList);
					loadAdvImage();
				}
			}
		};
	};

	/**
	 * The repeating task currently scheduled on timer; each execTimeTask call replaces it with a
	 * new one.
	 */
	private TimerTask task;
	/**
	 * The TimerTask runs on the Timer's own thread, so it only posts a message; this handler then
	 * moves the pager on the thread that created the fragment, where views may be changed.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (childPageViews.size() == 0) {
				return;
			}
			// Example: with 3 ads and currPosition at 120, the pager moves to 121 and the
			// indicator to point 121 % 3 = 1.
			currPosition.getAndIncrement();
			int pos = currPosition.get();
			childViewPager.setCurrentItem(pos, true);
			flowIndicator_view.setSeletion(pos % flowIndicator_view.getCount());
		}
	};
	/**
	 * A single Timer serves the whole life of the fragment; only onDestroy cancels it, while
	 * onDestroyView stops just the current task.
	 */
	private Timer timer = new Timer();

	/**
	 * The view goes when another tab replaces this page; its ticks stop with it, and a new view
	 * starts them again through loadAdvImage.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its thread and drops every task still scheduled.
		timer.cancel();
	}

	private void init() {
		// Ads are handled first, so when neither list is cached it is loadAdvImage that sends the
		// single request.
		loadAdvImage();
		loadTJImage();
	}

	private void setAdapter() {
		viewPager.setAdapter(new GuidePageAdapter());
	}

	// Advances the advertisement pager every four seconds.
	private void execTimeTask() {
		task = new TimerTask() {
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		};

		timer.schedule(task, 4 * 1000, 4 * 1000);

	}

	/**
	 * Request code 1 matches the city picker started from tv_address; only result code 1 is taken
	 * as a choice, and then the picked name replaces the shown address.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			String cityName = data.getStringExtra("cityName");
			tv_address.setText(cityName);

		}
	}

	protected void setListener() {
		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply returns through onActivityResult with request code 1.
				startActivityForResult(new Intent(getActivity(),
						CityListActivity.class), 1);
			}
		});
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showRight();
			}
		});
		btn_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(getActivity(), CaptureActivity.class);

				// Opens the scanner in barcode mode; unlike ll_bijia, this button does not check
				// the network first.
				inte.putExtra(BelvatixConstant.SCAN_TYPE, BelvatixConstant.BARCODE);
				startActivity(inte);

			}
		});

		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		childViewPager.setOnPageChangeListener(new ChildPageChangeListener());

		// A tap on the ad pager opens the detail page of the ad shown at that moment.
		childViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				if (advDetailList.isEmpty()) {
					return;
				}
				int pos = currPosition.get();
				// Example: currPosition 121 with 3 urls gives index 1, the second ad.
				pos = pos % advDetailList.size();
				String imagePath = advDetailList.get(pos);
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("html_url",
						BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + imagePath);
				intent.putExtra("name", "详细内容");
				startActivity(intent);
			}
		});

		et_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchBusiProductActivity.class);
				startActivity(intent);
			}
		});
		ll_bijia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown and the scanner does not open.
				if (!BelvatixUtil.isNetworkAvailable(getActivity())) {
					BelvatixUtil.toastShortShow(getActivity(), "您好，网络连接失败");
					return;
				}
				Intent inte = new Intent(getActivity(), CaptureActivity.class);

				inte.putExtra(BelvatixConstant.SCAN_TYPE, BelvatixConstant.BARCODE);
				startActivity(inte);

			}
		});

		ll_hudong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(getActivity(), TopicListActivity.class);
				startActivity(inte);
			}
		});

		ll_shehuiredian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(getActivity(), HotspotInfoActivity.class);
				startActivity(inte);
			}
		});

		// The tag is the detail path set by loadTJImage; until that slot has data the tag is null
		// and a tap does nothing.
		lay_tj1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != v.getTag()) {
					String s_url = v.getTag().toString();
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("html_url",
							BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + s_url);
					intent.putExtra("name", "详细内容");
					startActivity(intent);
				}
			}
		});
		lay_tj2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != v.getTag()) {
					String s_url = v.getTag().toString();
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("html_url",
							BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + s_url);
					intent.putExtra("name", "详细内容");
					startActivity(intent);
				}
			}
		});

		lay_tj3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != v.getTag()) {
					String s_url = v.getTag().toString();
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("html_url",
							BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + s_url);
					intent.putExtra("name", "详细内容");
					startActivity(intent);
				}
			}
		});
		lay_tj4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != v.getTag()) {
					String s_url = v.getTag().toString();
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("html_url",
							BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + s_url);
					intent.putExtra("name", "详细内容");
					startActivity(intent);
				}
			}
		});

		lay_tj5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != v.getTag()) {
					String s_url = v.getTag().toString();
					// Only this slot also ignores an empty path.
					if (!s_url.equals("")) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("html_url",
								BelvatixConstant.SERVER_HOST_PORT_PROJECT_1
										+ s_url);
						intent.putExtra("name", "详细内容");
						startActivity(intent);
					}
				}
			}
		});
	}

	private void loadAdvImage() {
		// Offline, the whole ad area is hidden and no request is made; the ad views stay unbuilt.
		if (!BelvatixUtil.isNetworkAvailable(this.getActivity())) {
			this.ll_child_page.setVisibility(View.GONE);
		} else {
			if (BelvatixApp.recommendListMap.containsKey("advList")) {
				this.ll_child_page.setVisibility(View.VISIBLE);
				final List<RecommendInfo> list = BelvatixApp.recommendListMap
						.get("advList");
				// Image addresses are the server base, a slash, then each entry's imagePath.
				String _url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/";
				for (int i = 0; i < list.size(); i++) {
					final ImageView iv = new ImageView(this.getActivity());

					String imagePath = list.get(i).getImagePath();
					String imgUrl = _url + imagePath;

					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					// The tag and the advDetailList entry hold the same url at the same index as
					// the ImageView added below.
					iv.setTag(list.get(i).getUrl());
					advDetailList.add(list.get(i).getUrl());
					// ImageUtil.loadImage may return a bitmap at once or deliver it later through
					// the callback; both paths set the image and reveal the indicator.
					Bitmap bitmap = ImageUtil.loadImage(imagePath, imgUrl, new ImageUtil.ImageCallback() {
						
						@Override
						public void loadImage(Bitmap bitmap, String imagePath) {
							if (null != bitmap) {
								iv.setImageBitmap(bitmap);
								HomeFragment.this.flowIndicator_view
								.setVisibility(View.VISIBLE);
							}
						}
					});
					if (null != bitmap) {
						iv.setImageBitmap(bitmap);
						this.flowIndicator_view
						.setVisibility(View.VISIBLE);
					}
					this.childPageViews.add(iv);
				}
				this.childPageAdapter = new ChildPageAdapter();
				this.childViewPager.setAdapter(this.childPageAdapter);
				// Starting at a multiple of the ad count keeps the first ad in view with room to
				// swipe back: 3 ads give position 120, and 120 % 3 = 0.
				int newValue = childPageViews.size() * 40;
				currPosition.set(newValue);
				this.childViewPager.setCurrentItem(newValue);
				// Scheduling starts the four-second ticks only after the adapter and start
				// position are in place.
				this.execTimeTask();

				// The indicator gets one point per ad built in this call.
				flowIndicator_view.setCount(list.size());
			} else {
				// No ad data yet: the server is asked, and loadAdvImageHandler calls this method
				// again with the reply.
				this.againLoadAdvImage();
			}
		}

	}


	/**
	 * Fills at most five fixed slots; entries past index 4 are ignored. Slot images are cached
	 * app-wide by index 0–4, so a cached drawable is reused without downloading. If "rmList" is
	 * absent, the server data is requested and this method runs again when it arrives; without
	 * "advList" too, loadAdvImage has already asked for both, so no second request is sent.
	 */
	private void loadTJImage() {
		if (BelvatixApp.recommendListMap.containsKey("rmList")) {
			List<RecommendInfo> list = BelvatixApp.recommendListMap.get("rmList");
			String _url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/";
			// Slots are filled in order, so with 3 entries only lay_tj1 to lay_tj3 get a tag and
			// an image.
			int count = list.size();
			String imagePath;
			if (count > 0) {
				imagePath = list.get(0).getImagePath();
				lay_tj1.setTag(list.get(0).getUrl());
				if (BelvatixApp.recommendImageMap.containsKey(0)) {
					lay_tj1.setBackgroundDrawable(BelvatixApp.recommendImageMap
							.get(0));
				} else {
					downLoadImg(_url, imagePath, 0);
				}
			}
			if (count > 1) {
				imagePath = list.get(1).getImagePath();
				lay_tj2.setTag(list.get(1).getUrl());
				if (BelvatixApp.recommendImageMap.containsKey(1)) {
					lay_tj2.setBackgroundDrawable(BelvatixApp.recommendImageMap
							.get(1));
				} else {
					downLoadImg(_url, imagePath, 1);
				}
			}
			if (count > 2) {
				imagePath = list.get(2).getImagePath();
				lay_tj3.setTag(list.get(2).getUrl());
				if (BelvatixApp.recommendImageMap.containsKey(2)) {
					lay_tj3.setBackgroundDrawable(BelvatixApp.recommendImageMap
							.get(2));
				} else {
					downLoadImg(_url, imagePath, 2);
				}
			}
			if (count > 3) {
				imagePath = list.get(3).getImagePath();
				lay_tj4.setTag(list.get(3).getUrl());
				if (BelvatixApp.recommendImageMap.containsKey(3)) {
					lay_tj4.setBackgroundDrawable(BelvatixApp.recommendImageMap
							.get(3));
				} else {
					downLoadImg(_url, imagePath, 3);
				}
			}
			if (count > 4) {
				imagePath = list.get(4).getImagePath();
				lay_tj5.setTag(list.get(4).getUrl());
				if (BelvatixApp.recommendImageMap.containsKey(4)) {
					lay_tj5.setBackgroundDrawable(BelvatixApp.recommendImageMap
							.get(4));
				} else {
					downLoadImg(_url, imagePath, 4);
				}
			}

		} else if (BelvatixApp.recommendListMap.containsKey("advList")) {
			this.againLoadAdvImage();
		}
	}

	
	/**
	 * slot is the slot index 0–4. The drawable is cached under it before being applied. A null
	 * bitmap leaves the slot and the cache unchanged.
	 */
	private void downLoadImg(String _url, String imagePath, final int slot) {
		String imgUrl = _url + imagePath;
        ImageUtil.loadImage(imagePath, imgUrl, new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    BelvatixApp.recommendImageMap.put(slot,
                            drawable);
                    switch (slot) {
                        case 0:
                            HomeFragment.this.lay_tj1
                                    .setBackgroundDrawable(drawable);
                            break;
                        case 1:
                            HomeFragment.this.lay_tj2
                                    .setBackgroundDrawable(drawable);
                            break;
                        case 2:
                            HomeFragment.this.lay_tj3
                                    .setBackgroundDrawable(drawable);
                            break;
                        case 3:
                            HomeFragment.this.lay_tj4
                                    .setBackgroundDrawable(drawable);
                            break;
                        case 4:
                            HomeFragment.this.lay_tj5
                                    .setBackgroundDrawable(drawable);
                            break;
                    }
                }
				
			}
		});
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageSelected(int position) {

			// The indicator steps once per selection in the direction of travel: 360 to 361 calls
			// next, 361 to 360 calls previous.
			if (position > last_page) {
				point_flow.next();
			} else if (position < last_page) {
				point_flow.previous();
			}
			last_page = position;

			// Sliding permission depends on the page shown: the main page counts as first and the
			// last of pageViews as last, at whatever loop of the pager.
			if (isFirst()) {
				((MainActivity) getActivity()).setCanSliding(true, false);
			} else if (isEnd()) {
				((MainActivity) getActivity()).setCanSliding(false, true);
			} else {
				((MainActivity) getActivity()).setCanSliding(false, false);
			}
		}

		
	};

	public boolean isFirst() {
		// Example: position 360 gives 360 % 6 = 0, the main page.
		if (viewPager.getCurrentItem() % pageViews.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEnd() {
		// Example: position 365 gives 365 % 6 = 5, the last of the six pages.
		if (viewPager.getCurrentItem() % pageViews.size() == (pageViews.size() - 1)) {
			return true;
		} else {
			return false;
		}
	}

	class GuidePageAdapter extends PagerAdapter {
		// Large count so the pages seem to loop; positions wrap by modulo.
		public int getCount() {
			return 1000;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Nothing is removed, so the views in pageViews stay attached and are reused on later
		 * loops.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Maps the raw position to one of the six pages: position 367 shows page_1.
			position = position % pageViews.size();
			// Because destroyItem never detaches views, a page may already have a parent when it
			// comes round again; addView then throws IllegalStateException and the catch returns
			// the view that is already attached.
			try {
				((ViewPager) container).addView(pageViews.get(position), 0);

				return pageViews.get(position);
			} catch (Exception e) {
				return pageViews.get(position);
			}

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private ChildPageAdapter childPageAdapter;

	/**
	 * Looping adapter for the ad pager; like GuidePageAdapter it reports 1000 positions and never
	 * detaches views.
	 */
	class ChildPageAdapter extends PagerAdapter {
		public int getCount() {
			return 1000;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {

			// Keeps currPosition on the page the pager treats as current, so the next timer tick
			// continues from where a swipe stopped.
			HomeFragment.this.currPosition.set(position);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// With no ad views, the server is asked for data and no page is created for this
			// position.
			if (childPageViews.size() == 0) {
				againLoadAdvImage();
				return null;
			}
			// Maps the raw position to an ad: with 3 ads, position 121 shows the second one.
			int pos = position % childPageViews.size();
			try {
				((ViewPager) container).addView(childPageViews.get(pos), 0);
				return childPageViews.get(position);
			} catch (Exception e) {
				return childPageViews.get(pos);
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	class ChildPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageSelected(int position) {
			// A manual swipe updates the shared position and moves the indicator to the matching
			// point.
			currPosition.set(position);
			flowIndicator_view
					.setSeletion(position % flowIndicator_view.getCount());
		}
	};

	/**
	 * Requests the recommendation lists with no parameters; the reply goes to loadAdvImageHandler,
	 * which fills "rmList" and "advList" and runs the loaders again.
	 */
	private void againLoadAdvImage() {

		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1
				+ "/client/recommend.htm";
		getDataFromServer(url, null, loadAdvImageHandler);

	}

}
