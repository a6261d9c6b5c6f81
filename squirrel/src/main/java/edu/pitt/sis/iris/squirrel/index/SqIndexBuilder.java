/*
 * Adds and deletes documents through a Lucene IndexWriter on baseDir/ix.main, then builds two
 * derived stores when closed. The stores are per-field document-length files under ix.doclen and
 * per-field corpus term-frequency indexes under ix.tfc. close must run last, because the derived
 * stores are computed by reopening the committed index. The two static writers can also be run on
 * their own against any existing main index directory.
 */
package edu.pitt.sis.iris.squirrel.index;

import edu.pitt.sis.iris.squirrel.Squirrel;
import edu.pitt.sis.iris.squirrel.lm.index.UnigramIndexWriter;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.ReaderUtil;

public class SqIndexBuilder {
	private File dirIndexMain;
	private File dirIndexTfc;
	private File dirIndexDoclen;

	private IndexWriter ixwriter;

	public SqIndexBuilder(String pathBaseDir, Analyzer analyzer)
			throws IOException {
		this(new File(pathBaseDir), analyzer);
	}

	public SqIndexBuilder(File baseDir, Analyzer analyzer) throws IOException {
		this(baseDir, analyzer, true);
	}

	public SqIndexBuilder(String pathBaseDir, Analyzer analyzer,
			boolean createNewIndex) throws IOException {
		this(new File(pathBaseDir), analyzer, createNewIndex);
	}

	public SqIndexBuilder(File baseDir, Analyzer analyzer,
			boolean createNewIndex) throws IOException {
		// When createNewIndex is true, an index already in the directory is replaced; when it is
		// false, new documents are appended to it.
		this(baseDir, createNewIndex ? new IndexWriterConfig(Squirrel.LUC_VER,
				analyzer).setOpenMode(IndexWriterConfig.OpenMode.CREATE)
				: new IndexWriterConfig(Squirrel.LUC_VER, analyzer)
						.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND));
	}

	public SqIndexBuilder(String pathBaseDir, IndexWriterConfig config)
			throws IOException {
		this(new File(pathBaseDir), config);
	}

	public SqIndexBuilder(File baseDir, IndexWriterConfig config)
			throws IOException {
		// mkdir creates only the last path level, so the parent of baseDir has to exist already.
		if (!baseDir.exists())
			baseDir.mkdir();

		dirIndexMain = SqIndexFileManager.getDirMainIndex(baseDir);
		dirIndexTfc = SqIndexFileManager.getDirTfc(baseDir);
		dirIndexDoclen = SqIndexFileManager.getDirDoclen(baseDir);

		if (!dirIndexMain.exists())
			dirIndexMain.mkdir();
		if (!dirIndexTfc.exists())
			dirIndexTfc.mkdir();
		if (!dirIndexDoclen.exists())
			dirIndexDoclen.mkdir();

		Directory dirix = FSDirectory.open(dirIndexMain);

		ixwriter = new IndexWriter(dirix, config);
	}

	public void addDocument(Document doc) throws IOException {
		ixwriter.addDocument(doc);
	}

	public void addDocument(Document doc, Analyzer analyzer)
			throws IOException {
		ixwriter.addDocument(doc, analyzer);
	}

	public void addDocument(Collection<Document> docs) throws IOException {
		ixwriter.addDocuments(docs);
	}

	public void addDocument(Collection<Document> docs, Analyzer analyzer)
			throws IOException {
		ixwriter.addDocuments(docs, analyzer);
	}

	public void deleteDocument(Query... queries) throws IOException {
		ixwriter.deleteDocuments(queries);
	}

	public void deleteDocument(Term... terms) throws IOException {
		ixwriter.deleteDocuments(terms);
	}

	/**
	 * The writer is closed first so that the reader opened by the two static methods sees every
	 * added and deleted document.
	 */
	public void close() throws IOException {
		Directory dirixmain = ixwriter.getDirectory();

		ixwriter.close();
		dirixmain.close();

		writeIndexDocLength(dirIndexMain, dirIndexDoclen);
		writeIndexTermFreqCorpus(dirIndexMain, dirIndexTfc);
	}

	/**
	 * Builds one UnigramIndexWriter per indexed field and feeds it each term's collection
	 * frequency. The frequency is the sum of the term's in-document counts over its posting list.
	 * For example, a term occurring twice in doc 1 and three times in doc 5 collects 5.
	 */
	public static void writeIndexTermFreqCorpus(File dirIndexMain, File dirIndexTfc) throws IOException {
		if (!dirIndexTfc.exists())
			dirIndexTfc.mkdir();

		Directory dir_ix = FSDirectory.open(dirIndexMain);
		IndexReader ixreader = IndexReader.open(dir_ix);

		Set<String> fields = new TreeSet<String>();
		FieldInfos infos = ReaderUtil.getMergedFieldInfos(ixreader);
		Iterator<FieldInfo> ite = infos.iterator();
		while (ite.hasNext()) {
			FieldInfo info = ite.next();
			String field = info.name;
			if (info.isIndexed)
				fields.add(field);
		}

		HashMap<String, UnigramIndexWriter> fieldTfcWriter = new HashMap<String, UnigramIndexWriter>();

		for (String field : fields) {
			File dir_fdtfc = new File(dirIndexTfc, field);
			// Any earlier store for the field is deleted so the rebuilt one does not mix with
			// stale entries.
			if (dir_fdtfc.exists())
				FileUtils.deleteDirectory(dir_fdtfc);
			fieldTfcWriter.put(field, new UnigramIndexWriter(dir_fdtfc));
		}

		long processed = 0l;
		TermEnum terms = ixreader.terms();
		while (terms.next()) {
			processed += 1;
			if (processed % 100000 == 0)
				System.out.println(" >> processed corpus level statistics for " + processed + " terms ... ");

			Term term = terms.term();

			// Terms whose field has no writer are skipped.
			if (!fieldTfcWriter.containsKey(term.field()))
				continue;

			long freq = 0l;

			TermDocs docs = ixreader.termDocs(term);
			while (docs.next())
				freq += docs.freq();
			docs.close();

			fieldTfcWriter.get(term.field()).collect(term.text(), freq);
		}
		terms.close();

		// Writers are closed after the whole term enumeration, since terms of every field arrive
		// interleaved in one pass.
		for (String field : fields) {
			fieldTfcWriter.get(field).close();
		}

		ixreader.close();
		dir_ix.close();
	}

	/**
	 * For each indexed field, writes one int per document id in id order, replacing any earlier
	 * file. This keeps the entry for a document at byte offset docid*4, as DocLengthReader
	 * expects. A length is the sum of the frequencies in the document's term vector, e.g. {2, 1,
	 * 4} gives 7.
	 */
	public static void writeIndexDocLength(File dirIndexMain, File dirIndexDoclen) throws IOException {
		if (!dirIndexDoclen.exists())
			dirIndexDoclen.mkdir();

		Directory dir_ix = FSDirectory.open(dirIndexMain);
		IndexReader ixreader = IndexReader.open(dir_ix);

		FieldInfos infos = ReaderUtil.getMergedFieldInfos(ixreader);
		Iterator<FieldInfo> ite = infos.iterator();
		while (ite.hasNext()) {
			FieldInfo info = ite.next();
			String field = info.name;

			if (!info.isIndexed) {
				continue;
			}

			File f_doclen = new File(dirIndexDoclen, field);
			FileOutputStream fos = new FileOutputStream(f_doclen);
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));

			// The loop runs over every id below maxDoc rather than numDocs, so no slot is skipped
			// and the offsets stay aligned with the ids.
			for (int docid = 0; docid < ixreader.maxDoc(); docid++) {
				if (docid > 0 && docid % 10000 == 0)
					System.out.println(" >> " + docid + "/" + ixreader.maxDoc()
							+ " documents have been processed for field \"" + field + "\"");

				TermFreqVector vector = ixreader.getTermFreqVector(docid, field);
				// A document without a stored term vector for this field gets length 0, which
				// keeps the slot filled.
				int length = 0;
				if (vector != null) {
					int[] freqs = vector.getTermFrequencies();
					if (freqs != null) {
						for (int pos = 0; pos < freqs.length; pos++)
							length += freqs[pos];
					}
				}

				dos.writeInt(length);
			}
			dos.close();
			fos.close();
		}

		ixreader.close();
		dir_ix.close();
	}
}
