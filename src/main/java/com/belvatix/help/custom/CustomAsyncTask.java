/*
 * Sends one form POST off the main thread and hands the reply, parsed from JSON into a map, to a
 * Handler when done. params[0] must be the url String and params[1] a Map of form fields. Any
 * failure becomes a map holding only the NET_FAILED error, so the map that is sent is never null.
 */
package com.belvatix.help.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;
import com.belvatix.help.util.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 参数为[url, Map参数]：以表单(UTF-8)POST到url，返回的JSON解析为map后发给handler
 */
public class CustomAsyncTask extends AsyncTask<Object, Integer, Map<String, Object>> {
	private static final String TAG = "CustomAsyncTask";
	private Context context;
	private Handler handler;

	public CustomAsyncTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		Map<String, Object> map = null;
		if (BelvatixUtil.isNetworkAvailable(context)) {
			try {
				// A wrong parameter type, an I/O error or any exception from parsing all end in
				// the catch below and leave map null.
				map = JSONUtils.parseJson(post((String) params[0], (Map<String, Object>) params[1]));
			} catch (Exception e) {
				Log.w(TAG, "请求失败：" + params[0], e);
			}
		}
		// 无网络、读写出错或返回无法解析
		if (map == null) {
			map = new HashMap<String, Object>();
			map.put(BelvatixConstant.ERR, BelvatixConstant.NET_FAILED);
		}
		return map;
	}

	private String post(String url, Map<String, Object> args) throws Exception {
		StringBuilder body = new StringBuilder();
		if (args != null) {
			for (Map.Entry<String, Object> e : args.entrySet()) {
				// Fields are joined with '&' and both key and value are encoded, so the value "a
				// b&c" goes out as a+b%26c; a null value is sent as an empty string.
				if (body.length() > 0) {
					body.append('&');
				}
				Object value = e.getValue();
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// An HTTP status of 400 or above makes getInputStream throw, so the server's error
			// reply is reported as a network failure.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Map<String, Object> map) {
		// onPostExecute runs on the main thread; without a handler the result is dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = map;
			handler.sendMessage(msg);
		}
	}
}
