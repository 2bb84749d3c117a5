/*
 * Splits a mail server address into host and port, and produces JavaMail session properties for a
 * given protocol with 10-second connect and read timeouts.
 */
package com.valmefen.cloudpower.app.module.mailbox;

import java.util.Properties;

/**
 * 邮件服务器地址："主机" 或 "主机:端口"，没有端口时用协议的默认端口
 */
class MailServer {

    final String host;
    final int port;

    MailServer(String address, int defaultPort) {
        // The split is on the last colon. Example: "mail.example.com:465" gives host
        // "mail.example.com" and port 465; with no colon the default port is used. A non-numeric
        // port throws NumberFormatException.
        int colon = address.lastIndexOf(':');
        host = colon < 0 ? address : address.substring(0, colon);
        port = colon < 0 ? defaultPort : Integer.parseInt(address.substring(colon + 1));
    }

    Properties properties(String protocol) {
        Properties props = new Properties();
        props.put("mail." + protocol + ".host", host);
        props.put("mail." + protocol + ".port", String.valueOf(port));
        props.put("mail." + protocol + ".connectiontimeout", "10000");
        props.put("mail." + protocol + ".timeout", "10000");
        return props;
    }
}
