package com.valmefen.cloudpower.app.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 把网盘里的路径（如 "42/文档/"）编码后放进网址的查询串
 */
public class EncodeUrl {

    public static String enCode(String key) {
        try {
            return URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }
}
