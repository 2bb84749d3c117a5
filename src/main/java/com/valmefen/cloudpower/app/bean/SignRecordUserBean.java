/*
 * One user's sign records for a month. Each SignsEntity pairs a sign-in with a sign-out and gives
 * the place, Wi-Fi and distance from the attendance location for each; errorFlag marks it abnormal
 * (0) or normal (1).
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个用户一个月的签到记录
 */
public class SignRecordUserBean implements Serializable {

    public String respCode;

    public List<SignsEntity> signs;

    public static class SignsEntity implements Serializable {

        public String id;

        public String signIn;// "yyyy-MM-dd HH:mm:ss"

        public String signOut;

        public String inAddress;

        public String outAddress;

        public String inWifi;

        public String outWifi;

        public double inDistance;// 签到处离考勤地点的距离（米）

        public double outDistance;

        public int errorFlag;// 0 异常，1 正常
    }
}
