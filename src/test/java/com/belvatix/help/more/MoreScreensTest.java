/*
 * Robolectric tests for the screens reached from the "more" menu and a few neighbouring pieces.
 * MoreActivity's rows are checked to start their screens, to confirm before dialling, to toast the
 * location or a network error, and to return to MainActivity on back. Starting the application is
 * checked to fill the shared BelvatixApp.myLocation from a GPS fix through the shadowed geocoder,
 * and open screens show that location. Separate tests cover the about and explanation texts, the
 * notification screen, the splash push start and the decay of FlingAnimation. Tests that read
 * BelvatixApp.myLocation replace it first, because it is static state shared across tests.
 */
package com.belvatix.help.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.belvatix.help.AppTestBase;
import com.belvatix.help.MyApplication;
import com.belvatix.help.MyLocation;
import com.belvatix.help.R;
import com.belvatix.help.gestureimageview.FlingAnimation;
import com.belvatix.help.gestureimageview.FlingAnimationListener;
import com.belvatix.help.gestureimageview.GestureImageView;
import com.belvatix.help.home.MainActivity;
import com.belvatix.help.home.SplashActivity;
import com.belvatix.help.push.ShowNotificationActivity;
import com.belvatix.help.topic.PublishTopicActivity;
import com.belvatix.help.util.BelvatixApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MoreScreensTest extends AppTestBase {

	/** The platform's geocoder knows one address for every point. */
	@Implements(Geocoder.class)
	public static class KnownAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "广东省广州市天河区天河路100号");
			a.setAdminArea("广东省");
			a.setLocality("广州市");
			a.setSubLocality("天河区");
			a.setThoroughfare("天河路");
			return Arrays.asList(a);
		}
	}

	/**
	 * Clicks a view and returns the class of the activity it started. getNextStartedActivity
	 * removes the intent it returns, so consecutive calls each see only the latest click. If the
	 * click starts nothing, next is null and the call throws.
	 */
	private static String click(MoreActivity a, int id) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void moreOpensItsScreensDialsAndGoesHomeOnBack() {
		// A fresh MyLocation has no address yet, so the location row later toasts the pending text
		// and not an address left over from another test.
		BelvatixApp.myLocation = new MyLocation();
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("更多", text(a, R.id.tv_title));
		assertEquals(FeedBackActivity.class.getName(), click(a, R.id.rl_feedback));
		assertEquals(AboutActivity.class.getName(), click(a, R.id.rl_about_we));
		assertEquals(ExplainActivity.class.getName(), click(a, R.id.rl_biss_cooperation));

		// The hotline row only opens a confirm dialog; the assertNull below proves no call starts
		// before the positive button is pressed.
		a.findViewById(R.id.rl_hotline).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打客服热线吗？", shadowOf(ask).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click on the main looper, so the ACTION_CALL intent
		// exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + a.getString(R.string.hotline_tel), call.getDataString());

		a.findViewById(R.id.rl_now_location).performClick();
		assertEquals("正在获取位置...", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the update check stops at the network test and toasts net_error
		// without contacting the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.rl_check_update).performClick();
		assertEquals(a.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = KnownAddressGeocoder.class)
	public void applicationStartFillsTheLocationThatTopicAndMoreShow() {
		// Reset so the topic screen starts without a fix and shows the pending text.
		BelvatixApp.myLocation = new MyLocation();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		PublishTopicActivity topic = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
		assertEquals("正在获取位置...", text(topic, R.id.tv_addr));
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(23.13);
		gps.setLongitude(113.32);
		// The fix is placed as the GPS last-known location before onCreate runs again, so the
		// restarted location logic finds it. The geocoder shadow then turns it into the fixed
		// address.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// The process starts (again) now that the platform knows where it is.
		app.onCreate();
		// The topic screen was created before the fix existed, so its address view changing to the
		// city shows that open screens are updated when the location arrives, not only when they
		// are created.
		waitUntil(() -> "广州市".equals(text(topic, R.id.tv_addr)));
		MyLocation l = BelvatixApp.myLocation;
		assertEquals(23.13, l.getLatitude(), 1e-9);
		assertEquals(113.32, l.getLongtitude(), 1e-9);
		// Expected order maps the Address fields: address line to getAddress, locality to getCity,
		// admin area to getProvince, sublocality to getDistrict and thoroughfare to getStreet.
		assertEquals(Arrays.asList("广东省广州市天河区天河路100号", "广州市", "广东省", "天河区", "天河路"),
				Arrays.asList(l.getAddress(), l.getCity(), l.getProvince(), l.getDistrict(), l.getStreet()));
		// A later periodic request fails: the SDK hands back a result with no fix in it.
		app.new MyLocationListenner().onReceiveLocation(new BDLocation());
		assertEquals(23.13, l.getLatitude(), 1e-9);
		assertEquals("广州市", l.getCity());

		// A MoreActivity opened after the fix toasts "当前位置:\n" followed by the full address line,
		// not the city.
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		a.findViewById(R.id.rl_now_location).performClick();
		assertEquals("当前位置:\n广东省广州市天河区天河路100号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndExplanationsShowTheirTexts() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于我们", text(about, R.id.tv_title));
		// The version text is expected to be the app's version name, 1.0 here.
		assertEquals("1.0", text(about, R.id.tv_version_num));
		about.findViewById(R.id.rl_func_exp).performClick();
		assertEquals(FuncExplainActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		FuncExplainActivity func = Robolectric.buildActivity(FuncExplainActivity.class).setup().get();
		assertEquals(func.getString(R.string.func_exp), text(func, R.id.tv_title));
		assertEquals(func.getString(R.string.func_exp_content), text(func, R.id.tv_explain_1));

		ExplainActivity ex = Robolectric.buildActivity(ExplainActivity.class).setup().get();
		assertEquals("商务合作", text(ex, R.id.tv_title));
		assertEquals(ex.getString(R.string.biss_content_1), text(ex, R.id.tv_explain_1));
		assertEquals(ex.getString(R.string.biss_content_5), text(ex, R.id.tv_explain_5));
	}

	@Test
	public void notificationShowsItsMessageAndGoesHomeOnBack() {
		// The notification screen reads its title and body from the "notification_title" and
		// "notification_content" extras.
		Intent i = new Intent().putExtra("notification_title", "新品上架").putExtra("notification_content", "本周新增100种商品");
		ShowNotificationActivity a = Robolectric.buildActivity(ShowNotificationActivity.class, i).setup().get();
		assertEquals("消息通知", text(a, R.id.tv_title));
		assertEquals("新品上架", text(a, R.id.msg_title));
		assertEquals("本周新增100种商品", text(a, R.id.msg_content));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashStartsPushWithTheManifestKey() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		List<String> logs = new ArrayList<String>();
		// Only entries logged under the "PushManager" tag are collected. Exactly one is expected,
		// carrying the key from the manifest and type 0.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
			logs.add(item.msg);
		}
		assertEquals(Arrays.asList("push service started, key belvatix-push-key, type 0"), logs);
	}

	@Test
	public void flingDecaysReportsMovesAndCompletesOnce() {
		// Numbers: velocity (1000, -500), factor 0.5, 100 ms per update. Each frame moves velocity
		// × 0.1 s and then the velocity is multiplied by the factor, so x goes 100, 50, 25 … and y
		// goes -50, -25 ….
		FlingAnimation fling = new FlingAnimation();
		fling.setVelocityX(1000);
		fling.setVelocityY(-500);
		fling.setFactor(0.5f);
		final List<Float> moves = new ArrayList<Float>();
		// One-element array used as a mutable counter, since the anonymous listener can only
		// capture effectively final locals.
		final int[] done = {0};
		fling.setListener(new FlingAnimationListener() {
			public void onMove(float dx, float dy) {
				moves.add(dx);
				moves.add(dy);
			}

			public void onComplete() {
				done[0]++;
			}
		});
		GestureImageView view = new GestureImageView(RuntimeEnvironment.getApplication());
		int frames = 0;
		// Loops until update returns false. frames counts only the true results, so 6 frames means
		// 7 calls in all.
		while (fling.update(view, 100)) {
			frames++;
		}
		// y drops to 10 or less on the 6th frame (500 → … → 7.8), but x is still fast and the fling
		// goes on until x does too on the 7th (1000 → … → 7.8)
		assertEquals(6, frames);
		assertEquals(Arrays.asList(100f, -50f, 50f, -25f), moves.subList(0, 4));
		// 14 values are 7 (dx, dy) pairs, one onMove per update call including the final call that
		// returns false; onComplete fires once.
		assertEquals(14, moves.size());
		assertEquals(1, done[0]);
	}
}
