package com.caltadex.web.core.mail;

import com.caltadex.web.core.util.MailSenderUtil;

/**
 * 一封邮件及发送它的SMTP设置; toAddress 可为逗号分隔的多个地址
 */
public class MailSenderInfo {

	private String mailServerHost;

	private String mailServerPort;

	/**
	 * This only enables SMTP authentication together with a non-empty userName; SimpleMailSender
	 * checks both.
	 */
	private boolean validate;

	private String userName;

	private String password;

	private String fromAddress;

	private String toAddress;

	private String subject;

	private String content;

	/**
	 * 按 email.* 配置填好服务器、账户和发件人的邮件(与 MailSenderUtil 读取的设置相同)
	 */
	public static MailSenderInfo createSimpleMaile(String subject, String[] toAddresses, String content) {
		// MailSenderUtil, built with the subject, supplies host, port, account, sender and
		// subject. Only the recipients and body are set here.
		MailSenderInfo mail = new MailSenderUtil(subject).getMailInfo();
		// Two entries give "first,second" and an empty array gives an empty string; a null array
		// throws NullPointerException.
		mail.setToAddress(String.join(",", toAddresses));
		mail.setContent(content);
		return mail;
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
