/*
 * Praise ranking response with a result code, a message and one User per employee; the praise and
 * dislike counts are strings. Only User implements Serializable, not the outer class.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点赞排行：公司员工本周或本月的赞和踩
 */
public class PraiseBean {

    public String respCode;

    public String msg;

    public List<User> users;

    public static class User implements Serializable {

        public String userId;

        public String name;

        public String gender;

        public String praiseNum;// 赞的次数

        public String noNum;// 踩的次数

        public String empNum;// 工号

        public String photo;

        public String deptName;

        public String position;
    }
}
