/*
 * Response carrying a result code and the monitored employees; each InspectorUser links the user
 * who set up monitoring to the monitored userId within a company.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 被监控的员工列表
 */
public class InspectorBean implements Serializable {

    public String respCode;

    public List<InspectorUser> users;

    /**
     * Non-static inner class, so its constructor needs an enclosing InspectorBean instance.
     */
    public class InspectorUser implements Serializable {

        public String id;

        public String companyId;

        public String creatorId;// 设置监控的人

        public String userId;// 被监控的员工

        public InspectorUser(String id, String companyId, String creatorId, String userId) {
            this.id = id;
            this.companyId = companyId;
            this.creatorId = creatorId;
            this.userId = userId;
        }
    }
}
