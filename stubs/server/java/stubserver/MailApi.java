/*
 * Part of the backend stand-in: binding a user's mailbox. The mailboxes live on the mail server
 * (GreenMail on loopback, started beside this server); their addresses and passwords are in the
 * seed, and the servers are named by the settings mail.pop3 and mail.smtp. Passwords travel
 * RSA-encrypted with the key pair the app and its server agree on (the app's RSAUtils).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.valmefen.cloudpower.app.utils.RSAUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

public class MailApi {

    public static final String POP3 = System.getProperty("mail.pop3", "127.0.0.1:3110");
    public static final String SMTP = System.getProperty("mail.smtp", "127.0.0.1:3025");

    static void register(StubServer s) {
        Store store = s.store;

        s.on("POST", "api/email/bind", call -> {
            JsonObject req = call.json();
            JsonObject user = call.user();
            if (user == null) {
                return error("100008", "请先登录");
            }
            String address = need(req, "ename");
            String password = new String(RSAUtils.decryptByPrivateKey(Base64.getDecoder().decode(need(req, "epassword")), null),
                    StandardCharsets.UTF_8);
            JsonObject mailbox = store.find("mailboxes", "address", address);
            if (mailbox == null || !mailbox.get("password").getAsString().equals(password)) {
                return error("000001", "邮箱或密码错误");
            }
            JsonObject bound = store.find("eusers", "emailAddress", address);
            String uid = user.get("clId").getAsString();
            if (bound != null && !bound.get("userId").getAsString().equals(uid)) {
                return error("000002", "邮箱已绑定过");
            }
            store.table("eusers").removeAll(store.all("eusers", "userId", uid));
            JsonObject euser = new JsonObject();
            euser.addProperty("userId", uid);
            euser.addProperty("companyId", user.get("clFrCompanyid").getAsString());
            euser.addProperty("emailAddress", address);
            euser.addProperty("pop3Server", POP3);
            euser.addProperty("smtpServer", SMTP);
            euser.addProperty("potocal", "pop3");
            euser.addProperty("androidPwd", Base64.getEncoder().encodeToString(RSAUtils.encryptByPublicKey(password.getBytes(StandardCharsets.UTF_8), null)));
            store.table("eusers").add(euser);
            JsonObject reply = ok("绑定成功");
            reply.add("euser", euser.deepCopy());
            return reply;
        });
    }
}
