/*
 * Tests the preferences dialog against its own Preferences node, named with System.nanoTime so
 * each test instance gets a fresh one. The fields copy the global settings held as statics on
 * Pseudo when the instance is built, and restore puts them back, because the dialog writes those
 * statics directly. start reads preferences from the node and builds the main window on the Swing
 * thread. Each test then opens the dialog as the menu does, changes controls and clicks a button.
 * restore disposes the windows, saves window placement, resets the statics and deletes the node.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PreferencesGUITest {
    private final boolean showUnavailable = Pseudo.gShowUnableToFindPseudoword;
    private final boolean clearResults = Pseudo.gClearNonWordListWhenGeneratingNonwords;
    private final boolean debug = Pseudo.gDebug;
    private final int maxIterations = Pseudo.gMaxIterations;
    private final Level level = Pseudo.LOGGER.getLevel();
    /**
     * A new node per test instance, so values saved by one test are never read by another; restore
     * removes it.
     */
    private final Preferences node = Preferences.userRoot().node("test-preferences-gui-" + System.nanoTime());
    private App app;
    private AppGUI gui;

    @BeforeEach
    void start() {
        app = new App();
        // The OK test shows that later saves land in this same node, so a second App restoring
        // from it sees them.
        app.preferences.restore(node);
        gui = SwingTasks.call(() -> new AppGUI(app));
    }

    @AfterEach
    void restore() throws Exception {
        // The preferences dialog exists only if a test opened or assigned it.
        SwingTasks.run(() -> {
            if (gui.pGUI != null) gui.pGUI.dispose();
            gui.dispose();
        });
        // Runs after the closing events that dispose queued, and stops the placement timer, so
        // nothing writes to the node once it is removed.
        SwingTasks.run(app.windows::save);
        Pseudo.gShowUnableToFindPseudoword = showUnavailable;
        Pseudo.gClearNonWordListWhenGeneratingNonwords = clearResults;
        Pseudo.gDebug = debug;
        Pseudo.gMaxIterations = maxIterations;
        Pseudo.LOGGER.setLevel(level);
        // Deletes the node and every key the dialog or the defaults wrote to it.
        node.removeNode();
    }

    /** Opens the dialog the way the menu does, and waits until its modal loop is running. */
    private PreferencesGUI open() throws InterruptedException {
        SwingTasks.run(gui::handleShowPreferenceDialog);
        // A 10 second deadline: 10_000_000_000 nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        // Polls every 20 ms, asking the Swing thread whether the dialog is on screen yet.
        while (!SwingTasks.call(() -> gui.pGUI.isShowing())) {
            if (System.nanoTime() > end) fail("Preferences dialog did not open");
            Thread.sleep(20);
        }
        return gui.pGUI;
    }

    @Test
    void okAppliesAndSavesGeneralSettingsForTheNextStart() throws Exception {
        // Set before opening, so the spinner showing 500 proves the dialog loads from the current
        // globals.
        Pseudo.gMaxIterations = 500;
        PreferencesGUI dialog = open();
        assertEquals(500, SwingTasks.call(() -> dialog.maxIterations.getValue()));
        SwingTasks.run(() -> {
            dialog.lowerCase.setSelected(false);
            dialog.showUnavailable.setSelected(true);
            dialog.clearResults.setSelected(true);
            dialog.debug.setSelected(true);
            dialog.maxIterations.setValue(1234);
            dialog.encoding.setSelectedItem("Cp1252");
            dialog.okButton.doClick();
        });
        assertFalse(SwingTasks.call(dialog::isVisible));
        assertFalse(app.gConvertToLowerCase);
        assertTrue(Pseudo.gShowUnableToFindPseudoword);
        assertTrue(Pseudo.gClearNonWordListWhenGeneratingNonwords);
        // Ticking the debug box is expected to set the logger to INFO.
        assertEquals(Level.INFO, Pseudo.LOGGER.getLevel());
        assertEquals(1234, Pseudo.gMaxIterations);
        assertEquals("Cp1252", app.gCurrentFileEncoding);

        // Resets the statics to other values so the checks below can pass only if restore reads
        // them back from the node.
        Pseudo.gShowUnableToFindPseudoword = false;
        Pseudo.gClearNonWordListWhenGeneratingNonwords = false;
        Pseudo.gDebug = false;
        Pseudo.gMaxIterations = 20000;
        // A second App stands for the next start of the program.
        App next = new App();
        next.preferences.restore(node);
        assertFalse(next.gConvertToLowerCase);
        assertTrue(Pseudo.gShowUnableToFindPseudoword);
        assertTrue(Pseudo.gClearNonWordListWhenGeneratingNonwords);
        assertTrue(Pseudo.gDebug);
        assertEquals(1234, Pseudo.gMaxIterations);
        assertEquals("Cp1252", next.gCurrentFileEncoding);
    }

    @Test
    void cancelLeavesSettingsAndReopeningShowsCurrentValues() throws Exception {
        PreferencesGUI dialog = open();
        SwingTasks.run(() -> {
            dialog.showUnavailable.setSelected(true);
            dialog.maxIterations.setValue(99);
            dialog.encoding.setSelectedItem("UTF-16");
            dialog.cancelButton.doClick();
        });
        assertFalse(SwingTasks.call(dialog::isVisible));
        assertFalse(Pseudo.gShowUnableToFindPseudoword);
        assertEquals(20000, Pseudo.gMaxIterations);
        assertEquals("", app.gCurrentFileEncoding);
        // Cancel writes nothing: the maximum attempts key is still absent from the node.
        assertNull(node.get("maximumAttempts", null));

        Pseudo.gMaxIterations = 777;
        // The checks below use the earlier dialog reference, so they rely on reopening showing the
        // same PreferencesGUI instance.
        open();
        assertEquals(777, SwingTasks.call(() -> dialog.maxIterations.getValue()));
        assertFalse(SwingTasks.call(dialog.showUnavailable::isSelected));
        assertEquals(TextEncoding.AUTOMATIC, SwingTasks.call(dialog.encoding::getSelectedItem));
        SwingTasks.run(dialog.cancelButton::doClick);
    }

    @Test
    void defaultsRestoresAndShowsDefaultValuesInBothTabs() {
        // Non-default values in both tabs; the text size is four above the platform default.
        Pseudo.gMaxIterations = 5;
        app.gCurrentFileEncoding = "UTF-8";
        app.displayText.set("", DisplayText.platformDefaultSize() + 4);
        // Built directly and never shown, so no modal loop holds the Swing thread; stored in pGUI
        // so restore disposes it.
        PreferencesGUI dialog = SwingTasks.call(() -> new PreferencesGUI(gui, app, true));
        gui.pGUI = dialog;
        SwingTasks.run(() -> {
            // Fills the controls from the current settings before Defaults replaces them.
            dialog.load();
            dialog.defaultsButton.doClick();
        });
        assertEquals(20000, Pseudo.gMaxIterations);
        assertEquals("", app.gCurrentFileEncoding);
        // Defaults also writes the restored value to the node.
        assertEquals(20000, node.getInt("maximumAttempts", 0));
        assertEquals(20000, SwingTasks.call(() -> dialog.maxIterations.getValue()));
        assertEquals(TextEncoding.AUTOMATIC, SwingTasks.call(dialog.encoding::getSelectedItem));
        // The Display tab's only spinner is its text size.
        assertEquals(DisplayText.platformDefaultSize(), SwingTasks.call(() -> {
            for (Component component : dialog.displayPanel.getComponents()) {
                if (component instanceof JSpinner spinner) return spinner.getValue();
            }
            return null;
        }));
    }
}
