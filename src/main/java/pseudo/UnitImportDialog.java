/*
 * Shows a document-modal preview of how a text splits into unique units, and returns the parse
 * report if the user confirms. Every change to the format box or the symbols checkbox reparses the
 * whole text, then refills the preview list, the summary counts and the details text. Import is
 * enabled only when at least one unit was found. The static show method builds the dialog and
 * blocks in setVisible until it is disposed, then reads the accepted flag and the last report.
 * Bounds are kept by WindowPlacement under the id "unit-import", and the dialog is centred on its
 * owner only when no saved bounds exist.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

final class UnitImportDialog extends JDialog {

    /**
     * Offers every Format value; whatever is selected when the dialog closes is returned with the
     * report.
     */
    private final JComboBox<UnitImport.Format> format = new JComboBox<>(UnitImport.Format.values());
    private final JCheckBox symbols = new JCheckBox("Include numbers, punctuation, and symbols");
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private final JList<String> preview = new JList<>(model);
    private final DisplayText displayText;
    private final JLabel summary = new JLabel();
    private final JTextArea details = new JTextArea(7, 52);
    private final JButton importButton = new JButton("Import");

    private final String text;
    /**
     * Replaced on each refresh, so the report handed back by show always matches the settings last
     * shown on screen.
     */
    private UnitImport.Report report;
    /**
     * Set only by the Import button; Cancel, Escape and the window's close box leave it false, so
     * show returns null.
     */
    private boolean accepted;

    UnitImportDialog(Window owner, String name, String text, UnitImport.Format initialFormat, DisplayText displayText, WindowPlacement windows) {
        // DOCUMENT_MODAL makes setVisible in show block until dispose is called.
        super(owner, "Import characters or syllables", ModalityType.DOCUMENT_MODAL);
        this.text = text;
        this.displayText = displayText;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(new EmptyBorder(18, 18, 18, 18));

        JPanel options = new JPanel();
        options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
        JLabel header = new JLabel(name);
        options.add(header);
        options.add(Box.createVerticalStrut(10));
        // Set before any listener is attached, so no refresh runs yet; the explicit refresh after
        // the listeners are wired builds the first state.
        format.setSelectedItem(initialFormat);
        format.setAlignmentX(Component.LEFT_ALIGNMENT);
        options.add(format);
        options.add(symbols);
        options.add(Box.createVerticalStrut(8));
        JLabel detected = new JLabel("Preview of unique units (Unicode NFC):");
        options.add(detected);
        content.add(options, BorderLayout.NORTH);

        preview.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // A visible row count of -1 with HORIZONTAL_WRAP fits as many units on each row as the
        // viewport width allows.
        preview.setVisibleRowCount(-1);
        displayText.register(preview, true);
        JScrollPane scroll = new JScrollPane(preview);
        scroll.setPreferredSize(new Dimension(560, 190));
        content.add(scroll, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout(0, 8));
        details.setEditable(false);
        details.setLineWrap(true);
        details.setWrapStyleWord(true);
        details.setOpaque(false);
        JPanel summaryPanel = new JPanel(new BorderLayout(0, 6));
        summaryPanel.add(summary, BorderLayout.NORTH);
        summaryPanel.add(details, BorderLayout.CENTER);
        bottom.add(summaryPanel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(_ -> dispose());
        // The flag is set before dispose so that show sees true once setVisible returns.
        importButton.addActionListener(_ -> { accepted = true; dispose(); });
        buttons.add(cancel);
        buttons.add(importButton);
        bottom.add(buttons, BorderLayout.SOUTH);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);

        format.addActionListener(_ -> refresh());
        symbols.addActionListener(_ -> refresh());
        // Enter triggers Import, but only while the button is enabled.
        getRootPane().setDefaultButton(importButton);
        // Escape behaves like Cancel and leaves accepted false.
        getRootPane().registerKeyboardAction(_ -> dispose(),
                KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Filled before pack so the packed size includes the initial summary and details; that
        // packed size then becomes the minimum size.
        refresh();
        pack();
        setMinimumSize(getSize());
        // Registered after pack, so restored bounds are fitted with the packed size as their
        // minimum.
        windows.register("unit-import", this, () -> setLocationRelativeTo(owner));
    }

    private void refresh() {
        UnitImport.Format selected = (UnitImport.Format) format.getSelectedItem();
        report = UnitImport.parse(text, selected, symbols.isSelected());
        model.clear();
        // Only the first 1000 units go into the list. For example, 2500 units shows 1000 and adds
        // the note below, while the summary still reports 2500 unique.
        model.addAll(report.units().stream().limit(1000).toList());
        displayText.refresh(preview, true);
        // Direction is judged from all units joined together, not only from the previewed ones.
        preview.setComponentOrientation(DisplayText.isRightToLeft(String.join("", report.units()))
                ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        summary.setText(report.units().size() + " unique · " + report.duplicates()
                + " duplicates · " + report.excluded() + " excluded · "
                + report.invalid() + " invalid");
        StringBuilder info = new StringBuilder();
        info.append(report.extraColumns()).append(" rows have extra columns; only the first column was used.\n");
        info.append("Multi-character units use longest matching at grapheme boundaries. Unmatched text uses individual grapheme clusters.\n");
        info.append("Import replaces the current unit set and clears collected n-grams when it changes.\n");
        if (report.units().size() > 1000) info.append("Preview shows the first 1,000 units.\n");
        info.append(String.join("\n", report.warnings()));
        details.setText(info.toString());
        // Because Import stays disabled with no units, an accepted Selection never carries an
        // empty unit list.
        importButton.setEnabled(!report.units().isEmpty());
    }

    /**
     * Pairs the accepted report with the format that produced it.
     */
    record Selection(UnitImport.Report report, UnitImport.Format format) {}

    /**
     * Returns null when the dialog was cancelled or closed without Import.
     */
    static Selection show(Window owner, String name, String text, UnitImport.Format initialFormat,
            DisplayText displayText, WindowPlacement windows) {
        UnitImportDialog dialog = new UnitImportDialog(owner, name, text, initialFormat, displayText, windows);
        dialog.setVisible(true);
        // The fields are read after dispose; the combo box still holds its last selection.
        return dialog.accepted
                ? new Selection(dialog.report, (UnitImport.Format) dialog.format.getSelectedItem()) : null;
    }
}
