/*
 * Stores and reads string values in Android SharedPreferences in private mode. The two-argument
 * helpers always use the BelvatixConstant.other_info file, while the four-argument save names its
 * own file.
 */
package com.belvatix.help.util;

import android.content.Context;

public class SharedPreferencesUtil {

	public static void saveSharedPreferences(Context context, String key, String value) {
		saveSharedPreferences(context, BelvatixConstant.other_info, key, value);
	}

	public static void saveSharedPreferences(Context context, String fileName, String key, String value) {
		// commit() writes the change to storage synchronously before returning, so a read straight
		// after a save sees the new value.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 读取默认文件中的值，没有时返回""
	 */
	public static String getFromSharedPreferences(Context context, String key) {
		return context.getSharedPreferences(BelvatixConstant.other_info, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void remove(Context context, String key) {
		context.getSharedPreferences(BelvatixConstant.other_info, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
