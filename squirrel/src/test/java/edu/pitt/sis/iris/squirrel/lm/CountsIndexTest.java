/*
 * Writes unigram and bigram counts through writers built with a second argument of 2, closes them,
 * and reads the stored counts back with the matching readers. Repeated keys must add up in what is
 * read. The unigram test also checks that closing leaves no temporary folder behind.
 */
package edu.pitt.sis.iris.squirrel.lm;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.lm.index.BigramIndexReader;
import edu.pitt.sis.iris.squirrel.lm.index.BigramIndexWriter;
import edu.pitt.sis.iris.squirrel.lm.index.UnigramIndexReader;
import edu.pitt.sis.iris.squirrel.lm.index.UnigramIndexWriter;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Unigram and bigram counts stores, spilled in several parts and merged.
 */
public class CountsIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unigramCountsMergeAcrossParts() throws Exception {
		File dir = new File(tmp.getRoot(), "unigrams");
		UnigramIndexWriter writer = new UnigramIndexWriter(dir, 2);
		String[] words = { "b", "a", "c", "a", "d", "b", "a" };
		for (String word : words)
			writer.collect(word, 1);
		// A count beyond the int range checks that frequencies are longs: c ends at 5,000,000,001
		// and the total at 5,000,000,007, the seven single counts plus this one.
		writer.collect("c", 5_000_000_000L);
		writer.close();
		assertFalse(UnigramIndexWriter.getDirTmp(dir).exists());

		UnigramIndexReader reader = new UnigramIndexReader(dir);
		// a was collected three times; a word never collected reads 0.
		assertEquals(3, reader.wordFreq("a"));
		assertEquals(5_000_000_001L, reader.wordFreq("c"));
		assertEquals(0, reader.wordFreq("z"));
		assertEquals(5_000_000_007L, reader.totalFreq());
		assertEquals(4, reader.numWords());
		// Words come back sorted, whatever the order they were collected in.
		assertEquals(Arrays.asList("a", "b", "c", "d"), LanguageModelTest.list(reader.words()));
		// prob is the word count over the total, 3 / 5,000,000,007.
		assertEquals(3.0 / 5_000_000_007L, reader.prob("a"), 1e-20);
		reader.close();
	}

	@Test
	public void bigramCountsMergeAcrossParts() throws Exception {
		// Runs once with the third constructor flag true and once false, each into its own folder.
		for (boolean individual : new boolean[] { true, false }) {
			File dir = new File(tmp.getRoot(), "bigrams" + individual);
			BigramIndexWriter writer = new BigramIndexWriter(dir, 2, individual);
			writer.collect("x", "a", 1L);
			writer.collect("y", "b", 2L);
			writer.collect("x", "c", 3L);
			writer.collect("x", "a", 4L);
			writer.collect("w", "a", 1L);
			writer.close();

			BigramIndexReader reader = new BigramIndexReader(dir);
			assertEquals(Arrays.asList("w", "x", "y"), LanguageModelTest.list(reader.conditions()));
			// A condition's total sums its pairs: x-a 1 + 4 and x-c 3 give 8.
			assertEquals(8, reader.freq("x"), 0);
			assertEquals(0, reader.freq("z"), 0);
			// An unknown condition gives null rather than an empty sample.
			UnigramSample x = reader.conditionSample("x");
			assertEquals(5, x.freq("a"), 0);
			assertEquals(3, x.freq("c"), 0);
			assertEquals(8, x.length(), 0);
			assertNull(reader.conditionSample("z"));
			// single pairs are looked up only when they were indexed
			assertEquals(individual ? 5 : 0, reader.freq("x", "a"), 0);
			reader.close();
		}
	}
}
