/*
 * Adds the contact list, addresses of SortModel, to the shared response code and message of its
 * base.
 */
package com.valmefen.cloudpower.app.bean;

import java.util.List;

/**
 * 用户输入数据实体
 */
public class ContactResp extends RespCodeMsgBean {
    public List<SortModel> addresses;
}
