/*
 * Builds a "Window" menu whose items act on the active registered window, or on the owner when the
 * active window is not registered. rebuild recreates every item: the target, enabled states based
 * on frame capabilities and modality, platform-dependent items chosen by AppGUI.isOSX(), next and
 * previous cycling, a reset that calls WindowPlacement.reset, and a checkbox list of visible
 * frames sorted by title. The window list comes from WindowPlacement. Zoom keeps each zoomed
 * frame's earlier bounds in a weak map until it is zoomed back.
 */
package pseudo;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class WindowMenu extends JMenu {

    private final WindowPlacement placement;
    private final Window owner;
    /**
     * Recomputed by every rebuild; the item actions and cycle act on it.
     */
    private Window target;
    /**
     * Holds frames that are currently zoomed, mapped to their bounds before the zoom; weak keys
     * let discarded frames be collected.
     */
    private final Map<Frame, Rectangle> zoomBounds = new WeakHashMap<>();
    /**
     * Kept in a field so the same listener instance can be removed in removeNotify.
     */
    private final PropertyChangeListener activeWindowListener = _ -> rebuild();

    WindowMenu(WindowPlacement placement, Window owner) {
        super("Window");
        this.placement = placement;
        this.owner = owner;
        rebuild();
        // Rebuilt each time the menu opens, and each time the active window changes while the
        // menu is displayable, so enabled states, shortcuts and the window list match current
        // focus and frame states.
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent event) {
                rebuild();
            }

            @Override
            public void menuDeselected(MenuEvent event) {
            }

            @Override
            public void menuCanceled(MenuEvent event) {
            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registered only while the menu is displayable, and removed again in removeNotify.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("activeWindow", activeWindowListener);
    }

    @Override
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("activeWindow", activeWindowListener);
        super.removeNotify();
    }

    void rebuild() {
        rebuild(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
    }

    void rebuild(Window active) {
        // A null active window, or one not registered with placement, falls back to the owner.
        target = placement.windows().contains(active) ? active : owner;
        // When the target is a modal dialog, every item except Reset Window Positions is disabled.
        boolean modal = target instanceof Dialog dialog && dialog.isModal();
        // frame is null for dialogs; every action that dereferences it is enabled only when frame
        // is non-null.
        Frame frame = target instanceof Frame candidate ? candidate : null;
        removeAll();
        JMenuItem minimize = item("Minimize",
                () -> frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED),
                frame != null && !modal && Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.ICONIFIED));
        if (AppGUI.isOSX()) {
            minimize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.META_DOWN_MASK));
            item("Zoom", () -> {
                // Toggles: the first use stores the current bounds and packs to the preferred
                // size; the next use removes them and restores them through fit, no smaller than
                // the preferred size.
                Rectangle previous = zoomBounds.remove(frame);
                if (previous == null) {
                    zoomBounds.put(frame, frame.getBounds());
                    frame.pack();
                } else {
                    frame.setBounds(WindowPlacement.fit(previous, frame.getPreferredSize(), WindowPlacement.screens()));
                }
            }, frame != null && frame.isResizable() && !modal);
        } else {
            item("Maximize", () -> frame.setExtendedState(Frame.MAXIMIZED_BOTH),
                    frame != null && frame.isResizable() && !modal
                    && Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH));
            // Enabled for any state other than NORMAL, whether maximized or iconified.
            item("Restore", () -> frame.setExtendedState(Frame.NORMAL),
                    frame != null && frame.getExtendedState() != Frame.NORMAL && !modal);
            // Posting WINDOW_CLOSING runs the window's own close handling and listeners, just as
            // its title-bar close button does.
            item("Close", () -> target.dispatchEvent(new WindowEvent(target, WindowEvent.WINDOW_CLOSING)), !modal);
        }
        addSeparator();
        int modifier = AppGUI.isOSX() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        // The shortcut is Meta+backquote or Ctrl+F6; adding Shift steps backwards.
        int key = AppGUI.isOSX() ? KeyEvent.VK_BACK_QUOTE : KeyEvent.VK_F6;
        // Cycling needs at least two visible frames.
        item("Next Window", () -> cycle(1), !modal && frames().size() > 1)
                .setAccelerator(KeyStroke.getKeyStroke(key, modifier));
        item("Previous Window", () -> cycle(-1), !modal && frames().size() > 1)
                .setAccelerator(KeyStroke.getKeyStroke(key, modifier | InputEvent.SHIFT_DOWN_MASK));
        if (AppGUI.isOSX()) {
            addSeparator();
            item("Bring All to Front", () -> {
                // Frames are activated in title order, so the last title ends up in front.
                for (Frame other : frames()) activate(other);
            }, !modal);
        }
        addSeparator();
        item("Reset Window Positions", () -> {
            // The zoom memory is cleared because reset returns frames to normal state at new
            // bounds.
            zoomBounds.clear();
            placement.reset();
        }, true);
        List<Frame> frames = frames();
        if (!frames.isEmpty()) {
            addSeparator();
        }
        for (Frame window : frames) {
            // The tick marks the current target.
            JCheckBoxMenuItem entry = new JCheckBoxMenuItem(window.getTitle(), window == target);
            entry.setEnabled(!modal);
            entry.addActionListener(_ -> activate(window));
            add(entry);
        }
    }

    private JMenuItem item(String title, Runnable action, boolean enabled) {
        JMenuItem item = new JMenuItem(title);
        item.setEnabled(enabled);
        item.addActionListener(_ -> action.run());
        add(item);
        return item;
    }

    /**
     * Lists only displayable, visible Frames from placement, sorted by title; dialogs are left
     * out.
     */
    private List<Frame> frames() {
        return placement.windows().stream()
                .filter(window -> window instanceof Frame && window.isDisplayable() && window.isVisible())
                .map(window -> (Frame) window).sorted(Comparator.comparing(Frame::getTitle)).toList();
    }

    private void cycle(int direction) {
        List<Frame> frames = frames();
        if (frames.isEmpty()) return;
        // If the target is not in the list, indexOf gives -1, so Next picks index 0; with 3
        // frames, Previous picks floorMod(-2, 3) = 1. From index 2 of 3, Next wraps to 0.
        int index = frames.indexOf(target);
        activate(frames.get(Math.floorMod(index + direction, frames.size())));
    }

    private static void activate(Frame window) {
        // Only the iconified bit is cleared, so a maximized frame comes back maximized.
        window.setExtendedState(window.getExtendedState() & ~Frame.ICONIFIED);
        window.toFront();
        window.requestFocus();
    }
}
