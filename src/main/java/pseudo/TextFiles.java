/*
 * Reads whitespace-separated rows through TextEncoding and passes each nonblank row, with its
 * 1-based line number, to a callback. Progress is reported as a running character count. Only the
 * first column is changed: it is lowercased under the root locale when asked, then NFC-normalized.
 * readWords keeps only that column.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

final class TextFiles {
	private TextFiles() {
	}

	static String normalizeWord(String word) {
		return Normalizer.normalize(word, Normalizer.Form.NFC);
	}

	static void forEachRow(InputStream stream, String encoding, boolean lowercase, Consumer<String[]> rows,
		IntConsumer progress) throws IOException {
		forEachRow(stream, encoding, lowercase, (lineNumber, values) -> rows.accept(values), progress);
	}

	static void forEachRow(InputStream stream, String encoding, boolean lowercase, BiConsumer<Integer, String[]> rows,
		IntConsumer progress) throws IOException {
		try (BufferedReader reader = TextEncoding.reader(stream, encoding)) {
			String line;
			int bytes = 0;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				// A leading U+FEFF left by the decoder is removed, and only from the first line.
				if (lineNumber == 1 && line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				// This counts characters plus one per line break, not bytes. "ab\ncd" reports 3,
				// then 6, and CRLF or multi-byte text reports less than the file's size.
				bytes += line.length() + 1;
				progress.accept(bytes);

				line = line.strip();
				if (line.isEmpty()) {
					continue;
				}
				// strip() has removed edge whitespace, so the split never yields an empty first
				// column.
				var values = line.split("\\s+");
				if (lowercase) {
					values[0] = values[0].toLowerCase(Locale.ROOT);
				}
				values[0] = normalizeWord(values[0]);
				rows.accept(lineNumber, values);
			}
		}
	}

	static List<String> readWords(InputStream stream, String encoding, boolean lowercase, IntConsumer progress)
		throws IOException {
		var words = new ArrayList<String>();
		forEachRow(stream, encoding, lowercase, row -> words.add(row[0]), progress);
		return words;
	}
}
