/*
 * Looks up the scanned code on the server and shows the product it belongs to. init reads the code
 * and the fg extra, setAdapter posts the request behind a progress dialog, and loadInfoHandler
 * fills the page from the reply map: a network failure only shows a toast, any other error shows
 * the raw scanned text, and success shows name, maker, optional price, attributes and image. On
 * success the scan is written to the history database unless the screen was opened from that
 * history.
 */
package com.belvatix.help.scan;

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
import com.belvatix.help.bo.ScanHistory;
import com.belvatix.help.db.dao.impl.ScanHistoryDaoImpl;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;
import com.belvatix.help.util.DateExtUtils;
import com.belvatix.help.util.ImageUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码后显示的产品信息，不是从扫描记录进入时记下这次扫描
 */
public class ScanProductActivity extends BaseActivity {
	private View ll_content, ll_nocontent;
	private TextView tv_scan_content;// 扫描内容
	private TextView tv_com_name;// 企业名称
	private TextView tv_price;// 价格
	private ImageView iv_pro_img;// 产品图片
	private TextView product_name;// 产品名称
	private TextView attr_list;// 基本属性
	private TextView other_info1, other_info2;// 其他属性信息
	private String code;
	private int fg;// -1：从扫描记录进入

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.show_scan_content);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		setTopTitle(getString(R.string.product_info));
		ll_content = findViewById(R.id.ll_content);
		ll_nocontent = findViewById(R.id.ll_nocontent);
		tv_scan_content = (TextView) findViewById(R.id.tv_scan_content);
		tv_com_name = (TextView) findViewById(R.id.tv_com_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		iv_pro_img = (ImageView) findViewById(R.id.iv_pro_img);
		product_name = (TextView) findViewById(R.id.product_name);
		product_name.getPaint().setFakeBoldText(true);
		attr_list = (TextView) findViewById(R.id.attr_list);
		other_info1 = (TextView) findViewById(R.id.other_info1);
		other_info2 = (TextView) findViewById(R.id.other_info2);
		code = intent.getStringExtra(BelvatixConstant.SCAN_RESULT_TEXT);
		// Without the extra fg is 0, so a fresh scan is saved to history.
		fg = intent.getIntExtra("fg", 0);
	}

	@Override
	protected void setAdapter() {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/get_ComProInfo_list.htm";
		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("code", code);
		showProgressDialog(null);
		// The code goes as the "code" parameter; the reply map arrives in loadInfoHandler.
		getDataFromServer(url, requestArgs, loadInfoHandler);
	}

	@Override
	protected void setListener() {

	}

	private Handler loadInfoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes before any branch, so the early returns below also leave it shut.
			closeProgressDialog();
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			int err = BelvatixUtil.checkMapErr(map);
			// Neither content view is made visible here, so the page stays blank behind the toast.
			if (err == BelvatixConstant.NET_FAILED) {
				BelvatixUtil.toastLongShow(ScanProductActivity.this, "网络连接失败，无法获取产品相关信息");
				return;
			}
			if (err != 0) {
				// 没有该产品：显示扫描内容
				ll_nocontent.setVisibility(View.VISIBLE);
				tv_scan_content.setText("扫描内容：" + code);
				return;
			}
			ll_content.setVisibility(View.VISIBLE);
			showAttrs((JSONArray) map.get("attrList"));
			// The success reply must carry "n"; its text is also the product name saved to
			// history.
			String pro_name = map.get("n").toString();
			product_name.setText(pro_name);
			tv_com_name.setText("生产企业：" + map.get("c"));
			// The price line is hidden rather than left empty when the reply has no "pr".
			if (map.containsKey("pr")) {
				tv_price.setText("建议零售单价：" + map.get("pr"));
			} else {
				tv_price.setVisibility(View.GONE);
			}
			// A missing "m" becomes an empty path, which is still appended to the image address
			// and passed as the cache key.
			String imagePath = map.get("m") == null ? "" : map.get("m").toString();
			String loadPath = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/client/get_img.htm?ph=" + imagePath;
			// Both the returned bitmap and the callback are handled, so the image is set whichever
			// way it arrives.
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
			if (fg != -1) {
				saveHistory(pro_name, imagePath);
			}
		}
	};

	/**
	 * 属性：A1、A2单独一行（红色★★开头），show只显示值，其余为“键：值”
	 */
	private void showAttrs(JSONArray attrs) {
		StringBuilder sb = new StringBuilder();
		// A null list skips the loop through its condition and leaves attr_list empty.
		for (int i = 0; attrs != null && i < attrs.size(); i++) {
			JSONObject json = attrs.getJSONObject(i);
			String key = json.getString("key");
			String value = json.getString("value");
			if (key.equals("A1")) {
				showStar(other_info1, value);
			} else if (key.equals("A2")) {
				showStar(other_info2, value);
			} else if (key.equals("show")) {
				sb.append(value);
			} else {
				sb.append(key + "：" + value);
				sb.append("\n");
			}
		}
		attr_list.setText(sb);
	}

	private void showStar(TextView tv, String value) {
		Spannable spannable = new SpannableStringBuilder("★★" + value);
		// The span 0..2 colors just the two stars red; the value keeps the default color.
		spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannable);
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * 记录扫描，同一编号只保留最新一条
	 */
	private void saveHistory(String productName, String imageUrl) {
		ScanHistoryDaoImpl dao = new ScanHistoryDaoImpl(this);
		// Removing the row with the same code before adding keeps one row per code: scanning code
		// X twice leaves a single X row carrying the second scan time.
		ScanHistory old = dao.queryByNumber(code);
		if (old != null) {
			dao.deleteBy(Arrays.asList(old.getId() + ""));
		}
		ScanHistory his = new ScanHistory();
		his.setNumber(code);
		his.setProductName(productName);
		his.setImageUrl(imageUrl);
		his.setScanTime(DateExtUtils.convertNowDateToString(DateExtUtils.pattern_2));
		dao.add(his);
	}
}
