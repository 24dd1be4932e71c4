package com.belvatix.help.topic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.util.BelvatixApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class PublishTopicTest extends AppTestBase {

	/** A real picture in the phone's gallery. */
	static File galleryFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Taps a picture slot, chooses camera or gallery in the chooser and returns what that app hands back. */
	static void choosePicture(Activity a, View slot, int button, Intent result) {
		slot.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(button == R.id.btn_pick_photo ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
	}

	@Test
	public void publishesWithUploadedPicturesAndShowsItOnTop() throws Exception {
		TopicListTest.login("发帖人");
		BelvatixApp.myLocation.setCity("杭州");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		Activity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
		View publish = a.findViewById(R.id.btn_publish);
		publish.performClick();
		assertEquals("请输入发表内容", ShadowToast.getTextOfLatestToast());
		EditText content = a.findViewById(R.id.et_content);
		content.setText(new String(new char[401]).replace('\0', '字'));
		publish.performClick();
		assertEquals("输入内容不能超过400字", ShadowToast.getTextOfLatestToast());

		File picked = galleryFile();
		choosePicture(a, a.findViewById(R.id.iv_add_pic1), R.id.btn_pick_photo, new Intent().setData(Uri.fromFile(picked)));
		waitUntil(() -> a.findViewById(R.id.iv_close1).getVisibility() == View.VISIBLE);
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		choosePicture(a, a.findViewById(R.id.iv_add_pic2), R.id.btn_take_photo, photo);
		waitUntil(() -> a.findViewById(R.id.iv_close2).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.iv_close2).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.iv_close2).getVisibility());

		content.setText("有图有真相");
		publish.performClick();
		waitUntil(a::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), list.getComponent().getClassName());

		Activity l = Robolectric.buildActivity(TopicListActivity.class, list).setup().get();
		ListView lv = l.findViewById(R.id.topic_listview);
		waitUntil(() -> TopicListTest.contents(lv).size() > 0 && TopicListTest.contents(lv).get(0).equals("有图有真相"));
		View row = TopicListTest.row(lv, 0);
		assertEquals(View.GONE, row.findViewById(R.id.iv_c_image2).getVisibility());
		assertEquals("杭州", ((android.widget.TextView) row.findViewById(R.id.tv_addr)).getText().toString());
		String path = (String) row.findViewById(R.id.iv_c_image1).getTag();
		byte[] served = new URL(server.baseUrl() + "/" + path).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(picked.toPath()), served);
	}
}
