/*
 * Each test gets a new App, its Criteria and a main window whose source list is "table" and
 * "garden". The method tests run app.generate over the whole list and compare each result with its
 * source, unit by unit. The other tests call the single-word generators directly, under fixed
 * positions, a reduced alphabet, a loaded word list and lexicon, or a script of multi-character
 * units. The last test checks how the counts are kept within the maximum. The main window is
 * disposed after every test.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generation by each method, and the rules of the criteria it runs under. */
class CriteriaTest {
    private static final List<String> SOURCE = List.of("table", "garden");

    @TempDir
    Path folder;
    private App app;
    private Criteria criteria;
    private AppGUI gui;

    @BeforeEach
    void open() {
        app = new App();
        criteria = app.getCriteria();
        gui = SwingTasks.call(() -> new AppGUI(app));
        SwingTasks.run(() -> {
            gui.setSourceList(SOURCE);
            // The maximum length is computed after the list is set, because it is derived from the
            // list.
            gui.calcMaxSourceStringLength();
        });
    }

    @AfterEach
    void close() {
        SwingTasks.run(gui::dispose);
    }

    /** Generates once per source word and returns the pseudowords in source order. */
    private List<String> generate(CreationType method) {
        criteria.setCreationMethod(method);
        // Generation runs on the test thread. The result list is then read on the event thread.
        app.generate(gui);
        List<String> words = SwingTasks.call(gui::getPseudoWordList);
        // Exactly one pseudoword per source word is required. The list is shown if the count is
        // wrong.
        assertEquals(SOURCE.size(), words.size(), words.toString());
        return words;
    }

    private static List<String> units(String word) {
        // Comparing graphemes rather than chars counts a letter with a combining mark as one unit.
        return TextUnits.graphemes(word);
    }

    /**
     * Counts the positions where the lists differ. b must be at least as long as a.
     */
    private static int differences(List<String> a, List<String> b) {
        int n = 0;
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) n++;
        }
        return n;
    }

    private File file(String name, String text) throws Exception {
        return Files.writeString(folder.resolve(name), text, StandardCharsets.UTF_8).toFile();
    }

    @Test
    void substitutionChangesOneLetterVowelForVowel() {
        List<String> words = generate(CreationType.SUBSTITUTION);
        for (int w = 0; w < SOURCE.size(); w++) {
            List<String> source = units(SOURCE.get(w));
            List<String> made = units(words.get(w));
            assertEquals(source.size(), made.size());
            // Exactly one unit changes.
            assertEquals(1, differences(source, made), words.get(w));
            for (int i = 0; i < source.size(); i++) {
                // Every position keeps its vowel or consonant status, so a vowel is only replaced
                // by a vowel.
                assertEquals(app.isVowel(source.get(i)), app.isVowel(made.get(i)), words.get(w));
            }
        }
    }

    @Test
    void transpositionSwapsTwoLetters() {
        List<String> words = generate(CreationType.TRANSPOSITION);
        for (int w = 0; w < SOURCE.size(); w++) {
            List<String> source = units(SOURCE.get(w));
            List<String> made = units(words.get(w));
            // Two differing positions plus the same sorted units means two units were swapped, as
            // in "table" to "tabel".
            assertEquals(2, differences(source, made), words.get(w));
            List<String> sorted = new ArrayList<>(made);
            sorted.sort(null);
            List<String> expected = new ArrayList<>(source);
            expected.sort(null);
            assertEquals(expected, sorted);
        }
    }

    @Test
    void deletionRemovesOneLetter() {
        List<String> words = generate(CreationType.DELETION);
        for (int w = 0; w < SOURCE.size(); w++) {
            // The source must be the result plus one unit at any position.
            assertTrue(isOneUnitLonger(SOURCE.get(w), words.get(w), true), words.get(w));
        }
    }

    @Test
    void additionAddsAtTheStartOrTheEnd() {
        List<String> words = generate(CreationType.ADDITION);
        for (int w = 0; w < SOURCE.size(); w++) {
            String made = words.get(w);
            // The lengths are compared in chars, so the added letter must be a single char. The
            // source stays whole at the front (letter added at the end) or at the back (letter
            // added at the start).
            assertEquals(SOURCE.get(w).length() + 1, made.length());
            assertTrue(made.startsWith(SOURCE.get(w)) || made.endsWith(SOURCE.get(w)), made);
        }
    }

    @Test
    void insertionInsertsBetweenLetters() {
        List<String> words = generate(CreationType.INSERTION);
        for (int w = 0; w < SOURCE.size(); w++) {
            String source = SOURCE.get(w);
            String made = words.get(w);
            // Passing false excludes the first and last positions, so the inserted unit lies
            // strictly inside and both ends are the source's.
            assertTrue(isOneUnitLonger(made, source, false), made);
        }
    }

    /** True when removing one unit of longer gives shorter; inner only when ends must stay. */
    private static boolean isOneUnitLonger(String longer, String shorter, boolean anywhere) {
        List<String> units = units(longer);
        // With anywhere false, the loop runs from the second index to the one before the last. For
        // "tabxle", removing index 3 gives "table".
        for (int i = anywhere ? 0 : 1; i < (anywhere ? units.size() : units.size() - 1); i++) {
            List<String> rest = new ArrayList<>(units);
            rest.remove(i);
            if (String.join("", rest).equals(shorter)) return true;
        }
        return false;
    }

    @Test
    void generateAllGivesDistinctWordsThatAreNotSourceWords() {
        app.generateAllPossiblePseudoWords(gui);
        List<String> words = SwingTasks.call(gui::getPseudoWordList);
        assertTrue(words.size() > 10, words.toString());
        // A set of the same size proves there are no duplicates.
        assertEquals(words.size(), new HashSet<>(words).size());
        assertTrue(words.stream().noneMatch(SOURCE::contains));
    }

    @Test
    void fixedPositionsAndAdjacentTransposition() {
        // Positions count from 1: with 3 set, only the third letter may differ, so "ta" and "le"
        // are kept.
        criteria.getSubstitutionPositions().set(0, 3);
        criteria.getTranspositionPositions().set(1, 4);
        criteria.setAdjacentTransposition(true);
        for (int i = 0; i < 20; i++) {
            String substituted = app.generatePseudoWordString(null, List.of(), "table", 1);
            assertEquals("ta", substituted.substring(0, 2), substituted);
            assertEquals("le", substituted.substring(3), substituted);
            // With adjacent transposition and the second position fixed at 4, all 20 runs give
            // "talbe": the third and fourth letters are swapped.
            assertEquals("talbe", app.generatePseudoWordStringTP(null, List.of(), "table", 2));
        }
    }

    @Test
    void lettersNotToUseAreNeverUsed() {
        // The excluded letters are removed from both sets, leaving the vowels "ou" and the
        // consonants "tvwxyz".
        criteria.setLettersNotToUse("aeibcdfghjklmnpqrs");
        assertEquals("ou", criteria.getVowels());
        assertEquals("tvwxyz", criteria.getConsonants());
        for (int i = 0; i < 30; i++) {
            String made = app.generatePseudoWordString(null, List.of(), "table", 1);
            String changed = differentLetter("table", made);
            // In 30 runs, every replacement letter comes from what remains.
            assertTrue("outvwxyz".contains(changed), made);
        }
    }

    /**
     * Returns the result's letter at the first position where it differs from the source, or an
     * empty string if none does.
     */
    private static String differentLetter(String source, String made) {
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) != made.charAt(i)) return String.valueOf(made.charAt(i));
        }
        return "";
    }

    @Test
    void wordListAndLexiconConstrainTheResults() throws Exception {
        // The loaded list holds "table" (10) and "cable" (5.5). Every bigram of "cable" occurs in
        // it, but "la" of "tabla" does not. "cabble" fails because "abb" and "bbl" are not among
        // the trigrams.
        criteria.loadFileForXgrams(null, file("list.txt", "table\t10\ncable\t5.5\n"));
        assertTrue(criteria.checkPseudowordBigrams("cable"));
        assertFalse(criteria.checkPseudowordBigrams("tabla"));
        assertTrue(criteria.checkPseudowordTrigrams("table"));
        assertFalse(criteria.checkPseudowordTrigrams("cabble"));

        criteria.checkBigrams = true;
        criteria.checkTrigrams = true;
        for (int i = 0; i < 10; i++) {
            // With both checks on, "cable" is the only one-letter substitution of "table" in all
            // 10 runs.
            assertEquals("cable", app.generatePseudoWordString(null, List.of(), "table", 1));
        }
        // "Cable" in the lexicon matches "cable", so the lookup ignores case.
        criteria.loadFileForWords(null, file("lexicon.txt", "Cable\nlamp\n"));
        assertTrue(criteria.checkPseudowordInLexicon("cable"));
        criteria.checkLexicons = true;
        // With the lexicon check on, the generator returns an empty string.
        assertEquals("", app.generatePseudoWordString(null, List.of(), "table", 1));

        File saved = folder.resolve("bigrams.txt").toFile();
        criteria.saveXgramFile(null, saved, XgramType.BIGRAMS);
        // "ab", "bl" and "le" occur in both words, 10 + 5.5 = 15.5. "ta" comes only from table and
        // "ca" only from cable. Rows go most frequent first, and the whole 10 is written without a
        // decimal part.
        assertEquals(List.of("ab\t15.5", "bl\t15.5", "le\t15.5", "ta\t10", "ca\t5.5"),
                Files.readAllLines(saved.toPath()));
    }

    @Test
    void unitScriptSplitsIntoItsUnitsAndClearsTheNgrams() throws Exception {
        criteria.loadFileForXgrams(null, file("list.txt", "table\t10\n"));
        criteria.checkBigrams = true;
        criteria.setCharacterList(List.of("きゃ", "き", "く", "や"));
        criteria.setTypeOfSubstitutionAdditionInsertion(TypeOfAlphabet.LOGOGRAPHICS);
        // "きゃ" is one unit of the list, so "きゃく" splits into two units.
        assertEquals(List.of("きゃ", "く"), criteria.units("きゃく"));
        // Switching to LOGOGRAPHICS drops the loaded n-grams and turns the bigram check off.
        assertFalse(criteria.hasXgrams());
        assertFalse(criteria.checkBigrams);
        String made = app.generatePseudoWordStringWithLogographics(null, List.of(), "きゃく", 1);
        assertEquals(2, criteria.units(made).size(), made);
        // The result keeps two units, each taken from the unit list.
        assertTrue(List.of("きゃ", "き", "く", "や").containsAll(criteria.units(made)), made);
    }

    @Test
    void countsFollowTheMaximum() {
        criteria.setMaxNumberOfLettersToChange(5);
        criteria.setNumberOfLettersToChange(4);
        criteria.setNumberOfLettersToDelete(9);
        // Four positions to change give four position slots, each -1.
        assertEquals(List.of(-1, -1, -1, -1), criteria.getSubstitutionPositions());
        // A deletion count of 9 is capped at the maximum of 5.
        assertEquals(5, criteria.getNumberOfLettersToDelete());
        criteria.setMaxNumberOfLettersToChange(2);
        // Lowering the maximum to 2 shrinks the change count, its position list and the deletion
        // count to 2.
        assertEquals(2, criteria.getNumberOfLettersToChange());
        assertEquals(2, criteria.getSubstitutionPositions().size());
        assertEquals(2, criteria.getNumberOfLettersToDelete());
        criteria.setNumberOfLettersToInsert(0);
        // A count of 0 is raised to 1, so every count stays between 1 and the maximum.
        assertEquals(1, criteria.getNumberOfLettersToInsert());
    }
}
