package com.valmefen.cloudpower.app.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 由 HttpLoader 解析的回复的基类；各回复自己声明 respCode、msg 等字段
 */
public class RBResponse extends JSONObject implements Serializable {
}
