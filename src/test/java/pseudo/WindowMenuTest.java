package pseudo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/** The Window menu's shortcuts, used as a user does: without opening the menu first. */
class WindowMenuTest {

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 250 && !SwingTasks.call(condition); i++) Thread.sleep(20);
        assertTrue(SwingTasks.call(condition));
    }

    @Test
    void nextWindowShortcutSwitchesToTheCorpusWindow() throws Exception {
        App app = new App();
        AppGUI gui = SwingTasks.call(() -> new AppGUI(app));
        try {
            SwingTasks.run(() -> {
                gui.setVisible(true);
                gui.handleCreateFrequencyList();
                gui.toFront();
                gui.requestFocus();
            });
            CorpusGUI corpus = gui.corpusGUI;
            waitFor(gui::isActive);
            JComponent root = gui.getRootPane();
            int cross = AppGUI.isOSX() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
            int key = AppGUI.isOSX() ? KeyEvent.VK_BACK_QUOTE : KeyEvent.VK_F6;
            SwingTasks.run(() -> root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), cross, key, KeyEvent.CHAR_UNDEFINED)));
            waitFor(corpus::isActive);
        } finally {
            SwingTasks.run(() -> {
                if (gui.corpusGUI != null) gui.corpusGUI.dispose();
                gui.dispose();
            });
        }
    }
}
