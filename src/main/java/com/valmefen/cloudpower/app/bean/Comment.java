/*
 * A Serializable value that holds one comment: its id, the id of the item it belongs to, its text,
 * its time and its author's name.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;

public class Comment implements Serializable {

	/** 评论id */
	public String id;
	/** 主体 */
	public String belongId;
	/** 评论内容 */
	public String comment;
	/** 评论时间 */
	public String time;
	/** 评论人用户名 */
	public String userName;

	/**
	 * This is the only constructor, so every Comment is built with all five values, though the
	 * public fields can still be changed afterwards.
	 */
	public Comment(String id, String belongId, String comment, String time,
			String userName) {
		super();
		this.id = id;
		this.belongId = belongId;
		this.comment = comment;
		this.time = time;
		this.userName = userName;
	}

}
