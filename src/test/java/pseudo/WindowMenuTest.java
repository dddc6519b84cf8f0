/*
 * Checks that the next-window shortcut works while the menus are closed. The test opens the corpus
 * window from the main window and brings the main window back to the front. It then sends the key
 * press straight to the main window's root pane and waits until the corpus window is active again.
 */
package pseudo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/** The Window menu's shortcuts, used as a user does: without opening the menu first. */
class WindowMenuTest {

    @Test
    void nextWindowShortcutSwitchesToTheCorpusWindow() throws Exception {
        App app = new App();
        AppGUI gui = SwingTasks.call(() -> new AppGUI(app));
        try {
            SwingTasks.run(() -> {
                gui.setVisible(true);
                gui.handleCreateFrequencyList();
            });
            CorpusGUI corpus = gui.corpusGUI;
            CorpusGUITest.waitFor(corpus::isActive);
            SwingTasks.run(() -> {
                gui.toFront();
                gui.requestFocus();
            });
            CorpusGUITest.waitFor(gui::isActive);
            JComponent root = gui.getRootPane();
            int modifier = AppGUI.isOSX() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
            // Command with the back quote key on macOS, Ctrl with F6 elsewhere.
            int key = AppGUI.isOSX() ? KeyEvent.VK_BACK_QUOTE : KeyEvent.VK_F6;
            // Sent to the root pane so only key bindings can handle it, not an open menu.
            SwingTasks.run(() -> root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), modifier, key, KeyEvent.CHAR_UNDEFINED)));
            CorpusGUITest.waitFor(corpus::isActive);
        } finally {
            SwingTasks.run(() -> {
                // Disposes the corpus window if one was created.
                if (gui.corpusGUI != null) gui.corpusGUI.dispose();
                gui.dispose();
            });
        }
    }
}
