package pseudo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.ParseException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Preferences dialog with a General tab, whose settings change only when OK applies and saves
 * them, and a Display tab, whose panel applies its own changes at once. AppGUI creates it once;
 * closing only hides it, and each showing loads the current values again.
 */
public final class PreferencesGUI extends JDialog {

    private final App app;
    final JCheckBox lowerCase = new JCheckBox("Convert words to lower case");
    final JCheckBox showUnavailable = new JCheckBox("Show <word> when no pseudoword is found");
    final JCheckBox clearResults = new JCheckBox("Clear the pseudoword list before generating");
    final JCheckBox debug = new JCheckBox("Debug logging");
    // Steps of 1000, because single steps are too small to matter at the default of 20000.
    final JSpinner maxIterations = new JSpinner(
            new SpinnerNumberModel(20000, 1, Integer.MAX_VALUE, 1000));
    final JComboBox<String> encoding = new JComboBox<>(TextEncoding.choices());
    final DisplayPreferencesPanel displayPanel;
    final JButton defaultsButton = new JButton("Defaults");
    final JButton cancelButton = new JButton("Cancel");
    final JButton okButton = new JButton("OK");

    public PreferencesGUI(AppGUI owner, App app, boolean modal) {
        super(owner, "Preferences", modal);
        this.app = app;
        // Closing the window behaves like Cancel, and the same dialog instance is reused on the
        // next showing.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());

        displayPanel = new DisplayPreferencesPanel(app.displayText);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("General", generalPanel());
        tabs.addTab("Display", displayPanel);

        JPanel buttons = new JPanel(new BorderLayout());
        buttons.setBorder(new EmptyBorder(0, 12, 12, 12));
        buttons.add(defaultsButton, BorderLayout.WEST);
        JPanel closing = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        closing.add(cancelButton);
        closing.add(okButton);
        buttons.add(closing, BorderLayout.EAST);

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.add(tabs, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        defaultsButton.addActionListener(_ -> {
            // reset saves the defaults at once and clears gDebug without touching the logger, so
            // the level follows here.
            app.preferences.reset();
            Pseudo.applyDebugLevel();
            // Reloading after the reset replaces any edits in progress in both tabs with the saved
            // defaults.
            load();
        });
        // Cancel only hides. Because the next showing loads the current values again, the
        // unapplied General edits are dropped.
        cancelButton.addActionListener(_ -> setVisible(false));
        okButton.addActionListener(_ -> {
            // Values go into the settings before the save, so the save writes the new values. The
            // Display tab is not touched here because its panel has already applied its changes.
            apply();
            app.preferences.save();
            setVisible(false);
        });
        getRootPane().setDefaultButton(okButton);
        // Escape behaves like Cancel: it hides the dialog without applying anything.
        getRootPane().registerKeyboardAction(_ -> setVisible(false),
                KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Packing first sets the dialog's size, which setLocationRelativeTo needs in order to
        // place the dialog over its owner.
        pack();
        app.windows.register("preferences", this, () -> setLocationRelativeTo(owner));
    }

    private JPanel generalPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(16, 16, 16, 16));
        JLabel iterationsLabel = new JLabel("Maximum attempts per word:");
        iterationsLabel.setLabelFor(maxIterations);
        JLabel encodingLabel = new JLabel("Input file encoding:");
        encodingLabel.setLabelFor(encoding);
        encoding.setToolTipText("Automatic detects Unicode encodings. Choose a known encoding for older text files.");

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // The spinner has a fixed width of 110 pixels, so large values do not stretch the column.
        // The combo box keeps its preferred width.
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(lowerCase)
            .addComponent(showUnavailable)
            .addComponent(clearResults)
            .addComponent(debug)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                    .addComponent(iterationsLabel)
                    .addComponent(encodingLabel))
                .addGap(12)
                .addGroup(layout.createParallelGroup()
                    .addComponent(maxIterations, GroupLayout.PREFERRED_SIZE,
                                  110, GroupLayout.PREFERRED_SIZE)
                    .addComponent(encoding, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))));
        // Baseline alignment keeps each label level with the text of its field.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(lowerCase)
            .addComponent(showUnavailable)
            .addComponent(clearResults)
            .addComponent(debug)
            .addGap(14)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(iterationsLabel)
                .addComponent(maxIterations))
            .addGap(10)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(encodingLabel)
                .addComponent(encoding)));
        return panel;
    }

    /**
     * Loads the current values before the dialog appears; a call while it is already showing
     * keeps the edits in progress.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible && !isVisible()) load();
        super.setVisible(visible);
    }

    /** Shows the current settings in both tabs. */
    void load() {
        lowerCase.setSelected(app.gConvertToLowerCase);
        showUnavailable.setSelected(Pseudo.gShowUnableToFindPseudoword);
        clearResults.setSelected(Pseudo.gClearNonWordListWhenGeneratingNonwords);
        debug.setSelected(Pseudo.gDebug);
        maxIterations.setValue(Pseudo.gMaxIterations);
        encoding.setSelectedItem(TextEncoding.label(app.gCurrentFileEncoding));
        displayPanel.refresh(app.displayText);
    }

    private void apply() {
        // A number still being typed is committed first, since the spinner commits only on Enter
        // or focus loss.
        try {
            maxIterations.commitEdit();
        } catch (ParseException e) {
            // Text that does not parse leaves the last valid value.
        }
        app.gConvertToLowerCase = lowerCase.isSelected();
        Pseudo.gShowUnableToFindPseudoword = showUnavailable.isSelected();
        Pseudo.gClearNonWordListWhenGeneratingNonwords = clearResults.isSelected();
        Pseudo.gDebug = debug.isSelected();
        // The logger level is set from gDebug, so this call must come after gDebug is updated, or
        // the level would follow the old flag.
        Pseudo.applyDebugLevel();
        // The model holds Integer values from 1 to Integer.MAX_VALUE, so the cast always succeeds
        // and the result is at least 1.
        Pseudo.gMaxIterations = (Integer) maxIterations.getValue();
        // The label shown in the combo box is converted back into the stored setting. load() does
        // the reverse through TextEncoding.label.
        app.gCurrentFileEncoding = TextEncoding.setting((String) encoding.getSelectedItem());
    }
}
