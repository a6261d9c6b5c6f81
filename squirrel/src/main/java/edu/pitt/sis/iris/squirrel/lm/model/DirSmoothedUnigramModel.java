/*
 * Dirichlet-smoothed estimate (tf + miu * Pref(w)) / (len + miu). With tf 3, len 100, miu 1000 and
 * Pref 0.001, it gives 4 / 1100 ≈ 0.0036. Vocabulary and word count come from the sample alone.
 */
package edu.pitt.sis.iris.squirrel.lm.model;

import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.io.IOException;
import java.util.Iterator;

public class DirSmoothedUnigramModel implements UnigramModel {
	private UnigramSample sample;
	private UnigramModel referenceModel;
	private double miu;
	
	public DirSmoothedUnigramModel(UnigramSample sample, UnigramModel referenceModel, double miu) {
		this.sample = sample;
		this.referenceModel = referenceModel;
		this.miu = miu;
	}
	
	@Override
	public double prob(String word) throws IOException {
		double tf = sample.freq(word);
		double len = sample.length();
		// When miu is 0, the reference model is not queried and the result reduces to tf / len.
		double pbc = miu == 0 ? 0 : referenceModel.prob(word);
		
		double tf_smoothed = tf + pbc * miu;
		double len_smoothed = len + miu;
		// Returning early avoids 0 / 0 when both len and miu are zero.
		if (tf_smoothed == 0) return 0;
		return tf_smoothed / len_smoothed;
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
