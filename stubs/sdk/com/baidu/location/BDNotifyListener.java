// Stand-in for the Baidu location SDK's BDNotifyListener (the SDK is not available here).
package com.baidu.location;

public abstract class BDNotifyListener {
	public abstract void onNotify(BDLocation location, float distance);
}
