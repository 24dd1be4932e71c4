/*
 * Shows two paged price lists for a product looked up by name or by scanned barcode: mall offers
 * in lv_busi_pro and user-submitted prices in lv_wy_pro. setAdapter attaches one adapter to each
 * list and requests page one of both. Each reply reaches a main-looper Handler, which appends rows
 * to proList or cbpList, updates the page count and sets the footer text. Tapping a footer
 * advances the matching page counter and requests the next page, so each list keeps its own
 * counter, total, footer and handler. Tapping a mall row logs the browse and opens its link in
 * WebViewActivity.
 */
package com.belvatix.help.pro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.BusiProduct;
import com.belvatix.help.bo.CBusiProduct;
import com.belvatix.help.common.WebViewActivity;
import com.belvatix.help.custom.NoScrollListview;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusiProductActivity extends BaseActivity{

	/**
	 * Both lists are NoScrollListview instances, and init gives each one header label and one
	 * load-more footer.
	 */
	private NoScrollListview lv_busi_pro,lv_wy_pro;

	private Button btn_up_busi;
	/**
	 * Rows accumulate across pages and are not cleared here, so each successful reply appends
	 * after the rows of earlier pages.
	 */
	private List<BusiProduct> proList = new ArrayList<BusiProduct>();
	private List<CBusiProduct> cbpList = new ArrayList<CBusiProduct>(); 

	private DataAdapter dataAdapter;
	private DataAdapter2 dataAdapter2;

	private String deviceId;
	/**
	 * Page counters start at 1. Totals also start at 1 until the first successful reply overwrites
	 * them from the totalPs entry.
	 */
	private int pageNo2 = 1;
	private int totalPages2 = 1;
	private int pageNo = 1;
	private int totalPages = 1;
	private String name;
	private String barcode = "";
	private String uid = "";
	private Bitmap codeBitmap;

	View footerView1,footerView2;
	TextView tv_click_load1,tv_click_load2;
	View head_view1,head_view2;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.business_pro);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.home_bijia));
		BelvatixApp.contextList.add(BusiProductActivity.this);
		btn_up_busi = (Button) findViewById(R.id.btn_up_busi);
		lv_busi_pro = (NoScrollListview) findViewById(R.id.lv_busi_pro);
		lv_wy_pro = (NoScrollListview) findViewById(R.id.lv_wy_pro);

		// When name is non-empty, both list requests search by name and the barcode is not sent.
		name = intent.getStringExtra("name");
		barcode = intent.getStringExtra(BelvatixConstant.SCAN_RESULT_TEXT);
		codeBitmap = intent.getParcelableExtra(BelvatixConstant.SCAN_RESULT_BITMAP);
		uid = SharedPreferencesUtil.getFromSharedPreferences(context, "U_i_d");
		deviceId = BelvatixApp.deviceId;

		head_view1 =  getLayoutInflater().inflate(R.layout.head_view, null);
		TextView tv_head_txt = (TextView)head_view1.findViewById(R.id.tv_head_txt);
		tv_head_txt.setText("网络商城");
		head_view2 =  getLayoutInflater().inflate(R.layout.head_view, null);
		TextView tv_head_txt2 = (TextView)head_view2.findViewById(R.id.tv_head_txt);
		tv_head_txt2.setText("网友提供");
		lv_busi_pro.addHeaderView(head_view1);
		lv_wy_pro.addHeaderView(head_view2);

		footerView1 = getLayoutInflater().inflate(R.layout.listview_footer, null);
		tv_click_load1 = (TextView)footerView1.findViewById(R.id.tv_click_load);
		// Footers start hidden; the handlers show them once a reply arrives.
		footerView1.setVisibility(View.GONE);
		lv_busi_pro.addFooterView(footerView1);

		footerView2 = getLayoutInflater().inflate(R.layout.listview_footer, null);
		tv_click_load2 = (TextView)footerView2.findViewById(R.id.tv_click_load);
		footerView2.setVisibility(View.GONE);
		lv_wy_pro.addFooterView(footerView2);
		// The upload button is only shown when a scanned barcode arrived in the intent, since
		// SubmitBarcodeActivity is handed that barcode and its bitmap.
		if(barcode==null || barcode.equals(""))
		{
			btn_up_busi.setVisibility(View.GONE);
		}

	}
	@Override
	protected void setAdapter() {
		dataAdapter = new DataAdapter();
		lv_busi_pro.setAdapter(dataAdapter);
		// Only data_handler closes this dialog, so it stays up until the mall list reply arrives,
		// whatever happens to the user list request.
		showProgressDialog("加载中...");
		loadData();

		dataAdapter2 = new DataAdapter2();
		lv_wy_pro.setAdapter(dataAdapter2);

		loadData2();
	}

	@Override
	protected void setListener() {
		btn_up_busi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(BusiProductActivity.this,SubmitBarcodeActivity.class);
				inte.putExtra(BelvatixConstant.SCAN_RESULT_TEXT, barcode);
				inte.putExtra(BelvatixConstant.SCAN_RESULT_BITMAP, codeBitmap);
				BusiProductActivity.this.startActivity(inte);
			}
		});
		tv_click_load1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The counter only advances when rows are already loaded, so after a failed first
				// load the empty list makes a tap ask for page 1 again. Example: 2 rows shown,
				// pageNo 1, totalPages 3: the tap makes pageNo 2, which is within 3, so page 2 is
				// requested. With totalPages 1 the tap makes pageNo 2 and the footer is removed
				// instead.
				if(proList.size() != 0){
					pageNo++;
				}
				if(pageNo<=totalPages){
					tv_click_load1.setText("加载中...");
					loadData();
				}else{
					lv_busi_pro.removeFooterView(footerView1);
				}
			}
		});

		tv_click_load2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same paging rule as the mall footer, applied to pageNo2 and totalPages2.
				if(cbpList.size() != 0){
					pageNo2++;
				}
				if(pageNo2<=totalPages2){
					tv_click_load2.setText("加载中...");
					loadData2();
				}else{
					lv_wy_pro.removeFooterView(footerView2);
				}
			}
		});

		lv_busi_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows built by DataAdapter carry a ViewHolder tag. No tag is set on the
				// header and footer views here, so the null check skips taps on them.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if(viewHolder != null){
					// DataAdapter.getView stores these three tags on the name view, so they match
					// the row that was tapped.
					String pid = viewHolder.tv_busi_name.getTag(R.id.tag_first).toString();
					String purl = viewHolder.tv_busi_name.getTag(R.id.tag_second).toString();
					String dsflg = viewHolder.tv_busi_name.getTag(R.id.tag_three).toString();
					
					// record the browse on the server before opening the detail page
					String s_url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/save_user_browse.htm";
					Map<String, Object> requestArgs = new HashMap<String, Object>();
					requestArgs.put("userid", uid);
					requestArgs.put("equipment",deviceId);
					requestArgs.put("dsflg", dsflg);
					requestArgs.put("pid", pid);
					// No handler is passed, so the reply to this request is not processed.
					getDataFromServer(s_url,requestArgs,null);
					
					Intent inte = new Intent(BusiProductActivity.this,WebViewActivity.class);
					inte.putExtra("name", "商品详情");
					inte.putExtra("html_url", purl);
					BusiProductActivity.this.startActivity(inte);
				}
			}
		});
	}


	private final Handler data_handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			// The reply map arrives as msg.obj, and a missing err entry is treated as success.
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			int errCode = 0;
			if (map.containsKey("err")) {
				errCode = (Integer) map.get("err");
			}
			// Code 5 means no mall prices were found and -1 means the connection failed. In both
			// cases the footer stays visible with a prompt. A failed further page steps pageNo
			// back, so the retry tap asks for that page again.
			if(errCode==BelvatixConstant.NO_INFO){
				footerView1.setVisibility(View.VISIBLE);
				tv_click_load1.setText("暂无商城价格,请上传");
			}else if(errCode==BelvatixConstant.NET_FAILED){
				if(proList.size() != 0) pageNo--;
				footerView1.setVisibility(View.VISIBLE);
				tv_click_load1.setText("网络连接失败,请点击重试");
			}else{
				// On success the map must hold an Integer totalPs and a JSONArray list. Each
				// element is read as a JSONObject with flg, name, price, purl and pid strings.
				totalPages = (Integer)map.get("totalPs");
				if(totalPages > 1)footerView1.setVisibility(View.VISIBLE);
				JSONArray jsonArray = (JSONArray)map.get("list");
				List<Object> objs = jsonArray.subList(0, jsonArray.size());
				for(int i=0;i<objs.size();i++)
				{
					BusiProduct bp = new BusiProduct();
					JSONObject jsonObject = (JSONObject) objs.get(i);
					bp.setFlg(jsonObject.getString("flg"));
					bp.setName(jsonObject.getString("name"));
					bp.setPrice(jsonObject.getString("price"));
					bp.setPurl(jsonObject.getString("purl"));
					bp.setPid(jsonObject.getString("pid"));
					proList.add(bp);
				}

				if(proList.size()>0) footerView1.setVisibility(View.VISIBLE);
				// Once the last page is loaded the footer is removed, so no tap can request past
				// it. Example: totalPs 3 and pageNo 3 removes it, and with totalPs 1 it is removed
				// after the first page.
				if(pageNo == totalPages) lv_busi_pro.removeFooterView(footerView1);
				tv_click_load1.setText("加载更多...");
				dataAdapter.notifyDataSetChanged();
			}
		}
	};

	private final Handler data_handler2 = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			// Unlike data_handler, this handler does not close the progress dialog. Its err
			// handling is otherwise the same: no-info shows a prompt, and a failed further page
			// steps pageNo2 back so the next tap repeats that page.
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			int errCode = 0;
			if (map.containsKey("err")) {
				errCode = (Integer) map.get("err");
			}
			if(errCode==BelvatixConstant.NO_INFO){
				footerView2.setVisibility(View.VISIBLE);
				tv_click_load2.setText("暂无网友提供价格");
			}else if(errCode==BelvatixConstant.NET_FAILED){
				if(cbpList.size() != 0) pageNo2--;
				footerView2.setVisibility(View.VISIBLE);
				tv_click_load2.setText("网络连接失败");
			}else{
				totalPages2 = (Integer)map.get("totalPs");
				if(totalPages2 > 1)footerView2.setVisibility(View.VISIBLE);
				JSONArray jsonArray = (JSONArray)map.get("list");
				List<Object> objs = jsonArray.subList(0, jsonArray.size());
				for(int i=0;i<objs.size();i++)
				{
					// User rows keep only flg, name and price. No pid or link is stored, and
					// lv_wy_pro has no item click listener.
					CBusiProduct bp = new CBusiProduct();
					JSONObject jsonObject = (JSONObject) objs.get(i);
					bp.setFlg(jsonObject.getString("flg"));
					bp.setName(jsonObject.getString("name"));
					bp.setPrice(jsonObject.getString("price"));
					cbpList.add(bp);
				}

				if(cbpList.size()>0) footerView2.setVisibility(View.VISIBLE);
				if(pageNo2 == totalPages2) lv_wy_pro.removeFooterView(footerView2);
				tv_click_load2.setText("加载更多...");
				dataAdapter2.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Requests one page of mall offers for the current pageNo, and the reply goes to data_handler.
	 */
	private void loadData()
	{
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/get_barcode_lst.htm";
		Map<String, Object> requestArgs = new HashMap<String, Object>();
		if(name!=null && !name.equals(""))
		{
			requestArgs.put("name", name);
		}else
		{
			requestArgs.put("barcode", barcode);
		}
		requestArgs.put("pageNo", pageNo);
		getDataFromServer(url,requestArgs,data_handler);
	}

	/**
	 * Requests one page of user-submitted prices for pageNo2, and the reply goes to data_handler2.
	 */
	private void loadData2()
	{
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/get_user_tb.htm";
		Map<String, Object> requestArgs = new HashMap<String, Object>();
		if(name!=null && !name.equals(""))
		{
			requestArgs.put("name", name);
		}else
		{
			requestArgs.put("barcode", barcode);
		}
		requestArgs.put("pageNo", pageNo2);
		getDataFromServer(url,requestArgs,data_handler2);
	}


	/**
	 * Reads straight from proList, so calling notifyDataSetChanged after appending shows each new
	 * page. Item ids are plain positions.
	 */
	class DataAdapter extends BaseAdapter{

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A recycled row reuses the ViewHolder stored in its tag instead of looking up its
			// views again.
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder  = new ViewHolder();
				convertView = View.inflate(context, R.layout.business_pro_item, null);
				viewHolder.iv_busi_logo = (ImageView)convertView.findViewById(R.id.iv_busi_logo);
				viewHolder.tv_busi_name = (TextView)convertView.findViewById(R.id.tv_busi_name);
				viewHolder.tv_busi_price = (TextView)convertView.findViewById(R.id.tv_busi_price);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BusiProduct bp = proList.get(position);
			viewHolder.tv_busi_name.setText(bp.getName());
			// The pid, link and flg ride on the name view so the item click listener can read them
			// back from the tapped row.
			viewHolder.tv_busi_name.setTag(R.id.tag_first, bp.getPid());
			viewHolder.tv_busi_name.setTag(R.id.tag_second, bp.getPurl());
			viewHolder.tv_busi_name.setTag(R.id.tag_three,bp.getFlg());
			// A null or empty price leaves the text blank rather than showing a currency sign
			// alone. The text must be set either way because the row may be recycled.
			if(bp.getPrice() !=null && !bp.getPrice().equals("")) viewHolder.tv_busi_price.setText("￥"+bp.getPrice());
			else viewHolder.tv_busi_price.setText("");

			// The logo file is named after the row's flg, so a flg of abc loads abc.jpg from the
			// fixed logo folder. The same URL is passed twice to ImageUtil.loadImage.
			String imagePath = bp.getFlg() + ".jpg";
			String imgUrl = "http://logos.example/resources/dslogo/"+imagePath;
			ImageUtil.loadImage(viewHolder.iv_busi_logo, imgUrl, imgUrl);
			return convertView;
		}

	}
	/**
	 * Reads from cbpList and uses the same row layout as DataAdapter, but it also looks up iv_vvv.
	 */
	class DataAdapter2 extends BaseAdapter{

		@Override
		public int getCount() {
			return cbpList.size();
		}

		@Override
		public Object getItem(int position) {
			return cbpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder  = new ViewHolder();
				convertView = View.inflate(context, R.layout.business_pro_item, null);
				viewHolder.iv_busi_logo = (ImageView)convertView.findViewById(R.id.iv_busi_logo);
				viewHolder.tv_busi_name = (TextView)convertView.findViewById(R.id.tv_busi_name);
				viewHolder.tv_busi_price = (TextView)convertView.findViewById(R.id.tv_busi_price);
				viewHolder.iv_vvv = (ImageView)convertView.findViewById(R.id.iv_vvv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CBusiProduct bp = cbpList.get(position);
			viewHolder.tv_busi_name.setText(bp.getName());
			if(bp.getPrice() !=null && !bp.getPrice().equals(""))
			{
				viewHolder.tv_busi_price.setText("￥"+bp.getPrice());
			}else
			{
				viewHolder.tv_busi_price.setText("");
			}

			// Every user row hides iv_vvv and shows the fixed wy drawable instead of a per-row
			// logo.
			viewHolder.iv_vvv.setVisibility(View.GONE);
			viewHolder.iv_busi_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.wy));
			return convertView;
		}

	}
	/**
	 * Both adapters share this holder. Only DataAdapter2 fills in iv_vvv, so it stays null in mall
	 * rows.
	 */
	class ViewHolder
	{
		ImageView iv_busi_logo, iv_vvv;
		TextView tv_busi_name;
		TextView tv_busi_price;
	}

}
