package com.talrorel;

import android.os.Looper;
import android.view.View;

import com.talrorel.api.common.response.Session;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.common.UserSessionManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for a test on a free port, on the test's own data, and points the
 * code at it (talrorel.server, talrorel.server.key).
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Logs a teacher in: the session that UserSessionManager hands to the screens (null or 0 where unset). */
    public static void logIn(String token, String uuid, int vendorUserId) {
        Session session = new Session();
        session.setToken(token);
        session.setUuid(uuid);
        session.setVendorUserId(vendorUserId);
        UserSessionManager.getInstance().setSession(session);
    }

    /** Serves a data folder of the repository, e.g. "stubs/data". */
    public static StandInServer startOn(String folder) throws IOException {
        try {
            // screens ignore a tap within 500 ms of the last one (RapidClickGuard, on the real clock),
            // so a test starts past the window an earlier test's tap opened
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        StandInServer server = new StandInServer(Paths.get(folder).toAbsolutePath().normalize(), 0);
        server.useInThisProcess();
        return server;
    }

    /**
     * Serves the given files: pairs of request path ("talrorel_api_common/x/y") and JSON body. Unless
     * the test gives its own, the watermark that the home screen asks for on each resume is answered too.
     */
    public static StandInServer start(String... pathsAndBodies) throws IOException {
        Path data = Files.createTempDirectory("backend");
        Path watermark = data.resolve("learn_api_common/waterMarkImage/get.json");
        Files.createDirectories(watermark.getParent());
        Files.write(watermark, "{\"resultCode\":\"0\",\"result\":{\"watermarkParams\":\"\"}}".getBytes("UTF-8"));
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            Path file = data.resolve(pathsAndBodies[i] + ".json");
            Files.createDirectories(file.getParent());
            Files.write(file, pathsAndBodies[i + 1].getBytes("UTF-8"));
        }
        return startOn(data.toString());
    }

    /**
     * Idles the main looper until the backend stand-in has received the n-th (1-based) request to
     * the given path, and returns it; fails after about 5 s.
     */
    public static StandInServer.Request awaitRequest(StandInServer server, String path, int n)
            throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (StandInServer.Request r : server.requests()) {
                if (r.path.equals(path) && ++seen == n) {
                    return r;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request to " + path + " #" + n + " in " + server.requests());
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.call()) {
            throw new AssertionError("condition not met within 10 s");
        }
    }

    /**
     * Clicks the view past RapidClickGuard's 500 ms window (which runs on the real clock); returns
     * what performClick returned.
     */
    public static boolean click(View v) throws InterruptedException {
        Thread.sleep(520);
        return v.performClick();
    }

    /** The requests to the given path that the backend stand-in has received so far, oldest first. */
    public static List<StandInServer.Request> requests(StandInServer server, String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The last request to the given path the backend stand-in has received so far; null if none. */
    public static StandInServer.Request lastRequest(StandInServer server, String path) {
        List<StandInServer.Request> found = requests(server, path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** How many requests to the given path the backend stand-in has received so far. */
    public static int requestsTo(StandInServer server, String path) {
        return requests(server, path).size();
    }
}
