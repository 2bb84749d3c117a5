/*
 * Company attendance settings: working weekdays, start and end times, the sign-in place with its
 * Wi-Fi and coordinates, and the allowed distance in metres around it.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;

/**
 * 公司的考勤配置
 */
public class SignConfigBean implements Serializable {

    public String respCode;

    public ConfigEntity config;

    public static class ConfigEntity implements Serializable {

        public String weekdays;// 工作日，如 "1_2_3_4_5"，0 为周日

        public String inTime;// 上班时间 "09:00"

        public String outTime;// 下班时间 "18:00"

        public String wifi;

        public String name;// 签到地点名称

        public String address;// 签到地点地址

        public String location;// "经度,纬度"

        public int distance;// 允许的签到距离（米）
    }
}
