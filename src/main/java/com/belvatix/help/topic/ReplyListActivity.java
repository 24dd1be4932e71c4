/*
 * Shows one topic and a paged list of its replies, lets the user reply with optional text and
 * picture, and lets them like or dislike the topic. The header is filled once from the launching
 * intent's extras. Replies come from the server through loadData, which serves both pull-down
 * refresh and load-more; the shared upOrDown flag tells data_handler whether to prepend or append
 * rows to replyList, which the adapter reads directly. A picture from the camera or gallery is
 * rotated by its EXIF tag, uploaded first, and its returned server path is sent with the reply.
 * setAdapter uses views found in init, so init must run before it.
 */
package com.belvatix.help.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.bo.Reply;
import com.belvatix.help.custom.PullToRefresh;
import com.belvatix.help.custom.PullToRefresh.UpdateHandle;
import com.belvatix.help.custom.SelectPicPopupWindow;
import com.belvatix.help.user.LoginActivity;
import com.belvatix.help.util.CommonUtil;
import com.belvatix.help.util.DateFormatUtil;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.ImageUtil.UploadImageCallback;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.TimerUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PullToRefresh calls onUpdate through the UpdateHandle interface when the user pulls the list
 * down.
 */
public class ReplyListActivity extends BaseActivity implements UpdateHandle {

	private LinearLayout ll_reply_list;
	private PullToRefresh pulldown_refresh;

	private View no_nocontent_view;
	private View reply_load_footerView;
	private TextView tv_load_text;
	private ProgressBar footer_progressBar;

	private TextView tv_content;
	private TextView tv_c_addr;

	private LinearLayout ll_image_group;

	// 底部popupwindow
	private PopupWindow buttom_popupWindow;
	private LinearLayout ll_reply;

	private ListView reply_listview;

	private PopupWindow reply_popupWindow;
	private Button btn_cancel;
	private Button btn_u_reply;
	private EditText et_u_content;
	private TextView tv_addr;
	private ImageView iv_add_pic;
	private ImageView iv_close;

	private Button btn_mark;
	private Button btn_bad;
	private TextView tv_replycount;

	private ImageView iv_head;
	private TextView tv_nickname;
	private TextView tv_time;

	private ReplyDataAdapter replyDataAdapter;
	/**
	 * Backing list of ReplyDataAdapter. A refresh inserts rows at the front and a load-more
	 * appends them, so every change must be followed by notifyDataSetChanged.
	 */
	private List<Reply> replyList = new ArrayList<Reply>();
	/**
	 * Only server values replace this, on a first load or a load-more. While it is 1, a load-more
	 * attempt shows "all shown" instead of sending a request.
	 */
	private int totalPages = 1;

	/**
	 * Sent with each refresh and replaced by every successful response. The adapter also uses it
	 * to format reply times, and it is passed to PullToRefresh.endUpdate.
	 */
	private String lastUpdateTime = "";
	private int lastId = 0;// 最后一个加载回复id
	/**
	 * Set by onScroll and read when scrolling stops, so load-more starts only once the last item
	 * is on screen.
	 */
	private boolean isLastRow = false;
	private boolean isLoadingMore = false; // 加载更多的请求还在等回复
	private int upOrDown = 1; // 0 下拉刷新 1 上拉加载更多

	private String uid;
	private String topicId;
	/**
	 * Server path of the uploaded reply picture. It stays null until an upload succeeds, is reset
	 * to "" after a reply is sent or the close icon is tapped, and is sent as imagePath.
	 */
	private String add_image_path;
	
	/**
	 * Topic image paths in display order. Index i matches the tag on the i-th thumbnail, so
	 * BigPicActivity receives this list as imagePath1..N together with the tapped index.
	 */
	private List<String> imagePathList = new ArrayList<String>();

	/**
	 * The camera thumbnail is saved under this fixed name, so each new capture overwrites the
	 * previous one. PZ and XC are the request codes for camera and gallery, matched again in
	 * onActivityResult.
	 */
	private final String PHOTO_FILE_NAME = "bs100_temp.jpg";
	public final int PZ = 1;
	public final int XC = 2;
	private SelectPicPopupWindow selectPicPopupWindow;
	
	/**
	 * Both configs receive placeholder drawables in init, shown while an image loads and kept if
	 * loading fails.
	 */
	BitmapDisplayConfig head_config = new BitmapDisplayConfig();
	BitmapDisplayConfig pic_config = new BitmapDisplayConfig();
	private BitmapUtils loadBitmapUtils = new BitmapUtils(this);

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.reply_list);

	}

	@Override
	protected void init() {
		head_config.setLoadFailedDrawable(this.getResources().getDrawable(
				R.drawable.u_head));
		head_config.setLoadingDrawable(this.getResources().getDrawable(
				R.drawable.u_head));

		pic_config.setLoadFailedDrawable(this.getResources().getDrawable(
				R.drawable.no_pic3));
		pic_config.setLoadingDrawable(this.getResources().getDrawable(
				R.drawable.no_pic3));

		BelvatixApp.contextList.add(this);

		ll_reply_list = (LinearLayout) findViewById(R.id.ll_reply_list);

		pulldown_refresh = (PullToRefresh) findViewById(R.id.pulldown_refresh);
		reply_listview = (ListView) findViewById(R.id.reply_listview);
		// 设置刷新监听
		pulldown_refresh.setUpdateHandle(this);

		// 没有内容显示
		no_nocontent_view = getLayoutInflater().inflate(
				R.layout.no_reply_content, null);
		// Kept detached and hidden until a response gives no rows; then data_handler adds it as a
		// footer.
		no_nocontent_view.setVisibility(View.GONE);

		// 加载中、已显示全部
		reply_load_footerView = getLayoutInflater().inflate(
				R.layout.listview_load_footer, null);
		// Not attached here; data_handler attaches it once the list has rows. Its text is tappable
		// and runs the same load-more check as scrolling.
		reply_load_footerView.setVisibility(View.GONE);
		tv_load_text = (TextView) reply_load_footerView
				.findViewById(R.id.tv_load_text);
		tv_load_text.setOnClickListener(loadClick());
		footer_progressBar = (ProgressBar) reply_load_footerView
				.findViewById(R.id.footer_progressBar);

		// 添加头布局
		View head_view = getLayoutInflater()
				.inflate(R.layout.reply_list_head, null);
		tv_content = (TextView) head_view.findViewById(R.id.tv_content);
		tv_c_addr = (TextView) head_view.findViewById(R.id.tv_addr);

		ll_image_group = (LinearLayout) head_view
				.findViewById(R.id.ll_image_group);

		btn_mark = (Button) head_view.findViewById(R.id.btn_mark);
		btn_bad = (Button) head_view.findViewById(R.id.btn_bad);
		tv_replycount = (TextView) head_view.findViewById(R.id.tv_replycount);
		iv_head = (ImageView) head_view.findViewById(R.id.iv_head);
		tv_nickname = (TextView) head_view.findViewById(R.id.tv_nickname);
		tv_time = (TextView) head_view.findViewById(R.id.tv_time);
		// The header is added before setAdapter sets the adapter, the order that older ListView
		// versions require. It counts in totalItemCount seen by onScroll.
		reply_listview.addHeaderView(head_view);

		// 加载底部popupwindow
		View popupwindow_view = getLayoutInflater().inflate(
				R.layout.reply_buttom_popupwindow, null);
		ll_reply = (LinearLayout) popupwindow_view.findViewById(R.id.ll_reply);
		// Bar shown along the bottom of the screen; its ll_reply area opens the reply popup. The
		// reply popup fills the screen height.
		buttom_popupWindow = new PopupWindow(popupwindow_view,
				BelvatixApp.screen_width, LayoutParams.WRAP_CONTENT);

		// 加载回复popupwindow
		View popupwindow_view2 = getLayoutInflater().inflate(R.layout.reply,
				null);
		reply_popupWindow = new PopupWindow(popupwindow_view2,
				BelvatixApp.screen_width, LayoutParams.FILL_PARENT);

		btn_cancel = (Button) popupwindow_view2.findViewById(R.id.btn_cancel);
		btn_u_reply = (Button) popupwindow_view2.findViewById(R.id.btn_u_reply);
		et_u_content = (EditText) popupwindow_view2
				.findViewById(R.id.et_u_content);
		iv_add_pic = (ImageView) popupwindow_view2.findViewById(R.id.iv_add_pic);
		iv_close = (ImageView) popupwindow_view2.findViewById(R.id.iv_close);
		tv_addr = (TextView) popupwindow_view2.findViewById(R.id.tv_addr);

		// With no city yet, locationHandler is polled every 1000 ms until a city arrives.
		String city = BelvatixApp.myLocation.getCity();
		if (city == null || city.equals("")) {
			tv_addr.setText("正在获取位置...");
			TimerUtil.execTimerTask(locationHandler, 1000);
		} else {
			tv_addr.setText(city);
		}

		// Topic text, author, time and city come from the launching intent and are not refreshed
		// from the server.
		tv_content.setText(intent.getStringExtra("content"));
		tv_nickname.setText(intent.getStringExtra("nickname"));
		this.setTopTitle(tv_nickname.getText() + "的话题");
		tv_time.setText(intent.getStringExtra("time"));

		String cy = intent.getStringExtra("city");
		// An absent or empty city hides the label rather than showing blank text.
		if (cy == null || cy.equals("")) {
			tv_c_addr.setVisibility(View.GONE);
		} else {
			tv_c_addr.setText(cy);
		}

		// Every request on this screen sends this id, as "id" for listing and "tid" for replying
		// and marking.
		topicId = intent.getStringExtra("topicId");
		
		loadTopicImage();

		uid = SharedPreferencesUtil.getFromSharedPreferences(context, "U_i_d");

		String head_image_path = intent.getStringExtra("head_image_path");
		String imgUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/"
				+ head_image_path;
		loadBitmapUtils.display(iv_head, imgUrl, head_config);

	}
	
	/**
	 * Checks extras imagePath1 to imagePath4 and skips null or empty ones. idx counts only the
	 * images shown, so tags and list positions stay contiguous. For example, if only imagePath2
	 * and imagePath3 are set, they get tags 0 and 1, and tapping the second opens BigPicActivity
	 * at index 1 of a two-item list.
	 */
	private void loadTopicImage(){
		int idx = 0;
		// Converts 50 dp and 8 dp to pixels with rounding. At density 1.5 this gives 50*1.5+0.5 =
		// 75.5, truncated to 75 px, and a margin of 8*1.5+0.5 = 12.5, truncated to 12 px. All
		// thumbnails share one params object.
		int width = (int) (50f * BelvatixApp.density + 0.5);
		LayoutParams params = new LinearLayout.LayoutParams(width, width);
		int marginRight = (int) (8f * BelvatixApp.density + 0.5);
		params.setMargins(0, 0, marginRight, 0);
		for (int i = 0; i < 4; i++) {
			String c_imagePath = intent
					.getStringExtra("imagePath" + (i + 1));
			if (c_imagePath != null && !c_imagePath.equals("")) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				String i_url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/" + c_imagePath;
				
				loadBitmapUtils.display(imageView, i_url, pic_config);
				imageView.setTag(idx);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the index from the tag because the captured loop counter would
						// hold its final value by the time the click happens.
						int idx = (Integer) v.getTag();
						sBigImageView(idx);
					}
				});
				ll_image_group.addView(imageView, idx);
				imagePathList.add(c_imagePath);
				idx++;
			}
		}
	}

	/**
	 * Tap on the footer text. Ignored while a load-more is pending; otherwise it loads the next
	 * rows or shows "all shown" when there is only one page.
	 */
	private OnClickListener loadClick() {
		return new OnClickListener() {
			public void onClick(View v) {
				if (isLoadingMore) {
					return;
				}
				if (totalPages > 1) {
					upOrDown = 1;
					loadData();
				} else {
					loadEnd();
				}
			}
		};
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			showButtomPopupWindow();
		}
	}

	private void showButtomPopupWindow() {
		// 显示在屏幕底部
		buttom_popupWindow.setOutsideTouchable(false);
		// The bottom bar does not take focus, so key and touch focus stay with the list. The reply
		// popup is focusable so its EditText can receive keyboard input.
		buttom_popupWindow.setFocusable(false);
		buttom_popupWindow.showAtLocation(ll_reply_list, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void showReplyPopupWindow() {
		// 显示在屏幕顶部
		reply_popupWindow.setOutsideTouchable(false);
		reply_popupWindow.setFocusable(true);
		reply_popupWindow.showAtLocation(ll_reply_list, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置popupWindow层级显示位置
	}
 
	/**
	 * Dismisses both popups so they do not outlive the activity's window, and stops the location
	 * timer if no city came.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TimerUtil.cancel();
		if (buttom_popupWindow != null) {
			buttom_popupWindow.dismiss();
		}
		if (reply_popupWindow != null) {
			reply_popupWindow.dismiss();
		}
	}

	@Override
	public void onUpdate() {
		upOrDown = 0;
		loadData();
	}

	/**
	 * Mode 0 sends pageNo 1 and lastUpdateTime. Mode 1 sends lastId, shows the loading footer and
	 * sets isLoadingMore. The response arrives in data_handler, which clears the flag. upOrDown
	 * starts at 1, so the first load runs as a load-more with lastId 0.
	 */
	private void loadData() {
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
				+ "/client/getReplyList.htm";

		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("id", topicId);
		if (upOrDown == 0) {
			requestArgs.put("pageNo", 1);
			requestArgs.put("lastUpdateTime", lastUpdateTime);
		} else {
			requestArgs.put("lastId", lastId);
			isLoadingMore = true;
			footer_progressBar.setVisibility(View.VISIBLE);
			tv_load_text.setText("加载中...");
			reply_load_footerView.setVisibility(View.VISIBLE);
		}
		getDataFromServer(url, requestArgs, data_handler);
	}

	@SuppressLint("HandlerLeak")
	private final Handler data_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			reply_load_footerView.setVisibility(View.GONE);
			isLoadingMore = false;
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if (map != null) {
				int errCode = 0;
				if (map.containsKey("err")) {
					errCode = (Integer) map.get("err");
				}
				if (errCode == BelvatixConstant.NO_INFO) {
					// Removing before adding keeps repeated empty responses from stacking the same
					// footer twice.
					reply_listview.removeFooterView(no_nocontent_view);
					reply_listview.addFooterView(no_nocontent_view);
					no_nocontent_view.setVisibility(View.VISIBLE);
				} else if (errCode == BelvatixConstant.NET_FAILED) {
					BelvatixUtil.toastShortShow(context,
							getString(R.string.net_error));
				} else {
					// True for a load-more, or for any load while the list is empty. Example: a
					// first load returns totalPages 3 and rows with ids 40..31, giving totalPages
					// 3 and lastId 31. A later refresh with rows present leaves both unchanged.
					boolean setsCursor = upOrDown == 1 || replyList.isEmpty();
					if (setsCursor) {
						totalPages = (Integer) map.get("totalPages");
					}
					lastUpdateTime = map.get("lastUpdateTime").toString();

					tv_replycount.setText(map.get("replyCount").toString());
					btn_mark.setText(map.get("markCount").toString());
					btn_bad.setText(map.get("badCount").toString());

					JSONArray jsonArray = (JSONArray) map.get("replyList");
					// subList over the whole array gives the rows as a List in server order.
					List<Object> objects = jsonArray.subList(0,
							jsonArray.size());
					// lastId comes from the last element of the first load or of a load-more. A
					// refresh of a list that has rows, or an empty page, leaves it unchanged.
					if (setsCursor && objects.size() > 0) {
						JSONObject json = (JSONObject) objects.get(objects.size() - 1);
						lastId = json.getIntValue("id");
					}
					List<Reply> temp_list = new ArrayList<Reply>();
					for (int i = 0; i < objects.size(); i++) {
						Reply reply = new Reply();
						JSONObject json = (JSONObject) objects.get(i);
						reply.setContent(json.getString("content"));
						reply.setReplyTime(json.getString("replyTime"));
						reply.setNickName(json.getString("nickName"));
						reply.setImagePath(json.getString("imagePath"));
						reply.setHeadImagePath(json.getString("headImagePath"));
						reply.setCity(json.getString("city"));
						// Refresh rows are gathered and inserted at the front in server order;
						// load-more rows are appended. Example: existing [A,B] plus refreshed
						// [N1,N2] gives [N1,N2,A,B].
						if (upOrDown == 0) {
							temp_list.add(reply);
						} else {
							replyList.add(reply);
						}
					}
					if (upOrDown == 0) {
						replyList.addAll(0, temp_list);
					}

					// Re-adding the load footer after removing it keeps exactly one copy attached,
					// and the no-content footer is dropped once rows exist.
					if (replyList.size() == 0) {
						reply_listview.removeFooterView(no_nocontent_view);
						reply_listview.addFooterView(no_nocontent_view);
						no_nocontent_view.setVisibility(View.VISIBLE);
					} else {
						reply_listview.removeFooterView(no_nocontent_view);
						reply_listview.removeFooterView(reply_load_footerView);
						reply_listview.addFooterView(reply_load_footerView);
					}

					// With one page the footer stays visible with "all shown"; otherwise it stays
					// hidden until the next load-more.
					if (totalPages == 1) {
						loadEnd();
					} else {
						reply_load_footerView.setVisibility(View.GONE);
					}
					// 通知listView刷新数据
					replyDataAdapter.notifyDataSetChanged();

				}
				// Runs for every non-null response, including failures, so the pull header always
				// closes.
				pulldown_refresh.endUpdate(lastUpdateTime);
			}
		}
	};

	@Override
	protected void setAdapter() {
		replyDataAdapter = new ReplyDataAdapter();
		reply_listview.setAdapter(replyDataAdapter);

		// 启动页面之前加载数据
		showProgressDialog("加载中...");
		loadData();
	}
	
	/**
	 * Passes every topic image so the viewer can page through them, starting at the tapped index.
	 */
	private void sBigImageView(int idx){
		Intent inte = new Intent(this, BigPicActivity.class);
		for (int i = 0; i < imagePathList.size(); i++) {
			inte.putExtra("imagePath" + (i + 1), imagePathList.get(i));
		}
		inte.putExtra("idx", idx);
	    startActivity(inte);
	}

	@Override
	protected void setListener() {
		btn_mark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				markClick(0);
			}
		});

		btn_bad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				markClick(1);
			}
		});

		// Load-more runs only when scrolling stops while the last row is visible, not on every
		// onScroll call, and not while one is still waiting for its reply. The header and footer
		// views are included in totalItemCount.
		reply_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore) {
					if (isLastRow) {
						if (totalPages > 1) {
							upOrDown = 1;
							loadData();
						} else {
							loadEnd();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: header, 10 rows and the load footer make 12 items. With first visible 5
				// and 7 visible, 5+7 = 12, so the last row counts as shown.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount > 0) {
					isLastRow = true;
				} else {
					isLastRow = false;
				}
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reply_popupWindow != null) {
					reply_popupWindow.dismiss();
				}
			}
		});

		ll_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read on each tap so a login done in LoginActivity takes effect without
				// restarting this screen.
				uid = SharedPreferencesUtil.getFromSharedPreferences(context,
						"U_i_d");
				if (uid == null || uid.equals("")) {
					BelvatixUtil.toastShortShow(context, "您需要登录后才能回复话题");
					Intent inte = new Intent(ReplyListActivity.this,
							LoginActivity.class);
					inte.putExtra("lg_fg", 2);
					startActivity(inte);
				} else {
					// Re-enabled whenever the popup opens, in case a previous send left it
					// disabled.
					btn_u_reply.setEnabled(true);
					showReplyPopupWindow();
				}
			}
		});

		btn_u_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/client/reply.htm";
				Map<String, Object> requestArgs = new HashMap<String, Object>();
				// Checked after trimming. Empty text and more than 200 chars (String length) are
				// refused with a toast, and no request is sent.
				String content = et_u_content.getText().toString().trim();
				if (content.equals("")) {
					BelvatixUtil.toastShortShow(context, "请输入回复内容");
				} else if (content.length() > 200) {
					BelvatixUtil.toastShortShow(context, "回复内容不能超过200字");
				} else {
					requestArgs.put("uid", uid);
					requestArgs.put("tid", topicId);
					requestArgs.put("content", content);
					requestArgs.put("imagePath", add_image_path);
					requestArgs.put("city", BelvatixApp.myLocation.getCity());
					showProgressDialog("发送中...");
					// The no-argument Handler binds to the current looper, the main thread here
					// because this runs in a click. Any response without NET_FAILED counts as
					// success: the draft and picture are cleared and a refresh runs, so the new
					// reply appears at the top.
					getDataFromServer(url, requestArgs, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							closeProgressDialog();
							btn_u_reply.setEnabled(true);
							@SuppressWarnings("unchecked")
							Map<String, Object> map = (Map<String, Object>) msg.obj;
							if (map.containsKey("err")
									&& (Integer) map.get("err") == BelvatixConstant.NET_FAILED) {
								BelvatixUtil
										.toastShortShow(context, "网络连接失败");
							} else {
								BelvatixUtil.toastShortShow(context, "回复成功");
								if (reply_popupWindow != null) {
									reply_popupWindow.dismiss();
								}
								et_u_content.setText("");
								add_image_path = "";
								iv_close.setVisibility(View.GONE);
								iv_add_pic.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.add_pic));
								upOrDown = 0;
								loadData();
							}
						}
					});
					// Disabled after the request is queued so repeated taps do not send
					// duplicates. The response handler or the next opening of the popup re-enables
					// it.
					btn_u_reply.setEnabled(false);
				}
			}
		});

		iv_add_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelPupopWindow();
			}
		});

		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the local path and preview are cleared; no request is sent.
				add_image_path = "";
				iv_close.setVisibility(View.GONE);
				iv_add_pic
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.add_pic));
			}
		});

	}

	// 点赞、踩
	private void markClick(final int tp) {

		// tp 0 is a like and sent as mark 0; tp 1 is a dislike and sent as mark 1. The tapped
		// button stays disabled until the reply comes back, whatever it says.
		String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
				+ "/client/markTopic.htm";

		Map<String, Object> requestArgs = new HashMap<String, Object>();
		requestArgs.put("tid", topicId);
		// 标记（0 赞 1 踩）
		if (tp == 0) {
			requestArgs.put("mark", 0);
			btn_mark.setEnabled(false);
		} else {
			requestArgs.put("mark", 1);
			btn_bad.setEnabled(false);
		}

		// An empty stored username makes the request identify the device by deviceId as
		// "equipment" instead.
		String username = SharedPreferencesUtil.getFromSharedPreferences(
				context, "U_l_n");
		if (username.equals("")) {
			requestArgs.put("equipment", BelvatixApp.deviceId);
		} else {
			requestArgs.put("username", username);
		}
		getDataFromServer(url, requestArgs, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				(tp == 0 ? btn_mark : btn_bad).setEnabled(true);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map != null) {
					if (map.containsKey("err")) {
						// A null "err" value is taken as 0 and handled like success.
						int errCode = (Integer) (map.get("err") == null ? 0
								: map.get("err"));
						if (errCode == BelvatixConstant.NET_FAILED) {
							BelvatixUtil.toastLongShow(context, "网络连接失败");
						} else if (errCode == 101) {
							if (tp == 0) {
								BelvatixUtil.toastShortShow(context, "您已赞过了");
							} else {
								BelvatixUtil.toastShortShow(context, "您已踩过了");
							}
						} else {
							// On success the count shown comes from the server's markCount or
							// badCount, not from a local increment.
							String toastText = "";
							if (tp == 0) {
								String count = map.get("markCount").toString();
								btn_mark.setText(count);
								toastText = "赞一下";
								btn_mark.setEnabled(true);
							} else {
								String count = map.get("badCount").toString();
								btn_bad.setText(count);
								toastText = "踩一下";
								btn_bad.setEnabled(true);
							}
							BelvatixUtil.toastLongShow(context, toastText);
						}
					} else {
						String toastText = "";
						if (tp == 0) {
							String count = map.get("markCount").toString();
							btn_mark.setText(count);
							toastText = "赞一下";
							btn_mark.setEnabled(true);
						} else {
							String count = map.get("badCount").toString();
							btn_bad.setText(count);
							toastText = "踩一下";
							btn_bad.setEnabled(true);
						}
						BelvatixUtil.toastLongShow(context, toastText);
					}

				}
			}
		});

	}

	// 启动图库
	public void doSelAlbum() {
		// Gallery picker limited to images; the result returns to onActivityResult under XC.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, XC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		Bitmap bitmapPhoto = null;
		File mCurrentPhotoFile = null;
		switch (requestCode) {
		// 相机数据
		case PZ:
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				BelvatixUtil.toastShortShow(context, "未找到存储卡，无法存储照片！");
				return;
			}
			// With a URI, the file at that path is decoded, rotated and overwritten with the
			// rotated JPEG. Without one, the bitmap in the "data" extra is written to the temp
			// file. If that extra bundle is missing, bitmapPhoto stays null.
			Uri uri = data.getData();
			if (uri != null) {
				String imagePath = CommonUtil.getPath(context, uri);
				bitmapPhoto = handlerRotaing(imagePath);
				if (bitmapPhoto == null) {
					break;
				}
				mCurrentPhotoFile = new File(imagePath);
				saveBitmapFile(bitmapPhoto, mCurrentPhotoFile);
			} else {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmapPhoto = (Bitmap) bundle.get("data");
					mCurrentPhotoFile = getTempFile();
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(mCurrentPhotoFile));
						bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100,
								bos);
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
						BelvatixUtil.toastShortShow(context, "照片保存失败");
						return;
					}
				}
			}
			break;
		// 相册数据
		case XC:
			Uri uri2 = data.getData();
			// Gallery images are rotated only for the preview; the file uploaded is the picked
			// file unchanged.
			String imagePath2 = CommonUtil.getPath(context, uri2);
			bitmapPhoto = handlerRotaing(imagePath2);
			if (bitmapPhoto == null) {
				break;
			}
			mCurrentPhotoFile = new File(imagePath2);
			break;
		}

		if (bitmapPhoto != null) {
			// The preview replaces the add-picture icon, and the close icon appears so the picture
			// can be removed.
			iv_add_pic.setBackgroundDrawable(new BitmapDrawable(bitmapPhoto));
			iv_close.setVisibility(View.VISIBLE);
			showProgressDialog("上传中...");
			String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
					+ "/client/upload_img.htm";
			ImageUtil.uploadImage(mCurrentPhotoFile, url, false,
					new UploadImageCallback() {
						@Override
						public void uploadImageCallback(Object object) {
							closeProgressDialog();
							@SuppressWarnings("unchecked")
							Map<String, Object> map = (Map<String, Object>) object;
							int errCode = 0;
							// A missing "err" counts as success, and image_path from the response
							// becomes the path sent with the next reply.
							if (map.containsKey("err")) {
								errCode = (Integer) map.get("err");
							}
							if (errCode == BelvatixConstant.NET_FAILED) {
								BelvatixUtil.toastLongShow(context,
										"上传失败，请检查网络连接");
							} else {
								BelvatixUtil.toastShortShow(context, "上传成功");
								add_image_path = map.get("image_path")
										.toString();
							}
						}
					});

		} else {
			BelvatixUtil.toastShortShow(context, "图片读取失败");
		}
	}

	/**
	 * Decodes at half size; inSampleSize 2 turns 4000x3000 into 2000x1500 before rotation.
	 */
	private Bitmap handlerRotaing(String imagePath) {
		// A content address with no file path, or a file that cannot be decoded, gives null.
		if (imagePath == null) {
			return null;
		}
		int degree = readPictureDegree(imagePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		Bitmap cbitmap = BitmapFactory.decodeFile(imagePath, opts);
		if (cbitmap == null) {
			return null;
		}
		return rotaingImageView(degree, cbitmap);
	}

	/**
	 * Decodes at quarter size (4000x3000 becomes 1000x750) and overwrites the same file with a
	 * quality-100 JPEG. Any exception is printed, and whatever bitmap was decoded by then,
	 * possibly null, is returned.
	 */
	public Bitmap compressImage(File file) {
		Bitmap bitmapPhoto = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			// 根据路径解码获得位图
			bitmapPhoto = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);
			// 创建流指向原始文件
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file, false));
			bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapPhoto;
	}

	// 照相保存时存入传入file对象
	private File getTempFile() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera/", PHOTO_FILE_NAME);
		file.getParentFile().mkdirs();
		return file;
	}

	// 保存照相源文件
	public void saveBitmapFile(Bitmap bitmap, File file) {
		try {
			// 创建流指向原始文件
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, PZ);
				} else {
					BelvatixUtil.toastShortShow(context, "未找到存储卡");
				}
				break;
			case R.id.btn_pick_photo:
				doSelAlbum();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fed by TimerUtil every 1000 ms from init(). The timer is cancelled once a non-empty city is
	 * available, or at onDestroy; until then the label keeps its placeholder.
	 */
	private Handler locationHandler = new Handler() {
		// Stops polling only once a non-empty city appears.
		@Override
		public void handleMessage(Message msg) {
			String city = BelvatixApp.myLocation.getCity();
			if (city != null && !city.equals("")) {
				tv_addr.setText(city);
				TimerUtil.cancel();
			}
		}
	};

	/**
	 * A new chooser is built on each tap, using itemsOnClick for its buttons.
	 */
	private void showSelPupopWindow() {
		selectPicPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		selectPicPopupWindow.showAtLocation(ll_reply_list, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * Shows the footer with text only and no spinner, marking that no further rows will be loaded.
	 */
	private void loadEnd() {
		reply_load_footerView.setVisibility(View.VISIBLE);
		footer_progressBar.setVisibility(View.GONE);
		tv_load_text.setText("已显示全部");
	}

	/**
	 * Rotates with a matrix and bitmap filtering. At 90 degrees a 2000x1500 bitmap becomes
	 * 1500x2000.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. Every other value, including mirrored
	 * orientations, and any read error give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Counts only replyList; ListView adds the header and footers itself. The item id is just the
	 * position.
	 */
	class ReplyDataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Views are looked up once per inflated row and kept in the tag, so recycled rows
			// reuse them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.reply_item,
						null);
				viewHolder.tv_reply_content = (TextView) convertView
						.findViewById(R.id.tv_reply_content);
				viewHolder.tv_reply_nickname = (TextView) convertView
						.findViewById(R.id.tv_reply_nickname);
				viewHolder.tv_reply_time = (TextView) convertView
						.findViewById(R.id.tv_reply_time);
				viewHolder.tv_addr = (TextView) convertView
						.findViewById(R.id.tv_addr);
				viewHolder.iv_c_head = (ImageView) convertView
						.findViewById(R.id.iv_c_head);
				viewHolder.iv_r_image = (ImageView) convertView
						.findViewById(R.id.iv_r_image);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Reply reply = replyList.get(position);
			viewHolder.tv_reply_content.setText(reply.getContent());
			viewHolder.tv_reply_nickname.setText(reply.getNickName());

			// The reply time is formatted by DateFormatUtil together with lastUpdateTime from the
			// latest response.
			String time = DateFormatUtil.getDateStringBy(reply
					.getReplyTime(), lastUpdateTime);
			viewHolder.tv_reply_time.setText(time);

			String city = reply.getCity();
			if (city == null || city.equals("")) {
				// Visibility is set in both branches because a recycled row may still carry the
				// previous row's state.
				viewHolder.tv_addr.setVisibility(View.GONE);
			} else {
				viewHolder.tv_addr.setText(reply.getCity());
				viewHolder.tv_addr.setVisibility(View.VISIBLE);
			}
			
			String head_image_path = reply.getHeadImagePath();
			String imgUrl = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/"
					+ head_image_path;
			
			loadBitmapUtils.display(viewHolder.iv_c_head, imgUrl, head_config);
			
			final String r_imagePath = reply.getImagePath();
			// Rows without an image hide the view and clear its tag. Rows with one get a fresh
			// listener that opens that single image.
			if (r_imagePath != null && !r_imagePath.equals("")) {
				viewHolder.iv_r_image.setVisibility(View.VISIBLE);
				String imageUrl2 = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/" + r_imagePath;
				loadBitmapUtils.display(viewHolder.iv_r_image, imageUrl2, pic_config);

				viewHolder.iv_r_image.setTag(r_imagePath);
				viewHolder.iv_r_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent inte = new Intent(ReplyListActivity.this, BigPicActivity.class);
						inte.putExtra("imagePath1", r_imagePath);
						startActivity(inte);
						
					}
				});
			} else {
				viewHolder.iv_r_image.setTag("");
				viewHolder.iv_r_image.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's views, stored as the row's tag by getView.
	 */
	class ViewHolder {
		TextView tv_reply_content;
		TextView tv_reply_nickname;
		TextView tv_reply_time;

		TextView tv_addr;

		ImageView iv_c_head;
		ImageView iv_r_image;
	}
}
