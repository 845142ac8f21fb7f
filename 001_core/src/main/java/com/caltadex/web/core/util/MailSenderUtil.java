/*
 * Sends HTML mail through SimpleMailSender, using sender settings read from Constants when an
 * instance is built. The constructors fill the instance's MailSenderInfo with host, port,
 * credentials and from-address. The quick-send methods copy those settings into a fresh
 * MailSenderInfo for each message. sendMail checks the instance's settings with isValidSender
 * before handing any message over. getInstance creates one shared instance on first use, which
 * carries the default subject.
 */
package com.caltadex.web.core.util;

import com.caltadex.web.core.Constants;
import com.caltadex.web.core.mail.MailSenderInfo;
import com.caltadex.web.core.mail.SimpleMailSender;

import org.apache.log4j.Logger;

public class MailSenderUtil {
	Logger logger=Logger.getLogger(this.getClass());
	
	/**
	 * Holds the sender settings that newMailInfo copies from; sendMailToManager sends this object
	 * itself, so its content and recipient must be set on it first.
	 */
	private MailSenderInfo mailInfo = new MailSenderInfo();// 获得邮箱信息对象
	private SimpleMailSender sms = new SimpleMailSender();
	
	public MailSenderInfo getMailInfo() {
		return mailInfo;
	}

	public void setMailInfo(MailSenderInfo mailInfo) {
		this.mailInfo = mailInfo;
	}

	public SimpleMailSender getSms() {
		return sms;
	}

	public void setSms(SimpleMailSender sms) {
		this.sms = sms;
	}
	
	private static MailSenderUtil mailSenderUtil=null;
	
	/**
	 * The first call builds the instance with the no-argument constructor, so the shared instance
	 * starts with the default subject.
	 */
	public static MailSenderUtil getInstance() {
		if(mailSenderUtil==null) {
			mailSenderUtil=new MailSenderUtil();
		}
		return mailSenderUtil;
	}
	
	public MailSenderUtil() {
		this("SmartWEB");
	}
	
	/**
	 * The from-address is the configured username, so that one setting must be present for two of
	 * the isValidSender checks to pass.
	 */
	public MailSenderUtil(String subject) {
		mailInfo.setMailServerHost(Constants.getString("email.server.host"));
		mailInfo.setMailServerPort(Constants.getString("email.server.port"));
		mailInfo.setValidate(true);
		mailInfo.setUserName(Constants.getString("email.sender.username"));
		mailInfo.setPassword(Constants.getString("email.sender.password"));// 您的邮箱密码
		mailInfo.setFromAddress(Constants.getString("email.sender.username"));
		mailInfo.setSubject(subject);
	}
	
	/**
	 * Checks five sender settings in order and stops at the first empty one, logging which is
	 * missing; recipient, subject and content are not checked here.
	 */
	public boolean isValidSender() {
		if(ParameterUtils.isEmpty(mailInfo.getMailServerHost())) {
			logger.warn("未设置邮件发送服务器主机地址");
			return false;
		}
		if(ParameterUtils.isEmpty(mailInfo.getMailServerPort())) {
			logger.warn("未设置邮件发送服务器端口");
			return false;
		}
		if(ParameterUtils.isEmpty(mailInfo.getUserName())) {
			logger.warn("未设置邮箱用户名");
			return false;
		}
		if(ParameterUtils.isEmpty(mailInfo.getPassword())) {
			logger.warn("未设置邮箱密码");
			return false;
		}
		if(ParameterUtils.isEmpty(mailInfo.getFromAddress())) {
			logger.warn("未设置发送邮件地址");
			return false;
		}
		return true;
	}
	
	public void setMailTitle(String title) {
		mailInfo.setSubject(title);// 邮件主题
	}
	
	public void setMailContent(String content) {
		mailInfo.setContent(content);// 邮件内容
	}
	
	/**
	 * Subject, content and recipient are written onto a new MailSenderInfo for each call, with the
	 * sender settings copied from this instance's mailInfo.
	 */
	public void sendQuicklyMail(String title,String content) {
		sendMail(newMailInfo(Constants.getString("email.reciever.sysadmin.email"),title,content),true);
	}
	
	/**
	 * Only the sender settings come from mailInfo; its subject and content are replaced by the
	 * arguments, and mailInfo itself is left unchanged.
	 */
	private MailSenderInfo newMailInfo(String toAddress,String title,String content) {
		MailSenderInfo mail = new MailSenderInfo();
		mail.setMailServerHost(mailInfo.getMailServerHost());
		mail.setMailServerPort(mailInfo.getMailServerPort());
		mail.setValidate(true);
		mail.setUserName(mailInfo.getUserName());
		mail.setPassword(mailInfo.getPassword());
		mail.setFromAddress(mailInfo.getFromAddress());
		mail.setSubject(title);// 邮件主题
		mail.setContent(content);// 邮件内容
		mail.setToAddress(toAddress);// 目的地邮箱
		return mail;
	}
	
	/**
	 * @param toAddress 目的地邮箱
	 * @param title 主题
	 * @param content 内容
	 */
	public void sendQuicklyMail(String toAddress,String title,String content) {
		// An empty recipient returns without sending or logging anything.
		if(ParameterUtils.isEmpty(toAddress)) {
			return;
		}
		sendMail(newMailInfo(toAddress,title,content),true);
	}
	
	public void sendMailToManager() {
		sendMail(mailInfo,true);
	}
	
	/**
	 * Validation reads this instance's mailInfo, not the mail argument, so a message built
	 * elsewhere is only sent if this instance is configured.
	 */
	public String sendMail(MailSenderInfo mail,boolean isSync) {
		if (!isValidSender())
			return "发送对象有效性验证失败";
		// When isSync is true the send runs on a new thread and Constants.SUCCESS is returned at
		// once; the outcome, including any exception, only reaches the log.
		if(isSync) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (sms.sendHtmlMail(mail)) {
							Logger.getLogger(this.getClass()).info("邮件发送成功,发送人:"+mail.getFromAddress()+",目的地:"+mail.getToAddress()+",主题:"+mail.getSubject());
						} else {
							Logger.getLogger(this.getClass()).warn("邮件发送失败,发送人:"+mail.getFromAddress()+",目的地:"+mail.getToAddress()+",主题:"+mail.getSubject());
						}
					}catch (Exception e) {
						Logger.getLogger(this.getClass()).warn("邮件发送异常:"+e.getMessage()+"发送人:"+mail.getFromAddress()+",目的地:"+mail.getToAddress()+",主题:"+mail.getSubject());
					}
				}
			}).start();
			return Constants.SUCCESS;
		}else {
			// 发送邮件
			try {
				// Otherwise the send runs on the caller's thread and the returned string reports
				// Constants.SUCCESS, a failure text, or the exception message.
				if (sms.sendHtmlMail(mail)) {
					Logger.getLogger(this.getClass()).info("邮件发送成功,发送人:"+mail.getFromAddress()+",目的地:"+mail.getToAddress()+",主题:"+mail.getSubject());
					return Constants.SUCCESS;
				} else {
					Logger.getLogger(this.getClass()).warn("邮件发送失败,发送人:"+mail.getFromAddress()+",目的地:"+mail.getToAddress()+",主题:"+mail.getSubject());
					return "发送失败";
				}
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).warn("邮件发送异常:"+e.getMessage()+"发送人:"+mail.getFromAddress()+",目的地:"+mail.getToAddress()+",主题:"+mail.getSubject(),e);
				return "发送异常:"+e.getMessage();
			}
		}
	}
}
