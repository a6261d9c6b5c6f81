/*
 * Tests feature extraction on the four-document index from TestIndex, where docid 3 is "police
 * report weather storm" and the corpus holds 12 words. storm occurs in one document, and crime
 * occurs in two documents and three times in all. The test also round-trips Instance through its
 * two text formats and through update.
 */
package edu.pitt.sis.iris.squirrel.feature;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.TestIndex;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.utils.ModelUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

/**
 * Learning-to-rank features and feature files.
 */
public class FeatureTest extends TestIndex {

	@Test
	public void featuresOfADocumentForAQuery() throws Exception {
		UnigramSample doc = index.getDocSample(3, "stem"); // police report weather storm
		UnigramSample q = ModelUtils.parseToSample(new String[] { "storm", "crime" });
		// idf log((4 - 1 + 0.5) / (1 + 0.5)); length 4 against the average 12 / 4 = 3
		double tfd = 2.2 * 1 / (1 + 1.2 * (1 - 0.75 + 0.75 * 4 / 3.0));
		assertEquals(Math.log(3.5 / 1.5) * tfd, FeatureExtractor.bm25(index, "stem", doc, ModelUtils.parseToSample(
				new String[] { "storm" }), 1.2, 8, 0.75), 1e-12);

		// query words in order crime, storm: tf 0 and 1
		assertArrayEquals(new double[] { 1, 0, 1, 0.5, 0.5 }, FeatureExtractor.TF(doc, q), 1e-12);
		// Each tf is divided by the document length 4, so storm gives 0.25.
		assertArrayEquals(new double[] { 0.25, 0, 0.25, 0.125, 0.03125 }, FeatureExtractor.normTF(doc, q), 1e-12);
		assertArrayEquals(new double[] { 1, 0.5 }, FeatureExtractor.num_covered_terms(doc, q), 1e-12);
		// A null document gives zero for every entry.
		assertArrayEquals(new double[] { 0, 0, 0, 0, 0 }, FeatureExtractor.TF(null, q), 0);
		// crime's idf is log((4 - 2 + 0.5) / (2 + 0.5)) = 0, so only storm adds to sumTFIDF.
		double idfCrime = Math.log(2.5 / 2.5), idfStorm = Math.log(3.5 / 1.5);
		assertEquals(idfCrime + idfStorm, FeatureExtractor.IDF(index, "stem", q)[0], 1e-12);
		assertEquals(idfStorm, FeatureExtractor.sumTFIDF(index, "stem", doc, q)[0], 1e-12);
		assertEquals(4, FeatureExtractor.docLength(doc), 0);
		// Dirichlet smoothing with mu 4: crime gives (0 + 4 * 3/12) / 8 = 1/8 and storm gives (1 +
		// 4 * 1/12) / 8 = 1/6.
		assertEquals(Math.log(1.0 / 8) + Math.log(1.0 / 6), FeatureExtractor.log_ql_dir(index, "stem", doc, q, 4), 1e-12);
		assertEquals(Math.log(0.5 * 3 / 12) + Math.log(0.5 / 4 + 0.5 / 12),
				FeatureExtractor.log_ql_jm(index, "stem", doc, q, 0.5), 1e-12);
		// With no document, each word falls back to its corpus probability, 3/12 for crime and
		// 1/12 for storm.
		assertEquals(Math.log(3.0 / 12) + Math.log(1.0 / 12), FeatureExtractor.log_ql_dir(index, "stem", null, q, 4), 1e-12);
	}

	private static Instance instance(String qid, int docid, int rating, double... values) {
		Instance instance = new Instance(qid, "D" + docid, docid, rating);
		for (int fid = 1; fid <= values.length; fid++)
			instance.features.put(fid, new Instance.Feature("f" + fid, fid, values[fid - 1]));
		return instance;
	}

	@Test
	public void featureFilesReadBackWhatIsWritten() throws Exception {
		Instance written = instance("q1", 7, 2, 0.5, 1.25);
		Map<String, Map<Integer, Instance>> read = Instance.parse(new BufferedReader(new StringReader(written.toString())));
		Instance back = read.get("q1").get(7);
		assertEquals("D7", back.docno);
		assertEquals(2, back.rating);
		assertEquals("f2", back.features.get(2).label);
		assertEquals(1.25, back.features.get(2).value, 0);

		// A LETOR line holds the rating, "qid:" and fid:value pairs to six decimals, then "#", the
		// docid and the docno.
		assertEquals("2 qid:q1 1:0.500000 2:1.250000 # 7 D7", written.toStringLetorFormat());
		Instance letor = Instance.parseLetor(new BufferedReader(new StringReader(written.toStringLetorFormat())))
				.get("q1").get(7);
		assertEquals("D7", letor.docno);
		assertEquals(0.5, letor.features.get(1).value, 0);

		try {
			// This tab-separated line must be rejected with IOException.
			Instance.update(read, "q1\tD7\t7\t2\tf1");
			fail();
		} catch (java.io.IOException e) {
		}
	}

	@Test
	public void updateMergesOnlyMatchingInstances() {
		Instance base = instance("q1", 7, 2, 0.5);
		base.update(instance("q1", 7, 1, 0.9, 3.0));
		// a conflict keeps this instance's rating and values, and only adds the missing feature
		assertEquals(2, base.rating);
		assertEquals(0.5, base.features.get(1).value, 0);
		assertEquals(3.0, base.features.get(2).value, 0);
		base.update(instance("q2", 7, 2, 0, 0, 4.0));
		base.update(instance("q1", 8, 2, 0, 0, 4.0));
		assertFalse(base.features.containsKey(3));
		// A null qid still matches docid 7, so feature 3 is added, whereas the other qid and the
		// other docid above added nothing.
		base.update(instance(null, 7, 2, 0.5, 3.0, 4.0));
		assertEquals(4.0, base.features.get(3).value, 0);
	}
}
