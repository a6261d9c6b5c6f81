package edu.pitt.sis.iris.squirrel.lm.sample;

import java.io.IOException;
import java.util.Iterator;

/**
 * Definition of bigram language model.
 */
public interface BigramSample {

	/**
	 * 
	 * @param w1 word 1
	 * @param w2 word 2
	 * @return number of co-occurrence of word 1 and word 2.
	 * @throws IOException
	 */
	public double freq(String w1, String w2) throws IOException;
	
	/**
	 * 
	 * @param w1 word 1
	 * @return total number of co-occurrences with any other word.
	 * @throws IOException
	 */
	public double freq(String w1) throws IOException;

	/**
	 * 
	 * @param w1 word 1
	 * @return Returns the unigram sample conditioned on w1.
	 * @throws IOException
	 */
	public UnigramSample conditionSample(String w1) throws IOException;

	/**
	 * 
	 * @return all values of word 1.
	 * @throws IOException 
	 */
	public Iterator<String> conditions() throws IOException;

	/**
	 * Releases what the sample holds. The TreeMap implementation does nothing here, so callers
	 * should still call it in case another implementation needs it.
	 */
	public void close() throws IOException;

}
