/*
 * Robolectric tests of the topic forum: the topic list, publishing, replies and the big-picture
 * viewer, run against an HTTP server reached through server.baseUrl() from AppTestBase. Static
 * helpers seed users, topics and replies with plain form POSTs, log a user in on the device by
 * writing preference keys, and find rows, texts, popups and toasts on screen. Each test creates
 * its own users and content, so list checks look for that content rather than trusting fixed
 * positions in shared data. The before hook fixes the device city and mounts external storage,
 * which the address labels and the picture saving rely on.
 */
package com.belvatix.help.topic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.bo.Reply;
import com.belvatix.help.bo.Topic;
import com.belvatix.help.custom.PullToRefresh;
import com.belvatix.help.custom.TouchImageView;
import com.belvatix.help.user.LoginActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class TopicsTest extends AppTestBase {

	/** A form POST straight to the server stand-in: what other users do meanwhile. */
	static JSONObject post(String path, String... kv) throws Exception {
		// kv alternates names and values, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last name; each value is URL-encoded as UTF-8 and each pair is prefixed with '&'.
		String body = "";
		for (int i = 0; i < kv.length; i += 2)
			body += "&" + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// Writing the body and then reading the input stream sends the POST; the reply body is
		// parsed as one JSON object.
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	static String user(String nick) throws Exception {
		// The nanoTime suffix gives each registration a fresh user name, so repeated runs never
		// hit a name already taken; every such user has password 123456.
		String name = "t" + System.nanoTime();
		post("/client/bs_reg.htm", "uname", name, "nickName", nick, "pwd", "123456");
		return post("/client/bs_login.htm", "uname", name, "pwd", "123456").getString("uid");
	}

	/** A new user logged in on the device, as LoginActivity leaves it. */
	static String login(String nick) throws Exception {
		// U_i_d gets the uid and U_l_n a login name built from it, so the app sees a logged-in
		// user without going through the login screen.
		String uid = user(nick);
		SharedPreferencesUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), "U_i_d", uid);
		SharedPreferencesUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), "U_l_n", "n" + uid);
		return uid;
	}

	static void publish(String uid, String content) throws Exception {
		// Every topic published here has one image path, in slot 1, and the city 杭州.
		post("/client/publish_topic.htm", "uid", uid, "content", content, "imagePath1", "pic/a.jpg", "city", "杭州");
	}

	/** Publishes a topic; returns its id. */
	static String topicId(String uid) throws Exception {
		publish(uid, "reply-job");
		// Relies on the newest topic being first in this user's topic list, so the id read is that
		// of the topic just published.
		return post("/client/getTopicList.htm", "uid", uid).getJSONArray("topicList").getJSONObject(0).getString("id");
	}

	/**
	 * Keeps only Topic items, skipping the footer and any other rows the adapter also returns.
	 */
	static List<Topic> topics(ListView lv) {
		List<Topic> l = new ArrayList<Topic>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Topic)
				l.add((Topic) lv.getAdapter().getItem(i));
		return l;
	}

	static String first(ListView lv) {
		// Returns null on an empty list, so waitUntil conditions written as a
		// literal.equals(first(lv)) stay false instead of failing.
		return topics(lv).isEmpty() ? null : topics(lv).get(0).getContent();
	}

	/** The row shown at pos, scrolled to (the emulated screen is not in touch mode: a list may select its end). */
	static View row(ListView lv, int pos) {
		// setSelection scrolls later, so the wait lasts until pos lies between the first visible
		// position and the last child; the child index is then pos minus the first visible
		// position, e.g. pos 3 with first visible 2 gives child 1.
		lv.setSelection(pos);
		waitUntil(() -> lv.getFirstVisiblePosition() <= pos && lv.getFirstVisiblePosition() + lv.getChildCount() > pos);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View v, String toast) {
		v.performClick();
		// Waits for this exact toast text, so a toast with different text from an earlier step
		// does not satisfy it.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static View popup(int id) {
		// Looks id up in the most recently shown popup window of the application, so that popup
		// must already be on screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Before
	public void phone() {
		// Fixes the current city that new topics and replies carry, checked later as 苏州.
		BelvatixApp.myLocation.setCity("苏州");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void listShowsMarksAndOpensTopic() throws Exception {
		publish(user("小明"), "list-job");
		Activity a = Robolectric.buildActivity(TopicListActivity.class).setup().windowFocusChanged(true).get();
		ListView lv = a.findViewById(R.id.topic_listview);
		// The list may hold topics from other tests, so it waits until the newest one is this
		// test's.
		waitUntil(() -> "list-job".equals(first(lv)));
		View r = row(lv, 0);
		assertEquals("小明 杭州", text(r, R.id.tv_nickname) + " " + text(r, R.id.tv_addr));
		// The time label is relative: either 刚刚 or a number of seconds ago.
		assertTrue(text(r, R.id.tv_time).matches("刚刚|\\d+秒前"));
		// The first image view carries its path as a tag, and the empty second slot is hidden.
		assertEquals("pic/a.jpg", r.findViewById(R.id.iv_c_image1).getTag());
		assertEquals(View.GONE, r.findViewById(R.id.iv_c_image2).getVisibility());
		// Like and dislike are each accepted once; a second tap only gets the already-done toast,
		// the buttons stay enabled, and each count ends at 1.
		click(r.findViewById(R.id.btn_mark), "赞一下");
		click(r.findViewById(R.id.btn_mark), "您已赞过了");
		click(r.findViewById(R.id.btn_bad), "踩一下");
		click(r.findViewById(R.id.btn_bad), "您已踩过了");
		assertTrue(r.findViewById(R.id.btn_mark).isEnabled() && r.findViewById(R.id.btn_bad).isEnabled());
		assertEquals("1 1", text(r, R.id.btn_mark) + " " + text(r, R.id.btn_bad));

		// Opening a row passes the topic's content and first image path on to the reply screen.
		lv.performItemClick(r, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ReplyListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("list-job pic/a.jpg", open.getStringExtra("content") + " " + open.getStringExtra("imagePath1"));

		// The publish entry sends a logged-out user to LoginActivity with lg_fg 1; once login()
		// has written the preferences, the same entry opens the publish screen.
		popup(R.id.ll_publish).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("lg_fg", 0));
		login("小红");
		popup(R.id.ll_publish).performClick();
		assertEquals(PublishTopicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static void touch(View v, int action, float y) {
		// Every event uses x = 10 and times of 0; only the y position changes between steps.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/**
	 * Pulling down sends lastUpdateTime and puts only newer topics on top, the header then hidden whole; load more
	 * still sends the last loaded page's lastId and appends the older ones, none twice.
	 */
	@Test
	public void refreshPrependsNewerAndMoreStillAppendsOlder() throws Exception {
		String uid = user("老王");
		// Twelve topics give a first page of ten, newest first: m12 at index 0 down to m3 at index
		// 9.
		for (int i = 1; i <= 12; i++)
			publish(uid, "m" + i);
		Activity a = Robolectric.buildActivity(TopicListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.topic_listview);
		waitUntil(() -> topics(lv).size() == 10);
		assertEquals("m3", topics(lv).get(9).getContent());
		// Index 10 is the footer row right after the ten topics; its load text is kept to tap and
		// read later.
		TextView load = lv.getAdapter().getView(10, null, lv).findViewById(R.id.tv_load_text);

		publish(uid, "m13");
		publish(uid, "m14");
		row(lv, 0);
		PullToRefresh pull = a.findViewById(R.id.pulldown_refresh);
		// A drag from y 10 to 700 pulls the header past its trigger, and the release starts a
		// refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 300);
		touch(pull, MotionEvent.ACTION_MOVE, 700);
		touch(pull, MotionEvent.ACTION_UP, 700);
		// Only the two newer topics are put on top, giving 12 in all: m14, m13, then m12.
		waitUntil(() -> "m14".equals(first(lv)));
		assertEquals("m13 m12", topics(lv).get(1).getContent() + " " + topics(lv).get(2).getContent());
		assertEquals(12, topics(lv).size());
		View header = pull.getChildAt(0);
		assertEquals(View.VISIBLE, header.findViewById(R.id.pull_to_refresh_updated_at).getVisibility());
		// After the refresh the header still shows its updated-at label but measures to zero
		// height.
		header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(0, header.getMeasuredHeight());

		// Taps the footer until it reports that all is shown; each round waits for growth or for
		// that text, so a tap that adds nothing still ends the loop.
		while (!load.getText().toString().equals("已显示全部")) {
			int n = topics(lv).size();
			load.performClick();
			waitUntil(() -> topics(lv).size() > n || load.getText().toString().equals("已显示全部"));
		}
		List<Topic> all = topics(lv);
		// All 14 topics are present, m14 at 0 and m1 at 13, and strictly falling ids prove no
		// topic was added twice.
		assertEquals("m14 m1", all.get(0).getContent() + " " + all.get(13).getContent());
		for (int i = 1; i < all.size(); i++)
			assertTrue(all.get(i - 1).getId() > all.get(i).getId());
	}

	/** A second tap on the footer while a page is loading asks for nothing more: no topic shows twice. */
	@Test
	public void moreTappedTwiceLoadsThePageOnce() throws Exception {
		String uid = user("老李");
		// 21 topics make three pages: 10, 10 and 1.
		for (int i = 1; i <= 21; i++)
			publish(uid, "d" + i);
		Activity a = Robolectric.buildActivity(TopicListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.topic_listview);
		waitUntil(() -> topics(lv).size() == 10);
		TextView load = lv.getAdapter().getView(10, null, lv).findViewById(R.id.tv_load_text);
		// Two quick taps while the first page is still loading.
		load.performClick();
		load.performClick();
		// At least 20 allows for either answer order; strictly falling ids below prove no topic
		// came twice.
		waitUntil(() -> topics(lv).size() >= 20);
		load.performClick(); // answered after any second request
		waitUntil(() -> topics(lv).size() > 20);
		List<Topic> all = topics(lv);
		for (int i = 1; i < all.size(); i++)
			assertTrue(all.get(i - 1).getId() > all.get(i).getId());
	}

	/** A real picture in the phone's gallery. */
	static File galleryFile() throws Exception {
		// A blank 40x30 RGB image written as PNG under the app's files directory, giving a real
		// file whose bytes can be compared with what the server later serves.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Taps a picture slot, picks camera or gallery in the chooser; that app hands back result. */
	static void choosePicture(Activity a, View slot, int button, Intent result) {
		// The button must have started the matching intent for result: ACTION_PICK for the
		// gallery, the image capture action for the camera. The given result is then delivered as
		// if that app returned RESULT_OK.
		slot.performClick();
		popup(button).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(button == R.id.btn_pick_photo ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
	}

	@Test
	public void publishesUploadedPicturesAndShowsItOnTop() throws Exception {
		login("发帖人");
		Activity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
		View publish = a.findViewById(R.id.btn_publish);
		// Publishing is refused for empty content and for 401 characters, one over the 400 limit.
		click(publish, "请输入发表内容");
		EditText content = a.findViewById(R.id.et_content);
		// new char[401] is all '\0', so replace yields 401 copies of one character.
		content.setText(new String(new char[401]).replace('\0', '字'));
		click(publish, "输入内容不能超过400字");

		File picked = galleryFile();
		// A gallery pick with a file URI fills slot 1; its close button shows once the picture is
		// loaded.
		choosePicture(a, a.findViewById(R.id.iv_add_pic1), R.id.btn_pick_photo, new Intent().setData(Uri.fromFile(picked)));
		waitUntil(() -> a.findViewById(R.id.iv_close1).getVisibility() == View.VISIBLE);
		// The camera answer is a bitmap in the "data" extra rather than a URI.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		choosePicture(a, a.findViewById(R.id.iv_add_pic2), R.id.btn_take_photo, photo);
		waitUntil(() -> a.findViewById(R.id.iv_close2).getVisibility() == View.VISIBLE);
		// Closing slot 2 removes that picture again, so only one image is published.
		a.findViewById(R.id.iv_close2).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.iv_close2).getVisibility());

		content.setText("有图有真相");
		click(publish, "发表成功");
		assertTrue(a.isFinishing());
		// After success the publish screen finishes and starts the topic list; that intent builds
		// the list shown here.
		Activity l = Robolectric.buildActivity(TopicListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = l.findViewById(R.id.topic_listview);
		waitUntil(() -> "有图有真相".equals(first(lv)));
		View r = row(lv, 0);
		assertEquals(View.GONE, r.findViewById(R.id.iv_c_image2).getVisibility());
		assertEquals("苏州", text(r, R.id.tv_addr));
		String path = (String) r.findViewById(R.id.iv_c_image1).getTag();
		// The published image tag is a path on the server; fetching it must give back exactly the
		// bytes of the picked file.
		byte[] served = new URL(server.baseUrl() + "/" + path).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(picked.toPath()), served);
	}

	/** A picture app's provider that has no file path for its pictures. */
	public static class CloudPictures extends ContentProvider {
		/**
		 * Returns one row holding a single null, which fits a one-column projection, so any file
		 * path the app reads from it is null.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { null });
			return c;
		}
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A picked picture with no file behind it is reported, neither shown nor sent. */
	@Test
	public void pictureWithoutFileIsReported() throws Exception {
		// Registers the provider under the authority of the picked URI below.
		Robolectric.setupContentProvider(CloudPictures.class, "cloud.pictures");
		Activity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
		choosePicture(a, a.findViewById(R.id.iv_add_pic1), R.id.btn_pick_photo, new Intent().setData(Uri.parse("content://cloud.pictures/1")));
		// The pick with no file behind it ends in a failure toast and slot 1 stays empty.
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.iv_close1).getVisibility());
	}

	static Intent topic(String tid, String image1, String image3) {
		// Launch extras for the reply screen; an empty image path means no picture in that slot.
		return new Intent().putExtra("topicId", tid).putExtra("content", "reply-job").putExtra("nickname", "楼主")
				.putExtra("city", "杭州").putExtra("imagePath1", image1).putExtra("imagePath2", "").putExtra("imagePath3", image3);
	}

	@Test
	public void noReplyViewAndThumbnailsOpenBigPictures() throws Exception {
		String tid = topicId(user("楼主"));
		Activity a = Robolectric.buildActivity(ReplyListActivity.class, topic(tid, "p/1.jpg", "p/3.jpg")).setup().get();
		ListView lv = a.findViewById(R.id.reply_listview);
		// Waits for the single footer the screen adds when the topic has no reply.
		waitUntil(() -> lv.getFooterViewsCount() == 1);
		PullToRefresh pull = a.findViewById(R.id.pulldown_refresh); // pulled again: still no reply
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 300);
		touch(pull, MotionEvent.ACTION_MOVE, 700);
		touch(pull, MotionEvent.ACTION_UP, 700);
		View progress = pull.findViewById(R.id.pull_to_refresh_progress);
		// Progress shows right after the release and hides when the refresh ends; the footer is
		// still the only one and its row stays visible.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getVisibility());
		// The title is built from the topic author's nickname.
		assertEquals("楼主的话题", text(a.getWindow().getDecorView(), R.id.tv_title));
		View head = row(lv, 0);
		assertEquals("reply-job 杭州", text(head, R.id.tv_content) + " " + text(head, R.id.tv_addr));
		LinearLayout images = head.findViewById(R.id.ll_image_group);
		// Two of the three paths are non-empty, so the head shows two thumbnails; tapping the
		// second opens the viewer with idx 1 and the third path moved into imagePath2, the empty
		// slot dropped.
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).performClick();
		Intent big = shadowOf(a).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("p/3.jpg", big.getStringExtra("imagePath2"));
		assertEquals(1, big.getIntExtra("idx", -1));
	}

	@Test
	public void repliesWithPictureAndCityOnTopOlderStillLoad() throws Exception {
		String uid = user("楼主");
		String tid = topicId(uid);
		// Eleven replies: the first page holds the ten newest, "earlier" first, so the count of 12
		// is head, ten replies and the footer.
		for (int i = 1; i <= 10; i++)
			post("/client/reply.htm", "uid", uid, "tid", tid, "content", "old" + i, "city", "");
		post("/client/reply.htm", "uid", uid, "tid", tid, "content", "earlier", "city", "");
		Activity a = Robolectric.buildActivity(ReplyListActivity.class, topic(tid, "", "")).setup().windowFocusChanged(true).get();
		ListView lv = a.findViewById(R.id.reply_listview);
		waitUntil(() -> lv.getAdapter().getCount() == 12);
		View head = row(lv, 0);
		assertEquals("earlier", text(row(lv, 1), R.id.tv_reply_content));
		// A reply with an empty city hides its address.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_addr).getVisibility());
		click(head.findViewById(R.id.btn_mark), "赞一下");
		assertEquals("1", text(head, R.id.btn_mark));
		click(head.findViewById(R.id.btn_mark), "您已赞过了");
		assertTrue(head.findViewById(R.id.btn_mark).isEnabled());

		// The reply bar needs a login: without one it opens LoginActivity with lg_fg 2.
		View bar = popup(R.id.ll_reply);
		bar.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("lg_fg", 0));
		login("沙发");
		bar.performClick();
		// The reply window is the root view of the popup holding the send button, and it shows the
		// device city.
		View window = popup(R.id.btn_u_reply).getRootView();
		assertEquals("苏州", text(window, R.id.tv_addr));
		View send = window.findViewById(R.id.btn_u_reply);
		click(send, "请输入回复内容");
		EditText content = window.findViewById(R.id.et_u_content);
		// 201 characters, one over the reply limit of 200.
		content.setText(new String(new char[201]).replace('\0', '字'));
		click(send, "回复内容不能超过200字");

		// The picture is uploaded as soon as it is chosen, as the upload toast shows, before the
		// reply is sent.
		choosePicture(a, window.findViewById(R.id.iv_add_pic), R.id.btn_pick_photo, new Intent().setData(Uri.fromFile(galleryFile())));
		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		content.setText("坐沙发");
		click(send, "回复成功");
		// The new reply is put in at index 1 above "earlier", with the device city and an image
		// tag under upload/, and the head's reply count becomes 12.
		waitUntil(() -> ((Reply) lv.getAdapter().getItem(1)).getContent().equals("坐沙发"));
		assertEquals("earlier", ((Reply) lv.getAdapter().getItem(2)).getContent());
		View r = row(lv, 1);
		assertEquals("苏州", text(r, R.id.tv_addr));
		assertTrue(((String) r.findViewById(R.id.iv_r_image).getTag()).startsWith("upload/"));
		assertEquals("12", text(head, R.id.tv_replycount));
		assertEquals(1, lv.getFooterViewsCount());
		// a reply's refresh keeps the place: the older page still loads
		((TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.tv_load_text)).performClick();
		// Count 14 is head, twelve replies and the footer, with old1 at index 12, so the older
		// page still loaded after the insert.
		waitUntil(() -> lv.getAdapter().getCount() == 14);
		assertEquals("old1", ((Reply) lv.getAdapter().getItem(12)).getContent());
	}

	@Test
	public void bigPictureShowsTappedOneSwipesAndSaves() throws Exception {
		// With idx 1 and an empty second path the pager has two pages, so the label reads 2/2 and
		// item 1 shows p/3.jpg.
		Intent i = new Intent().putExtra("imagePath1", "p/1.jpg").putExtra("imagePath2", "").putExtra("imagePath3", "p/3.jpg").putExtra("idx", 1);
		Activity a = Robolectric.buildActivity(BigPicActivity.class, i).setup().get();
		ViewPager pager = a.findViewById(R.id.imageViewPages);
		assertEquals("2/2 1", text(a.getWindow().getDecorView(), R.id.tv_idx) + " " + pager.getCurrentItem());
		waitUntil(() -> ((ImageView) pager.findViewWithTag("p/3.jpg")).getDrawable() != null);
		// Pictures are saved under DCIM/Camera in external storage; a plain file at that path
		// makes the first save fail.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.getParentFile().mkdirs();
		assertTrue(camera.createNewFile()); // a file where the camera folder would go: nothing can be written
		a.findViewById(R.id.iv_save).performClick();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertTrue(camera.delete());
		a.findViewById(R.id.iv_save).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// After the five-character prefix the toast holds the saved file's path, and that file
		// must be non-empty.
		assertTrue(toast, toast.startsWith("保存路径:") && new File(toast.substring(5)).length() > 0);
		pager.setCurrentItem(0);
		assertEquals("1/2", text(a.getWindow().getDecorView(), R.id.tv_idx));
		waitUntil(() -> ((ImageView) pager.findViewWithTag("p/1.jpg")).getDrawable() != null);

		// With no image extras at all the viewer toasts and finishes at once.
		Activity none = Robolectric.buildActivity(BigPicActivity.class, new Intent()).setup().get();
		assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	static MotionEvent finger(int action, float... xy) {
		// xy holds one x,y pair per pointer, so four numbers make two pointers with ids 0 and 1.
		PointerProperties[] p = new PointerProperties[xy.length / 2];
		PointerCoords[] c = new PointerCoords[xy.length / 2];
		for (int k = 0; k < p.length; k++) {
			(p[k] = new PointerProperties()).id = k;
			(c[k] = new PointerCoords()).x = xy[2 * k];
			c[k].y = xy[2 * k + 1];
		}
		// The two 1s are the x and y precision; the other trailing zeros are meta state, buttons,
		// device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger moves the picture; two fingers moving apart and turning zoom and rotate it. */
	@Test
	public void gesturesMoveZoomAndRotate() {
		Activity a = Robolectric.buildActivity(BigPicActivity.class, new Intent().putExtra("imagePath1", "p/1.jpg")).setup().get();
		TouchImageView v = a.findViewById(R.id.iv_big_pic);
		waitUntil(() -> v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() > 1);
		// Starting from the identity matrix keeps the expected values free of the initial fit.
		v.setMatrix(new Matrix());
		v.onTouchEvent(finger(MotionEvent.ACTION_DOWN, 10, 10));
		v.onTouchEvent(finger(MotionEvent.ACTION_MOVE, 40, 30));
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// Moving one finger from (10,10) to (40,30) translates the picture by (30,20).
		assertEquals("30.0 20.0", m[Matrix.MTRANS_X] + " " + m[Matrix.MTRANS_Y]);
		v.onTouchEvent(finger(MotionEvent.ACTION_UP, 40, 30));

		v.setMatrix(new Matrix());
		v.onTouchEvent(finger(MotionEvent.ACTION_DOWN, 0, 24));
		// The second pointer goes down at index 1; the fingers start 48 apart on the line y = 24,
		// with midpoint (24,24).
		v.onTouchEvent(finger(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 24, 48, 24));
		// Both move to (24,-24) and (24,72): vertical, 96 apart, same midpoint.
		v.onTouchEvent(finger(MotionEvent.ACTION_MOVE, 24, -24, 24, 72));
		v.getImageMatrix().getValues(m);
		// distance 48 -> 96 and a quarter turn: scale 2, rotated 90 degrees
		assertEquals(0, m[Matrix.MSCALE_X], 0.01);
		// MSKEW_X is minus scale times sin of the angle, so its sign follows the turn direction
		// and only its size is checked.
		assertEquals(2, Math.abs(m[Matrix.MSKEW_X]), 0.01);
	}
}
