/*
 * Lets the user edit the generation settings in three tabs, writing each change straight into the
 * shared criteria. Every control listener goes through edit, which does nothing while quietly has
 * set updating; refresh fills all controls from the criteria inside quietly, so filling them never
 * writes back. Each method row turns combo indices into stored position values and rebuilds its
 * combos when the count or the maximum changes. File loads lock both windows, run on a loader
 * thread and end in fileImportFinished, which refreshes the controls or, if the units changed,
 * redoes the writing-system work. Enabled states follow editingEnabled, the active method, the
 * active script and whether n-grams or a lexicon are loaded.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Criteria window: the method with its letters and positions, the writing system, and the n-gram
 * and lexicon constraints. Every change goes straight into App.criteria, and the main window is
 * told so that Start and its writing-system label follow. AppGUI creates it once; closing only
 * hides it.
 */
public final class CriteriaGUI extends JDialog {

    /**
     * The main window, told of each change so that Start, the script label and the longest source
     * word follow.
     */
    private final AppGUI owner;
    private final App app;
    /** Set while the controls are filled from the criteria, so their listeners change nothing. */
    private boolean updating;
    /**
     * Set by the main window through setEditingEnabled; false turns off every editable control
     * here.
     */
    private boolean editingEnabled = true;
    /**
     * True from loadFile until fileImportFinished.
     */
    private boolean fileImportRunning;
    /** The active units when the running load started, null for the alphabet. */
    private List<String> unitsBeforeLoad;
    /**
     * Created on the first Show n-grams and reused after that; refresh keeps it current.
     */
    private XgramsGUI xgramsGUI;

    // The package-private controls are for the tests.
    final Map<CreationType, MethodRow> rows = new EnumMap<>(CreationType.class);
    /**
     * Lives in the transposition row's position panel and is added back there on each rebuild.
     */
    private final JCheckBox adjacent = new JCheckBox("Adjacent letters only");
    /**
     * No button for LOGOGRAPHICS, which is chosen through the units button instead.
     */
    private final Map<TypeOfAlphabet, JRadioButton> letterTypes = new EnumMap<>(TypeOfAlphabet.class);
    private final JCheckBox replaceVowels = new JCheckBox("Replace vowels with vowels and consonants with consonants");

    final JRadioButton alphabetButton = new JRadioButton("Alphabet");
    final JRadioButton unitsButton = new JRadioButton("Characters or syllables");
    private final JComboBox<String> languageCombo = new JComboBox<>();
    private final JTextField vowelsField = new JTextField(32);
    private final JTextField consonantsField = new JTextField(32);
    private final JTextField lettersNotToUseField = new JTextField(32);
    /**
     * Offers the unit presets by name.
     */
    final JComboBox<String> unitCombo = new JComboBox<>(UnitPreset.names());
    private final JButton importUnitsButton = new JButton("Import from file...");
    private final JButton editUnitsButton = new JButton("Edit...");
    private final JLabel unitCountLabel = new JLabel();
    /**
     * These labels are greyed by script alone, not by editingEnabled.
     */
    private final List<JLabel> alphabetLabels = new ArrayList<>();
    private final List<JLabel> unitLabels = new ArrayList<>();

    private final JButton loadXgramsButton = new JButton("Load word frequency list...");
    private final JLabel xgramFileLabel = new JLabel();
    final JCheckBox bigramsCheck = new JCheckBox("Only bigrams found in the list");
    final JCheckBox trigramsCheck = new JCheckBox("Only trigrams found in the list");
    final JButton showXgramsButton = new JButton("Show n-grams...");
    private final JButton loadLexiconButton = new JButton("Load lexicon...");
    private final JLabel lexiconFileLabel = new JLabel();
    private final JCheckBox lexiconCheck = new JCheckBox("Reject pseudowords found in the lexicon");

    public CriteriaGUI(AppGUI owner, App app) {
        // Not modal, so the main window stays usable while this one is open.
        super(owner, "Criteria", false);
        this.owner = owner;
        this.app = app;
        // Hiding keeps the controls and their listeners for the next showing.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Method", methodPanel());
        tabs.addTab("Writing system", writingSystemPanel());
        tabs.addTab("Constraints", constraintsPanel());
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(12, 12, 12, 12));
        content.add(tabs, BorderLayout.CENTER);
        setContentPane(content);
        for (JTextField field : List.of(vowelsField, consonantsField, lettersNotToUseField)) {
            app.displayText.register(field, false);
        }
        // Escape hides the window the same way closing does.
        getRootPane().registerKeyboardAction(_ -> setVisible(false),
                KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Filled before pack, so the combos hold their items and the packed size fits them.
        refresh();
        pack();
        app.windows.register("criteria", this, () -> setLocationRelativeTo(owner));
    }

    private Criteria criteria() {
        // Read on every call, so the window always works on the App's current criteria object.
        return app.criteria;
    }

    // ---- Method tab ------------------------------------------------------------

    /**
     * One method: its radio button, its count combo (none for transposition) and one position
     * combo per letter.
     */
    final class MethodRow {
        final CreationType method;
        final JRadioButton button;
        /**
         * Lists 1 up to the maximum; null for transposition.
         */
        final JComboBox<Integer> count;
        final JPanel positions = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        /**
         * Read the row's count from the criteria; null for transposition.
         */
        private final ToIntFunction<Criteria> letters;
        private final Function<Criteria, List<Integer>> positionList;

        /**
         * letters and setLetters are null for transposition, which always moves two letters.
         */
        MethodRow(CreationType method, String name, ToIntFunction<Criteria> letters,
                ObjIntConsumer<Criteria> setLetters, Function<Criteria, List<Integer>> positionList) {
            this.method = method;
            this.letters = letters;
            this.positionList = positionList;
            button = new JRadioButton(name);
            count = letters == null ? null : new JComboBox<>();
            // Choosing a method only switches which row's controls are enabled.
            button.addActionListener(_ -> edit(() -> {
                criteria().setCreationMethod(method);
                updateEnabledStates();
            }));
            if (count != null) {
                // rebuild also fires this listener when it refills the combo, but rebuild runs
                // inside quietly, so edit ignores those events.
                count.addActionListener(_ -> edit(() -> {
                    setLetters.accept(criteria(), (Integer) count.getSelectedItem());
                    // The count sets how many position combos there are.
                    quietly(this::rebuildPositions);
                    // The new position combos start enabled, so the states are set again.
                    updateEnabledStates();
                    growIfShown();
                }));
            }
        }

        /**
         * Choice i stands for the value i - 1 with addition (any, start, end), and otherwise for
         * unit or gap i, with 0 meaning any.
         */
        private List<String> choices(int max) {
            // Addition has fixed choices whatever the maximum.
            if (method == CreationType.ADDITION) {
                return List.of("Start or end", "Start", "End");
            }
            List<String> choices = new ArrayList<>(List.of("Any"));
            // Insertion goes into the gaps after units 1 .. max-1.
            int last = method == CreationType.INSERTION ? max - 1 : max;
            for (int k = 1; k <= last; k++) {
                choices.add(method == CreationType.INSERTION ? "after " + k : String.valueOf(k));
            }
            return choices;
        }

        /**
         * For addition, index 0 gives -1 (either end), 1 gives 0 (start) and 2 gives 1 (end). For
         * the others, index 0 gives any and index k gives unit or gap k.
         */
        private int value(int index) {
            if (method == CreationType.ADDITION) {
                return index - 1;
            }
            return index == 0 ? Criteria.GENERATE_ANY_UNSELECTED : index;
        }

        /**
         * The inverse of value: any maps to index 0 for every method, and an addition value v to v
         * + 1.
         */
        private int index(int value) {
            if (method == CreationType.ADDITION || value == Criteria.GENERATE_ANY_UNSELECTED) {
                return value + 1;
            }
            return value;
        }

        /**
         * Must run inside quietly; otherwise setting the count combo would write back into the
         * criteria.
         */
        void rebuild() {
            if (count != null) {
                count.removeAllItems();
                for (int n = 1; n <= criteria().getMaxNumberOfLettersToChange(); n++) {
                    count.addItem(n);
                }
                // The stored count is always within 1..max, so it matches one of the items.
                count.setSelectedItem(letters.applyAsInt(criteria()));
            }
            rebuildPositions();
        }

        /**
         * All combos are made new on each call, so no stale listeners or choices stay behind.
         */
        private void rebuildPositions() {
            List<String> choices = choices(criteria().getMaxNumberOfLettersToChange());
            List<Integer> list = positionList.apply(criteria());
            positions.removeAll();
            for (int i = 0; i < list.size(); i++) {
                JComboBox<String> combo = new JComboBox<>(choices.toArray(String[]::new));
                int index = index(list.get(i));
                // A position beyond the current maximum becomes any.
                if (index < 0 || index >= choices.size()) {
                    index = 0;
                    // Written straight into the criteria list, not through edit, so it also
                    // happens during a refresh.
                    list.set(i, Criteria.GENERATE_ANY_UNSELECTED);
                }
                combo.setSelectedIndex(index);
                int entry = i;
                // The list is looked up again when the event fires, so the choice reaches the
                // current criteria.
                combo.addActionListener(_ -> edit(() -> positionList.apply(criteria()).set(entry, value(combo.getSelectedIndex()))));
                if (method == CreationType.TRANSPOSITION) {
                    positions.add(new JLabel(i == 0 ? "First" : "Second"));
                }
                positions.add(combo);
            }
            if (method == CreationType.TRANSPOSITION) {
                // A component has one parent, so adding it here moves it from the old panel.
                positions.add(adjacent);
            }
            positions.revalidate();
            positions.repaint();
        }
    }

    private JPanel methodPanel() {
        rows.put(CreationType.SUBSTITUTION, new MethodRow(CreationType.SUBSTITUTION, "Substitution",
                Criteria::getNumberOfLettersToChange, Criteria::setNumberOfLettersToChange, Criteria::getSubstitutionPositions));
        rows.put(CreationType.TRANSPOSITION, new MethodRow(CreationType.TRANSPOSITION, "Transposition",
                null, null, Criteria::getTranspositionPositions));
        rows.put(CreationType.DELETION, new MethodRow(CreationType.DELETION, "Deletion",
                Criteria::getNumberOfLettersToDelete, Criteria::setNumberOfLettersToDelete, Criteria::getDeletionPositions));
        rows.put(CreationType.ADDITION, new MethodRow(CreationType.ADDITION, "Addition",
                Criteria::getNumberOfLettersToAdd, Criteria::setNumberOfLettersToAdd, Criteria::getAdditionPositions));
        rows.put(CreationType.INSERTION, new MethodRow(CreationType.INSERTION, "Insertion",
                Criteria::getNumberOfLettersToInsert, Criteria::setNumberOfLettersToInsert, Criteria::getInsertionPositions));
        ButtonGroup methods = new ButtonGroup();
        // Added once here rather than in rebuildPositions, so rebuilding never stacks listeners on
        // it.
        adjacent.addActionListener(_ -> edit(() -> criteria().setAdjacentTransposition(adjacent.isSelected())));

        ButtonGroup types = new ButtonGroup();
        letterTypes.put(TypeOfAlphabet.VOWELS_AND_CONSONANTS, new JRadioButton("Vowels and consonants"));
        letterTypes.put(TypeOfAlphabet.VOWELS, new JRadioButton("Vowels"));
        letterTypes.put(TypeOfAlphabet.CONSONANTS, new JRadioButton("Consonants"));
        letterTypes.forEach((type, button) -> {
            types.add(button);
            button.addActionListener(_ -> edit(() -> criteria().setTypeOfSubstitutionAdditionInsertion(type)));
        });
        // A plain field of the criteria, set directly.
        replaceVowels.addActionListener(_ -> edit(() -> criteria().replaceVowelsWithVowels = replaceVowels.isSelected()));

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        // Three columns, method, count and positions, with one row per method, then the letter
        // types below.
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        JLabel methodHeader = new JLabel("Method");
        JLabel countHeader = new JLabel("Letters");
        JLabel positionHeader = new JLabel("Position of each letter");
        JLabel lettersLabel = new JLabel("Letters that replace or are added:");
        GroupLayout.ParallelGroup methodColumn = layout.createParallelGroup().addComponent(methodHeader);
        GroupLayout.ParallelGroup countColumn = layout.createParallelGroup().addComponent(countHeader);
        GroupLayout.ParallelGroup positionColumn = layout.createParallelGroup().addComponent(positionHeader);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(methodHeader).addComponent(countHeader).addComponent(positionHeader));
        // Each method row is one vertical line aligned across the three columns.
        for (MethodRow row : rows.values()) {
            methods.add(row.button);
            methodColumn.addComponent(row.button);
            // Held at its preferred size, so a row with many position combos widens the window
            // instead of squeezing the combos.
            positionColumn.addComponent(row.positions, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            GroupLayout.ParallelGroup line = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(row.button).addComponent(row.positions);
            // Transposition has no count combo, so its count cell stays empty.
            if (row.count != null) {
                countColumn.addComponent(row.count, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                line.addComponent(row.count);
            }
            vertical.addGroup(line);
        }
        // Indexed 0 to 2, which relies on exactly three letter-type buttons having been put.
        JRadioButton[] typeButtons = letterTypes.values().toArray(JRadioButton[]::new);
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
                .addGroup(methodColumn).addGap(12).addGroup(countColumn).addGap(12).addGroup(positionColumn))
            .addComponent(lettersLabel)
            .addGroup(layout.createSequentialGroup()
                .addComponent(typeButtons[0]).addComponent(typeButtons[1]).addComponent(typeButtons[2]))
            .addComponent(replaceVowels));
        layout.setVerticalGroup(vertical
            .addGap(18)
            .addComponent(lettersLabel)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(typeButtons[0]).addComponent(typeButtons[1]).addComponent(typeButtons[2]))
            .addComponent(replaceVowels));
        return panel;
    }

    // ---- Writing system tab ------------------------------------------------------

    private JPanel writingSystemPanel() {
        ButtonGroup scripts = new ButtonGroup();
        scripts.add(alphabetButton);
        scripts.add(unitsButton);
        alphabetButton.addActionListener(_ -> edit(() -> {
            // Acts only when the script really changes, so clicking the already-selected button
            // does nothing.
            if (!criteria().useAlphabeticScript()) {
                // The letter radio buttons kept their selection while the units were active.
                TypeOfAlphabet type = letterTypes.entrySet().stream().filter(entry -> entry.getValue().isSelected())
                        .map(Map.Entry::getKey).findFirst().orElse(TypeOfAlphabet.VOWELS_AND_CONSONANTS);
                criteria().setTypeOfSubstitutionAdditionInsertion(type);
                writingSystemChanged();
            }
        }));
        // Switching scripts changes the units of every word, so writingSystemChanged redoes the
        // direction, labels and maximum.
        unitsButton.addActionListener(_ -> edit(() -> {
            if (criteria().useAlphabeticScript()) {
                criteria().setTypeOfSubstitutionAdditionInsertion(TypeOfAlphabet.LOGOGRAPHICS);
                writingSystemChanged();
            }
        }));

        // The custom entry comes first and matches no preset name.
        languageCombo.addItem("Custom alphabet");
        LanguageAlphabet.presets().forEach(language -> languageCombo.addItem(language.name()));
        languageCombo.addActionListener(_ -> edit(() -> {
            LanguageAlphabet language = LanguageAlphabet.presets().stream()
                    .filter(preset -> preset.name().equals(languageCombo.getSelectedItem())).findFirst().orElse(null);
            // The custom entry only names letters that were typed, so choosing it changes nothing.
            if (language != null) {
                criteria().setUnfilteredVowels(language.vowels());
                criteria().setUnfilteredConsonants(language.consonants());
                criteria().alphabetLanguage = language.name();
                // Set quietly so the fields' document listeners do not run alphabetEdited and pick
                // the language again.
                quietly(() -> {
                    vowelsField.setText(criteria().getUnfilteredVowels());
                    consonantsField.setText(criteria().getUnfilteredConsonants());
                });
                // Lets the main window show the new alphabet name.
                owner.initializeActiveScript();
            }
        }));
        onEdit(vowelsField, text -> {
            criteria().setUnfilteredVowels(text);
            alphabetEdited();
        });
        onEdit(consonantsField, text -> {
            criteria().setUnfilteredConsonants(text);
            alphabetEdited();
        });
        // Excluded letters do not change which language the letters match, so nothing else
        // follows.
        onEdit(lettersNotToUseField, text -> criteria().setLettersNotToUse(text));

        unitCombo.addActionListener(_ -> edit(() -> {
            // named gives null for a name that is no preset, and then nothing changes.
            UnitPreset preset = UnitPreset.named((String) unitCombo.getSelectedItem());
            // Choosing the units already active changes nothing, and so keeps the counts.
            if (preset != null && !preset.units().equals(criteria().getCharacterList())) {
                criteria().setCharacterList(preset.units());
                writingSystemChanged();
            }
        }));
        // Loaded on a loader thread through loadFile, like the other file loads.
        importUnitsButton.addActionListener(_ -> chooseAndLoad(MyThread.Type.LOAD_CHAR_DATABASE,
                "Select File with Characters or Syllables..."));
        editUnitsButton.addActionListener(_ -> {
            // The editor runs outside edit; only an accepted list that differs from the current
            // one goes through edit.
            List<String> units = UnitEditorDialog.show(this, criteria().getCharacterList(), app.displayText, app.windows);
            if (units != null && !units.equals(criteria().getCharacterList())) {
                edit(() -> {
                    criteria().setCharacterList(units);
                    writingSystemChanged();
                });
            }
        });

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        // Each label is kept in its section's list so its enabled state can follow the script.
        JLabel languageLabel = label(alphabetLabels, "Language:", languageCombo);
        JLabel vowelsLabel = label(alphabetLabels, "Vowels:", vowelsField);
        JLabel consonantsLabel = label(alphabetLabels, "Consonants:", consonantsField);
        JLabel notToUseLabel = label(alphabetLabels, "Letters not to use:", lettersNotToUseField);
        JLabel unitsLabel = label(unitLabels, "Units:", unitCombo);
        JLabel countLabel = label(unitLabels, "Number of units:", unitCountLabel);
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(alphabetButton)
            .addComponent(unitsButton)
            .addGroup(layout.createSequentialGroup()
                .addGap(24)
                .addGroup(layout.createParallelGroup()
                    .addComponent(languageLabel).addComponent(vowelsLabel).addComponent(consonantsLabel)
                    .addComponent(notToUseLabel).addComponent(unitsLabel).addComponent(countLabel))
                .addGroup(layout.createParallelGroup()
                    .addComponent(languageCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(vowelsField).addComponent(consonantsField).addComponent(lettersNotToUseField)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(unitCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(importUnitsButton).addComponent(editUnitsButton))
                    .addComponent(unitCountLabel))));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(alphabetButton)
            .addGroup(baseline(layout, languageLabel, languageCombo))
            .addGroup(baseline(layout, vowelsLabel, vowelsField))
            .addGroup(baseline(layout, consonantsLabel, consonantsField))
            .addGroup(baseline(layout, notToUseLabel, lettersNotToUseField))
            .addGap(18)
            .addComponent(unitsButton)
            .addGroup(baseline(layout, unitsLabel, unitCombo, importUnitsButton, editUnitsButton))
            .addGroup(baseline(layout, countLabel, unitCountLabel)));
        return panel;
    }

    private static JLabel label(List<JLabel> section, String text, Component target) {
        JLabel label = new JLabel(text);
        // Ties the label to its control for keyboard mnemonics and accessibility.
        label.setLabelFor(target);
        section.add(label);
        return label;
    }

    private static GroupLayout.ParallelGroup baseline(GroupLayout layout, Component... components) {
        GroupLayout.ParallelGroup group = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        for (Component component : components) {
            group.addComponent(component);
        }
        return group;
    }

    /**
     * Typing changes only the letters: the words keep their units, so only the language shown
     * here and in the main window follows.
     */
    private void alphabetEdited() {
        // Done quietly, so the combo's listener does not load a preset over the letters just
        // typed.
        quietly(() -> languageCombo.setSelectedItem(AppGUI.alphabetName(criteria())));
        owner.initializeActiveScript();
    }

    /**
     * Every insertion or removal writes the whole field text into the criteria; attribute changes
     * are ignored.
     */
    private void onEdit(JTextField field, Consumer<String> action) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent event) { edit(() -> action.accept(field.getText())); }
            @Override public void removeUpdate(DocumentEvent event) { edit(() -> action.accept(field.getText())); }
            @Override public void changedUpdate(DocumentEvent event) { }
        });
    }

    private List<String> activeUnits() {
        // null for the alphabet, so a switch of script alone counts as a change of units.
        return criteria().useAlphabeticScript() ? null : criteria().getCharacterList();
    }

    /**
     * The words' units changed: the text direction, the main window's label and the longest
     * source word follow, and the controls show the new maximum.
     */
    private void writingSystemChanged() {
        Criteria c = criteria();
        UnitPreset preset = UnitPreset.named(AppGUI.unitsName(c));
        // The alphabet is always left to right. A named preset gives its own direction; a custom
        // unit set is judged from its units joined into one text.
        boolean rightToLeft = !c.useAlphabeticScript()
                && (preset != null ? preset.rightToLeft() : DisplayText.isRightToLeft(String.join("", c.getCharacterList())));
        app.displayText.setRightToLeft(rightToLeft);
        owner.initializeActiveScript();
        // The longest source word may have a different unit length, which sets the maximum that
        // refresh shows.
        owner.calcMaxSourceStringLength();
        refresh();
    }

    // ---- Constraints tab -------------------------------------------------------------

    private JPanel constraintsPanel() {
        loadXgramsButton.addActionListener(_ -> chooseAndLoad(MyThread.Type.LOAD_FILE_XGRAMS,
                "Select Word Frequency List..."));
        // These flags change only the criteria and do not reload anything.
        bigramsCheck.addActionListener(_ -> edit(() -> criteria().checkBigrams = bigramsCheck.isSelected()));
        trigramsCheck.addActionListener(_ -> edit(() -> criteria().checkTrigrams = trigramsCheck.isSelected()));
        showXgramsButton.addActionListener(_ -> showXgrams());
        loadLexiconButton.addActionListener(_ -> chooseAndLoad(MyThread.Type.LOAD_LEXICON, "Select Lexicon..."));
        lexiconCheck.addActionListener(_ -> edit(() -> criteria().checkLexicons = lexiconCheck.isSelected()));

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        JSeparator separator = new JSeparator();
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup().addComponent(loadXgramsButton).addComponent(xgramFileLabel))
            .addComponent(bigramsCheck)
            .addComponent(trigramsCheck)
            .addComponent(showXgramsButton)
            .addComponent(separator)
            .addGroup(layout.createSequentialGroup().addComponent(loadLexiconButton).addComponent(lexiconFileLabel))
            .addComponent(lexiconCheck));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(baseline(layout, loadXgramsButton, xgramFileLabel))
            .addComponent(bigramsCheck)
            .addComponent(trigramsCheck)
            .addComponent(showXgramsButton)
            .addGap(12)
            .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(12)
            .addGroup(baseline(layout, loadLexiconButton, lexiconFileLabel))
            .addComponent(lexiconCheck));
        return panel;
    }

    private void showXgrams() {
        if (xgramsGUI == null) {
            // Made only when first asked for, once n-grams exist.
            xgramsGUI = new XgramsGUI(this, app);
        }
        xgramsGUI.setVisible(true);
        xgramsGUI.toFront();
    }

    /**
     * Chooses a file the way App.cmdLoadSource does, with the encoding accessory, and loads it.
     */
    private void chooseAndLoad(MyThread.Type type, String title) {
        JFileChooser fc = new JFileChooser(app.gCurrentPath);
        JComboBox<String> jc = new JComboBox<>();
        fc.setAccessory(app.addFileEncodingInfoPanel(jc)); // Used if not native.
        fc.setDialogTitle(title);
        fc.setFileFilter(new FileNameExtensionFilter("Text files", "txt"));
        if (FileDialogs.showOpen(fc, this) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            app.gCurrentPath = file.getPath();
            // A native dialog shows no accessory, so then the encoding already set in the App is
            // kept.
            if (!FileDialogs.usesNative()) {
                app.gCurrentFileEncoding = TextEncoding.setting((String) jc.getSelectedItem());
            }
            loadFile(type, file);
        }
    }

    /**
     * Starts a loader; the main window and this window stay locked, with Start off, until the
     * loader calls fileImportFinished.
     */
    void loadFile(MyThread.Type type, File file) {
        // Set before the thread starts, so the main window sees the import as running at once.
        fileImportRunning = true;
        // Kept to compare after the load and tell whether the units changed.
        unitsBeforeLoad = activeUnits();
        // Locks this window too, through the main window.
        owner.mySetButtonEnabled(false);
        // The thread gets the criteria, this window, the task and the file, and is then started.
        MyThread thread = new MyThread();
        thread.setCriteriaPointers(app.criteria, this);
        thread.setFunction(type);
        thread.setFile(file);
        thread.start();
    }

    /**
     * Called by the loader on the event thread, whatever the outcome.
     */
    void fileImportFinished() {
        fileImportRunning = false;
        // A unit import may have made the unit script active or changed its units.
        if (Objects.equals(unitsBeforeLoad, activeUnits())) {
            // Run even when nothing changed, so new file labels, counts and check states appear.
            refresh();
        } else {
            writingSystemChanged();
        }
        owner.mySetButtonEnabled(true);
        // mySetButtonEnabled(true) turned on every main button; the list rules then turn off what
        // an empty list cannot use, as after a source import.
        owner.setSourceListLength(owner.getSourceList().size());
        owner.setPseudoWordListLength(owner.getPseudoWordList().size());
    }

    // ---- Members the main window calls ------------------------------------------

    public void updateAllJComboBoxes() {
        // Called when the maximum changes; rebuilding quietly keeps the counts and positions that
        // the criteria setters already clamped.
        quietly(() -> rows.values().forEach(MethodRow::rebuild));
        updateEnabledStates();
        growIfShown();
    }

    public void setEditingEnabled(boolean enabled) {
        // Also runs while a load has the main window locked, greying every editable control here.
        editingEnabled = enabled;
        updateEnabledStates();
    }

    public boolean isFileImportRunning() {
        return fileImportRunning;
    }

    // ---- Shared -----------------------------------------------------------------------

    /**
     * Runs a change from a control, unless the controls are being filled, and lets the main
     * window update Start.
     */
    private void edit(Runnable change) {
        // Changes caused by refresh or quietly are dropped here, which stops controls writing back
        // while they are being filled.
        if (updating) {
            return;
        }
        change.run();
        // Every accepted change lets the main window decide again whether Start is possible.
        owner.checkIfGeneratingIsPossible();
    }

    private void quietly(Runnable task) {
        // The earlier value is restored rather than false, so a quietly call nested inside another
        // keeps the outer one quiet.
        boolean was = updating;
        updating = true;
        try {
            task.run();
        } finally {
            updating = was;
        }
    }

    /**
     * Sets every control from the criteria, and refreshes the n-gram window.
     */
    private void refresh() {
        Criteria c = criteria();
        quietly(() -> {
            rows.get(c.getCreationMethod()).button.setSelected(true);
            rows.values().forEach(MethodRow::rebuild);
            adjacent.setSelected(c.getAdjacentTransposition());
            // LOGOGRAPHICS has no letter-type button, so while units are active the previous
            // alphabet selection stays, which the alphabet button later reads back.
            if (c.useAlphabeticScript()) {
                letterTypes.get(c.getTypeOfSubstitutionAdditionInsertion()).setSelected(true);
            }
            replaceVowels.setSelected(c.replaceVowelsWithVowels);
            (c.useAlphabeticScript() ? alphabetButton : unitsButton).setSelected(true);
            languageCombo.setSelectedItem(AppGUI.alphabetName(c));
            setText(vowelsField, c.getUnfilteredVowels());
            setText(consonantsField, c.getUnfilteredConsonants());
            setText(lettersNotToUseField, c.getLettersNotToUse());
            unitCombo.setSelectedItem(AppGUI.unitsName(c));
            unitCountLabel.setText(String.valueOf(c.getCharacterList().size()));
            bigramsCheck.setSelected(c.checkBigrams);
            trigramsCheck.setSelected(c.checkTrigrams);
            lexiconCheck.setSelected(c.checkLexicons);
        });
        // The labels have no listeners, so they are set outside quietly. For example "words.txt:
        // 1,200 words, 340 bigrams, 910 trigrams".
        xgramFileLabel.setText(c.xgramFileName.isEmpty() ? "No list loaded"
                : String.format("%s: %,d words, %,d bigrams, %,d trigrams", c.xgramFileName, c.xgramWordCount,
                        c.getXgrams(XgramType.BIGRAMS).size(), c.getXgrams(XgramType.TRIGRAMS).size()));
        lexiconFileLabel.setText(c.lexiconFileName.isEmpty() ? "No lexicon loaded"
                : String.format("%s: %,d words", c.lexiconFileName, c.getLexiconSize()));
        updateEnabledStates();
        if (xgramsGUI != null) {
            // The n-gram window may show tables replaced by a load.
            xgramsGUI.refresh();
        }
        growIfShown();
    }

    private static void setText(JTextField field, String text) {
        // Unchanged text is left alone, so the caret stays where it is.
        if (!field.getText().equals(text)) {
            field.setText(text);
        }
    }

    /**
     * Each control is on only while editing is allowed and its setting applies.
     */
    private void updateEnabledStates() {
        Criteria c = criteria();
        boolean alphabetic = c.useAlphabeticScript();
        for (MethodRow row : rows.values()) {
            // Method buttons follow editingEnabled alone; count and positions also need their
            // method to be active.
            row.button.setEnabled(editingEnabled);
            boolean active = editingEnabled && c.getCreationMethod() == row.method;
            if (row.count != null) {
                row.count.setEnabled(active);
            }
            // This covers the position combos, the transposition labels and the adjacent check
            // box.
            for (Component component : row.positions.getComponents()) {
                component.setEnabled(active);
            }
        }
        letterTypes.values().forEach(button -> button.setEnabled(editingEnabled && alphabetic));
        replaceVowels.setEnabled(editingEnabled && alphabetic);
        alphabetButton.setEnabled(editingEnabled);
        unitsButton.setEnabled(editingEnabled);
        for (Component component : List.of(languageCombo, vowelsField, consonantsField, lettersNotToUseField)) {
            component.setEnabled(editingEnabled && alphabetic);
        }
        for (Component component : List.of(unitCombo, importUnitsButton, editUnitsButton)) {
            component.setEnabled(editingEnabled && !alphabetic);
        }
        // Labels stay readable while editing is locked and grey only with the script not in use.
        alphabetLabels.forEach(label -> label.setEnabled(alphabetic));
        unitLabels.forEach(label -> label.setEnabled(!alphabetic));
        unitCountLabel.setEnabled(!alphabetic);
        loadXgramsButton.setEnabled(editingEnabled);
        // The n-gram checks need a loaded list with at least one unit.
        bigramsCheck.setEnabled(editingEnabled && c.hasXgrams());
        trigramsCheck.setEnabled(editingEnabled && c.hasXgrams());
        showXgramsButton.setEnabled(editingEnabled && c.hasXgrams());
        loadLexiconButton.setEnabled(editingEnabled);
        // Enabled once any lexicon has been loaded, even one that held no words.
        lexiconCheck.setEnabled(editingEnabled && !c.lexiconFileName.isEmpty());
    }

    private void growIfShown() {
        // During the constructor the window is not yet displayable, so this does nothing there and
        // pack sets the first size.
        if (isDisplayable()) {
            DisplayText.growToPreferredSize(this);
        }
    }
}
