/*
 * Copies the non-null words and their frequencies into two parallel arrays ordered by word, so
 * that each frequency sits at the same index as its word. With that order, freq can find a word by
 * binary search, and words iterates in ascending word order.
 */
package edu.pitt.sis.iris.squirrel.lm.sample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A sample over parallel arrays of words and frequencies, kept sorted by word so that freq is a
 * binary search. Null words are left out.
 */
public class SortedArrayUnigramSample implements UnigramSample {
	private String[] words;
	private double[] freqs;
	private double length;

	public SortedArrayUnigramSample(String[] words, int[] freqs, double length) {
		this(words, toDoubles(freqs), length);
	}

	public SortedArrayUnigramSample(String[] words, double[] freqs, double length) {
		List<Integer> order = new ArrayList<Integer>();
		for (int ix = 0; ix < words.length; ix++)
			if (words[ix] != null)
				order.add(ix);
		// Sorting positions instead of the words themselves keeps each frequency paired with its
		// word, and nulls are filtered out first because compareTo would throw on them.
		order.sort((ix1, ix2) -> words[ix1].compareTo(words[ix2]));
		this.words = new String[order.size()];
		this.freqs = new double[order.size()];
		for (int ix = 0; ix < order.size(); ix++) {
			this.words[ix] = words[order.get(ix)];
			this.freqs[ix] = freqs[order.get(ix)];
		}
		// The length is kept as passed in; it is not recomputed from freqs.
		this.length = length;
	}

	private static double[] toDoubles(int[] values) {
		double[] doubles = new double[values.length];
		for (int ix = 0; ix < values.length; ix++)
			doubles[ix] = values[ix];
		return doubles;
	}

	@Override
	public double freq(String word) {
		int ix = Arrays.binarySearch(words, word);
		// A negative result is binarySearch's not-found signal, so a word that is absent gives a
		// frequency of 0.
		return ix < 0 ? 0 : freqs[ix];
	}

	@Override
	public double length() {
		return length;
	}

	@Override
	public Iterator<String> words() {
		return Arrays.asList(words).iterator();
	}

	@Override
	public int numWords() {
		return words.length;
	}
}
