/*
 * Shows one product's details. init reads the entId and proId extras, which default to 0 when
 * absent, and calls loadData. loadData sends both ids to the server behind a progress dialog.
 * loadInfoHandler receives the result map, closes the dialog, and fills the attributes (through
 * refreshUI), name, producer, price and image. The activity is also added to the shared
 * BelvatixApp.contextList.
 */
package com.belvatix.help.rank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingDetailActivity extends BaseActivity {
	private TextView tv_com_name;// 企业名称
	private TextView tv_price;// 价格
	private ImageView iv_pro_img;// 产品图片
	private TextView product_name;//产品名称
	private TextView attr_list;// 基本属性
	private TextView other_info1;// 其他属性信息
	private TextView other_info2;// 其他属性信息2
	private int entId = 0;// 企业ID
	private int proId = 0;// 产品ID

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ranking_detail);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		setTopTitle(getString(R.string.product_info));
		
		tv_com_name = (TextView)this.findViewById(R.id.tv_com_name);
		tv_price = (TextView)this.findViewById(R.id.tv_price);
		iv_pro_img = (ImageView)this.findViewById(R.id.iv_pro_img);
		product_name = (TextView)this.findViewById(R.id.product_name);
		// Draws the product name in synthetic bold through the view's paint, without changing the
		// typeface.
		product_name.getPaint().setFakeBoldText(true);
		attr_list = (TextView)this.findViewById(R.id.attr_list);
		other_info1 = (TextView)this.findViewById(R.id.other_info1);
		other_info2 = (TextView)this.findViewById(R.id.other_info2);
		// 取企业ID,产品ID
		Intent intent = this.getIntent();
		entId = intent.getIntExtra("entId", 0);
		proId = intent.getIntExtra("proId", 0);
		// Must come after the extras are read, since loadData sends the current entId and proId.
		loadData();
	}
	
	@Override
	protected void setAdapter() {
		
	}

	@Override
	protected void setListener() {
		
	}
	
	/**
	 * Builds attribute text from the "attrList" entry, a JSON array of key/value objects. Keys A1
	 * and A2 each fill their own view, shown only when the key is present, with a red two-star
	 * prefix. "show" values are appended as they are, and any other pair becomes a "key：value"
	 * line. Any exception is printed and leaves the views partly filled; the handler still fills
	 * the other fields afterwards.
	 */
	public void refreshUI(Map<String, Object> maps) {
		try {
			// 处理属性信息
			// 属性是存一个map,是存一个list到map里面，所以取出该list需要如下一小步
			JSONArray jsonArray = JSONArray.parseArray(maps.get("attrList").toString());
			// A subList over the full range is a view of every element, so the loop visits them
			// all in order.
			List<Object> objs = jsonArray.subList(0, jsonArray.size());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < objs.size(); i++) {
				JSONObject jsonObject = (JSONObject) objs.get(i);
				String key = jsonObject.getString("key");
				String value = jsonObject.getString("value");
				if(key.equals("A1")){
					value = "★★" + value;
					other_info1.setVisibility(View.VISIBLE);
					Spannable spannable = new SpannableStringBuilder(value);
			        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
			        // The span from 0 to 2 covers only the two star characters. For example, a
			        // value "abc" becomes "★★abc", and only "★★" is red.
			        spannable.setSpan(fcs, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					other_info1.setText(spannable);
				} else if(key.equals("A2")){
					other_info2.setVisibility(View.VISIBLE);
					value = "★★" + value;
					Spannable spannable = new SpannableStringBuilder(value);
			        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
			        spannable.setSpan(fcs, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					other_info2.setText(spannable);
				} else if (key.equals("show")) {
					// No newline is added after a "show" value, so the next pair's text continues
					// on the same line.
					sb.append(value);
				} else {
					sb.append(key + "：" + value);
					sb.append("\n");
				}
			}
			// The collected text is set once, after every item has been handled.
			attr_list.setText(sb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/get_ComProInfo_list2.htm";
		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("entId", entId);
		requestArgs.put("proId", proId);
		// The dialog opened here is closed as the first step of loadInfoHandler.
		showProgressDialog(null);
		getDataFromServer(url, requestArgs, loadInfoHandler);
	}
	
	private Handler loadInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before any check, so it also goes away when msg.obj is null.
			closeProgressDialog();
			if (msg.obj != null) {
				Map<String, Object> returnMap = (Map<String, Object>) msg.obj;
				// Only a network failure returns early; any other map goes on to be displayed.
				if (BelvatixUtil.checkMapErr(returnMap) == BelvatixConstant.NET_FAILED) {
					BelvatixUtil.toastLongShow(RankingDetailActivity.this, "网络连接失败，无法获取产品相关信息");
					return;
				}
				refreshUI(returnMap);
				// 产品名称
				product_name.setText(returnMap.get("n").toString());
				
				// 生产企业名称
				tv_com_name.setText("生产企业：" + returnMap.get("c").toString());
				
				// 价格
				if (returnMap.containsKey("pr")) {
					// Price is optional: when "pr" is absent, the whole price line is hidden
					// rather than left blank.
					tv_price.setText("建议零售单价：" + returnMap.get("pr").toString());
				} else {
					tv_price.setVisibility(View.GONE);
				}
				String imagePath = returnMap.get("m").toString();
				String loadPath = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/client/get_img.htm?ph=" + imagePath;
				// 图片
				Bitmap bitmap = ImageUtil.loadImage(imagePath, loadPath, new ImageUtil.ImageCallback() {
					@Override
					public void loadImage(Bitmap bitmap, String imagePath) {
						if (bitmap != null) {
							iv_pro_img.setImageBitmap(bitmap);
						}
					}
				});
				if (bitmap != null) {
					iv_pro_img.setImageBitmap(bitmap);
				}
			}
		}
	};

}
