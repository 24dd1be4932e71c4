/*
 * Shows a paged list of products that the server returns for the current user or device, with a
 * search box that hands the typed name to BusiProductActivity. setAdapter binds the adapter to
 * proList and requests page 1. When a scroll stops at the last row, the next page is requested.
 * Each reply arrives through data_handler, which parses the JSON items into BusiProduct objects,
 * appends them to proList and refreshes DataAdapter. pageNo, totalPages, isLastRow and loading are
 * shared by the scroll listener, loadData and the handler, and keep at most one request pending.
 */
package com.belvatix.help.pro;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.BusiProduct;
import com.belvatix.help.common.WebViewActivity;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索
 *
 */
public class SearchBusiProductActivity extends BaseActivity {

	private ListView lv_buis_product;
	private EditText et_name;
	private Button search_btn;
	/**
	 * Backing list that DataAdapter reads directly; each successful page is appended, and nothing
	 * here clears it, so pages accumulate in request order.
	 */
	private List<BusiProduct> proList = new ArrayList<BusiProduct>();
	private DataAdapter dataAdapter;
	/**
	 * Page to send with the next request; the scroll listener raises it before loadData, and a
	 * network failure lowers it again.
	 */
	private int pageNo = 1; // 分页初始化
	/**
	 * Replaced from the "totalPs" value of each successful reply; a raised pageNo above it sends
	 * no request.
	 */
	private int totalPages = 1;
	/**
	 * Set by onScroll and read when scrolling stops, so a load only starts after the user settles
	 * on the last row.
	 */
	private boolean isLastRow = false;
	/** True from a request until its reply, so a stop at the bottom meanwhile asks for nothing. */
	private boolean loading = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.search_busi_product);
	}

	@Override
	protected void init() {
		setTopTitle("商品搜索");
		BelvatixApp.contextList.add(this);
		lv_buis_product = (ListView) findViewById(R.id.lv_buis_product);
		et_name = (EditText) findViewById(R.id.et_name);
		search_btn = (Button) findViewById(R.id.search_btn);
	}

	@Override
	protected void setAdapter() {
		dataAdapter = new DataAdapter();
		lv_buis_product.setAdapter(dataAdapter);

		/** 查询数据列表 **/
		showProgressDialog("加载中...");
		// Runs after the adapter is attached, so the handler's notifyDataSetChanged has a list to
		// refresh; the dialog is closed when the reply is handled.
		loadData();
	}

	@Override
	protected void setListener() {
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				// Input is trimmed first, so a name of only spaces also gets the toast instead of
				// opening the search results.
				if (name.equals("")) {
					BelvatixUtil.toastShortShow(context, "请输入商品名称");
				} else {
					Intent inte = new Intent(SearchBusiProductActivity.this, BusiProductActivity.class);
					inte.putExtra("name", name);
					SearchBusiProductActivity.this.startActivity(inte);
				}

			}
		});

		/** 点击条目打开商品详情 **/
		lv_buis_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the ViewHolder stored in getView, and the product URL is read from
				// the name TextView's tag set there.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				String purl = viewHolder.tv_busi_name.getTag().toString();
				Intent inte = new Intent(SearchBusiProductActivity.this, WebViewActivity.class);
				inte.putExtra("name", "商品详情");
				inte.putExtra("html_url", purl);
				SearchBusiProductActivity.this.startActivity(inte);
			}
		});

		lv_buis_product.setOnScrollListener(new AbsListView.OnScrollListener() {

			// ListView 停留滚动状态
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with totalPages 3 and pageNo 1, stopping at the bottom makes pageNo 2
				// and loads it; the loading check keeps a second stop before the reply from asking
				// again.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastRow && !loading) {
					// 如果拖动到最底部，则自动加载
					pageNo += 1;
					if (pageNo <= totalPages) {
						loadData();
					}
				}
			}

			// ListView 正在滚动
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first 5, visible 6, total 11 gives 5 + 6 = 11, so the last row counts
				// as shown; totalItemCount > 0 keeps an empty list from matching 0 + 0 = 0.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
					isLastRow = true;
				else
					isLastRow = false;
			}
		});
	}

	/**
	 * 网络请求结果处理
	 */
	private final Handler data_handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The Handler is bound to the main looper, so this closes the dialog and touches views
			// on the UI thread, and clears loading whatever the outcome.
			closeProgressDialog();
			loading = false;
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if (map != null) {
				int errCode = 0;
				if (map.containsKey("err")) {
					// A map without "err" keeps errCode 0 and is handled as a successful page.
					errCode = (Integer) map.get("err");
				}
				if (errCode == BelvatixConstant.NO_INFO) {
					BelvatixUtil.toastShortShow(context, "暂无历史浏览记录");
				} else if (errCode != BelvatixConstant.NET_FAILED) {
					totalPages = (Integer) map.get("totalPs");
					JSONArray jsonArray = (JSONArray) map.get("list");
					// subList over the full range yields every element, which is then read as a
					// JSONObject.
					List<Object> objects = jsonArray.subList(0, jsonArray.size());
					for (int i = 0; i < objects.size(); i++) {
						BusiProduct bp = new BusiProduct();
						JSONObject json = (JSONObject) objects.get(i);
						bp.setFlg(json.getString("flg"));
						bp.setName(json.getString("name"));
						bp.setPrice(json.getString("price"));
						bp.setPurl(json.getString("purl"));
						proList.add(bp);
					}
					dataAdapter.notifyDataSetChanged();
				} else {
					// The failed page is asked for again at the next stop at the bottom.
					pageNo -= 1;
					BelvatixUtil.toastShortShow(context, getString(R.string.net_error));
				}
			}
		}
	};

	private void loadData() {
		// An empty stored id means no login, so the device id is sent in its place.
		String uid = SharedPreferencesUtil.getFromSharedPreferences(context, "U_i_d");
		HashMap<String, Object> requestArgs = new HashMap<String, Object>();
		// 判断是否登录，登录则传输用户id
		if (!uid.equals("")) {
			/** 登录的用户 **/
			requestArgs.put("userid", uid);
		} else {
			/** 非登录的用户：保存设备ID **/
			requestArgs.put("equipment", BelvatixApp.deviceId);
		}
		requestArgs.put("pageNo", pageNo);
		// Set before sending, and cleared only in data_handler.
		loading = true;
		String reqUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/get_user_browse_lst.htm";
		getDataFromServer(reqUrl, requestArgs, data_handler);
	}

	/**
	 * ViewHolder，为了优化ListView
	 * 
	 */
	class ViewHolder {
		ImageView iv_busi_logo;
		TextView tv_busi_name, tv_busi_price;
	}

	/**
	 * 商品的适配器，为了优化ListView
	 * 
	 */
	class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return proList.size();
		}

		@Override
		public Object getItem(int position) {
			return proList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, since items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in its tag, so views are looked up only
			// once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.business_pro_item, null);
				viewHolder.iv_busi_logo = (ImageView) convertView.findViewById(R.id.iv_busi_logo);
				viewHolder.tv_busi_name = (TextView) convertView.findViewById(R.id.tv_busi_name);
				viewHolder.tv_busi_price = (TextView) convertView.findViewById(R.id.tv_busi_price);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BusiProduct bp = proList.get(position);

			viewHolder.tv_busi_name.setText(bp.getName());
			// Stores the product URL for the item click listener.
			viewHolder.tv_busi_name.setTag(bp.getPurl());
			// A null or empty price leaves the field blank; otherwise it is shown after the yuan
			// sign, so "12.5" becomes "￥12.5".
			if (null != bp.getPrice() && !bp.getPrice().equals("")) {
				viewHolder.tv_busi_price.setText("￥" + bp.getPrice());
			} else {
				viewHolder.tv_busi_price.setText("");
			}

			// The logo file name is the product's flg value with ".jpg" appended.
			String imagePath = bp.getFlg() + ".jpg";
			String imgUrl = "http://shop-images.example/resources/dslogo/" + imagePath;
			ImageUtil.loadImage(viewHolder.iv_busi_logo, imgUrl, imgUrl);
			return convertView;
		}
	}
}
