/*
 * Holds forum responses: a single topic, a topic list and a module list, with each topic carrying
 * its files and replies. Every nested class is a non-static inner class, so each instance needs an
 * enclosing FormBean.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.List;

public class FormBean extends RBResponse {
	public String respCode;
	public String msg;

	public Topics topic;

	public List<Topics> topics;

	public List<Modules> modules;

	public class Modules {

		public String tab;

		public String name;

		public String photo;

		public String num;

		public String createTime;

		public String id;

		public String comId;

		/**
		 * A raw List, so the element type isn't checked and each read needs a cast.
		 */
		public List topics;

	}

	public class Topics {

		public int view;

		public List<Files> files;

		public String content;

		public int replyCount;

		public int reposted;

		public String module;

		public int top;

		public int collectFlag;

		public String authorId;

		public String author;

		/**
		 * Each reply carries its own topicId and replyId, alongside the list that nests it under
		 * this topic.
		 */
		public List<Reply> replys;

		public String comId;

		public String createTime;

		public String title;

		public String id;

		public String moduleId;

		public int praise;

		public String photo;

		public int flag;

		public int essence;

		public int praiseFlag;
	}

	public class Files {

		public String belongId;

		public String url;

		public String id;
	}

	public class Reply {

		public String content;

		public String replyId;

		public String createTime;

		public String title;

		public String id;

		public String topicId;

		public String photo;

		public String flag;

		public String username;
	}

}
