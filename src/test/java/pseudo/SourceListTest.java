/*
 * Drives loading source files, excluding words, saving pseudowords and Edit menu undo and redo
 * through the main window. Files are written into a JUnit temporary folder. Each test gets a new
 * App and main window built on the Swing thread, and disposes the window afterwards.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, excluding and saving through the main window, as its buttons do. */
class SourceListTest {
    @TempDir
    Path folder;
    private App app;
    private AppGUI gui;

    @BeforeEach
    void open() {
        app = new App();
        gui = SwingTasks.call(() -> new AppGUI(app));
    }

    @AfterEach
    void close() {
        SwingTasks.run(gui::dispose);
    }

    /**
     * Writes the text as UTF-8 and returns the file for the calls under test.
     */
    private File file(String name, String text) throws Exception {
        return Files.writeString(folder.resolve(name), text, StandardCharsets.UTF_8).toFile();
    }

    @Test
    void loadsTwoFilesThenExcludesTheWordsOfAThird() throws Exception {
        File first = file("first.txt", "Table\ngarden\n");
        File second = file("second.txt", "lamp 12\n\nwindow\n");
        // The import goes on after the call returns, so the loop polls for up to 200 × 25 ms,
        // about 5 seconds.
        assertEquals(true, SwingTasks.call(() -> gui.loadSourceFiles(List.of(first, second))));
        for (int i = 0; i < 200 && SwingTasks.call(gui::isSourceImportRunning); i++) {
            Thread.sleep(25);
        }
        // Expected: "Table" lowercased, "12" and the blank line dropped, files kept in order.
        assertEquals(List.of("table", "garden", "lamp", "window"), SwingTasks.call(gui::getSourceList));
        // The longest words, "garden" and "window", have 6 letters; after they are excluded
        // "table" gives 5.
        assertEquals(6, app.getMaxSourceStringLength());

        // "other" is not in the list and changes nothing.
        app.loadExcludeFile(gui, file("exclude.txt", "garden\nwindow\nother\n"));
        assertEquals(List.of("table", "lamp"), SwingTasks.call(gui::getSourceList));
        assertEquals(5, app.getMaxSourceStringLength());
    }

    @Test
    void savesThePseudowordList() throws Exception {
        SwingTasks.run(() -> gui.setPseudoWordList(List.of("tible", "gerden")));
        File out = folder.resolve("pseudowords.txt").toFile();
        app.saveFile(gui, out);
        // One pseudoword per line.
        assertEquals(List.of("tible", "gerden"), Files.readAllLines(out.toPath()));
    }

    @Test
    void undoAndRedoInTheEditMenuActOnTheStringField() {
        SwingTasks.run(() -> {
            // The first text field in the content pane's first panel.
            JTextField field = (JTextField) Arrays.stream(((JPanel) gui.getContentPane().getComponent(0)).getComponents())
                    .filter(JTextField.class::isInstance).findFirst().orElseThrow();
            JMenu edit = gui.getJMenuBar().getMenu(1);
            field.setText("table");
            // Item 0 undoes the setText, leaving the field empty; item 1 redoes it.
            edit.getItem(0).doClick();
            assertEquals("", field.getText());
            edit.getItem(1).doClick();
            assertEquals("table", field.getText());
        });
    }
}
