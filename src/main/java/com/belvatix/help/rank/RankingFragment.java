/*
 * Lists ranked products page by page. loadData asks for page pageNo with flag 1, and handlerData
 * appends the returned items to rankList and records the page count totalPs. RankAdapter renders
 * rankList, which it shares by reference, so notifyDataSetChanged shows the appended rows. Further
 * pages are requested when scrolling stops at the last row or when the footer text is tapped.
 * Tapping a product row opens RankingDetailActivity with the ids stored on that row.
 */
package com.belvatix.help.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseFragment;
import com.belvatix.help.custom.AsyncImageView;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingFragment extends BaseFragment {
	private ListView lv_rank_list;
	private TextView tv_click_load;
	private TextView tv_title;
	RankAdapter rankAdapter;
	private List<RankItem> rankList = new ArrayList<RankItem>();
	/**
	 * Page numbers start at 1; the scroll and footer handlers raise it, and a network failure
	 * lowers it again.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until the first response, so no further page can be requested before one arrives.
	 */
	private int totalPs = 0;
	/**
	 * Set by onScroll and read when scrolling stops, to tell whether the list rests at its bottom.
	 */
	private boolean isLastRow = false;
    View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranking_fragment, container, false);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tl_hongbang));
		// 设置页脚(加载按钮)
		lv_rank_list = (ListView) view.findViewById(R.id.lv_rank_list);
		// The footer starts hidden and is added before setAdapter, an order that older platform
		// versions require for list footers.
		footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.listview_footer, null);
		footerView.setVisibility(View.GONE);
		lv_rank_list.addFooterView(footerView);
		tv_click_load = (TextView) footerView.findViewById(R.id.tv_click_load);
		tv_click_load.setOnClickListener(loadClick());
		rankAdapter = new RankAdapter(getActivity(), rankList);
		lv_rank_list.setAdapter(rankAdapter);
		lv_rank_list.setOnItemClickListener(listViewOnItemClick());
		
		// 往下滑动加载更多数据
		lv_rank_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isLastRow) {
					// pageNo rises on every idle stop at the bottom, even past the end. For
					// example, with totalPs 3 and pageNo 3 it becomes 4 and only the "加载完成" text
					// is shown.
					pageNo += 1;
					if (pageNo <= totalPs) {
						// 加载更多功能的代码
						// 此时到了最底部
						loadData();
					} else {
						tv_click_load.setText("加载完成");
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The count includes the footer row. For example, first row 5 plus 6 visible rows
				// equals a total of 11, so the last row is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				} else {
					isLastRow = false;
				}
			}
		});
		return view;
	}
	
	/**
	 * 作用：listview中每一行的点击事件
	 */
	private AdapterView.OnItemClickListener listViewOnItemClick() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// The footer carries no ViewHolder tag; a tap on it beside the load text opens nothing.
				if (viewHolder == null) return;
				// The tag holds "entId,proId" as set in getView. For example, "12,34" opens the
				// detail screen for producer 12 and product 34.
				String tag = (String) viewHolder.tv_name.getTag();
				String[] ids = tag.split(",");
				int entId = Integer.parseInt(ids[0]);
				int proId = Integer.parseInt(ids[1]);
				Intent inte = new Intent(getActivity(), RankingDetailActivity.class);
				inte.putExtra("entId", entId);
				inte.putExtra("proId", proId);
				startActivity(inte);
			}
		};
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 第一次加载时候，数据不为0，则不查询数据,将使用缓存数据
		if(rankList.size() == 0){
			loadData();
		}
	}

	private View.OnClickListener loadClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty list, pageNo is not advanced, so a tap asks for the current page
				// again.
				if (rankList.size() != 0) {
					pageNo += 1;
				}
				if (pageNo <= totalPs) {
					loadData();
				} else {
					tv_click_load.setText("加载完成");
				}
			}
		};
	}
	
	/**
	 * 加载公告正文数据
	 */
	public void loadData() {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/get_announcement.htm";
		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("flag", 1);//Flag:1为红榜
		requestArgs.put("pageNo", pageNo);
		showProgressDialog(null);
		getDataFromServer(url, requestArgs, handlerData);
	}
	
	private Handler handlerData = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			if (msg.obj != null) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// Error 5 stops quietly and -1 shows a toast and steps pageNo back from a further
				// page, so the next scroll or click asks for the failed page again. Any other err
				// value still goes on to read "list".
				if (map.containsKey("err")) {
					// The err value is cast straight to Integer, so it must arrive as an integer.
					int errCode = (Integer) map.get("err");
					if (errCode == BelvatixConstant.NO_INFO) { // 不是异常信息
						return;
					}
					if (errCode == BelvatixConstant.NET_FAILED) {
						if (rankList.size() != 0) {
							pageNo -= 1;
						}
						BelvatixUtil.toastLongShow(getActivity(), "网络连接失败");
						return;
					}
				}
				JSONArray jsonArray = (JSONArray) map.get("list");
				List<Object> objects = jsonArray.subList(0, jsonArray.size());
				// Refreshed on every successful response, so later pages can change the page limit
				// used by the scroll and tap handlers.
				totalPs = (Integer) map.get("totalPs");
				for (int i = 0; i < objects.size(); i++) {
					RankItem item = new RankItem();
					JSONObject json = (JSONObject) objects.get(i);
					item.setEntId(json.getIntValue("entId"));
					item.setProId(json.getIntValue("proId"));
					item.setProName(json.getString("proName"));
					item.setEntName(json.getString("entName"));
					item.setImagePath(json.getString("imagePath"));
					item.setRating(json.getFloatValue("mark"));
					// Items are appended without any duplicate check, so a page fetched twice
					// shows its rows twice.
					rankList.add(item);
				}
				rankAdapter.notifyDataSetChanged();
				// The footer is shown only when more than one page exists, and nothing here hides
				// it again.
				if (rankList.size() > 0 && totalPs > 1) {
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	static class ViewHolder{
		AsyncImageView iv_pro;//产品图片
		TextView tv_name;//产品名称
		TextView tv_company;//生产企业
		RatingBar ratingBar;//评分bar
	}
	
	/**
	 * Backed by the fragment's rankList itself, not a copy, so rows appended by handlerData appear
	 * after notifyDataSetChanged.
	 */
	class RankAdapter extends BaseAdapter {
		Context context;
		List<RankItem> list;

		public RankAdapter(Context context, List<RankItem> list) {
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
			// The row position doubles as its id; click handling reads the row's tag instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Each new row view is tagged with its ViewHolder, so a recycled view skips the
				// findViewById lookups.
				convertView = View.inflate(getActivity(), R.layout.ranking_item, null);
				viewHolder.iv_pro = (AsyncImageView) convertView.findViewById(R.id.iv_pro);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
				viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			RankItem item = list.get(position);
			viewHolder.tv_name.setText(item.getProName());
			// This tag is the only link from a row to its ids; the row click handler parses it.
			viewHolder.tv_name.setTag(item.getEntId() + "," + item.getProId());
			viewHolder.tv_company.setText(item.getEntName());
			viewHolder.ratingBar.setRating(item.getRating());
			String imageUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/client/get_img.htm?ph=" + item.getImagePath();
			String imagePath = item.getImagePath();
			// A path containing "no_pic" is cleared before being passed to asyncLoadImage together
			// with R.drawable.no_pic, while imageUrl keeps the original path.
			if (imagePath.contains("no_pic")) {
				imagePath = "";
			}
			int drawableId = R.drawable.no_pic;
			viewHolder.iv_pro.asyncLoadImage(context, imagePath, imageUrl, drawableId);
			return convertView;
		}
	}
}
