/*
 * Converts between Date, epoch milliseconds and strings in the fixed yyyy-MM-dd HH:mm:ss form or
 * the compact yyyyMMddHHmmss form, and describes the gap between two such strings in words. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads. Parse failures
 * are rethrown as unchecked RuntimeExceptions that name the method.
 */
package com.belvatix.help.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
	public static long DateString2Long(String date) {
		// This pattern is all numeric, so the locale only fixes the formatter's symbols; the
		// device's default time zone applies.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				new Locale("english", "chinese"));
		try {
			return sdf.parse(date).getTime();
		} catch (ParseException e) {
			// Callers see no checked exception, so a malformed string surfaces at run time as a
			// RuntimeException wrapping the ParseException.
			throw new RuntimeException("DateFormatUtil:DateString2Long::"
					+ e.getMessage(), e);
		}
	}
	
	public static Date DateString2Date(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				new Locale("english", "chinese"));
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			throw new RuntimeException("DateFormatUtil:DateString2Date::"
					+ e.getMessage(), e);
		}
	}
	
	public static String long2DateString(Long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				new Locale("english", "chinese"));
		// The Long is unboxed here, so the argument must not be null.
		return sdf.format(new Date(date));
	}

	public static String Date2String(Date date){
		SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("english","chinese"));
		return dateFormat.format(date);
	} 
	
	public static String dateToString(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return simpleDateFormat.format(date);
	}
	
	public static long Date2Long(Date date){
		return date.getTime();
	}
	
	public static String getDateStringBy(String oldDateStr, String newDateStr) {
		String dateString="";
		Date oldDate=DateString2Date(oldDateStr);
		Date newDate=DateString2Date(newDateStr);
		// Whole seconds between the two times, truncated; minutes and hours are derived from it.
		// For example, 26 hours apart gives 1560 minutes and day 1, the yesterday word. 50 hours
		// gives day 2. 100 seconds gives minute 1 and a minutes phrase.
		long interval=(newDate.getTime()-oldDate.getTime())/1000;
		long minute=interval/60;
		long hour=minute/60;
		if(hour>=1){
			if(hour<24){
				dateString=hour+"小时前";
			}else{
				long day=minute/(60*24);
				if(day==1){
					dateString="昨天";
				}else if(day==2){
					dateString="前天";
				}else{
					dateString=day+"天前";
				}
			}
		}else{
			// Gaps under 3 seconds give the just-now word, and so does any negative gap where the
			// new time is earlier than the old.
			if(interval<3){
				dateString="刚刚";
			}else if(interval<60){
				dateString=interval+"秒前";
			}else{
				dateString=minute+"分钟前";
			}
		}
		return dateString;
	}
}
