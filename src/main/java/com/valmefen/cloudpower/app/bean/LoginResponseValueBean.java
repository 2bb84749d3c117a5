/*
 * Holds the login response: the status, the logged-in user, a sign record, the sign settings, the
 * mail account settings, the company record and the business card. Each nested type is a static
 * Serializable class. The exception is company, which reuses ComBean.Company, an inner class that
 * needs a ComBean to exist. The fields are plain Java fields, separate from the key/value entries
 * of JSONObject.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginResponseValueBean extends JSONObject implements Serializable {

    public String respCode;

    public String msg;

    public UserEntity user;

    /**
     * A signed value also appears in UserEntity; nothing here keeps the two in step.
     */
    public String signed;

    public SignConfigEntity signConfig;

    public Euser euser;

    /**
     * Building a Company for this field takes an enclosing ComBean instance, e.g. comBean.new
     * Company().
     */
    public ComBean.Company company;

    public SignEntity sign;

    public Card card;

    public static class SignEntity implements Serializable {

        public String errorFlag;//迟到早退描述，格式:旷工,早退

        /**
         * Both distances are doubles, while the locations and addresses stay Strings.
         */
        public double outDistance;

        public String inAddress;

        public String signOut;

        public String name;

        public String comid;

        public String outLocation;

        public String inLocation;

        public double inDistance;

        public String wifi;

        public String outAddress;

        public String signIn;

        public String remark;

        public String userid;

        public String id;

    }

    /**
     * A static nested class, so it can be created without a LoginResponseValueBean.
     */
    public static class UserEntity implements Serializable {

        public String clEndtimeEnd;

        public String clPassword;

        public String source;

        public String clCreatetimeEnd;

        public String clRol;//角色

        public String photo;//头像

        public String clId;

        public String gender;

        public String clEamil;

        public String clFrCompanyid;

        public String abbreviation;//所属公司缩写

        public String useUserName;//用户昵称

        public String comName;//所属公司名称

        public String depName;//所属部门名称

        public int signError;//1=正常，2=迟到，3=早退',

        public String signed;

        public String clStatus;//0在职1离职

        public String clUsername;

        /**
         * loginFlag and isLogin are two separate ints with no link kept between them here.
         */
        public int loginFlag;

        public String clCreatetimeBegin;

        public String clPhone;

        public String position;//职位

        public String clEndtimeBegin;

        public String depId;

        public String clEndtime;

        public String clCreatetime;

        public int isLogin;
    }

    public static class SignConfigEntity  implements Serializable{

        public String outTime;

        public String address;

        public String wifi;

        /**
         * Kept as a single String rather than a list of days.
         */
        public String weekdays;

        public String inTime;

        public String name;

        public String comid;

        public String id;

        public String uid;

        public int remind;

        public String location;
    }

    public static class Euser implements Serializable{

        public String pop3Server;

        public String potocal;

        public String emailAddress;

        public String userId;

        public String smtpServer;

        public String emailPassword;

        public String androidPwd;

        public String companyId;
    }

    /**
     * Shares most of its fields with NameCardBean.CardEntity, but it is a separate type with no
     * conversion between the two.
     */
    public static class Card implements Serializable{

        public String comAddress;//公司地址

        public String mobile;

        public String email;

        public String id;

        public String uid;

        public String url;

        public String position;//职位

        public String name;

        public String cardUrl;

        public String comName;//所属公司名称

        public int templateNo;
    }


}
