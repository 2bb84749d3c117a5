/*
 * Holds a cloud-disk listing response with one OssObjModel per stored object.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.List;

public class CloudDiskBean {

    public String msg;

    public String respCode;

    public List<OssObjModel> ossObj;

    public class OssObjModel {

        public String fie_id;
        public String key;
        public String name;
        public String objurl;// 对象下载地址
        /**
         * Stored as a String in bytes, so it must be parsed before any arithmetic.
         */
        public String size;// 文件大小（b）
        public String modify_time;// 修改或者上传时间
        public String thumb_url;// 缩略图地址

        /**
         * Starts false, and nothing in this class sets it.
         */
        public boolean isChecked;
    }
}
