/*
 * Tests the feedback screen through send, which fills both inputs, clicks send and returns the
 * toast that results. The tests cover the input checks, a real mail round-trip and a failed send.
 * LocalPortSmtpTransport lets the app's SMTP send reach a GreenMail server on a free port. The
 * mail test sets test.smtpPort, and the transport swaps that value in for the port the app asks
 * for.
 */
package com.belvatix.help.more;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import com.sun.mail.smtp.SMTPTransport;

import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends AppTestBase {

	/**
	 * The app's SMTP transport (named in src/test/resources/META-INF/javamail.providers), sent to the port in system
	 * property test.smtpPort when a test sets it, so the mail server takes a free port: no root, and runs side by side.
	 */
	public static class LocalPortSmtpTransport extends SMTPTransport {
		public LocalPortSmtpTransport(Session session, URLName urlname) {
			super(session, urlname);
		}

		@Override
		protected boolean protocolConnect(String host, int port, String user, String password) throws MessagingException {
			// Integer.getInteger returns the given port when the property is unset, so outside the
			// mail test the app's own port is used unchanged.
			return super.protocolConnect(host, Integer.getInteger("test.smtpPort", port), user, password);
		}
	}

	private FeedBackActivity a;

	@Before
	public void open() {
		a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
	}

	private String send(String email, String content) {
		((EditText) a.findViewById(R.id.et_input_email)).setText(email);
		((EditText) a.findViewById(R.id.et_input_content)).setText(content);
		// Cleared so the wait below sees only the toast from this click, not one left by an
		// earlier send.
		ShadowToast.reset();
		a.findViewById(R.id.iv_send).performClick();
		// waitUntil idles the looper until a toast shows, which covers both the immediate input
		// checks and a send that replies later.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void badInputIsRefusedWithItsReason() {
		assertEquals("请输入邮箱！", send("", "很好用"));
		// An address whose domain has no dot and one with nothing after the at sign are both
		// refused as malformed.
		assertEquals("请输入正确的邮箱！", send("user@example", "很好用"));
		assertEquals("请输入正确的邮箱！", send("user.name@", "很好用"));
		assertEquals("请输入内容！", send("user@example.com", ""));
		// 141 characters, one over the limit. The mail test's 140 characters show that the limit
		// itself is accepted.
		assertEquals("输入内容超过140个字！", send("user@example.com", new String(new char[141]).replace('\0', '好')));
	}

	@Test
	public void goodFeedbackIsMailedToTheSystemAddress() throws Exception {
		// dynamicPort has GreenMail take a free port instead of 25.
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// Registers the sender account, so GreenMail can accept an authenticated session for it.
		mail.setUser("feedback@mailer.example", "feedback@mailer.example", "YOUR_MAIL_PASSWORD");
		mail.start();
		// Must be set before the send, so LocalPortSmtpTransport redirects the connection to
		// GreenMail's port.
		System.setProperty("test.smtpPort", String.valueOf(mail.getSmtp().getPort()));
		try {
			String content = new String(new char[140]).replace('\0', '赞');
			// Exactly 140 characters, the longest text accepted.
			assertEquals("发送成功,谢谢您的宝贵意见！", send("li_lei@mail.example.com", content));
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("feedback@mailer.example", got[0].getFrom()[0].toString());
			assertEquals(a.getString(R.string.system_email), got[0].getAllRecipients()[0].toString());
			assertEquals("农药通反馈意见", got[0].getSubject());
			// The body is the sender's address in 【】, then CRLF, then the text. trim drops the
			// trailing line break from the raw UTF-8 stream.
			assertEquals("来自【li_lei@mail.example.com】的反馈意见：\r\n" + content, new String(got[0].getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
			// After a successful send the content box is emptied.
			assertEquals("", ((EditText) a.findViewById(R.id.et_input_content)).getText().toString());
		} finally {
			// Cleared in finally, so later tests connect to the app's configured port again even
			// if an assert above failed.
			System.clearProperty("test.smtpPort");
			mail.stop();
		}
	}

	@Test
	public void unreachableMailServerToastsFailure() {
		// With no mail server started and no port override, the send fails and the failure toast
		// shows.
		assertEquals("发送失败！", send("li_lei@example.com", "建议增加更多商城"));
	}
}
