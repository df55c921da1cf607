package com.talrorel;

import com.talrorel.server.StandInServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the backend stand-in for a test on a free port, on the test's own data, and points the
 * code at it (talrorel.server, talrorel.server.key).
 */
public final class TestBackend {

    private TestBackend() {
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

    /** Serves the given files: pairs of request path ("talrorel_api_common/x/y") and JSON body. */
    public static StandInServer start(String... pathsAndBodies) throws IOException {
        Path data = Files.createTempDirectory("backend");
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            Path file = data.resolve(pathsAndBodies[i] + ".json");
            Files.createDirectories(file.getParent());
            Files.write(file, pathsAndBodies[i + 1].getBytes("UTF-8"));
        }
        return startOn(data.toString());
    }
}
