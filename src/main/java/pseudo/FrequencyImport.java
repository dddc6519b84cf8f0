/*
 * Parses frequency rows through TextFiles.forEachRow into a Report of usable rows plus counts and
 * up to five sample lines for each problem. Each row is first checked for a repeated word, then
 * sorted as missing, zero, invalid or kept. Report.words later turns the rows into elements
 * according to how missing frequencies should be handled.
 */
package pseudo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.IntConsumer;

/** Reads word frequency files and reports missing, zero, invalid and duplicate entries. */
final class FrequencyImport {
    enum MissingMode { SKIP, ONE_FOR_ALL, CANCEL }
    record Row(String word, double frequency, boolean missing) {}
    record Duplicate(String word, int firstLine, int repeatedLine) {}
    record Report(List<Row> rows, int missingCount, List<Integer> missingLines,
                  int zeroCount, List<Integer> zeroLines, int invalidCount,
                  int duplicateCount, int duplicateWords, List<Duplicate> duplicates) {
        /**
         * SKIP drops rows without a frequency, while ONE_FOR_ALL keeps every row and gives all of
         * them 1.0, even rows that had a frequency; "cat 3" and "dog" give cat 3.0 under SKIP and
         * cat 1.0, dog 1.0 under ONE_FOR_ALL.
         */
        List<StrElement> words(MissingMode mode) {
            if (mode == MissingMode.CANCEL)
                throw new IllegalArgumentException("Cancelled frequency import");
            return rows.stream().filter(row -> !row.missing() || mode == MissingMode.ONE_FOR_ALL)
                       .map(row -> new StrElement(row.word(),
                           mode == MissingMode.ONE_FOR_ALL ? 1.0 : row.frequency())).toList();
        }
    }

    private FrequencyImport() {}

    static Report read(InputStream input, String encoding, boolean lowerCase,
                       IntConsumer progress) throws IOException {
        List<Row> rows = new ArrayList<>();
        List<Integer> missingLines = new ArrayList<>();
        List<Integer> zeroLines = new ArrayList<>();
        // One-element arrays let the row callback update these counts.
        int[] missing = {0};
        int[] zero = {0};
        int[] invalid = {0};
        HashMap<String, Integer> firstLines = new HashMap<>();
        HashSet<String> duplicateWords = new HashSet<>();
        List<Duplicate> duplicates = new ArrayList<>();
        int[] duplicateCount = {0};
        TextFiles.forEachRow(input, encoding, lowerCase, (line, columns) -> {
            // Duplicates are counted before any other check and the row is still processed, so a
            // word seen three times adds 2 to duplicateCount and 1 to duplicateWords.
            Integer first = firstLines.putIfAbsent(columns[0], line);
            if (first != null) {
                duplicateCount[0]++;
                duplicateWords.add(columns[0]);
                if (duplicates.size() < 5) duplicates.add(new Duplicate(columns[0], first, line));
            }
            if (columns.length < 2) {
                missing[0]++;
                if (missingLines.size() < 5) missingLines.add(line);
                // A row with only a word is kept, flagged missing, with a placeholder 1.0.
                rows.add(new Row(columns[0], 1.0, true));
                return;
            }
            double frequency;
            try {
                frequency = Double.parseDouble(columns[1]);
                // Zero rows are counted and dropped; "-0" parses to -0.0, which equals 0.0 and
                // lands here too.
                if (frequency == 0.0) {
                    zero[0]++;
                    if (zeroLines.size() < 5) zeroLines.add(line);
                    return;
                }
                // NaN, infinities and negative values are counted as invalid along with unparsable
                // text.
                if (!Double.isFinite(frequency) || frequency < 0)
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                invalid[0]++;
                return;
            }
            rows.add(new Row(columns[0], frequency, false));
        }, progress);
        return new Report(List.copyOf(rows), missing[0], List.copyOf(missingLines),
            zero[0], List.copyOf(zeroLines), invalid[0], duplicateCount[0],
            duplicateWords.size(), List.copyOf(duplicates));
    }
}
