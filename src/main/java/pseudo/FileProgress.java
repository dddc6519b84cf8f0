/*
 * Wraps a ProgressMonitor for a read of known length and forwards positions to it at most every 50
 * ms; when headless the monitor is null and both update and close do nothing. A length of zero
 * still gives a maximum of 1.
 */
package pseudo;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/** Shows file reading progress in a monitor, unless running headless. */
final class FileProgress implements AutoCloseable {
    private final ProgressMonitor monitor;
    private long lastUpdate;

    FileProgress(Component parent, String message, int length) {
        monitor = GraphicsEnvironment.isHeadless() ? null : SwingTasks.call(() ->
            new ProgressMonitor(parent, message, null, 0, Math.max(1, length)));
    }

    /** Forwards the position at most once every 50 ms. */
    void update(int position) {
        long now = System.nanoTime();
        // 50_000_000 ns is 50 ms; positions arriving sooner are dropped, not queued.
        if (monitor != null && now - lastUpdate >= 50_000_000L) {
            lastUpdate = now;
            SwingUtilities.invokeLater(() -> monitor.setProgress(position));
        }
    }

    @Override public void close() {
        if (monitor != null) SwingTasks.run(monitor::close);
    }
}
