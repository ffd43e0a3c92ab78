/*
 * Provides the local servers the tests talk to: an MQTT broker on port 1883, and the cloud process
 * on the API URL's port. It also provides a wait loop that runs the main looper while a test's
 * condition is pending. Any process it starts is destroyed when the JVM exits.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tuya.smart.android.network.TuyaSmartNetWork;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * Starts the MQTT broker and the cloud stand-in when nothing listens on their ports yet, and runs
 * the main looper while a test waits.
 */
final class TestServers {

    static void ensureBroker() throws Exception {
        ensure(1883, "mosquitto", "-p", "1883");
    }

    static void ensureCloud() throws Exception {
        // The port comes from the configured API URL, so the cloud process listens where the
        // network layer will call.
        int port = URI.create(TuyaSmartNetWork.getApiUrl()).getPort();
        // The same JDK's java binary runs the single source file directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ensure(port, java, "stubs/cloud/CloudStandIn.java", String.valueOf(port), "stubs/cloud/cloud-data.tsv");
    }

    private static void ensure(int port, String... command) throws Exception {
        // A server already listening on the port, such as one left by an earlier test class, is
        // reused, and no process is started.
        if (listening(port)) {
            return;
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        while (!listening(port)) {
            // Fails if the process exits, or if 30 seconds pass before the port accepts
            // connections.
            assertTrue(command[0] + " did not start", process.isAlive() && System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs what is due on the main looper until condition holds, for ten seconds at most.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs the main-looper tasks already due without advancing the clock, and the 20
            // ms sleep lets other threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
