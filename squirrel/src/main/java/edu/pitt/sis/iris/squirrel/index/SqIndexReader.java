package edu.pitt.sis.iris.squirrel.index;

import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.lm.index.UnigramIndexReader;
import edu.pitt.sis.iris.squirrel.lm.model.DirSmoothedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.JMSmoothedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.MLEUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.SortedArrayUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.utils.IndexUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Read-only view of a built index: the Lucene main index plus per-field document-length and
 * corpus-frequency stores, keyed by the file names found in their directories.
 */
public class SqIndexReader {
	private Directory ix_dir;
	private IndexReader ix_main;
	private Map<String, DocLengthReader> field_ix_doclen;
	private Map<String, UnigramIndexReader> field_ix_tfc;

	public SqIndexReader(String pathBaseDir) throws IOException {
		this(new File(pathBaseDir));
	}

	public SqIndexReader(String pathBaseDir, boolean enable_doclen_buffer)
			throws IOException {
		this(new File(pathBaseDir), enable_doclen_buffer);
	}

	public SqIndexReader(File baseDir) throws IOException {
		this(SqIndexFileManager.getDirMainIndex(baseDir),
				SqIndexFileManager.getDirTfc(baseDir),
				SqIndexFileManager.getDirDoclen(baseDir));
	}

	public SqIndexReader(File baseDir, boolean enable_doclen_buffer)
			throws IOException {
		this(SqIndexFileManager.getDirMainIndex(baseDir),
				SqIndexFileManager.getDirTfc(baseDir),
				SqIndexFileManager.getDirDoclen(baseDir), enable_doclen_buffer);
	}

	public SqIndexReader(String path_dir_main_ix, String path_dir_tfc,
			String path_dir_doclen) throws IOException {
		this(new File(path_dir_main_ix), new File(path_dir_tfc), new File(
				path_dir_doclen));
	}

	public SqIndexReader(String path_dir_main_ix, String path_dir_tfc,
			String path_dir_doclen, boolean enable_doclen_buffer)
			throws IOException {
		this(new File(path_dir_main_ix), new File(path_dir_tfc), new File(
				path_dir_doclen), enable_doclen_buffer);
	}

	public SqIndexReader(File dir_main_ix, File dir_tfc, File dir_doclen)
			throws IOException {
		this(dir_main_ix, dir_tfc, dir_doclen, false);
	}

	public SqIndexReader(File dir_main_ix, File dir_tfc, File dir_doclen,
			boolean enable_doclen_buffer) throws IOException {
		ix_dir = FSDirectory.open(dir_main_ix);
		try {
			ix_main = IndexReader.open(ix_dir);

			field_ix_tfc = new HashMap<String, UnigramIndexReader>();
			// dir_tfc must exist, since listFiles returns null for a missing directory.
			File[] fields = dir_tfc.listFiles();
			for (int i = 0; i < fields.length; i++) {
				// An entry that cannot be opened is reported and skipped, leaving that field without a
				// corpus store.
				try {
					field_ix_tfc.put(fields[i].getName(), new UnigramIndexReader(
							fields[i]));
				} catch (Exception e) {
					System.out.println(" [Warning]: " + fields[i].getAbsolutePath()
							+ " is not an index directory for corpus term frequency.");
				}
			}

			field_ix_doclen = new HashMap<String, DocLengthReader>();
			// dir_doclen must exist for the same reason.
			fields = dir_doclen.listFiles();
			for (int i = 0; i < fields.length; i++) {
				try {
					// Passing 0 gives each buffered reader the default cache cap.
					if (enable_doclen_buffer)
						field_ix_doclen.put(
								fields[i].getName(),
								new DocLengthReader(fields[i].getAbsolutePath(), 0));
					else
						field_ix_doclen.put(fields[i].getName(), new DocLengthReader(
								fields[i].getAbsolutePath()));
				} catch (Exception e) {
					System.out.println(" [Warning]: " + fields[i].getAbsolutePath()
							+ " is not an index directory for document field length.");
				}
			}
		} catch (Exception e) {
			// The caller gets no reader to close, so what was opened is closed here.
			close();
			throw e;
		}
	}

	public void close() throws IOException {
		// Derived stores are closed before the main index and its directory. A store or reader that
		// a failed constructor never opened is null.
		if (field_ix_doclen != null)
			for (DocLengthReader doclen : field_ix_doclen.values()) {
				doclen.close();
			}

		if (field_ix_tfc != null)
			for (UnigramIndexReader tfc : field_ix_tfc.values()) {
				tfc.close();
			}

		if (ix_main != null)
			ix_main.close();
		ix_dir.close();
	}

	public IndexReader mainIndexReader() {
		return ix_main;
	}

	/** Returns total number of documents in this index. **/
	public int numDocs() {
		return ix_main.numDocs();
	}

	/** Returns total number of unique words in this index / corpus. **/
	public long numUniqueWords() throws IOException {
		return ix_main.getUniqueTermCount();
	}

	/** Returns the length (total term count) of the specified field of a document. **/
	public double docLength(int docid, String field) throws IOException {
		// The field must have a length file; there is no fallback for an unknown field.
		DocLengthReader doclen = field_ix_doclen.get(field);
		return doclen.doclen(docid);
	}

	/** Returns total corpus length for the specified field. **/
	public double corpusLength(String field) throws IOException {
		// The field must have a corpus store; there is no fallback for an unknown field.
		UnigramIndexReader ix = field_ix_tfc.get(field);
		return ix.length();
	}

	/**
	 * Returns the collection frequency of the specified word in the corpus.
	 **/
	public double termFreqCorpus(String field, String term) throws IOException {
		UnigramIndexReader ix = field_ix_tfc.get(field);
		return ix.freq(term);
	}

	/**
	 * Returns the total number of documents the specified term appears in.
	 **/
	public int docFreq(Term term) throws IOException {
		return ix_main.docFreq(term);
	}

	/**
	 * Returns the IDF-like score using Sparck Jones's original formula:
	 * log(N/n_t), where N is the total number of documents and n_t is the
	 * number of documents the specified term appears in.
	 **/
	public double idfSparckJones(String field, String term) throws IOException {
		double N = numDocs();
		double n = docFreq(field, term);

		// A term found in no document yields NaN rather than infinity. With N=1000 and n=10 the
		// result is log(100), about 4.61.
		if (n == 0)
			return Double.NaN;
		else
			return Math.log(N / n);
	}

	/**
	 * Returns the IDF score in BM25. 
	 */
	public double idfBM25(String field, String term) throws IOException {
		double N = numDocs();
		double n = docFreq(field, term);

		// With N=1000 and n=10 this gives log(990.5/10.5), about 4.55. The value turns negative
		// once a term is in more than half the documents.
		return Math.log((N - n + 0.5) / (n + 0.5));
	}

	/**
	 * Returns the total number of documents the specified term appears in.
	 **/
	public int docFreq(String field, String term) throws IOException {
		return docFreq(new Term(field, term));
	}

	/**
	 * Returns the document id where the specified field of the document has
	 * the specified string value.
	 **/
	public int find(String field, String value) throws IOException {
		return IndexUtils.find(ix_main, field, value);
	}

	/** Find the document id for each input value. **/
	public int[] find(String field, String[] value) throws IOException {
		return IndexUtils.find(ix_main, field, value);
	}

	/** Returns the string value of the specified field of a document. **/
	public String get(int docid, String field) throws IOException {
		return IndexUtils.get(ix_main, docid, field);
	}

	/** Return the array of bytes of the specified field of a document. **/
	public byte[] getBytes(int docid, String field) throws IOException {
		return IndexUtils.getBytes(ix_main, docid, field);
	}

	/** Get posting list for a given term. **/
	public TermDocs getPosting(String field, String term) throws IOException {
		return getPosting(new Term(field, term));
	}

	/** Get posting list for a given term. **/
	public TermDocs getPosting(Term term) throws IOException {
		return ix_main.termDocs(term);
	}

	/** Get the word counts of the field of a document. **/
	public TermFreqVector getDoc(int docid, String field) throws IOException {
		return getDocVector(docid, field);
	}

	/** Get the word counts of the field of a document. **/
	public TermFreqVector getDocVector(int docid, String field)
			throws IOException {
		return ix_main.getTermFreqVector(docid, field);
	}

	/**
	 * Retrieve the unigram sample of the corpus for the specified field.
	 **/
	public UnigramSample getCorpusSample(String field) {
		// The corpus frequency store is itself used as the sample; null when the field has none.
		return field_ix_tfc.get(field);
	}

	/**
	 * Returns the maximum-likelihood multinomial model of the corpus for the
	 * specified field.
	 **/
	public UnigramModel getCorpusModel(String field) {
		UnigramSample corpusSample = getCorpusSample(field);
		// Null when the field has no corpus store, which also leaves document models without a
		// reference model.
		return corpusSample == null ? null : new MLEUnigramModel(corpusSample);
	}

	/**
	 * Returns the maximum-likelihood multinomial model of the corpus for the
	 * specified field.
	 **/
	public static UnigramModel getCorpusModelMultiNomial(
			final SqIndexReader index, final String field) {
		return index.getCorpusModel(field);
	}

	/**
	 * Returns the multi-Bernoulli model of the corpus for the specified field,
	 * estimated from document frequencies.
	 **/
	public static UnigramModel getCorpusModelMultiBernulli(
			final SqIndexReader index, final String field) {
		// A word's probability is the fraction of documents containing it, so probabilities need
		// not sum to 1. For example, 50 of 1000 documents give 0.05.
		UnigramModel model = new UnigramModel() {

			@Override
			public int numWords() throws IOException {
				// Counts unique terms across all fields, while words() lists only this field's
				// corpus terms.
				return (int) index.mainIndexReader().getUniqueTermCount();
			}

			@Override
			public double prob(String word) throws IOException {
				double tf = index.docFreq(field, word);
				double len = index.numDocs();

				return len == 0d ? 0d : tf / len;
			}

			@Override
			public Iterator<String> words() throws IOException {
				return index.getCorpusSample(field).words();
			}
		};

		return model;
	}

	/**
	 * Returns the unigram sample of the document for the specified field. The
	 * unigram sample is eagerly loaded.
	 **/
	public UnigramSample getDocSample(int docid, String field)
			throws IOException {
		return getDocSample(docid, field, false);
	}

	/**
	 * Returns the unigram sample of the document for the specified field. This
	 * method can be configured to conduct lazy loading.
	 **/
	public UnigramSample getDocSample(int docid, String field, boolean lazy)
			throws IOException {
		// Lazy mode still reads the document length now; only the term vector is deferred.
		if (lazy) {
			return new LazyLoadDocUnigramSample(ix_main, docid, field,
					field_ix_doclen.get(field).doclen(docid));
		} else {
			// A negative docid yields null before Lucene is consulted.
			if (docid < 0)
				return null;

			TermFreqVector vector = ix_main.getTermFreqVector(docid, field);
			// Null when the document stores no term vector for this field.
			return vector == null ? null : new SortedArrayUnigramSample(
					vector.getTerms(), vector.getTermFrequencies(),
					field_ix_doclen.get(field).doclen(docid));
		}
	}

	/**
	 * Returns the unigram smoothing model of a document in a field using the
	 * specified smoothing method (i.e., Dirichlet smoothing or Jelinek-Mercer
	 * smoothing) with all given parameters. 
	 **/
	public UnigramModel getDocModel(int docid, String field,
			Smoothing smoothing, double parameter) throws IOException {
		return getDocModel(docid, field, getCorpusModel(field), smoothing,
				parameter);
	}

	/**
	 * Returns the unigram smoothing model of a document in a field using the
	 * specified smoothing method (i.e., Dirichlet smoothing or Jelinek-Mercer
	 * smoothing) with all given parameters. This method can be configured to
	 * conduct lazy loading.
	 **/
	public UnigramModel getDocModel(int docid, String field,
			Smoothing smoothing, double parameter, boolean lazy)
			throws IOException {
		return getDocModel(docid, field, getCorpusModel(field), smoothing,
				parameter, lazy);
	}

	/**
	 * Returns the unigram smoothing model of a document in a field using the
	 * specified smoothing method (i.e., Dirichlet smoothing or Jelinek-Mercer
	 * smoothing) with all given parameters and reference model.  
	 **/
	public UnigramModel getDocModel(int docid, String field,
			UnigramModel referenceModel, Smoothing smoothing, double parameter)
			throws IOException {
		return getDocModel(docid, field, referenceModel, smoothing, parameter,
				false);
	}

	/**
	 * Returns the unigram smoothing model of a document in a field using the
	 * specified smoothing method (i.e., Dirichlet smoothing or Jelinek-Mercer
	 * smoothing) with all given parameters and reference model.  
	 **/
	public UnigramModel getDocModel(int docid, String field,
			UnigramModel referenceModel, Smoothing smoothing,
			double parameter, boolean lazy) throws IOException {
		UnigramSample sample = getDocSample(docid, field, lazy);
		
		// No sample means no model, so callers must handle null.
		if (sample == null)
			return null;

		if (smoothing == Smoothing.Dirichlet)
			return new DirSmoothedUnigramModel(sample, referenceModel,
					parameter);
		else if (smoothing == Smoothing.JelinekMercer) {
			return new JMSmoothedUnigramModel(sample, referenceModel,
					parameter);
		}
		
		// Any Smoothing value other than the two handled yields null.
		return null;
	}
}
