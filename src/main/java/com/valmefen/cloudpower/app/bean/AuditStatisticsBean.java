/*
 * Builds a tree of approval statistics. The top object carries the response status and
 * per-category lists of users and departments. Each nested user and department class extends this
 * class, so every node also has the shared id, type, title, name, days, flag and obj fields plus
 * its own details. The five department classes have identical fields, each with a userList of
 * UsersEntity, which gives a department-to-users shape. Since the only constructor takes seven
 * values, each subclass constructor passes them straight up, and none of these classes has a
 * no-argument constructor.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.List;

import org.json.JSONObject;

/*
每个部门的基本信息 加上 裸露着用户
 */
public class AuditStatisticsBean extends JSONObject implements java.io.Serializable {

    public String msg;

    public int mdays;

    public String respCode;

    /**
     * Both are set only by the constructor, together with title, name, days, flag and obj.
     */
    public int type, id;

    public int flag;

    public String mTitle;

    public String mName;

    /**
     * Typed Object, so it holds whatever the caller passed in, and readers must cast it back to
     * the type they stored.
     */
    public Object obj;

    /**
     * Assigns each argument to its field and does nothing else; msg, respCode and every list stay
     * null until assigned elsewhere.
     */
    public AuditStatisticsBean(int id, int type, String title, String name, int days, int flag, Object object) {
        this.id = id;
        this.type = type;
        this.mTitle = title;
        this.mName = name;
        this.mdays = days;
        this.flag = flag;
        this.obj = object;
    }

    /**
     * Declared after the constructor with no initializer, so it is null on a fresh object.
     */
    public List<UsersEntity> payUsers;

    public List<UsersEntity> goodsUsers;

    public List<UsersEntity> workUsers;

    public List<UsersEntity> leaveUsers;

    public List<UsersEntity> businessUsers;

    public List<PayDeptsEntity> payDepts;

    public List<GoodsDeptsEntity> goodsDepts;

    public List<WorkDeptsEntity> workDepts;

    public List<LevalDeptsEntity> levalDepts;

    public List<BusinessDeptsEntity> businessDepts;

    /**
     * As a subclass, a user node also inherits payUsers, payDepts and the other lists, which stay
     * null unless set.
     */
    public static class UsersEntity extends AuditStatisticsBean implements java.io.Serializable {

        public int signError;//1=正常，2=迟到，3=早退',

        public String position;//职位

        public String clStatus;//0在职1离职

        public String worknum;

        public String phone;

        public String userid;

        public String photo;//头像

        public String confirm;

        public String landline;

        public int applyNum;//申请数量

        public String email;

        public String deptId;//部门id

        public String degree;

        public String department;//部门

        public String remark;

        public String birthplace;

        public String graduateschool;

        public String password;

        public String major;

        public String username;

        public String sex1;

        public String realname;//真实姓名

        /**
         * Starts false; nothing in this class sets it.
         */
        public boolean isChecked;


        /**
         * Only forwards the seven shared values; none of the user detail fields is set here.
         */
        public UsersEntity(int id, int type, String title, String name, int days, int flag, Object object) {
            super(id, type, title, name, days, flag, object);
        }


    }

    public static class BusinessDeptsEntity extends AuditStatisticsBean implements java.io.Serializable {

        public String depCreatetieme;

        public String mgr;

        public String depName;//部门名称

        public String depId;//部门id

        public String companyId;

        /**
         * The five department classes share this field layout, so code handling one kind can read
         * the same names from the others.
         */
        public List<UsersEntity> userList;

        /**
         * An int kept separate from userList; nothing here keeps it equal to userList.size().
         */
        public int total;


        public BusinessDeptsEntity(int id, int type, String title, String name, int days, int flag, Object object) {
            super(id, type, title, name, days, flag, object);
        }


    }

    public static class GoodsDeptsEntity extends AuditStatisticsBean implements java.io.Serializable {

        public String depCreatetieme;

        public String mgr;

        public String depName;//部门名称

        public String depId;//部门id

        public String companyId;

        public List<UsersEntity> userList;

        public int total;

        public GoodsDeptsEntity(int id, int type, String title, String name, int days, int flag, Object object) {
            super(id, type, title, name, days, flag, object);
        }


    }

    public static class LevalDeptsEntity extends AuditStatisticsBean implements java.io.Serializable {

        public String depCreatetieme;

        public String mgr;

        public String depName;//部门名称

        public String depId;//部门id

        public String companyId;

        public List<UsersEntity> userList;

        public int total;

        public LevalDeptsEntity(int id, int type, String title, String name, int days, int flag, Object object) {
            super(id, type, title, name, days, flag, object);
        }


    }

    public static class WorkDeptsEntity extends AuditStatisticsBean implements java.io.Serializable {

        public String depCreatetieme;

        public String mgr;

        public String depName;//部门名称

        public String depId;//部门id

        public String companyId;

        public List<UsersEntity> userList;

        public int total;

        public WorkDeptsEntity(int id, int type, String title, String name, int days, int flag, Object object) {
            super(id, type, title, name, days, flag, object);
        }


    }

    public static class PayDeptsEntity extends AuditStatisticsBean implements java.io.Serializable {

        public String depCreatetieme;

        public String mgr;

        public String depName;//部门名称

        public String depId;//部门id

        public String companyId;

        public List<UsersEntity> userList;

        public int total;

        public PayDeptsEntity(int id, int type, String title, String name, int days, int flag, Object object) {
            super(id, type, title, name, days, flag, object);
        }


    }
}
