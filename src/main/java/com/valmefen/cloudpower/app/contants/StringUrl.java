/*
 * Holds every server endpoint address as a static string built by appending a path to one base
 * address. All fields are computed once when the class loads, so the base must be settled before
 * any of them is first read. Some addresses already end in a query parameter awaiting a value, and
 * several names share one identical address.
 */
package com.valmefen.cloudpower.app.contants;

public class StringUrl {
	/**
	 * Read from the appserver.url system property, falling back to the fixed default when it is
	 * absent; setting the property after this class loads changes nothing, because every other
	 * constant has already copied this value.
	 */
	public final static String baseUrl = System.getProperty("appserver.url", "http://www.appserver.example/");

	public final static String loginUrl = baseUrl + "api/user/login";// 登录
	public final static String registerUrl = baseUrl + "api/user/reg";// 注册

	public final static String logoutUrl = baseUrl + "api/user/logout";// 注销

	public final static String modifyUrl = baseUrl + "api/user/findPwd";// 找回密码
	public final static String verifyUrl = baseUrl + "api/user/getVerifyCode";// 获取验证码

	public final static String modifyPwd = baseUrl + "api/user/editPwd";// 修改密码

	public final static String upLoadPicUrl = baseUrl + "api/user/upload";// 上传头像

	public final static String upLoadIconUrl = baseUrl + "api/user/editPhoto";// 更换头像

	public final static String orgaDetailsUrl = baseUrl + "api/org/getAll";// 获取公司及部门详细信息

	public final static String queryBasicDatasUrl = baseUrl + "api/org/getDatas";// 查询签到基本数据

	public final static String queryUserDetailsUrl = baseUrl + "api/org/getUser";// 查询用户信息

	public final static String addDepartsUrl = baseUrl + "api/org/addDept";// 添加部门

	public final static String modifyDepartsUrl = baseUrl + "api/org/editDept";// 编辑部门

	public final static String deleteDepartsUrl = baseUrl + "api/org/delDept";// 删除部门

	public final static String addStaffUrl = baseUrl + "api/org/addUser";// 添加员工

	public final static String modifyStaffUrl = baseUrl + "api/org/editUser";// 编辑员工

	public final static String deleteStaffUrl = baseUrl + "api/org/delUser";// 删除员工

	public final static String querySignConfigUrl = baseUrl
			+ "api/sign/getSignConfig";// 查询签到配置

	public final static String modifySignConfigUrl = baseUrl
			+ "api/sign/editSignConfig";// 编辑签到配置

	/**
	 * The segment signId is part of the literal text; nothing in this class substitutes a value
	 * for it.
	 */
	public final static String setSignNormal = baseUrl + "api/sign/signId/normal";// 设置用户正常签到

	public final static String SignInOrOutUrl = baseUrl + "api/sign/editSign";// 签到

	public final static String userMouthSignUrl = baseUrl + "api/sign/getSigns";// 用户一个月的签到

	public final static String deptMouthSignUrl = baseUrl
			+ "api/sign/getDeptSigns";// 部门一个月的签到

	// 联系人
	public static final String contact_module = "api/address/";

	// 审批系统
	public final static String applysUrl = baseUrl + "api/apply/getApplys";// 获取审批列表

	public final static String applyUrl = baseUrl + "api/apply/getApply";// 获取审批详情

	public final static String addApplysUrl = baseUrl + "api/apply/addApply";// 添加一个审核

	public final static String addApprovalsUrl = baseUrl
			+ "api/apply/addApproval";// 添加审核

	public final static String countApplysUrl = baseUrl + "api/apply/countApplys";// 统计审批

	public final static String delApplyUrl = baseUrl + "api/apply/delApply";// 删除审批

	// 备忘录
	public final static String selectAllMemoUrl = baseUrl + "api/reminder/";// 查询所有备忘录的地址

	public final static String addMemoUrl = baseUrl + "api/reminder/addReminder";// 添加备忘录

	public final static String delMemoUrl = baseUrl + "api/reminder/delReminder";// 删除某个备忘录

	public final static String editMemoUrl = baseUrl + "api/reminder/editReminder";// 编辑某个备忘录

	/**
	 * Same address as selectMemoDetialUrl below; either name reaches the same endpoint.
	 */
	public final static String selectDetailUrl = baseUrl
			+ "api/reminder/getReminder";// 获取某个备忘录

	public final static String selectMemoDetialUrl = baseUrl
			+ "api/reminder/getReminder";// 返回备忘录详细信息

	public final static String confirmUrl = baseUrl
			+ "api/reminder/confirmReminder";// 确认某个备忘录

	// 智能巡检
	public final static String getMonitorList = baseUrl + "api/inspector/user/list";// 拉取公司的直播列表

	/**
	 * Identical string to getMonitorList, so reading and changing the monitor list use one
	 * address.
	 */
	public final static String reviseMonitorList = baseUrl + "api/inspector/user/list";// 修改公司直播数据

	public final static String getCertificateInfo = baseUrl
			+ "api/company/getCertificateInfo";// 查询自己公司的那个证件信息

	public final static String saveCertificate = baseUrl
			+ "api/company/saveCertificate";// 保存证件信息

	public final static String addAddress = baseUrl + "api/address/addAddress";// 添加联系人

	/**
	 * Ends in "?id=", so callers append the contact id directly: del_address + 42 gives
	 * .../delAddress?id=42.
	 */
	public final static String del_address = baseUrl
			+ "api/address/delAddress?id=";// 删除联系人

	/**
	 * Likewise open-ended: the user id is appended after uid=.
	 */
	public final static String getAddress = baseUrl + "api/address/getAddress?uid=";// 查询个人的联系人

	/**
	 * The company id is appended after cid=.
	 */
	public final static String getContacts = baseUrl
			+ "api/address/getAddresses?cid=";// 查询公司联系人

	/**
	 * Upload, listing and batch delete of stored files share the api/oss/ prefix.
	 */
	public final static String upLoadUrl = baseUrl + "api/oss/upload";

	public final static String cloudDisk = baseUrl + "api/oss/files";

	public final static String deleteFile = baseUrl + "api/oss/deleteMore";

	/**
	 * Same listing endpoint as cloudDisk but with a fixed query string: delimiter "/", with marker
	 * and prefix both set to "_".
	 */
	public final static String cloudDiskUrl = baseUrl
			+ "api/oss/files?delimiter=/&marker=_&prefix=_";

	public final static String searchUrl = baseUrl + "api/oss/query";

	/**
	 * Unlike the rest, points to an HTML page under move/ rather than an api/ path.
	 */
	public final static String openMonitor = baseUrl + "move/download.html";

	// 公告社区
	public final static String allFormUrl = baseUrl + "api/bbs/getBbsList";// 全部帖子

	public final static String createTopicsUrl = baseUrl
			+ "api/bbs/getCreateTopics";// 我发起的公告

	public final static String collectTopicsUrl = baseUrl
			+ "api/bbs/getCollectTopics";// 我收藏的公告

	public final static String addForum = baseUrl + "api/bbs/addTopic";// 添加我的公告

	public final static String getDetialBbs = baseUrl + "api/bbs/getBbs";

	/**
	 * Praise, collect and uncollect each act on one topic; uncollect has its own address rather
	 * than reusing collectTopic.
	 */
	public final static String dianzanUrl = baseUrl + "api/bbs/praiseTopic";// 赞
	public final static String shouCangUrl = baseUrl + "api/bbs/collectTopic";// 收藏
	public final static String cancelshoucangUrl = baseUrl
			+ "api/bbs/delCollectTopic";// 取消收藏

	public final static String addReply = baseUrl + "api/bbs/addReply";// 评论

	public final static String delReply = baseUrl + "api/bbs/delReply";// 删除评论

	/**
	 * Removes a whole topic, as opposed to delReply above, which removes a single comment.
	 */
	public final static String delTopicUrl = baseUrl + "api/bbs/delTopic";// 删除帖子

	// 投票
	public final static String getVote = baseUrl + "api/vote/getVote";// 查询投票记录

	public final static String getVotes = baseUrl + "api/vote/getVotes";// 获取投票列表

	public final static String vote = baseUrl + "api/vote/vote";// 投票

	public final static String addVote = baseUrl + "api/vote/addVote";// 添加投票

	public final static String delVote = baseUrl + "api/vote/delVote";// 删除投票

	public final static String editVote = baseUrl + "api/vote/editVote";// 编辑投票

	// 点赞评论模块
	public final static String getPraisesUrl = baseUrl + "api/praise/getPraises";// 点赞列表

	public final static String addPraiseUrl = baseUrl + "api/praise/addPraise";// 添加个点赞

	public final static String getCommentsUrl = baseUrl + "api/praise/getComments";// 获取评论

	/**
	 * Built on the api/vote/ path, unlike the three praise-module addresses above it.
	 */
	public final static String addComment = baseUrl + "api/vote/addComment";// 添加评论

	// 修改名片
	public final static String modifyNameCard = baseUrl + "api/user/editCard";// 修改名片

	public final static String queryNameCard = baseUrl + "api/user/getCard";// 查询名片
	
	//IM即时通讯模块
	public static final String getChatToken = baseUrl + "api/im/token";
	
	//智能巡检
	public static final String getServerLsit = baseUrl + "api/inspector/app/list";
	public static final String addApp = baseUrl + "api/inspector/app/add";
	/**
	 * deleteApp and reviserApp hold the same string, including the literal segment apId.
	 */
	public static final String deleteApp = baseUrl + "api/inspector/app/apId";
	public static final String reviserApp = baseUrl + "api/inspector/app/apId";
	
	//图像分析数据
	public static final String getNewMonitorInfo = baseUrl + "api/inspector/latest";
	public static final String getMonitorRecordInfo = baseUrl + "api/inspector/userpic";
	
	//监控间隔
	public static final String getIntervalapp = baseUrl + "api/inspector/intervalapp";
	/**
	 * Same address as getIntervalapp; reading and setting the interval share it.
	 */
	public static final String setIntervalapp = baseUrl + "api/inspector/intervalapp";
	//授权码网址
	public static final String afterBuy = baseUrl + "api/app/deal";
	//获取授权码
	public static final String getCharge = baseUrl + "api/app/pay";
		
	//个人中心模块
	public static final String modifyName = baseUrl + "api/org/editUserName";//修改显示名称
	
	/**
	 * Fetched under api/user/ while saving goes to api/company/, so the two paths are not a
	 * symmetric pair.
	 */
	public static final String getCompany = baseUrl + "api/user/company";//获取公司信息
	public static final String saveCompany = baseUrl + "api/company/saveCompany";//填写营业执照信息
	
	/**
	 * Two separate lookups: the large category list and the smaller category list each have their
	 * own endpoint.
	 */
	public static final String industryOne = baseUrl + "api/company/bigBusiness";// 查询行业
	public static final String industryTwo = baseUrl + "api/company/smallBusiness";//查询小行业
	
	/**
	 * Adding and deleting administrators use the literal segments list and userid exactly as
	 * written in the path.
	 */
	public static final String addAdmin = baseUrl + "api/company/admin/list/add";
	public static final String deleteAdmin = baseUrl + "api/company/admin/userid/delete";
	/**
	 * Shortest of the three admin paths; add and delete extend it with further segments.
	 */
	public static final String adminUrl = baseUrl + "api/company/admin";// 查询管理员
	
	/**
	 * Both image uploads sit under api/company/, separate from the user avatar upload at
	 * upLoadPicUrl.
	 */
	public static final String upBlicence = baseUrl + "api/company/blicence";// 上传营业执照图片
	public static final String unloadLogo = baseUrl + "api/company/logo";// 上传logo图片
	

}
