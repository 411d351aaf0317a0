/*
 * Runs the HR web service for tests as a child JVM, with the test classpath, a keystore, seed data
 * and a port. start waits for the process to print a "ready" line. call sends an HTTPS request
 * with the stored token. hold pauses or resumes the process, kill ends it at once, and stop
 * resumes it, closes its input and waits for it to exit. All of these share the one static
 * process, so hold and kill need a prior start.
 */
package com.solmerio.sclfamily;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the HR web service stand-in (stubs/server) in a JVM of its own, on the port of the esclator_url setting,
 * and stops it again. An HTTPS server inside the Robolectric JVM does not work.
 */
public final class HrService {

    public static final String PORT = "18443";
    /**
     * Holds the running service process, or null when none runs; stop checks this so it can be
     * called twice.
     */
    private static Process process;

    private HrService() {
    }

    public static void start() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "hrservice.HrServer",
                "stubs/server/server.p12", "stubs/server/seed.json", PORT);
        // The child's error output goes to the test's own output. Its standard output is kept for
        // the ready line.
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        process = builder.start();
        // Blocks until the server prints its first line. A null line means the process ended
        // before printing anything.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("ready")) {
            throw new IllegalStateException("HR service did not start: " + line);
        }
    }

    /** A call to the service with the signed-in user's token, for setting up data as another screen would. */
    public static org.json.JSONObject call(String method, String path, String body) throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Mode 0 is the private mode the app uses. With no stored token, an empty string is sent.
        String token = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0)
                .getString(context.getString(R.string.token), "");
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("https://127.0.0.1:" + PORT + path).openConnection();
        connection.setRequestMethod(method);
        // The token travels in the request header named "packet".
        connection.setRequestProperty("packet", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here for an error status, so a failed call
        // raises an exception instead of returning JSON.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** Holds the service still, as a server that stalls, or lets it go on. */
    public static void hold(boolean held) throws Exception {
        // Sends STOP or CONT to the process through the system kill command, and waits for that
        // command to finish.
        new ProcessBuilder("kill", held ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
    }

    /** Ends the service at once, held or not: the calls it has not answered fail. */
    public static void kill() throws Exception {
        process.destroyForcibly().waitFor();
        process = null;
    }

    public static void stop() throws Exception {
        if (process != null) {
            // A held process is resumed first so it can run to its end. Its input is then closed
            // and its exit awaited.
            hold(false);
            process.getOutputStream().close();
            process.waitFor();
            process = null;
        }
    }
}
