package pseudo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * N-gram window: lists the monograms, bigrams and trigrams collected from the word frequency
 * list, most frequent first, and saves the table shown. The criteria window creates it once;
 * closing only hides it.
 */
final class XgramsGUI extends JDialog {

    /**
     * Every XgramType needs a title here. EnumMap iterates in ordinal order, so the tabs are added
     * in that order and save maps a tab index back with XgramType.values()[index].
     */
    private static final Map<XgramType, String> TITLES = new EnumMap<>(Map.of(
            XgramType.MONOGRAMS, "Monograms", XgramType.BIGRAMS, "Bigrams", XgramType.TRIGRAMS, "Trigrams"));

    private final App app;
    private final JTabbedPane tabs = new JTabbedPane();
    // Package-private for the tests.
    final Map<XgramType, JList<String>> lists = new EnumMap<>(XgramType.class);
    private final JButton saveButton = new JButton("Save...");

    XgramsGUI(CriteriaGUI owner, App app) {
        super(owner, "N-grams", false);
        this.app = app;
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());

        TITLES.forEach((type, title) -> {
            JList<String> list = new JList<>(new DefaultListModel<>());
            app.displayText.register(list, false);
            lists.put(type, list);
            JScrollPane scroll = new JScrollPane(list);
            scroll.setPreferredSize(new Dimension(280, 380));
            tabs.addTab(title, scroll);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        buttons.add(saveButton);
        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(new EmptyBorder(12, 12, 12, 12));
        content.add(tabs, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        saveButton.addActionListener(_ -> save());
        // Escape hides the window, the same as the close button.
        getRootPane().registerKeyboardAction(_ -> setVisible(false),
                KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The window is sized before it is registered, so centring on the owner uses its real
        // size.
        pack();
        app.windows.register("xgrams", this, () -> setLocationRelativeTo(owner));
    }

    /**
     * Shows the current n-grams whenever the window appears.
     */
    @Override
    public void setVisible(boolean visible) {
        // The lists are refreshed only on the change from hidden to shown; a call while the window
        // is already showing leaves them as they are.
        if (visible && !isVisible()) refresh();
        super.setVisible(visible);
    }

    /**
     * Lists "ngram  frequency", most frequent first.
     */
    void refresh() {
        lists.forEach((type, list) -> {
            DefaultListModel<String> model = new DefaultListModel<>();
            // Each element becomes one row, for example "ca  15" for a bigram counted 15 times.
            List<StrElement> xgrams = app.criteria.getXgrams(type);
            model.addAll(xgrams.stream()
                    .map(element -> element.getString() + "  " + Criteria.frequencyText(element.getFrequency())).toList());
            // A new model is set at once, so the display settings measure the list once and not
            // after every row.
            list.setModel(model);
        });
    }

    /**
     * Saves the table of the tab shown; Save stays off until the saver calls saveFinished.
     */
    private void save() {
        // The tab index is the type's ordinal, because the tabs were added in EnumMap order.
        XgramType type = XgramType.values()[tabs.getSelectedIndex()];
        JFileChooser fc = new JFileChooser(app.gCurrentPath);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new FileNameExtensionFilter("Text files", "txt"));
        // The default name is the tab title in lower case, such as "bigrams.txt"; Locale.ROOT
        // keeps this independent of the user's locale.
        fc.setSelectedFile(new File(TITLES.get(type).toLowerCase(Locale.ROOT) + ".txt"));
        if (FileDialogs.showSave(fc, this) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // The next chooser opens where this file was saved.
            app.gCurrentPath = file.getPath();
            // Disabled until saveFinished, so a second save cannot start while the thread is still
            // writing.
            saveButton.setEnabled(false);
            // The file is written on its own thread, which keeps the window responsive while it
            // works.
            MyThread thread = new MyThread();
            thread.setCriteriaPointerXgrams(app.criteria, this);
            thread.setFunction(MyThread.Type.SAVE_FILE_XGRAM);
            thread.setType(type);
            thread.setFile(file);
            thread.start();
        }
    }

    /**
     * Called by Criteria.saveXgramFile on the event thread, whatever the outcome.
     */
    void saveFinished() {
        saveButton.setEnabled(true);
    }
}
