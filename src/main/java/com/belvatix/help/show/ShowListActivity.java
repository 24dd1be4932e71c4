/*
 * Lists the products that match a name. init reads the "name" extra, and loadData posts it to the
 * show_list endpoint. loadDataHandler turns each psList entry of the reply into a ShowPro, appends
 * it to showpro_list and refreshes ShowProAdapter, which renders that same list. loadData creates
 * the list before the request goes out, and the adapter reads it for every row. A tapped row
 * passes its product id, kept as a tag on the name view, to ShowProDetailActivity.
 */
package com.belvatix.help.show;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.ShowPro;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowListActivity extends BaseActivity{

	private ListView lv_showlist;

	private ShowProAdapter showAdapter;
	private List<ShowPro> showpro_list;

	/**
	 * Expects msg.obj to be a Map. A null obj, or a map without psList, leaves the list and the
	 * screen unchanged. Entries are appended and never replaced, so every entry of each reply that
	 * reaches this handler stays listed.
	 */
	private Handler loadDataHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				Map returnMap = (Map) msg.obj;
				if(returnMap.containsKey("psList")){
					JSONArray jsonArray = (JSONArray) returnMap.get("psList");
					
					List<Object> objs = jsonArray.subList(0, jsonArray.size());
					for (int i = 0; i < objs.size(); i++) {
						ShowPro sp = new ShowPro();
						JSONObject jsonObject = (JSONObject)objs.get(i);
						sp.setImagePath(jsonObject.getString("imagePath"));
						sp.setName(jsonObject.getString("name"));
						sp.setCompany(jsonObject.getString("company"));
						sp.setDetailUrl(jsonObject.getString("detailUrl"));
						// The id arrives as a string and must parse as an int, otherwise
						// Integer.parseInt throws, the loop stops and the list is not refreshed.
						sp.setId(Integer.parseInt(jsonObject.getString("id")));
						
						showpro_list.add(sp);
					}
					showAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.show_list);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		
		setTopTitle(getString(R.string.pro_show));
	
		lv_showlist = (ListView) findViewById(R.id.lv_showlist);
		
		String name = intent.getStringExtra("name");
		
		loadData(name);
		
	}

	@Override
	protected void setAdapter() {
		showAdapter = new ShowProAdapter();
		lv_showlist.setAdapter(showAdapter);
	}

	private void loadData(String name) {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 +"/client/show_list.htm";

		// The adapter's getCount and getView read this field, so the list has to exist before the
		// ListView asks for rows.
		showpro_list = new ArrayList<ShowPro>();
		
		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("name", name);
		
		getDataFromServer(url, requestArgs, loadDataHandler);
	
	}


	@Override
	protected void setListener() {
		lv_showlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long l) {
				// The ViewHolder is the tag that getView put on the row view. The id is the tag on
				// its name view, sent as a decimal string because ShowProDetailActivity reads it
				// with getStringExtra.
				ShowProAdapter.ViewHolder viewHolder = (ShowProAdapter.ViewHolder) view.getTag();
				
				String id = viewHolder.tv_pro_n.getTag().toString();
				
				Intent intent = new Intent(ShowListActivity.this,ShowProDetailActivity.class);
				intent.putExtra("id", id);
				
				startActivity(intent);
			}
		});
	}

	
	
	class ShowProAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return showpro_list.size();
		}

		@Override
		public Object getItem(int position) {
			return showpro_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the real product id travels as a view tag instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are found only when a row view is new. A recycled row reuses its
			// ViewHolder, so findViewById runs once per row view.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.show_item, null);
				
				viewHolder.iv_pro_img = (ImageView) convertView.findViewById(R.id.iv_pro_img);
				viewHolder.tv_pro_n = (TextView) convertView.findViewById(R.id.tv_pro_n);
				viewHolder.tv_com_n = (TextView) convertView.findViewById(R.id.tv_com_n);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ShowPro sp = showpro_list.get(position);
			
			viewHolder.tv_pro_n.setText(sp.getName());
			viewHolder.tv_pro_n.setTag(sp.getId());
			viewHolder.tv_com_n.setText(sp.getCompany());
			
			// The image path is joined to the server root with a slash, e.g. images/p1.png becomes
			// the server root followed by /images/p1.png.
			String imgUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/" + sp.getImagePath();
			ImageUtil.loadImage(viewHolder.iv_pro_img,"", imgUrl);
		
	      return convertView;
		}
		
		
		class ViewHolder{
			ImageView iv_pro_img;
			TextView  tv_pro_n,tv_com_n;
		}
		
	}
	
	
}
