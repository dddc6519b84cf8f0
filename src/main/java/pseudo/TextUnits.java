/*
 * Splits text into extended grapheme clusters after NFC normalization and rejects strings with
 * unpaired surrogates. Tokenizer builds a trie from units of two or more graphemes, keyed by
 * grapheme. split() walks that trie from each position so the longest known unit wins, and
 * anything unmatched stays a single grapheme.
 */
package pseudo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/** Unicode-safe text units built from extended grapheme clusters. */
final class TextUnits {
	private static final Pattern GRAPHEME = Pattern.compile("\\X");

	private TextUnits() {
	}

	static String normalize(String value) {
		return Normalizer.normalize(value, Normalizer.Form.NFC);
	}

	/**
	 * A high surrogate must be followed directly by a low one, and a low surrogate with no high
	 * one before it fails.
	 */
	static boolean wellFormed(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isHighSurrogate(c)) {
				i++;
				if (i == value.length() || !Character.isLowSurrogate(value.charAt(i))) {
					return false;
				}
			} else if (Character.isLowSurrogate(c)) {
				return false;
			}
		}
		return true;
	}

	/** Extended grapheme clusters, including multi-code-point scripts such as Thai. */
	static List<String> graphemes(String value) {
		// Normalizing first makes composed and decomposed spellings give the same clusters;
		// malformed text throws IllegalArgumentException.
		value = normalize(value);
		if (!wellFormed(value)) {
			throw new IllegalArgumentException("Text contains an incomplete Unicode character");
		}
		return GRAPHEME.matcher(value).results().map(MatchResult::group).toList();
	}

	/** Longest-match segmentation into known units; unmatched graphemes stay single. */
	static final class Tokenizer {
		private final Node root = new Node();

		/**
		 * Each unit's graphemes form a path from root, and the end node stores the NFC unit; a
		 * malformed unit throws from graphemes().
		 */
		Tokenizer(List<String> units) {
			for (var unit : units) {
				var elements = graphemes(unit);
				if (elements.size() < 2) {
					continue; // Single-grapheme entries are already represented elementwise.
				}
				var node = root;
				for (var element : elements) {
					node = node.children.computeIfAbsent(element, ignored -> new Node());
				}
				node.unit = normalize(unit);
			}
		}

		List<String> split(String word) {
			var graphemes = graphemes(word);
			// With no multi-grapheme units the trie is empty, so splitting is plain grapheme
			// segmentation.
			if (root.children.isEmpty()) {
				return graphemes;
			}

			var output = new ArrayList<String>();
			// The walk continues past nodes without a unit and remembers the last unit end it
			// reached. With units "ch" and "chr", the word "chra" gives "chr" then "a".
			for (int i = 0; i < graphemes.size();) {
				var node = root;
				String best = graphemes.get(i);
				int next = i + 1;
				for (int j = i; j < graphemes.size(); j++) {
					node = node.children.get(graphemes.get(j));
					if (node == null) {
						break;
					}
					if (node.unit != null) {
						best = node.unit;
						next = j + 1;
					}
				}
				output.add(best);
				i = next;
			}
			return List.copyOf(output);
		}

		private static final class Node {
			final Map<String, Node> children = new HashMap<>();
			/**
			 * Null for nodes that only lead on to longer units.
			 */
			String unit;
		}
	}
}
