/*
 * Holds the monitor listing: msg, respCode and one Serializable OssObjModel per item, with its
 * URLs, key, name, size, times and the upper-case CL_ID, DEP_NAME and CL_USEUSERNAME fields.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;
import java.util.List;

/*
监控列表
 */
public class MonitorInfoBean implements Serializable {

    public String msg;
    public String respCode;
    public List<OssObjModel> result;

    /**
     * Static, unlike CloudDiskBean.OssObjModel, so it needs no enclosing instance, and its size is
     * an int rather than a String.
     */
    public static class OssObjModel implements Serializable {
        public String url;
        public String file_id;
        public String CL_ID;
        public String key;
        public String name;
        public String objurl;// 对象下载地址
        public int size;// 文件大小（b）
        public String modify_time;// 修改或者上传时间
        public String thumb_url;// 缩略图地址
        public String dateTime;
        public String DEP_NAME;
        public String CL_USEUSERNAME;
    }
}
