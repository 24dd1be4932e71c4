package com.belvatix.help.base;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.belvatix.help.R;
import com.belvatix.help.util.AsyncTaskManager;

import java.util.Map;

/**
 * BaseFragment
 */
public abstract class BaseFragment extends Fragment {

	private final String TAG = "BaseFragment";

	protected ProgressDialog progressDialog;

	/**
	 * Unlike BaseActivity, a non-null empty text is shown as it is. Only null falls back to
	 * R.string.loading.
	 */
	private Handler showProgressDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A fragment detached before the message is handled has no activity to show it on.
			if (getActivity() == null)
				return;
			if ((!getActivity().isFinishing()) && (progressDialog == null))
				progressDialog = new ProgressDialog(getActivity());
			// A finishing activity gets no new dialog, so there is nothing to show.
			if (progressDialog == null)
				return;
			String text;
			if (msg.obj != null) {
				text = msg.obj.toString();
			}
			else {
				text = getString(R.string.loading);
			}
			progressDialog.setMessage(text);
			progressDialog.show();
		}
	};

	protected void showProgressDialog(String text) {
		if (text == null) {
			showProgressDialogHandler.sendEmptyMessage(0);
		}
		else {
			Message msg = new Message();
			msg.obj = text;
			showProgressDialogHandler.sendMessage(msg);
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * 获取服务端数据
	 * url为空时不进行任何操作
	 * @param url
	 * @param params
	 * @param handler
	 */
    protected void getDataFromServer(String url, Map<String, Object> params, Handler handler) {
		if(url == null) {
			Log.e(TAG,"url 为空");
			return;
		}
		Object [] myParams = new Object[2];
		myParams[0] = url;
		myParams[1] = params;

		// Passes the hosting activity as context, where BaseActivity passes the application
		// context.
		AsyncTaskManager.executeAsyncTask(getActivity(), handler, myParams);
	}

}
