/*
 * Gathers small static helpers that keep no state. They show alert dialogs with optional button
 * callbacks and check for blank strings, email addresses and mobile numbers. They also hide the
 * soft keyboard and turn a content or file Uri into a file path.
 */
package com.belvatix.help.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public class CommonUtil {

	/**
	 * Short form with fixed title and button labels; neither button runs any action of its own.
	 */
	public static void showInfoDialog(Context context,String message){
		showInfoDialog(context, message, "提示", "确定", null, "取消", null);
	}
	
	public static void showInfoDialog(Context context,String message,String titleStr,String positiveStr,DialogInterface.OnClickListener onPClickListener,String negativeStr,DialogInterface.OnClickListener onNClickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStr);
		builder.setMessage(message);
		// A null listener is replaced with one that does nothing, so each button still appears;
		// AlertDialog closes the dialog itself when a button is pressed.
		if(onPClickListener==null){
			onPClickListener=new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}
		if(onNClickListener==null){
			onNClickListener=new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}
		builder.setPositiveButton(positiveStr, onPClickListener);
		builder.setNegativeButton(negativeStr, onNClickListener);
		builder.create().show();
	}
	
	/**
	 * One-button form of the dialog above, with no negative button.
	 */
	public static void showInfoDialog(Context context,String message,String titleStr,String positiveStr,DialogInterface.OnClickListener onPClickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStr);
		builder.setMessage(message);
		if(onPClickListener==null){
			onPClickListener=new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}
		builder.setPositiveButton(positiveStr, onPClickListener);
		builder.create().show();
	}
	
	public static boolean isEmpty(String name){
		// Null, empty and whitespace-only strings all count as empty; " a " does not.
		return name == null || "".equals(name.trim());
	}
	
	/**
	 * @Description: 判断是否是正确的邮箱地址
	 * @param edt
	 */
	public static boolean isValidEmail(String edt) {
		String str = "[a-zA-Z0-9_\\.]{1,}@(([a-zA-Z0-9]-*){1,}\\.){1,3}[a-zA-Z\\-]{1,}";
		return Pattern.matches(str, edt);
	}
	
	/**
	 * @Description: 判断是否是正确的手机号码
	 * @param str
	 */
	public static boolean isValidMobiNumber(String str){
		// The whole string must be a 1 followed by exactly ten digits, so 11 digits in total; a
		// 10- or 12-digit number, or one starting with 2, fails.
		String regEx="^1\\d{10}$";
		return Pattern.matches(regEx, str);
	}
	
	/**
	 * 隐藏虚拟键盘
	 * @param context
	 * @param im
	 */
	public static void hideKeyboard(Activity context,InputMethodManager im){
		// Does nothing when there is no manager, the input method is inactive or no view has
		// focus, because the window token comes from the focused view.
		if(im!=null&&im.isActive()&&context.getCurrentFocus()!=null){
			im.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 获取路径
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getPath(Context context,Uri uri){
		String data=null;
		// content Uris are looked up through the resolver's DATA column and file Uris already
		// carry the path. Any other scheme, a null cursor or an empty cursor leaves the result
		// null.
		if("content".equalsIgnoreCase(uri.getScheme())){
			String[] projection={MediaColumns.DATA};
			Cursor cursor=context.getContentResolver().query(uri, projection, null, null, null);
			if(cursor!=null){
				try{
					int column_index=cursor.getColumnIndexOrThrow(MediaColumns.DATA);
					if(cursor.moveToFirst()){
						data=cursor.getString(column_index);
					}
				}finally{
					// Runs even when getColumnIndexOrThrow throws because the DATA column is
					// missing, so the cursor is always released.
					cursor.close();
				}
			}
		}else if("file".equalsIgnoreCase(uri.getScheme())){
			data=uri.getPath();
		}
		return data;
	}
}
