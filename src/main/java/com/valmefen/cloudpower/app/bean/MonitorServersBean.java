/*
 * Response listing monitored servers and web applications, each an InspectorApp whose status marks
 * it normal (1) or not.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 监控的服务器和WEB应用列表
 */
public class MonitorServersBean implements Serializable {

    public String respCode;

    public List<InspectorApp> applist;

    /**
     * Non-static inner class, tied to an enclosing MonitorServersBean. Its fields are public;
     * setters exist only for id, companyid, name, appType and ipAddress, and getters only for name
     * and ipAddress, while status has neither.
     */
    public class InspectorApp implements Serializable {

        public String id;

        public String companyid;

        public String name;

        public String appType;// "服务器" 或 "WEB应用"

        public String ipAddress;// IP地址或网址

        public int status;// 1 正常，其他异常

        public void setId(String id) {
            this.id = id;
        }

        public void setCompanyid(String companyid) {
            this.companyid = companyid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getName() {
            return name;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }
}
