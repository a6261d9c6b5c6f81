package edu.pitt.sis.iris.squirrel.lm.model;

import java.io.IOException;
import java.util.Iterator;

/**
 * A unigram distribution over a vocabulary. The smoothed and mixture models wrap other instances
 * and combine their prob values.
 */
public interface UnigramModel {
	/**
	 * Return probability of a specific word, P(word).
	 *  
	 * @param word
	 * @return probability of this word
	 * @throws IOException
	 */
	double prob(String word) throws IOException;
	
	/** 
	 * Return total number of words of this model. 
	 * 
	 * @return number of words
	 * @throws IOException
	 */
	int numWords() throws IOException;
	
	/** 
	 * Return an iterator of words. 
	 * 
	 * @return iterator of words
	 * @throws IOException
	 */
	Iterator<String> words() throws IOException;
}
