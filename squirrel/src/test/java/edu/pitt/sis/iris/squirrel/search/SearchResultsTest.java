/*
 * Tests the ordered result list: sorting by score and by assigned rank, the optional cap, slices,
 * TREC text round trips, filling docnos from docids and docids from docnos against the shared
 * index, and depth-k pooling of several runs. The results helper builds a list from alternating
 * docno and score arguments, with 0 where no cap applies.
 */
package edu.pitt.sis.iris.squirrel.search;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.TestIndex;
import edu.pitt.sis.iris.squirrel.eval.Pooling;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * Search results: order, caps, TREC files, docno and docid filling and pooling.
 */
public class SearchResultsTest extends TestIndex {

	/**
	 * docnoScores must come in pairs, a String docno followed by a Number score.
	 */
	private static SearchResults results(int cap, Object... docnoScores) {
		SearchResults results = new SearchResults(cap);
		for (int ix = 0; ix < docnoScores.length; ix += 2)
			results.add(new SearchResult((String) docnoScores[ix], ((Number) docnoScores[ix + 1]).doubleValue()));
		return results;
	}

	@Test
	public void orderCapAndSubLists() {
		SearchResults results = results(0, "b", 2, "c", 1, "a", 2, "d", 3);
		// Highest score first; the tie at 2 comes out a then b, not in insertion order.
		assertArrayEquals(new String[] { "d", "a", "b", "c" }, results.getResultDocno());
		// subResultlist(2, 3) yields the second and third results, so positions count from 1 and
		// include both ends; getResultDocno(4, 10) stops at the last result.
		assertEquals(Arrays.asList("a", "b"), results.subResultlist(2, 3).getResultDocnoList());
		assertArrayEquals(new String[] { "d", "a" }, results.topResultlist(2).getResultDocno());
		assertArrayEquals(new String[] { "c" }, results.getResultDocno(4, 10));

		SearchResults capped = new SearchResults(2);
		assertTrue(capped.add(new SearchResult("a", 1)));
		assertTrue(capped.add(new SearchResult("b", 3)));
		// With a cap of 2, add returns false for a result below both kept ones; d at 2 is accepted
		// and pushes out a at 1.
		assertFalse(capped.add(new SearchResult("c", 0)));
		assertTrue(capped.add(new SearchResult("d", 2)));
		assertArrayEquals(new String[] { "b", "d" }, capped.getResultDocno());
		// an assigned rank comes before the score
		SearchResults ranked = new SearchResults();
		ranked.add(new SearchResult("x", 9).setRank(2));
		ranked.add(new SearchResult("y", 1).setRank(1));
		assertArrayEquals(new String[] { "y", "x" }, ranked.getResultDocno());
		// equal results hash alike, so a hash set keeps one
		assertEquals(1, new HashSet<SearchResult>(Arrays.asList(new SearchResult(4, "D4", 2), new SearchResult(4, "D4", 2))).size());
	}

	@Test
	public void trecFormatWriteAndLoad() throws IOException {
		SearchResults results = results(0, "b", 2.5, "a", 3);
		String trec = results.toStringTrecFormat("q1", "run");
		// Each line is query, Q0, docno, rank from 1, score as a double, run name.
		assertEquals("q1 Q0 a 1 3.0 run\nq1 Q0 b 2 2.5 run\n", trec);
		// The third argument keeps only the top line.
		assertEquals("q1 Q0 a 1 3.0 run\n", results.toStringTrecFormat("q1", "run", 1));

		String lines = trec + "q2 Q0 c 0 1.0 run\nq2 Q0 d 0 0.5 run\nq1 Q0 e 3 0.1 run\n";
		// With 2, q1 keeps a and b and loses e, its third line.
		Map<String, SearchResults> loaded = SearchResults.loadTrecFormat(new StringReader(lines), 2);
		assertArrayEquals(new String[] { "a", "b" }, loaded.get("q1").getResultDocno());
		// rank 0 takes the count already loaded for its query
		assertEquals(1, loaded.get("q2").getResults()[1].rank());
		// Each loaded result keeps the run name in its metainfo under runname.
		assertEquals("run", loaded.get("q2").getResults()[0].metainfo().getString("runname"));
		try {
			// A line with four fields instead of six is rejected with an IOException.
			SearchResult.parseTrecFormat("q1 Q0 a 1");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void docnoAndDocidFilling() throws Exception {
		SearchResults byId = new SearchResults();
		byId.add(new SearchResult(3, 2.0));
		byId.add(new SearchResult(1, 1.0));
		SearchResults byIdToo = new SearchResults();
		byIdToo.add(new SearchResult(3, "kept", 1.0));
		// Results holding only docids get docnos from the stored docno field; a result that
		// already has one, kept, is left alone until the true flag is passed.
		SearchResults.setDocnoBuffer(new SearchResults[] { byId, byIdToo }, index, "docno");
		assertArrayEquals(new String[] { "D3", "D1" }, byId.getResultDocno());
		assertArrayEquals(new String[] { "kept" }, byIdToo.getResultDocno());
		SearchResults.setDocnoBuffer(new SearchResults[] { byIdToo }, index, "docno", true);
		assertArrayEquals(new String[] { "D3" }, byIdToo.getResultDocno());

		SearchResults byDocno = results(0, "D2", 2, "D0", 1);
		// The reverse lookup gives docids from docnos: D2 is 2, D0 is 0.
		SearchResults.setDocidBuffer(new SearchResults[] { byDocno }, index, "docno");
		assertArrayEquals(new int[] { 2, 0 }, byDocno.getResultDocid());
		// a result that has its docid but no docno yet is passed over
		SearchResults mixed = results(0, "D2", 1);
		mixed.add(new SearchResult(3, 2.0));
		SearchResults.setDocidBuffer(new SearchResults[] { mixed }, index, "docno");
		assertArrayEquals(new int[] { 3, 2 }, mixed.getResultDocid());
		try {
			// A docno that no document has makes setDocid throw an IOException.
			new SearchResult("D9", 1).setDocid(index, "docno");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void depthKPooling() {
		SearchResults run1 = results(0, "a", 3, "b", 2, "c", 1);
		SearchResults run2 = results(0, "b", 3, "d", 2, "e", 1);
		// Depth 2 takes each run's top two, a, b and b, d, giving a, b, d with b once; depth 10
		// takes all five distinct docnos.
		assertEquals(Arrays.asList("a", "b", "d"), Arrays.asList(Pooling.depthK(2, run1, run2).toArray()));
		assertEquals(5, Pooling.depthK(10, Arrays.asList(run1, run2)).size());
	}
}
