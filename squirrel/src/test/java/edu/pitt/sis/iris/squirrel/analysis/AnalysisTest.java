/*
 * Checks the option-configured analyzer end to end, then checks single stemmer rules called
 * directly. It also checks how each option, and the order of the options, changes the tokens. Last
 * come the AnalyzerUtils helpers for tokenizing, building samples and word-level edit distance.
 */
package edu.pitt.sis.iris.squirrel.analysis;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.utils.AnalyzerUtils;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Text analysis: the configurable analyzer, Krovetz stemming and the analyzer helpers.
 */
public class AnalysisTest {

	@Test
	public void kstemAnalysisUsesTheDictionary() throws Exception {
		// Stop words drop "The" and "to", so five of the seven input words reach the stemmer.
		TextAnalyzer analyzer = TextAnalyzer.get("std tk", "kstem", "lc", "indri stop");
		// plural "es", past tense, "ize", a conflation
		assertEquals("class hope weapon age box",
				AnalyzerUtils.analyze("The Classes hoped to weaponize aging boxes", analyzer));
	}

	@Test
	public void stemmerRuleBranches() {
		// special cases
		assertEquals("blather", IndriBugKStemmer.stem("blathered"));
		// The input is in mixed case and the output is lower case, so stem lowercases on its own
		// before any rule is matched.
		assertEquals("south", IndriBugKStemmer.stem("Souther"));
		// "planing" to "plane" is blocked because "plane" is an exception word; "plan" remains
		assertEquals("plan", IndriBugKStemmer.stem("planing"));
		assertEquals("size", IndriBugKStemmer.stem("sizing"));
		// "ation" and "ization" endings
		assertEquals("activate", IndriBugKStemmer.stem("activation"));
		assertEquals("weapon", IndriBugKStemmer.stem("weaponization"));
		assertEquals("nationalize", IndriBugKStemmer.stem("nationalization"));
		// too short, not alphabetic, too long
		assertEquals("is", IndriBugKStemmer.stem("is"));
		// A word that contains a digit comes back only lowercased, with its trailing "s" kept.
		assertEquals("b2bs", IndriBugKStemmer.stem("B2Bs"));
		assertEquals("abcdefghijklmnopqrstuvwxyzes", IndriBugKStemmer.stem("abcdefghijklmnopqrstuvwxyzes"));
	}

	@Test
	public void analyzerOptions() throws Exception {
		// With "no tk", the whole text is one token, space included.
		assertEquals(Arrays.asList("The Storms"), AnalyzerUtils.tokenize("The Storms", TextAnalyzer.get("no tk", "no case")));
		assertEquals(Arrays.asList("the", "storms"), AnalyzerUtils.tokenize("The Storms", TextAnalyzer.get("lc", "std tk")));
		assertEquals(Arrays.asList("The", "Storms"), AnalyzerUtils.tokenize("The Storms", TextAnalyzer.get("std tk")));
		// stop words are removed before stemming, whatever the order of the options
		assertEquals("storm", AnalyzerUtils.analyze("the storms", TextAnalyzer.get("kstem", "indri stop", "lc", "std tk")));
		assertEquals(418, TextAnalysis.ARRAY_STOPWORDS_INDRI.length);
		try {
			TextAnalyzer.get("std tk", "porter");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void analyzerHelpers() throws Exception {
		LetterOrDigitAnalyzer whitespace = new LetterOrDigitAnalyzer();
		// In this case the text is split only at the space, and the comma stays attached to
		// "Hello,".
		assertEquals(Arrays.asList("Hello,", "World"), AnalyzerUtils.tokenize("Hello, World", whitespace));
		assertArrayEquals(new String[] { "a", "b" }, AnalyzerUtils.tokenizeAsArray("a b", whitespace));
		// All-space input gives no tokens, so analyze returns an empty string, while null input
		// makes tokenize return null.
		assertEquals("", AnalyzerUtils.analyze("   ", whitespace));
		assertNull(AnalyzerUtils.tokenize(null, whitespace));

		TreeMapUnigramSample sample = AnalyzerUtils.parseAsUnigramSample("a b a", whitespace);
		assertEquals(2, sample.freq("a"), 0);
		assertEquals(3, sample.length(), 0);

		assertEquals(1, AnalyzerUtils.editDistanceByWords("the cat sat", "the dog sat", whitespace));
		// Turning "a b c" into "b c d" takes one deletion and one insertion, which gives 2.
		assertEquals(2, AnalyzerUtils.editDistanceByWords("a b c", "b c d", whitespace));
		StringBuilder many = new StringBuilder();
		for (int ix = 0; ix < 27; ix++)
			many.append("w").append(ix).append(" ");
		try {
			// A side of 27 words must raise IOException, so the word-level distance has a size
			// limit of at most 27 words.
			AnalyzerUtils.editDistanceByWords(many.toString(), "w0", whitespace);
			fail();
		} catch (IOException e) {
		}
	}
}
