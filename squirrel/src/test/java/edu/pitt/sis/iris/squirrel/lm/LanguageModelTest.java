/*
 * Exercises in-memory unigram and bigram samples and the unigram models built on them, checking
 * counts, lengths, word order and probabilities against small hand-worked cases. sample() builds
 * the shared fixture from mixed collect calls, and list() drains an iterator so word order can be
 * compared. The model test stacks these pieces: MLE models over samples, then smoothed and mixed
 * models over those, then sorted views over the mixture.
 */
package edu.pitt.sis.iris.squirrel.lm;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.lm.model.DirSmoothedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.JMSmoothedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.LinearMixtureUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.MLEUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.SortedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.BufferedUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.CollectableBigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.FilteredUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.SortedArrayUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapBigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Unigram and bigram samples and the models built on them.
 */
public class LanguageModelTest {

	/**
	 * Copies the words into a list in iteration order; CountsIndexTest uses it too.
	 */
	static List<String> list(Iterator<String> words) {
		List<String> list = new ArrayList<String>();
		while (words.hasNext())
			list.add(words.next());
		return list;
	}

	/** a 2, b 3, c 5; length 10 */
	static TreeMapUnigramSample sample() throws Exception {
		TreeMapUnigramSample sample = new TreeMapUnigramSample();
		sample.collectSample("c", "b", "a", "c", "b");
		// After the first call the counts are c 2, b 2, a 1; this and the next two calls raise a
		// to 2, b to 3 and c to 5.
		sample.collectFreq("a", 1);
		sample.collectSample(Arrays.asList("b", "c"), 1);
		sample.collectFreq("c", 2);
		// The no-argument setLength comes after all counts, and length() then reads their sum, 10.
		sample.setLength();
		return sample;
	}

	@Test
	public void unigramSamples() throws Exception {
		TreeMapUnigramSample sample = sample();
		assertEquals(10, sample.length(), 0);
		assertEquals(Arrays.asList("a", "b", "c"), list(sample.words()));
		assertEquals(10, sample.setLength(4), 0);
		assertEquals(0, sample.freq("z"), 0);

		// The null word with count 0 is left out; the other words come back sorted though given
		// unsorted, and the last argument gives the length 10.
		SortedArrayUnigramSample array = new SortedArrayUnigramSample(new String[] { "c", "a", null, "b" },
				new int[] { 5, 2, 0, 3 }, 10);
		assertEquals(Arrays.asList("a", "b", "c"), list(array.words()));
		assertEquals(3, array.numWords());
		assertEquals(5, array.freq("c"), 0);
		assertEquals(0, array.freq("bb"), 0);
		assertEquals(10, array.length(), 0);

		// With 1, words() yields only a, yet freq still answers b from the wrapped sample and
		// numWords stays 3.
		BufferedUnigramSample buffered = new BufferedUnigramSample(array, 1);
		assertEquals(2, buffered.freq("a"), 0);
		assertEquals(3, buffered.freq("b"), 0);
		assertEquals(Arrays.asList("a"), list(buffered.words()));
		assertEquals(10, buffered.length(), 0);
		assertEquals(3, buffered.numWords());

		// The filter words are b, b again, and z, which the sample lacks; dropping b leaves a and
		// c, length 10 - 3 = 7.
		FilteredUnigramSample filtered = new FilteredUnigramSample(array, "b", "b", "z");
		assertEquals(Arrays.asList("a", "c"), list(filtered.words()));
		assertEquals(0, filtered.freq("b"), 0);
		assertEquals(7, filtered.length(), 0);
		assertEquals(2, filtered.numWords());
		// Adding b returns false, since b is already a filter word.
		assertFalse(filtered.addFilterWord("b"));
		assertEquals(Arrays.asList("c"), list(new FilteredUnigramSample(array, "a", "b").words()));
	}

	@Test
	public void bigramSamples() throws Exception {
		TreeMapBigramSample bigrams = new TreeMapBigramSample();
		bigrams.collect("y", "a", 2);
		// Collecting the whole sample under x and then x-a 1 adds up: x-a is 2 + 1 = 3 and the x
		// total 10 + 1 = 11.
		bigrams.collect("x", sample());
		bigrams.collect("x", "a", 1);
		assertEquals(Arrays.asList("x", "y"), list(bigrams.conditions()));
		assertEquals(3, bigrams.freq("x", "a"), 0);
		assertEquals(11, bigrams.freq("x"), 0);
		assertEquals(0, bigrams.freq("z"), 0);
		assertNull(bigrams.conditionSample("z"));

		CollectableBigramSample pairs = new CollectableBigramSample();
		pairs.collect("a", "b", 2);
		pairs.collect("b", "a", 1);
		CollectableBigramSample more = new CollectableBigramSample();
		more.collect("a", "b", 4);
		pairs.collect(more);
		pairs.setLength();
		assertEquals(5, pairs.length(), 0);
		assertEquals(4, pairs.freq("a", "b", true), 0);
		assertEquals(5, pairs.freq("b", "a", false), 0);
		assertEquals(0, pairs.freq("a", "z", true), 0);
	}

	@Test
	public void unigramModels() throws Exception {
		TreeMapUnigramSample sample = sample();
		UnigramModel mle = new MLEUnigramModel(sample);
		TreeMapUnigramSample reference = new TreeMapUnigramSample();
		reference.collectSample("a", "d");
		reference.setLength();
		UnigramModel corpus = new MLEUnigramModel(reference);
		// The MLE of b is 3 / 10; the reference sample a, d gives each word 0.5.
		assertEquals(0.3, mle.prob("b"), 1e-12);
		// Dirichlet with mu 10 for a gives (2 + 5) / 20 = 0.35; with mu 0 and a null corpus it
		// reduces to the MLE, c 5 / 10.
		assertEquals((2 + 10 * 0.5) / (10 + 10), new DirSmoothedUnigramModel(sample, corpus, 10).prob("a"), 1e-12);
		assertEquals(0.5, new DirSmoothedUnigramModel(sample, null, 0).prob("c"), 1e-12);
		// Jelinek-Mercer with 0.2 is 0.8 times the MLE plus 0.2 times the corpus; d, absent from
		// the sample, keeps only 0.2 * 0.5.
		assertEquals(0.8 * 0.2 + 0.2 * 0.5, new JMSmoothedUnigramModel(sample, corpus, 0.2).prob("a"), 1e-12);
		assertEquals(0.2 * 0.5, new JMSmoothedUnigramModel(mle, corpus, 0.2).prob("d"), 1e-12);

		double[] weights = { 2, 6 };
		// Weights 2 and 6 are normalised in the caller's array to 0.25 and 0.75; a gets 0.25 * 0.2
		// + 0.75 * 0.5 = 0.425.
		LinearMixtureUnigramModel mixture = new LinearMixtureUnigramModel(new UnigramModel[] { mle, corpus }, weights);
		assertEquals(0.25, weights[0], 0);
		assertEquals(0.25 * 0.2 + 0.75 * 0.5, mixture.prob("a"), 1e-12);
		// The mixture's words are the sorted union of both models.
		assertEquals(Arrays.asList("a", "b", "c", "d"), list(mixture.words()));
		assertEquals(4, new LinearMixtureUnigramModel(new UnigramModel[] { mle, corpus }, new double[] { 1, 1 }, false,
				false).numWords());

		// Sorted by descending probability: a 0.425, d 0.375, c 0.125, b 0.075.
		SortedUnigramModel sorted = new SortedUnigramModel(mixture);
		assertEquals(Arrays.asList("a", "d", "c", "b"), list(sorted.words()));
		// toString(2) prints the top two as word, tab, probability lines.
		assertEquals("a\t" + mixture.prob("a") + "\nd\t0.375\n", sorted.toString(2));
		// Equal probabilities fall back to word order, so x comes before y.
		UnigramSample tie = new SortedArrayUnigramSample(new String[] { "y", "x" }, new int[] { 1, 1 }, 2);
		assertEquals(Arrays.asList("x", "y"), list(new SortedUnigramModel(new MLEUnigramModel(tie)).words()));
	}
}
