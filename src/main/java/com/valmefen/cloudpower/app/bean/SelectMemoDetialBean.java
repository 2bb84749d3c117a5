/*
 * Detail response for one reminder, with its two early-alert flags and its sharers with their
 * confirmation state; unlike the list bean, neither class here is Serializable.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.List;

/**
 * 一条提醒的详情
 */
public class SelectMemoDetialBean {

    public String respCode;

    public String msg;

    public Reminder reminder;

    public static class Reminder {

        public String id;

        public String title;

        public String content;

        public String remindTime;

        public String isTerminate;// "1" 未过期，"0" 已过期

        public int shortFlag;// 提前 5 分钟提醒

        public int longFlag;// 提前 30 分钟提醒

        public String createUserName;

        public List<OrgaManaBean.UsersEntity> userList;// 共享人及是否已确认
    }
}
