/*
 * Shows a list of topics fetched from the server, with pull-to-refresh adding newer topics at the
 * top and load-more adding older ones at the bottom. A refresh sends lastUpdateTime. A load-more
 * sends the lastId cursor and is started by scrolling to rest at the bottom or by tapping the
 * footer. Both kinds of request reply to the one data_handler, which decides how to merge the
 * reply by the value upOrDown holds when the reply arrives, and which updates the shared
 * totalPages, lastId, lastUpdateTime and isLoadingMore. The adapter stores each topic's id and
 * relative image paths as view tags, and the item click reads them back to open the reply screen.
 * Per-row buttons send a like or dislike vote, and a bottom popup offering to publish is shown
 * each time the window gains focus.
 */
package com.belvatix.help.topic;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.Topic;
import com.belvatix.help.custom.PullToRefresh;
import com.belvatix.help.user.LoginActivity;
import com.belvatix.help.util.DateFormatUtil;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题列表
 *
 */
public class TopicListActivity extends BaseActivity implements PullToRefresh.UpdateHandle{

	/**
	 * Reads topicList directly, so every change to that list is followed by notifyDataSetChanged.
	 */
	private TopicDataAdapter topicDataAdapter;
	/**
	 * Newest topics come first: a refresh inserts its rows at index 0 and a load-more appends.
	 * Vote replies also write counts back into this list by position.
	 */
	private List<Topic> topicList = new ArrayList<Topic>();
	/**
	 * Set by the server's reply to the first load and to each load-more (a refresh of a list that
	 * has rows keeps it). Loading more is only attempted while this is greater than 1. At 1 the
	 * footer switches to the all-shown text instead.
	 */
	private int totalPages = 1;
	/**
	 * Replaced by every successful reply of either kind and sent with the next refresh. It is also
	 * used to format each row's time and is handed to pulldown_refresh.endUpdate.
	 */
	private String lastUpdateTime = "";
	/**
	 * The id of the last item of the first load or of each load-more (a refresh of a list that has
	 * rows keeps it). It is the cursor sent with the next load-more request.
	 */
	private int lastId = 0;
	/**
	 * Set by onScroll when the last item is in view and the list isn't empty, and read when
	 * scrolling comes to rest.
	 */
	private boolean isLastRow = false;       //是否到底部/
	/**
	 * Set only by loadData for a load-more, but cleared by every reply that reaches data_handler,
	 * refreshes included.
	 */
	private boolean isLoadingMore = false;   //加载更多的请求还在等回复
	/**
	 * 0 means refresh (send lastUpdateTime, insert at the top) and 1 means load-more (send lastId,
	 * append). It is set just before each loadData call.
	 */
	private int upOrDown = 0;                //下拉或上滑
		
	private PullToRefresh pulldown_refresh;
	private ListView topic_listview;
	private View topic_list_footer;
	private ProgressBar footer_progressBar;
    private TextView tv_load_text;
    private LinearLayout ll_publish;
    /**
     * Bottom popup whose view holds ll_publish; it is shown from onWindowFocusChanged.
     */
    private PopupWindow buttom_popupWindow;
    private LinearLayout ll_topic_list;
    
    BitmapDisplayConfig head_config = new BitmapDisplayConfig(); //头像加载中/失败时的默认图
    BitmapDisplayConfig pic_config = new BitmapDisplayConfig(); //缩略图加载中/失败时的默认图
	/**
	 * One loader shared by every row's avatar and thumbnails.
	 */
	private BitmapUtils loadBitmapUtils  = new BitmapUtils(this);
	
	
	@Override
	protected void loadViewLayout(){
		// The findViewById calls in init depend on this layout being set first.
		setContentView(R.layout.topic_list);
	}

	
	@Override
	protected void init() {
		//默认图片
		head_config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.u_head));
		head_config.setLoadingDrawable(getResources().getDrawable(R.drawable.u_head));  
		pic_config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.no_pic3));
		pic_config.setLoadingDrawable(getResources().getDrawable(R.drawable.no_pic3));  
		setTopTitle(getString(R.string.home_hudong));					
		// Registers this activity in the app-wide contextList.
		BelvatixApp.contextList.add(this);
		ll_topic_list = (LinearLayout) findViewById(R.id.ll_topic_list);
		pulldown_refresh = (PullToRefresh) findViewById(R.id.pulldown_refresh);
		topic_listview = (ListView) findViewById(R.id.topic_listview);
		// Pulling the list down calls onUpdate on this activity.
		pulldown_refresh.setUpdateHandle(this);
		
		/**
		 *  底部弹出框
		 */
		View popupwindow_view=getLayoutInflater().inflate(R.layout.topic_buttom_popupwindow, null);
		ll_publish = (LinearLayout)popupwindow_view.findViewById(R.id.ll_publish);
		// The popup is as wide as the stored screen width and as tall as its content.
		buttom_popupWindow=new PopupWindow(popupwindow_view, BelvatixApp.screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		/**
		 *  底部弹出框  END
		 */
		
		topic_list_footer = getLayoutInflater().inflate(R.layout.listview_load_footer, null);
		tv_load_text = (TextView) topic_list_footer.findViewById(R.id.tv_load_text);
		// Tapping the footer text is a second way to ask for more rows, besides scrolling.
		tv_load_text.setOnClickListener(loadClick());
		footer_progressBar = (ProgressBar) topic_list_footer.findViewById(R.id.footer_progressBar);
		
		topic_listview.addFooterView(topic_list_footer);
		// Hidden until a load-more is pending or the all-shown text is needed.
		topic_list_footer.setVisibility(View.GONE);
	}

	//加载
	private View.OnClickListener loadClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Ignores taps while a load-more is waiting for its reply, so only one load-more
				// is in flight at a time.
				if (isLoadingMore) {
					return;
				}
				// Follows the same rule as the scroll listener: load more only while the server
				// reports more than one page, otherwise show the all-shown text.
				if (totalPages > 1) {
					upOrDown = 1;
					loadData();
				}else{
					loadEnd();
				}
			}	
		};
	}
	
	
	@Override
	protected void setAdapter() {
		topicDataAdapter = new TopicDataAdapter();
		topic_listview.setAdapter(topicDataAdapter);
		
		// The dialog is closed by data_handler, which closes it on every reply.
		showProgressDialog("加载中...");
		// upOrDown is still 0, so the first load is sent in refresh form with lastUpdateTime still
		// at its initial empty value. Because topicList is empty, its reply also sets totalPages
		// and lastId.
		loadData();
	}

	
	@Override
	public void onUpdate() {
		upOrDown = 0;
		// Unlike load-more, a refresh doesn't check isLoadingMore.
		loadData();
	}
	
	
	/**
	 * 从服务器加载数据
	 */
	public void loadData() {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/getTopicList.htm";
		
		Map<String, Object> requestArgs = new HashMap<String, Object>();  //用来传递参数
		// A refresh sends only lastUpdateTime and leaves the footer alone.
		if (upOrDown == 0) {
			requestArgs.put("lastUpdateTime", lastUpdateTime);
		}else{
			// A load-more sends the lastId cursor and shows the footer spinner, which data_handler
			// hides again.
			requestArgs.put("lastId", lastId);
			isLoadingMore = true;
			footer_progressBar.setVisibility(View.VISIBLE);
			tv_load_text.setText("加载中...");
			topic_list_footer.setVisibility(View.VISIBLE);	
		}	
		// The reply arrives in data_handler as a Map in msg.obj.
		getDataFromServer(url, requestArgs, data_handler);
	}
	
	
	@Override
	protected void setListener() {
		/**
		 *	发布话题
		 */
		ll_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored "U_i_d" is taken as not logged in, and the user is sent to
				// LoginActivity with lg_fg set to 1.
				if (SharedPreferencesUtil.getFromSharedPreferences(context, "U_i_d").equals("")) {
					BelvatixUtil.toastShortShow(context, "您需要登录后才能发表话题");
					Intent inte = new Intent(TopicListActivity.this, LoginActivity.class);
					inte.putExtra("lg_fg", 1);
					startActivity(inte);		
				}else{	
					Intent inte = new Intent(TopicListActivity.this, PublishTopicActivity.class);
					startActivity(inte);
				}
				// Runs in both branches, so this list closes whenever publishing is chosen and is
				// rebuilt from scratch when opened again.
				finish();
			}
		});
		/**
		 *	发布话题  END
		 */
		
		
		/**
		 *	列表项单击
		 */
		topic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows built by getView carry a ViewHolder tag, so this check skips views
				// that have none.
				ViewHolder viewHolder = (ViewHolder)view.getTag();
                if (viewHolder != null) {
                	// getView put the topic id (an Integer) on tv_content's tag; it is passed on
                	// as a String.
                	String topicId = viewHolder.tv_content.getTag().toString();
                	Intent inte = new Intent(TopicListActivity.this, ReplyListActivity.class);
                	inte.putExtra("topicId", topicId);  //话题ID
                	inte.putExtra("content", viewHolder.tv_content.getText());
                	String imagePath1 = "";
                	String imagePath2 = "";
                	String imagePath3 = "";
                	String imagePath4 = "";
                	// Thumbnail tags hold relative paths, or "" when the topic has no such image,
                	// so each extra is either a path or "".
                	if (viewHolder.iv_c_image1.getTag() != null) {
                		imagePath1 = viewHolder.iv_c_image1.getTag().toString();
					}
                	if (viewHolder.iv_c_image2.getTag() != null) {
                		imagePath2 = viewHolder.iv_c_image2.getTag().toString();
					}
                	if (viewHolder.iv_c_image3.getTag() != null) {
                		imagePath3 = viewHolder.iv_c_image3.getTag().toString();
					}
                	if (viewHolder.iv_c_image4.getTag() != null) {
                		imagePath4 = viewHolder.iv_c_image4.getTag().toString();
					}
                	inte.putExtra("imagePath1", imagePath1);
                	inte.putExtra("imagePath2", imagePath2);
                	inte.putExtra("imagePath3", imagePath3);
                	inte.putExtra("imagePath4", imagePath4);
                	
                	// These extras are copied from the displayed text, so "time" is the already
                	// formatted string, not createTime.
                	inte.putExtra("city", viewHolder.tv_addr.getText());
                	inte.putExtra("nickname", viewHolder.tv_nickname.getText());
                	inte.putExtra("time", viewHolder.tv_time.getText());
                	// getView always sets this tag, either to the relative avatar path or to "".
                	inte.putExtra("head_image_path", ""+viewHolder.iv_head.getTag());
                	startActivity(inte);
                }
			}
		});
		/**
		 *	列表项单击  END
		 */
	
		//绑定拖动滚动
		topic_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态改变时被调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires each time scrolling comes to rest at the bottom, unless a load-more
				// request is still waiting for its reply.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastRow && !isLoadingMore){
					// Same rule as loadClick.
					if (totalPages > 1) {
						upOrDown = 1;
						loadData();
					}else{
						loadEnd();
					}
				}
			}
			
			// 正在滚动时被调用
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The totalItemCount > 0 check stops an empty list from counting as scrolled to
				// the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){
					isLastRow = true;
				}else{
					isLastRow = false;
				}
			}
		});
	}
	

	/**
	 * 服务器数据加载完成处理
	 * 在主线程中更新UI
	 */
	private final Handler data_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog, footer and isLoadingMore are reset first, for every reply, whatever it
			// contains.
			closeProgressDialog();
			topic_list_footer.setVisibility(View.GONE);
			isLoadingMore = false;
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// With no map, nothing else happens, and pulldown_refresh.endUpdate is not called
			// either.
			if (map != null) {
				// A reply with no "err" key counts as success.
				int errCode = 0;
				if (map.containsKey("err")) {
					errCode = (Integer) map.get("err");
				}
				
				if (errCode == BelvatixConstant.NET_FAILED) {
					BelvatixUtil.toastLongShow(context, "网络连接失败");
				} else if (errCode == BelvatixConstant.NO_INFO) {
					//不做处理
				} else {
					// Only load-more replies, or any reply that arrives while the list is empty,
					// update totalPages and lastId. Example: a first load of 20 topics with
					// totalPages 3 sets totalPages to 3 and lastId to the 20th topic's id; a later
					// refresh that returns 2 topics leaves both unchanged.
					boolean setsCursor = upOrDown == 1 || topicList.isEmpty();
					if (setsCursor) {
						totalPages = (Integer) map.get("totalPages");
					}
					// Replaced on every successful reply, including load-more replies.
					lastUpdateTime = map.get("lastUpdateTime").toString();		
					JSONArray jsonArray = (JSONArray)map.get("topicList");
					List<Object> objects = jsonArray.subList(0, jsonArray.size());
					List<Topic> temp_list = new ArrayList<Topic>();   //下拉刷新得到的新数据
					// An empty page leaves lastId as it was.
					if (setsCursor && objects.size() > 0) {
						JSONObject json = (JSONObject)objects.get(objects.size()-1);
						// fastjson's getIntValue gives 0 when "id" is missing.
						lastId = json.getIntValue("id");
					}
					for(int i = 0;i<objects.size();i++){
						Topic topic = new Topic();
						JSONObject json = (JSONObject)objects.get(i);
						topic.setId(json.getIntValue("id"));
						topic.setContent(json.getString("content"));
						topic.setImagePath1(json.getString("imagePath1"));
						topic.setImagePath2(json.getString("imagePath2"));
						topic.setImagePath3(json.getString("imagePath3"));
						topic.setImagePath4(json.getString("imagePath4"));
						topic.setCity(json.getString("city"));
						topic.setCreateTime(json.getString("createTime"));
						topic.setMarkCount(json.getString("markCount"));
						topic.setBadCount(json.getString("badCount"));
						topic.setReplyCount(json.getString("replyCount"));
						topic.setNickName(json.getString("nickName"));
						topic.setHeadImagePath(json.getString("headImagePath"));
						// Refresh rows are collected first so they can be inserted together at the
						// top in server order; load-more rows are appended one by one.
						if (upOrDown == 0) {
							temp_list.add(topic);
						}else{
							topicList.add(topic);
						}
					}
					if (upOrDown == 0) {
						// Example: with the list at [A, B], a refresh returning [X, Y] leaves it
						// as [X, Y, A, B].
						topicList.addAll(0, temp_list); //在顶部插入数据
					}	
					
					// totalPages is never counted down locally; it only changes when a reply
					// overwrites it.
					if (totalPages == 1) {   //没有更多记录了
						loadEnd();
					}else{
						topic_list_footer.setVisibility(View.GONE);
					}
					topicDataAdapter.notifyDataSetChanged();
				}
				// Runs for the NO_INFO reply as well, so the pull header is released even when
				// nothing changed.
				pulldown_refresh.endUpdate(lastUpdateTime);
			}
		}
	};
	
	
	/**
	 * 话题适配器
	 */
	class TopicDataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return topicList.size();	
		}

		@Override
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions are used as ids; rows have no stable id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the view's tag, so each row's child
			// views are looked up only once.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.topic_item, null);
				
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				
				viewHolder.btn_mark = (Button) convertView.findViewById(R.id.btn_mark);
				viewHolder.btn_bad = (Button) convertView.findViewById(R.id.btn_bad);
				viewHolder.tv_replycount = (TextView) convertView.findViewById(R.id.tv_replycount);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
				
				viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.iv_c_image1 = (ImageView) convertView.findViewById(R.id.iv_c_image1);
				viewHolder.iv_c_image2 = (ImageView) convertView.findViewById(R.id.iv_c_image2);
				viewHolder.iv_c_image3 = (ImageView) convertView.findViewById(R.id.iv_c_image3);
				viewHolder.iv_c_image4 = (ImageView) convertView.findViewById(R.id.iv_c_image4);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled row falls back to the default avatar before rebinding, so the
				// previous topic's avatar doesn't linger while the new one loads.
				viewHolder.iv_head.setImageDrawable(getResources().getDrawable(R.drawable.u_head));
			}
			Topic topic = topicList.get(position);
			viewHolder.tv_content.setText(topic.getContent());
			viewHolder.tv_content.setTag(topic.getId());
			viewHolder.btn_mark.setText(topic.getMarkCount());
			viewHolder.btn_bad.setText(topic.getBadCount());
			viewHolder.tv_replycount.setText(topic.getReplyCount());
			viewHolder.tv_nickname.setText(topic.getNickName());

			// Formats each row's time from its createTime together with the latest lastUpdateTime.
			String time = DateFormatUtil.getDateStringBy(topic.getCreateTime(), lastUpdateTime);		
			viewHolder.tv_time.setText(time);
			
			String city = topic.getCity();
			// A null or empty city hides the address view entirely.
			if (city == null || city.equals("")) {
				viewHolder.tv_addr.setText("");
				viewHolder.tv_addr.setVisibility(View.GONE);
			}else{
				viewHolder.tv_addr.setText(topic.getCity());
				viewHolder.tv_addr.setVisibility(View.VISIBLE);
			}
			
			//缩略图
			String imagePath1 = topic.getImagePath1();
			String imagePath2 = topic.getImagePath2();
			String imagePath3 = topic.getImagePath3();
			String imagePath4 = topic.getImagePath4();
			// For each of the four thumbnails, a non-empty path is loaded from the host plus "/"
			// plus the path, and only the relative path is kept as the tag. Otherwise the tag is
			// reset to "" and the view hidden, so a recycled row keeps no stale path for the item
			// click to read.
			if (imagePath1 != null && !imagePath1.equals("")) {
				String imagePath_url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/" + imagePath1;
				loadBitmapUtils.display(viewHolder.iv_c_image1, imagePath_url,pic_config);
				viewHolder.iv_c_image1.setTag(imagePath1);
				viewHolder.iv_c_image1.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_c_image1.setTag("");
				viewHolder.iv_c_image1.setVisibility(View.GONE);
			}
			if (imagePath2 != null && !imagePath2.equals("")) {
				String imagePath_url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/" + imagePath2;
				loadBitmapUtils.display(viewHolder.iv_c_image2, imagePath_url,pic_config);
				viewHolder.iv_c_image2.setTag(imagePath2);
				viewHolder.iv_c_image2.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_c_image2.setTag("");
				viewHolder.iv_c_image2.setVisibility(View.GONE);
			}
			if (imagePath3 != null && !imagePath3.equals("")) {
				String imagePath_url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/" + imagePath3;
				loadBitmapUtils.display(viewHolder.iv_c_image3, imagePath_url,pic_config);
				viewHolder.iv_c_image3.setTag(imagePath3);
				viewHolder.iv_c_image3.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_c_image3.setTag("");
				viewHolder.iv_c_image3.setVisibility(View.GONE);
			}
			if (imagePath4 != null && !imagePath4.equals("")) {
				String imagePath_url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/" + imagePath4;
				loadBitmapUtils.display(viewHolder.iv_c_image4, imagePath_url,pic_config);
				viewHolder.iv_c_image4.setTag(imagePath4);
				viewHolder.iv_c_image4.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_c_image4.setTag("");
				viewHolder.iv_c_image4.setVisibility(View.GONE);
			}
			
			//头像
			String headImagePath = topic.getHeadImagePath();
			// Same rule for the avatar, with head_config supplying the default image.
			if (headImagePath != null && !headImagePath.equals("")) {
				String imgUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/" + headImagePath;
				loadBitmapUtils.display(viewHolder.iv_head, imgUrl,head_config);
				viewHolder.iv_head.setTag(headImagePath);
			}else{
				viewHolder.iv_head.setImageDrawable(getResources().getDrawable(R.drawable.u_head));
				viewHolder.iv_head.setTag("");
			}
			
			// Listeners are rebuilt on every bind so that they capture the topic id and position
			// currently shown; tp 0 is a like and tp 1 is a dislike.
			viewHolder.btn_mark.setOnClickListener(markClick(viewHolder.btn_mark,viewHolder.btn_bad,topic.getId(), 0, position));
			viewHolder.btn_bad.setOnClickListener(markClick(viewHolder.btn_mark,viewHolder.btn_bad,topic.getId(), 1, position));
			return convertView;
		}
	}

	
	//赞/踩
	private View.OnClickListener markClick(final Button btn_mark, final Button btn_bad,final int tid,final int tp,final int position){
		return new View.OnClickListener(){
			@Override
			public void onClick(final View v){
				// Builds and sends one vote request per tap. tp selects which button to disable
				// and which count to read back from the reply.
				String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/markTopic.htm";
				Map<String, Object> requestArgs = new HashMap<String, Object>();  //用来传递参数
				requestArgs.put("tid", tid);	
				if (tp == 0) {
					requestArgs.put("mark", 0);
					// The button stays disabled until the reply comes back, whatever it says.
					btn_mark.setEnabled(false);
				}else{
					requestArgs.put("mark", 1);
					btn_bad.setEnabled(false);
				}	
				// A user who isn't logged in is identified by the device id sent as "equipment";
				// otherwise the stored username is sent.
				String username = SharedPreferencesUtil.getFromSharedPreferences(context, "U_l_n");
				if(username.equals("")){   //还没登录
					requestArgs.put("equipment", BelvatixApp.deviceId);	
				}else{
					requestArgs.put("username", username);	
				}
				
				// onClick runs on the main thread, so this Handler is tied to the main looper.
				getDataFromServer(url, requestArgs, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						v.setEnabled(true);
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						if (map != null) {
							String count;
							// Only NET_FAILED and 101 (already voted) stop here; any other err
							// value falls through to reading the counts.
							if (map.containsKey("err")) {
								int errCode = (Integer) map.get("err");
								if (errCode == BelvatixConstant.NET_FAILED) {
									BelvatixUtil.toastShortShow(context, "网络连接失败");
									return;
								} else if (errCode == 101) {
									if (tp == 0) {
										BelvatixUtil.toastShortShow(context, "您已赞过了");
									}else{
										BelvatixUtil.toastShortShow(context, "您已踩过了");
									}
									return;
								}
							}
							
							String toastText;
							if (tp == 0) {
								// The server's new count is shown on the button and stored in
								// topicList, so the row shows the same count when it is bound
								// again.
								count = map.get("markCount").toString();
								btn_mark.setText(count);
								topicList.get(position).setMarkCount(count);   //更新数据
								toastText = "赞一下";
								btn_mark.setEnabled(true);
							}else{
								count = map.get("badCount").toString();
								btn_bad.setText(count);
								topicList.get(position).setBadCount(count);
								toastText = "踩一下";
								btn_bad.setEnabled(true);
							}
							
							BelvatixUtil.toastShortShow(context,toastText);
						}
					}
				});		
			}	
		};
	}
	
	
	/**
	 * Kept as each row view's tag; its child views' tags carry the data read by the item click.
	 */
	class ViewHolder {
		TextView tv_content;
		Button btn_mark;
		Button btn_bad;
		TextView tv_replycount;
		TextView tv_nickname;
		TextView tv_time;
		TextView tv_addr;
		
		ImageView iv_head;
		ImageView iv_c_image1;	
		ImageView iv_c_image2;	
		ImageView iv_c_image3;	
		ImageView iv_c_image4;	
	}

	
	
	//------------------- 弹出框相关 --------------------------
	//窗口获得焦点时显示底部弹出框
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Called each time focus returns, so the popup is shown again after returning from another
		// screen.
		if (hasFocus) {
			showButtomPopupWindow();
		}
	}
	
	//定义showButtomPopupWindow()方法去显示弹出框PopupWindow
	public void showButtomPopupWindow() {
		// Neither focusable nor outside-touchable, so the popup doesn't take focus from the
		// activity window.
		buttom_popupWindow.setOutsideTouchable(false);
		buttom_popupWindow.setFocusable(false);
		buttom_popupWindow.showAtLocation(ll_topic_list, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so that the popup isn't left attached to a window after the activity is
		// destroyed.
		if (buttom_popupWindow != null) {
			buttom_popupWindow.dismiss();
		}
	}
	
	
	/**
	 * Shows the footer with the all-shown text and no spinner. It is called from the scroll
	 * listener, the footer tap and data_handler whenever totalPages is 1.
	 */
	private void loadEnd(){
		topic_list_footer.setVisibility(View.VISIBLE);
		footer_progressBar.setVisibility(View.GONE);
		tv_load_text.setText("已显示全部");	
	}
	

}
