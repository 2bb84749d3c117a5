package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;

/*
邮件的基本信息
 */
public class MailBean implements Serializable {

	/*
	uid 邮件唯一的ID
	*/
	public String uid;

	public String belong;//所属邮箱

	public String plainContent;//邮件简单的描述

	public String to;//收件人

	public String bcc;//秘送人

	public String cc;//抄送人

	/**
	 * isfujian is 1 or 0, not a boolean; mail_file_address is only meaningful when it is 1.
	 */
	public int isfujian;//1有附件  0没有附件

	public String mail_file_address;//如果有附件  具体的路径 可以通过这个来展示图片

	public int id;//每个邮件的索引

	public String mail_from; //邮件发送人

	public String mail_subject;//邮件主题

	public String mail_time;//邮件时间

	public String mail_content; //邮件内容

	public int isread; //邮件是否已读

	public boolean isChecked;

	public int flag;

}
