/*
 * Address-book person with a primary mobile and email, plus extra numbers and emails the user has
 * added; each is a Contact that names its owner in belongId and its kind in type.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录中的一个人：主手机号、主邮箱，以及自己添加的其他号码和邮箱
 */
public class SortModel implements Serializable {

    public String uid;

    public String name;

    public String photo;

    public String deptName;

    public String mobile;

    public String email;

    /**
     * Both lists start empty rather than null, so code can add to them or loop over them without a
     * null check.
     */
    public List<Contact> mobiles = new ArrayList<Contact>();

    public List<Contact> emails = new ArrayList<Contact>();

    public String getName() {
        return name;
    }

    /**
     * 一个号码或邮箱
     */
    public static class Contact implements Serializable {

        public String partakeId;// 号码或邮箱地址

        public String id;

        public String belongId;// 所属的人

        public String type;// "mobile" 或 "email"

        public int flag;

        public Contact(String partakeId, String id, String belongId, String type, int flag) {
            this.partakeId = partakeId;
            this.id = id;
            this.belongId = belongId;
            this.type = type;
            this.flag = flag;
        }
    }
}
