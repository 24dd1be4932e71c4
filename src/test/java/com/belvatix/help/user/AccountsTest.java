/*
 * Robolectric tests for registering, logging in, recovering a password, the user centre, nickname
 * and password changes, and the user's own topic list. Accounts are made by POSTing straight to
 * the server under /client/, and a logged-in state is set up by writing the keys U_i_d, U_l_n and
 * U_n_n that the tests later read back, an empty string meaning not set. Most checks tap a button,
 * wait for an exact toast, then look at which activity the screen started. The after hook cancels
 * TimerUtil so the recovery countdown cannot run on into the next test.
 */
package com.belvatix.help.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.bo.Topic;
import com.belvatix.help.home.MainActivity;
import com.belvatix.help.topic.ReplyListActivity;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.TimerUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AccountsTest extends AppTestBase {

	/**
	 * Counter that, with the nanoTime suffix, keeps the names from newName apart.
	 */
	static int users;
	final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopCountdown() {
		TimerUtil.cancel();
	}

	/** A form POST straight to the server stand-in (set-up and checks). */
	static JSONObject post(String path, String... kv) throws Exception {
		// Pairs are joined with '&' only between them and values are URL-encoded as UTF-8; path is
		// relative to /client/.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/client/" + path).openConnection();
		c.setDoOutput(true);
		// try-with-resources closes the output stream before the reply is read.
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	static String newName() {
		// The third call at a nanoTime ending in 4321 gives acc_34321; the modulo keeps the name
		// short.
		return "acc_" + (++users) + System.nanoTime() % 10000;
	}

	/** Registers name (password 123456) and stores it on the device as LoginActivity does; returns the uid. */
	String loggedIn(String name, String nick) throws Exception {
		// The uid comes from the login reply, and all three keys are written so every screen sees
		// a full logged-in user.
		post("bs_reg.htm", "uname", name, "nickName", nick, "pwd", "123456");
		String uid = post("bs_login.htm", "uname", name, "pwd", "123456").getString("uid");
		SharedPreferencesUtil.saveSharedPreferences(app, "U_i_d", uid);
		SharedPreferencesUtil.saveSharedPreferences(app, "U_l_n", name);
		SharedPreferencesUtil.saveSharedPreferences(app, "U_n_n", nick);
		return uid;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void clickToast(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String opened(Activity a) {
		// Waits because a start may only come after a server reply; getNextStartedActivity then
		// consumes it, so each call sees the next start only.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	String pref(String key) {
		return SharedPreferencesUtil.getFromSharedPreferences(app, key);
	}

	static <T extends Activity> T start(Class<T> c) {
		// setup runs create, start, resume and the rest, giving a visible activity.
		return Robolectric.buildActivity(c).setup().get();
	}

	@Test
	public void registerChecksTheFormLocally() {
		RegisterActivity a = start(RegisterActivity.class);
		// Each form row pairs with the toast at the same index: empty name, two names the form
		// rejects, missing nickname, missing password, a five-character password, and passwords
		// that differ.
		String[][] cases = { { "", "", "", "" }, { "user1", "", "", "" }, { "user-01", "", "", "" },
				{ "user_01", "", "", "" }, { "user_01", "昵称", "", "" }, { "user_01", "昵称", "12345", "12345" },
				{ "user_01", "昵称", "123456", "654321" } };
		int[] toasts = { R.string.str_login_p2, R.string.str_login_p3, R.string.str_login_p3, R.string.str_s_nickname,
				R.string.str_pwd_p, R.string.str_pwd_pp, R.string.str_pwd_p2 };
		for (int i = 0; i < cases.length; i++) {
			type(a, R.id.et_username, cases[i][0]);
			type(a, R.id.et_nickname, cases[i][1]);
			type(a, R.id.et_pwd, cases[i][2]);
			type(a, R.id.et_again_newpwd, cases[i][3]);
			clickToast(a, R.id.btn_submit, app.getString(toasts[i]));
		}
		// No case gets past the local checks, so nothing is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void registerOpensLoginAndRefusesATakenName() throws Exception {
		String name = newName();
		// The same name twice: the first registration opens login and finishes, the second is
		// refused by the server.
		for (String toast : new String[] { "注册成功", "该用户已注册" }) {
			RegisterActivity a = start(RegisterActivity.class);
			type(a, R.id.et_username, name);
			type(a, R.id.et_nickname, "新人");
			type(a, R.id.et_pwd, "abc123");
			type(a, R.id.et_again_newpwd, "abc123");
			clickToast(a, R.id.btn_submit, toast);
			if (toast.equals("注册成功")) {
				assertEquals(LoginActivity.class.getName(), opened(a));
				assertTrue(a.isFinishing());
			}
		}
	}

	@Test
	public void loginSavesTheUserAndOpensUserCenter() throws Exception {
		String name = newName();
		post("bs_reg.htm", "uname", name, "nickName", "阿明", "pwd", "123456");
		LoginActivity a = start(LoginActivity.class);
		// Empty name, then missing password, then a wrong one; only the last reaches the server,
		// and it stores no uid.
		clickToast(a, R.id.btn_login, app.getString(R.string.str_login_p2));
		type(a, R.id.et_loginname, name);
		clickToast(a, R.id.btn_login, app.getString(R.string.str_pwd_p));
		type(a, R.id.et_pwd, "654321");
		clickToast(a, R.id.btn_login, "用户名或密码错误");
		assertEquals("", pref("U_i_d"));
		type(a, R.id.et_pwd, "123456");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(UserCenterActivity.class.getName(), opened(a));
		assertTrue(a.isFinishing());
		assertFalse(pref("U_i_d").isEmpty());
		assertEquals(name, pref("U_l_n"));
		assertEquals("阿明", pref("U_n_n"));
	}

	@Test
	public void loginFromATopicScreenOnlyFinishes_andItsButtonsOpenRegisterAndFindPwd() throws Exception {
		String name = newName();
		post("bs_reg.htm", "uname", name, "nickName", "阿红", "pwd", "123456");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("lg_fg", 1)).setup().get();
		a.findViewById(R.id.btn_reg).performClick();
		assertEquals(RegisterActivity.class.getName(), opened(a));
		a.findViewById(R.id.btn_forget_pwd).performClick();
		assertEquals(FindPwdActivity.class.getName(), opened(a));
		type(a, R.id.et_loginname, name);
		type(a, R.id.et_pwd, "123456");
		a.findViewById(R.id.btn_login).performClick();
		waitUntil(a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("阿红", pref("U_n_n"));
	}

	@Test
	public void findPwdSendsACodeVerifiesItAndResetsThePassword() throws Exception {
		String name = newName();
		post("bs_reg.htm", "uname", name, "nickName", "忘记", "pwd", "123456");
		FindPwdActivity a = start(FindPwdActivity.class);
		type(a, R.id.et_phone, "13912345678");
		type(a, R.id.et_username, name);
		clickToast(a, R.id.btn_next, "验证码发送成功");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_r_two).getVisibility());
		TextView time = a.findViewById(R.id.tv_js_time);
		// The label starts at 60 seconds and reaches 59 after more than half a second of real
		// time, so the ticks follow the wall clock.
		waitUntil(() -> time.getText().toString().contains("60秒"));
		long shown = System.currentTimeMillis();
		waitUntil(() -> time.getText().toString().contains("59秒"));
		assertTrue("countdown runs once a second", System.currentTimeMillis() - shown > 500);

		// server.smsCode returns the code sent to that phone, so the test can type it.
		type(a, R.id.et_v_code, server.smsCode("13912345678"));
		a.findViewById(R.id.btn_next).performClick();
		waitUntil(() -> a.findViewById(R.id.ll_r_three).getVisibility() == View.VISIBLE);
		// 12345 is refused locally with the short-password toast; newpwd1 then resets it, proven
		// by the login that follows.
		type(a, R.id.et_pwd, "12345");
		clickToast(a, R.id.btn_next, app.getString(R.string.str_pwd_pp));
		type(a, R.id.et_pwd, "newpwd1");
		clickToast(a, R.id.btn_next, "密码修改成功");
		assertEquals(LoginActivity.class.getName(), opened(a));

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_loginname, name);
		type(login, R.id.et_pwd, "newpwd1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(UserCenterActivity.class.getName(), opened(login));
	}

	@Test
	public void findPwdRefusesBadPhonesUnknownUsersAndWrongCodes() throws Exception {
		String name = newName();
		post("bs_reg.htm", "uname", name, "nickName", "忘记", "pwd", "123456");
		FindPwdActivity a = start(FindPwdActivity.class);
		clickToast(a, R.id.btn_next, app.getString(R.string.str_not_null));
		// 12345678901 fails the local phone check; a valid phone then asks for the user name, and
		// an unknown name is refused.
		type(a, R.id.et_phone, "12345678901");
		clickToast(a, R.id.btn_next, app.getString(R.string.str_phone_p));
		type(a, R.id.et_phone, "13912345678");
		clickToast(a, R.id.btn_next, app.getString(R.string.str_login_p2));
		type(a, R.id.et_username, "nobody_here");
		clickToast(a, R.id.btn_next, "用户名不存在");
		// one digit too many
		type(a, R.id.et_phone, "133912345678");
		type(a, R.id.et_username, name);
		clickToast(a, R.id.btn_next, "手机号格式不正确");
		type(a, R.id.et_phone, "13812345678");
		clickToast(a, R.id.btn_next, "验证码发送成功");
		// A tap with the code still empty asks for it; appending 0 to the real code makes it
		// wrong, and step three stays hidden.
		clickToast(a, R.id.btn_next, "请输入您接收的验证码");
		type(a, R.id.et_v_code, server.smsCode("13812345678") + "0");
		clickToast(a, R.id.btn_next, "验证码输入错误");
		assertEquals(View.GONE, a.findViewById(R.id.ll_r_three).getVisibility());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void userCenterShowsTheUserOpensItsScreensAndLogsOut() throws Exception {
		String name = newName();
		loggedIn(name, "小李");
		UserCenterActivity a = start(UserCenterActivity.class);
		assertEquals(name, text(a, R.id.tv_loginname));
		assertEquals("小李", text(a, R.id.tv_nickname));
		// rows and screens are parallel arrays: each row must open the screen at the same index.
		int[] rows = { R.id.rl_update_nickname, R.id.rl_update_pwd, R.id.rl_my_topic };
		Class<?>[] screens = { UpdateNickNameActivity.class, UpdatePwdActivity.class, MyTopicActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), opened(a));
		}
		a.findViewById(R.id.rl_logout).performClick();
		assertTrue(a.isFinishing());
		// Logout clears all three keys, so their concatenation is empty, and the main screen then
		// asks for a login when the user centre is tapped.
		assertEquals("", pref("U_i_d") + pref("U_l_n") + pref("U_n_n"));

		MainActivity main = start(MainActivity.class);
		clickToast(main, R.id.rl_user_center, "请登录");
		assertEquals(LoginActivity.class.getName(), opened(main));
	}

	@Test
	public void nicknameIsCheckedSavedAndShownInUserCenter() throws Exception {
		loggedIn(newName(), "旧名");
		UpdateNickNameActivity a = start(UpdateNickNameActivity.class);
		clickToast(a, R.id.btn_ok, app.getString(R.string.str_s_nickname));
		// An eleven-character nickname is refused and a ten-character one accepted, then saved and
		// shown in the user centre.
		type(a, R.id.et_nickname, "十一个字的昵称太长了吧");
		clickToast(a, R.id.btn_ok, app.getString(R.string.str_s_nickname2));
		type(a, R.id.et_nickname, "一二三四五六七八九十");
		clickToast(a, R.id.btn_ok, "修改成功");
		assertEquals("一二三四五六七八九十", pref("U_n_n"));
		assertEquals(UserCenterActivity.class.getName(), opened(a));
		assertEquals("一二三四五六七八九十", text(start(UserCenterActivity.class), R.id.tv_nickname));

		// An unknown uid makes the server refuse the change, and the stored nickname keeps its
		// value.
		SharedPreferencesUtil.saveSharedPreferences(app, "U_i_d", "999999");
		UpdateNickNameActivity b = start(UpdateNickNameActivity.class);
		type(b, R.id.et_nickname, "别名");
		clickToast(b, R.id.btn_ok, "修改失败");
		assertEquals("一二三四五六七八九十", pref("U_n_n"));
	}

	@Test
	public void passwordChangeNeedsTheOldOneThenAsksToLogInAgain() throws Exception {
		String name = newName();
		loggedIn(name, "改密");
		UpdatePwdActivity a = start(UpdatePwdActivity.class);
		// Empty form, then new passwords that differ, then a wrong old password, which the server
		// refuses while the login stays stored.
		clickToast(a, R.id.btn_ok, app.getString(R.string.str_pwd_p));
		type(a, R.id.et_oldpwd, "000000");
		type(a, R.id.et_newpwd, "abcdef");
		type(a, R.id.et_again_newpwd, "abcdeg");
		clickToast(a, R.id.btn_ok, app.getString(R.string.str_pwd_p2));
		type(a, R.id.et_again_newpwd, "abcdef");
		clickToast(a, R.id.btn_ok, "密码不正确");
		assertFalse(pref("U_i_d").isEmpty());
		type(a, R.id.et_oldpwd, "123456");
		clickToast(a, R.id.btn_ok, "密码修改成功，请重新登录");
		assertEquals(LoginActivity.class.getName(), opened(a));
		assertEquals("", pref("U_i_d") + pref("U_l_n") + pref("U_n_n"));
		// Afterwards the new password logs in and the old one gets error 102.
		assertFalse(post("bs_login.htm", "uname", name, "pwd", "abcdef").containsKey("err"));
		assertEquals(102, post("bs_login.htm", "uname", name, "pwd", "123456").getIntValue("err"));
	}

	/** Another user's topic, then count topics of a new logged-in user (oldest first: mine1..). */
	String myTopics(int count) throws Exception {
		// Another user's topic is posted first so the list must filter by uid; the second loggedIn
		// call overwrites the stored keys with the new user.
		post("publish_topic.htm", "uid", loggedIn(newName(), "别人"), "content", "others");
		String uid = loggedIn(newName(), "我");
		for (int i = 1; i <= count; i++)
			post("publish_topic.htm", "uid", uid, "content", "mine" + i, "city", "杭州");
		return uid;
	}

	static List<String> contents(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Topic)
				l.add(((Topic) lv.getAdapter().getItem(i)).getContent());
		return l;
	}

	static void scrollToEnd(ListView lv) {
		// Scrolls to the last item, then sends an idle scroll state to the list's scroll listener
		// by hand, which is what asks for the next page.
		lv.setSelection(lv.getCount() - 1);
		waitUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myTopicsListsOnlyMineAndLoadsMoreAtTheEnd() throws Exception {
		myTopics(12);
		MyTopicActivity a = start(MyTopicActivity.class);
		ListView lv = a.findViewById(R.id.topic_listview);
		waitUntil(() -> contents(lv).size() == 10);
		assertEquals("mine12", contents(lv).get(0));
		scrollToEnd(lv);
		scrollToEnd(lv); // again before the reply: one page comes
		// 12 topics come as 10 plus 2, with mine1 last.
		waitUntil(() -> contents(lv).size() == 12);
		assertEquals("mine1", contents(lv).get(11));
		assertFalse(contents(lv).contains("others"));
		TextView footer = a.findViewById(R.id.tv_click_load);
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
		scrollToEnd(lv);
		// With nothing left, scrolling to the end marks the footer done, a tap only changes its
		// text, the count stays 12, and clicking the footer row starts nothing.
		assertEquals("加载完毕", footer.getText().toString());
		footer.performClick();
		assertEquals("加载完成", footer.getText().toString());
		assertEquals(12, contents(lv).size());
		lv.performItemClick((View) footer.getParent(), 12, 12);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void myTopicsPullAddsNewerOnTop_footerTapStillLoadsOlder_tapOpensTopic() throws Exception {
		String uid = myTopics(11);
		MyTopicActivity a = start(MyTopicActivity.class);
		ListView lv = a.findViewById(R.id.topic_listview);
		waitUntil(() -> contents(lv).size() == 10);

		post("publish_topic.htm", "uid", uid, "content", "newest");
		lv.setSelection(0);
		waitUntil(() -> lv.getChildCount() > 1 && lv.getFirstVisiblePosition() == 0);
		View pull = a.findViewById(R.id.pulldown_refresh);
		// Each event's time is 100 ms after the one before, dragging from y 10 to 900.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, e[0], 100, e[1], 0));
		// Only the newest topic is added on top: 11 in the list, "newest" then mine11.
		waitUntil(() -> contents(lv).size() == 11);
		assertEquals("newest", contents(lv).get(0));
		assertEquals("mine11", contents(lv).get(1));
		// The footer still loads the older page, putting mine1 at index 11.
		a.findViewById(R.id.tv_click_load).performClick();
		waitUntil(() -> contents(lv).size() == 12);
		assertEquals("mine1", contents(lv).get(11));

		waitUntil(() -> lv.getChildCount() > 1 && lv.getFirstVisiblePosition() == 0);
		// Row 1 is mine11; its extras carry content, city, the user's nickname and the topic id as
		// a string.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ReplyListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("mine11", open.getStringExtra("content"));
		assertEquals("杭州", open.getStringExtra("city"));
		assertEquals("我", open.getStringExtra("nickname"));
		assertEquals(String.valueOf(((Topic) lv.getAdapter().getItem(1)).getId()), open.getStringExtra("topicId"));
	}
}
