// Stand-in for the Baidu push SDK's PushManager (the SDK is not available here): startWork only
// logs that the push service was started with that key; no messages ever arrive.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "push service started, key " + apiKey + ", type " + loginType);
	}
}
