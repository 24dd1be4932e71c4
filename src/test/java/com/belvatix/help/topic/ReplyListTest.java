package com.belvatix.help.topic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.bo.Reply;
import com.belvatix.help.user.LoginActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReplyListTest extends AppTestBase {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Intent topic(String tid, String image1, String image3) {
		return new Intent().putExtra("topicId", tid).putExtra("content", "reply-job").putExtra("nickname", "楼主")
				.putExtra("time", "刚刚").putExtra("city", "杭州").putExtra("imagePath1", image1).putExtra("imagePath2", "")
				.putExtra("imagePath3", image3).putExtra("head_image_path", "");
	}

	static String newTopic(String uid) throws Exception {
		TopicListTest.publish(uid, "reply-job", "");
		return TopicListTest.post("/client/getTopicList.htm", "uid", uid).getJSONArray("topicList").getJSONObject(0).getString("id");
	}

	@Test
	public void noReplyViewAndThumbnailsOpenBigPictures() throws Exception {
		String tid = newTopic(TopicListTest.user("楼主"));
		Activity a = Robolectric.buildActivity(ReplyListActivity.class, topic(tid, "p/1.jpg", "p/3.jpg")).setup().get();
		ListView lv = a.findViewById(R.id.reply_listview);
		waitUntil(() -> lv.getFooterViewsCount() == 1);
		assertEquals(View.VISIBLE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getVisibility());
		assertEquals("楼主的话题", text(a.getWindow().getDecorView(), R.id.tv_title));
		View head = TopicListTest.row(lv, 0);
		assertEquals("reply-job", text(head, R.id.tv_content));
		assertEquals("杭州", text(head, R.id.tv_addr));
		LinearLayout images = head.findViewById(R.id.ll_image_group);
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).performClick();
		Intent big = shadowOf(a).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("p/3.jpg", big.getStringExtra("imagePath2"));
		assertEquals(1, big.getIntExtra("idx", -1));
	}

	@Test
	public void repliesWithPictureAndCityOnTop() throws Exception {
		String uid = TopicListTest.user("楼主");
		String tid = newTopic(uid);
		TopicListTest.post("/client/reply.htm", "uid", uid, "tid", tid, "content", "earlier", "city", "");
		SharedPreferencesUtil.remove(RuntimeEnvironment.getApplication(), "U_i_d");
		BelvatixApp.myLocation.setCity("苏州");
		Activity a = Robolectric.buildActivity(ReplyListActivity.class, topic(tid, "", "")).setup().windowFocusChanged(true).get();
		ListView lv = a.findViewById(R.id.reply_listview);
		waitUntil(() -> lv.getAdapter().getCount() == 3);
		View head = TopicListTest.row(lv, 0);
		assertEquals("earlier", text(TopicListTest.row(lv, 1), R.id.tv_reply_content));
		assertEquals(View.GONE, TopicListTest.row(lv, 1).findViewById(R.id.tv_addr).getVisibility());
		TextView mark = head.findViewById(R.id.btn_mark);
		mark.performClick();
		waitUntil(() -> "1".equals(mark.getText().toString()));

		View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_reply);
		bar.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("lg_fg", 0));

		TopicListTest.login("沙发");
		bar.performClick();
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("苏州", text(window, R.id.tv_addr));
		View send = window.findViewById(R.id.btn_u_reply);
		send.performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		EditText content = window.findViewById(R.id.et_u_content);
		content.setText(new String(new char[201]).replace('\0', '字'));
		send.performClick();
		assertEquals("回复内容不能超过200字", ShadowToast.getTextOfLatestToast());

		PublishTopicTest.choosePicture(a, window.findViewById(R.id.iv_add_pic), R.id.btn_pick_photo,
				new Intent().setData(Uri.fromFile(PublishTopicTest.galleryFile())));
		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		content.setText("坐沙发");
		send.performClick();
		waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getAdapter().getItem(1) != null
				&& ((Reply) lv.getAdapter().getItem(1)).getContent().equals("坐沙发"));
		assertEquals("earlier", ((Reply) lv.getAdapter().getItem(2)).getContent());
		View row = TopicListTest.row(lv, 1);
		assertEquals("苏州", text(row, R.id.tv_addr));
		assertTrue(((String) row.findViewById(R.id.iv_r_image).getTag()).startsWith("upload/"));
		assertEquals("2", text(head, R.id.tv_replycount));
	}
}
