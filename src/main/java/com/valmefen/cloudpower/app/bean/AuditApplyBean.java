/*
 * Holds the response for one approval request fetched by id: the apply entry with its attached
 * files, the people taking part, the approval steps, and the purchase goods and payment lines.
 * Every nested type also implements Serializable, so the whole tree can go through Java
 * serialization. The classes only hold fields and have no logic.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 根据id获取审批
 */
public class AuditApplyBean implements Serializable {
	
	public String msg;
	
	public String respCode;
	
	public ApplyEntity apply;

	public List<UserListEntity> userList;

	/**
	 * The approval steps; each step records its approver, the next person and that step's own
	 * opinion and status.
	 */
	public List<ApprovalsInfo> approvals;

	public List<GoodsListInfo> goodsList;

	public List<PaysInfo> pays;

	public static class ApplyEntity implements Serializable {

		public String depId;

		public String beginDate;

		public String id;

		public String deptName;//部门名称

		public String applyDate;

		public String endDate;

		public int flag;//0删除1正常

		public String username;

		public String userId;

		public int type;//0=当天，1=多天，2=外出，3=迟到，4=早退

		public int status;//审批状态1，审批中，2通过，3，不通过

		public String opinion;//备注意见

        /**
         * 采购的总钱数
         */
        public double totalMoney;

		public List<FilesInfo> files;

	}

	public static class FilesInfo implements Serializable{

		public String url;

		public String id;

		public String belongId;

	}

	public static class UserListEntity implements Serializable {

		public String belongId;

		public String photo;

		public int flag;

		public String name;

		public String partakeId;

		public String id;

		public String type;

		public int num;

	}

	public static class ApprovalsInfo implements Serializable{

		public String createTime;

		public String nextName;

		/**
		 * Kept as a String, unlike the int status of ApplyEntity, so numeric checks need the value
		 * parsed first.
		 */
		public String status;

		public String approval;//1 上边审批 2 申请人

		public String name;//审批人 姓名

		public String id;

		public String flag;

		public String opinion;

		public String createDate;

		public String next;

		public String applyId;

		public String approvalPhoto;

	}

	/**
	 * The fields match the bean properties of java.sql.Timestamp (the java.util.Date getters plus
	 * nanos); time holds milliseconds since the epoch.
	 */
	public static class CreateTimeEntity implements Serializable{

		public int month;

		public int seconds;

		public int minutes;

		public int hours;

		public int year;

		public int date;

		public int day;

		public int nanos;

		public long time;

		public int timezoneOffset;

	}

	/**
	 * Has the same fields as CreateTimeEntity, listed in a different order.
	 */
	public static class DateInfo implements Serializable{

		public int month;

		public int seconds;

		public int minutes;

		public int hours;

		public int year;

		public int date;

		public int day;

		public int nanos;

		public int timezoneOffset;

		public long time;

	}


	public static class GoodsListInfo implements Serializable{

		public String purpose;//用途

		public String date;//日期 2016-8-25

		public String id;

		public String name;//商品名称

		public int num;//商品数量

		public int flag;

		/**
		 * The price is a double while num is an int; nothing here multiplies them or checks them
		 * against totalMoney.
		 */
		public double price;

		public String applyId;

	}

	public static class PaysInfo implements Serializable{

		public String purpose;//用途

		public String date;//日期 2016-8-25

		public String address;

		public double money;//金额

		public String type;

		public int flag;

		/**
		 * A payment line carries its own totalMoney next to its money; neither value is computed
		 * from the other in this class.
		 */
		public double totalMoney;

		public int refuse;//0通过 1拒绝

		public String applyId;

		public String id;
	}


}
