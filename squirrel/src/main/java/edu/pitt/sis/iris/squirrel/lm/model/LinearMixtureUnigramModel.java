/*
 * Mixes several unigram models by weight and exposes the union of their vocabularies. The union is
 * a sorted, de-duplicated set that is built either in the constructor or on the first words or
 * numWords call, then cached. Later changes to a component's vocabulary are therefore not
 * reflected.
 */
package edu.pitt.sis.iris.squirrel.lm.model;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Constructs a new model: P(w) = sum_i(weights[i] * models[i].prob(w)).
 */
public class LinearMixtureUnigramModel implements UnigramModel {
	private UnigramModel[] models;
	private double[] weights;
	private Set<String> words;
	private boolean wordsIteratorCalculated;
	
	/**
	 * Defaults to normalised weights and a vocabulary built lazily.
	 */
	public LinearMixtureUnigramModel(UnigramModel[] models, double[] weights) throws IOException {
		this(models, weights, true);
	}
	
	public LinearMixtureUnigramModel(UnigramModel[] models, double[] weights, boolean normWeights) throws IOException {
		this(models, weights, normWeights, true);
	}
	
	public LinearMixtureUnigramModel(UnigramModel[] models, double[] weights, boolean normWeights, boolean lazyCalculateWordsIterator) throws IOException {
		this.models = models;
		this.weights = weights;
		
		if (normWeights) {
			double norm = 0;
			for (int i = 0; i < weights.length; i++) norm += weights[i];
			// Normalises the caller's array in place, so {1, 3} becomes {0.25, 0.75} and the
			// change is visible outside.
			for (int i = 0; i < weights.length; i++) weights[i] /= norm;
		}
		
		// Building eagerly moves the cost of reading every component vocabulary into the
		// constructor.
		if (!lazyCalculateWordsIterator) {
			words = new TreeSet<String>();
			for (int i = 0; i < models.length; i++) {
				Iterator<String> ws = models[i].words();
				while (ws != null && ws.hasNext())
					words.add(ws.next());
			}
			wordsIteratorCalculated = true;
		}
	}
	
	public void close() {
		
	}
	
	@Override
	public double prob(String word) throws IOException {
		double prob = 0;
		// The weights array must be at least as long as models, since it is indexed by the same i.
		for (int i = 0; i < models.length; i++) {
			Double pb = models[i].prob(word);
			prob = pb == null ? prob : prob + pb * weights[i];
		}
		return prob;
	}
	
	@Override
	public Iterator<String> words() throws IOException {
		// The first call builds and caches the union; later calls iterate the cached set.
		if (!wordsIteratorCalculated) {
			words = new TreeSet<String>();
			for (int i = 0; i < models.length; i++) {
				Iterator<String> ws = models[i].words();
				while (ws != null && ws.hasNext())
					words.add(ws.next());
			}
			wordsIteratorCalculated = true;
		}
		return words.iterator();
	}

	@Override
	public int numWords() throws IOException {
		if (!wordsIteratorCalculated) {
			words = new TreeSet<String>();
			for (int i = 0; i < models.length; i++) {
				Iterator<String> ws = models[i].words();
				while (ws != null && ws.hasNext())
					words.add(ws.next());
			}
			wordsIteratorCalculated = true;
		}
		// Counts distinct words across all components, since the set collapses duplicates.
		return words.size();
	}
}
