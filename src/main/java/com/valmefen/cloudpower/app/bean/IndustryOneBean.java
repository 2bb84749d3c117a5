/*
 * Holds the first-level industry list under bigBusiness; each entry has an id, a parent pid, a
 * name and a type.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

//行业一级
public class IndustryOneBean implements Serializable {

		public String respCode;

		public List<IndustryEntity> bigBusiness;

	public class IndustryEntity{
		 public int pid;
		 public String name;
		 public int id;
		 public String type;
	 }
}
