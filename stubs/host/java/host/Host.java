/*
 * The host's part of running the app under Robolectric: it starts the backend stand-in on the port
 * that the setting appserver.url names and the mail server (GreenMail) the stand-in names, binds
 * the app's services as Android would, and turns the main looper until the app has its replies.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.valmefen.cloudpower.app.module.common.ReceiveMsgService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import stubserver.MailApi;
import stubserver.Store;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    private static StubServer server;
    private static GreenMail mail;

    /** Starts the stand-in once, or gives it back its seed data, and binds the app's services. */
    public static StubServer start() {
        try {
            if (server == null) {
                int port = URI.create(System.getProperty("appserver.url", "http://127.0.0.1:18080/")).getPort();
                server = StubServer.start(port);
                mail = new GreenMail(new ServerSetup[]{mailSetup(MailApi.SMTP, "smtp"), mailSetup(MailApi.POP3, "pop3")});
                mail.start();
            } else {
                server.store.reset(Store.seeded());
                mail.reset();
            }
            for (JsonObject mailbox : server.store.table("mailboxes")) {
                mail.setUser(mailbox.get("address").getAsString(), mailbox.get("address").getAsString(), mailbox.get("password").getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        ReceiveMsgService service = Robolectric.setupService(ReceiveMsgService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ReceiveMsgService.class), service.onBind(new Intent()));
        return server;
    }

    /** The mail server the stand-in names, for sending mail to a mailbox as another mail client would. */
    public static GreenMail mail() {
        return mail;
    }

    private static ServerSetup mailSetup(String address, String protocol) {
        int colon = address.lastIndexOf(':');
        return new ServerSetup(Integer.parseInt(address.substring(colon + 1)), address.substring(0, colon), protocol);
    }

    /** Turns the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
