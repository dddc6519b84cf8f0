/*
 * Checks the criteria window: unit presets, position and count combos that follow the longest
 * source word, locking every control, and loading a word list for n-grams. Each test builds a new
 * App and main window and opens the criteria window through the main window's handler, all in one
 * event-thread task. The main window is disposed afterwards. Assertions on criteria state follow
 * SwingTasks.run, which returns only after its task has finished.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CriteriaGUITest {
    private App app;
    private AppGUI gui;
    private CriteriaGUI window;

    @BeforeEach
    void openTheWindowAsTheMainWindowDoes() {
        SwingTasks.run(() -> {
            app = new App();
            gui = new AppGUI(app);
            gui.handleShowCriteriaWindow();
            window = gui.getCriteriaGUI();
        });
    }

    @AfterEach
    void close() {
        SwingTasks.run(gui::dispose);
    }

    /** The buttons, combo boxes and text fields in a window, not the parts inside a combo box. */
    private static List<JComponent> controls(Container container) {
        List<JComponent> controls = new ArrayList<>();
        // Recursion stops at a matching control, so a combo box's inner button is never collected.
        // Panels and other containers are searched further.
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton || child instanceof JComboBox || child instanceof JTextComponent) {
                controls.add((JComponent) child);
            } else if (child instanceof Container inner) {
                controls.addAll(controls(inner));
            }
        }
        return controls;
    }

    @Test
    void choosingAUnitPresetUsesItsUnitsAndDirection() {
        // orElseThrow fails the test if no preset is right-to-left.
        UnitPreset rightToLeft = UnitPreset.presets().stream().filter(UnitPreset::rightToLeft).findFirst().orElseThrow();
        SwingTasks.run(() -> {
            window.unitsButton.doClick();
            // Selecting the item fires the combo's listeners. The assertions show that this
            // switches off the alphabetic script, copies the preset's units into the criteria and
            // turns the display right-to-left.
            window.unitCombo.setSelectedItem(rightToLeft.name());
        });
        assertFalse(app.criteria.useAlphabeticScript());
        assertEquals(rightToLeft.units(), app.criteria.getCharacterList());
        assertTrue(app.displayText.rightToLeft());

        // Going back to the alphabet restores vowels and consonants and left-to-right display.
        SwingTasks.run(() -> window.alphabetButton.doClick());
        assertEquals(TypeOfAlphabet.VOWELS_AND_CONSONANTS, app.criteria.getTypeOfSubstitutionAdditionInsertion());
        assertFalse(app.displayText.rightToLeft());
    }

    @Test
    void combosFollowTheMaximumAndDropPositionsBeyondIt() {
        CriteriaGUI.MethodRow substitution = window.rows.get(CreationType.SUBSTITUTION);
        SwingTasks.run(() -> {
            // The longest source word, "horse", has 5 letters, so "5" is a choice in the first
            // position combo, and choosing it stores 5 as the first substitution position.
            gui.setSourceList(List.of("cat", "horse"));
            gui.calcMaxSourceStringLength();
            window.updateAllJComboBoxes();
            ((JComboBox<?>) substitution.positions.getComponent(0)).setSelectedItem("5");
        });
        assertEquals(5, app.criteria.getSubstitutionPositions().getFirst());

        SwingTasks.run(() -> {
            // With only "cat", the maximum drops to 3.
            gui.setSourceList(List.of("cat"));
            gui.calcMaxSourceStringLength();
            window.updateAllJComboBoxes();
        });
        for (CriteriaGUI.MethodRow row : window.rows.values()) {
            // Rows without a count combo are skipped. Every other count combo now offers 3 items.
            if (row.count != null) {
                assertEquals(3, row.count.getItemCount(), row.method.name());
            }
        }
        JComboBox<?> first = (JComboBox<?>) substitution.positions.getComponent(0);
        List<Object> choices = new ArrayList<>();
        for (int i = 0; i < first.getItemCount(); i++) {
            choices.add(first.getItemAt(i));
        }
        // The earlier choice "5" no longer exists, so the combo falls back to "Any" and the
        // criteria store GENERATE_ANY_UNSELECTED.
        assertEquals(List.of("Any", "1", "2", "3"), choices);
        assertEquals("Any", first.getSelectedItem());
        assertEquals(Criteria.GENERATE_ANY_UNSELECTED, app.criteria.getSubstitutionPositions().getFirst());
    }

    @Test
    void lockingLeavesNoControlEnabled() {
        SwingTasks.run(() -> window.setEditingEnabled(false));
        // Collecting the class names of still-enabled controls makes a failure show which kinds
        // stayed on.
        assertEquals(List.of(), SwingTasks.call(() -> controls(window.getContentPane()).stream()
                .filter(Component::isEnabled).map(control -> control.getClass().getSimpleName()).toList()));

        SwingTasks.run(() -> window.setEditingEnabled(true));
        assertTrue(window.rows.get(CreationType.SUBSTITUTION).count.isEnabled());
    }

    @Test
    void aLoadedWordListEnablesTheNgramChecksAndFillsTheNgramWindow(@TempDir Path dir) throws Exception {
        // Two words with tab-separated frequencies: "cat" 10 and "car" 5.
        Path file = dir.resolve("words.txt");
        Files.writeString(file, "cat\t10\ncar\t5\n");
        JButton start = SwingTasks.call(() -> controls(gui.getContentPane()).stream()
                .filter(control -> control instanceof JButton button && button.getText().equals("Start"))
                .map(JButton.class::cast).findFirst().orElseThrow());
        // One source word is enough to enable Start, so the check below shows the load disabling
        // it.
        SwingTasks.run(() -> gui.setSourceList(List.of("cat")));
        assertTrue(start.isEnabled());

        // The loader reports back on the event thread, so it cannot finish within this task.
        assertTrue(SwingTasks.call(() -> {
            window.loadFile(MyThread.Type.LOAD_FILE_XGRAMS, file.toFile());
            // While the load runs, both Start and the n-gram window's button are off.
            return window.isFileImportRunning() && !start.isEnabled() && !window.showXgramsButton.isEnabled();
        }));
        // Waits up to 20 seconds, checking the running flag on the event thread every 20 ms.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (SwingTasks.call(window::isFileImportRunning)) {
            assertTrue(System.nanoTime() < deadline, "load did not finish");
            Thread.sleep(20);
        }
        // After the load, the bigram and trigram checks become available and Start is enabled
        // again.
        assertTrue(window.bigramsCheck.isEnabled() && window.trigramsCheck.isEnabled());
        assertTrue(start.isEnabled());

        SwingTasks.run(() -> window.showXgramsButton.doClick());
        // The n-gram window is found among the windows the criteria window owns, since it is
        // created with that window as owner.
        XgramsGUI xgrams = SwingTasks.call(() -> Arrays.stream(window.getOwnedWindows())
                .filter(XgramsGUI.class::isInstance).map(XgramsGUI.class::cast).findFirst().orElseThrow());
        var bigrams = xgrams.lists.get(XgramType.BIGRAMS).getModel();
        // Bigram counts add up the frequencies of the words containing them: "ca" is in cat (10)
        // and car (5), giving 15; "at" gets 10 and "ar" gets 5. Refresh joins each bigram and its
        // count with two spaces.
        assertEquals(List.of("ca  15", "at  10", "ar  5"),
                List.of(bigrams.getElementAt(0), bigrams.getElementAt(1), bigrams.getElementAt(2)));
        assertEquals(3, bigrams.getSize());
    }
}
