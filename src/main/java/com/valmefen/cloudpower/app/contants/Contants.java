/*
 * Shared constants for the app: activity request codes paired with negative result codes, key
 * strings for stored or passed values, and an attachment directory path.
 */
package com.valmefen.cloudpower.app.contants;

import android.os.Environment;

public class Contants {
	public final static int PERSON_SETTING_REQUEST = 10000;// 个人资料请求码
	public final static int PERSON_INFO_REQUEST = 10001;// 个人信息请求码
	// -------返回码
	public final static int PERSON_SETTING_RESULT = -10000;// 个人资料
	public final static int PERSON_INFO_RESULT = -10001;// 个人信息

	public final static String LOGINUSER = "loginUser";// 用户的登录信息
	public final static String LOGINPWD = "loginPwd";// 密码

	public final static String LOGINRESPONSE = "response";// 用户的登录响应结果
	public final static String LOGINRESPONSEVALUE = "LOGINRESPONSEVALUE";// 用户的登录响应值
	/**
	 * Evaluated once when the class loads: the external storage root followed by a trailing slash.
	 */
	public static final String fujianPath=Environment.getExternalStorageDirectory()+"/";
	public static final String FORUMCONTENT="forumContent";
	public static final String COOKIE="cookie";
	public static final String EMAILPWD="emailpwd";
	public static final String EMAILADDRESS="emailaddress";
}
