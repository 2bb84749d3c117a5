/*
 * Holds the company-info response: a respCode plus one Company record. Its counts and flags are
 * ints, and its dates, prices and storage figures are Strings. Company is a non-static inner class
 * that implements Serializable, so serializing it also writes its enclosing ComBean, which needs
 * ComBean to stay Serializable too.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;

public class ComBean implements Serializable {

	public String respCode;
	
	public Company company;

	public class Company implements Serializable{
		
		public String id;

		public String timeInterval;

		public String peopleCount; 

		public String abbreviation;

		public String companyName;
		
		public String address;

		public String logo;
		
		public String phone;

		public String fax;

		public String postcode;

		public String email;

		public String businessName;
 
		public String businessArea;

		public String buildDate;

		public String licence;
		
		public int paid;
		
		public int business;
		
		public int type;
		
		/**
		 * This and usercount are independent ints; nothing here checks usercount against the
		 * maximum.
		 */
		public int maxusercount;
		
		public int usercount;
		
		public int authentication;

		public String city;

		public String province;

		public String storagePrice;

		public String storageUsed;

		public String stroageAll;

		/**
		 * Both the raw and the Str forms of each date are plain Strings, and neither is derived
		 * from the other in this class.
		 */
		public String beginTime;

		public String endTime;

		public String unitPrice;

		public String beginTimeStr;

		public String endTimeStr;

		public String buildDateStr;
	}
	
	public class IndustryEntity{
		public int pid;
		public String name;
		public int id;
		public String type;
	 }
}
