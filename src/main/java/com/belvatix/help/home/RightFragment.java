/*
 * Settings panel with a user-center entry, sound and vibration switches, and a clear-cache action.
 * The user-center entry opens the user center when a non-empty value is stored under "U_l_n";
 * otherwise it shows a toast and opens login. Each switch updates a BelvatixApp flag at once and
 * saves it as a "true"/"false" string in the set_file preferences. Clearing cache asks for
 * confirmation first, then empties the cache folder and deletes two WebView databases.
 */
package com.belvatix.help.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.belvatix.help.R;
import com.belvatix.help.user.LoginActivity;
import com.belvatix.help.user.UserCenterActivity;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.io.File;

public class RightFragment extends Fragment {

	private CheckBox cbx_sound,cbx_vb;
	RelativeLayout rl_user_center,rl_clear_history;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.right_steup, null);
		
		rl_user_center = (RelativeLayout) view.findViewById(R.id.rl_user_center);
		rl_clear_history = (RelativeLayout) view.findViewById(R.id.rl_clear_history);
		cbx_sound = (CheckBox) view.findViewById(R.id.cbx_sound);
		cbx_vb = (CheckBox) view.findViewById(R.id.cbx_vb);
		
		// The switches are set before setListener registers the listeners, so restoring the saved
		// state triggers no save.
		cbx_sound.setChecked(BelvatixApp.scanSound);
		cbx_vb.setChecked(BelvatixApp.scanVibrator);
		
		setListener();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void setListener() {
		
		rl_user_center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				// Any non-empty stored value counts as being logged in.
				if (!SharedPreferencesUtil.getFromSharedPreferences(getActivity(), "U_l_n").equals("")) {
					
					Intent inte = new Intent(getActivity(), UserCenterActivity.class);
					startActivity(inte);

				} else {
					
					BelvatixUtil.toastShortShow(getActivity(), "请登录");
					Intent inte = new Intent(getActivity(), LoginActivity.class);
					startActivity(inte);
				}
				
			}
		});
		
		
		
		cbx_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The in-memory flag changes first, so scanning uses the new setting without
				// rereading preferences.
				BelvatixApp.scanSound = isChecked;
				SharedPreferencesUtil.saveSharedPreferences(getActivity(),
						BelvatixConstant.set_file, "scan_sound", isChecked + "");
			}
		});

		cbx_vb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				BelvatixApp.scanVibrator = isChecked;
				// Saved under the same file as the sound switch, using the key held in
				// BelvatixConstant.
				SharedPreferencesUtil.saveSharedPreferences(getActivity(),
						BelvatixConstant.set_file, BelvatixConstant.key_scan_vibrator, isChecked + "");
			}
		});

		rl_clear_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing is deleted unless the positive button is pressed; the negative button's
				// listener does nothing.
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("确定清除缓存吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Empties the app's cache folder (WebView's cache, loaded
										// images), subfolders included; the folder itself stays.
										File file = getActivity().getCacheDir();
										if (file != null && file.exists()
												&& file.isDirectory()) {
											for (File item : file.listFiles()) {
												deleteAll(item);
											}
										}
										// Context.deleteDatabase returns false when a database
										// does not exist, and that result is ignored here.
										getActivity().deleteDatabase(
												"webview.db");
										getActivity().deleteDatabase(
												"webviewCache.db");

										BelvatixUtil.toastLongShow(
												getActivity(), "清除成功");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			}
		});

	}

	/** Deletes a file, or a folder with all that it holds. */
	private static void deleteAll(File file) {
		// listFiles returns null for a plain file, which ends the recursion, so a folder's
		// children are always deleted before the folder itself.
		File[] items = file.listFiles();
		if (items != null) {
			for (File item : items) {
				deleteAll(item);
			}
		}
		// A failed delete is not reported; a folder that kept some child stays in place.
		file.delete();
	}
}
