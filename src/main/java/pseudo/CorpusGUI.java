package pseudo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.IntConsumer;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Corpus window: counts the words of a running text and saves them as a word frequency list, the
 * file the criteria window loads for its bigram and trigram constraints.
 */
public final class CorpusGUI extends JFrame {

    /** The words in the text and the sorted list of different words with their counts. */
    record Counts(int words, List<StrElement> frequencies) {}

    /**
     * The settings this window reads and writes, shared with the other windows.
     */
    private final App app;
    private final JComboBox<String> encoding = new JComboBox<>();
    private final JButton openButton = new JButton("Open corpus...");
    // Package-private for the tests.
    final JButton saveButton = new JButton("Save frequency list...");
    final JLabel summary = new JLabel("Open a text file to count its words.");
    final JList<String> list = new JList<>(new DefaultListModel<>());
    /**
     * The list from the last successful read, empty until one succeeds. Save is only offered while
     * it holds a row.
     */
    private List<StrElement> frequencies = List.of();

    public CorpusGUI(AppGUI owner, App app) {
        super("Frequency list");
        this.app = app;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(new EmptyBorder(12, 12, 12, 12));

        JPanel top = new JPanel(new BorderLayout(0, 8));
        JPanel input = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        // The window keeps its own choice, so the setting used for source files stays as it is.
        encoding.setModel(new DefaultComboBoxModel<>(TextEncoding.choices()));
        encoding.setSelectedItem(TextEncoding.label(app.gCurrentFileEncoding));
        encoding.setToolTipText("Automatic detects Unicode encodings. Choose a known encoding for older text files.");
        input.add(new JLabel("Input encoding:"));
        input.add(encoding);
        input.add(openButton);
        top.add(input, BorderLayout.NORTH);
        top.add(summary, BorderLayout.SOUTH);
        content.add(top, BorderLayout.NORTH);

        app.displayText.register(list, false);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(360, 380));
        content.add(scroll, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        saveButton.setEnabled(false);
        buttons.add(saveButton);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        openButton.addActionListener(_ -> chooseCorpus());
        saveButton.addActionListener(_ -> saveFrequencyList());
        pack();
        // The packed size becomes the minimum, so the window cannot be shrunk below its layout.
        setMinimumSize(getSize());
        app.windows.register("corpus", this, () -> setLocationRelativeTo(owner));
    }

    private void chooseCorpus() {
        JFileChooser fc = new JFileChooser(app.gCurrentPath);
        fc.setDialogTitle("Open corpus...");
        fc.setFileFilter(new FileNameExtensionFilter("Text files", "txt"));
        if (FileDialogs.showOpen(fc, this) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // Kept as the default folder, like the other file choosers do.
            app.gCurrentPath = file.getPath();
            read(file);
        }
    }

    /**
     * Counts the words of the file on a background thread and shows the result; the settings are
     * taken when the read starts.
     */
    void read(File file) {
        // Read here, on the event thread, so the worker never touches the combo or the app
        // settings.
        String choice = TextEncoding.setting((String) encoding.getSelectedItem());
        boolean lowerCase = app.gConvertToLowerCase;
        // Both buttons stay off during the read, so no second read starts and no half list is
        // saved.
        openButton.setEnabled(false);
        saveButton.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new SwingWorker<Counts, Void>() {
            @Override
            protected Counts doInBackground() throws IOException {
                // The progress total is an int, so a file over Integer.MAX_VALUE bytes shows its
                // progress against that cap.
                try (FileProgress progress = new FileProgress(CorpusGUI.this, "Reading " + file.getName() + "...",
                        (int) Math.min(Integer.MAX_VALUE, file.length()));
                        FileInputStream stream = new FileInputStream(file)) {
                    return count(stream, choice, lowerCase, progress::update);
                }
            }

            @Override
            protected void done() {
                try {
                    // done runs on the event thread after the work has ended, so get returns at
                    // once.
                    showCounts(file.getName(), get());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // On failure the previous list stays.
                    App.LOGGER.log(Level.WARNING, "Unable to read corpus {0}: {1}",
                            new Object[] { file, e.getCause().toString() });
                    JOptionPane.showMessageDialog(CorpusGUI.this, e.getCause().getMessage(), file.getName(),
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    openButton.setEnabled(true);
                    // After a failure the previous list can be saved again. After a text with no
                    // words, Save stays off.
                    saveButton.setEnabled(!frequencies.isEmpty());
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        }.execute();
    }

    private void showCounts(String name, Counts counts) {
        frequencies = counts.frequencies();
        summary.setText(String.format("%s: %,d words, %,d different words", name, counts.words(),
                frequencies.size()));
        DefaultListModel<String> model = new DefaultListModel<>();
        List<String> rows = new ArrayList<>(frequencies.size());
        for (StrElement element : frequencies) {
            // The cast prints a count as "12" rather than "12.0".
            rows.add(element.getString() + "   " + (long) element.getFrequency());
        }
        // addAll hands the rows to the model in one call rather than one by one.
        model.addAll(rows);
        // A new model is set at once rather than filled in place, so the display settings measure
        // the list once and not after every added row.
        list.setModel(model);
    }

    /**
     * A word is a longest run of letters and combining marks within a line. Words are lower-cased
     * first when asked, then NFC-normalized, as source words are.
     */
    static Counts count(InputStream input, String encoding, boolean lowerCase, IntConsumer progress)
            throws IOException {
        // Insertion order is the order of first appearance, which the stable sort keeps for equal
        // counts.
        Map<String, Integer> counts = new LinkedHashMap<>();
        int words = 0;
        try (BufferedReader reader = TextEncoding.reader(input, encoding)) {
            String line;
            // The progress position counts characters, while the total counts bytes.
            int position = 0;
            while ((line = reader.readLine()) != null) {
                // Counted in characters plus one per line break, so only approximate for
                // multibyte encodings.
                position += line.length() + 1;
                progress.accept(position);
                // -1 while no word is open.
                int start = -1;
                // A space read past the end of the line closes its last word.
                for (int i = 0; i <= line.length(); ) {
                    // Code points, so a letter outside the Basic Multilingual Plane counts as one
                    // letter. i then steps over both of its chars.
                    int code = i < line.length() ? line.codePointAt(i) : ' ';
                    if (wordPart(code)) {
                        if (start < 0) {
                            start = i;
                        }
                    } else if (start >= 0) {
                        // Anything that is not a word part splits a word. "don't" gives "don" and
                        // "t", and "ab12cd" gives "ab" and "cd".
                        String word = line.substring(start, i);
                        if (lowerCase) {
                            word = word.toLowerCase(Locale.ROOT);
                        }
                        // Spellings that lower-case and normalize to the same string share one
                        // entry.
                        counts.merge(TextUnits.normalize(word), 1, Integer::sum);
                        // Counts every occurrence, so words is at least the number of different
                        // words.
                        words++;
                        start = -1;
                    }
                    i += Character.charCount(code);
                }
            }
        }
        List<StrElement> frequencies = new ArrayList<>(counts.size());
        counts.forEach((word, n) -> frequencies.add(new StrElement(word, n)));
        frequencies.sort(new MyStrElementComparator());
        // An unmodifiable copy, so the window's list cannot be changed through it.
        return new Counts(words, List.copyOf(frequencies));
    }

    private static boolean wordPart(int code) {
        // Letters plus the three mark categories, so a letter followed by a combining accent stays
        // in one word. Digits, apostrophes and hyphens end a word.
        int type = Character.getType(code);
        return Character.isLetter(code) || type == Character.NON_SPACING_MARK
                || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK;
    }

    private void saveFrequencyList() {
        JFileChooser fc = new JFileChooser(app.gCurrentPath);
        // Without the all-files filter, the chooser offers only text files.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new FileNameExtensionFilter("Text files", "txt"));
        fc.setSelectedFile(new File("frequencies.txt"));
        if (FileDialogs.showSave(fc, this) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            app.gCurrentPath = file.getPath();
            try {
                // Runs on the event thread. A failure leaves the window's list as it was.
                Criteria.writeFrequencies(file, frequencies);
            } catch (IOException e) {
                App.LOGGER.log(Level.WARNING, "Unable to save {0}: {1}", new Object[] { file, e.toString() });
                JOptionPane.showMessageDialog(this, e.getMessage(), file.getName(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
