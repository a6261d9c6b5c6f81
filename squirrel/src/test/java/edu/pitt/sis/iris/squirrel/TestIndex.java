package edu.pitt.sis.iris.squirrel;

import edu.pitt.sis.iris.squirrel.analysis.TextAnalyzer;
import edu.pitt.sis.iris.squirrel.index.SqIndexBuilder;
import edu.pitt.sis.iris.squirrel.index.SqIndexReader;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A small index built the way a caller builds one: "docno" stored and not analyzed, "stem"
 * analyzed with term vectors; opened before and closed after each test.
 */
public abstract class TestIndex {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected SqIndexReader index;

	@Before
	public void openIndex() throws IOException {
		File dir = tmp.newFolder("ix");
		SqIndexBuilder builder = new SqIndexBuilder(dir, TextAnalyzer.get("std tk", "lc", "indri stop"));
		for (String[] doc : DOCS) {
			Document document = new Document();
			document.add(new Field("docno", doc[0], Field.Store.YES, Field.Index.NOT_ANALYZED));
			document.add(new Field("stem", doc[1], Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.YES));
			builder.addDocument(document);
		}
		builder.close();
		index = new SqIndexReader(dir);
	}

	@After
	public void closeIndex() throws IOException {
		index.close();
	}

	/** docid i holds DOCS[i]; lengths 3, 3, 2, 4; corpus length 12. */
	private static final String[][] DOCS = {
			{ "D0", "crime crime police" },
			{ "D1", "genetic code human" },
			{ "D2", "the crime genetic" },
			{ "D3", "police report weather storm" } };
}
