/*
 * Holds the second-level industry list under smallBusiness, with entries of the same id, pid, name
 * and type shape.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

//行业二级
public class IndustryTwoBean implements Serializable {

	public String respCode;

	public List<IndustryEntity> smallBusiness;

	public class IndustryEntity{
		 public int pid;
		 public String name;
		 public int id;
		 public String type;
	 }
}
