/*
 * Reads one page of inbox messages over POP3, newest first, and turns each into a MailBean, saving
 * attachments to local files. fetchMail connects, opens INBOX read-only and walks message numbers
 * down from the page's newest one. It skips known uids and converts the rest with toBean. toBean
 * fills the header fields and calls readPart, which recurses through multipart bodies collecting
 * text, HTML and attachment paths. Any exception stops the walk, and the partial list is returned
 * after the folder and store are closed.
 */
package com.valmefen.cloudpower.app.module.mailbox;

import android.content.Context;
import android.util.Log;

import com.valmefen.cloudpower.app.bean.MailBean;
import com.valmefen.cloudpower.app.contants.Contants;
import com.valmefen.cloudpower.app.utils.DateStyle;
import com.valmefen.cloudpower.app.utils.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import com.sun.mail.pop3.POP3Folder;

/**
 * 用 POP3 收取收件箱中的邮件，附件存到本地
 */
public class POP3ReceiveMail {

    private static final String TAG = "POP3ReceiveMail";

    private final MailServer server;
    private final String user;
    private final String password;
    private final Context context;

    public POP3ReceiveMail(String host, String user, String password, Context context) {
        // 110 is the plain POP3 port, used only when host has no ":port" suffix.
        this.server = new MailServer(host, 110);
        this.user = user;
        this.password = password;
        this.context = context;
    }

    /**
     * 取第 page 页（从 1 起，新邮件在前），跳过 knownUids（以空格分隔）中已有的邮件；连接失败时返回已取到的部分。
     * 邮件的 uid 是服务器的 UID 加上邮箱账号，各邮箱之间不会重复
     */
    public List<MailBean> fetchMail(String knownUids, int page, int pageSize) {
        List<MailBean> mails = new ArrayList<MailBean>();
        Store store = null;
        Folder inbox = null;
        try {
            Session session = Session.getInstance(server.properties("pop3"));
            store = session.getStore("pop3");
            store.connect(server.host, server.port, user, password);
            inbox = store.getFolder("INBOX");
            // The folder is opened read-only and closed with expunge set to false below, so
            // nothing is marked deleted on the server.
            inbox.open(Folder.READ_ONLY);
            int count = inbox.getMessageCount();
            // Message numbers run from 1 to count, oldest first. Example: count 45, page 2,
            // pageSize 20 gives newest 25, and the loop reads 25 down to 6. Page 3 gives newest 5
            // and reads 5 down to 1. Page 4 gives -15 and returns an empty list.
            int newest = count - (page - 1) * pageSize;
            for (int n = newest; n > 0 && n > newest - pageSize; n--) {
                Message message = inbox.getMessage(n);
                String uid = ((POP3Folder) inbox).getUID(message) + ":" + user;
                // Prefixing a space and matching " uid " avoids partial hits, such as "2:u" inside
                // "12:u". The last entry of knownUids matches only if the string ends with a
                // space.
                if (knownUids != null && (" " + knownUids).contains(" " + uid + " ")) {
                    continue;
                }
                // Skipped messages still use up slots in the page, so a page can hold fewer than
                // pageSize beans.
                mails.add(toBean(message, uid));
            }
        } catch (Exception e) {
            // Errors are only logged, and mails gathered before the failure are still returned.
            Log.e(TAG, "fetchMail: " + e);
        } finally {
            try {
                // The isOpen check covers a failure before or during inbox.open.
                if (inbox != null && inbox.isOpen()) {
                    inbox.close(false);
                }
                if (store != null) {
                    store.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "close: " + e);
            }
        }
        return mails;
    }

    private MailBean toBean(Message message, String uid) throws Exception {
        MailBean bean = new MailBean();
        bean.uid = uid;
        Address[] from = message.getFrom();
        // Only the first sender's bare address is kept; its display name is dropped.
        bean.mail_from = from == null || from.length == 0 ? "" : ((InternetAddress) from[0]).getAddress();
        bean.to = addresses(message.getRecipients(Message.RecipientType.TO));
        bean.cc = addresses(message.getRecipients(Message.RecipientType.CC));
        bean.mail_subject = message.getSubject() == null ? "" : message.getSubject();
        Date sent = message.getSentDate();
        // A missing Date header falls back to the current time, so mail_time is never empty.
        bean.mail_time = DateUtil.DateToString(sent == null ? new Date() : sent, DateStyle.YYYY_MM_DD_HH_MM_SS);
        bean.mail_content = "";
        bean.plainContent = "";
        bean.mail_file_address = "";
        // Fetched mail is marked as read (1) straight away.
        bean.isread = 1;
        // readPart appends to these three fields, which is why they start as empty strings.
        readPart(message, bean);
        // isfujian is 1 exactly when at least one attachment was saved.
        bean.isfujian = bean.mail_file_address.length() > 0 ? 1 : 0;
        return bean;
    }

    /**
     * 各地址后都跟一个 ","
     */
    private static String addresses(Address[] addresses) {
        // Example: [a@x, b@y] gives "a@x,b@y,", and null gives "".
        StringBuilder sb = new StringBuilder();
        if (addresses != null) {
            for (Address address : addresses) {
                sb.append(((InternetAddress) address).getAddress()).append(",");
            }
        }
        return sb.toString();
    }

    private void readPart(Part part, MailBean bean) throws Exception {
        String disposition = part.getDisposition();
        // A part with a file name is saved if it is marked as an attachment or is not text. A
        // named inline text part is read as body text instead.
        if (part.getFileName() != null && (Part.ATTACHMENT.equalsIgnoreCase(disposition) || !part.isMimeType("text/*"))) {
            String path = saveAttachment(part);
            // Paths are joined with "+", for example "/d1/a.pdf+/d2/b.jpg".
            bean.mail_file_address = bean.mail_file_address.length() == 0 ? path : bean.mail_file_address + "+" + path;
        } else if (part.isMimeType("text/plain")) {
            // Every plain-text part is appended to plainContent. mail_content takes the first
            // plain part only while it is still empty.
            bean.plainContent += (String) part.getContent();
            if (bean.mail_content.length() == 0) {
                bean.mail_content = (String) part.getContent();
            }
        } else if (part.isMimeType("text/html")) {
            // HTML always overwrites mail_content, so in multipart/alternative the HTML version
            // wins whatever order the parts come in.
            bean.mail_content = (String) part.getContent();
        } else if (part.isMimeType("multipart/*")) {
            // Nested multiparts are walked depth-first, in part order.
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                readPart(multipart.getBodyPart(i), bean);
            }
        }
    }

    private String saveAttachment(Part part) throws Exception {
        // Each attachment gets a fresh directory named by the current millisecond, which keeps
        // same-named files apart unless two are saved within the same millisecond.
        File dir = new File(Contants.fujianPath, "mail/" + context.getPackageName() + "/" + System.currentTimeMillis());
        dir.mkdirs();
        // Only the last path segment of the decoded name is used, so separators in the name create
        // no subdirectories.
        File file = new File(dir, new File(MimeUtility.decodeText(part.getFileName())).getName());
        try (InputStream in = part.getInputStream();
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. The > 0 test also stops on 0, which a
            // non-empty buffer does not produce.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }
}
