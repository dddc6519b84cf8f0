/*
 * Keeps each registered window's bounds under a string id, in memory and, once a Preferences store
 * is set, in one child node per id. When a window with that id is registered again, its bounds are
 * restored and fitted to the current screens. Listeners call remember on every show, hide, move,
 * resize and close, but only windows that have been shown, are in normal state and have a positive
 * size are recorded. Preference writes are batched by a one-shot 350 ms timer that each write
 * restarts, with an immediate flush on window close, save and reset. useStore must be called
 * before register for stored bounds to be read at all.
 */
package pseudo;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Timer;

final class WindowPlacement {

    /**
     * Maps each registered window to its id; weak keys do not keep windows reachable.
     */
    private final Map<Window, String> windows = new WeakHashMap<>();
    /**
     * Marks windows shown at least once, so bounds set while a window is still being built are
     * never recorded.
     */
    private final Map<Window, Boolean> shown = new WeakHashMap<>();
    /**
     * Keyed by id and independent of any window, so a window registered again under the same id
     * reuses these bounds before looking in preferences.
     */
    private final Map<String, Rectangle> bounds = new HashMap<>();
    private final Timer flushTimer = new Timer(350, _ -> flush());
    private Preferences store;

    WindowPlacement() {
        flushTimer.setRepeats(false);
    }

    void useStore(Preferences preferences) {
        store = preferences;
    }

    void register(String id, Window window) {
        register(id, window, () -> {});
    }

    void register(String id, Window window, Runnable positionIfNew) {
        Rectangle saved = bounds.get(id);
        // Preferences are read only when memory has nothing for the id, and only if both x and y
        // exist; a missing width or height defaults to the window's current size.
        if (saved == null && store != null) {
            Preferences node = store.node(id);
            if (node.get("x", null) != null && node.get("y", null) != null) {
                saved = new Rectangle(node.getInt("x", 0), node.getInt("y", 0),
                        node.getInt("width", window.getWidth()),
                        node.getInt("height", window.getHeight()));
            }
        }
        // Captured before the fallback below, so only windows with saved bounds have their
        // location reapplied when they open.
        boolean restoring = saved != null;
        if (saved == null) {
            // Runs only when the id has no saved bounds, for example to centre a new dialog on its
            // owner.
            positionIfNew.run();
            saved = window.getBounds();
        }
        windows.put(window, id);
        // The current size is the minimum, so restored bounds never shrink below the packed size
        // and always land on a screen.
        final Rectangle initial = fit(saved, window.getSize(), screens());
        window.setBounds(initial);
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent event) {
                shown.put(window, true);
                remember(window);
            }

            @Override
            public void componentHidden(ComponentEvent event) {
                remember(window);
            }

            @Override
            public void componentMoved(ComponentEvent event) {
                remember(window);
            }

            @Override
            public void componentResized(ComponentEvent event) {
                remember(window);
            }
        });
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent event) {
                if (restoring) {
                    // Deferred so that the saved location is applied again after the window has
                    // first been shown.
                    EventQueue.invokeLater(() -> {
                        if (window.isShowing()) {
                            window.setLocation(initial.getLocation());
                            remember(window);
                        }
                    });
                }
            }

            @Override
            public void windowClosing(WindowEvent event) {
                remember(window);
            }

            @Override
            public void windowClosed(WindowEvent event) {
                remember(window);
                // Flushes now instead of waiting for the timer, so a closed window's bounds are
                // stored at once.
                flush();
            }
        });
    }

    List<Window> windows() {
        // Returns a copy that callers can sort or iterate while listeners change the weak map.
        return new ArrayList<>(windows.keySet());
    }

    void remember(Window window) {
        if (window.isVisible()) shown.put(window, true);
        if (!Boolean.TRUE.equals(shown.get(window)) || !windows.containsKey(window)) return;
        // Maximized or iconified frames are skipped, so their last normal bounds stay saved.
        if (window instanceof Frame frame && frame.getExtendedState() != Frame.NORMAL) return;
        Rectangle current = window.getBounds();
        if (current.width <= 0 || current.height <= 0) return;
        String id = windows.get(window);
        bounds.put(id, new Rectangle(current));
        writeBounds(id, current);
    }

    void save() {
        // Records every window and then flushes at once, cancelling any pending timer.
        for (Window window : windows()) remember(window);
        flushTimer.stop();
        flush();
    }

    void reset() {
        flushTimer.stop();
        bounds.clear();
        if (store != null) {
            try {
                for (String child : store.childrenNames()) {
                    // Clears the keys in each child node; the nodes themselves are kept.
                    store.node(child).clear();
                }
            } catch (SecurityException | BackingStoreException e) {
                App.LOGGER.log(Level.WARNING, "Unable to clear saved window positions", e);
            }
        }
        List<Window> managed = windows();
        // Owners come before the windows they own, then "main" among windows of equal depth, then
        // the rest by id, giving a stable order for the offsets below.
        managed.sort(Comparator.comparingInt(WindowPlacement::ownerDepth)
                .thenComparingInt(window -> "main".equals(windows.get(window)) ? 0 : 1)
                .thenComparing(windows::get));
        // screens() lists the primary screen first.
        Rectangle screen = screens().getFirst();
        int offset = 0;
        for (Window window : managed) {
            Dimension size = window.getSize();
            // Frames that are not in normal state are set back to normal and laid out at their
            // preferred size.
            if (window instanceof Frame frame && frame.getExtendedState() != Frame.NORMAL) {
                size = frame.getPreferredSize();
                frame.setExtendedState(Frame.NORMAL);
            }
            Window owner = window.getOwner();
            Rectangle anchor = owner == null ? screen : owner.getBounds();
            int x = anchor.x + (anchor.width - size.width) / 2;
            // On a 1920x1040 usable area at 0,0, an 800x600 top-level window gets x = 560 and y =
            // (1040-600)/3 = 146; each later top-level window is shifted 24 px further right and
            // down. Owned windows are centred on their owner with no shift.
            int y = anchor.y + (anchor.height - size.height) / (owner == null ? 3 : 2);
            if (owner == null) {
                x += offset;
                y += offset;
                offset += 24;
            }
            // Fitted to the primary screen only.
            Rectangle restored = fit(new Rectangle(x, y, size.width, size.height), size, List.of(screen));
            window.setBounds(restored);
            bounds.put(windows.get(window), restored);
            writeBounds(windows.get(window), restored);
        }
        // writeBounds restarted the timer, so it is stopped again and the flush happens now.
        flushTimer.stop();
        flush();
    }

    /**
     * Counts the chain of owners: 0 for a top-level window, 1 for a dialog owned by it.
     */
    private static int ownerDepth(Window window) {
        int depth = 0;
        while ((window = window.getOwner()) != null) {
            depth++;
        }
        return depth;
    }

    /**
     * Does nothing without a store; failures are logged and not rethrown.
     */
    private void flush() {
        if (store == null) return;
        try {
            store.flush();
        } catch (SecurityException | BackingStoreException e) {
            App.LOGGER.log(Level.WARNING, "Unable to save window positions", e);
        }
    }

    private void writeBounds(String id, Rectangle rectangle) {
        if (store == null) return;
        try {
            Preferences node = store.node(id);
            node.putInt("x", rectangle.x);
            node.putInt("y", rectangle.y);
            node.putInt("width", rectangle.width);
            node.putInt("height", rectangle.height);
            // Each write pushes the flush to 350 ms after the latest one, so a whole drag ends in
            // a single flush.
            flushTimer.restart();
        } catch (SecurityException e) {
            App.LOGGER.log(Level.WARNING, "Unable to save window bounds", e);
        }
    }

    /**
     * Primary screen first, which fit uses as the fallback when a rectangle overlaps no screen.
     */
    static List<Rectangle> screens() {
        List<Rectangle> result = new ArrayList<>();
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice primary = environment.getDefaultScreenDevice();
        result.add(usableBounds(primary));
        for (GraphicsDevice device : environment.getScreenDevices()) {
            if (device != primary) result.add(usableBounds(device));
        }
        return result;
    }

    private static Rectangle usableBounds(GraphicsDevice device) {
        GraphicsConfiguration configuration = device.getDefaultConfiguration();
        Rectangle screen = configuration.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        // Insets are subtracted so windows are not placed under taskbars or menu bars.
        return new Rectangle(screen.x + insets.left, screen.y + insets.top,
                screen.width - insets.left - insets.right, screen.height - insets.top - insets.bottom);
    }

    /**
     * Picks the screen with the largest overlap (the first one if none overlaps), raises the size
     * to the minimum but caps it at that screen, then clamps the position. For saved
     * (-500,100,800,600), screen (0,0,1920,1040) and minimum 400x300: width stays 800 and x =
     * clamp(-500, 0, 1120) = 0.
     */
    static Rectangle fit(Rectangle saved, Dimension minimum, List<Rectangle> screens) {
        Rectangle screen = screens.getFirst();
        long mostOverlap = 0;
        for (Rectangle candidate : screens) {
            Rectangle intersection = saved.intersection(candidate);
            // The area is computed in long, and negative widths or heights from an empty
            // intersection count as zero.
            long overlap = (long) Math.max(0, intersection.width) * Math.max(0, intersection.height);
            if (overlap > mostOverlap) {
                mostOverlap = overlap;
                screen = candidate;
            }
        }
        int width = Math.min(Math.max(saved.width, minimum.width), screen.width);
        int height = Math.min(Math.max(saved.height, minimum.height), screen.height);
        // The size cap above keeps the clamp's upper bound at or above screen.x, so the clamp
        // range is never empty.
        int x = Math.clamp(saved.x, screen.x, screen.x + screen.width - width);
        int y = Math.clamp(saved.y, screen.y, screen.y + screen.height - height);
        return new Rectangle(x, y, width, height);
    }
}
