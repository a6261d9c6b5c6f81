package edu.pitt.sis.iris.squirrel.lm.sample;

import java.io.IOException;
import java.util.Iterator;

/**
 * A Unigram Language Model.
 */
public interface UnigramSample {

	/**
	 *
	 * @param word
	 * @return frequency of a word
	 * @throws IOException
	 */
	public double freq(String word) throws IOException;

	/**
	 *
	 * @return sum of frequencies for all of the words
	 * @throws IOException
	 */
	public double length() throws IOException;

	/**
	 *
	 * @return an iterator of all words that have frequency greater than 0.
	 * @throws IOException
	 */
	public Iterator<String> words() throws IOException;

	/**
	 *
	 * @return the number of words with frequency greater than 0.
	 */
	public int numWords() throws IOException;

}
