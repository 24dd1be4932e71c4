/*
 * Reads one meta-data entry of this app's manifest as text, or null when it is absent or the
 * package lookup fails.
 */
package com.belvatix.help.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class PushMessageUtils {

	/**
	 * 应用清单中<meta-data>的值，没有时为null
	 */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Entries may be numbers or booleans; toString turns any of them into text, and a
			// missing bundle or key gives null.
			Object value = ai.metaData == null ? null : ai.metaData.get(name);
			return value == null ? null : value.toString();
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
