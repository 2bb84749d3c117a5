/*
 * Response listing the comment text and time strings one person received with praises or dislikes.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.List;

/**
 * 一个人收到的赞或踩的评语
 */
public class PraisePingLunBean {

    public String respCode;

    public List<COmment> comments;

    public static class COmment {

        public String comment;

        public String time;
    }
}
