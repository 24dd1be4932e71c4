/*
 * Collects name, spec, price and shop for a scanned code and sends them to the server. init reads
 * the scan text and image from the launching intent, shows the image or hides its view, and picks
 * one of two info strings depending on whether text was found. Submit requires a name, posts the
 * fields with the barcode and the app's current address, then shows a toast and closes. The scan
 * button opens CaptureActivity in barcode mode when the network is up, and closes this form.
 */
package com.belvatix.help.pro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.scan.CaptureActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传扫描商品信息
 *
 */
public class SubmitBarcodeActivity extends BaseActivity {
	
	private TextView tv_show_info;
	private ImageView iv_scan_img;
	private EditText et_busi_name, et_busi_gg, et_busi_price,et_busi_shop;
	private Button btn_submit, btn_scan;

	private String barcode = ""; // 条形码或二维码提取的文本
	private Bitmap photoBitmap; // 扫描图片
	private	String photoImage = "";
	private final String PHOTO_FILE_NAME = "bs100_temp.jpg";
	private File mCurrentPhotoFile;


	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.submit_barcode);
	}

	@Override
	protected void init() {
		setTopTitle("上传商品信息");
		BelvatixApp.contextList.add(this);
		tv_show_info = (TextView) findViewById(R.id.tv_show_info);
		iv_scan_img = (ImageView) findViewById(R.id.iv_scan_img);
		et_busi_name = (EditText) findViewById(R.id.et_busi_name);
		et_busi_gg = (EditText) findViewById(R.id.et_busi_gg);
		et_busi_price = (EditText) findViewById(R.id.et_busi_price);
		et_busi_shop = (EditText) findViewById(R.id.et_busi_shop);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_scan = (Button) findViewById(R.id.btn_scan);

		/** 读取扫描结果 **/
		barcode = intent.getStringExtra(BelvatixConstant.SCAN_RESULT_TEXT);
		photoBitmap = intent.getParcelableExtra(BelvatixConstant.SCAN_RESULT_BITMAP);
		if (photoBitmap != null) {
			iv_scan_img.setImageBitmap(photoBitmap);
		} else {
			iv_scan_img.setVisibility(View.GONE);
		}

		String showInfo = null;
		if (null != barcode && !barcode.equals("")) {
			// The "#barcode#" placeholder in the resource text is replaced with the scanned text.
			showInfo = this.getString(R.string.scan_qrcode_show).replace("#barcode#", barcode);
		} else {
			showInfo = this.getString(R.string.scan_qrcode_show2);
		}
		tv_show_info.setText(showInfo);
		
	}

	/**
	 * No list on this screen, so no adapter is bound.
	 */
	@Override
	protected void setAdapter() {
	}

	@Override
	protected void setListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_busi_name.getText().toString().trim();
				String gg = et_busi_gg.getText().toString().trim();
				String price = et_busi_price.getText().toString().trim();
				String shop = et_busi_shop.getText().toString().trim();
				
				// Only the name is required; the other fields are sent even when empty.
				if (name.equals("")) {
					BelvatixUtil.toastShortShow(context, "请输入商品名称");
				} else {
					String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/client/save_user_tb.htm";
					Map<String, Object> requestArgs = new HashMap<String, Object>();
					requestArgs.put("barcode", barcode);
					requestArgs.put("standard", gg);
					requestArgs.put("name", name);
					requestArgs.put("price", price);
					requestArgs.put("store", shop);
					// The address comes from the app-wide location object.
					requestArgs.put("address", BelvatixApp.myLocation.getAddress());
					
					// No handler is passed, so nothing here reacts to the reply; the toast and
					// finish run right after the request is handed off.
					getDataFromServer(url, requestArgs, null);
					BelvatixUtil.toastShortShow(context, "提交成功");
					SubmitBarcodeActivity.this.finish();
				}
			}
		});
		
		btn_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!BelvatixUtil.isNetworkAvailable(SubmitBarcodeActivity.this)) {
					BelvatixUtil.toastShortShow(SubmitBarcodeActivity.this, "您好，网络连接失败");
				} else {
					Intent inte = new Intent(SubmitBarcodeActivity.this, CaptureActivity.class);
					inte.putExtra(BelvatixConstant.SCAN_TYPE, BelvatixConstant.BARCODE);
					SubmitBarcodeActivity.this.startActivity(inte);
					// This form closes as the capture screen opens.
					finish();
				}
			}
		});
	}

}
