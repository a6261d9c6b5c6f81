/*
 * Exercises ModelUtils on a ten-word sample with counts a 2, b 3 and c 5. It covers reading and
 * writing samples and models as text and binary, trimming and interpolating models, similarity
 * measures, and factoring a noise or background model out of samples. Each test builds its inputs
 * fresh from sample() or parseToModel, so no state passes between tests. The file test writes only
 * under the temporary folder.
 */
package edu.pitt.sis.iris.squirrel.utils;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.analysis.LetterOrDigitAnalyzer;
import edu.pitt.sis.iris.squirrel.lm.model.MLEUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.SortedArrayUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapBigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Model utilities and the factor-out models of the two-query program.
 */
public class ModelUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a 2, b 3, c 5 */
	private static TreeMapUnigramSample sample() throws IOException {
		// Counting the text gives c 5, b 3 and a 2 over 10 words, and every probability below
		// derives from these, such as c at 5/10 = 0.5.
		return (TreeMapUnigramSample) ModelUtils.parseToSample("c b a c b a b c c c", new LetterOrDigitAnalyzer());
	}

	@Test
	public void writeThenReadSamplesAndModels() throws Exception {
		File f = tmp.newFile("sample.txt");
		ModelUtils.writeSample(f, sample());
		for (Class<? extends UnigramSample> storage : Arrays.asList(TreeMapUnigramSample.class,
				SortedArrayUnigramSample.class)) {
			// Both storage classes must read the same file back with b at 3 and the total length
			// at 10.
			UnigramSample read = ModelUtils.readSample(storage, f, false);
			assertEquals(3, read.freq("b"), 0);
			assertEquals(10, read.length(), 0);
			// With normalizing on, c comes out at 5/10 = 0.5.
			assertEquals(0.5, ModelUtils.readModel(storage, f.getPath(), true).prob("c"), 1e-12);
		}
		// a sample header says length 20: without normalizing the probabilities keep it
		String text = "3\t20\na\t2\nb\t3\n";
		// Unnormalized, a keeps its count 2 over the header length 20, which gives 0.1.
		assertEquals(0.1, ModelUtils.readModel(TreeMapUnigramSample.class, new StringReader(text), false).prob("a"), 1e-12);
		// Normalized, a gets 2 over the listed counts 2 + 3 = 5, which gives 0.4, so the header
		// length no longer matters.
		assertEquals(0.4, ModelUtils.readModel(SortedArrayUnigramSample.class, new StringReader(text), true).prob("a"), 1e-12);

		StringWriter model = new StringWriter();
		ModelUtils.writeModel(model, new MLEUnigramModel(sample()));
		// A model is written as a count line, then one line per word with a tab before its
		// probability, in key order.
		assertEquals("3\na\t0.2\nb\t0.3\nc\t0.5\n", model.toString());
		// Read back through the sample reader, the written probabilities sum to 1, so b stays at
		// 0.3.
		assertEquals(0.3, ModelUtils.readModel(TreeMapUnigramSample.class, new StringReader(model.toString()), false)
				.prob("b"), 1e-12);
		try {
			// Asking for the UnigramSample type itself as storage must end in an IOException.
			ModelUtils.readSample(UnigramSample.class, new StringReader(text), false);
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void binaryOutputOfUnigramAndBigramSamples() throws Exception {
		TreeMapBigramSample bigrams = new TreeMapBigramSample();
		// Context x gets the whole sample, 3 words totalling 10, and context y gets the single
		// word a with count 4.
		bigrams.collect("x", sample());
		bigrams.collect("y", "a", 4);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ModelUtils.outputBigramSample(bytes, bigrams);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The binary layout is a context count, then for each context its name, its word count and
		// its total, then each word with its frequency.
		assertEquals(2, in.readInt());
		assertEquals("x", in.readUTF());
		assertEquals(3, in.readInt());
		assertEquals(10, in.readDouble(), 0);
		assertEquals("a", in.readUTF());
		assertEquals(2, in.readDouble(), 0);
		// Skips b and c of context x, each an 11-byte entry: a two-byte UTF length, one character
		// byte and an eight-byte double.
		in.skipBytes(2 * (2 + 1 + 8));
		assertEquals("y", in.readUTF());
		assertEquals(1, in.readInt());
		assertEquals(4, in.readDouble(), 0);
		assertEquals("a", in.readUTF());
		assertEquals(4, in.readDouble(), 0);
		// Nothing follows the last context.
		assertEquals(-1, in.read());

		ByteArrayOutputStream unigram = new ByteArrayOutputStream();
		ModelUtils.outputUnigramSample(unigram, sample());
		// A unigram sample is a 4-byte word count and an 8-byte total, then three 11-byte entries,
		// 45 bytes in all.
		assertEquals(4 + 8 + 3 * (2 + 1 + 8), unigram.size());
	}

	@Test
	public void dumpFilterAndInterpolate() throws Exception {
		UnigramModel model = new MLEUnigramModel(sample());
		// Keeps the two most probable words, c at 0.5 and b at 0.3.
		Map<String, Double> top = ModelUtils.dumpModel(model, 2);
		assertEquals(2, top.size());
		assertEquals(0.5, top.get("c"), 0);
		// With a cut of 0.25 the map gets b and c, and the return value is their mass, 0.3 + 0.5 =
		// 0.8.
		assertEquals(0.8, ModelUtils.dumpModel(model, top = new java.util.TreeMap<String, Double>(), 0.25), 1e-12);
		assertEquals(Arrays.asList("b", "c"), Arrays.asList(top.keySet().toArray()));

		// The top two are renormalized, so c becomes 0.5/0.8 = 0.625.
		assertEquals(0.5 / 0.8, ModelUtils.filterModel(model, 2, true).prob("c"), 1e-12);
		assertEquals(0.5, ModelUtils.filterModel(model, 0.25, false).prob("c"), 1e-12);
		// a, at 0.2, falls below the cut and drops to zero.
		assertEquals(0, ModelUtils.filterModel(model, 0.25, false).prob("a"), 0);
		// Keeping only the top word and renormalizing leaves c with all the mass.
		assertEquals(1.0, ModelUtils.filter(model, 1, true).prob("c"), 1e-12);
		// A cut equal to b's probability still keeps b.
		assertEquals(0.3, ModelUtils.filter(model, 0.3, false).prob("b"), 1e-12);

		// The trailing x is left out of the parsed model, so a and d get 0.5 each, as the asserts
		// below show.
		UnigramModel other = ModelUtils.parseToModel(new String[] { "a", "d", "x" }, "x");
		UnigramModel mixed = ModelUtils.interpolate(new UnigramModel[] { model, other }, new double[] { 0.5, 0.5 }, false);
		assertEquals(0.5 * 0.2 + 0.5 * 0.5, mixed.prob("a"), 1e-12);
		// d is missing from model, so it gets only half of other's 0.5.
		assertEquals(0.25, mixed.prob("d"), 1e-12);
		assertEquals(0, mixed.prob("x"), 0);
		UnigramModel onVocabulary = ModelUtils.interpolate(new UnigramModel[] { model, other }, new double[] { 0.5, 0.5 },
				Arrays.asList("a", "z").iterator(), true);
		// Restricted to the vocabulary a and z and renormalized, a is the only word with mass, so
		// it gets 1.
		assertEquals(1.0, onVocabulary.prob("a"), 1e-12);
	}

	@Test
	public void similaritiesAndFactorOut() throws Exception {
		UnigramModel model = new MLEUnigramModel(sample());
		UnigramModel other = ModelUtils.parseToModel(new String[] { "a", "b" });
		// The dot product is 0.1 + 0.15, taken over the norms: model's squares sum to 0.04 + 0.09
		// + 0.25 = 0.38 and other's to 0.5.
		assertEquals((0.2 * 0.5 + 0.3 * 0.5) / Math.sqrt(0.38 * 0.5),
				ModelUtils.cosine(Arrays.asList("a", "b", "c").iterator(), model, other), 1e-12);
		// A vocabulary that neither model covers gives 0 rather than NaN.
		assertEquals(0, ModelUtils.cosine(Arrays.asList("z").iterator(), model, other), 0);
		// The sum runs over other's words a and b, each at 0.5.
		assertEquals(0.5 * Math.log(0.5 / 0.2) + 0.5 * Math.log(0.5 / 0.3), ModelUtils.kld(other, model), 1e-12);
		// The result is the product of the word probabilities, with a once and b twice.
		assertEquals(0.2 * 0.3 * 0.3, ModelUtils.prob(model, new String[] { "a", "b", "b" }), 1e-12);

		// a word the noise explains well loses mass to the others
		UnigramModel noise = ModelUtils.parseToModel(new String[] { "c", "c", "c", "a" });
		// noise gives c 0.75 and a 0.25.
		UnigramModel topic = ModelUtils.factorOut(sample(), noise, 0.5);
		assertTrue(topic.prob("c") < 0.5);
		assertTrue(topic.prob("b") > 0.3);
		// The topic model still sums to 1 over the three words.
		assertEquals(1.0, topic.prob("a") + topic.prob("b") + topic.prob("c"), 1e-9);
		// A noise weight of 0 leaves the plain estimate, with c at 0.5.
		assertEquals(0.5, ModelUtils.factorOut(sample(), noise, 0).prob("c"), 1e-12);

		// two samples share "s"; each keeps its own word
		UnigramSample s1 = ModelUtils.parseToSample(new String[] { "s", "s", "x", "n" });
		UnigramSample s2 = ModelUtils.parseToSample(new String[] { "s", "s", "y", "n" });
		UnigramModel background = ModelUtils.parseToModel(new String[] { "n", "n", "s", "x", "y" });
		// Returns one model per sample and a third for what the samples share: x and y each occur
		// in one sample, while s occurs twice in both.
		UnigramModel[] models = ModelUtils.factorOut(s1, s2, background, 0.3, 0.5, 50);
		assertTrue(models[0].prob("x") > models[0].prob("s"));
		assertTrue(models[1].prob("y") > models[1].prob("s"));
		assertTrue(models[2].prob("s") > models[2].prob("x"));
		// y never occurs in s1, so its model gives y no mass.
		assertEquals(0, models[0].prob("y"), 0);
	}
}
