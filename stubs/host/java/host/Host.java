/*
 * The host's part of running the app under Robolectric: it starts the backend stand-in on the port
 * that the setting appserver.url names, binds the app's services as Android would, and turns the
 * main looper until the app has its replies.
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

import stubserver.Store;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    private static StubServer server;

    /** Starts the stand-in once, or gives it back its seed data, and binds the app's services. */
    public static StubServer start() {
        try {
            if (server == null) {
                int port = URI.create(System.getProperty("appserver.url", "http://127.0.0.1:18080/")).getPort();
                server = StubServer.start(port);
            } else {
                server.store.reset(Store.seeded());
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
