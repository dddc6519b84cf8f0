/*
 * Searches for one pseudoword derived from a source word by substituting, deleting, transposing,
 * adding or inserting text units, trying positions and letters in random order. Each public method
 * runs a depth-first search whose finished candidates go through accept, which counts an attempt
 * and rejects the source, words in the given list or already seen, words that split into different
 * units than were assembled, and words for which app.checkPseudoWordConstraints returns true; the
 * first survivor is returned. The attempts counter and visited set are shared, so one instance
 * caps total work at gMaxIterations and never returns the same word twice. A stop request, thread
 * interrupt or exhausted budget makes a search return null.
 */
package pseudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CandidateSearch
{
	private final App app;
	private final Criteria criteria;
	private final String source;
	private final List<String> sourceUnits;
	private final Set<String> existing;
	private final Set<String> visited = new HashSet<>();
	private int attempts;

	CandidateSearch(App app, String source, List<String> existing)
	{
		this.app = app;
		this.criteria = app.getCriteria();
		this.source = TextUnits.normalize(source);
		this.sourceUnits = criteria.units(source);
		this.existing = new HashSet<>(existing);
	}

	private boolean stopped()
	{
		// Math.max keeps at least one attempt available even when the limit is zero or negative.
		return attempts >= Math.max(1, Pseudo.gMaxIterations) || Thread.currentThread().isInterrupted() || app.gGenerateThread != null && app.gGenerateThread.stopGenerating;
	}

	private String accept(List<String> units)
	{
		if (stopped())
			return null;
		attempts++;
		String word = TextUnits.normalize(String.join("", units));
		// visited.add is reached only after the cheaper checks pass and returns false for a
		// repeat; the word stays recorded even if the constraint check then rejects it, so it is
		// never tried again.
		return !word.isEmpty() && !word.equals(source) && !existing.contains(word) && criteria.units(word).equals(units) && visited.add(word) && !app.checkPseudoWordConstraints(null, word) ? word : null;
	}

	private <T> List<T> shuffled(List<T> choices)
	{
		List<T> result = new ArrayList<>(choices);
		Collections.shuffle(result, app.rnd);
		return result;
	}

	// GENERATE_ANY_UNSELECTED means any position; otherwise a 1-based position
	private List<Integer> positions(int configured, int size)
	{
		// Example: configured 3 with size 5 yields [2]; configured 7 yields an empty list, leaving
		// that step no choices.
		List<Integer> result = new ArrayList<>();
		if (configured == Criteria.GENERATE_ANY_UNSELECTED)
			for (int n = 0; n < size; n++)
				result.add(n);
		else if (configured >= 1 && configured <= size)
			result.add(configured - 1);
		return shuffled(result);
	}

	private List<String> alphabet(int position, boolean custom)
	{
		Set<String> letters = new LinkedHashSet<>();
		if (!custom && criteria.useAlphabeticScript())
		{
			String alphabet = app.getAlphabet();
			// With vowel matching on, the pool follows the class of the unit being replaced;
			// extend passes -1, which always uses the full alphabet.
			if (position >= 0 && criteria.replaceVowelsWithVowels)
				alphabet = app.isVowel(sourceUnits.get(position)) ? criteria.getVowels() : criteria.getConsonants();
			letters.addAll(TextUnits.graphemes(alphabet));
		}
		else if (criteria.getCharacterList() != null)
			letters.addAll(criteria.getCharacterList());
		return shuffled(new ArrayList<>(letters));
	}

	String substitute(int count, boolean custom)
	{
		count = Math.min(count, sourceUnits.size());
		List<Integer> configured = criteria.getSubstitutionPositions();
		// Step n reads configured.get(n), so at least count configured entries are required.
		if (count <= 0 || configured.size() < count)
			return null;
		// used marks positions already edited so no two steps touch the same unit.
		return edit(new ArrayList<>(sourceUnits), new boolean[sourceUnits.size()], configured, count, 0, false, custom);
	}

	String delete(int count)
	{
		count = Math.min(count, sourceUnits.size());
		if (count <= 0 || criteria.getDeletionPositions().size() < count)
			return null;
		return edit(new ArrayList<>(sourceUnits), new boolean[sourceUnits.size()], criteria.getDeletionPositions(), count, 0, true, false);
	}

	private String edit(List<String> word, boolean[] used, List<Integer> configured, int count, int step, boolean deletion, boolean custom)
	{
		if (stopped())
			return null;
		if (step == count)
		{
			// For deletion, word keeps every unit and removal happens here by skipping marked
			// positions, so indices stay aligned with sourceUnits throughout.
			List<String> candidate = new ArrayList<>();
			for (int n = 0; n < word.size(); n++)
				if (!deletion || !used[n])
					candidate.add(word.get(n));
			return accept(candidate);
		}
		for (int position : positions(configured.get(step), sourceUnits.size()))
		{
			if (used[position])
				continue;
			used[position] = true;
			if (deletion)
			{
				String result = edit(word, used, configured, count, step + 1, true, false);
				if (result != null)
					return result;
			}
			else
			{
				for (String letter : alphabet(position, custom))
				{
					if (stopped())
						return null;
					// Skipping the original unit guarantees each substitution changes something.
					if (letter.equals(sourceUnits.get(position)))
						continue;
					word.set(position, letter);
					String result = edit(word, used, configured, count, step + 1, false, custom);
					if (result != null)
						return result;
				}
				// Restores the original unit so the shared list is back to the source state before
				// the next position is tried.
				word.set(position, sourceUnits.get(position));
			}
			used[position] = false;
		}
		return null;
	}

	String transpose()
	{
		List<Integer> configured = criteria.getTranspositionPositions();
		if (sourceUnits.size() < 2 || configured.size() < 2)
			return null;
		for (int first : positions(configured.get(0), sourceUnits.size()))
			for (int second : positions(configured.get(1), sourceUnits.size()))
			{
				if (stopped())
					return null;
				if (first == second)
					continue;
				// Only the ordered pair (k, k+1) passes, so each adjacent pair is swapped once.
				if (criteria.getAdjacentTransposition() && second != first + 1)
					continue;
				List<String> word = new ArrayList<>(sourceUnits);
				Collections.swap(word, first, second);
				String result = accept(word);
				if (result != null)
					return result;
			}
		return null;
	}

	String add(int count)
	{
		if (count <= 0 || criteria.getAdditionPositions().isEmpty())
			return null;
		return extend(new ArrayList<>(sourceUnits), count, 0, false);
	}

	String insert(int count)
	{
		// Insertion needs at least two units so there is a gap between them.
		if (count <= 0 || sourceUnits.size() < 2 || criteria.getInsertionPositions().isEmpty())
			return null;
		return extend(new ArrayList<>(sourceUnits), count, 0, true);
	}

	private String extend(List<String> word, int count, int step, boolean insertion)
	{
		if (stopped())
			return null;
		if (step == count)
			return accept(word);
		List<Integer> configured = insertion ? criteria.getInsertionPositions() : criteria.getAdditionPositions();
		// Steps past the end of the configured list reuse its last entry, e.g. three additions
		// with [1] append three letters at the end.
		int setting = configured.get(Math.min(step, configured.size() - 1));
		List<Integer> choices;
		if (insertion)
			choices = positions(setting, word.size() - 1);
		else if (setting == Criteria.GENERATE_ANY_UNSELECTED)
			choices = shuffled(List.of(0, 1));
		else
			choices = setting == 0 || setting == 1 ? List.of(setting) : List.of();
		// additions go at the start (0) or the end (1); insertions go between units
		for (int position : choices)
			for (String letter : alphabet(-1, false))
			{
				if (stopped())
					return null;
				// Insertion goes after unit g; an addition goes at the front for 0 or after the
				// last unit for 1.
				int offset = insertion ? position + 1 : position == 0 ? 0 : word.size();
				List<String> next = new ArrayList<>(word);
				next.add(offset, letter);
				String result = extend(next, count, step + 1, insertion);
				if (result != null)
					return result;
			}
		return null;
	}
}
