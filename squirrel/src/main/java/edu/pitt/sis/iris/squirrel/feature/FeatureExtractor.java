/*
 * Computes ranking features for a query and a document from unigram samples and index statistics.
 * Each method walks the query's words, reads document frequencies, BM25 IDF values or smoothed
 * model probabilities, and returns one score or a set of aggregates. The per-term methods return
 * five values in a fixed order: sum, minimum, maximum, mean and variance over the query words. A
 * null document yields zeros, except in the language-model scores, which fall back to the corpus
 * model.
 */
package edu.pitt.sis.iris.squirrel.feature;

import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.squirrel.lm.model.DirSmoothedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.JMSmoothedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.utils.ArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.apache.commons.math3.stat.StatUtils.max;
import static org.apache.commons.math3.stat.StatUtils.mean;
import static org.apache.commons.math3.stat.StatUtils.min;
import static org.apache.commons.math3.stat.StatUtils.variance;

public class FeatureExtractor {
	/**
	 * Raw document frequency of each query word, summarised by the five aggregates; StatUtils
	 * computes the sample variance, so a one-word query gives 0.
	 */
	public static double[] TF(UnigramSample doc, UnigramSample q) throws IOException {
		if (doc==null) return new double[] {0, 0, 0, 0, 0};
		double sumtf = 0;
		List<Double> tfs = new ArrayList<Double>();
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			double tf = doc.freq(word);
			sumtf += tf;
			tfs.add(tf);
		}
		double[] qtfs = ArrayUtils.toDoubleArray(tfs);
		return new double[] {
				sumtf, min(qtfs), max(qtfs), mean(qtfs), variance(qtfs)
		};
	}
	
	public static double[] normTF(UnigramSample doc, UnigramSample q) throws IOException {
		// Dividing by the document length turns each value into a fraction of the document, and
		// the zero-length guard keeps that division from producing NaN or infinity. For example, a
		// frequency of 3 in a 100-word document gives 0.03.
		if (doc==null || doc.length()==0) return new double[] {0, 0, 0, 0, 0};
		double sumnormtf = 0;
		double length = doc.length();
		List<Double> normtfs = new ArrayList<Double>();
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			double normtf = doc.freq(word)/length;
			sumnormtf += normtf;
			normtfs.add(normtf);
		}
		double[] qnormtfs = ArrayUtils.toDoubleArray(normtfs);
		return new double[] {
				sumnormtf, min(qnormtfs), max(qnormtfs), mean(qnormtfs), variance(qnormtfs)
		};
	}
	
	public static double[] IDF(SqIndexReader index, String field, UnigramSample q) throws IOException {
		double sumidf = 0;
		List<Double> idfs = new ArrayList<Double>();
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			// IDF comes only from the index for the given field, so this feature does not depend
			// on any document.
			double idf = index.idfBM25(field, word);
			sumidf += idf;
			idfs.add(idf);
		}
		double[] qidfs = ArrayUtils.toDoubleArray(idfs);
		return new double[] {
				sumidf, min(qidfs), max(qidfs), mean(qidfs), variance(qidfs)
		};
	}

	public static double[] sumTFIDF(SqIndexReader index, String field, UnigramSample doc, UnigramSample q)
			throws IOException {
		if (doc==null) return new double[] {0, 0, 0, 0, 0};
		double sumtfidf = 0;
		List<Double> tfidfs = new ArrayList<Double>();
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			// Each word contributes its document frequency times its BM25 IDF; for example, a
			// frequency of 2 and an IDF of 1.5 give 3.0.
			double tfidf = doc.freq(word)*index.idfBM25(field, word);
			sumtfidf += tfidf;
			tfidfs.add(tfidf);
		}
		double[] qtfidfs = ArrayUtils.toDoubleArray(tfidfs);
		return new double[] {
				sumtfidf, min(qtfidfs), max(qtfidfs), mean(qtfidfs), variance(qtfidfs)
		};
	}

	public static double docLength(UnigramSample doc) throws IOException {
		if (doc==null) return 0;
		return doc.length();
	}


	public static double bm25(SqIndexReader index, String field, UnigramSample doc, UnigramSample q,
			double k1, double k3, double b) throws IOException {
		if (doc==null) return 0;
		double sum_bm25 = 0.0;
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			double qtf = q.freq(word);
			double dtf = doc.freq(word);
			double dl = doc.length();
			double avdl = index.corpusLength(field)/index.numDocs();
			// Query-term frequency saturates with k3, and a single occurrence gives a factor of 1;
			// for example, k3=8 gives 9*1/(8+1).
			double factor_tfq = (k3+1)*qtf/(k3+qtf);
			// Document-term frequency saturates with k1 and is length-normalised by b against the
			// average document length. For example, k1=1.2, b=0.75, dtf=2 and dl equal to avdl give
			// 2.2*2/(2+1.2)=1.375.
			double factor_tfd = (k1+1)*dtf/(dtf+k1*(1-b+b*dl/avdl));
			double factor_idf = index.idfBM25(field, word);
			// The score sums IDF times both saturated frequencies, so a word absent from the
			// document adds 0 because dtf is 0.
			sum_bm25 += factor_idf*factor_tfq*factor_tfd;
		}
		return sum_bm25;
	}

	public static double log_ql_jm(SqIndexReader index, String field, UnigramSample doc, UnigramSample q, double lambda)
			throws IOException {
		// With no document, the score is the query likelihood under the corpus model alone;
		// otherwise the document is mixed with the corpus model by Jelinek-Mercer smoothing
		// controlled by lambda.
		UnigramModel docmodel = index.getCorpusModel(field);
		if (doc!=null) docmodel = new JMSmoothedUnigramModel(doc, docmodel, lambda);
		double sum_log_ql = 0;
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			double prob = docmodel.prob(word);
			// skip terms with zero probability to avoid log(0)
			if (prob!=0) {
				// Each word's log probability is weighted by its frequency in the query.
				sum_log_ql += q.freq(word)*Math.log(prob);
			}
		}
		return sum_log_ql;
	}

	public static double log_ql_dir(SqIndexReader index, String field, UnigramSample doc, UnigramSample q, double miu)
			throws IOException {
		UnigramModel docmodel = index.getCorpusModel(field);
		// Works the same as log_ql_jm, except that the document model uses Dirichlet smoothing
		// with parameter miu.
		if (doc!=null) docmodel = new DirSmoothedUnigramModel(doc, docmodel, miu);
		double sum_log_ql = 0;
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			double prob = docmodel.prob(word);
			// skip terms with zero probability to avoid log(0)
			if (prob!=0) {
				sum_log_ql += q.freq(word)*Math.log(prob);
			}
		}
		return sum_log_ql;
	}
	
	/**
	 * Returns the number of query words found in the document and that number as a fraction of all
	 * query words; for example, 2 of 3 gives {2, 0.667}. The zero check also avoids 0/0 for an
	 * empty query.
	 */
	public static double[] num_covered_terms(UnigramSample doc, UnigramSample q) throws IOException {
		if (doc==null) return new double[] {0, 0};
		double count_covered = 0, count_all = 0;
		Iterator<String> words = q.words();
		while (words.hasNext()) {
			String word = words.next();
			if (doc.freq(word)>0) count_covered += 1;
			count_all += 1;
		}
		return new double[] {
				count_covered,
				count_covered==0?0:count_covered/count_all
		};
	}
}
