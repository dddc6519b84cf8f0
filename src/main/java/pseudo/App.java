package pseudo;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Core logic of the pseudoword generator: loading word lists, generating
 * pseudowords and saving the results.
 */
public final class App {

  Criteria criteria;

  /**
   * Length of the longest source word, in units.
   */
  int gMaxSourceStringLength = -1;
  /**
   * File encoding used when reading text files.
   */
  String gCurrentFileEncoding = "";
  /**
   * Default folder.
   */
  String gCurrentPath = "";
  /**
   * Convert all words in a source file to lower case.
   */
  boolean gConvertToLowerCase = true;
  final DisplayText displayText = new DisplayText();
  final WindowPlacement windows = new WindowPlacement();
  final AppPreferences preferences = new AppPreferences(this);
  Random rnd;
  MyThread gGenerateThread = null;
  static boolean CHECK_EXPIRE_DATE = true;
  static boolean FULL_VERSION = true;
  static final Logger LOGGER = Logger.getLogger(App.class.getName());
  final boolean runningOnMac = System.getProperty("os.name").contains("OS X");
  String NEW_VERSION = "";
  private final static String PROGRAM_NAME = "Pseudo";

  static {
    LOGGER.setParent(Pseudo.LOGGER);
  }

  /**
   * Constructor App
   */
  public App() {
    LOGGER.log(Level.INFO, "Init");
    rnd = new Random();
    // Create the version of criteria we maintain. This is available from the
    // JFrame if required.
    criteria = new Criteria(this);

    // The folder holding the running code is found from its code source location.
    CodeSource codeSource = Pseudo.class.getProtectionDomain().getCodeSource();
    File jarFile = null;
    try {
      jarFile = new File(codeSource.getLocation().toURI().getPath());
    } catch (URISyntaxException ex) {
      LOGGER.log(Level.SEVERE, null, ex);
    }
    if (jarFile != null) {
      String jarDir = jarFile.getParentFile().getPath();
      LOGGER.log(Level.INFO, "jarDir: {0}", jarDir);
      gCurrentPath = jarDir;
    }

    gCurrentPath = System.getProperty("user.home");
    LOGGER.log(Level.INFO, "CurrentPath: {0}", gCurrentPath);
  }

  Criteria getCriteria() {
    return criteria;
  }

  // Check in the background whether a newer version is available. The system property
  // pseudo.updateUrl can point the check at another server.
  public void checkForNewVersionPseudo(boolean startUp) {
    checkForNewVersionPseudo(startUp,
        System.getProperty("pseudo.updateUrl", "https://pseudo-updates.example/pseudo/pseudoVersion.htm"));
  }

  void checkForNewVersionPseudo(boolean startUp, String urlString) {

    Thread checker = new Thread(
        () -> {
          int newVersion = checkURLForNewVersion(urlString);
          /*
           * Show the result on the event dispatch thread since it shows a modal dialog.
           */
          SwingUtilities.invokeLater(() -> showVersionResult(startUp, newVersion));
        },
        "pseudo-update-check");
    // Daemon thread, so a pending check never keeps the JVM alive at exit.
    checker.setDaemon(true);
    checker.start();
  }

  private void showVersionResult(boolean startUp, int newVersion) {
    if (newVersion == 1) { // 1 = new version found
      Object[] options = { "Open", "Cancel" };
      int selected = JOptionPane
          .showOptionDialog(null,
              "Click on the 'Open' button to go to the website   \n"
                  + "where you can download a new version or \n"
                  + "contact Sam Rivera.\n",
              "A new version of " + PROGRAM_NAME + " is available!",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.ERROR_MESSAGE,
              null,
              options,
              options[0]);
      LOGGER.log(Level.INFO, "New version of {0} available: {1}", new Object[] { PROGRAM_NAME, NEW_VERSION });
      // showOptionDialog returns the index of the chosen option. OK_OPTION is 0, which matches
      // "Open"; "Cancel" gives 1 and closing the dialog gives CLOSED_OPTION.
      if (selected == JOptionPane.OK_OPTION) {
        openTheURL("https://pseudo-updates.example/pseudo/");
      }
    } else if (newVersion == 0 && !startUp) { // 0 = no new version found
      Object[] options = { "Ok" };
      JOptionPane.showOptionDialog(null,
          "\nYou are running the latest version of " + PROGRAM_NAME + "     \n\n",
          "",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          options,
          options[0]);
      LOGGER.log(Level.INFO, "Running the latest version of {0}.", PROGRAM_NAME);
    } else if (newVersion == -1) { // -1 = unknown
      Object[] options = { "Ok" };
      JOptionPane
          .showOptionDialog(null,
              "\nUnable to check whether a new version of " + PROGRAM_NAME + " is available.    \n\n"
                  + "You are not connected to the internet.    \n\n",
              "Error!",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.ERROR_MESSAGE,
              null,
              options,
              options[0]);
      LOGGER.log(Level.INFO, "Unable to check whether a new version is available of {0}.", PROGRAM_NAME);
    }
  }

  /**
   * Read file with number of latest version from webserver and check this with
   * the current version number.
   *
   * @param urlString address of the version file
   * @return 1 if a newer version exists, 0 if not, -1 if unknown
   */
  public int checkURLForNewVersion(String urlString) {
    try {
      URLConnection connection = new URI(urlString).toURL().openConnection();
      // Both timeouts bound the wait, so a stalled server ends the check with -1 after about five
      // seconds per phase.
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
          StandardCharsets.UTF_8))) {
        String line;
        boolean foundVersion = false;
        while ((line = reader.readLine()) != null) {
          if (line.isBlank()) {
            continue; // Ignore empty or whitespace-only lines
          }
          // A non-numeric line throws NumberFormatException, an IllegalArgumentException, which is
          // caught below and yields -1.
          double version = Double.parseDouble(line.strip());
          // "NaN" and "Infinity" parse without error, so they are rejected here as an unknown
          // result.
          if (!Double.isFinite(version)) {
            return -1;
          }
          foundVersion = true;
          // Versions are compared as numbers against 2.60. A file line "2.7" gives 1, while "2.60"
          // or "2.6" are equal and reading continues with the next line.
          if (version > 2.60) {
            NEW_VERSION = line.strip();
            return 1; // new version available
          }
        }
        // A file that is empty or holds only blank lines gives -1, not 0.
        return foundVersion ? 0 : -1; // no new version available or unknown
      }
    } catch (URISyntaxException | IllegalArgumentException | IOException e) {
      LOGGER.log(Level.WARNING, "Unable to check for updates: {0}", e.toString());
      return -1;
    }
  }

  // Open the URL that is given as a string
  public final void openTheURL(String theURLstr) {
    URI uri = null;
    try {
      uri = new URI(theURLstr);
    } catch (URISyntaxException e) {
      LOGGER.log(Level.SEVERE, "Unable to create URL: ", e.toString());
    }
    if (Desktop.isDesktopSupported()) {
      try {
        Desktop.getDesktop().browse(uri); // Launch default browser
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, "IOException: ", e.toString());
      }
    } else {
      LOGGER.log(Level.SEVERE, "Desktop not supported.");
    }
  }

  /**
   * Let the user select a source file and load it.
   *
   * @param w the AppGUI
   */
  public void cmdLoadSource(AppGUI w) {
    // Create a file chooser
    JFileChooser fc = new JFileChooser(gCurrentPath);
    JComboBox<String> jc = new JComboBox<>();
    fc.setAccessory(addFileEncodingInfoPanel(jc)); // Used if not native.
    fc.setDialogTitle("Select Source File...");
    FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
    fc.setFileFilter(filter);
    int returnVal = FileDialogs.showOpen(fc, w);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File inputFile = fc.getSelectedFile();
      // The selected file's path is stored so the next chooser opens there.
      gCurrentPath = inputFile.getPath();
      // The encoding combo box is only shown by the Swing chooser. With a native dialog the
      // previous encoding is kept.
      if (!FileDialogs.usesNative()) {
        gCurrentFileEncoding = TextEncoding.setting((String) jc.getSelectedItem());
      }
      w.loadSourceFiles(List.of(inputFile));
    }
  }

  // For the comboBox
  @SuppressWarnings("unused")
  private Object makeObj(final String item) {
    return new Object() {
      @Override
      public String toString() {
        return item;
      }
    };
  }

  /**
   * Produce a panel with a combo box for selecting the file encoding.
   * @param jc    the combo box
   * @return      panel containing the combo box
   */
  public JPanel addFileEncodingInfoPanel(JComboBox<String> jc) {
    /*
     * Displays a combo box to choose between different charsets
     */
    JPanel p = new JPanel();
    jc.setModel(new DefaultComboBoxModel<>(TextEncoding.choices()));
    jc.setSelectedItem(TextEncoding.label(gCurrentFileEncoding));
    jc.setToolTipText("Automatic detects Unicode encodings. Choose a known encoding for older text files.");
    p.add(new JLabel("File Encoding:"));
    p.add(jc);
    return p;
  }

  public void loadSourceFile(AppGUI w, File inputFile) {
    try {
      List<String> words = readSourceFiles(w, List.of(inputFile));
      if (w != null) {
        SwingTasks.run(() -> {
          w.setSourceList(words);
          w.calcMaxSourceStringLength();
          criteria.setMaxNumberOfLettersToChange(gMaxSourceStringLength);
        });
      }
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "Unable to open source file: {0}", e.toString());
    }
  }

  List<String> readSourceFiles(AppGUI window, List<File> files) throws IOException {
    // Settings are read once, so every file in the batch uses the same encoding and case rule.
    String encoding = gCurrentFileEncoding;
    boolean lowerCase = gConvertToLowerCase;
    List<String> words = new ArrayList<>();
    for (File file : files) {
      // File length is capped at Integer.MAX_VALUE because the progress total is an int.
      try (FileProgress progress = new FileProgress(window, "Reading " + file.getName() + "...",
          (int) Math.min(Integer.MAX_VALUE, file.length()));
          FileInputStream stream = new FileInputStream(file)) {
        words.addAll(TextFiles.readWords(stream, encoding, lowerCase, progress::update));
      }
    }
    return words;
  }

  /**
   * Read source words from a stream and show them in the window.
   */
  public void read(AppGUI w, String fileName, int fileLength, FileInputStream inputStream) {
    try (FileProgress progress = new FileProgress(w, "Reading File...", fileLength)) {
      List<String> words = TextFiles.readWords(inputStream, gCurrentFileEncoding, gConvertToLowerCase, progress::update);
      if (w != null) {
        SwingTasks.run(() -> {
          w.setSourceList(words);
          w.calcMaxSourceStringLength();
          criteria.setMaxNumberOfLettersToChange(gMaxSourceStringLength);
        });
      }
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "Error in read(): {0}", e.toString());
    }
  }

  public void resetMaxSourceStringLength() {
    // Reset to 0 so the next word of any length becomes the new maximum.
    gMaxSourceStringLength = 0;
    criteria.setMaxNumberOfLettersToChange(1);
    criteria.setNumberOfLettersToChange(1);
  }

  public void setMaxSourceStringLength(String w) {
    // Length is counted in units from Criteria rather than chars, so it matches how letters are
    // counted when changing them.
    int length = criteria.units(w).size();
    if (length > gMaxSourceStringLength) {
      gMaxSourceStringLength = length;
      // The change limit only grows here; resetMaxSourceStringLength is the way to lower it.
      criteria.setMaxNumberOfLettersToChange(gMaxSourceStringLength);
    }
  }

  public int getMaxSourceStringLength() {
    return gMaxSourceStringLength;
  }

  /**
   * Save the pseudoword list to a file.
   *
   * @param w   the AppGUI
   */
  public void cmdSaveFile(AppGUI w) {
    JFileChooser fc = new JFileChooser(gCurrentPath);
    fc.setAcceptAllFileFilterUsed(false);
    FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
    fc.setFileFilter(filter);
    fc.setSelectedFile(new File("pseudowords.txt"));
    int returnVal = FileDialogs.showSave(fc, w);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File outFile = fc.getSelectedFile();
      gCurrentPath = outFile.getPath();
      MyThread t = new MyThread();
      t.setPseudoPointers(this, w);
      t.setFunction(MyThread.Type.SAVE_FILE);
      t.setFile(outFile);
      t.start();
    }
  }

  public void saveFile(AppGUI w, File outFile) {
    try (FileOutputStream fos = new FileOutputStream(outFile);
        PrintStream stream = new PrintStream(fos)) {
      writeList(w, stream);
      if (stream.checkError()) {
        LOGGER.log(Level.SEVERE, "saveFile, write error: {0}", outFile);
      }
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "saveFile, IOException: {0}", e.toString());
    }
  }

  /**
   * Write the pseudoword list to the stream.
   *
   * @param w
   * @param stream
   */
  public void writeList(AppGUI w, PrintStream stream) {
    // The list is fetched on the event dispatch thread, and writing then happens on the calling
    // thread.
    List<String> words = SwingTasks.call(w::getPseudoWordList);
    for (String word : words) {
      stream.println(word);
    }
  }

  /**
   * Let the user select a text file with words to remove from the source.
   *
   * @param w
   */
  public void cmdExcludeFromSource(AppGUI w) {
    // Create a file chooser
    JFileChooser fc = new JFileChooser(gCurrentPath);
    JComboBox<String> jc = new JComboBox<>();
    fc.setAccessory(addFileEncodingInfoPanel(jc)); // Used if not native.
    fc.setDialogTitle("Select File with items to exclude from Source...");
    FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
    fc.setFileFilter(filter);
    int returnVal = FileDialogs.showOpen(fc, w); // w = parent
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File inputFile = fc.getSelectedFile();
      gCurrentPath = inputFile.getPath();
      if (!FileDialogs.usesNative()) {
        gCurrentFileEncoding = TextEncoding.setting((String) jc.getSelectedItem());
      }
      MyThread t = new MyThread();
      t.setPseudoPointers(this, w);
      t.setFunction(MyThread.Type.LOAD_EXCLUDE_FILE);
      t.setFile(inputFile);
      t.start();
    }
  }

  public void loadExcludeFile(AppGUI w, File inputFile) {
    String fileName = inputFile.getName();
    long fileLength = inputFile.length();
    try (FileInputStream inputStream = new FileInputStream(inputFile)) {
        readAndExcludeFromSource(w, fileName, (int) fileLength, inputStream);
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "IOException: {0}", e.toString());
    }
  }

  /**
   * Remove words in exclude file from the source.
   * @param w
   * @param fileName
   * @param fileLength
   * @param inputStream
   */
  public void readAndExcludeFromSource(AppGUI w, String fileName, int fileLength, FileInputStream inputStream) {
      try (FileProgress progress = new FileProgress(w, "Reading File...", fileLength)) {
          Set<String> excluded = new HashSet<>(
              TextFiles.readWords(inputStream, gCurrentFileEncoding, gConvertToLowerCase, progress::update));
          // The source list is read and replaced on the event dispatch thread, where the window
          // owns it.
          SwingTasks.run(() -> {
              List<String> words = w.getSourceList();
              // Words are read with the same lowercasing setting as the source, and matching is
              // exact string equality. The set gives constant-time lookups.
              words.removeIf(excluded::contains);
              w.setSourceList(words);
              w.calcMaxSourceStringLength();
              criteria.setMaxNumberOfLettersToChange(gMaxSourceStringLength);
              if (w.getCriteriaGUI() != null) {
                  w.getCriteriaGUI().updateAllJComboBoxes();
              }
          });
      } catch (IOException e) {
          LOGGER.log(Level.SEVERE, "Error reading exclusion file: {0}", e.toString());
      }
  }

  public void cmdGenerate(AppGUI w) {
    SwingTasks.run(() -> {
      // Generation does not start while an import runs or while an earlier generation thread is
      // alive. Repeated commands are ignored.
      if (!w.isSourceImportRunning() && !w.isCriteriaImportRunning()) {
        if (gGenerateThread == null || !gGenerateThread.isAlive()) {
          gGenerateThread = new MyThread();
          gGenerateThread.setPseudoPointers(this, w);
          gGenerateThread.setFunction(MyThread.Type.GENERATE);
          w.setNowGenerating(true);
          w.setWaitCursor();
          gGenerateThread.start();
        }
      }
    });
  }

  public void cmdGenerateAll(AppGUI w) {
    SwingTasks.run(() -> {
      if (!w.isSourceImportRunning() && !w.isCriteriaImportRunning()) {
        if (gGenerateThread == null || !gGenerateThread.isAlive()) {
          gGenerateThread = new MyThread();
          gGenerateThread.setPseudoPointers(this, w);
          gGenerateThread.setFunction(MyThread.Type.GENERATE_ALL);
          w.setNowGenerating(true);
          w.setWaitCursor();
          gGenerateThread.start();
        }
      }
    });
  }

  /**
   * Generate one pseudoword per source word.
   */
  public void generate(AppGUI gui) {
    generateWords(gui, false);
  }

  public void generateAllPossiblePseudoWords(AppGUI gui) {
    generateWords(gui, true);
  }

  public String generatePseudoWordString(AppGUI w,
      List<String> targetL,
      String sourceStr,
      int numberOfReplacements) {

    CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);

    String result = search.substitute(criteria.getNumberOfLettersToChange(), false);
    return result == null ? unavailableWord(sourceStr) : result;
  }

  private void generateWords(AppGUI gui, boolean all) {
    List<String> target = new ArrayList<>();
    try {
      List<String> source = SwingTasks.call(gui::getSourceList);

      // Unless clearing is configured, single-mode generation keeps the current pseudoword list
      // and appends to it. All mode always starts from an empty list.
      if (!all && !Pseudo.gClearNonWordListWhenGeneratingNonwords) {
        target.addAll(SwingTasks.call(gui::getPseudoWordList));
      }
      // When generating all, repeat passes over the source until nothing new is found
      while (true) {
        boolean added = false;
        for (String word : source) {
          // Stop is checked before each word so a stop request ends the run between words.
          if (gGenerateThread != null && gGenerateThread.stopGenerating) {
            return;
          }
          String candidate = generateOne(gui, target, word);
          // Checked again after the search so a word produced after a stop request is not added.
          if (gGenerateThread != null && gGenerateThread.stopGenerating) {
            return;
          }
          boolean unavailable = candidate == null
              || candidate.isEmpty()
              || candidate.equals("<" + word + ">");
          // In single mode the "<word>" marker is kept so the user sees which source words failed,
          // but an empty result (marker display off) is dropped. In all mode both are dropped.
          if (unavailable && (all || candidate == null || candidate.isEmpty())) {
            continue;
          }
          target.add(candidate);
          // Only real pseudowords count as progress. Markers never keep the all-mode loop going,
          // so it ends after the first pass that adds nothing.
          added = added || !unavailable;
          // Copied into a local because the lambda needs an effectively final value.
          int count = target.size();
          SwingTasks.run(() -> gui.setGeneratingStatus(count, source.size()));
        }
        if (!all) {
          break;
        }
        if (!added) {
          break;
        }
      }
    } finally {
      // Runs on a stop or an exception as well, so partial results are still shown and the cursor
      // and generating flag are always reset.
      SwingTasks.run(() -> {
        gui.setPseudoWordList(target);
        gui.setNormalCursor();
        gui.setNowGenerating(false);
      });
    }
  }

  private String generateOne(AppGUI gui, List<String> target, String word) {
    return switch (criteria.getCreationMethod()) {
      case SUBSTITUTION -> generatePseudoWordString(gui, target, word, criteria.getNumberOfLettersToChange());
      case TRANSPOSITION -> generatePseudoWordStringTP(gui, target, word, 2);
      case DELETION -> generatePseudoWordStringDEL(gui, target, word, criteria.getNumberOfLettersToDelete());
      case ADDITION -> generatePseudoWordStringADD(gui, target, word, criteria.getNumberOfLettersToAdd());
      case INSERTION -> generatePseudoWordStringINS(gui, target, word, criteria.getNumberOfLettersToInsert());
    };
  }

  private String unavailableWord(String source) {
    // With the marker setting off, failures become "", which generateWords then skips.
    return Pseudo.gShowUnableToFindPseudoword ? "<" + source + ">" : "";
  }

  /**
   * Check the letters lists at the selected positions and check if one is empty.
   *
   * @param theList
   * @param posV
   * @param numberOfPositions
   * @return false if none of the selected letters lists are empty.
   */
  public boolean emptyListAtPositions(List<String> theList, List<Integer> posV,
      int numberOfPositions) {
    boolean empty = true;
    // Zero requested positions, or fewer listed positions than requested, counts as empty.
    if (numberOfPositions > 0 && posV.size() >= numberOfPositions) {
      int n = 0;
      for (String letters : theList) {
        if (!letters.isEmpty()) {
          n++;
        }
      }
      Set<Integer> fixed = new HashSet<>();
      for (int i = 0; i < numberOfPositions; i++) {
        int position = posV.get(i);
        if (position == criteria.GENERATE_ANY_UNSELECTED) {
          continue;
        }
        // Positions are 1-based. A position out of range, one whose letter list is empty, or one
        // listed twice makes the result true at once. GENERATE_ANY_UNSELECTED entries are skipped.
        if (position < 1 || position > theList.size() || theList.get(position - 1).isEmpty()
            || !fixed.add(position)) {
          return true; // if found an empty list for one of the selected positions then return true.
        }
      }
      // There must also be at least as many non-empty lists as requested positions. For example, 3
      // positions with only 2 non-empty lists gives true.
      if (n >= numberOfPositions) {
        empty = false;
      }
    }
    return empty;
  }

  /**
   * Replace letter by a random letter allowed at position n, removing the
   * chosen letter from that position's alphabet.
   *
   * @param theList
   * @param n
   * @param currentChar
   * @return
   */
  public char replaceLetter(List<String> theList, int n, char currentChar) {
    char newChar = '.'; // Set to a period as can't randomly generate '.'
    String alphabet = theList.get(n); // Alphabet allowed for position.
    int lenAlpha = alphabet.length();
    if (lenAlpha > 0) {
      int r2 = rnd.nextInt(lenAlpha);
      newChar = alphabet.charAt(r2);
      // Have to check if this is the character to be replaced
      while (lenAlpha > 0 && newChar == currentChar) {
        // Remove the character corresponding to r2. Then try again.
        alphabet = alphabet.substring(0, r2) + alphabet.substring(r2 + 1);
        lenAlpha = alphabet.length();
        if (lenAlpha > 0) {
          r2 = rnd.nextInt(lenAlpha);
          newChar = alphabet.charAt(r2);
        }
      }
      if (lenAlpha > 0) {
        // Now remove this character.
        alphabet = alphabet.substring(0, r2) + alphabet.substring(r2 + 1);
      }
      // Mutates the caller's list; the stored alphabet shrinks with each call.
      theList.set(n, alphabet);
    }
    return newChar;
  }

  /**
   * Check whether a character is one of the configured vowels.
   *
   * @param c
   * @return isVowel
   */
  public boolean isVowel(char c) {
    return isVowel(String.valueOf(c));
  }

  public boolean isVowel(String c) {
    // The vowel list is split into graphemes and compared in normalized form, so a vowel made of
    // several code points matches as a whole.
    String normalized = TextUnits.normalize(c);
    List<String> vowels = TextUnits.graphemes(criteria.getUnfilteredVowels());
    if (vowels.contains(normalized)) {
      return true;
    }
    // An empty string would fail codePointAt below.
    if (normalized.isEmpty()) {
      return false;
    }
    // For Adlam and N'Ko, a base vowel followed only by combining marks counts as a vowel.
    int base = normalized.codePointAt(0);
    Character.UnicodeScript script = Character.UnicodeScript.of(base);
    if (script != Character.UnicodeScript.ADLAM && script != Character.UnicodeScript.NKO) {
      return false;
    }
    // Counts as a vowel when the first code point alone is a listed vowel and every following code
    // point is a combining mark. For example, a base vowel plus one non-spacing mark qualifies,
    // but a base plus a letter does not.
    return normalized.codePoints().skip(1).allMatch(cp -> {
      int type = Character.getType(cp);
      return type == Character.COMBINING_SPACING_MARK
          || type == Character.ENCLOSING_MARK
          || type == Character.NON_SPACING_MARK;
    }) && vowels.contains(new String(Character.toChars(base)));
  }

  /**
   * Generate a pseudoword by transposition.
   *
   * @return pseudoword, or the unavailable marker
   */
  public String generatePseudoWordStringTP(AppGUI w,
      List<String> targetL,
      String sourceStr,
      int numberOfReplacements) {
    CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
    String result = search.transpose();
    return result == null ? unavailableWord(sourceStr) : result;
  }

  /**
   * Generate a pseudoword by substitution, with logographics.
   *
   * @return result
   */
  public String generatePseudoWordStringWithLogographics(AppGUI w,
      List<String> targetL,
      String sourceStr,
      int numberOfReplacements) {
    CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
    String result = search.substitute(numberOfReplacements, true);
    return result == null ? unavailableWord(sourceStr) : result;
  }

  public char replaceCharacter(List<List<Character>> theList, int n, char currentChar) {
    char newChar = '.'; // Set to a period as can't randomly generate '.'
    List<Character> charList = theList.get(n); // Characters allowed for position.
    int lenAlpha = charList.size();
    if (lenAlpha > 0) {
      int r2 = rnd.nextInt(lenAlpha);
      newChar = charList.get(r2);
      // Have to check if this is the character to be replaced
      while (lenAlpha > 0 && newChar == currentChar) {
        // Remove the character corresponding to r2. Then try again.
        charList.remove(r2);
        lenAlpha = charList.size();
        if (lenAlpha > 0) {
          r2 = rnd.nextInt(lenAlpha);
          newChar = charList.get(r2);
        }
      }
      if (lenAlpha > 0) {
        // Now remove this character.
        charList.remove(r2);
      }
      theList.set(n, charList);
    }
    return newChar;
  }

  /**
   * Count the empty lists and compare with the string length.
   *
   * @param theList
   * @return true if the number of empty lists equals lenStr.
   */
  public boolean emptyCharList(List<List<Character>> theList, int lenStr) {
    boolean empty = false;
    int n = 0;
    ListIterator<List<Character>> iterator = theList.listIterator();
    while (iterator.hasNext()) {
      List<Character> list = iterator.next();
      if (list.isEmpty()) {
        n++;
      }
    }
    // True only when the number of empty lists equals lenStr exactly, not when it is larger.
    if (n == lenStr) {
      empty = true;
    }
    return empty;
  }

  /**
   * @param w
   * @param pw
   * @return true if the pseudoword violates the bigram, trigram or lexicon criteria
   */
  public boolean checkPseudoWordConstraints(AppGUI w, String pw) {
    boolean pwNotOkay = false;
    // The checks stop at the first failure, so later and costlier checks run only for words that
    // passed the earlier ones.
    if (criteria.checkBigrams) {
      pwNotOkay = !criteria.checkPseudowordBigrams(pw);
    }
    if (!pwNotOkay && criteria.checkTrigrams) {
      pwNotOkay = !criteria.checkPseudowordTrigrams(pw);
    }
    if (!pwNotOkay && criteria.checkLexicons) {
      // Unlike the n-gram checks, a true result here means the word is in a lexicon, which rejects
      // it.
      pwNotOkay = criteria.checkPseudowordInLexicon(pw);
    }
    return pwNotOkay;
  }

  /**
   * Generate a pseudoword by deletion.
   *
   * @return pseudoword, or the unavailable marker
   */
  public String generatePseudoWordStringDEL(AppGUI w,
      List<String> targetL,
      String sourceStr,
      int numberOfReplacements) {
    CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
    String result = search.delete(criteria.getNumberOfLettersToDelete());
    return result == null ? unavailableWord(sourceStr) : result;
  }

  /**
   * Generate a pseudoword by addition.
   *
   * @return pseudoword, or the unavailable marker
   */
  public String generatePseudoWordStringADD(AppGUI w,
      List<String> targetL,
      String sourceStr,
      int numberOfAdditions) {
    CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
    String result = search.add(numberOfAdditions);
    return result == null ? unavailableWord(sourceStr) : result;
  }

  /**
   * @return current alphabet to be used
   */
  public String getAlphabet() {
    String alphabet = "";
    switch (criteria.getTypeOfSubstitutionAdditionInsertion()) {
      case VOWELS_AND_CONSONANTS:
        alphabet = criteria.getAlphabet();
        break;
      case VOWELS:
        alphabet = criteria.getVowels();
        break;
      case CONSONANTS:
        alphabet = criteria.getConsonants();
        break;
      default:
        break;
    }
    return alphabet;
  }

  /**
   * Check if list contains only "".
   *
   * @param theList
   * @return true if the list is not empty and contains "" only
   */
  public boolean emptyLists(List<String> theList) {
    boolean empty = false;
    int n = 0;
    int c = 0; // counter for ""
    ListIterator<String> iterator = theList.listIterator();
    while (iterator.hasNext()) {
      String s = iterator.next();
      if (s.equals("")) {
        c++;
      }
      n++;
    }
    // An empty list gives false, since at least one "" is required.
    if (c > 0 && c == n) {
      empty = true;
    }
    return empty;
  }

  /**
   * Take a random letter allowed at position n and remove it from that
   * position's alphabet.
   *
   * @param theList
   * @param n
   * @return
   */
  public char getLetter(List<String> theList, int n) {
    char newChar = '.'; // Set to a period as can't randomly generate '.'
    String alphabet = theList.get(n); // Alphabet allowed for position.
    int lenAlpha = alphabet.length();
    if (lenAlpha > 0) {
      int r2 = rnd.nextInt(lenAlpha);
      newChar = alphabet.charAt(r2);
      // Now remove this character.
      alphabet = alphabet.substring(0, r2) + alphabet.substring(r2 + 1);
      theList.set(n, alphabet);
    }
    return newChar;
  }

  /**
   * Generate a pseudoword by insertion.
   *
   * @return pseudoword, or the unavailable marker
   */
  public String generatePseudoWordStringINS(AppGUI w,
      List<String> targetL,
      String sourceStr,
      int numberOfAdditions) {
    CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
    String result = search.insert(numberOfAdditions);
    return result == null ? unavailableWord(sourceStr) : result;
  }

  /**
   * Find all the words based on appending each of the given letters.
   *
   * @param allPseudoWords list of unique words
   * @param originalWord   source word to be used
   * @param letters        list with possible letters; consumed while searching
   * @param pos            position
   * @return the list with all possible words
   */
  public List<String> findAddition(AppGUI w, List<String> allPseudoWords,
      String originalWord, List<String> letters, int pos) {
    StringBuilder builder = new StringBuilder(originalWord);
    if (letters != null && !letters.isEmpty()) {
      // Letters are taken from the front and removed, so the caller's list is empty afterwards.
      // The recursion depth equals the number of letters.
      String letter = letters.get(0);
      letters.remove(0);
      builder.append(letter);
      boolean ok = checkPseudoWord(w, allPseudoWords, originalWord, builder.toString());
      if (ok) {
        allPseudoWords.add(builder.toString());
      }
      return findAddition(w, allPseudoWords, originalWord, letters, pos);
    }
    return allPseudoWords;
  }

  private boolean checkPseudoWord(AppGUI w, List<String> allPseudoWords, String originalWord, String pseudoWord) {
    boolean ok = true;
    // A candidate identical to the source word is never accepted.
    if (pseudoWord.equals(originalWord)) {
      ok = false;
    }
    if (ok && allPseudoWords.size() > 0) {
      ok = !allPseudoWords.contains(pseudoWord);
    }

    // Words still holding the '.' placeholder skip the constraint check, but are still subject to
    // the two rules above.
    if (ok && !pseudoWord.contains(".")) {
      ok = !checkPseudoWordConstraints(w, pseudoWord);
    }
    return ok;
  }

}
