/*
 * Collects shared values: request codes for camera captures and scan results, and the NET_FAILED
 * and ERR values that reply handlers check. It also holds preference file and key names, scan
 * extra names, the external storage path, and the three server bases that endpoint paths are
 * appended to. Several are non-final statics, so code can reassign them at run time.
 */
package com.belvatix.help.util;

import android.os.Environment;

public class BelvatixConstant {

	public static final int IV1_CAPTURE_IMAGE = 3; // 照相机的标志

	public static final int IV2_CAPTURE_IMAGE = 4; // 照相机的标志
	public static final int IV3_CAPTURE_IMAGE = 5; // 照相机的标志
	public static final int IV4_CAPTURE_IMAGE = 6; // 照相机的标志

	public static final int SCAN_RESULT = 1;
	/**
	 * Reply handlers compare the "err" value in a reply map with this to tell a failed connection
	 * apart from a server error code.
	 */
	public static final int NET_FAILED=-1;
	
	public static final int NO_INFO=5;
	public static boolean hasSurface;
	
	//设置文件参数
	public static String set_file="sf";
	public static String other_info="other_info";
	
	public static String SCAN_TYPE="scan_type";
	public static String BARCODE="barcode";
	public static String QRCODE="qrcode";
	public static String SCAN_RESULT_FORMAT="scan_result_format";
	public static String SCAN_RESULT_TEXT="scan_result_text";
	public static String SCAN_RESULT_BITMAP="scan_result_bitmap";
	
	//key值
	public static final String key_scan_sound="scan_sound";
	public static final String key_scan_vibrator="scan_vibrator";
	
	/**
	 * Preference keys for the logged-in user. The nickname screen writes U_n_n, and a successful
	 * password change removes U_i_d, U_l_n and U_n_n.
	 */
	public static final String U_i_d="U_i_d";
	public static final String U_l_n="U_l_n";
	public static final String U_n_n="U_n_n";
	public static final String U_h_i="U_h_i";
	public static final String U_p_d="U_p_d";

	public static final String HTML_URL="html_url";//webview的地址
	
	/**
	 * Evaluated once, when the class is first loaded, and kept from then on.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.getPath();
	
	public static final String ERR="err";
	
	/**
	 * Paths such as /client/update_info.htm are appended directly, so this base has no trailing
	 * slash.
	 */
	public static String SERVER_HOST_PORT_PROJECT_2="http://service-b.example";
	public static String SERVER_HOST_PORT_PROJECT_1="http://service-a.example";
	public static String SERVER_HOST_PORT_PROJECT="http://service-main.example";
}
