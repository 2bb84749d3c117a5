/*
 * Shared response with a code and a message, plus fields that only some replies fill, such as url,
 * vote or address.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;

/**
 * 通用的返回结果
 */
public class RespCodeMsgBean implements Serializable {

    public String respCode;

    public String msg;

    public String url;// 上传后的地址

    public VoteBean.Vote vote;

    public SortModel address;// 一个人的号码和邮箱

    public LoginResponseValueBean.Euser euser;// 绑定的邮箱
}
