package ru.quarorel.dpsorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.ShopServer;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;

/**
 * The backend stand-in that the whole test run talks to, on the port that the build gives
 * Transport through -Ddpsorder.host (pom.xml, surefire), and the waits for the app's background work.
 */
public final class TestBackend {

    private static ShopServer server;

    private TestBackend() {
    }

    public static synchronized ShopServer server() {
        if (server == null) {
            try {
                server = new ShopServer().start(URI.create(System.getProperty("dpsorder.host")).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * The screens after the splash find the menu it loaded; with an empty menu every screen that
     * resumes sends the app back to the splash. Forgetting the stored time makes it the server's
     * menu, whatever another test saved.
     */
    public static void menuLoaded() {
        server();
        RealmManager.getInstance().removeLastUpdateTime();
        RequestManager.getInstance().getMenu();
    }

    /** Runs the main looper until the @Background work has posted what it waited for. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
