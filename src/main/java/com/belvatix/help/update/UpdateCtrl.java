/*
 * Checks the server for a newer build and installs it. checkUpdateInfo sends the installed
 * versionCode; checkHandler compares the reply, builds the download address and asks the user;
 * download streams the package to the app's external files directory on a plain thread and reports
 * through downHandler, which moves the bar, then opens the installer or offers a retry. Both
 * handlers belong to the thread that builds this object.
 */
package com.belvatix.help.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.belvatix.help.R;
import com.belvatix.help.util.AsyncTaskManager;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新：检查服务器上的最新版本，下载并安装
 */
public class UpdateCtrl {

	private static final int DOWN_PROGRESS = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;

	private Activity activity;
	private int flag;// 1：用户手动检查
	private String apkUrl;
	private File apkFile;
	private ProgressDialog downloadDialog;

	public UpdateCtrl(Activity activity) {
		this.activity = activity;
	}

	public void checkUpdateInfo(int flag) {
		this.flag = flag;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("versionCode", getVersionCode());
		AsyncTaskManager.executeAsyncTask(activity, checkHandler,
				BelvatixConstant.SERVER_HOST_PORT_PROJECT + "/client/check_version.htm", params);
	}

	@SuppressWarnings("deprecation")
	private int getVersionCode() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the lookup fails, so any server version above 0 counts as newer.
			return 0;
		}
	}

	private Handler checkHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// Any error code ends the check; only a manual check (flag 1) tells the user.
			if (BelvatixUtil.checkMapErr(map) != 0) {
				if (flag == 1) {
					BelvatixUtil.toastShortShow(activity, "网络连接失败");
				}
				return;
			}
			if (Integer.parseInt(map.get("versionCode").toString()) <= getVersionCode()) {
				if (flag == 1) {
					BelvatixUtil.toastShortShow(activity, "已是最新版本");
				}
				return;
			}
			String path = map.get("apkUrl").toString();
			// Absolute addresses are kept; a relative path is joined to the server base with
			// exactly one slash, so "files/a.apk" and "/files/a.apk" both become base +
			// "/files/a.apk".
			apkUrl = path.startsWith("http") ? path
					: BelvatixConstant.SERVER_HOST_PORT_PROJECT + (path.startsWith("/") ? "" : "/") + path;
			new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.dialog_update_title))
					.setMessage("发现新版本" + map.get("versionName") + "，是否下载更新？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download();
						}
					})
					.setNegativeButton(activity.getString(R.string.dialog_update_btnnext), null).show();
		}
	};

	/**
	 * 后台下载安装包，进度显示在对话框中
	 */
	private void download() {
		downloadDialog = new ProgressDialog(activity);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMessage(activity.getString(R.string.dialog_downloading_msg));
		// Not cancelable, so the dialog stays until downHandler dismisses it on finish or failure.
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(100);
		downloadDialog.show();
		// Every download, retries included, writes over this same file.
		apkFile = new File(activity.getExternalFilesDir(null), "belvatix_update.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// A non-200 reply becomes an IOException so it takes the same failure path as
					// a broken stream.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// -1 when the server sends no length; then no progress messages go out and the
					// bar stays at 0.
					int length = conn.getContentLength();
					// Both streams close when this block ends, before DOWN_OVER is sent, so the
					// installer gets the complete file.
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
						byte[] buf = new byte[8192];
						int count = 0, n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							count += n;
							if (length > 0) {
								// The long multiply keeps count*100 from overflowing int on large
								// files: 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
								// 60,000,000 = 50.
								downHandler.obtainMessage(DOWN_PROGRESS, (int) (count * 100L / length), 0).sendToTarget();
							}
						}
					}
					downHandler.sendEmptyMessage(DOWN_OVER);
				} catch (IOException e) {
					downHandler.sendEmptyMessage(DOWN_FAILED);
				}
			}
		}.start();
	}

	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress updates keep the dialog open; the finish and failure messages close it
			// first.
			if (msg.what == DOWN_PROGRESS) {
				downloadDialog.setProgress(msg.arg1);
				return;
			}
			downloadDialog.dismiss();
			if (msg.what == DOWN_OVER) {
				Intent inte = new Intent(Intent.ACTION_VIEW);
				inte.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(inte);
			} else {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.dialog_error_title))
						.setMessage(activity.getString(R.string.dialog_downfailed_msg))
						.setPositiveButton(activity.getString(R.string.dialog_downfailed_btndown), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A retry runs the whole download again with a new dialog.
								download();
							}
						})
						.setNegativeButton(activity.getString(R.string.dialog_downfailed_btnnext), null).show();
			}
		}
	};
}
