/*
 * Holds the approval-list response: the apply entries, plus two lookup lists whose entries carry
 * an id, a pid, a type and a name. Extending JSONObject adds no mapping of its own. The public
 * fields are ordinary Java fields, separate from JSONObject's key/value entries, so put() on this
 * object doesn't fill them.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class AuditApplysBean extends JSONObject implements java.io.Serializable {

	public String msg;
	
	public String respCode;

	public ArrayList<ApplysEntity> applys;

	public ArrayList<ResultsEntity> results;

	public ArrayList<TypesEntity> types;

	public static class ApplysEntity implements java.io.Serializable{

		public String leader;

		public String beginDate;

		public String depId;

		public String id;

		public String deptName;//部门名称

		public String applyDate;

		public String applyPhoto;//头像

		public String typeName;

		/**
		 * A float, so fractional day counts such as 0.5 fit.
		 */
		public float days;

		public String endDate;

		public int flag;//0删除1正常

		public String username;

		public String userId;

		public int type;//0=当天，1=多天，2=外出，3=迟到，4=早退

		public int status;//审批状态1，审批中，2通过，3，不通过

		public String opinion;//备注意见

		/**
		 * A String name, unlike the type and status codes kept as ints.
		 */
		public String approval;//审批人
	}

	public static class ResultsEntity implements java.io.Serializable{

		public String type;

		public int id;

		public String name;//部门名称

		public int pid;

	}

	public static class TypesEntity implements java.io.Serializable {

		public int pid;

		public int id;

		public String type;

		public String name;//部门名字

	}
}
