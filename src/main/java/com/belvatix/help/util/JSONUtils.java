/*
 * Parses a JSON object string into a Map with fastjson and returns null for a null or empty
 * string.
 */
package com.belvatix.help.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class JSONUtils {
	
	@SuppressWarnings("unchecked")
	public static Map<String,Object> parseJson(String msg) {
		if(msg==null||msg.length()==0){
			return null;
		}
		JSONObject json = JSONObject.parseObject(msg);
		return JSONObject.toJavaObject(json, Map.class);
	}
}
