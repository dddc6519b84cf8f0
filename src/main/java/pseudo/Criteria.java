/*
 * Holds the generation settings and the tables that constrain them, shared by the criteria window
 * and the generator. The count setters keep each count within 1 to the maximum and resize the
 * matching position list, so count and list length always agree. Words are split into units either
 * as graphemes of the alphabet or by a tokenizer over the unit set, and the same split feeds both
 * loading and checking of n-grams. The loaders read a file, hand dialogs and state changes to
 * SwingTasks, and always report back through the dialog's fileImportFinished, whether the load
 * worked, failed or was cancelled.
 */
package pseudo;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/**
 * Settings for generating pseudowords, with the collected n-grams, the unit set and the lexicon
 * that constrain them.
 */
public final class Criteria {

  /**
   * A position of "any".
   */
  static final int GENERATE_ANY_UNSELECTED = -1;

  /**
   * Supplies the file encoding and the lower-case setting used by every loader.
   */
  private final App app;
  /**
   * Name of the chosen language preset.
   */
  String alphabetLanguage = "English";
  /**
   * These flags are set from the window's check boxes; setXgrams turns the first two off whenever
   * the new bigram table is empty.
   */
  boolean checkBigrams = false;
  boolean checkTrigrams = false;
  boolean checkLexicons = false;
  /**
   * Replace a vowel only with a vowel and a consonant only with a consonant.
   */
  boolean replaceVowelsWithVowels = true;

  /**
   * The active method; only the positions and count of this method are used and editable.
   */
  private CreationType creationMethod = CreationType.SUBSTITUTION;
  /**
   * Length of the longest source word in units, and so the largest count of letters to change.
   */
  private int maxNumberOfLettersToChange = 1;
  /**
   * Each of these counts is kept in 1..maxNumberOfLettersToChange by count, which also sizes its
   * position list.
   */
  private int numberOfLettersToChange = 1;
  private int numberOfLettersToDelete = 1;
  private int numberOfLettersToAdd = 1;
  private int numberOfLettersToInsert = 1;
  // One entry per letter of the matching count.
  private final List<Integer> substitutionPositions = new ArrayList<>(List.of(GENERATE_ANY_UNSELECTED));
  private final List<Integer> deletionPositions = new ArrayList<>(List.of(GENERATE_ANY_UNSELECTED));
  private final List<Integer> additionPositions = new ArrayList<>(List.of(GENERATE_ANY_UNSELECTED));
  private final List<Integer> insertionPositions = new ArrayList<>(List.of(GENERATE_ANY_UNSELECTED));
  /**
   * Always two entries, first and second; no count setter resizes it.
   */
  private final List<Integer> transpositionPositions = new ArrayList<>(
      List.of(GENERATE_ANY_UNSELECTED, GENERATE_ANY_UNSELECTED));
  private boolean adjacentTransposition = false;

  /**
   * Any value other than LOGOGRAPHICS keeps the alphabet active.
   */
  private TypeOfAlphabet typeOfSubstitutionAdditionInsertion = TypeOfAlphabet.VOWELS_AND_CONSONANTS;
  /**
   * Stored NFC-normalized by the setters; the constructor takes a preset's letters as they are.
   */
  private String unfilteredVowels;
  private String unfilteredConsonants;
  private String lettersNotToUse = "";
  /**
   * An immutable copy, so callers cannot change the units behind the tokenizer.
   */
  private List<String> characterList = List.of();
  /**
   * Built on first use by units and dropped whenever the unit set changes.
   */
  private TextUnits.Tokenizer tokenizer = null;

  /**
   * Keys are joined units, in order of first appearance; the values are summed word frequencies.
   */
  private Map<String, Double> monograms = new LinkedHashMap<>();
  private Map<String, Double> bigrams = new LinkedHashMap<>();
  private Map<String, Double> trigrams = new LinkedHashMap<>();
  /**
   * Name of the loaded word frequency list, and its number of words.
   */
  String xgramFileName = "";
  /**
   * The number of rows kept after the missing-frequency choice, not the number of distinct
   * n-grams.
   */
  int xgramWordCount = 0;
  private Set<String> lexicon = Set.of();
  String lexiconFileName = "";

  /**
   * Looks up the preset named by alphabetLanguage and falls back to the first preset if none has
   * that name.
   */
  Criteria(App app) {
    this.app = app;
    LanguageAlphabet english = LanguageAlphabet.presets().stream()
        .filter(alphabet -> alphabet.name().equals(alphabetLanguage))
        .findFirst()
        .orElse(LanguageAlphabet.presets().getFirst());
    unfilteredVowels = english.vowels();
    unfilteredConsonants = english.consonants();
  }

  public CreationType getCreationMethod() {
    return creationMethod;
  }

  public void setCreationMethod(CreationType method) {
    creationMethod = method;
  }

  public int getMaxNumberOfLettersToChange() {
    return maxNumberOfLettersToChange;
  }

  /**
   * Sets the largest count, at least 1, and lowers every count above it.
   */
  public void setMaxNumberOfLettersToChange(int max) {
    // For example, lowering the maximum from 4 to 2 turns a deletion count of 4 into 2 and trims
    // its position list to its first two entries.
    maxNumberOfLettersToChange = Math.max(1, max);
    setNumberOfLettersToChange(numberOfLettersToChange);
    setNumberOfLettersToDelete(numberOfLettersToDelete);
    setNumberOfLettersToAdd(numberOfLettersToAdd);
    setNumberOfLettersToInsert(numberOfLettersToInsert);
  }

  public int getNumberOfLettersToChange() {
    return numberOfLettersToChange;
  }

  public void setNumberOfLettersToChange(int n) {
    // The clamped value is stored, so a request of 0 gives 1.
    numberOfLettersToChange = count(n, substitutionPositions);
  }

  public int getNumberOfLettersToDelete() {
    return numberOfLettersToDelete;
  }

  public void setNumberOfLettersToDelete(int n) {
    numberOfLettersToDelete = count(n, deletionPositions);
  }

  public int getNumberOfLettersToAdd() {
    return numberOfLettersToAdd;
  }

  public void setNumberOfLettersToAdd(int n) {
    numberOfLettersToAdd = count(n, additionPositions);
  }

  public int getNumberOfLettersToInsert() {
    return numberOfLettersToInsert;
  }

  public void setNumberOfLettersToInsert(int n) {
    numberOfLettersToInsert = count(n, insertionPositions);
  }

  /**
   * Keeps n within 1..max and makes the position list one entry per letter; a new entry is any.
   */
  private int count(int n, List<Integer> positions) {
    // Math.clamp needs the maximum to be at least 1, which setMaxNumberOfLettersToChange keeps.
    // With a maximum of 3, n = 7 gives 3 and n = -2 gives 1.
    int clamped = Math.clamp(n, 1, maxNumberOfLettersToChange);
    // Entries are removed from the end, so the positions already chosen for the first letters
    // stay.
    while (positions.size() > clamped) {
      positions.removeLast();
    }
    while (positions.size() < clamped) {
      positions.add(GENERATE_ANY_UNSELECTED);
    }
    return clamped;
  }

  /**
   * 1-based units, or GENERATE_ANY_UNSELECTED.
   */
  public List<Integer> getSubstitutionPositions() {
    // The live list: the window writes chosen positions straight into it.
    return substitutionPositions;
  }

  public List<Integer> getDeletionPositions() {
    return deletionPositions;
  }

  /**
   * k means between units k and k+1, or GENERATE_ANY_UNSELECTED.
   */
  public List<Integer> getInsertionPositions() {
    return insertionPositions;
  }

  /**
   * 0 the start, 1 the end, or GENERATE_ANY_UNSELECTED for either.
   */
  public List<Integer> getAdditionPositions() {
    return additionPositions;
  }

  /**
   * The first and the second position.
   */
  public List<Integer> getTranspositionPositions() {
    return transpositionPositions;
  }

  public boolean getAdjacentTransposition() {
    return adjacentTransposition;
  }

  public void setAdjacentTransposition(boolean adjacent) {
    adjacentTransposition = adjacent;
  }

  public TypeOfAlphabet getTypeOfSubstitutionAdditionInsertion() {
    return typeOfSubstitutionAdditionInsertion;
  }

  /**
   * LOGOGRAPHICS makes the unit script (characters or syllables) active.
   */
  public void setTypeOfSubstitutionAdditionInsertion(TypeOfAlphabet type) {
    typeOfSubstitutionAdditionInsertion = type;
  }

  /**
   * Vowels, consonants, and vowels and consonants all count as alphabetic.
   */
  public boolean useAlphabeticScript() {
    return typeOfSubstitutionAdditionInsertion != TypeOfAlphabet.LOGOGRAPHICS;
  }

  public String getUnfilteredVowels() {
    return unfilteredVowels;
  }

  public void setUnfilteredVowels(String vowels) {
    unfilteredVowels = TextUnits.normalize(vowels);
  }

  public String getUnfilteredConsonants() {
    return unfilteredConsonants;
  }

  public void setUnfilteredConsonants(String consonants) {
    unfilteredConsonants = TextUnits.normalize(consonants);
  }

  public String getLettersNotToUse() {
    return lettersNotToUse;
  }

  public void setLettersNotToUse(String letters) {
    lettersNotToUse = TextUnits.normalize(letters);
  }

  /**
   * The vowels less the letters not to use.
   */
  public String getVowels() {
    return filtered(unfilteredVowels);
  }

  public String getConsonants() {
    return filtered(unfilteredConsonants);
  }

  public String getAlphabet() {
    return getVowels() + getConsonants();
  }

  private String filtered(String letters) {
    // Matching whole graphemes removes a letter made of several code points as one, and not only
    // its base. With vowels "aeiou" and "e" not to use, the result is "aiou".
    List<String> excluded = TextUnits.graphemes(lettersNotToUse);
    return TextUnits.graphemes(letters).stream()
        .filter(letter -> !excluded.contains(letter))
        .collect(Collectors.joining());
  }

  /**
   * The unit set of the unit script.
   */
  public List<String> getCharacterList() {
    return characterList;
  }

  /**
   * A different set clears the collected n-grams and turns their checks off, since they were
   * counted in the old units.
   */
  public void setCharacterList(List<String> units) {
    // An equal set returns early, so loaded n-grams and their checks are kept.
    if (units.equals(characterList)) {
      return;
    }
    characterList = List.copyOf(units);
    // The old tokenizer was built for the old units and would split words wrongly.
    tokenizer = null;
    setXgrams(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>(), "", 0);
  }

  /**
   * Splits a word into the units of the active script.
   */
  public List<String> units(String word) {
    // The alphabet path ignores the unit set entirely.
    if (useAlphabeticScript()) {
      return TextUnits.graphemes(word);
    }
    if (tokenizer == null) {
      tokenizer = new TextUnits.Tokenizer(characterList);
    }
    return tokenizer.split(word);
  }

  // ---- Checks ---------------------------------------------------------------

  /**
   * @return true if every pair of neighbouring units of pw is a collected bigram
   */
  public boolean checkPseudowordBigrams(String pw) {
    return allCollected(pw, 2, bigrams);
  }

  public boolean checkPseudowordTrigrams(String pw) {
    return allCollected(pw, 3, trigrams);
  }

  /**
   * @return true if the lexicon holds pw
   */
  public boolean checkPseudowordInLexicon(String pw) {
    // An exact match with no lower-casing here, so pw must already be in the form the lexicon was
    // loaded in.
    return lexicon.contains(pw);
  }

  /**
   * Slides a window of n units over the word. For units [c, a, t] and n = 2 it looks up "ca" and
   * "at". A word with fewer than n units runs no lookup and passes.
   */
  private boolean allCollected(String pw, int n, Map<String, Double> table) {
    List<String> units = units(pw);
    for (int i = 0; i + n <= units.size(); i++) {
      if (!table.containsKey(String.join("", units.subList(i, i + n)))) {
        return false;
      }
    }
    return true;
  }

  boolean hasXgrams() {
    // Empty monograms means no list was loaded or no word had any unit.
    return !monograms.isEmpty();
  }

  int getLexiconSize() {
    return lexicon.size();
  }

  /**
   * @return the collected table, most frequent first
   */
  List<StrElement> getXgrams(XgramType type) {
    Map<String, Double> table = switch (type) {
      case MONOGRAMS -> monograms;
      case BIGRAMS -> bigrams;
      case TRIGRAMS -> trigrams;
    };
    List<StrElement> elements = new ArrayList<>();
    table.forEach((ngram, frequency) -> elements.add(new StrElement(ngram, frequency)));
    // Built fresh on every call, so changes to the result do not reach the tables.
    elements.sort(new MyStrElementComparator());
    return elements;
  }

  /**
   * The maps are taken as given and not copied.
   */
  private void setXgrams(Map<String, Double> one, Map<String, Double> two, Map<String, Double> three,
      String fileName, int words) {
    monograms = one;
    bigrams = two;
    trigrams = three;
    xgramFileName = fileName;
    xgramWordCount = words;
    if (two.isEmpty()) {
      checkBigrams = false;
      checkTrigrams = false;
    }
  }

  // ---- Loading and saving ---------------------------------------------------

  /**
   * Load a word frequency list and collect its monograms, bigrams and trigrams.
   */
  public void loadFileForXgrams(CriteriaGUI dlg, File file) {
    // Whatever happens, the finally block calls finished, so the window is unlocked again.
    try (FileProgress progress = new FileProgress(dlg, "Reading " + file.getName() + "...", length(file));
        FileInputStream stream = new FileInputStream(file)) {
      FrequencyImport.Report report = FrequencyImport.read(stream, app.gCurrentFileEncoding,
          app.gConvertToLowerCase, progress::update);
      // With no missing rows the mode never matters, so no question is asked.
      FrequencyImport.MissingMode mode = FrequencyImport.MissingMode.SKIP;
      if (report.missingCount() > 0) {
        // The question is asked through SwingTasks; Cancel returns before any table changes, so
        // the list already loaded stays.
        mode = SwingTasks.call(() -> askForMissingFrequencies(dlg, report));
        if (mode == FrequencyImport.MissingMode.CANCEL) {
          return;
        }
      }
      List<StrElement> words = report.words(mode);
      List<Map<String, Double>> tables = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(),
          new LinkedHashMap<>());
      // Each word adds its frequency to every 1-, 2- and 3-unit run it holds. "cat" with frequency
      // 5 adds 5 to c, a and t, to ca and at, and to cat; runs shared by several words add up.
      for (StrElement word : words) {
        // Split with the units active now; a later change of unit set clears these tables through
        // setCharacterList.
        List<String> units = units(word.getString());
        for (int n = 1; n <= 3; n++) {
          for (int i = 0; i + n <= units.size(); i++) {
            tables.get(n - 1).merge(String.join("", units.subList(i, i + n)), word.getFrequency(), Double::sum);
          }
        }
      }
      // All three tables and the file name are replaced together through SwingTasks.
      SwingTasks.run(() -> setXgrams(tables.get(0), tables.get(1), tables.get(2), file.getName(), words.size()));
      // Problems are only reported; the rows behind them were already left out or counted by the
      // report.
      String problems = problems(report);
      if (!problems.isEmpty()) {
        SwingTasks.run(() -> JOptionPane.showMessageDialog(dlg, problems, "Word frequency list",
            JOptionPane.WARNING_MESSAGE));
      }
    } catch (IOException | IllegalArgumentException e) {
      showError(dlg, file, e);
    } finally {
      finished(dlg);
    }
  }

  private FrequencyImport.MissingMode askForMissingFrequencies(CriteriaGUI dlg, FrequencyImport.Report report) {
    Object[] options = { "Skip them", "Use 1 for all", "Cancel" };
    // Closing the dialog returns -1, which the default case treats as Cancel.
    int choice = JOptionPane.showOptionDialog(dlg,
        report.missingCount() + " rows have no frequency (lines " + lines(report.missingLines())
            + ").\nSkip these rows, or use a frequency of 1 for every word?",
        "Missing frequencies", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
        null, options, options[0]);
    return switch (choice) {
      case 0 -> FrequencyImport.MissingMode.SKIP;
      case 1 -> FrequencyImport.MissingMode.ONE_FOR_ALL;
      default -> FrequencyImport.MissingMode.CANCEL;
    };
  }

  /**
   * The zero, invalid and duplicate rows of a report in one message, or "" when there are none.
   */
  private static String problems(FrequencyImport.Report report) {
    StringBuilder message = new StringBuilder();
    if (report.zeroCount() > 0) {
      message.append(report.zeroCount()).append(" rows with frequency 0 were skipped (lines ")
          .append(lines(report.zeroLines())).append(").\n");
    }
    if (report.invalidCount() > 0) {
      message.append(report.invalidCount()).append(" rows with an invalid frequency were skipped.\n");
    }
    if (report.duplicateCount() > 0) {
      message.append(report.duplicateCount()).append(" duplicate rows of ").append(report.duplicateWords())
          .append(" words were counted again:");
      for (FrequencyImport.Duplicate duplicate : report.duplicates()) {
        message.append("\n  ").append(duplicate.word()).append(": lines ").append(duplicate.firstLine())
            .append(" and ").append(duplicate.repeatedLine());
      }
      message.append('\n');
    }
    return message.toString();
  }

  private static String lines(List<Integer> lines) {
    return lines.stream().map(String::valueOf).collect(Collectors.joining(", "));
  }

  /**
   * Load a file of characters or syllables and let the user choose the units to import.
   */
  public void loadFileForCharacterDB(CriteriaGUI dlg, File file) {
    // The wrapper adds the bytes passed through its three-argument read to a running total and
    // reports it as progress, against the file length as total.
    try (FileProgress progress = new FileProgress(dlg, "Reading " + file.getName() + "...", length(file));
        InputStream stream = new FilterInputStream(new FileInputStream(file)) {
          private int position;

          @Override
          public int read(byte[] buffer, int offset, int length) throws IOException {
            int read = super.read(buffer, offset, length);
            if (read > 0) {
              progress.update(position += read);
            }
            return read;
          }
        }) {
      String read = UnitImport.read(stream, app.gCurrentFileEncoding);
      // The whole text is lower-cased before the user picks units, so the offered units are
      // already in that case.
      String text = app.gConvertToLowerCase ? read.toLowerCase(Locale.ROOT) : read;
      UnitImportDialog.Selection selection = SwingTasks.call(() -> UnitImportDialog.show(dlg, file.getName(),
          text, UnitImport.Format.CHARACTERS_FROM_WORDS, app.displayText, app.windows));
      // A null selection means the dialog was dismissed; nothing changes.
      if (selection != null) {
        // Setting a different unit set clears the n-grams, and then the unit script becomes
        // active.
        SwingTasks.run(() -> {
          setCharacterList(selection.report().units());
          setTypeOfSubstitutionAdditionInsertion(TypeOfAlphabet.LOGOGRAPHICS);
        });
      }
    } catch (IOException | IllegalArgumentException e) {
      showError(dlg, file, e);
    } finally {
      finished(dlg);
    }
  }

  /**
   * Load a lexicon: pseudowords found in it can be rejected.
   */
  public void loadFileForWords(CriteriaGUI dlg, File file) {
    try (FileProgress progress = new FileProgress(dlg, "Reading " + file.getName() + "...", length(file));
        FileInputStream stream = new FileInputStream(file)) {
      // The set keeps one copy of each repeated word.
      Set<String> words = new HashSet<>(TextFiles.readWords(stream, app.gCurrentFileEncoding,
          app.gConvertToLowerCase, progress::update));
      // Only the lexicon and its name change; whether it is used stays with checkLexicons.
      SwingTasks.run(() -> {
        lexicon = words;
        lexiconFileName = file.getName();
      });
    } catch (IOException | IllegalArgumentException e) {
      showError(dlg, file, e);
    } finally {
      finished(dlg);
    }
  }

  /**
   * Save a collected table, one "ngram TAB frequency" line each, most frequent first.
   */
  public void saveXgramFile(XgramsGUI dlg, File file, XgramType type) {
    // The table is copied through SwingTasks; the file is then written on the calling thread.
    List<StrElement> elements = SwingTasks.call(() -> getXgrams(type));
    try {
      writeFrequencies(file, elements);
    } catch (IOException e) {
      showError(dlg, file, e);
    } finally {
      // The dialog may be null, and then nobody is told the save ended.
      if (dlg != null) {
        SwingTasks.run(dlg::saveFinished);
      }
    }
  }

  /**
   * Writes one "string TAB frequency" line each, in the list's order, UTF-8: the word frequency
   * list format that loadFileForXgrams reads.
   */
  static void writeFrequencies(File file, List<StrElement> elements) throws IOException {
    // Creates or overwrites the file, always in UTF-8 whatever the input encoding setting is.
    try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
      for (StrElement element : elements) {
        writer.write(element.getString() + "\t" + frequencyText(element.getFrequency()) + "\n");
      }
    }
  }

  /**
   * A whole-number frequency is written without decimals.
   */
  static String frequencyText(double frequency) {
    // 3.0 is written as "3" and 2.5 as "2.5", so whole counts read back the same.
    return frequency == Math.rint(frequency) ? String.valueOf((long) frequency) : String.valueOf(frequency);
  }

  private static int length(File file) {
    // The progress total is an int.
    return (int) Math.min(Integer.MAX_VALUE, file.length());
  }

  /**
   * Logs the failure and shows its message through SwingTasks under the file's name.
   */
  private void showError(Component parent, File file, Exception e) {
    App.LOGGER.log(Level.WARNING, "Unable to use {0}: {1}", new Object[] { file, e.toString() });
    SwingTasks.run(() -> JOptionPane.showMessageDialog(parent, e.getMessage(), file.getName(),
        JOptionPane.ERROR_MESSAGE));
  }

  /**
   * A null dialog is allowed, and then no one is told.
   */
  private void finished(CriteriaGUI dlg) {
    if (dlg != null) {
      SwingTasks.run(dlg::fileImportFinished);
    }
  }
}
