/*
 * Maximum-likelihood estimate freq(w) / length of the sample, for example 3 / 100 = 0.03. An
 * unseen word returns 0 before dividing, so an empty sample yields 0 rather than NaN.
 */
package edu.pitt.sis.iris.squirrel.lm.model;

import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.io.IOException;
import java.util.Iterator;

public class MLEUnigramModel implements UnigramModel {
	private UnigramSample sample;
	
	public MLEUnigramModel(UnigramSample sample) {
		this.sample = sample;
	}
		
	@Override
	public double prob(String word) throws IOException {
		double prob = sample.freq(word);
		if (prob == 0) return 0;
		prob = prob / sample.length();
		return prob;
	}
	
	@Override
	public Iterator<String> words() throws IOException {
		return sample.words();
	}

	@Override
	public int numWords() throws IOException {
		return sample.numWords();
	}
}
