package com.belvatix.help.topic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.bo.Topic;
import com.belvatix.help.user.LoginActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicListTest extends AppTestBase {

	static int users;

	/** A form POST straight to the server stand-in (test set-up: what other users do). */
	static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Registers a new user and returns its uid. */
	static String user(String nick) throws Exception {
		String name = "tuser" + (++users) + System.nanoTime() % 100000;
		post("/client/bs_reg.htm", "uname", name, "nickName", nick, "pwd", "123456");
		return post("/client/bs_login.htm", "uname", name, "pwd", "123456").getString("uid");
	}

	/** Logs a new user in on the device, as LoginActivity leaves it. */
	static String login(String nick) throws Exception {
		String uid = user(nick);
		SharedPreferencesUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), "U_i_d", uid);
		SharedPreferencesUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), "U_l_n", "n" + uid);
		return uid;
	}

	static void publish(String uid, String content, String image1) throws Exception {
		post("/client/publish_topic.htm", "uid", uid, "content", content, "imagePath1", image1, "city", "杭州");
	}

	static List<String> contents(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Topic)
				l.add(((Topic) lv.getAdapter().getItem(i)).getContent());
		return l;
	}

	static View row(ListView lv, int pos) {
		waitUntil(() -> lv.getChildCount() > pos);
		return lv.getChildAt(pos);
	}

	@Test
	public void listShowsMarksAndOpensTopic() throws Exception {
		String uid = user("小明");
		publish(uid, "list-job", "pic/a.jpg");
		Activity a = Robolectric.buildActivity(TopicListActivity.class).setup().windowFocusChanged(true).get();
		ListView lv = a.findViewById(R.id.topic_listview);
		waitUntil(() -> contents(lv).size() > 0 && contents(lv).get(0).equals("list-job"));
		View r = row(lv, 0);
		assertEquals("小明", ((TextView) r.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("杭州", ((TextView) r.findViewById(R.id.tv_addr)).getText().toString());
		assertTrue(((TextView) r.findViewById(R.id.tv_time)).getText().toString().matches("刚刚|\\d+秒前"));
		assertEquals("pic/a.jpg", r.findViewById(R.id.iv_c_image1).getTag());
		assertEquals(View.GONE, r.findViewById(R.id.iv_c_image2).getVisibility());

		TextView mark = r.findViewById(R.id.btn_mark);
		mark.performClick();
		waitUntil(() -> "1".equals(mark.getText().toString()));
		mark.performClick();
		waitUntil(() -> "您已赞过了".equals(ShadowToast.getTextOfLatestToast()));
		TextView bad = r.findViewById(R.id.btn_bad);
		bad.performClick();
		waitUntil(() -> "1".equals(bad.getText().toString()));
		bad.performClick();
		waitUntil(() -> "您已踩过了".equals(ShadowToast.getTextOfLatestToast()));

		lv.performItemClick(r, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ReplyListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("list-job", open.getStringExtra("content"));
		assertEquals("pic/a.jpg", open.getStringExtra("imagePath1"));

		View publish = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_publish);
		publish.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("lg_fg", 0));
		login("小红");
		publish.performClick();
		assertEquals(PublishTopicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static List<Integer> ids(ListView lv) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Topic)
				l.add(((Topic) lv.getAdapter().getItem(i)).getId());
		return l;
	}

	static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** Load more sends lastId and appends older topics; pulling down sends lastUpdateTime and puts only newer ones on top. */
	@Test
	public void moreAppendsOlderAndRefreshPrependsNewer() throws Exception {
		String uid = user("老王");
		for (int i = 1; i <= 12; i++)
			publish(uid, "m" + i, "");
		Activity a = Robolectric.buildActivity(TopicListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.topic_listview);
		waitUntil(() -> contents(lv).size() == 10);
		assertEquals("m12", contents(lv).get(0));
		assertEquals("m3", contents(lv).get(9));
		TextView load = lv.getAdapter().getView(10, null, lv).findViewById(R.id.tv_load_text);
		while (!load.getText().toString().equals("已显示全部")) {
			int n = contents(lv).size();
			load.performClick();
			waitUntil(() -> contents(lv).size() > n || load.getText().toString().equals("已显示全部"));
		}
		List<Integer> ids = ids(lv);
		assertEquals(Arrays.asList("m2", "m1"), contents(lv).subList(10, 12));
		for (int i = 1; i < ids.size(); i++)
			assertTrue(ids.get(i - 1) > ids.get(i));

		publish(uid, "m13", "");
		publish(uid, "m14", "");
		View pull = a.findViewById(R.id.pulldown_refresh);
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 300);
		touch(pull, MotionEvent.ACTION_MOVE, 700);
		touch(pull, MotionEvent.ACTION_UP, 700);
		waitUntil(() -> contents(lv).get(0).equals("m14"));
		assertEquals(Arrays.asList("m14", "m13", "m12"), contents(lv).subList(0, 3));
		assertEquals(ids.size() + 2, contents(lv).size());
	}
}
