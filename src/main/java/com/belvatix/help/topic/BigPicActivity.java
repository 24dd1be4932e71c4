/*
 * Shows up to four server images in a swipeable full-screen pager and lets the user save the
 * current one as a JPEG. The init method builds one zoomable page per non-empty path extra and
 * loads the starting page. After that, each page selection loads that page's image and updates the
 * "n/total" counter. Loaded bitmaps are cached by page index, and the save button writes the
 * cached bitmap of the current page to external storage.
 */
package com.belvatix.help.topic;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.custom.TouchImageView;
import com.belvatix.help.util.DateFormatUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigPicActivity extends BaseActivity {
	private ViewPager imageViewPager;
	/**
	 * Filled in the same loop as iv_image_list, so index i in both lists is the same page;
	 * loadImage and the adapter rely on this parallel indexing.
	 */
	private List<View> pageViewList = new ArrayList<View>();// 页面图片容器
	private List<TouchImageView> iv_image_list = new ArrayList<TouchImageView>();// 页面图片集合
	private ImageView iv_exit;
	private ImageView iv_save;
	private TextView tv_idx;

	/**
	 * Keyed by page index and filled only when a load completes, so a page still loading, or one
	 * whose load failed, has no entry here.
	 */
	private Map<Integer, Bitmap> imageBitmapMap = new HashMap<Integer, Bitmap>();
	/**
	 * Updated by loadImage, so it follows the selected page; the save button uses it to pick the
	 * bitmap.
	 */
	private int currIdx = 0;

	private BitmapUtils loadBitmapUtils = new BitmapUtils(this);

	@Override
	protected void loadViewLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.big_pic);
	}

	@Override
	public void init() {
		imageViewPager = (ViewPager) findViewById(R.id.imageViewPages);
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		tv_idx = (TextView) findViewById(R.id.tv_idx);

		// Reads extras imagePath1 to imagePath4 and skips missing or empty ones, so the pages
		// close up the gaps: with only imagePath1 and imagePath3 set, they become pages 0 and 1.
		for (int i = 0; i < 4; i++) {
			String imagePath = intent.getStringExtra("imagePath" + (i + 1));
			if (imagePath != null && !imagePath.equals("")) {
				// 初始化viewPager的内容
				View view = getLayoutInflater().inflate(
						R.layout.gestureimage_pager, null);
				TouchImageView iv_image = (TouchImageView) view
						.findViewById(R.id.iv_big_pic);
				iv_image.setScreenWidth(BelvatixApp.screen_width);
				iv_image.setScreenHeight(BelvatixApp.screen_height);
				// The relative path is kept in the tag, and loadImage reads it back to build the
				// URL.
				iv_image.setTag(imagePath);
				iv_image_list.add(iv_image);
				pageViewList.add(view);
			}
		}
		// With no usable path, the activity shows a toast and closes without loading anything.
		if (iv_image_list.size() == 0) {
			BelvatixUtil.toastShortShow(context, "没有图片");
			finish();
			return;
		} else {
			// The counter is 1-based: idx 0 with three pages shows "1/3".
			int idx = intent.getIntExtra("idx", 0);
			tv_idx.setText((idx + 1) + "/" + pageViewList.size());
			currIdx = idx;
			loadImage(idx);

			BelvatixUtil.toastLongShow(context, "使用手势缩放、旋转图片");
		}
	}

	private void loadImage(final int idx) {
		currIdx = idx;
		// The URL is the server constant, then "/", then the tagged path.
		String imagePath = iv_image_list.get(idx).getTag().toString();
		String i_url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 + "/"
				+ (imagePath);
		loadBitmapUtils.display(iv_image_list.get(idx), i_url,
				new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// The bitmap is cached before display so the save button can write it
						// later.
						imageBitmapMap.put(idx, bitmap);
						iv_image_list.get(idx).setImageBitmap(bitmap);

						Matrix matrix = new Matrix();
						// 使图片居中
						int bw = bitmap.getWidth();
						int bh = bitmap.getHeight();
						// 计算出需要移动的距离
						int dx = (BelvatixApp.screen_width / 2) - (bw / 2);
						int dy = (BelvatixApp.screen_height / 2) - (bh / 2);
						matrix.setTranslate(dx, dy);
						iv_image_list.get(idx).setMatrix(matrix);
						iv_image_list.get(idx).invalidate();

					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
					}
				});

	}

	@Override
	protected void setAdapter() {
		// 初始化viewpage
		imageViewPager.setAdapter(new ViewPageAdapter());
		// Opens the pager at the index read from the intent in init.
		imageViewPager.setCurrentItem(currIdx);
	}

	@Override
	public void setListener() {
		imageViewPager.setOnPageChangeListener(new ViewPageChangeListener());
		iv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the current page has no cached bitmap yet, the save reports failure instead
				// of writing a file.
				Bitmap n_bitmap = imageBitmapMap.get(currIdx);
				if (n_bitmap == null) {
					BelvatixUtil.toastShortShow(context, "保存失败");
					return;
				} else {
					String path = DateFormatUtil.dateToString(new Date())
							+ ".jpg";
					// The file goes under DCIM/Camera on external storage, named from the current
					// date as formatted by DateFormatUtil, and mkdirs creates the folder if it is
					// missing.
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/DCIM/Camera/", path);
					file.getParentFile().mkdirs();

					BufferedOutputStream bos;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(
								file));
						// JPEG at quality 100, the highest setting.
						n_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
						bos.close();
					} catch (IOException e) {
						// On any IO error, a failure toast is shown and the toast with the saved
						// path is skipped.
						e.printStackTrace();
						BelvatixUtil.toastShortShow(context, "保存失败");
						return;
					}

					BelvatixUtil.toastLongShow(BigPicActivity.this, "保存路径:"
							+ file.getPath());
				}
			}
		});

	}

	/**
	 * 点击物理键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 填充ViewPage页面的适配器
	 */
	class ViewPageAdapter extends PagerAdapter {

		/**
		 * The view is removed from the pager but stays in pageViewList, so instantiateItem can add
		 * the same view, with its loaded image, back later.
		 */
		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(pageViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		/**
		 * 获取当前窗体界面数
		 */
		@Override
		public int getCount() {
			return pageViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup v, int position) {
			((ViewPager) v).addView(pageViewList.get(position), 0);
			// The page view itself is the key object, which isViewFromObject matches by identity.
			return pageViewList.get(position);
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
		}

	}

	/**
	 * 页卡切换监听
	 */
	class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Every selection calls loadImage again for that page, even if it was loaded before, and
		 * refreshes the counter.
		 */
		public void onPageSelected(int pos) {
			int idx = pos;
			loadImage(idx);
			tv_idx.setText((idx + 1) + "/" + pageViewList.size());
		}

	}

}
