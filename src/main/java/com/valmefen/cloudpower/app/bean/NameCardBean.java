/*
 * Holds the name-card response: msg, respCode and one Serializable CardEntity with the card
 * holder's contact data, company names, card URL and template number.
 */
package com.valmefen.cloudpower.app.bean;

import java.io.Serializable;

public class NameCardBean implements Serializable {

    public CardEntity card;

    public String msg;

    public String respCode;

    public static class CardEntity implements Serializable{

        public String id;

        public String comName;//所属公司名称

        public String uid;

        public String email;

        public String name;

        public String url;

        public String mobile;

        /**
         * Along with companyPinyin, this is one of the fields that LoginResponseValueBean.Card
         * lacks.
         */
        public String companyShortName;//所属公司缩写

        public String comAddress;//公司地址

        public String companyPinyin;//所属公司拼音

        public String cardUrl;

        public String position;//职位

        public int templateNo;
    }
}
