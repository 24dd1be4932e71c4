/*
 * Turns a stored yyyy-MM-dd HH:mm:ss timestamp into a phrase relative to now, and formats a given
 * or current Date with a pattern the caller supplies.
 */
package com.belvatix.help.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateExtUtils {
	/**
	 * @description  将时间字符串转为相对当前时间的描述
	 * @param dateString
	 * @return
	 */
	public static String getScanDateString(String dateString){
		// null is returned as is; a string that doesn't parse makes DateString2Long throw.
		if(dateString!=null){
			long date=DateFormatUtil.DateString2Long(dateString);
			long nowDate=System.currentTimeMillis();
			long interval=nowDate-date;
			// Bands work on elapsed milliseconds, with 30-day months and 360-day years. For
			// example, 90 minutes is 5400000 ms, which falls in the hour band and gives 1 plus the
			// hours suffix. A future time gives a negative interval, matches no band and returns
			// the input string unchanged.
			if(interval<=30*1000&&interval>=0){
				dateString="刚刚";
			}else if(interval>30*1000&&interval<=60*1000){
				dateString=(interval/1000)+"秒前";
			}else	if(interval>60*1000&&interval<=60*60*1000){
				dateString=(interval/(60*1000))+"分钟前";
			}else if(interval>60*60*1000&&interval<=1000*60*60*24){
				dateString=(interval/(60*60*1000))+"小时前";
			}else if(interval>60*60*1000*24&&interval<=1000L*60*60*24*30){
				dateString=(interval/(60*60*1000*24))+"天前";
			}else if(interval>60L*60*1000*24*30&&interval<=1000L*60*60*24*30*12){
				dateString=(interval/(60L*60*1000*24*30))+"月前";
			}else if(interval>60L*60*1000*24*30*12){
				dateString=(interval/(60L*60*1000*24*30*12))+"年前";
			}
		}
		return dateString;
	}
	
	/**
	 * Patterns for the convert methods: date only, and date with 24-hour time.
	 */
	public static String pattern_1="yyyy-MM-dd";
	public static String pattern_2="yyyy-MM-dd HH:mm:ss";
	
	/**
	 * @description  将日期转为字符串
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String convertDateToString(Date date,String pattern) {
		String str = "";
		// A null date yields an empty string rather than an exception.
		if (date == null) {
			return str;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		str = sdf.format(date);
		return str;
	}
	
	/**
	 * @description  将当前日期转为字符串
	 * @param pattern
	 * @return
	 */
	public static String convertNowDateToString(String pattern) {
		Date date=new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
}
