package edu.pitt.sis.iris.squirrel.lm.sample;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Wraps an existing unigram sample to filter out a list of specified tokens.
 *
 */
public class FilteredUnigramSample implements UnigramSample {

	private UnigramSample rawsample;
	private Set<String> filteredWords;
	/**
	 * The sum of the raw frequencies of the filtered words, read when each word was added. Later
	 * changes to the raw sample are not reflected here.
	 */
	private double filteredWordsLength;

	/**
	 * Keeps the next unfiltered word in advance. A null value means the iteration is finished, so
	 * hasNext() needs no lookahead.
	 */
	private class FilteredIterator implements Iterator<String> {

		private Iterator<String> iterator;
		private String next;

		/**
		 * Moves forward to the first word that is not filtered, so that hasNext() is correct
		 * before the first call to next().
		 */
		FilteredIterator(Iterator<String> iterator) {
			this.iterator = iterator;
			next = null;
			while(iterator.hasNext()) {
				String nextword = iterator.next();
				if (!filteredWords.contains(nextword)) {
					next = nextword;
					break;
				}
			}
		}

		@Override
		public boolean hasNext() {
			if (next!=null) return true;
			return false;
		}

		@Override
		public String next() {
			// Returns the word found earlier and then moves forward to the next unfiltered word.
			// After the end it returns null.
			String retstr = next;
			next = null;
			while (iterator.hasNext()) {
				String nextword = iterator.next();
				if (!filteredWords.contains(nextword)) {
					next = nextword;
					break;
				}
			}
			return retstr;
		}

		@Override
		public void remove() {
			// Not implemented.
		}

	}
	public FilteredUnigramSample(UnigramSample rawsample) {
		this.rawsample = rawsample;
		filteredWords = new HashSet<String>();
		filteredWordsLength = 0;
	}

	/**
	 * Filters a given set of words.
	 * @param rawsample the wrapped UnigramSample
	 * @param filteredwords the list of words to filter out
	 * @throws IOException
	 */
	public FilteredUnigramSample(UnigramSample rawsample, String... filteredwords) throws IOException {
		this(rawsample);
		for (String w: filteredwords)
			addFilterWord(w);
	}

	/**
	 * Filters an additional word.
	 * @param w the word to filter out
	 * @return true if filter word got added, false otherwise
	 * @throws IOException
	 */
	public boolean addFilterWord(String w) throws IOException {
		// A word that is already filtered is skipped, so its frequency is subtracted from the
		// length only once.
		if (!filteredWords.contains(w)) {
			filteredWords.add(w);
			filteredWordsLength += rawsample.freq(w);
			return true;
		}
		else return false;
	}

	@Override
	public double freq(String word) throws IOException {
		if (filteredWords.contains(word)) return 0;
		else return rawsample.freq(word);
	}

	@Override
	public double length() throws IOException {
		return rawsample.length() - filteredWordsLength;
	}

	@Override
	public Iterator<String> words() throws IOException {
		return new FilteredIterator(rawsample.words());
	}

	@Override
	public int numWords() throws IOException {
		int num = rawsample.numWords();
		for (String w : filteredWords) if (rawsample.freq(w) > 0) num--;
		return num;
	}

}
