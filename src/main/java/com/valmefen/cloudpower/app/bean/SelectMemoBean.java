/*
 * Paged reminder list response with three separate lists: all reminders, those the user created
 * and those related to the user. Each Reminders entry is one day's group of Reminder items. Each
 * Reminder lists its sharers as OrgaManaBean.UsersEntity.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 提醒列表（全部、我创建的、与我相关的），按天分组
 */
public class SelectMemoBean implements Serializable {

    public String respCode;

    public String msg;

    public int size;// 本页的提醒条数

    public List<Reminders> allList;

    public List<Reminders> createList;

    public List<Reminders> aboutList;

    /**
     * One day's group; only the reminders themselves are carried, not the day.
     */
    public static class Reminders implements Serializable {

        public List<Reminder> reminders;
    }

    public static class Reminder implements Serializable {

        public String id;

        public String title;

        public String content;

        public String remindTime;// "yyyy-MM-dd HH:mm:ss"

        public String createTime;

        public String createUser;// 创建人 id

        public String createUserName;

        public String confirm;// 当前用户是否已确认，"1" 为已确认

        public String isTerminate;// "1" 未过期，"0" 已过期

        public List<OrgaManaBean.UsersEntity> userList;// 共享人

    }
}
