/*
 * Exercises MainActivity's home page and bottom menu under Robolectric. The app's static state in
 * BelvatixApp is reset before each test because it outlives single tests. The home helper waits
 * until the fragment container holds a HomeFragment with its views built. open clicks a view and
 * returns the intent the activity then started. The tests cover page swapping and the menu
 * highlight, the server-filled tiles and ad pager, offline behaviour, city picking, the settings
 * panel with its saved sound and vibration switches and cache clearing, and the web page screen.
 */
package com.belvatix.help.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.MyLocation;
import com.belvatix.help.R;
import com.belvatix.help.city.CityListActivity;
import com.belvatix.help.common.HotspotInfoActivity;
import com.belvatix.help.common.WebViewActivity;
import com.belvatix.help.more.MoreActivity;
import com.belvatix.help.pro.SearchBusiProductActivity;
import com.belvatix.help.rank.RankingFragment;
import com.belvatix.help.scan.CaptureActivity;
import com.belvatix.help.topic.TopicListActivity;
import com.belvatix.help.user.LoginActivity;
import com.belvatix.help.user.UserCenterActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class HomeScreenTest extends AppTestBase {

	private MainActivity main;

	@Before
	public void resetApp() {
		// These statics keep values from earlier tests in the same run. Sound on and vibration off
		// is the starting point that the toggle test flips.
		BelvatixApp.recommendListMap.clear();
		BelvatixApp.recommendImageMap.clear();
		BelvatixApp.contextList.clear();
		BelvatixApp.myLocation = new MyLocation();
		BelvatixApp.scanSound = true;
		BelvatixApp.scanVibrator = false;
	}

	static HomeFragment home(MainActivity main) {
		Fragment[] f = new Fragment[1];
		// Waits until the container holds a HomeFragment whose view already has the city text,
		// then returns it. AppStartTest reuses this helper.
		waitUntil(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) instanceof HomeFragment
				&& f[0].getView().findViewById(R.id.tv_address) != null);
		return (HomeFragment) f[0];
	}

	private View homeView(int id) {
		return home(main).getView().findViewById(id);
	}

	private void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the view and returns the screen it opened. */
	private Intent open(View v) {
		// assertNotNull makes a click that starts no screen fail here rather than at a later, less
		// clear step.
		v.performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	private void assertOpens(Class<?> screen, Intent i) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
	}

	@Test
	public void bottomMenuSwapsPagesAndMovesHighlight() {
		startMain();
		MainFragment menu = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
		// Both colours come from resources. They must differ, or the highlight checks below would
		// prove nothing.
		int normal = main.getResources().getColor(R.drawable.menu_color1);
		int chosen = main.getResources().getColor(R.drawable.menu_color2);
		assertTrue(normal != chosen);

		menu.btn_2.performClick();
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryRecordFragment);
		assertEquals(chosen, menu.btn_2.getCurrentTextColor());
		assertEquals(normal, menu.btn_1.getCurrentTextColor());
		// The top drawables are compared by identity because the menu fragment keeps one Drawable
		// object per button state, named drawableTop_ and drawableTop_dj_.
		assertTrue(menu.btn_2.getCompoundDrawables()[1] == menu.drawableTop_dj_2);
		assertTrue(menu.btn_1.getCompoundDrawables()[1] == menu.drawableTop_1);

		menu.btn_4.performClick();
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RankingFragment);
		assertEquals(chosen, menu.btn_4.getCurrentTextColor());
		assertEquals(normal, menu.btn_2.getCurrentTextColor());
		assertTrue(menu.btn_4.getCompoundDrawables()[1] == menu.drawableTop_dj_4);

		menu.btn_1.performClick();
		home(main);
		assertEquals(chosen, menu.btn_1.getCurrentTextColor());
		assertTrue(menu.btn_1.getCompoundDrawables()[1] == menu.drawableTop_dj_1);

		// The scan button opens the QR scanner instead of swapping pages, so the home highlight
		// stays. The last button opens MoreActivity.
		Intent scan = open(menu.btn_3);
		assertOpens(CaptureActivity.class, scan);
		assertEquals(BelvatixConstant.QRCODE, scan.getStringExtra(BelvatixConstant.SCAN_TYPE));
		assertEquals(chosen, menu.btn_1.getCurrentTextColor());
		assertOpens(MoreActivity.class, open(menu.btn_5));
	}

	@Test
	public void backMovesTheHighlightAndRecreatingAddsNoSecondPage() {
		// The controller is kept so the same activity can be recreated at the end.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		MainFragment menu = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
		int chosen = main.getResources().getColor(R.drawable.menu_color2);
		menu.btn_2.performClick();
		// Two swaps stack home, history and ranking, which the two backs below unwind.
		menu.btn_4.performClick();
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RankingFragment);
		// Each back returns one page, and the highlight follows: history is chosen again and
		// ranking's normal drawable comes back.
		main.onBackPressed();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryRecordFragment);
		assertEquals(chosen, menu.btn_2.getCurrentTextColor());
		assertTrue(menu.btn_4.getCompoundDrawables()[1] == menu.drawableTop_4);
		main.onBackPressed();
		assertEquals(chosen, menu.btn_1.getCurrentTextColor());

		// After recreation the container holding a single child shows that MainActivity does not
		// add a second home page over the restored one.
		main = c.recreate().get();
		home(main);
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void homeFillsFromServerAndOpensItsScreens() {
		startMain();
		// The last tile's tag and the visible ad strip both come from server replies, so the test
		// waits for both.
		waitUntil(() -> homeView(R.id.lay_tj5).getTag() != null && homeView(R.id.ll_child_page).getVisibility() == View.VISIBLE);

		Intent tile = open(homeView(R.id.lay_tj5));
		assertOpens(WebViewActivity.class, tile);
		// The tile's tag is the bare path, and the click prefixes SERVER_HOST_PORT_PROJECT_1 to
		// it.
		assertEquals(BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/rec/rm5.html", tile.getStringExtra("html_url"));
		assertEquals("详细内容", tile.getStringExtra("name"));

		View ads = homeView(R.id.childViewPager);
		// The pager opens an ad from a touch sequence, so a down and an up at one point, 50 ms
		// apart, are sent as a tap.
		long t = SystemClock.uptimeMillis();
		ads.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ads.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertOpens(WebViewActivity.class, ad);
		assertEquals(BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 + "/rec/adv1.html", ad.getStringExtra("html_url"));

		assertOpens(SearchBusiProductActivity.class, open(homeView(R.id.et_search)));
		assertOpens(TopicListActivity.class, open(homeView(R.id.ll_hudong)));
		assertOpens(HotspotInfoActivity.class, open(homeView(R.id.ll_shehuiredian)));
		assertEquals("扫码", ((Button) homeView(R.id.btn_scan)).getText().toString());
		// Both the compare entry and the home scan button open the barcode scanner, unlike the
		// bottom menu's QR scan.
		for (int id : new int[] { R.id.ll_bijia, R.id.btn_scan }) {
			Intent scan = open(homeView(id));
			assertOpens(CaptureActivity.class, scan);
			assertEquals(BelvatixConstant.BARCODE, scan.getStringExtra(BelvatixConstant.SCAN_TYPE));
		}
	}

	@Test
	public void adsLoadOnceAndStopAdvancingOnceTheHomeViewIsGone() throws Exception {
		// Runs AsyncTasks inline on the calling thread, so all replies are handled during setup
		// and the pager position is settled before it is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		startMain();
		ViewPager ads = (ViewPager) homeView(R.id.childViewPager);
		// every reply is in: the 3 ads were filled once, so the pager starts at 3 * 40
		assertEquals(120, ads.getCurrentItem());
		((MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_frame)).btn_2.performClick();
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryRecordFragment);
		// Read after the home page is replaced. If anything still advanced the pager, the 4.5 s
		// real-time wait plus a looper idle would move it, so the item must stay put.
		int at = ads.getCurrentItem();
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(at, ads.getCurrentItem());
	}

	@Test
	public void offlineHomeHidesAdsAndRefusesCompare() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is set before MainActivity starts, so the home page comes up offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		startMain();
		assertEquals(View.GONE, homeView(R.id.ll_child_page).getVisibility());
		// Offline, compare answers with a toast and starts no screen.
		homeView(R.id.ll_bijia).performClick();
		assertEquals("您好，网络连接失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cityShowsLocationAndThePickedCity() {
		// Set before startup so the home page fills the city text from the location.
		BelvatixApp.myLocation.setCity("杭州市");
		startMain();
		TextView address = (TextView) homeView(R.id.tv_address);
		assertEquals("杭州市", address.getText().toString());

		address.performClick();
		// The city picker is started for a result. Its intent is kept to hand the result back
		// below.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertOpens(CityListActivity.class, pick);
		CityListActivity city = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
		// Picks row 1. The expected city is read back from the picker's result rather than written
		// into the test.
		shadowOf((ListView) city.findViewById(R.id.city_list)).performItemClick(1);
		// receiveResult delivers the picker's code and intent back to MainActivity, and the city
		// text must then show the picked name.
		shadowOf(main).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals(shadowOf(city).getResultIntent().getStringExtra("cityName"), address.getText().toString());
	}

	@Test
	public void settingsPanelUserCentreTogglesAndCache() throws Exception {
		startMain();
		// The setup button on the home page opens the right-side panel.
		homeView(R.id.btn_setup).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.right_frame).getVisibility());

		// Whether U_l_n is in the default preferences file decides the user centre path. When
		// absent, the user gets a toast and LoginActivity. When present, UserCenterActivity opens.
		SharedPreferencesUtil.remove(main, "U_l_n");
		main.findViewById(R.id.rl_user_center).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertOpens(LoginActivity.class, shadowOf(main).getNextStartedActivity());
		SharedPreferencesUtil.saveSharedPreferences(main, "U_l_n", "13800000000");
		assertOpens(UserCenterActivity.class, open(main.findViewById(R.id.rl_user_center)));

		// Sound on -> off and vibration off -> on, each saved under its own key and read back on the next start.
		((CheckBox) main.findViewById(R.id.cbx_sound)).performClick();
		((CheckBox) main.findViewById(R.id.cbx_vb)).performClick();
		assertFalse(BelvatixApp.scanSound);
		assertTrue(BelvatixApp.scanVibrator);
		// resetApp puts the statics back to sound on and vibration off, so the values seen after
		// the restart can only come from saved preferences.
		resetApp();
		startMain();
		assertFalse(BelvatixApp.scanSound);
		assertTrue(BelvatixApp.scanVibrator);
		assertFalse(((CheckBox) main.findViewById(R.id.cbx_sound)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.cbx_vb)).isChecked());

		// One file sits at the cache root and one in a sub-folder, to check that clearing goes
		// into sub-folders and removes them too.
		File sub = new File(main.getCacheDir(), "images");
		sub.mkdirs();
		File[] cached = { new File(main.getCacheDir(), "page.html"), new File(sub, "logo.jpg") };
		for (File f : cached)
			Files.write(f.toPath(), new byte[] { 1 });
		main.findViewById(R.id.rl_clear_history).performClick();
		// The negative button cancels, and both files must survive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(cached[0].exists() && cached[1].exists());
		main.findViewById(R.id.rl_clear_history).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so work posted by the confirm runs before the toast and files are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		// The sub-folder itself is gone, not just the file in it.
		assertFalse(cached[0].exists() || sub.exists());
	}

	@Test
	public void webPageShowsNameAndLoadsUrl() {
		// The screen is started directly with the name and html_url extras, the same pair a home
		// tile sends.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("name", "详细内容").putExtra("html_url", "http://127.0.0.1/rec/rm1.html");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals("详细内容", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://127.0.0.1/rec/rm1.html", shadowOf((WebView) web.findViewById(R.id.sh_wb)).getLastLoadedUrl());
	}
}
