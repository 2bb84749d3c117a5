package com.valmefen.cloudpower.app.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 公司的组织架构：部门和员工。部门和员工也作为列表的一行，所以都是 OrgaManaBean
 */
public class OrgaManaBean extends JSONObject implements Serializable {

    public String respCode;

    public List<DeptsEntity> depts;

    public List<UsersEntity> users;

    public static class DeptsEntity extends OrgaManaBean {

        public String depId;

        public String depName;

        public int total;// 该月异常签到天数
    }

    public static class UsersEntity extends OrgaManaBean {

        public String userid;

        public String username;

        public String realname;

        public String photo;// 头像路径，"_s" 为缩略图

        public String email;

        public int signError;// 该月异常签到天数

        public String confirm;// 提醒的共享人是否已确认，"1" 为已确认

        public boolean isChecked;// 是否选中，只在本地使用
    }
}
