/*
 * Holds process-wide mutable state in public static fields, so every part of the app reads and
 * writes the same values. These include screen metrics, the device id, the scan sound and
 * vibration flags, and one shared location object. It also holds the list of activities that
 * screens add themselves to, plus in-memory maps for recommendation lists, strings and images and
 * for bitmaps keyed by string.
 */
package com.belvatix.help.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.belvatix.help.MyLocation;
import com.belvatix.help.bo.RecommendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BelvatixApp {
	public static int screen_width;
	public static int screen_height;
	public static float density;
	
	public static String deviceId;
	public static boolean isUpdate=true;
	
	/**
	 * The nickname and password screens each add themselves here in init.
	 */
	public static List<Activity> contextList=new ArrayList<Activity>();
	
	public static boolean scanSound=true;
	public static boolean scanVibrator=false;
	
	public static MyLocation myLocation=new MyLocation();
	
	public static Map<String,List<RecommendInfo>> recommendListMap=new HashMap<String, List<RecommendInfo>>();
	public static Map<Integer,String[]> recommendCacheMap=new HashMap<Integer, String[]>();
	public static Map<Integer,Drawable> recommendImageMap=new HashMap<Integer, Drawable>();
	
	public static Map<String,Bitmap> imageMap=new HashMap<String, Bitmap>();
	
}
