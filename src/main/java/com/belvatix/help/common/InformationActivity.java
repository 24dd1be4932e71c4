/*
 * Shows a paged news list whose type and title come from the launching intent. setAdapter binds
 * the adapter to infoList and requests page 1; loadInfoHandler appends each response to infoList
 * and stores the server's totalPs. Later pages are requested by tapping the footer or by scrolling
 * to the last row and stopping. pageNo, totalPs and infoList are shared by these paths; pageNo
 * must not pass totalPs before a request is sent.
 */
package com.belvatix.help.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.Information;
import com.belvatix.help.custom.AsyncImageView;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationActivity extends BaseActivity {

	ListView lv_info_list;
	List<Information> infoList = new ArrayList<Information>();

	View footerView;
	InformationAdapter informationAdapter;

	int type = 5;
	int pageNo = 1;
	int totalPs = 1;

	String topTitle = "";

	private TextView tv_click_load;

	// 列表是否已滚动到最后一行
	private boolean isLastRow = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.information);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);

		lv_info_list = (ListView) findViewById(R.id.lv_info_list);
		// Defaults to 0 when the extra is missing, replacing the field's initial 5.
		type = intent.getIntExtra("type",0);
		topTitle = intent.getStringExtra("title");
		setTopTitle(topTitle);

		// The footer is added in init, before setAdapter binds the adapter; it stays hidden until
		// the first response arrives.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footerView.setVisibility(View.GONE);
		lv_info_list.addFooterView(footerView);
		tv_click_load = (TextView) footerView.findViewById(R.id.tv_click_load);
		tv_click_load.setOnClickListener(loadClick());
	}

	private View.OnClickListener loadClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page number only advances once something has loaded, so a tap on an empty
				// list asks for page 1 again.
				if(infoList.size() != 0){
					pageNo++;
				}
				// For example, with totalPs 3 and pageNo at 3, a tap raises pageNo to 4, which
				// exceeds 3, so the footer reads 加载完成 instead of loading.
				if(pageNo <= totalPs) {
					loadData();
				} else {
					tv_click_load.setText("加载完成");
				}
			}
		};
	}

	@Override
	protected void setAdapter() {
		// The adapter shares the same infoList object, so items the handler appends appear after
		// notifyDataSetChanged.
		informationAdapter = new InformationAdapter(context, infoList);
		lv_info_list.setAdapter(informationAdapter);
		loadData();
	}

	public void loadData() {
		Map<String, Object> reqArgs = new HashMap<String, Object>();
		// The request carries the list type and the page number being asked for.
		reqArgs.put("nType", type);
		reqArgs.put("pageNo", pageNo);

		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/get_everydayNews_list.htm";

		showProgressDialog(null);
		getDataFromServer(url, reqArgs, loadInfoHandler);
	}

	private Handler loadInfoHandler = new Handler() {

		//处理通过HTTP取来的数据
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			footerView.setVisibility(View.VISIBLE);
			closeProgressDialog();

			Map<String,Object> map;
			// A missing result is shown as no data, and the footer's tap listener is removed; the
			// scroll listener can still request pages.
			if(msg.obj != null) {
				map = (Map<String,Object>)msg.obj;
			} else {
				tv_click_load.setText("暂无数据");
				tv_click_load.setOnClickListener(null);
				return;
			}

			// NO_INFO and NET_FAILED end handling with the footer showing no data; any other err
			// value continues to the parsing below.
			if(map.containsKey("err")) {
				int errCode = (Integer)map.get("err");
				if(errCode == BelvatixConstant.NO_INFO) {
					tv_click_load.setText("暂无数据");
					tv_click_load.setOnClickListener(null);
					return;
				} else if(errCode == BelvatixConstant.NET_FAILED) {
					BelvatixUtil.toastLongShow(context, "网络连接失败");
					tv_click_load.setText("暂无数据");
					tv_click_load.setOnClickListener(null);
					return;
				}
			}

			// The response must hold an infoList array and an Integer totalPs; each array element
			// becomes one Information appended after the items already loaded.
			JSONArray jsonArray = (JSONArray)map.get("infoList");
			List<Object> objects = jsonArray.subList(0, jsonArray.size());
			totalPs = (Integer)map.get("totalPs");
			for(int i=0;i<objects.size();i++){
				JSONObject json = (JSONObject)objects.get(i);
				Information info = new Information();
				info.setTitle(json.getString("title"));
				info.setSummary(json.getString("summary"));
				info.setPath(json.getString("path"));
				info.setCreateTime(json.getString("createTime"));
				info.setNpicpath(json.getString("npicpath"));
				infoList.add(info);
			}
			informationAdapter.notifyDataSetChanged();

			// True only when nothing has loaded on any page so far.
			if(infoList.size() == 0) {
				tv_click_load.setText("暂无数据");
				tv_click_load.setOnClickListener(null);
			}
		}
	};

	@Override
	protected void setListener() {

		lv_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InformationAdapter.ViewHolder viewHolder = (InformationAdapter.ViewHolder) view.getTag();
				// The footer carries no ViewHolder tag; a tap on it beside the load text opens nothing.
				if(viewHolder == null) return;
				// The relative path comes from the title's tag, set in getView, and is joined to
				// the server host to form the page address.
				String path = (String)viewHolder.tv_title.getTag();
				Intent inte = new Intent(InformationActivity.this, InfoWebViewActivity.class);
				inte.putExtra("topTitle", topTitle);
				inte.putExtra("contentTitle", viewHolder.tv_title.getText());
				inte.putExtra("html_url", BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + path);
				startActivity(inte);
			}
		});


		lv_info_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At rest on the last row, the next page is requested; pageNo advances on every
				// such stop, even after it has passed totalPs.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastRow){
					pageNo++;
					if(pageNo <= totalPs) {
						loadData();
					} else {
						tv_click_load.setText("加载完成");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount; for example, firstVisibleItem 5 with 4
				// visible out of 9 marks the last row.
				if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					isLastRow = true;
				} else {
					isLastRow = false;
				}
			}
		});
	}

	/**
	 * 信息适配器
	 *
	 */
	public class InformationAdapter extends BaseAdapter {

		Context context;
		List<Information> list;

		public InformationAdapter(Context context, List<Information> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so its views are found only
			// once.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.information_item, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
				viewHolder.iv_npic = (AsyncImageView) convertView.findViewById(R.id.iv_npic);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Information info = list.get(position);
			viewHolder.tv_title.setText(info.getTitle());
			// The item path is stored here for the item click handler to read.
			viewHolder.tv_title.setTag(info.getPath());
			viewHolder.tv_content.setText(info.getSummary());
			viewHolder.tv_create_time.setText(info.getCreateTime());
			String imagePath = info.getNpicpath();
			String imageUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + imagePath;
			// Visibility is set in both branches because a reused row would otherwise keep the
			// previous item's image state.
			if(imagePath != null && !imagePath.equals("")) {
				viewHolder.iv_npic.setVisibility(View.VISIBLE);
				viewHolder.iv_npic.asyncLoadImage(context, imagePath, imageUrl, R.drawable.no_pic);
			}
			else {
				viewHolder.iv_npic.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_content;
			TextView tv_create_time;
			AsyncImageView iv_npic;
		}
	}

}
