/*
 * Shows one product fetched by its id. init binds the views and reads the "id" extra, loadData
 * posts it to the get_show endpoint, and loadDataHandler fills in the name, company and image from
 * the reply. The reply's detailUrl is kept as a tag on rl_cpxq. The click listener reads that tag
 * to open WebViewActivity at the server root followed by that path, with a fixed title.
 */
package com.belvatix.help.show;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.common.WebViewActivity;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.util.HashMap;
import java.util.Map;

public class ShowProDetailActivity extends BaseActivity{

	private ImageView iv_pro_img;
	private TextView tv_qymc,tv_pro_name;
	private RelativeLayout rl_cpxq;
	
	private Handler loadDataHandler =new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				// Only a NET_FAILED code shows the network error toast. Any other code falls
				// through, and the reply must then hold name, company, imagePath and detailUrl,
				// because calling toString on a missing key throws.
				Map<String, Object> map = (Map<String, Object>)msg.obj;
				if (map != null) {
					int errCode = BelvatixUtil.checkMapErr(map);
					if (errCode == BelvatixConstant.NET_FAILED)
						BelvatixUtil.toastShortShow(context, getString(R.string.net_error));
					else {
						
						tv_pro_name.setText(map.get("name").toString());
						tv_qymc.setText(map.get("company").toString());
						
						String imagePath = map.get("imagePath").toString();
						String imgUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/" + imagePath;
						// The image can arrive two ways: a non-null return value is shown at once,
						// and the callback sets the bitmap if it is delivered later.
						Bitmap bitmap = ImageUtil.loadImage(imagePath,imgUrl, new ImageUtil.ImageCallback() {
							
							@Override
							public void loadImage(Bitmap bitmap, String imagePath) {
								if(bitmap != null){
									iv_pro_img.setImageBitmap(bitmap);
								}
							}
						});
						if(bitmap != null){
							iv_pro_img.setImageBitmap(bitmap);
						}
						// The click listener reads this tag, and it is set only after a successful
						// reply; until then a tap does nothing.
						rl_cpxq.setTag(map.get("detailUrl").toString());
					}
				}			
			}
		}
	};
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.recommend_detail);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		
		setTopTitle(getString(R.string.pro_show));
	
		iv_pro_img = (ImageView) findViewById(R.id.iv_pro_img);
		tv_qymc = (TextView) findViewById(R.id.tv_qymc);
		tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
		rl_cpxq = (RelativeLayout) findViewById(R.id.rl_cpxq);
		
		String id = intent.getStringExtra("id");
		loadData(id);
	
		
	}

	@Override
	protected void setAdapter() {
	}
	
	
	
	
	private void loadData(String id) {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 +"/client/get_show.htm";

		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("id", id);
		
		getDataFromServer(url, requestArgs, loadDataHandler);
		
	}

	@Override
	protected void setListener() {
		rl_cpxq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null) {
					return;
				}
				String s_url = v.getTag().toString();
				
				Intent intent = new Intent(context, WebViewActivity.class);
				// The server root and detailUrl are joined with no separator, so detailUrl must
				// start with its own slash, unlike imagePath in the handler.
				intent.putExtra("html_url", BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + s_url);
				intent.putExtra("name", "产品详情");
				startActivity(intent);
			}
		});
		
	}


	
}
