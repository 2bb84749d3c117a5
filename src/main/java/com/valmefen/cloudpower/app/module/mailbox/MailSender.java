/*
 * Builds a multipart MIME message, with a UTF-8 text body plus optional file attachments, and
 * sends it over authenticated SMTP. Both send overloads take the same path: newMessage builds the
 * subject, body and attachments, addRecipients turns comma lists into recipients of one type, and
 * transport connects with the stored credentials, sends to every recipient and closes. The server
 * and credentials are fixed at construction, and each send creates its own Session.
 */
package com.valmefen.cloudpower.app.module.mailbox;

import java.io.File;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 用 SMTP（带认证）发信，可带附件；阻塞调用，须在子线程中使用
 */
public class MailSender {

    private final MailServer server;
    private final String user;
    private final String password;

    public MailSender(String smtpHost, String user, String password) {
        // Port 25 applies only when smtpHost has no ":port" suffix, because MailServer parses
        // "host:port".
        this.server = new MailServer(smtpHost, 25);
        this.user = user;
        this.password = password;
    }

    /**
     * @param to  以 "," 分隔（可有多余的 ","）的收件人
     * @param cc  抄送，格式同上
     * @param bcc 密送，格式同上
     * @param attachmentPaths 附件的本地路径，可为 null，其中的 null 跳过
     */
    public void send(String to, String cc, String bcc, String subject, String content, List<String> attachmentPaths) throws Exception {
        MimeMessage message = newMessage(subject, content, attachmentPaths);
        addRecipients(message, Message.RecipientType.TO, to);
        addRecipients(message, Message.RecipientType.CC, cc);
        addRecipients(message, Message.RecipientType.BCC, bcc);
        transport(message);
    }

    /**
     * Single-list variant: every address in to gets the given type, for example BCC only.
     */
    public void send(String to, String subject, String content, Message.RecipientType type, List<String> attachmentPaths) throws Exception {
        MimeMessage message = newMessage(subject, content, attachmentPaths);
        addRecipients(message, type, to);
        transport(message);
    }

    private MimeMessage newMessage(String subject, String content, List<String> attachmentPaths) throws Exception {
        java.util.Properties props = server.properties("smtp");
        // This turns on authentication for the Session. The user and password themselves are
        // supplied only in transport().
        props.put("mail.smtp.auth", "true");
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        // The login user name doubles as the From address, so it must be a full mail address that
        // InternetAddress can parse.
        message.setFrom(new InternetAddress(user));
        message.setSubject(subject, "UTF-8");
        // The text is always the first body part, so the message is multipart even when there are
        // no attachments.
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(content, "UTF-8");
        multipart.addBodyPart(text);
        if (attachmentPaths != null) {
            for (String path : attachmentPaths) {
                if (path != null) {
                    MimeBodyPart file = new MimeBodyPart();
                    file.setDataHandler(new DataHandler(new FileDataSource(path)));
                    // The file name is encoded so non-ASCII names survive in the MIME header. Only
                    // the last path segment is sent.
                    file.setFileName(MimeUtility.encodeText(new File(path).getName(), "UTF-8", null));
                    multipart.addBodyPart(file);
                }
            }
        }
        message.setContent(multipart);
        message.setSentDate(new java.util.Date());
        return message;
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, String addresses) throws MessagingException {
        if (addresses == null) {
            return;
        }
        for (String address : addresses.split(",")) {
            if (address.trim().length() > 0) {
                message.addRecipient(type, new InternetAddress(address.trim()));
            }
        }
    }

    private void transport(MimeMessage message) throws MessagingException {
        // The transport comes from the message's own session, so it uses the host, port, timeouts
        // and auth flag set in newMessage.
        Transport transport = message.getSession().getTransport("smtp");
        try {
            transport.connect(server.host, server.port, user, password);
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            // close runs even when connect or sendMessage throws, and the exception still reaches
            // the caller.
            transport.close();
        }
    }
}
