package edu.pitt.sis.iris.squirrel.lm.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wraps a model so that its words iterate from the most probable down, ties by word.
 */
public class SortedUnigramModel implements UnigramModel {
	private UnigramModel model;
	private List<String> sortedWords;

	public SortedUnigramModel(UnigramModel model) {
		this.model = model;
	}

	@Override
	public double prob(String word) throws IOException {
		return model.prob(word);
	}

	@Override
	public int numWords() throws IOException {
		return model.numWords();
	}

	@Override
	public Iterator<String> words() throws IOException {
		if (sortedWords == null) {
			Map<String, Double> probs = new HashMap<String, Double>();
			for (Iterator<String> words = model.words(); words.hasNext();) {
				String word = words.next();
				probs.put(word, model.prob(word));
			}
			List<String> words = new ArrayList<String>(probs.keySet());
			words.sort((w1, w2) -> probs.get(w1).equals(probs.get(w2)) ? w1.compareTo(w2)
					: Double.compare(probs.get(w2), probs.get(w1)));
			sortedWords = words;
		}
		return sortedWords.iterator();
	}

	/**
	 * The top words a line each, "word<TAB>probability"; a top of 0 or less gives every word.
	 */
	public String toString(int top) throws IOException {
		StringBuilder sb = new StringBuilder();
		int rank = 0;
		for (Iterator<String> words = words(); words.hasNext() && (top <= 0 || rank < top); rank++) {
			String word = words.next();
			sb.append(word).append("\t").append(prob(word)).append("\n");
		}
		return sb.toString();
	}
}
