/*
 * Defines a named alphabet split into vowels and consonants, and loads the preset list from a
 * tab-separated resource when the class initializes. Each row becomes a record, and its
 * constructor rejects the row unless all three letter sets are valid and the vowels and consonants
 * exactly partition the alphabet. Any bad row therefore stops the class from loading.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

record LanguageAlphabet(String name, String characters, String vowels, String consonants) {
    private static final List<LanguageAlphabet> PRESETS = load();

    /**
     * The alphabet must equal the union of two disjoint sets. Characters "abc" with vowels "a" and
     * consonants "bc" passes, but consonants "b" fails the coverage check. Either set may be empty
     * if the other covers every letter.
     */
    LanguageAlphabet {
        var all = letters(characters);
        var vowelSet = letters(vowels);
        var consonantSet = letters(consonants);
        if (name.isBlank() || all.isEmpty() || !Collections.disjoint(vowelSet, consonantSet)) {
            throw new IllegalArgumentException("Invalid language alphabet: " + name);
        }
        vowelSet.addAll(consonantSet);
        if (!all.equals(vowelSet)) {
            throw new IllegalArgumentException("Vowels and consonants must cover the alphabet: " + name);
        }
    }

    static List<LanguageAlphabet> presets() {
        return PRESETS;
    }

    private static Set<Integer> letters(String text) {
        Set<Integer> result = new HashSet<>();
        // The text must be lowercase NFC, and each code point must be a letter that appears only
        // once, so "aa" or "a1" is rejected.
        if (!Normalizer.isNormalized(text, Normalizer.Form.NFC) || !text.equals(text.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Alphabet letters must be lowercase NFC text");
        }
        text.codePoints().forEach(letter -> {
            if (!Character.isLetter(letter) || !result.add(letter)) {
                throw new IllegalArgumentException("Alphabet must contain distinct Unicode letters");
            }
        });
        return result;
    }

    private static List<LanguageAlphabet> load() {
        InputStream input = LanguageAlphabet.class.getResourceAsStream("/pseudo/language-alphabets.txt");
        if (input == null) {
            throw new IllegalStateException("Missing language-alphabets.txt resource");
        }
        List<LanguageAlphabet> result = new ArrayList<>();
        Set<String> names = new HashSet<>();
        try (var reader
                     = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")
                        || line.equals("Language\tCharacters\tVowels\tConsonants")) {
                    continue;
                }
                // The -1 limit keeps trailing empty fields, so a row with empty consonants still
                // has four columns. Names must also be unique across rows.
                var columns = line.split("\t", -1);
                if (columns.length != 4 || !names.add(columns[0])) {
                    throw new IllegalArgumentException("Invalid language alphabet row: " + line);
                }
                result.add(new LanguageAlphabet(columns[0], columns[1], columns[2], columns[3]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read language alphabets", e);
        }
        if (result.isEmpty()) {
            throw new IllegalStateException("No language alphabets supplied");
        }
        return List.copyOf(result);
    }
}
