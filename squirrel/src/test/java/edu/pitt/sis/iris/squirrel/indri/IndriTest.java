/*
 * Runs the Indri search and query-expansion programs end to end on a four-line tab-separated
 * corpus written into a temporary folder, then checks the TREC lines or expanded queries they
 * write. The helpers write and read UTF-8 files, and each call to docs() creates a new docs.tsv.
 * The expansion test feeds the expanded file straight back into the search program. The last test
 * builds Indri results and document vectors by hand and converts them with IndriUtils into result
 * lists and unigram samples, including ordered and unordered window pairs.
 */
package edu.pitt.sis.iris.squirrel.indri;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.search.SearchResults;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import lemurproject.indri.DocumentVector;
import lemurproject.indri.ScoredExtentResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Indri programs and helpers.
 */
public class IndriTest {
	/**
	 * A fresh folder for each test, removed afterwards; newFile fails on a name that already
	 * exists, so each name is written once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Each line is a docno, a tab and the text; the file is passed as the first argument to both
	 * programs.
	 */
	private File docs() throws Exception {
		return write("docs.tsv", "D1\tThe weather was cold and the storm was long.\n"
				+ "D2\tPolice fight organized crime across borders.\n"
				+ "D3\tGenetic code of the human cell.\n"
				+ "D4\tCrime reports from the police of the city.\n");
	}

	@Test
	public void searchQueryWritesOneTrecFilePerQuery() throws Exception {
		// Query lines are id, output file name and query text; the third line has no tab, and the
		// run must still write q1.out and q2.out.
		File queries = write("queries.tsv", "q1\tq1.out\torganized crime\nq2\tq2.out\thuman genetic code\nnot a query\n");
		File out = new File(tmp.getRoot(), "out");
		IndriSearchQuery.main(new String[] { docs().getPath(), queries.getPath(), out.getPath(), "ql", "2", "10", "0", "5" });
		List<String> q1 = lines(new File(out, "q1.out"));
		// q1.out must hold exactly two TREC lines: D2 first with a negative score, then D4. These
		// are the only two documents with crime.
		assertEquals(2, q1.size());
		assertTrue(q1.get(0), q1.get(0).matches("q1 Q0 D2 1 -[0-9.]+ ql"));
		assertTrue(q1.get(1).startsWith("q1 Q0 D4 2 "));
		assertTrue(lines(new File(out, "q2.out")).get(0).startsWith("q2 Q0 D3 1 "));
	}

	@Test
	public void expandQueryWritesAReadableQueryPerGridCell() throws Exception {
		File queries = write("queries.tsv", "q1\tq1.rm\tpolice crime\n");
		File out = new File(tmp.getRoot(), "expanded");
		String docs = docs().getPath();
		IndriExpandQuery.main(new String[] { docs, queries.getPath(), out.getPath(), "rm", "10", "10",
				"1-2,1", "3", "0-1,0.5", "0", "1" });
		List<String> expanded = lines(new File(out, "q1.rm"));
		// One line per grid cell: the range 1-2,1 gives two values and 0-1,0.5 gives three (0,
		// 0.5, 1), so 2 x 3 = 6.
		assertEquals(6, expanded.size());
		// Each line is query id, cell name and Indri query; the second line pairs 1 from the first
		// range, the fixed 3 and 0.5 from the second range, with its dot written as an underscore.
		String[] cell = expanded.get(1).split("\t");
		assertEquals("q1", cell[0]);
		assertEquals("q1.1.3.0_5.RM3", cell[1]);
		// With weight 0.5 the original words and three weighted expansion terms share the query
		// equally.
		assertTrue(cell[2], cell[2].matches("#weight\\( 0\\.50 #combine\\( police crime \\) 0\\.50 #weight\\( (\\S+ \\S+ ){3}\\) \\)"));

		File results = new File(tmp.getRoot(), "results");
		IndriSearchQuery.main(new String[] { docs, new File(out, "q1.rm").getPath(), results.getPath(), "rm3",
				"1", "10", "0", "6" });
		assertTrue(lines(new File(results, "q1.2.3.1_0.RM3")).get(0).startsWith("q1 Q0 D"));
	}

	@Test
	public void resultsAndDocumentModelsFromIndri() throws Exception {
		// Scores -1, -2, -2 with internal ids 5 to 7; the given docnos must come back in the same
		// order, tie included.
		ScoredExtentResult[] indri = new ScoredExtentResult[3];
		double[] scores = { -1, -2, -2 };
		for (int ix = 0; ix < 3; ix++) {
			indri[ix] = new ScoredExtentResult();
			indri[ix].score = scores[ix];
			indri[ix].document = ix + 5;
		}
		SearchResults results = IndriUtils.toSquirrelResults(indri, new String[] { "X", "A", "B" });
		assertArrayEquals(new String[] { "X", "A", "B" }, results.getResultDocno());

		DocumentVector vector = new DocumentVector();
		// Positions index into stems; entry 0 is [OOV] and is left out of the counts: gene three
		// times, code twice, length 5.
		vector.stems = new String[] { "[OOV]", "gene", "code" };
		vector.positions = new int[] { 1, 2, 1, 2, 0, 1 };
		UnigramSample unigrams = IndriUtils.getDocumentModel(vector);
		assertEquals(3, unigrams.freq("gene"), 0);
		assertEquals(0, unigrams.freq("[OOV]"), 0);
		assertEquals(5, unigrams.length(), 0);
		// Adjacent pairs that include [OOV] are dropped: 1-2, 2-1, 1-2 remain, giving gene code
		// twice, code gene once, length 3.
		UnigramSample ow1 = IndriUtils.getDocumentModelow1(vector);
		assertEquals(2, ow1.freq("#1( gene code )"), 0);
		assertEquals(1, ow1.freq("#1( code gene )"), 0);
		assertEquals(3, ow1.length(), 0);
		assertEquals(2, IndriUtils.getDocumentModeluw8(vector).freq("#uw8( gene code )"), 0);
	}
}
