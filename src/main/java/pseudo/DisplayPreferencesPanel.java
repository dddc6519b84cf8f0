/*
 * Builds a font settings page whose family combo box and size spinner write straight into a shared
 * DisplayText, with a read-only sample area registered with that same object so it restyles on
 * every change. Changing the family calls setFamily, which keeps whether the size follows the
 * platform, while any spinner change calls set, which stores an explicit size. refresh copies the
 * settings back into the controls and raises the updating flag meanwhile, so the listeners it
 * triggers do not write those values back.
 */
package pseudo;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/** Font settings page backed by the global display preferences. */
final class DisplayPreferencesPanel extends JPanel {
    private final JComboBox<String> fontFamilyComboBox = new JComboBox<>();
    private final JSpinner fontSizeSpinner;
    private final JTextArea preview = new JTextArea(
        "lamp   tiếng   Ελληνικά   русский\n" +
        "中文   日本語   한글   العربية");
    private final JButton resetButton = new JButton("Default");
    /**
     * True only while refresh is pushing settings into the controls; both listeners return early
     * while it is set.
     */
    private boolean updating;

    DisplayPreferencesPanel(DisplayText settings) {
        setBorder(new EmptyBorder(16, 16, 16, 16));

        JLabel fontLabel = new JLabel("Display font:");
        fontLabel.setLabelFor(fontFamilyComboBox);
        fontFamilyComboBox.addItem(DisplayText.AUTOMATIC);
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment()
                                                .getAvailableFontFamilyNames()) {
            // Installed families whose names start with this prefix are left out of the choices.
            if (!family.startsWith("Pseudo Fallback ")) fontFamilyComboBox.addItem(family);
        }
        // An empty family means the automatic choice, so it is shown as the AUTOMATIC entry; this
        // runs before the listener is attached, so it writes nothing back.
        fontFamilyComboBox.setSelectedItem(settings.family().isEmpty()
            ? DisplayText.AUTOMATIC : settings.family());
        fontFamilyComboBox.setToolTipText("Uses the preferred font where "
            + "supported, with bundled fallback fonts for missing preset glyphs");

        // The model bounds match MIN_SIZE and MAX_SIZE, the range set accepts, so the spinner
        // cannot hand it a size that would throw.
        fontSizeSpinner = new JSpinner(new SpinnerNumberModel(
            settings.size(), DisplayText.MIN_SIZE, DisplayText.MAX_SIZE, 1));
        JLabel sizeLabel = new JLabel("Text size (pt):");
        sizeLabel.setLabelFor(fontSizeSpinner);

        JLabel note = new JLabel("Platform default: "
            + DisplayText.platformDefaultSize()
            + " pt. Unit previews use 2 pt larger text.");
        JLabel applies = new JLabel("Applies to words, pseudowords, character "
            + "sets, and n-grams.");
        preview.setEditable(false);
        preview.setLineWrap(true);
        preview.setWrapStyleWord(true);
        preview.setMargin(new Insets(8, 8, 8, 8));
        // Registered as not enlarged, so the sample uses the plain text size rather than the 2 pt
        // larger unit preview size.
        settings.register(preview, false);
        JScrollPane scroll = new JScrollPane(preview);
        scroll.setPreferredSize(new Dimension(460, 110));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                    .addComponent(fontLabel)
                    .addComponent(sizeLabel))
                .addGap(12)
                .addGroup(layout.createParallelGroup()
                    .addComponent(fontFamilyComboBox, 0, 300, Short.MAX_VALUE)
                    .addComponent(fontSizeSpinner, GroupLayout.PREFERRED_SIZE,
                                  76, GroupLayout.PREFERRED_SIZE)))
            .addComponent(applies)
            .addComponent(scroll)
            .addComponent(note)
            .addComponent(resetButton,
                GroupLayout.Alignment.TRAILING));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(fontLabel)
                .addComponent(fontFamilyComboBox))
            .addGap(10)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sizeLabel)
                .addComponent(fontSizeSpinner))
            .addGap(14)
            .addComponent(applies)
            .addGap(8)
            .addComponent(scroll)
            .addGap(8)
            .addComponent(note)
            .addGap(12)
            .addComponent(resetButton));

        // Maps the AUTOMATIC entry back to the empty family: choosing it stores "", while choosing
        // any other entry stores its name.
        fontFamilyComboBox.addActionListener(e -> {
            if (updating) return;
            String selected = (String) fontFamilyComboBox.getSelectedItem();
            settings.setFamily(DisplayText.AUTOMATIC.equals(selected) ? "" : selected);
        });
        // Any spinner change re-sends both the chosen family and the size, so a spinner value
        // equal to the platform default is still stored as an explicit size.
        fontSizeSpinner.addChangeListener(e -> apply(settings));
        resetButton.addActionListener(e -> {
            // reset clears the family and the explicit size; refresh then shows Automatic and the
            // platform default without the listeners saving that size as explicit.
            settings.reset();
            refresh(settings);
        });
        resetButton.setToolTipText("Restore Automatic font and the platform "
            + "default text size (" + DisplayText.platformDefaultSize() + " pt)");
    }

    /**
     * The finally block lowers the flag even if setting a control throws.
     */
    void refresh(DisplayText settings) {
        updating = true;
        try {
            fontFamilyComboBox.setSelectedItem(settings.family().isEmpty()
                ? DisplayText.AUTOMATIC : settings.family());
            fontSizeSpinner.setValue(settings.size());
        } finally {
            updating = false;
        }
    }

    /**
     * Ignored while refresh runs; otherwise the spinner listener would store the platform size as
     * an explicit custom size.
     */
    private void apply(DisplayText settings) {
        if (updating) return;
        String family = (String) fontFamilyComboBox.getSelectedItem();
        settings.set(DisplayText.AUTOMATIC.equals(family) ? "" : family,
                     ((Number) fontSizeSpinner.getValue()).intValue());
    }
}
