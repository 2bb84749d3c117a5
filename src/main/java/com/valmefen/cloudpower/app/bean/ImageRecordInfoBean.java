/*
 * Holds an image-record listing: msg, respCode and one ResultEntity per file with its size as an
 * int, its key, file id, URL, name and modify time.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.List;

public class ImageRecordInfoBean {
    public String msg;
    public String respCode;
    public List<ResultEntity> result;

    public static class ResultEntity {
        public int size;
        public String key;
        public String file_id;
        public String objurl;
        public String name;
        public String modify_time;
    }
}
