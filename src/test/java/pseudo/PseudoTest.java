/*
 * Checks the program start and the update check against an HTTP server run inside the test on a
 * free local port. The server answers one path with the string held in version and counts each
 * request. The start test points the program at it through the pseudo.updateUrl system property,
 * then waits for both the main window and a request. The version test changes the served string
 * between calls.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The start and the update check, against a version file served on this machine. */
class PseudoTest {
    private static HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while test methods write it.
     */
    private static volatile String version = "2.60";
    private static final AtomicInteger requests = new AtomicInteger();
    private static String url;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/pseudo/pseudoVersion.htm", exchange -> {
            requests.incrementAndGet();
            byte[] body = version.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound.
        url = "http://localhost:" + server.getAddress().getPort() + "/pseudo/pseudoVersion.htm";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void startShowsTheMainWindowWithCtrlShortcutsAndChecksTheConfiguredServer() throws Exception {
        System.setProperty("pseudo.updateUrl", url);
        try {
            Pseudo.main(new String[0]);
            JFrame main = null;
            // Up to 200 polls of 50 ms, about 10 seconds, stopping once a visible frame titled
            // Pseudo exists and a request has arrived.
            for (int i = 0; i < 200 && (main == null || requests.get() == 0); i++) {
                Thread.sleep(50);
                main = (JFrame) Arrays.stream(Frame.getFrames())
                        .filter(frame -> frame.isVisible() && frame.getTitle().equals("Pseudo"))
                        .findFirst().orElse(null);
            }
            assertTrue(main != null, "no visible main window");
            assertTrue(requests.get() > 0, "the update check did not ask the configured server");
            JFrame window = main;
            // The first item of the first menu is expected to be Open, with Command on macOS and
            // Ctrl elsewhere.
            KeyStroke open = SwingTasks.call(() -> window.getJMenuBar().getMenu(0).getItem(0).getAccelerator());
            assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, AppGUI.isOSX()
                    ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK), open);
            SwingTasks.run(window::dispose);
        } finally {
            // Cleared even on failure, so later tests do not check against this server.
            System.clearProperty("pseudo.updateUrl");
        }
    }

    @Test
    void versionCheckComparesWithTheRunningVersion() {
        App app = new App();
        version = "2.7";
        // A served version equal to 2.60 gives 0, so 2.7 is expected to count as newer and
        // unparsable text as an error.
        assertEquals(1, app.checkURLForNewVersion(url));
        version = "2.60";
        assertEquals(0, app.checkURLForNewVersion(url));
        version = "not a version";
        assertEquals(-1, app.checkURLForNewVersion(url));
        // Restored so the start test, in any order, serves the same version.
        version = "2.60";
    }
}
