package com.solmerio.sclfamily;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the HR web service stand-in (stubs/server) in a JVM of its own, on the port of the esclator_url setting,
 * and stops it again. An HTTPS server inside the Robolectric JVM does not work.
 */
public final class HrService {

    public static final String PORT = "18443";
    private static Process process;

    private HrService() {
    }

    public static void start() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "hrservice.HrServer",
                "stubs/server/server.p12", "stubs/server/seed.json", PORT);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        process = builder.start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("ready")) {
            throw new IllegalStateException("HR service did not start: " + line);
        }
    }

    public static void stop() throws Exception {
        if (process != null) {
            process.getOutputStream().close();
            process.waitFor();
            process = null;
        }
    }
}
