package com.belvatix.help.util;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JSONUtils {
	
	@SuppressWarnings("unchecked")
	public static Map<String,Object> parseJson(String msg) {
		if(msg==null||msg.length()==0){
			return null;
		}
		Map<String,Object> map = new HashMap<String, Object>();
		JSONObject json = JSONObject.parseObject(msg);
		map = JSONObject.toJavaObject(json, Map.class);
		return map;
	}
}
