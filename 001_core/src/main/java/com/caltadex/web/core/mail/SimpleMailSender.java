package com.caltadex.web.core.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 通过SMTP发送HTML邮件; 设置了用户名时做SMTP认证
 */
public class SimpleMailSender {

	public boolean sendHtmlMail(final MailSenderInfo info) throws MessagingException {
		Properties p = new Properties();
		p.put("mail.smtp.host", info.getMailServerHost());
		p.put("mail.smtp.port", info.getMailServerPort());
		// Authentication needs both validate and a non-empty user name. Otherwise mail.smtp.auth
		// is false and no Authenticator is passed.
		boolean auth = info.isValidate() && info.getUserName() != null && !info.getUserName().isEmpty();
		p.put("mail.smtp.auth", String.valueOf(auth));
		Session session = Session.getInstance(p, auth ? new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(info.getUserName(), info.getPassword());
			}
		} : null);
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(info.getFromAddress()));
		// InternetAddress.parse splits the comma-separated list; a malformed address throws before
		// anything is sent.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(info.getToAddress()));
		msg.setSubject(info.getSubject(), "UTF-8");
		msg.setSentDate(new Date());
		msg.setContent(info.getContent(), "text/html;charset=UTF-8");
		Transport.send(msg);
		// This is always true when it returns; every failure surfaces as a MessagingException.
		return true;
	}
}
