/*
 * Reads a file of docno, tab, text lines and indexes each line as one document under the index
 * directory given as the second argument. It then reopens that index and prints the top ten
 * query-likelihood results for the third argument. The one analyzer instance serves both for
 * indexing the "stem" field and for parsing the query, so query words are tokenized, lowercased,
 * stop-filtered and stemmed exactly as the indexed text was.
 */
import edu.pitt.sis.iris.squirrel.analysis.TextAnalyzer;
import edu.pitt.sis.iris.squirrel.index.SqIndexBuilder;
import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.search.SearchResults;
import edu.pitt.sis.iris.squirrel.search.SqSearchIndex;
import edu.pitt.sis.iris.squirrel.utils.ModelUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Example: builds a Squirrel index from a "docno<TAB>text" file, then searches it by query
 * likelihood (Dirichlet, 1500) and prints the results in TREC format.
 *
 * Usage: java -cp ... examples/SearchExample.java DOCS INDEX_DIR "QUERY"
 */
public class SearchExample {
	public static void main(String[] args) throws Exception {
		Analyzer analyzer = TextAnalyzer.get("std tk", "kstem", "lc", "indri stop");

		SqIndexBuilder builder = new SqIndexBuilder(args[1], analyzer);
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			// A limit of 2 splits only at the first tab, so any later tabs stay inside the text,
			// and a line with no tab is skipped.
			String[] splits = line.split("\t", 2);
			if (splits.length < 2)
				continue;
			Document doc = new Document();
			doc.add(new Field("docno", splits[0], Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("stem", splits[1], Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.YES));
			builder.addDocument(doc);
		}
		builder.close();

		SqIndexReader index = new SqIndexReader(args[1]);
		SearchResults results = SqSearchIndex.searchQL(index, "stem", ModelUtils.parseToModel(args[2], analyzer),
				Smoothing.Dirichlet, 1500, 10);
		results.setResultsDocno(index, "docno");
		System.out.print(results.toStringTrecFormat("1", "example"));
		index.close();
	}
}
