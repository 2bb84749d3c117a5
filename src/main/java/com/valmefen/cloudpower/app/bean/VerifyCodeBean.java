/*
 * Response carrying a result code, a message and a verification code.
 */
package com.valmefen.cloudpower.app.bean;

public class VerifyCodeBean {

    public String respCode;

    public String msg;

    public String verifyCode;
}
