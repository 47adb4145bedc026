/*
 * Shared by the network tests: start launches StubServer once per JVM, use writes its address into
 * the domain pref and makes the app reload it, and waitUntil pumps the main looper between checks.
 */
package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import ru.pelvaFen.helpers.prefs.PrefHelper;
import stubserver.StubServer;

/**
 * Runs the server stand-in of stubs/server on a free port and points the app at it through the
 * domain setting, as a run of the app would be pointed at its server.
 */
public final class TestServer {
    /**
     * Static, so later tests in the same JVM reuse the running server.
     */
    private static HttpServer sServer;

    public static String start() throws Exception {
        if (sServer == null) {
            // Port 0 below lets the system choose a free port; feedback posts are logged to
            // target/feedback.log.
            System.setProperty("stub.feedback", "target/feedback.log");
            sServer = StubServer.start(0, Paths.get("stubs/server/data.txt"));
        }
        // Runs on every call because each test gets a fresh application whose prefs hold no
        // domain.
        return use(sServer);
    }

    /** Points the app at that server through the domain setting; gives its address. */
    public static String use(HttpServer server) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        new PrefHelper(context, "main").saveString("domain", url);
        FonApplication.getInstance().mDomain.fetch(context);
        return url;
    }

    /** Runs the main looper until the condition holds (network answers and AsyncTasks arrive). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs queued main-thread work, then sleeps 20 ms so background threads can
            // answer; after 15 s the wait fails.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
