/*
 * Hosts the app's bottom menu of five buttons above one fragment container. Buttons 1, 2 and 4
 * swap the home, history and ranking fragments into the container through changeFragment, which
 * pushes each swap onto the back stack. Button 3 opens the scanner and button 5 opens the more
 * screen, and neither changes the container. changeRes keeps exactly one tab highlighted, and a
 * back-stack listener re-derives fragmentFlag and the highlight from whatever fragment Back leaves
 * in the container. loadMenu must run before any changeRes call, because changeRes reads the
 * buttons and drawables that loadMenu assigns.
 */
package com.belvatix.help.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseFragment;
import com.belvatix.help.more.MoreActivity;
import com.belvatix.help.rank.RankingFragment;
import com.belvatix.help.scan.CaptureActivity;
import com.belvatix.help.util.BelvatixConstant;

public class MainFragment extends BaseFragment {
	
	/**
	 * Menu buttons in left-to-right id order; every changeRes case writes all five, so each must
	 * be found in main_fragment.
	 */
	protected Button btn_1,btn_2,btn_3,btn_4,btn_5;
	
	//三个Fragment
	private HomeFragment homeFragment;
	private RankingFragment rankingFragment;
	private HistoryRecordFragment historyRecordFragment;
	/**
	 * Holds 1 for home, 2 for history and 4 for ranking; the scan and more buttons leave it
	 * unchanged since they open activities.
	 */
	private int fragmentFlag = 1;
	
	
	/**
	 * Plain top icons, shown on every button that is not highlighted.
	 */
	protected Drawable drawableTop_1,drawableTop_2,drawableTop_3,drawableTop_4,drawableTop_5;	
	/**
	 * The "dj" variants, which changeRes shows only on the highlighted button.
	 */
	protected Drawable drawableTop_dj_1,drawableTop_dj_2,drawableTop_dj_3,drawableTop_dj_4,drawableTop_dj_5;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	}
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		
		View mView = inflater.inflate(R.layout.main_fragment, null);
		
		// Assigns the buttons, icons and listeners, so the highlight and clicks work before any
		// fragment is shown.
		init(mView);
		
		//初始化Fragment 并且默认选择第一个fragment。
		homeFragment = new HomeFragment();
		rankingFragment = new RankingFragment();
		historyRecordFragment = new HistoryRecordFragment();
		// The first fragment is added without addToBackStack, so Back cannot pop it and leave the
		// container empty. It is added only when the container is empty: a recreated view finds the
		// fragments the manager restored already in place.
		if (this.getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			this.getFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).commit();
		}
		
		return mView;

	}
	
	public void init(View mView) {
				
		loadMenu(mView);
		
	}
	
	
	private void loadMenu(View mView) {
		
		btn_1 = (Button) mView.findViewById(R.id.btn_1);
		btn_2 = (Button) mView.findViewById(R.id.btn_2);
		btn_3 = (Button) mView.findViewById(R.id.btn_3);
		btn_4 = (Button) mView.findViewById(R.id.btn_4);
		btn_5 = (Button) mView.findViewById(R.id.btn_5);
		
		//底部菜单
		drawableTop_1 = getResources().getDrawable(R.drawable.index);
		// Icons are loaded in plain/highlighted pairs per button, and all must be loaded before
		// the first changeRes call below, or it would set null icons.
		drawableTop_dj_1 = getResources().getDrawable(R.drawable.index_xz);
		drawableTop_2 = getResources().getDrawable(R.drawable.history);
		drawableTop_dj_2 = getResources().getDrawable(R.drawable.history_xz);
		drawableTop_3 = getResources().getDrawable(R.drawable.ewm);
		drawableTop_dj_3 = getResources().getDrawable(R.drawable.ewm_xz);
		drawableTop_4 = getResources().getDrawable(R.drawable.red);
		drawableTop_dj_4 = getResources().getDrawable(R.drawable.red_dj);
		drawableTop_5 = getResources().getDrawable(R.drawable.gengduo);
		drawableTop_dj_5 = getResources().getDrawable(R.drawable.gengduo_xz);

		// Starts with the home tab highlighted, matching fragmentFlag 1 and the home fragment
		// added in onCreateView.
		changeRes(R.id.btn_1);
		
		btn_1.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				fragmentFlag = 1;
				// A fresh HomeFragment on each tap, so the home screen restarts instead of reusing
				// the earlier instance.
				homeFragment = new HomeFragment();		
				changeFragment(homeFragment);				
				changeRes(v.getId());
				
			}
		});
		

		btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				fragmentFlag = 2;
				// Reuses the single history instance created in onCreateView.
				changeFragment(historyRecordFragment);
				changeRes(v.getId());
				
			}
		});
		
		btn_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Leaves fragmentFlag and the highlight as they are, since no fragment swap
				// happens.
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// CaptureActivity receives BelvatixConstant.QRCODE under the SCAN_TYPE extra.
				intent.putExtra(BelvatixConstant.SCAN_TYPE, BelvatixConstant.QRCODE);
				startActivity(intent);
				
			}
		});
		
		btn_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentFlag = 4;
				// Reuses the single ranking instance created in onCreateView.
				changeFragment(rankingFragment);
				changeRes(v.getId());
				
			}
		});
		

		btn_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Like the scan button, this only starts an activity and does not touch the
				// highlight.
				Intent intent = new Intent(getActivity(), MoreActivity.class);
				startActivity(intent);
				
			}
		});

		// Back pops the last switch: the highlight and fragmentFlag follow the fragment now shown.
		this.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// Example: after tapping history, pressing Back pops that swap, shown becomes the
				// home fragment, fragmentFlag becomes 1 and btn_1 is highlighted again.
				Fragment shown = getFragmentManager().findFragmentById(R.id.fragment_container);
				// Any other fragment, or an empty container (null), maps to 1, the home tab.
				fragmentFlag = shown instanceof HistoryRecordFragment ? 2 : shown instanceof RankingFragment ? 4 : 1;
				changeRes(fragmentFlag == 2 ? R.id.btn_2 : fragmentFlag == 4 ? R.id.btn_4 : R.id.btn_1);
			}
		});
		
	}
	
	/**
	 * Each call adds one back-stack entry, so tapping the same tab twice adds two, and Back has to
	 * be pressed twice to undo them.
	 */
	public void changeFragment(Fragment fragment) {
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.fragment_container, fragment);
		// The entry has no name, so it can only be popped in order, one entry per Back.
		transaction.addToBackStack(null);
		// commit only schedules the swap; the callers' changeRes runs right away, before the new
		// fragment is in place.
		transaction.commit();
	}
	
	
	/**
	 * Highlights the button with the given id by giving it menu_color2 text and its "dj" icon, and
	 * resets the other four to menu_color1 and their plain icons.
	 */
	private void changeRes(int id) {
		switch (id) {
		case R.id.btn_1:
			btn_1.setTextColor(getResources().getColor(R.drawable.menu_color2));
			btn_2.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_3.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_4.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_5.setTextColor(getResources().getColor(R.drawable.menu_color1));
			
			btn_1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_dj_1,null, null);
			btn_2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_2,null, null);
			btn_3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_3,null, null);
			btn_4.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_4,null, null);
			btn_5.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_5,null, null);
			break;
			
		case R.id.btn_2:
			btn_1.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_2.setTextColor(getResources().getColor(R.drawable.menu_color2));
			btn_3.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_4.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_5.setTextColor(getResources().getColor(R.drawable.menu_color1));
			
			btn_1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_1,null, null);
			btn_2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_dj_2,null, null);
			btn_3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_3,null, null);
			btn_4.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_4,null, null);
			btn_5.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_5,null, null);
			break;
			
		case R.id.btn_3:
			btn_1.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_2.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_3.setTextColor(getResources().getColor(R.drawable.menu_color2));
			btn_4.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_5.setTextColor(getResources().getColor(R.drawable.menu_color1));
			
			btn_1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_1,null, null);
			btn_2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_2,null, null);
			btn_3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_dj_3,null, null);
			btn_4.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_4,null, null);
			btn_5.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_5,null, null);
			break;
		case R.id.btn_4:
			btn_1.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_2.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_3.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_4.setTextColor(getResources().getColor(R.drawable.menu_color2));
			btn_5.setTextColor(getResources().getColor(R.drawable.menu_color1));
			
			btn_1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_1,null, null);
			btn_2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_2,null, null);
			btn_3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_3,null, null);
			btn_4.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_dj_4,null, null);
			btn_5.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_5,null, null);
			break;
		case R.id.btn_5:
			btn_1.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_2.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_3.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_4.setTextColor(getResources().getColor(R.drawable.menu_color1));
			btn_5.setTextColor(getResources().getColor(R.drawable.menu_color2));
			
			btn_1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_1,null, null);
			btn_2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_2,null, null);
			btn_3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_3,null, null);
			btn_4.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_4,null, null);
			btn_5.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop_dj_5,null, null);
			break;
			
		// An id that is not one of the five buttons leaves every button as it is.
		default:
			break;
		}
	}
	

}
