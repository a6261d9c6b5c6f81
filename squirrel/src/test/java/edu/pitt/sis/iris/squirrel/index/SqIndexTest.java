/*
 * Checks the reader over the shared four-document test index: counts, lengths, term frequencies,
 * idf values, docno lookups, per-document samples and smoothed models, plus query-likelihood and
 * BM25 search. Every test reads the inherited index field except the deletion test. That test
 * builds its own index in the temporary folder, closes the builder and only then reopens the
 * folder with a reader.
 */
package edu.pitt.sis.iris.squirrel.index;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.TestIndex;
import edu.pitt.sis.iris.squirrel.analysis.LetterOrDigitAnalyzer;
import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.search.SearchResults;
import edu.pitt.sis.iris.squirrel.search.SqSearchIndex;
import edu.pitt.sis.iris.squirrel.utils.ModelUtils;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.junit.Test;

public class SqIndexTest extends TestIndex {

	@Test
	public void buildReadAndSearch() throws Exception {
		// The fixture holds four documents whose stem fields total 12 tokens; the worked numbers
		// in the other tests rest on these counts.
		assertEquals(4, index.numDocs());
		assertEquals(12, index.corpusLength("stem"), 0);
		// Dirichlet smoothing with 10, capped at 10 results; crime has a document frequency of 2,
		// and exactly D0 and D2 come back, D0 first.
		SearchResults ql = SqSearchIndex.searchQL(index, "stem", ModelUtils.parseToModel(new String[] { "crime" }),
				Smoothing.Dirichlet, 10, 10);
		// getResultDocno below reads docnos, so they are filled in first from the stored docno
		// field.
		ql.setResultsDocno(index, "docno");
		assertArrayEquals(new String[] { "D0", "D2" }, ql.getResultDocno());
		// Docid 3 must top the BM25 list for police and weather.
		SearchResults bm25 = SqSearchIndex.searchBM25(index, "stem", new String[] { "police", "weather" }, 0.75, 1.2, 8, 10);
		assertEquals(3, bm25.getResultDocid()[0]);
	}

	@Test
	public void deletedDocumentsLeaveTheStatistics() throws Exception {
		SqIndexBuilder builder = new SqIndexBuilder(tmp.newFolder("deletes"), new LetterOrDigitAnalyzer());
		Document[] docs = new Document[2];
		for (int ix = 0; ix < 2; ix++) {
			docs[ix] = new Document();
			docs[ix].add(new Field("docno", "N" + ix, Field.Store.YES, Field.Index.NOT_ANALYZED));
			docs[ix].add(new Field("text", "w" + ix + " shared", Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.YES));
		}
		builder.addDocument(Arrays.asList(docs));
		// Both documents hold the word shared; N0 is deleted before close, so the reader must drop
		// its counts: w0 falls to 0 and shared to 1.
		builder.deleteDocument(new Term("docno", "N0"));
		builder.close();
		SqIndexReader reader = new SqIndexReader(new java.io.File(tmp.getRoot(), "deletes"));
		assertEquals(1, reader.numDocs());
		assertEquals(0, reader.termFreqCorpus("text", "w0"), 0);
		assertEquals(1, reader.termFreqCorpus("text", "shared"), 0);
		reader.close();
	}

	@Test
	public void statistics() throws Exception {
		// Document length counts the tokens of the stem field: 3 for D0 and 4 for D3.
		assertEquals(3, index.docLength(0, "stem"), 0);
		assertEquals(4, index.docLength(3, "stem"), 0);
		// Crime occurs 3 times over 2 documents: twice in D0, as the sample test shows, and once
		// in D2.
		assertEquals(3, index.termFreqCorpus("stem", "crime"), 0);
		assertEquals(0, index.termFreqCorpus("stem", "the"), 0);
		assertEquals(2, index.docFreq("stem", "crime"));
		// Sparck Jones idf here is log(N / df), log(4 / 2) for crime; a word absent from the field
		// yields NaN.
		assertEquals(Math.log(4.0 / 2), index.idfSparckJones("stem", "crime"), 1e-12);
		assertTrue(Double.isNaN(index.idfSparckJones("stem", "absent")));
		// The expected log(3.5 / 1.5) fits log((N - df + 0.5) / (df + 0.5)) with N 4 and df 1 for
		// code.
		assertEquals(Math.log(3.5 / 1.5), index.idfBM25("stem", "code"), 1e-12);
		// find maps a docno to its docid, or -1 when no document has it; get reads a stored field
		// back by docid.
		assertEquals(2, index.find("docno", "D2"));
		assertEquals(-1, index.find("docno", "D9"));
		assertEquals("D3", index.get(3, "docno"));
	}

	@Test
	public void documentSamplesAndModels() throws Exception {
		UnigramSample eager = index.getDocSample(0, "stem");
		// The variant with a true flag must give the same count for every word and the same number
		// of words as the default call.
		UnigramSample lazy = index.getDocSample(0, "stem", true);
		assertEquals(2, eager.freq("crime"), 0);
		assertEquals(3, eager.length(), 0);
		for (Iterator<String> words = eager.words(); words.hasNext();) {
			String word = words.next();
			assertEquals(eager.freq(word), lazy.freq(word), 0);
		}
		assertEquals(eager.numWords(), lazy.numWords());
		// P(crime|C) = 3/12
		assertEquals((2 + 4 * 0.25) / (3 + 4), index.getDocModel(0, "stem", Smoothing.Dirichlet, 4).prob("crime"), 1e-12);
		// Jelinek-Mercer with 0.5 mixes half the document MLE 2/3 with half the corpus 0.25,
		// giving 11/24.
		assertEquals(0.5 * 2 / 3 + 0.5 * 0.25, index.getDocModel(0, "stem", Smoothing.JelinekMercer, 0.5).prob("crime"), 1e-12);
		// The corpus model is the plain MLE over the field, 3 / 12.
		assertEquals(0.25, index.getCorpusModel("stem").prob("crime"), 1e-12);
	}
}
