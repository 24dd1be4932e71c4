/*
 * Lists topics for the uid stored in shared preferences, with pull-down refresh at the top and
 * load-more at the end of the list. loadData sends a refresh or load-more request depending on
 * upOrDown, and the reply reaches data_handler. data_handler turns the JSON into Topic objects,
 * prepends or appends them to topicList and notifies TopicDataAdapter. The adapter binds each row
 * and stores the topic id and image paths in view tags, and the item click handler reads those
 * tags back to open ReplyListActivity. The cursors lastUpdateTime, lastId and totalPages are
 * shared between the request and reply sides.
 */
package com.belvatix.help.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.Topic;
import com.belvatix.help.custom.PullToRefresh;
import com.belvatix.help.topic.ReplyListActivity;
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
 * Implements PullToRefresh.UpdateHandle so that the pull-down widget can call onUpdate, which
 * reloads in refresh mode.
 */
public class MyTopicActivity extends BaseActivity implements PullToRefresh.UpdateHandle{

	/**
	 * Footer row that holds the tap-to-load text. It starts hidden, and data_handler makes it
	 * visible on the first reply of any kind.
	 */
	private View footerView;
	private PullToRefresh pulldown_refresh;
	private ListView topic_listview;
	private TopicDataAdapter topicDataAdapter;
	/**
	 * Backing rows of the adapter. Refresh rows are inserted at index 0 and load-more rows are
	 * appended at the end, and data_handler is the only code that changes it.
	 */
	private List<Topic> topicList=new ArrayList<Topic>();
	/**
	 * Set by the response to the first load and to each load-more (a refresh of a list that has
	 * rows keeps it). Load-more on scroll only fires while this is greater than 1.
	 */
	private int totalPages=1;
	/**
	 * Empty until the first successful reply, which overwrites it. It is sent with each refresh,
	 * passed to endUpdate and used when formatting row times.
	 */
	private String lastUpdateTime="";
	/**
	 * Id of the last topic of the first load or of each load-more; it is the load-more cursor.
	 */
	private int lastId = 0;
	/**
	 * True while the last adapter position, counting the footer, is on screen. onScroll computes
	 * it and onScrollStateChanged reads it.
	 */
	private boolean isLastRow = false;
	private boolean isLoadingMore = false;//加载更多的请求还在等回复
	
	private String uid;
	/**
	 * data_handler reads this again when the reply arrives to choose between prepending and
	 * appending, so it must still hold the mode of the request in flight.
	 */
	private int upOrDown=0;//默认为0下拉刷新，1为向上滑动加载

	/**
	 * Footer text that also works as a manual load-more button and shows the network-error and
	 * finished messages.
	 */
	private TextView tv_click_load;

	/**
	 * Each config shows one placeholder drawable both while its image loads and when loading
	 * fails: the avatar for heads, the picture for topic images.
	 */
	BitmapDisplayConfig head_config=new BitmapDisplayConfig();
	BitmapDisplayConfig pic_config=new BitmapDisplayConfig();
	private BitmapUtils loadBitmapUtils = new BitmapUtils(this);
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.my_topic_list);
	}

	@Override
	protected void init() {
		
		head_config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.u_head));
		head_config.setLoadingDrawable(getResources().getDrawable(R.drawable.u_head));

		pic_config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.no_pic3));
		pic_config.setLoadingDrawable(getResources().getDrawable(R.drawable.no_pic3));

		setTopTitle(getString(R.string.str_my_topic));
		
		BelvatixApp.contextList.add(this);
		pulldown_refresh = (PullToRefresh) findViewById(R.id.pulldown_refresh);
		topic_listview = (ListView)findViewById(R.id.topic_listview);
			
		pulldown_refresh.setUpdateHandle(this);
		
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		// Hidden at first so that the footer does not appear before any data has loaded.
		footerView.setVisibility(View.GONE);
		topic_listview.addFooterView(footerView);
		tv_click_load = (TextView) footerView.findViewById(R.id.tv_click_load);
		tv_click_load.setOnClickListener(loadClick());
		
		// Read once here, and every request from loadData sends this value as uid.
		uid = SharedPreferencesUtil.getFromSharedPreferences(context, "U_i_d");
	}
	
	/**
	 * Applies the same rule as scroll-to-end: taps are ignored while a load-more is waiting, and
	 * more is loaded only while the last cursor-setting reply gave totalPages above 1. After a
	 * network failure, a tap retries only as a load-more.
	 */
	private View.OnClickListener loadClick() {

		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLoadingMore)
					return;
				if(totalPages>1){
					upOrDown=1;
					loadData();
				}else{
					tv_click_load.setText("加载完成");
				}
			}
		};
	}
	
	@Override
	protected void setAdapter() {
		// topicList is still empty here, so data_handler will take totalPages and lastId from this
		// first reply.
		upOrDown=0;
		loadData();
		topicDataAdapter = new TopicDataAdapter();
		topic_listview.setAdapter(topicDataAdapter);
	}
	

	@Override
	public void onUpdate() {

		// A pull-down always refreshes in mode 0, sending lastUpdateTime so that the reply's rows
		// are prepended.
		upOrDown=0;
		
		loadData();
		
	}
	
	public void loadData(){
		
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/client/getTopicList.htm";
		
		Map<String, Object> requestArgs= new HashMap<String,Object>();
		requestArgs.put("uid", uid);
		if(upOrDown==0)
			requestArgs.put("lastUpdateTime", lastUpdateTime);
		else{
			// A refresh sends lastUpdateTime and a load-more sends lastId as its cursor. Only a
			// load-more raises isLoadingMore, and data_handler clears it on every reply, failures
			// included.
			requestArgs.put("lastId", lastId);
			isLoadingMore=true;
		}
		
		getDataFromServer(url, requestArgs, data_handler);
	}


	/**
	 * Adapter over topicList, in which the position also serves as the item id.
	 */
	class TopicDataAdapter extends BaseAdapter{
		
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

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder ;
			
			// Rows are recycled through the ViewHolder kept in the view's tag. That is why every
			// field below is set in both branches; otherwise a reused row would show the previous
			// topic's city, images or tags.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.topic_item, null);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

				viewHolder.btn_mark = (Button)convertView.findViewById(R.id.btn_mark);
				viewHolder.btn_bad = (Button)convertView.findViewById(R.id.btn_bad);
				viewHolder.tv_replycount = (TextView)convertView.findViewById(R.id.tv_replycount);
				viewHolder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
				viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				viewHolder.tv_addr=(TextView)convertView.findViewById(R.id.tv_addr);
				viewHolder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
				viewHolder.iv_c_image1 = (ImageView)convertView.findViewById(R.id.iv_c_image1);
				viewHolder.iv_c_image2 = (ImageView)convertView.findViewById(R.id.iv_c_image2);
				viewHolder.iv_c_image3 = (ImageView)convertView.findViewById(R.id.iv_c_image3);
				viewHolder.iv_c_image4 = (ImageView)convertView.findViewById(R.id.iv_c_image4);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
		
			Topic topic = topicList.get(position); 
			viewHolder.tv_content.setText(topic.getContent());
			// The topic id is kept in this tag for onItemClick, which reads it back with toString.
			viewHolder.tv_content.setTag(topic.getId());
			
			viewHolder.btn_mark.setText(topic.getMarkCount());
			viewHolder.btn_bad.setText(topic.getBadCount());
			viewHolder.tv_replycount.setText(topic.getReplyCount());
			viewHolder.tv_nickname.setText(topic.getNickName());
			// Formats the creation time, passing the latest reply's lastUpdateTime as the second
			// argument.
			String time = DateFormatUtil.getDateStringBy(topic.getCreateTime(), lastUpdateTime); 
			viewHolder.tv_time.setText(time);
			
			String city=topic.getCity();
			if(city!=null && !city.equals("")){
				viewHolder.tv_addr.setText(topic.getCity());
				viewHolder.tv_addr.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tv_addr.setText("");
				viewHolder.tv_addr.setVisibility(View.GONE);
			}
			
			
			String imagePath1 = topic.getImagePath1();
			String imagePath2 = topic.getImagePath2();
			String imagePath3 = topic.getImagePath3();
			String imagePath4 = topic.getImagePath4();

			// Each image path, like the head path below, is kept in its view's tag, and the tag is
			// empty when there is no path. The full URL is the server root, a slash and the
			// relative path.
			if(imagePath1!=null && !imagePath1.equals("")){
				String imagePath_url=BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/"+imagePath1;
				viewHolder.iv_c_image1.setTag(imagePath1);
				viewHolder.iv_c_image1.setVisibility(View.VISIBLE);
				loadBitmapUtils.display(viewHolder.iv_c_image1, imagePath_url, pic_config);
			}else{
				viewHolder.iv_c_image1.setTag("");
				viewHolder.iv_c_image1.setVisibility(View.GONE);
			}
			if(imagePath2!=null && !imagePath2.equals("")){
				String imagePath_url=BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/"+imagePath2;
				viewHolder.iv_c_image2.setTag(imagePath2);
				viewHolder.iv_c_image2.setVisibility(View.VISIBLE);
				loadBitmapUtils.display(viewHolder.iv_c_image2, imagePath_url, pic_config);
			}else{
				viewHolder.iv_c_image2.setTag("");
				viewHolder.iv_c_image2.setVisibility(View.GONE);
			}
			if(imagePath3!=null && !imagePath3.equals("")){
				String imagePath_url=BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/"+imagePath3;
				viewHolder.iv_c_image3.setTag(imagePath3);
				viewHolder.iv_c_image3.setVisibility(View.VISIBLE);
				loadBitmapUtils.display(viewHolder.iv_c_image3, imagePath_url, pic_config);
			}else{
				viewHolder.iv_c_image3.setTag("");
				viewHolder.iv_c_image3.setVisibility(View.GONE);
			}
			if(imagePath4!=null && !imagePath4.equals("")){
				String imagePath_url=BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/"+imagePath4;
				viewHolder.iv_c_image4.setTag(imagePath4);
				viewHolder.iv_c_image4.setVisibility(View.VISIBLE);
				loadBitmapUtils.display(viewHolder.iv_c_image4, imagePath_url, pic_config);
			}else{
				viewHolder.iv_c_image4.setTag("");
				viewHolder.iv_c_image4.setVisibility(View.GONE);
			}

			String headImagePath = topic.getHeadImagePath();
			if(headImagePath!=null && !headImagePath.equals("")){
				String imgUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2+"/"+headImagePath;
				loadBitmapUtils.display(viewHolder.iv_head, imgUrl, head_config);
				viewHolder.iv_head.setTag(headImagePath);
			}else{
				// When there is no head path, the default avatar is set directly, which replaces
				// any bitmap left from a recycled row.
				viewHolder.iv_head.setImageDrawable(getResources().getDrawable(R.drawable.u_head));
				viewHolder.iv_head.setTag("");
			}
			
			return convertView;
		}
		
		
	}
	
	@Override
	protected void setListener() {
		
		topic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// The footer carries no ViewHolder tag; a tap on it beside the load text opens nothing.
				if(viewHolder==null) return;
				// Row data is read from the view tags set in getView, not from topicList.
				String topicId=viewHolder.tv_content.getTag().toString();
				
				Intent inte = new Intent(MyTopicActivity.this, ReplyListActivity.class);
				inte.putExtra("topicId", topicId);
				inte.putExtra("content", viewHolder.tv_content.getText());
				inte.putExtra("nickname", viewHolder.tv_nickname.getText());
				
				// Empty strings match the empty tags that getView sets on hidden images.
				String imagePath1="";
				String imagePath2="";
				String imagePath3="";
				String imagePath4="";
				if(viewHolder.iv_c_image1.getTag()!=null)
					imagePath1=viewHolder.iv_c_image1.getTag().toString();
				if(viewHolder.iv_c_image2.getTag()!=null)
					imagePath2=viewHolder.iv_c_image2.getTag().toString();
				if(viewHolder.iv_c_image3.getTag()!=null)
					imagePath3=viewHolder.iv_c_image3.getTag().toString();
				if(viewHolder.iv_c_image4.getTag()!=null)
					imagePath4=viewHolder.iv_c_image4.getTag().toString();
				
				inte.putExtra("imagePath1", imagePath1);
				inte.putExtra("imagePath2", imagePath2);
				inte.putExtra("imagePath3", imagePath3);
				inte.putExtra("imagePath4", imagePath4);
				inte.putExtra("city", viewHolder.tv_addr.getText());
				inte.putExtra("nickname", viewHolder.tv_nickname.getText());
				inte.putExtra("time", viewHolder.tv_time.getText());
				// getView always sets this tag to a String, so the extra is either the path or an
				// empty string.
				inte.putExtra("head_image_path", viewHolder.iv_head.getTag() + "");
				
				startActivity(inte);
			}
		});
		
		topic_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Both the idle state and isLastRow are required, so a fling past the end loads
				// once when it settles, not on every scroll callback, nor while a load-more waits.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&isLastRow&&!isLoadingMore){//滚动到最后一行
					if(totalPages>1){
						upOrDown=1;
						loadData();
					}else{
						tv_click_load.setText("加载完毕");
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// The sum counts the footer too. With firstVisibleItem 5, visibleItemCount 6 and
				// totalItemCount 11, the footer is on screen and isLastRow becomes true. The
				// totalItemCount>0 check stops 0+0==0 from counting.
				if((firstVisibleItem+visibleItemCount)==totalItemCount&&totalItemCount>0){
					isLastRow=true;
				}else
					isLastRow=false;
			}
		});
		
	}
	
	/**
	 * Bound to the main looper, so the changes to views and topicList below run on the UI thread.
	 * Every reply shows the footer, clears isLoadingMore and ends the pull-down.
	 */
	private final Handler data_handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			footerView.setVisibility(View.VISIBLE);
			isLoadingMore=false;
			Map<String,Object> map = (Map<String,Object>)msg.obj;
			// A reply without an err key leaves errCode at 0.
			int errCode=0;
			if(map.containsKey("err"))
				errCode = (Integer)map.get("err");
			switch (errCode) {
			case BelvatixConstant.NET_FAILED:
		        BelvatixUtil.toastLongShow(context, "网络连接失败");
		        tv_click_load.setText("请检查网络连接，点击重试");
		        break;
			// Nothing changes here: the list, the cursors and lastUpdateTime all keep their
			// values.
			case BelvatixConstant.NO_INFO:
				
				break;
			default:
				// Only the first load, while the list is empty, or a load-more updates totalPages
				// and lastId. A refresh of a non-empty list leaves the load-more cursor on the
				// bottom rows.
				boolean setsCursor = upOrDown==1 || topicList.isEmpty();
				if(setsCursor)
					totalPages = (Integer)map.get("totalPages");
				// Replaced on every successful reply, whether refresh or load-more.
				lastUpdateTime = map.get("lastUpdateTime").toString();
				
				JSONArray jsonArray = (JSONArray)map.get("topicList");
				// A sublist over the full range, used to view the array as List<Object>.
				List<Object> objects = jsonArray.subList(0, jsonArray.size());
				List<Topic> temp_list = new ArrayList<Topic>();
				// Taken from the last element of the first load or of a load-more; a refresh of a
				// list that has rows, or an empty page, keeps the old lastId.
				if(setsCursor && objects.size()>0) {
					JSONObject json = (JSONObject)objects.get(objects.size()-1);
					lastId = json.getIntValue("id");
				}
				// Example: with topicList [C], a refresh reply [A,B] fills temp_list with [A,B]
				// and gives [A,B,C]. A load-more reply [D] would instead give [C,D].
				for(int i=0;i<objects.size();i++){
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
					
					if(upOrDown==0)
						temp_list.add(topic);
					else
						topicList.add(topic);
				}
				
				// Inserting the block in one step keeps the reply's own order at the top.
				if (upOrDown==0)
					topicList.addAll(0, temp_list);
				
				topicDataAdapter.notifyDataSetChanged();
				
				break;
			}
			
			// Runs for every outcome, so the pull-down indicator ends even after a failure or
			// NO_INFO.
			pulldown_refresh.endUpdate(lastUpdateTime);
		}
		
	};
	
	/**
	 * Per-row view cache stored in each row's tag. A non-null tag is how onItemClick tells a topic
	 * row from the footer.
	 */
	class ViewHolder{
		TextView tv_content;
		ImageView iv_c_image1,iv_c_image2,iv_c_image3,iv_c_image4,iv_head;
		Button btn_mark, btn_bad;
		TextView tv_replycount,tv_nickname,tv_time,tv_addr;
	}
}
