/*
 * Holds mail-sending settings as a plain mutable bean and turns the sending side into SMTP
 * properties. Sender and receiver hosts and ports start with fixed defaults, authentication
 * defaults to on, and every other field stays null until set. getProperties reads only the sending
 * host, the port and the auth flag.
 */
package com.sydevia.utils;

import java.util.Properties;

public class EmailInformation {
	// 邮箱服务器地址
	public String sendServerHost = "smtp.mailserver.example";
	// 发送端邮箱端口设置
	private int sendMailPort = 25;
	// 接收端邮箱服务器地址
	private String receiverMailHost = "mail.mailserver.example";
	// 接收端邮箱端口设置
	private int ReceiverMailPort = 143;

	// 发件人
	private String FromAddress;
	// 收件人
	private String ToAddress;
	// 用户名
	private String UserName;
	// 密码
	private String Password;
	// 邮件主题
	private String Subject;
	// 邮件内容
	private String Content;
	// 添加一个附件
	private String AttachFilePath;
	// 是否需要身份验证
	private boolean validate = true;
	
	/**
	 * Controls the "mail.smtp.auth" value that getProperties writes.
	 */
	public boolean isValidate() {
		return validate;
	}
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	public String getAttachFilePath() {
		return AttachFilePath;
	}
	public void setAttachFilePath(String attachFilePath) {
		AttachFilePath = attachFilePath;
	}
	/**
	 * getPassword/setPassword and getPassWord/setPassWord both read and write the same Password
	 * field.
	 */
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getSendServerHost() {
		return sendServerHost;
	}
	public int getSendMailPort() {
		return sendMailPort;
	}
	/**
	 * Receiver host and port are only stored and read back here; getProperties does not use them.
	 */
	public String getReceiverMailHost() {
		return receiverMailHost;
	}
	public String getFromAddress() {
		return FromAddress;
	}
	public int getReceiverMailPort() {
		return ReceiverMailPort;
	}
	public String getUserName() {
		return UserName;
	}
	public String getToAddress() {
		return ToAddress;
	}
	public String getSubject() {
		return Subject;
	}
	public String getPassWord() {
		return Password;
	}
	public String getContent() {
		return Content;
	}
	public void setSendServerHost(String sendServerHost) {
		this.sendServerHost = sendServerHost;
	}
	public void setSendMailPort(int sendMailPort) {
		this.sendMailPort = sendMailPort;
	}
	public void setReceiverMailHost(String receiverMailHost) {
		this.receiverMailHost = receiverMailHost;
	}
	public void setReceiverMailPort(int receiverMailPort) {
		ReceiverMailPort = receiverMailPort;
	}
	public void setFromAddress(String fromAddress) {
		FromAddress = fromAddress;
	}
	public void setToAddress(String toAddress) {
		ToAddress = toAddress;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public void setPassWord(String passWord) {
		Password = passWord;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public void setContent(String content) {
		Content = content;
	}
	/**
	 * Lists all twelve fields in declaration order, including the password.
	 */
	@Override
	public String toString() {
		return "EmailInformation{" +
				"sendServerHost='" + sendServerHost + '\'' +
				", sendMailPort=" + sendMailPort +
				", receiverMailHost='" + receiverMailHost + '\'' +
				", ReceiverMailPort=" + ReceiverMailPort +
				", FromAddress='" + FromAddress + '\'' +
				", ToAddress='" + ToAddress + '\'' +
				", UserName='" + UserName + '\'' +
				", Password='" + Password + '\'' +
				", Subject='" + Subject + '\'' +
				", Content='" + Content + '\'' +
				", AttachFilePath='" + AttachFilePath + '\'' +
				", validate=" + validate +
				'}';
	}

	/**
	 * Builds a new Properties on each call, so later setter calls do not change one that was
	 * already returned.
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		p.put("mail.smtp.host", this.sendServerHost);
		// The port goes in as an Integer object, not a String, while the auth flag becomes the
		// text "true" or "false".
		p.put("mail.smtp.port", this.sendMailPort);
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

}
