/*
 * Jelinek-Mercer interpolation: (1 - lambda) * Pforeground + lambda * Pref. With lambda 0.2, a
 * foreground of 0.05 and a reference of 0.01, it gives 0.042. The foreground is either an MLE
 * model over a sample or any model passed in directly. words and numWords come only from the
 * foreground, not the reference.
 */
package edu.pitt.sis.iris.squirrel.lm.model;

import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.io.IOException;
import java.util.Iterator;

public class JMSmoothedUnigramModel implements UnigramModel {
	private UnigramModel mleModel;
	private UnigramModel referenceModel;
	private double weightSmooth, weightSample;
	
	public JMSmoothedUnigramModel(UnigramSample sample, UnigramModel referenceModel, double lambda) {
		this.mleModel = new MLEUnigramModel(sample);
		this.referenceModel = referenceModel;
		this.weightSmooth = lambda;
		this.weightSample = 1 - lambda;
	}
	
	public JMSmoothedUnigramModel(UnigramModel model, UnigramModel referenceModel, double lambda) {
		this.mleModel = model;
		this.referenceModel = referenceModel;
		this.weightSmooth = lambda;
		this.weightSample = 1 - lambda;
	}
	
	@Override
	public double prob(String word) throws IOException {
		double mle = mleModel.prob(word), ref = referenceModel.prob(word);
		return mle * weightSample + ref * weightSmooth;
	}
	
	@Override
	public Iterator<String> words() throws IOException {
		return mleModel.words();
	}

	@Override
	public int numWords() throws IOException {
		return mleModel.numWords();
	}
}
