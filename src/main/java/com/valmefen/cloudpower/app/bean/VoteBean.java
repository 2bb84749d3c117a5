/*
 * Vote list response. Each Vote holds its options, comments and participants. It also has flags
 * for whether the user may still vote, whether results are shown, and whether it is single or
 * multiple choice.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 投票列表
 */
public class VoteBean implements Serializable {

    public String respCode;

    public String msg;

    public List<Vote> voteList;

    public static class Vote implements Serializable {

        public String id;

        public String title;

        public String userName;// 发起人

        public String content;

        public String deadlineTime;// "yyyy-MM-dd HH:mm:ss"

        public boolean voted;// 当前用户还可以投票

        public int isShown;// 1 显示投票结果

        public int choice;// 1 单选，0 多选

        public List<Option> options;

        public List<Comment> comments;

        public List<Parterner> parternerlist;// 参与投票的人
    }

    public static class Option implements Serializable {

        public String id;

        public String name;

        /**
         * Both counts sit on each option, so an option's share needs no other data: number 3 with
         * totalNumber 12 is a quarter.
         */
        public int number;// 本项的票数

        public int totalNumber;// 总票数

        public boolean ischeck;// 是否选中，只在本地使用
    }

    public static class Parterner implements Serializable {

        public String clId;

        public String username;

        public String photo;
    }
}
