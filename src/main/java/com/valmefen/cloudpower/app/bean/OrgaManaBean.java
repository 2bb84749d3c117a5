/*
 * Company organisation response holding a result code, departments and users. The same type also
 * serves as one row of an organisation list, so department rows (DeptsEntity) and employee rows
 * (UsersEntity) can share one list. The row fields are set by the second constructor. The row's
 * type picks which name getSortLetters uses for its index letter.
 */
package com.valmefen.cloudpower.app.bean;

import com.valmefen.cloudpower.app.utils.CharacterParser;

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

    // 组织架构列表的一行：type 0 为部门，1 为员工
    public int count;
    public int type;
    public String mTvChildDepName;
    public String mTvParentDepName;
    public String stuffIconUrl;
    public String mTvStuffName;
    public String mTvStuffRank;
    public String mTvStuffPhone;

    public OrgaManaBean() {
    }

    /**
     * Builds a list row; it also sets the users field, so a row can carry its own member list.
     */
    public OrgaManaBean(int count, int type, String childDepName, String parentDepName, String stuffIconUrl,
                        String stuffName, String stuffRank, String stuffPhone, List<UsersEntity> users) {
        this.count = count;
        this.type = type;
        this.mTvChildDepName = childDepName;
        this.mTvParentDepName = parentDepName;
        this.stuffIconUrl = stuffIconUrl;
        this.mTvStuffName = stuffName;
        this.mTvStuffRank = stuffRank;
        this.mTvStuffPhone = stuffPhone;
        this.users = users;
    }

    /**
     * 行名字拼音的首字母
     */
    public String getSortLetters() {
        // Type 0 (department) uses the child department name; any other type uses the staff name.
        String name = type == 0 ? mTvChildDepName : mTvStuffName;
        // A null name is passed on as an empty string, so getSelling is not given null.
        String pinyin = new CharacterParser().getSelling(name == null ? "" : name);
        // Empty pinyin gives "#"; otherwise the first character is upper-cased, so a result
        // starting "zhang" gives "Z".
        return pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
    }

    /**
     * Department entry; extending OrgaManaBean lets it sit in the same row list and carry the row
     * fields too.
     */
    public static class DeptsEntity extends OrgaManaBean {

        public String depId;

        public String depName;

        public String pname;// 上级部门的全名，以 "-" 结尾

        public List<UserListEntity> userList;

        public int total;// 该月异常签到天数

        public DeptsEntity() {
        }

        /**
         * Sets only the two names; userList stays null and total stays 0.
         */
        public DeptsEntity(String depName, String pname) {
            this.depName = depName;
            this.pname = pname;
        }

        public static class UserListEntity implements Serializable {

            public String photo;

            public String realname;

            public String position;

            public String phone;
        }
    }

    /**
     * Employee entry, also usable as an OrgaManaBean row.
     */
    public static class UsersEntity extends OrgaManaBean {

        public String userid;

        public String username;

        public String realname;

        public String photo;// 头像路径，"_s" 为缩略图

        public String email;

        public int signError;// 该月异常签到天数

        public String confirm;// 提醒的共享人是否已确认，"1" 为已确认

        public boolean isChecked;// 是否选中，只在本地使用

        public String role;// "1" 为管理员

        public String department;// 部门名称

        public String deptId;

        public String phone;

        public String position;

        public String pstLevel;// 星级 "1".."5"

        public String sex1;// "0" 女，"1" 男

        public String degree;

        public String graduateschool;

        @Override
        public boolean equals(Object o) {
            // Equality goes by userid alone: two entries with the same non-null userid are equal
            // whatever else differs, and an entry whose userid is null is unequal to every object,
            // itself included.
            return o instanceof UsersEntity && userid != null && userid.equals(((UsersEntity) o).userid);
        }

        @Override
        public int hashCode() {
            // Matches equals: the same userid gives the same hash, and a null userid hashes to 0.
            return userid == null ? 0 : userid.hashCode();
        }
    }
}
