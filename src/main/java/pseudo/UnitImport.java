/*
 * Turns user text into a deduplicated list of character or syllable units plus counts for the UI.
 * read() decodes a whole stream through TextEncoding. parse() works line by line and skips blanks
 * and '#' comments. It rejects lines with broken surrogates or U+FFFD, then takes as candidates
 * either the first column's graphemes or the whole line. Each candidate is filtered, and
 * first-seen order is kept. At most eight warnings are kept, but the counts cover every line.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

final class UnitImport {
	enum Format {
		CHARACTERS_FROM_WORDS("Characters from words (first column)"),
		ONE_UNIT_PER_LINE("One character or syllable per line");

		private final String label;

		Format(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * invalid counts both rejected lines and rejected units. excluded counts units dropped because
	 * symbols are off. extraColumns counts lines with text after the first column.
	 */
	record Report(List<String> units, int duplicates, int excluded, int invalid, int extraColumns,
		List<String> warnings) {
	}

	private UnitImport() {
	}

	static String read(InputStream stream, String encoding) throws IOException {
		try (BufferedReader reader = TextEncoding.reader(stream, encoding)) {
			var text = new StringBuilder();
			var buffer = new char[8192];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				text.append(buffer, 0, read);
			}
			return text.toString();
		}
	}

	static Report parse(String text, Format format, boolean includeSymbols) {
		var values = new LinkedHashSet<String>();
		var warnings = new ArrayList<String>();
		int duplicates = 0;
		int excluded = 0;
		int invalid = 0;
		int extraColumns = 0;
		int lineNumber = 0;

		for (var line : text.split("\\R", -1)) {
			lineNumber++;
			line = line.strip();
			// U+FEFF is not whitespace, so it survives the first strip; the text after it is
			// stripped again.
			if (lineNumber == 1 && line.startsWith("\uFEFF")) {
				line = line.substring(1).strip();
			}
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// Lines holding the replacement character U+FFFD are treated as damaged text.
			if (!TextUnits.wellFormed(line) || line.indexOf('\uFFFD') >= 0) {
				invalid++;
				warning(warnings, lineNumber, "incomplete or replacement Unicode character");
				continue;
			}

			List<String> candidates;
			if (format == Format.CHARACTERS_FROM_WORDS) {
				// (?U) makes \s match Unicode white space, so a no-break space also separates
				// columns.
				var parts = line.split("(?U)\\s+");
				if (parts.length > 1) {
					extraColumns++;
				}
				candidates = TextUnits.graphemes(parts[0]);
			} else {
				// The whole line is one unit, so "a b" is rejected below for containing
				// whitespace.
				candidates = List.of(TextUnits.normalize(line));
			}

			for (var unit : candidates) {
				// Format characters are rejected, except zero-width non-joiner and joiner.
				boolean formatCharacter = unit.codePoints().anyMatch(
					code -> Character.getType(code) == Character.FORMAT && code != 0x200C
						&& code != 0x200D);
				boolean control = unit.codePoints().anyMatch(Character::isISOControl);
				boolean whitespace = unit.codePoints().anyMatch(code ->
					Character.isWhitespace(code) || Character.isSpaceChar(code));
				boolean usable = unit.codePoints().anyMatch(code ->
					Character.isLetterOrDigit(code) || isSymbol(code));

				// A lone combining accent has no letter, digit or symbol, so it is invalid. A
				// letter followed by a zero-width joiner passes, because the joiner is exempt from
				// the format check.
				if (formatCharacter || control || whitespace || !usable) {
					invalid++;
					warning(warnings, lineNumber, "unit has whitespace, controls, or no base character");
					continue;
				}
				// With symbols off, every code point must be a letter, a mark, ZWNJ or ZWJ, so
				// "a1" is excluded for its digit.
				if (!includeSymbols && unit.codePoints().anyMatch(code -> !letterPart(code))) {
					excluded++;
					warning(warnings, lineNumber, "number, punctuation, or symbol excluded");
					continue;
				}
				// An equal NFC unit seen again keeps its first position and only raises
				// duplicates.
				if (!values.add(unit)) {
					duplicates++;
				}
			}
		}
		return new Report(List.copyOf(values), duplicates, excluded, invalid, extraColumns, List.copyOf(warnings));
	}

	private static void warning(List<String> warnings, int line, String message) {
		// Only the first eight messages are kept, so the list stays short for the summary.
		if (warnings.size() < 8) {
			warnings.add("Line " + line + ": " + message);
		}
	}

	/**
	 * Symbol and punctuation categories count as a usable base here; digits are covered by
	 * isLetterOrDigit.
	 */
	private static boolean isSymbol(int code) {
		int type = Character.getType(code);
		return type == Character.MATH_SYMBOL || type == Character.CURRENCY_SYMBOL
			|| type == Character.MODIFIER_SYMBOL || type == Character.OTHER_SYMBOL
			|| type == Character.DASH_PUNCTUATION || type == Character.START_PUNCTUATION
			|| type == Character.END_PUNCTUATION || type == Character.CONNECTOR_PUNCTUATION
			|| type == Character.OTHER_PUNCTUATION || type == Character.INITIAL_QUOTE_PUNCTUATION
			|| type == Character.FINAL_QUOTE_PUNCTUATION;
	}

	private static boolean letterPart(int code) {
		int type = Character.getType(code);
		return Character.isLetter(code) || type == Character.NON_SPACING_MARK
			|| type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK
			|| code == 0x200C || code == 0x200D;
	}
}
