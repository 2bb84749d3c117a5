/*
 * A department's abnormal sign-ins for one month, reusing OrgaManaBean entities whose total and
 * signError fields hold the counts.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 部门一个月的异常签到统计：下级部门和本部门员工
 */
public class SignRecordDeptBean implements Serializable {

    public String respCode;

    public List<OrgaManaBean.DeptsEntity> depts;

    public List<OrgaManaBean.UsersEntity> users;
}
