/*
 * Opens text streams as buffered readers, using either a named charset or one detected from a
 * sample of the bytes. reader() peeks at up to 64 KiB and rewinds. It then looks for a byte order
 * mark and either takes the chosen charset or runs detect() on the sample. It skips the mark only
 * when it matches the charset in use. choices(), setting() and label() map the menu entry
 * "Automatic" to and from the empty setting, which reader() treats as a request to detect.
 */
package pseudo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class TextEncoding {
	static final String AUTOMATIC = "Automatic";

	/**
	 * The mark limit is set one byte above this so the mark stays valid after the full sample is
	 * read.
	 */
	private static final int SAMPLE_SIZE = 64 * 1024;

	private TextEncoding() {
	}

	private record Bom(Charset charset, int length) {
	}

	static String[] choices() {
		return new String[] { AUTOMATIC, "UTF-8", "UTF-16", "UTF-16LE", "UTF-16BE", "UTF-32", "Cp1252", "ISO-8859-1",
			"US-ASCII", "MacRoman" };
	}

	static String setting(String choice) {
		return AUTOMATIC.equals(choice) ? "" : choice;
	}

	static String label(String setting) {
		return setting == null || setting.isEmpty() ? AUTOMATIC : setting;
	}

	/**
	 * choice must not be null, and an unknown name makes Charset.forName throw unchecked. The
	 * fresh decoder reports malformed bytes as errors during reading instead of replacing them.
	 */
	static BufferedReader reader(InputStream input, String choice) throws IOException {
		var buffered = new BufferedInputStream(input);
		try {
			buffered.mark(SAMPLE_SIZE + 1);
			var sample = buffered.readNBytes(SAMPLE_SIZE);
			buffered.reset();
			var bom = bom(sample);
			var charset = choice.isEmpty() ? detect(sample, bom) : Charset.forName(choice);
			// A mark naming a different charset is left in the stream for the decoder that was
			// chosen.
			if (bom != null && charset.equals(bom.charset())) {
				buffered.skipNBytes(bom.length());
			}
			return new BufferedReader(
				new InputStreamReader(buffered,
					charset.newDecoder()));
		} catch (IOException | RuntimeException e) {
			// The buffered stream wraps the caller's input, so closing it here also closes that
			// input; a close error is attached to the original failure as suppressed.
			try { buffered.close(); } catch (IOException closeFailure) { e.addSuppressed(closeFailure); }
			throw e;
		}
	}

	/**
	 * The UTF-32 marks are tested first because FF FE 00 00 also begins with the UTF-16LE mark FF
	 * FE.
	 */
	private static Bom bom(byte[] bytes) {
		if (starts(bytes, 0x00, 0x00, 0xFE, 0xFF)) {
			return new Bom(Charset.forName("UTF-32BE"), 4);
		}
		if (starts(bytes, 0xFF, 0xFE, 0x00, 0x00)) {
			return new Bom(Charset.forName("UTF-32LE"), 4);
		}
		if (starts(bytes, 0xEF, 0xBB, 0xBF)) {
			return new Bom(StandardCharsets.UTF_8, 3);
		}
		if (starts(bytes, 0xFE, 0xFF)) {
			return new Bom(StandardCharsets.UTF_16BE, 2);
		}
		if (starts(bytes, 0xFF, 0xFE)) {
			return new Bom(StandardCharsets.UTF_16LE, 2);
		}
		return null;
	}

	private static boolean starts(byte[] bytes, int... prefix) {
		if (bytes.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			// Masking turns the signed byte into 0 to 255 so it can be compared with the unsigned
			// prefix values.
			if ((bytes[i] & 0xFF) != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	private static Charset detect(byte[] bytes, Bom bom) throws IOException {
		if (bom != null) {
			return bom.charset();
		}

		// Without a BOM, UTF-32 and UTF-16 are recognized by their zero-byte pattern.
		// UTF-32 is checked first so its zero bytes are not mistaken for UTF-16 text.
		for (var candidate : new String[] { "UTF-32LE", "UTF-32BE", "UTF-16LE", "UTF-16BE" }) {
			var unit = candidate.startsWith("UTF-32") ? 4 : 2;
			int units = bytes.length / unit;
			if (units == 0) {
				continue;
			}

			// little is the position of the low-order byte within each code unit: 0 for LE, unit -
			// 1 for BE.
			int little = candidate.endsWith("LE") ? 0 : unit - 1;
			int[] zeroes = new int[unit];
			for (int i = 0; i < units * unit; i++) {
				if (bytes[i] == 0) {
					zeroes[i % unit]++;
				}
			}

			// For UTF-32, every unit's top byte must be zero and the next byte zero in at least
			// 80% of units. For UTF-16, 60% of high bytes must be zero. For example, 61 00 62 00
			// fails both UTF-32 tests, then passes UTF-16LE: zeroes[1] = 2 is at least 1.2, and
			// zeroes[0] = 0 is at most 2 / 10 = 0.
			boolean highBytesZero = unit == 2
				? zeroes[1 - little] >= units * 0.60
				: zeroes[3 - little] == units
				&& zeroes[little == 0 ? 2 : 1] >= units * 0.80;
			if (zeroes[little] <= units / 10 && highBytesZero) {
				return Charset.forName(candidate);
			}
		}

		// The sample is decoded strictly as UTF-8. endOfInput is true only when the sample is the
		// whole stream, so a sequence cut off at the 64 KiB boundary is not an error. bytes.length
		// + 1 chars is enough room, because UTF-8 never yields more chars than bytes.
		var decoder = StandardCharsets.UTF_8.newDecoder();
		var result = decoder.decode(ByteBuffer.wrap(bytes),
			CharBuffer.allocate(bytes.length + 1), bytes.length < SAMPLE_SIZE);
		if (result.isError()) {
			throw new IOException(
				"Cannot confidently detect this file's encoding. It may use an older encoding such as Windows-1252 or MacRoman. Select its input encoding in Preferences > General, or in the corpus window, and try again.");
		}
		return StandardCharsets.UTF_8;
	}
}
