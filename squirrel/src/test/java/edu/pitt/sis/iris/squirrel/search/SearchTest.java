/*
 * Checks query-likelihood and BM25 search and feedback query models against hand-worked numbers
 * from the shared index. Crime occurs twice in D0 (3 tokens) and once in D2 (2 tokens), out of 12
 * tokens in all. Coverage spans single searches, grids over several models and smoothing values,
 * and reranking of given docid lists. It then checks relevance models RM1 and RM3 and the simple
 * mixture model, comparing a threaded RM1 with the single-threaded one. Two tests build their own
 * small index, and the threaded tests carry a timeout so they fail instead of hanging.
 */
package edu.pitt.sis.iris.squirrel.search;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.TestIndex;
import edu.pitt.sis.iris.squirrel.analysis.LetterOrDigitAnalyzer;
import edu.pitt.sis.iris.squirrel.index.SqIndexBuilder;
import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.utils.ModelUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.junit.Test;

/**
 * Query-likelihood and BM25 search and feedback query models on the test index.
 */
public class SearchTest extends TestIndex {

	/**
	 * Turns query words into the unigram model that the search methods take.
	 */
	private static UnigramModel query(String... words) throws Exception {
		return ModelUtils.parseToModel(words);
	}

	@Test
	public void searchQLScoresByDirichletLikelihood() throws Exception {
		SearchResults results = SqSearchIndex.searchQL(index, "stem", query("crime"), Smoothing.Dirichlet, 4, 10);
		SearchResult top = results.getResults()[0];
		assertEquals(0, top.docid());
		// The score is the log of the smoothed probability: (2 + 4 * 3/12) / (3 + 4) = 3/7 for D0.
		assertEquals(Math.log((2 + 4 * 3.0 / 12) / (3 + 4)), top.score(), 1e-12);
	}

	@Test
	public void searchQLCellsAgreeWithSingleSearches() throws Exception {
		UnigramModel[] models = { query("crime"), query("genetic", "police") };
		double[] mus = { 2, 100 };
		// One result list per model and mu, indexed [model][mu].
		SearchResults[][] cells = SqSearchIndex.searchQL(index, "stem", models, Smoothing.Dirichlet, mus, 10);
		// a cell also scores the documents that only another model's words reach, below the others
		for (int m = 0; m < models.length; m++)
			for (int p = 0; p < mus.length; p++) {
				SearchResult[] single = SqSearchIndex.searchQL(index, "stem", models[m], Smoothing.Dirichlet, mus[p], 10)
						.getResults();
				// Arrays.copyOf trims the cell to the single search's length before the
				// comparison.
				assertArrayEquals(single, Arrays.copyOf(cells[m][p].getResults(), single.length));
			}
		// Jelinek-Mercer with 0.5 and a cap of 1 must return exactly one result.
		SearchResults jm = SqSearchIndex.searchQL(index, "stem", models[1], Smoothing.JelinekMercer, 0.5, 1);
		assertEquals(1, jm.size());
	}

	@Test
	public void queryWordAbsentFromCorpusSinksEveryDocument() throws Exception {
		SearchResults results = SqSearchIndex.searchQL(index, "stem", query("crime", "absent"), Smoothing.Dirichlet, 4, 10);
		// The top document scores -Double.MAX_VALUE even though it holds crime, since absent has
		// no corpus count.
		assertEquals(-Double.MAX_VALUE, results.getResults()[0].score(), 0);
		SearchResults bm25 = SqSearchIndex.searchBM25(index, "stem", new String[] { "absent" }, 0.75, 1.2, 8, 10);
		// BM25 returns nothing when no query word is in the index.
		assertEquals(0, bm25.size());
	}

	@Test
	public void rankQLScoresOnlyTheGivenDocuments() throws Exception {
		SearchResults ranked = SqSearchIndex.rankQL(index, "stem", new int[] { 1, 3, 2 }, query("genetic"),
				Smoothing.Dirichlet, 4, 10);
		// Only docids 1, 3 and 2 are scored, then reordered by score; 2 holds genetic and ranks
		// first.
		assertArrayEquals(new int[] { 2, 1, 3 }, ranked.getResultDocid());
		SearchResults searched = SqSearchIndex.searchQL(index, "stem", query("genetic"), Smoothing.Dirichlet, 4, 10);
		// D2 scores the same whether reranked or found by a full search.
		assertEquals(searched.getResults()[0].score(), ranked.getResults()[0].score(), 1e-12);
		List<int[]> groups = Arrays.asList(new int[] { 0 }, new int[] { 1, 3 });
		// Indexed [group][model][mu]; each group is ranked on its own, so group 1 holds only 1 and
		// 3.
		SearchResults[][][] grouped = SqSearchIndex.rankQL(index, "stem", groups, new UnigramModel[] { query("genetic") },
				Smoothing.Dirichlet, new double[] { 4 }, 10);
		assertArrayEquals(new int[] { 0 }, grouped[0][0][0].getResultDocid());
		assertArrayEquals(new int[] { 1, 3 }, grouped[1][0][0].getResultDocid());
	}

	@Test
	public void relevanceModelFromResultsAndFromDocuments() throws Exception {
		SearchResults results = SqSearchIndex.searchQL(index, "stem", query("crime"), Smoothing.Dirichlet, 4, 10);
		// Feedback from the crime search with mu 0, so each document's model is its plain MLE.
		UnigramModel rm1 = QueryModel.estimateRM1(index, "stem", results, 2, Smoothing.Dirichlet, 0);
		// feedback docs D0 (score s0) and D2 (s2): P(w|R) ~ sum_d e^s_d * tf(w,d)/|d|
		double w0 = Math.exp(results.getResults()[0].score()), w2 = Math.exp(results.getResults()[1].score());
		// D0 has crime 2 and police 1 of 3 tokens; D2 has crime 1 and genetic 1 of 2 tokens; storm
		// is in neither, so it gets 0.
		double crime = w0 * 2 / 3 + w2 * 1 / 2, police = w0 / 3, genetic = w2 / 2;
		assertEquals(crime / (crime + police + genetic), rm1.prob("crime"), 1e-12);
		assertEquals(0, rm1.prob("storm"), 0);

		int[] docs = { 0, 2 };
		double[] weights = { w0, w2 };
		// The same feedback given as docids with explicit weights must give the same model.
		UnigramModel explicit = QueryModel.estimateRM1(index, "stem", docs, weights, Smoothing.Dirichlet, 0);
		assertEquals(rm1.prob("police"), explicit.prob("police"), 1e-12);
		// This form takes the query and its smoothing in place of weights and must agree on crime.
		UnigramModel ranked = QueryModel.estimateRM1(index, "stem", docs, query("crime"), Smoothing.Dirichlet, 4,
				Smoothing.Dirichlet, new double[] { 0 })[0];
		assertEquals(rm1.prob("crime"), ranked.prob("crime"), 1e-12);
		// Passing null and a last argument of 2 selects the threaded form, which must match the
		// single-threaded one for each docid list; results are indexed [list][mu].
		UnigramModel[][] threaded = QueryModel.estimateRM1(index, "stem", Arrays.asList(docs, new int[] { 3 }), null,
				Arrays.asList(weights, new double[] { 1 }), Smoothing.Dirichlet, new double[] { 0, 5 }, 2);
		UnigramModel[][] single = QueryModel.estimateRM1(index, "stem", Arrays.asList(docs, new int[] { 3 }),
				Arrays.asList(weights, new double[] { 1 }), Smoothing.Dirichlet, new double[] { 0, 5 });
		for (int ix = 0; ix < 2; ix++)
			for (String word : new String[] { "crime", "police", "storm", "genetic" })
				assertEquals(single[ix][1].prob(word), threaded[ix][1].prob(word), 1e-12);
		// smoothing with mu 5 mixes in the corpus probability: P(crime|D3) = (0 + 5 * 3/12) / (4 + 5)
		double[] mus = { 5 };
		UnigramModel smoothed = QueryModel.estimateRM1(index, "stem", new int[] { 3 }, new double[] { 1 },
				Smoothing.Dirichlet, mus)[0];
		// D3 has police and three other words once each over 4 tokens; crime is not in D3 and
		// stays 0, so only D3's own words enter the model.
		double police3 = (1 + 5 * 2.0 / 12) / 9, other3 = (1 + 5 * 1.0 / 12) / 9;
		assertEquals(police3 / (police3 + 3 * other3), smoothed.prob("police"), 1e-12);
		assertEquals(0, smoothed.prob("crime"), 0);

		UnigramModel rm3 = QueryModel.getRM3(query("crime"), rm1, 0.7);
		// RM3 gives 0.7 to the query model and 0.3 to RM1, so police, not in the query, keeps only
		// 0.3 of its RM1 mass.
		assertEquals(0.7 + 0.3 * rm1.prob("crime"), rm3.prob("crime"), 1e-12);
		assertEquals(0.3 * rm1.prob("police"), rm3.prob("police"), 1e-12);
	}

	@Test(timeout = 10000)
	public void threadedRelevanceModelSkipsADocumentWithoutText() throws Exception {
		File dir = tmp.newFolder("notext");
		SqIndexBuilder builder = new SqIndexBuilder(dir, new LetterOrDigitAnalyzer());
		for (String text : new String[] { "crime gang crime", null, "gang police" }) {
			Document doc = new Document();
			doc.add(new Field("docno", "N", Field.Store.YES, Field.Index.NOT_ANALYZED));
			// The second document gets only a docno and no text field; all three share the docno
			// N.
			if (text != null) doc.add(new Field("text", text, Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.YES));
			builder.addDocument(doc);
		}
		builder.close();
		SqIndexReader reader = new SqIndexReader(dir);
		List<int[]> docs = Arrays.asList(new int[] { 0, 1, 2 });
		List<double[]> weights = Arrays.asList(new double[] { 0.5, 0.3, 0.2 });
		double[] mus = { 0, 2 };
		// The threaded run over docids 0 to 2 must skip the text-less document and agree with the
		// single-threaded run under mu 2.
		UnigramModel[][] threaded = QueryModel.estimateRM1(reader, "text", docs, null, weights, Smoothing.Dirichlet, mus, 2);
		UnigramModel[][] single = QueryModel.estimateRM1(reader, "text", docs, weights, Smoothing.Dirichlet, mus);
		for (String word : new String[] { "crime", "gang", "police" })
			assertEquals(single[0][1].prob(word), threaded[0][1].prob(word), 1e-12);
		reader.close();
	}

	@Test(timeout = 10000)
	public void threadedRelevanceModelThrowsAWorkersFailure() throws Exception {
		// one query weight short for the two feedback documents
		try {
			// The worker's ArrayIndexOutOfBoundsException must reach the caller as that type,
			// within the timeout.
			QueryModel.estimateRM1(index, "stem", Arrays.asList(new int[] { 0, 2 }), null,
					Arrays.asList(new double[] { 1 }), Smoothing.Dirichlet, new double[] { 0 }, 2);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Test
	public void simpleMixtureModelFactorsOutTheCorpus() throws Exception {
		SearchResults results = SqSearchIndex.searchQL(index, "stem", query("crime"), Smoothing.Dirichlet, 4, 10);
		// Feedback is every docid of the crime search, D0 and D2; the array holds background
		// weights 0 and 0.5, one model each.
		UnigramModel[] smm = MixQueryModel.estimateSMM(index, "stem", results.getResultDocid(), new double[] { 0, 0.5 });
		// with no background weight the model is the pooled documents' MLE: crime 3 of 5
		assertEquals(3.0 / 5, smm[0].prob("crime"), 1e-12);
		// a background weight moves mass to the word most over-represented against the corpus
		assertTrue(smm[1].prob("crime") > smm[0].prob("crime"));
		assertTrue(smm[1].prob("police") < smm[0].prob("police"));
		// The overload taking the results, 2 and 0.5 must match the 0.5 model on genetic.
		assertEquals(smm[1].prob("genetic"), MixQueryModel.estimateSMM(index, "stem", results, 2, 0.5).prob("genetic"), 1e-12);
	}
}
