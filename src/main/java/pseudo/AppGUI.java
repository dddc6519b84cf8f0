/*
 * Builds and drives the main window: a Source list of strings, a Pseudowords list, and controls
 * that pass loading, excluding, saving and generating on to the App held in main. The constructor
 * lays out the widgets through initComponents and adds the Utilities and window menus. It also
 * wires text-file drops onto the Source area, and places About, Preferences and Quit either in the
 * desktop handlers on Mac OS X or as menu items elsewhere. Enabled states are kept in step by
 * mySetButtonEnabled, setSourceListLength, setPseudoWordListLength and
 * checkIfGeneratingIsPossible, which read the sourceImportRunning and sourceEditingEnabled flags,
 * the Start/Stop caption of jButton8 and the criteria window's import state. Source files are read
 * on a SwingWorker, which locks the controls until its done method restores them on the event
 * thread, while generation runs on main.gGenerateThread and reports back through
 * setGeneratingStatus and setNowGenerating.
 */
package pseudo;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public final class AppGUI extends JFrame {
    /**
     * Set in the constructor only after initComponents has run, so nothing reached from
     * initComponents may use it; most handlers below dereference it without a null check.
     */
    App main = null;
    /**
     * Null until the Criteria window is first opened, so every use below checks for null before
     * pushing state or combo box updates to it.
     */
    CriteriaGUI cGUI = null; // criteria window
    PreferencesGUI pGUI = null; // preferences window
    AboutDialog aboutDlg = null; // about dialog box
    /**
     * Recreated by handleCreateFrequencyList whenever the old window has been disposed, unlike the
     * preferences and about windows, which are built once and kept.
     */
    CorpusGUI corpusGUI = null; // corpus analysis window
    /**
     * True from the start of loadSourceFiles until its worker's done method finishes; while set,
     * loading, Preferences, Start and Generate are all refused.
     */
    private boolean sourceImportRunning;
    /**
     * Mirrors the last argument given to mySetButtonEnabled; the Remove button and the Criteria
     * window both require it to be true.
     */
    private boolean sourceEditingEnabled;

    // -------------------------------------
    /**
     * Creates the main window.
     */
    public AppGUI(App app) {
        // Every widget field is null until this call, so it has to come before anything else in
        // the constructor touches them.
        initComponents();
        setIconImages(AppIcon.windowImages());
        main = app;
        // Reads the criteria through main, so it must follow the assignment of main just above.
        initializeActiveScript();
        JMenu utilities = new JMenu("Utilities");
        JMenuItem frequencyList = new JMenuItem("Create frequency list...");
        frequencyList.addActionListener(event -> handleCreateFrequencyList());
        utilities.add(frequencyList);
        // Inserting at getMenuCount() - 1 puts the new menu in front of the last one, which is
        // Help because initComponents adds it last; after this and the next line the bar reads
        // File, Edit, Generate, Utilities, the window menu, Help.
        jMenuBar1.add(utilities, jMenuBar1.getMenuCount() - 1);
        jMenuBar1.add(new WindowMenu(app.windows, this), jMenuBar1.getMenuCount() - 1);
        // Selection changes alone decide whether Remove can be clicked, so each one re-evaluates
        // it.
        jList1.addListSelectionListener(event -> updateRemoveButtonState());
        // The panel, scroll pane, viewport, list and text field all get their own handler, so a
        // file dropped anywhere on the Source area is offered to canLoadSourceFiles as the gate
        // and to loadSourceFiles as the action.
        for (JComponent target : List.of(jPanel1, jScrollPane1, jScrollPane1.getViewport(), jList1, jTFinput)) {
            target.setTransferHandler(new TextFileDropHandler(target, this::canLoadSourceFiles, this::loadSourceFiles));
        }
        jList1.setToolTipText("Drop .txt files here to load source strings");
        // On this branch mExit, mPreferences and mAbout stay null, which is why mPreferences is
        // null-checked wherever it is enabled or disabled.
        if (isOSX() && Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            desktop.setAboutHandler(e -> handleShowAboutDialog());
            desktop.setPreferencesHandler(e -> handlePreferencesMenuItem());
            // handleExitMenuItem ends the process with System.exit, so the quit response argument
            // is never answered.
            desktop.setQuitHandler((e, r) -> handleExitMenuItem());
            // Boolean.getBoolean reads a system property; only when the screen menu bar is
            // requested and supported is the bar detached from this frame and installed as the
            // default application menu bar.
            if (Boolean.getBoolean("apple.laf.useScreenMenuBar") && desktop.isSupported(Desktop.Action.APP_MENU_BAR)) {
                setJMenuBar(null);
                desktop.setDefaultMenuBar(jMenuBar1);
            }
        } else {
            jMenu1.addSeparator();
            mExit = new JMenuItem("Exit");
            jMenu1.add(mExit).setEnabled(true);
            mExit.addActionListener(evt -> handleExitMenuItem());
            jMenu2.addSeparator();
            mPreferences = new JMenuItem("Preferences");
            jMenu2.add(mPreferences).setEnabled(true);
            mPreferences.addActionListener(evt -> handlePreferencesMenuItem());
            jMenu4.addSeparator();
            mAbout = new JMenuItem("About Pseudo");
            jMenu4.add(mAbout).setEnabled(true);
            mAbout.addActionListener(evt -> handleShowAboutDialog());
        }
        jLabel8.setText("Version: 2.60");
        // initialize lists:
        DefaultListModel<String> model1 = new DefaultListModel<>();
        // Both lists get a DefaultListModel here and in setSourceList and setPseudoWordList, which
        // keeps the raw DefaultListModel casts in the Remove, Clear and Add handlers valid.
        jList1.setModel(model1);
        DefaultListModel<String> model2 = new DefaultListModel<>();
        jList2.setModel(model2);
        // initialize GUI:
        jProgressBar1.setVisible(false);
        // Disabling everything also clears sourceEditingEnabled and runs
        // checkIfGeneratingIsPossible, which leaves Start disabled with an empty Source; the lines
        // after it turn selected controls back on.
        mySetButtonEnabled(false);
        jButton3.setEnabled(true); // Add File
        jButton6.setEnabled(true); // Add (Source)
        jButton8.setEnabled(false); // Start
        jButton9.setEnabled(true); // Criteria...
        jTFinput.setEnabled(true);
        // The flag is set directly, without touching any button, so the Remove check on the next
        // line and the Criteria guard see editing as allowed; Remove still ends up disabled
        // because nothing is selected yet.
        sourceEditingEnabled = true; // will enable other buttons that should always be enabled
        updateRemoveButtonState();
        jMenuItem2.setEnabled(false); // Save...
        jMenuItem9.setEnabled(false);
        jMenuItem10.setEnabled(false); // Generate
        jMenuItem12.setEnabled(false); // Generate all
        // The default button is later moved to Start by the generating handlers and
        // checkIfGeneratingIsPossible, and to Add by typing in the String field.
        getRootPane().setDefaultButton(jButton3); // &lt;Return> button
        jButton3.requestFocus(); // focus on "Add File" button
        // register lists with DisplayText:
        main.displayText.register(jList1, false);
        main.displayText.register(jList2, false);
        main.displayText.register(jTFinput, false);
        // pack runs after all label texts and menus are in place so the frame, which is not
        // resizable, is sized for its final contents.
        pack();
        main.windows.register("main", this);
    } // constructor

    /**
     * Computes whether this program is run under Mac OS X, determined by the
     * os.name system property.
     *
     * @return true if running under Mac OS X
     */
    public static boolean isOSX() {
        String OS = System.getProperty("os.name");
        // A plain substring test, so any os.name value containing "OS X" counts as Mac OS X.
        return OS.contains("OS X");
    } // isOSX()

    /**
     * Works out the label text for the writing system from the current criteria. The criteria
     * window calls it again after each change of writing system.
     */
    void initializeActiveScript() {
        Criteria criteria = main.getCriteria();
        // Alphabetic scripts are named from the consonant and vowel presets, all others from the
        // unit presets.
        setActiveScript(criteria.useAlphabeticScript() ? alphabetName(criteria) : unitsName(criteria));
    }

    /**
     * A preset whose consonants and vowels both match the unfiltered sets is chosen, and the
     * preset named by alphabetLanguage is preferred when several match. When nothing matches, a
     * generic custom label is shown.
     */
    static String alphabetName(Criteria criteria) {
        List<LanguageAlphabet> matches = LanguageAlphabet.presets().stream()
                .filter(alphabet -> alphabet.consonants().equals(criteria.getUnfilteredConsonants())
                && alphabet.vowels().equals(criteria.getUnfilteredVowels()))
                .toList();
        // Example: if presets A and B both match and alphabetLanguage is "B", B is chosen; if
        // alphabetLanguage names neither, A is chosen as the first match in presets() order; with
        // no match at all selected is null.
        LanguageAlphabet selected = matches.stream()
                .filter(alphabet -> alphabet.name().equals(criteria.alphabetLanguage))
                .findFirst()
                .orElse(matches.isEmpty() ? null : matches.getFirst());
        return selected == null ? "Custom alphabet" : selected.name();
    }

    /**
     * A unit preset with an equal character list, else a generic custom label.
     */
    static String unitsName(Criteria criteria) {
        // The first preset in presets() order whose units equal the current character list gives
        // the name; when none does, the custom label is returned.
        return UnitPreset.presets().stream()
                .filter(preset -> preset.units().equals(criteria.getCharacterList()))
                .map(UnitPreset::name)
                .findFirst()
                .orElse("Custom / imported units");
    }

    void setActiveScript(final String name) {
        String text = "Active writing system: " + name;
        // Returning early when the text is unchanged avoids queuing a needless resize.
        if (text.equals(activeScriptLabel.getText())) {
            return;
        }
        activeScriptLabel.setText(text);
        // The resize is queued for a later event so the label's new preferred size is in effect by
        // then, and it is skipped once the frame is no longer displayable.
        SwingUtilities.invokeLater(() -> {
            if (isDisplayable()) {
                DisplayText.growToPreferredSize(AppGUI.this);
            }
        });
    }

    /**
     * Sets the menu shortcuts to use the Meta key on macOS and Ctrl on every other system.
     */
    public void setKeysForMenuItems() {
        // Only the items built in initComponents get shortcuts here; Exit, Preferences, About and
        // the Utilities entry added in the constructor have none.
        int keyMask;
        if (isOSX()) {
            keyMask = KeyEvent.META_MASK; // note: USE BIT MASK, NOT KeyEvent.VK_CONTROL !!!
        } else {
            keyMask = KeyEvent.CTRL_MASK;
        }
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, keyMask)); // Open...
        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, keyMask));
        jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, keyMask));
        jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, keyMask));
        jMenuItem5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyMask));
        jMenuItem6.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyMask));
        jMenuItem7.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, keyMask));
        jMenuItem8.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, keyMask));
        jMenuItem10.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, keyMask));
        jMenuItem12.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, keyMask));

    } // setKeysForMenuItems()

    /**
     * Returns handle to the CriteriaGUI object.
     *
     * @return handle to the CriteriaGUI object
     */
    public final CriteriaGUI getCriteriaGUI() {
        return cGUI;
    } // getCriteriaGUI()

    /**
     * Position containers (dialogs, etc.) at center of screen.
     *
     * @param container container to be positioned at center of screen
     */
    public final void positionContainerAtCenter(Container container) {
        // Example: on a 1440 x 900 screen a 600 x 400 dialog lands at x = (1440 - 600) / 2 = 420
        // and y = (900 - 400) / 3 = 166, the integer division dropping the fraction.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dd = container.getSize();
        // getSize returns a fresh Dimension, so clamping changes only the local copy; the
        // container keeps its size, and an oversized one is simply placed at 0 on that axis.
        if (dd.height > d.height) {
            dd.height = d.height;
        }
        if (dd.width > d.width) {
            dd.width = d.width;
        }
        container.setLocation((d.width - dd.width) / 2, (d.height - dd.height) / 3); // vertically at one third
    } // positionContainerAtCenter()

    /**
     * Sets wait cursor.
     */
    public void setWaitCursor() {
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
        // Only this frame's cursor changes; child windows keep their own.
        setCursor(hourglassCursor);
    } // setWaitCursor()

    /**
     * Sets normal cursor.
     */
    public void setNormalCursor() {
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        setCursor(normalCursor);
    } // setNormalCursor()

    // --- Wrapper routines for jTextField, jLists ---------------------------
    /**
     * Wrapper for the JList "Source".
     *
     * @return theList Source List
     */
    public List<String> getSourceList() {
        // The result is a snapshot, so changes to it never reach the JList, and later list edits
        // do not show in it.
        List<String> theList = new ArrayList<>();
        ListModel<String> m = jList1.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            theList.add(m.getElementAt(i));
        }
        return theList;
    } // getSourceList()

    /**
     * Wrapper for the JList "Source".
     *
     * @param theList the strings to show in the Source list
     */
    public void setSourceList(List<String> theList) {
        // A new model is built and swapped in whole rather than clearing the old one; the fresh
        // DefaultListModel also keeps the casts in the edit handlers valid.
        DefaultListModel<String> m = new DefaultListModel<>();
        for (ListIterator<String> i = theList.listIterator(); i.hasNext();) {
            m.addElement(i.next());
        }
        jList1.setModel(m);
        // Refreshes the count label and every control that depends on the Source being empty or
        // not.
        setSourceListLength(theList.size());
    } // setSourceList()

    /**
     * Each Source edit in this class calls this afterwards so the count label, Clear, Exclude and
     * both Generate menu items follow the model; Remove and Start are then re-evaluated by their
     * own rules.
     */
    public void setSourceListLength(int len) {
        jLabel6.setText(Integer.toString(len));
        if (len > 0) {
            jButton1.setEnabled(true); // Clear
            jButton4.setEnabled(true); // Exclude
            jMenuItem10.setEnabled(true); // Generate
            jMenuItem12.setEnabled(true); // Generate all
        } else {
            jButton1.setEnabled(false);
            jButton4.setEnabled(false);
            jMenuItem10.setEnabled(false);
            jMenuItem12.setEnabled(false);
        }
        updateRemoveButtonState();
        checkIfGeneratingIsPossible();
    } // setSourceListLength()

    /**
     * Wrapper for the JList "Pseudowords".
     *
     * @return the pseudoword list
     */
    public List<String> getPseudoWordList() {
        List<String> theList = new ArrayList<>();
        ListModel<String> m = jList2.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            theList.add(m.getElementAt(i));
        }
        return theList;
    } // getPseudoWordList()

    /**
     * Wrapper for the JList "Pseudowords".
     *
     * @param theList the strings to show in the Pseudowords list
     */
    public void setPseudoWordList(List<String> theList) {
        DefaultListModel<String> m = new DefaultListModel<>();
        for (ListIterator<String> i = theList.listIterator(); i.hasNext();) {
            m.addElement(i.next());
        }
        jList2.setModel(m);
        setPseudoWordListLength(theList.size());
    } // setPseudoWordList()

    /**
     * Only the count label, Clear, Save and Save As depend on this list; it plays no part in
     * whether generating is possible.
     */
    public void setPseudoWordListLength(int len) {
        jLabel7.setText(Integer.toString(len));
        if (len > 0) {
            jButton2.setEnabled(true); // Clear
            jButton7.setEnabled(true); // Save
            jMenuItem2.setEnabled(true); // Save As
        } else {
            jButton2.setEnabled(false);
            jButton7.setEnabled(false);
            jMenuItem2.setEnabled(false);
        }
    } // setPseudoWordListLength()

    // ------------------------------------------------------
    /**
     * Calculates maximum string length of all strings in jList1.
     */
    public void calcMaxSourceStringLength() {
        int n;
        String elemStr;
        int len = jList1.getModel().getSize();
        // The reset comes first so the value App keeps is rebuilt only from the strings now in the
        // list; the Remove handler relies on this full rescan.
        main.resetMaxSourceStringLength();
        for (n = 0; n < len; n++) {
            elemStr = jList1.getModel().getElementAt(n);
            main.setMaxSourceStringLength(elemStr);
        }
    } // calcMaxSourceStringLength()

    /**
     * Status: Generating
     *
     * @param running whether generating is in progress
     */
    public void setNowGenerating(boolean running) {
        if (running) {
            // The caption is changed before mySetButtonEnabled runs, because
            // checkIfGeneratingIsPossible inside it tests for "Stop" and then keeps the button
            // clickable so generation can be stopped.
            jButton8.setText("Stop");
            jProgressBar1.setVisible(true);
            mySetButtonEnabled(false);
        } else {
            // Resetting the caption first lets checkIfGeneratingIsPossible judge the button as
            // Start; the two length calls then correct Clear, Exclude and Save, which
            // mySetButtonEnabled(true) enables even for an empty list.
            jButton8.setText("Start");
            jProgressBar1.setVisible(false);
            mySetButtonEnabled(true);
            setSourceListLength(getSourceList().size());
            setPseudoWordListLength(getPseudoWordList().size());
        }
        // These menu items are outside mySetButtonEnabled, so they are switched here from the
        // running state and the current list contents.
        jMenuItem1.setEnabled(!running); // Open source file...
        jMenuItem2.setEnabled(!running && !getPseudoWordList().isEmpty()); // Save pseudowords
        jMenuItem10.setEnabled(!running && !getSourceList().isEmpty()); // Generate
        jMenuItem12.setEnabled(!running && !getSourceList().isEmpty()); // Generate all
        if (mPreferences != null) {
            mPreferences.setEnabled(!running);
        }
    } // setNowGenerating()

    public final void mySetButtonEnabled(boolean status) {
        // Stored before any button is touched, because updateRemoveButtonState below reads it.
        sourceEditingEnabled = status;
        if (cGUI != null) {
            // The criteria window is locked and unlocked together with this one.
            cGUI.setEditingEnabled(status);
        }
        jButton1.setEnabled(status); // clear (source list)
        jButton2.setEnabled(status); // clear (pseudoword list)
        jButton3.setEnabled(status); // Add file
        jButton4.setEnabled(status); // Exclude
        updateRemoveButtonState();
        jButton6.setEnabled(status); // Add (source)
        jButton7.setEnabled(status); // save (pseudoword list)
        jButton9.setEnabled(status); // criteria
        jTFinput.setEnabled(status);
        // Start is judged last, after all other controls have their new state.
        checkIfGeneratingIsPossible();
    } // mySetButtonEnabled()

    private void updateRemoveButtonState() {
        // Remove needs both editing allowed and at least one selected row.
        jButton5.setEnabled(sourceEditingEnabled && !jList1.isSelectionEmpty());
    } // updateRemoveButtonState()

    public void setGeneratingStatus(int n, int max) {
        // The maximum is set before the value so the value falls inside the new range; for example
        // n = 25 with max = 100 fills a quarter of the bar.
        jProgressBar1.setMaximum(max);
        jProgressBar1.setValue(n);
    } // setGeneratingStatus()

    // -------------------------------------------------------------------------
    // JMenu Handling (local methods)
    public void handleExitMenuItem() {
        // Every quit path here, the Exit item, the Mac quit handler and the confirmed window
        // close, ends in this method, so preferences are saved before the process stops.
        main.preferences.save();
        System.exit(0);
    } // handleExitMenuItem()

    public void handlePreferencesMenuItem() {
        // Preferences open under the same conditions as loading a source file, so not during an
        // import or while generating.
        if (!canLoadSourceFiles()) {
            return;
        }
        handleShowPreferenceDialog();
    } // handlePreferencesMenuItem()

    public void handleLoadSource() {
        if (!canLoadSourceFiles()) {
            return; // already loading, criteria import, or generating
        }
        main.cmdLoadSource(this);
        // Start is rechecked afterwards and given focus, ready for the next step.
        checkIfGeneratingIsPossible();
        jButton8.requestFocus(); // move focus to Start button
    } // handleLoadSource()

    boolean canLoadSourceFiles() {
        // All four must hold; because the generator thread is checked as well as the caption, a
        // thread that is still alive after the caption reverts to Start still blocks loading.
        return !sourceImportRunning
                && !isCriteriaImportRunning()
                && !jButton8.getText().equals("Stop")
                && (main.gGenerateThread == null || !main.gGenerateThread.isAlive());
    }

    boolean isSourceImportRunning() {
        return sourceImportRunning;
    }

    boolean isCriteriaImportRunning() {
        // With no criteria window there is no criteria import, so this is false.
        return cGUI != null && cGUI.isFileImportRunning();
    }

    boolean loadSourceFiles(final List<File> files) {
        // An empty list or a busy window returns false without changing anything, so the caller
        // can see that the files were not taken.
        if (files.isEmpty() || !canLoadSourceFiles()) {
            return false;
        }
        // List.copyOf gives an unmodifiable copy, so the background reader works on a list the
        // caller cannot change meanwhile.
        List<File> inputs = List.copyOf(files);
        // With several files the last one's path becomes the current path.
        main.gCurrentPath = inputs.getLast().getPath();
        // The flag is set before the controls are disabled so checkIfGeneratingIsPossible, run
        // inside mySetButtonEnabled, sees the import and turns Start and the Generate menu items
        // off.
        sourceImportRunning = true;
        setWaitCursor();
        mySetButtonEnabled(false);
        // These menu items are outside mySetButtonEnabled and are locked here by hand.
        jMenuItem1.setEnabled(false);
        jMenuItem2.setEnabled(false);
        jMenuItem10.setEnabled(false);
        jMenuItem12.setEnabled(false);
        if (mPreferences != null) {
            mPreferences.setEnabled(false);
        }

        new SwingWorker<List<String>, Void>() {
            @Override
            protected List<String> doInBackground() throws Exception {
                // Runs off the event thread; the Swing updates all happen in done, which
                // SwingWorker runs on the event thread.
                return main.readSourceFiles(AppGUI.this, inputs);
            }

            @Override
            protected void done() {
                try {
                    // get returns the list read in the background or throws; on a failure the
                    // Source list is left as it was.
                    setSourceList(get());
                    calcMaxSourceStringLength();
                    // The criteria's maximum number of letters to change is taken from the freshly
                    // computed longest source string, and the criteria window's combo boxes are
                    // then rebuilt to match.
                    main.criteria.setMaxNumberOfLettersToChange(main.gMaxSourceStringLength);
                    if (cGUI != null) {
                        cGUI.updateAllJComboBoxes();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt status that catching the exception cleared.
                    Thread.currentThread().interrupt();
                    App.LOGGER.log(Level.WARNING, "Source import interrupted", e);
                } catch (ExecutionException e) {
                    App.LOGGER.log(Level.SEVERE, "Unable to load source files", e.getCause());
                } finally {
                    // Runs after success or failure; the flag is cleared first so the state calls
                    // that follow see the import as finished, and the length calls then fix what
                    // mySetButtonEnabled(true) enabled for empty lists.
                    sourceImportRunning = false;
                    mySetButtonEnabled(true);
                    setSourceListLength(getSourceList().size());
                    setPseudoWordListLength(getPseudoWordList().size());
                    jMenuItem1.setEnabled(true);
                    if (mPreferences != null) {
                        mPreferences.setEnabled(true);
                    }
                    setNormalCursor();
                }
            }
        }.execute();
        return true;
    } // loadSourceFiles()

    public void handleSavePseudowords() {
        main.cmdSaveFile(this);
    } // handleSavePseudowords()

    public void handleShowPreferenceDialog() {
        if (pGUI == null) {
            // Built on first use and kept, so later calls show the same instance.
            pGUI = new PreferencesGUI(this, main, true);
        }
        // Showing it on a later event lets the current handler return first.
        EventQueue.invokeLater(() -> pGUI.setVisible(true));
    } // handleShowPreferenceDialog()

    void handleCreateFrequencyList() {
        if (corpusGUI == null || !corpusGUI.isDisplayable()) {
            corpusGUI = new CorpusGUI(this, main);
        }
        // Clearing only the ICONIFIED bit restores a minimized window and keeps other state, for
        // example ICONIFIED plus MAXIMIZED_BOTH becomes MAXIMIZED_BOTH.
        corpusGUI.setExtendedState(corpusGUI.getExtendedState() & ~Frame.ICONIFIED);
        corpusGUI.setVisible(true);
        corpusGUI.toFront();
    } // handleCreateFrequencyList()

    /**
     * Display "About" dialog.
     */
    public void handleShowAboutDialog() {
        if (aboutDlg == null) {
            // Built once and reused, and shown on a later event like the preferences window.
            aboutDlg = new AboutDialog(main, this, false);
        }
        EventQueue.invokeLater(() -> aboutDlg.setVisible(true));
    } // handleShowAboutDialog()

    /**
     * Start/Stop generating nonwords.
     */
    public void handleStartGenerating() {
        // Neither starting nor stopping is allowed while a source or criteria import runs.
        if (sourceImportRunning || isCriteriaImportRunning()) {
            return;
        }
        // Making Start the default button lets Return stop or restart generation next.
        if (getRootPane().getDefaultButton() != jButton8) {
            getRootPane().setDefaultButton(jButton8); // make generate button default which makes it to be activated by <Return>
        }
        if (jButton8.getText().equals("Stop")) {
            // The running generator is asked to stop through its stopGenerating flag rather than
            // interrupted; this relies on main.gGenerateThread being set whenever the caption
            // reads Stop.
            main.gGenerateThread.stopGenerating = true; // stop generating
        } else {
            main.cmdGenerate(this);
        }
    } // handleStartGenerating()

    /**
     * Reached only from the Generate all menu item; it differs from handleStartGenerating only in
     * calling cmdGenerateAll.
     */
    private void handleStartGeneratingAll() {
        if (sourceImportRunning || isCriteriaImportRunning()) {
            return;
        }
        if (getRootPane().getDefaultButton() != jButton8) {
            getRootPane().setDefaultButton(jButton8); // make generate button default which makes it to be activated by <Return>
        }
        if (jButton8.getText().equals("Stop")) {
            main.gGenerateThread.stopGenerating = true; // stop generating
        } else {
            main.cmdGenerateAll(this);
        }
    } // handleStartGeneratingAll()

    /**
     * Enable &lt;Generate> button only if generation is possible.
     */
    public void checkIfGeneratingIsPossible() {
        // While generating, the button must stay clickable because it acts as Stop; starting again
        // from the menu is blocked.
        if (jButton8.getText().equals("Stop")) {
            jButton8.setEnabled(true);
            jMenuItem10.setEnabled(false);
            jMenuItem12.setEnabled(false);
            return;
        }
        // No generation may start while either import runs.
        if (sourceImportRunning || isCriteriaImportRunning()) {
            jButton8.setEnabled(false);
            jMenuItem10.setEnabled(false);
            jMenuItem12.setEnabled(false);
            return;
        }
        Criteria c = main.getCriteria();
        boolean ableToGenerate = true;
        // For DELETION and TRANSPOSITION no character pool is checked; every other creation method
        // needs one.
        boolean needsPool = c.getCreationMethod() != CreationType.DELETION
                && c.getCreationMethod() != CreationType.TRANSPOSITION;
        if (!needsPool) {
            ableToGenerate = true;
        } else if (c.useAlphabeticScript()) {
            // Example: with vowels-for-vowels replacement, vowels "aeiou" and no consonants, Start
            // is disabled; without that option only the combined alphabet from main has to be
            // non-empty.
            if (c.replaceVowelsWithVowels) {
                if (c.getVowels().equals("") || c.getConsonants().equals("")) {
                    ableToGenerate = false;
                }
            } else if (main.getAlphabet().isEmpty()) {
                ableToGenerate = false;
            }
        } else if (c.getCharacterList() == null || c.getCharacterList().isEmpty()) {
            ableToGenerate = false;
        }
        if (!ableToGenerate) {
            if (jButton8.isEnabled()) {
                jButton8.setEnabled(false); // disable "Generate" button
            }
        } else if (!jButton8.isEnabled()) {
            jButton8.setEnabled(true); // enable "Generate" button
        }
        // set generate button to default, if applicable:
        int len = getSourceList().size();
        // Even when the criteria allow it, Start needs at least one source string: with strings it
        // becomes the default button, with none it is disabled.
        if (ableToGenerate && jButton8.isEnabled() && !jButton8.getText().equals("Stop")) { // <=>Start
            if (len > 0) {
                if (getRootPane().getDefaultButton() != jButton8) {
                    getRootPane().setDefaultButton(jButton8); // make generate button default which makes it to be activated by <Return>
                }
            } else { // no strings in source
                jButton8.setEnabled(false);
            }
        }
        // Both Generate menu items end up mirroring the final state of Start.
        jMenuItem10.setEnabled(jButton8.isEnabled()); // Generate
        jMenuItem12.setEnabled(jButton8.isEnabled()); // Generate all
    } // checkIfGeneratingIsPossible()

    // ---------- Generated code: ------------------------------------
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private JList<String> jList1; // Source string list
    /**
     * The Pseudoword list; only the Clear handler and setPseudoWordList change its contents here.
     */
    private JList<String> jList2; // Pseudoword list
    /**
     * These three stay null on Mac OS X with desktop support, where the desktop handlers take
     * their place.
     */
    JMenuItem mExit;
    JMenuItem mPreferences;
    JMenuItem mAbout;

    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton jButton8;
    private JButton jButton9;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel activeScriptLabel;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu4;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem10;
    private JMenuItem jMenuItem12;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem5;
    private JMenuItem jMenuItem6;
    private JMenuItem jMenuItem7;
    private JMenuItem jMenuItem8;
    private JMenuItem jMenuItem9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTextField jTFinput;
    private JProgressBar jProgressBar1;
    /**
     * Listens only to the String field's document, so Undo and Redo never affect other text
     * fields.
     */
    private final UndoManager undoManager = new UndoManager();

    //---------------------------------------------------------------
    private void initComponents() {
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList<>();
        jButton1 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton5 = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTFinput = new JTextField();
        jButton6 = new JButton();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jList2 = new JList<>();
        jButton2 = new JButton();
        jButton7 = new JButton();
        jLabel3 = new JLabel();
        jLabel7 = new JLabel();
        jButton8 = new JButton();
        jButton9 = new JButton();
        jLabel8 = new JLabel();
        activeScriptLabel = new JLabel();
        jProgressBar1 = new JProgressBar();
        // Spacers for the right-hand column: a fixed 14 pixel gap, a fixed 80 x 80 block, and a
        // vertical filler that can stretch up to 32767.
        filler1 = new Box.Filler(new Dimension(0, 14), new Dimension(0, 14), new Dimension(0, 14));
        filler2 = new Box.Filler(new Dimension(80, 80), new Dimension(80, 80), new Dimension(80, 80));
        filler3 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem3 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jSeparator1 = new JSeparator();
        jMenuItem5 = new JMenuItem();
        jMenuItem6 = new JMenuItem();
        jMenuItem7 = new JMenuItem();
        jMenuItem8 = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItem10 = new JMenuItem();
        jSeparator2 = new JSeparator();
        jMenuItem12 = new JMenuItem();
        jMenu4 = new JMenu();
        jMenuItem9 = new JMenuItem();
        // Closing the window does nothing by itself; formWindowClosing asks first and only Quit
        // exits, so Cancel leaves the window open.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("Pseudo");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Because the frame cannot be resized by the user, setActiveScript grows it when the label
        // text gets longer.
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        jPanel1.setBorder(BorderFactory.createTitledBorder("Source:"));
        // Several separate ranges can be selected so Remove can delete many rows in one click.
        jList1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jList1);
        jButton1.setText("Clear");
        jButton1.setToolTipText("Clear source list");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton3.setText("Add File");
        jButton3.setToolTipText("Add strings from a file to the Source. Please note that the file needs to be in plain text format");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jButton4.setText("Exclude");
        jButton4.setToolTipText("Remove items from the Source list that are in a file");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        jButton5.setText("Remove");
        jButton5.setToolTipText("Remove selected items from the source list");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });
        jLabel1.setText("Nr of items:");
        jLabel2.setText("String");
        jTFinput.setToolTipText("Enter a string");
        jTFinput.getDocument().addUndoableEditListener(undoManager);
        // Any key typed into the field makes Add the default button, so Return adds the typed
        // string.
        jTFinput.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTFinputKeyTyped(evt);
            }
        });
        jButton6.setText("Add");
        jButton6.setToolTipText("Add string to the Source list");
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Fixed sizes come from here: the Source list is 159 pixels wide and 263 tall, the
        // Pseudoword list 266 tall.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup().addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTFinput)).addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 159, javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(jPanel1Layout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel6))).addGap(18, 18, 18).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addComponent(jButton3)).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addComponent(jButton6).addGap(16, 16, 16))).addComponent(jButton4).addComponent(jButton5)).addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addGroup(jPanel1Layout.createSequentialGroup().addComponent(jButton1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton4).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton5).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, 32767).addComponent(jButton6).addGap(2, 2, 2)).addGroup(jPanel1Layout.createSequentialGroup().addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 263, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jLabel6)).addGap(17, 17, 17).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jTFinput, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))).addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
        );
        jPanel2.setBorder(BorderFactory.createTitledBorder("Pseudowords:"));
        jScrollPane2.setViewportView(jList2);
        jButton2.setText("Clear");
        jButton2.setToolTipText("Remove all generated nonwords");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jButton7.setText("Save");
        jButton7.setToolTipText("Save nonwords to a text file");
        jButton7.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });
        jLabel3.setText("Nr of items:");
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup().addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 150, 32767).addGap(18, 18, 18).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jButton7).addComponent(jButton2))).addGroup(jPanel2Layout.createSequentialGroup().addComponent(jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel7))).addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addComponent(jButton2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton7)).addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 266, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(jLabel7)).addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
        );
        jButton8.setText("Start");
        jButton8.setToolTipText("Generate nonwords");
        jButton8.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });
        jButton9.setText("Criteria");
        jButton9.setToolTipText("Set constraints for generating nonwords");
        jButton9.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }
        });
        // Style 0 is Font.PLAIN, at 11 points.
        jLabel8.setFont(new Font("Geneva", 0, 11));
        jLabel8.setText("Version:");
        // Replaced in the constructor by initializeActiveScript; setActiveScript compares against
        // whatever text the label currently has.
        activeScriptLabel.setText("Active writing system: English");
        activeScriptLabel.setToolTipText("Change the active language or script in the Criteria window, on the Writing system tab.");
        jMenu1.setText("File");
        // The handler it calls has an empty body.
        jMenu1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenu1ActionPerformed(evt);
            }
        });
        jMenuItem1.setText("Open Source File...");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);
        jMenuItem2.setText("Save Pseudowords As...");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);
        jMenuBar1.add(jMenu1);
        jMenu2.setText("Edit");
        jMenuItem3.setText("Undo");
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem3);
        jMenuItem4.setText("Redo");
        jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem4);
        jMenu2.add(jSeparator1);
        jMenuItem5.setText("Cut");
        jMenuItem5.addActionListener(new DefaultEditorKit.CutAction()); // acts on the focused text field
        jMenu2.add(jMenuItem5);
        jMenuItem6.setText("Copy");
        jMenuItem6.addActionListener(new DefaultEditorKit.CopyAction()); // acts on the focused text field
        jMenu2.add(jMenuItem6);
        jMenuItem7.setText("Paste");
        jMenuItem7.addActionListener(new DefaultEditorKit.PasteAction()); // acts on the focused text field
        jMenu2.add(jMenuItem7);
        jMenuItem8.setText("Delete");
        jMenuItem8.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem8ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem8);
        jMenuBar1.add(jMenu2);
        jMenu3.setText("Generate");
        jMenuItem10.setText("Start");
        jMenuItem10.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem10ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem10);
        jMenu3.add(jSeparator2);
        jMenuItem12.setText("Generate all nonwords");
        jMenuItem12.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem12ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem12);
        jMenuBar1.add(jMenu3);
        jMenu4.setText("Help");
        // No listener is attached, and the constructor disables this item.
        jMenuItem9.setText("Help...");
        jMenu4.add(jMenuItem9);
        jMenuBar1.add(jMenu4);
        setJMenuBar(jMenuBar1);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel8).addComponent(jButton8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addComponent(jButton9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addGroup(layout.createSequentialGroup().addGap(6, 6, 6).addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))).addComponent(filler2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addContainerGap(14, 32767)).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, 32767).addComponent(filler3, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(44, 44, 44)))).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(activeScriptLabel).addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton8).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton9).addGap(18, 18, 18).addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(filler2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel8).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(filler3, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addComponent(jPanel2, javax.swing.GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, 32767).addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(activeScriptLabel).addContainerGap())
        );
        // Sizes the frame for the laid-out widgets; the constructor packs again after adding menus
        // and texts.
        pack();
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        handleSavePseudowords();
    } // jMenuItem2ActionPerformed()

    private void jMenu1ActionPerformed(ActionEvent evt) {
    } // jMenu1ActionPerformed()

    // Undo and Redo act on the edits of the String field.
    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        // Checking first matters because UndoManager.undo throws CannotUndoException when nothing
        // can be undone; redo below is guarded the same way.
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
    } // jMenuItem3ActionPerformed()

    private void jMenuItem4ActionPerformed(ActionEvent evt) {
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
    } // jMenuItem4ActionPerformed()

    /**
     * The permanent focus owner is used because opening a menu can take temporary focus; only an
     * editable text component is changed, by replacing its selection with nothing.
     */
    private void jMenuItem8ActionPerformed(ActionEvent evt) {
        // Delete removes the selected text of the focused text field.
        if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() instanceof JTextComponent text
                && text.isEditable()) {
            text.replaceSelection("");
        }
    } // jMenuItem8ActionPerformed()

    private void jMenuItem10ActionPerformed(ActionEvent evt) {
        handleStartGenerating();
    } // jMenuItem10ActionPerformed()

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        handleLoadSource();
    } // jMenuItem1ActionPerformed()

    private void jButton4ActionPerformed(ActionEvent evt) {
        main.cmdExcludeFromSource(this);
    } // jButton4ActionPerformed()

    private void jButton9ActionPerformed(ActionEvent evt) {
        handleShowCriteriaWindow();
    } // jButton9ActionPerformed()

    public void handleShowCriteriaWindow() {
        // Blocked whenever editing is disabled; the window is built once, then shown and raised on
        // each call.
        if (!sourceEditingEnabled) {
            return; // disallow while generating, etc.
        }
        if (cGUI == null) {
            cGUI = new CriteriaGUI(this, main);
        }
        cGUI.setVisible(true);
        cGUI.toFront();
    } // handleShowCriteriaWindow()

    private void jButton7ActionPerformed(ActionEvent evt) {
        handleSavePseudowords();
    } // jButton7ActionPerformed()

    // Pressing <Enter> activates jButton6 ("Add"):
    private void jTFinputKeyTyped(KeyEvent evt) {
        // The check avoids resetting the default button on every keystroke once Add already holds
        // it.
        if (getRootPane().getDefaultButton() != jButton6) {
            getRootPane().setDefaultButton(jButton6); // make Add button default which makes it to be activated by <Return>
        }
    } // jTFinputKeyTyped()

    private void jButton3ActionPerformed(ActionEvent evt) {
        handleLoadSource();
    } // jButton3ActionPerformed()

    private void jButton8ActionPerformed(ActionEvent evt) {
        handleStartGenerating();
    } // jButton8ActionPerformed()

    private void jButton5ActionPerformed(ActionEvent evt) {
        // getSelectedIndices returns ascending indices, and rows are removed from last to first so
        // earlier indices stay valid; with a, b, c, d and rows 1 and 3 selected, removing 3 then 1
        // leaves a, c, whereas removing 1 first would leave index 3 beyond the end.
        int[] indices = jList1.getSelectedIndices();
        if (indices.length > 0) {
            // The raw cast relies on the model being a DefaultListModel, as set by the constructor
            // and setSourceList.
            DefaultListModel<String> model = (DefaultListModel) jList1.getModel();
            for (int i = indices.length - 1; i >= 0; i--) {
                model.removeElementAt(indices[i]);
            }
            // The count is updated first, then the maximum string length is rebuilt by a full
            // rescan and the criteria combo boxes follow it.
            setSourceListLength(jList1.getModel().getSize());
            calcMaxSourceStringLength();
            if (cGUI != null) {
                cGUI.updateAllJComboBoxes();
            }
        }
    } // jButton5ActionPerformed()

    /**
     * Clears only the generated words; the Source list and its maximum length are untouched.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        ((DefaultListModel) jList2.getModel()).removeAllElements();
        setPseudoWordListLength(0);
    } // jButton2ActionPerformed()

    // "Clear"
    private void jButton1ActionPerformed(ActionEvent evt) {
        ((DefaultListModel) jList1.getModel()).removeAllElements();
        // With an empty list the maximum is simply reset instead of rescanned.
        setSourceListLength(0);
        main.resetMaxSourceStringLength();
        if (cGUI != null) {
            cGUI.updateAllJComboBoxes();
        }
    } // jButton1ActionPerformed().

    // Add button
    private void jButton6ActionPerformed(ActionEvent evt) {
        // Input is normalized first; a string that is empty afterwards is ignored, and only the
        // new string is passed to main for the maximum length, unlike Remove, which rescans.
        String s = TextFiles.normalizeWord(jTFinput.getText());
        if (!s.equals("")) { // Add the new string to the Source list; NOTE: A string may be entered multiple times:
            ((DefaultListModel) jList1.getModel()).addElement(s);
            main.setMaxSourceStringLength(s);
            if (cGUI != null) {
                cGUI.updateAllJComboBoxes();
            }
            setSourceListLength(jList1.getModel().getSize());
        }
    } // jButton6ActionPerformed()

    private void jMenuItem12ActionPerformed(ActionEvent evt) {
        handleStartGeneratingAll();
    } // jMenuItem12ActionPerformed()

    private void formWindowClosing(WindowEvent evt) {
        Object[] options = {"Quit", "Cancel"};
        // showOptionDialog returns the index of the chosen button, 0 for Quit and 1 for Cancel, or
        // CLOSED_OPTION when dismissed; YES_OPTION is 0, so only Quit matches.
        int n = JOptionPane.showOptionDialog(this, "Quit Pseudo?", "",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        if (n == JOptionPane.YES_OPTION) {
            handleExitMenuItem();
        }
    } // formWindowClosing()

} // class AppGUI
