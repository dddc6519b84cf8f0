/*
 * Checks the corpus word counter, the round trip of its counts through the frequency writer and
 * importer, and the corpus window opened from the main window. The first two tests call static
 * methods on in-memory streams or a temporary file. The window test builds and drives the dialog
 * only through SwingTasks, so every Swing call runs on the event thread. Because reading a file
 * finishes in the background, it polls with waitFor until the Save button is enabled again, both
 * after a good read and after a failed one.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CorpusGUITest {

    // Punctuation, digits and line breaks split words; "Cafe" plus U+0301 is "café" after NFC.
    private static final String CORPUS = "The cat, the CAT\nsat42on the mat-cat.\nCafe\u0301 café";

    @TempDir
    Path dir;

    /**
     * The text is encoded as UTF-8 bytes, so the decomposed and the composed "é" of CORPUS reach
     * the counter exactly as written.
     */
    private static InputStream utf8(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The frequency is cast to long, so a whole count shows as "the=3", not "the=3.0".
     */
    private static List<String> rows(List<StrElement> list) {
        return list.stream().map(e -> e.getString() + "=" + (long) e.getFrequency()).toList();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about ten seconds), reading the condition on the event
     * thread. The final assert makes a timeout fail instead of passing silently.
     */
    static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 500 && !SwingTasks.call(condition); i++) Thread.sleep(20);
        assertTrue(SwingTasks.call(condition));
    }

    @Test
    void countsWordsMostFrequentFirstAndFoldsCaseWhenOn() throws IOException {
        // The last argument is a callback that does nothing.
        CorpusGUI.Counts folded = CorpusGUI.count(utf8(CORPUS), "", true, _ -> {});
        // The 11 words are: The, cat, the, CAT; sat and on, because the digits split them; the,
        // mat, cat; and the two spellings of café.
        assertEquals(11, folded.words());
        // Equal counts keep the order in which the words first appeared.
        assertEquals(List.of("the=3", "cat=3", "café=2", "sat=1", "on=1", "mat=1"),
                rows(folded.frequencies()));
        // Without folding, "cat" and "the" tie at 2, and "cat" comes first because it appeared
        // earlier. The NFC-composed "Café" stays apart from "café", giving 9 rows.
        CorpusGUI.Counts kept = CorpusGUI.count(utf8(CORPUS), "", false, _ -> {});
        assertEquals(List.of("cat=2", "the=2", "The=1", "CAT=1", "sat=1", "on=1", "mat=1", "Café=1", "café=1"),
                rows(kept.frequencies()));
    }

    @Test
    void savedListLoadsBackAsWordFrequencies() throws IOException {
        List<StrElement> list = CorpusGUI.count(utf8(CORPUS), "", true, _ -> {}).frequencies();
        File file = dir.resolve("frequencies.txt").toFile();
        // Whole frequencies are written without a decimal part, one "word<TAB>count" line each, as
        // the next assertion shows.
        Criteria.writeFrequencies(file, list);
        assertEquals(List.of("the\t3", "cat\t3", "café\t2", "sat\t1", "on\t1", "mat\t1"),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        try (InputStream in = new FileInputStream(file)) {
            FrequencyImport.Report report = FrequencyImport.read(in, "", true, _ -> {});
            // Adding the four problem counts checks in one assertion that no line was missing,
            // zero, invalid or duplicated.
            assertEquals(0, report.missingCount() + report.zeroCount() + report.invalidCount()
                    + report.duplicateCount());
            // The words come back in the file's order with the same counts.
            assertEquals(rows(list), rows(report.words(FrequencyImport.MissingMode.SKIP)));
        }
    }

    @Test
    void windowFromUtilitiesMenuListsCorpusShowsErrorsAndDisposesOnClose() throws Exception {
        App app = new App();
        AppGUI gui = SwingTasks.call(() -> new AppGUI(app));
        try {
            // Opening the window also registers it with app.windows, as the following assertions
            // check.
            SwingTasks.run(gui::handleCreateFrequencyList);
            CorpusGUI corpus = gui.corpusGUI;
            assertTrue(SwingTasks.call(corpus::isShowing));
            assertTrue(app.windows.windows().contains(corpus));

            Path text = dir.resolve("corpus.txt");
            Files.writeString(text, CORPUS, StandardCharsets.UTF_8);
            SwingTasks.run(() -> corpus.read(text.toFile()));
            waitFor(() -> corpus.saveButton.isEnabled());
            // A row is the word, three spaces and its count.
            assertEquals("the   3", SwingTasks.call(() -> corpus.list.getModel().getElementAt(0)));
            assertEquals(6, (int) SwingTasks.call(() -> corpus.list.getModel().getSize()));
            assertEquals("corpus.txt: 11 words, 6 different words", SwingTasks.call(corpus.summary::getText));

            // Not UTF-8 and no encoding chosen: the IOException's message is shown, the list stays.
            Path old = dir.resolve("old.txt");
            // In ISO-8859-1, "é" is a single byte that is not valid UTF-8, so detection fails.
            Files.write(old, "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
            SwingTasks.run(() -> corpus.read(old.toFile()));
            waitFor(() -> errorDialog() != null);
            // The message is read and the dialog disposed in one event-thread task, so no error
            // dialog stays showing for the polls that follow.
            String message = SwingTasks.call(() -> {
                JDialog dialog = errorDialog();
                Object shown = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
                dialog.dispose();
                return String.valueOf(shown);
            });
            assertTrue(message.startsWith("Cannot confidently detect this file's encoding."), message);
            // Save comes back on after a failed read as well, and the earlier 6 rows remain.
            waitFor(() -> corpus.saveButton.isEnabled());
            assertEquals(6, (int) SwingTasks.call(() -> corpus.list.getModel().getSize()));

            // Sending WINDOW_CLOSING runs the window's own close handling. The next lines show
            // that this disposes the window rather than hiding it, and that reopening creates a
            // new instance.
            SwingTasks.run(() -> corpus.dispatchEvent(new WindowEvent(corpus, WindowEvent.WINDOW_CLOSING)));
            assertFalse(SwingTasks.call(corpus::isDisplayable));
            SwingTasks.run(gui::handleCreateFrequencyList);
            assertNotSame(corpus, gui.corpusGUI);
        } finally {
            // Runs even when an assertion fails, so no window outlives the test.
            SwingTasks.run(() -> {
                if (gui.corpusGUI != null) gui.corpusGUI.dispose();
                gui.dispose();
            });
        }
    }

    /**
     * Collects showing dialogs whose content pane starts with a JOptionPane, the layout
     * JOptionPane's own dialogs use, and returns the first one or null.
     */
    private static JDialog errorDialog() {
        List<JDialog> dialogs = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog dialog && dialog.isShowing()
                    && dialog.getContentPane().getComponentCount() > 0
                    && dialog.getContentPane().getComponent(0) instanceof JOptionPane) {
                dialogs.add(dialog);
            }
        }
        return dialogs.isEmpty() ? null : dialogs.getFirst();
    }
}
