// Stand-in for xUtils' BitmapUtils (xUtils is on no registry here): downloads an image (HTTP GET)
// and decodes it in the background, then shows it in a view or reports it, on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each image with a plain HTTP GET on a shared three-thread pool and reports the decoded
 * bitmap, or the failure drawable, on the main thread; unlike xUtils, it keeps no memory or disk
 * cache and ignores the context, so every display fetches again.
 */
public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The uri each view was last asked to show: a recycled list row ignores an older request. */
	private final Map<View, String> viewUris = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView container, final String uri, final BitmapDisplayConfig config) {
		viewUris.put(container, uri);
		container.setImageDrawable(config.getLoadingDrawable());
		load(uri, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView view, String u, Bitmap bitmap, BitmapDisplayConfig c,
					BitmapLoadFrom from) {
				if (uri.equals(viewUris.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadFailed(ImageView view, String u, Drawable failedDrawable) {
				if (uri.equals(viewUris.get(view))) {
					view.setImageDrawable(failedDrawable);
				}
			}
		}, container, config);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		load(uri, callBack, container, new BitmapDisplayConfig());
	}

	private <T extends View> void load(final String uri, final BitmapLoadCallBack<T> callBack, final T container,
			final BitmapDisplayConfig config) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap decoded = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					InputStream in = conn.getInputStream();
					decoded = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.w("BitmapUtils", "load failed: " + uri, e);
				}
				final Bitmap bitmap = decoded;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}
}
