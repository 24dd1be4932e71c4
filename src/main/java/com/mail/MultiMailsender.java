/*
 * Sends one plain-text mail through JavaMail. A caller fills a MultiMailSenderInfo through its
 * setters. sendTextMail then turns those fields into SMTP session properties, an optional password
 * Authenticator and a UTF-8 MimeMessage with one To recipient. Success or failure comes back as a
 * boolean instead of an exception.
 */
package com.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 用JavaMail发送纯文本邮件
 */
public class MultiMailsender {

	/**
	 * 以文本格式发送邮件，失败时返回false
	 */
	public boolean sendTextMail(final MultiMailSenderInfo mailInfo) {
		Properties props = new Properties();
		props.put("mail.smtp.host", mailInfo.mailServerHost);
		props.put("mail.smtp.port", mailInfo.mailServerPort);
		// JavaMail logs in only when mail.smtp.auth is "true". The Authenticator below is built
		// only in that case, so without validate, userName and password are never read.
		props.put("mail.smtp.auth", mailInfo.validate ? "true" : "false");
		Authenticator authenticator = null;
		if (mailInfo.validate) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.userName, mailInfo.password);
				}
			};
		}
		try {
			// Session.getInstance accepts a null Authenticator, which is what it gets when
			// validate is false.
			MimeMessage mailMessage = new MimeMessage(Session.getInstance(props, authenticator));
			mailMessage.setFrom(new InternetAddress(mailInfo.fromAddress));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.toAddress));
			mailMessage.setSubject(mailInfo.subject, "UTF-8");
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.content, "UTF-8");
			// Transport.send connects to the host and port from props, delivers and closes. Any
			// failure, from address parsing through delivery, lands in the catch and turns into
			// false.
			Transport.send(mailMessage);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送邮件需要的信息
	 */
	public static class MultiMailSenderInfo {
		private String mailServerHost;
		/**
		 * Used when setMailServerPort is never called. It is kept as a String because it goes
		 * straight into the Properties.
		 */
		private String mailServerPort = "25";
		private boolean validate = false;// 是否需要身份验证
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String subject;
		private String content;

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}
		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}
		public void setValidate(boolean validate) {
			this.validate = validate;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}
		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}
}
