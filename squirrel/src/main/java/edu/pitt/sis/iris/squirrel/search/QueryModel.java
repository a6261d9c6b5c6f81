/*
 * Estimates relevance models from feedback documents and mixes them with a query model. Most
 * estimateRM1 overloads only wrap single values in arrays or lists, take row or column 0 of the
 * result, and funnel into the core estimator, which returns a grid indexed by feedback list and
 * then by smoothing parameter. Each document's query weight is e raised to a search score, taken
 * either from a given result list or from a fresh query-likelihood ranking of the feedback
 * documents. The threaded variant computes the same grid by letting workers claim feedback lists
 * through a static status array, so calls to it run one at a time. getRM3 interpolates the query
 * with each relevance model for each query weight.
 */
package edu.pitt.sis.iris.squirrel.search;

import edu.pitt.sis.iris.squirrel.Squirrel;
import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.lm.model.MLEUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.BufferedUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.utils.ModelUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryModel {

	public static UnigramModel estimateRM1(
	    SqIndexReader index, String field, int[] fbdocs, double[] fbdocProbQuery, Smoothing smoothing, double parameter
	) throws IOException, InterruptedException {
		
		// Wraps the parameter in a one-element array and returns the model built for it.
		return estimateRM1(index, field, fbdocs, fbdocProbQuery, smoothing, new double[]{parameter})[0];
		
	}
	
	public static UnigramModel[] estimateRM1(
		    SqIndexReader index, String field, List<int[]> fbdocs, List<double[]> fbdocProbQuery, Smoothing smoothing, double parameter
		) throws IOException, InterruptedException {
			
			UnigramModel[][] rmodels = estimateRM1(index, field, fbdocs, fbdocProbQuery, smoothing, new double[]{parameter});
			
			UnigramModel[] rmodelsReturn = new UnigramModel[rmodels.length];
			// Keeps only column 0 of each row, the sole parameter's model, so entry ix belongs to
			// fbdocs.get(ix).
			for (int ix = 0; ix < rmodels.length; ix++) rmodelsReturn[ix] = rmodels[ix][0];
			
			return rmodelsReturn;
		
	}
	
	public static UnigramModel[] estimateRM1(
		    SqIndexReader index, String field, int[] fbdocs, double[] fbdocProbQuery, Smoothing smoothing, double[] parameter
	) throws IOException, InterruptedException {
		
		List<int[]> listFbdocs = new ArrayList<int[]>();
		List<double[]> listFbdocProbQuery = new ArrayList<double[]>();
		
		listFbdocs.add(fbdocs);
		listFbdocProbQuery.add(fbdocProbQuery);
		
		// Wraps the one feedback list in single-element lists, passes null weights so every
		// document counts 1, and returns row 0.
		return estimateRM1(index, field, listFbdocs, null, listFbdocProbQuery, smoothing, parameter)[0];
		
	}
	
	public static UnigramModel[][] estimateRM1(
	    SqIndexReader index, String field, List<int[]> fbdocs, List<double[]> fbdocProbQuery, Smoothing smoothing, double[] parameter
	) throws IOException, InterruptedException {
		
		// Null weights make every feedback document count with weight 1.
		return estimateRM1(index, field, fbdocs, null, fbdocProbQuery, smoothing, parameter);
		
	}
	
	public static UnigramModel estimateRM1(
			SqIndexReader index, String field, 
			SearchResults qlSearchResults, 
			int topfb, Smoothing smoothing, 
			double parameter
		) throws IOException, InterruptedException {
		
		// Row 0 is the single topfb and column 0 the single parameter.
		return estimateRM1(index, field, qlSearchResults, new int[]{topfb}, smoothing, new double[]{parameter})[0][0];
		
	}
	
	public static UnigramModel[] estimateRM1(
			SqIndexReader index, String field, 
			SearchResults qlSearchResults, 
			int topfb, Smoothing smoothing, 
			double[] parameter
		) throws IOException, InterruptedException {
		
		return estimateRM1(index, field, qlSearchResults, new int[]{topfb}, smoothing, parameter)[0];
		
	}
	
	public static UnigramModel[] estimateRM1(
			SqIndexReader index, String field, 
			SearchResults qlSearchResults, 
			int[] topfb, Smoothing smoothing, 
			double parameter
		) throws IOException, InterruptedException {
		
		// Result ix is the model built from the top topfb[ix] results.
		UnigramModel[][] rmodels = estimateRM1(index, field, qlSearchResults, topfb, smoothing, new double[]{parameter});
		UnigramModel[] rmodelsReturn = new UnigramModel[rmodels.length];
		for (int ix = 0; ix < rmodels.length; ix++) rmodelsReturn[ix] = rmodels[ix][0];
		
		return rmodelsReturn;
		
	}
    
    /**
     * Builds one feedback list per topfb entry, each a prefix of the same result order, and turns
     * each document's score into its query weight.
     */
    public static UnigramModel[][] estimateRM1(
	    SqIndexReader index, String field, 
	    SearchResults qlSearchResults, 
	    int[] topfb, Smoothing smoothing, 
	    double[] parameter
	) throws IOException, InterruptedException {
    	
    	List<int[]> fbdocs = new ArrayList<int[]>();
    	List<double[]> fbdocProbQuery = new ArrayList<double[]>();
    	
    	for (int ix = 0; ix < topfb.length; ix++) {
    		
    		int top = topfb[ix];
	    	
    		Set<SearchResult> results = qlSearchResults.getResultSet();
    		// Sized min(top, result count), so a top larger than the result set gives an array
    		// holding every result.
    		int[] docs = new int[top < results.size() ? top : results.size()];
    		double[] docqls = new double[docs.length];
	    	
    		int rankItem = 0;
    		for (SearchResult item : results) {
    			
    			rankItem++;
    			
    			int doc = item.docid();
    			// e^score turns the log score back into a likelihood; a score of -10 gives about
    			// 4.54e-5.
    			double ql = Math.pow(Math.E, item.score());
    			
    			// The check comes after the increment, so the loop stops on item top+1 and fills
    			// indices 0 to top-1.
    			if (rankItem > top) break;
    			
    			docs[rankItem-1] = doc;
    			docqls[rankItem-1] = ql;
    		}
    		
    		fbdocs.add(docs);
    		fbdocProbQuery.add(docqls);
    		
    	}
    	
	    return estimateRM1(index, field, fbdocs, fbdocProbQuery, smoothing, parameter);
    	
    }
	
	public static UnigramModel[][] estimateRM1(
			SqIndexReader index, 
			String field, 
			List<int[]> fbdocs, 
			List<double[]> fbdocWeights,
			List<double[]> fbdocProbQuery, 
			Smoothing smoothing, 
			double[] parameter
			) throws IOException {	
		
		// Rows follow the feedback lists and columns follow the parameters.
		UnigramModel[][] rmodels = new UnigramModel[fbdocs.size()][parameter.length];
		
		// The buffered corpus sample backs the model that gives P(w|C) for smoothing below.
		UnigramSample srcCorpusSample = index.getCorpusSample(field);
		BufferedUnigramSample bufferedCorpusSample = new BufferedUnigramSample(srcCorpusSample);
		UnigramModel model_corpus = new MLEUnigramModel(bufferedCorpusSample);
		
		Map<Integer, Double> doclen_fbdocs = new HashMap<Integer, Double>();
		Map<Integer, UnigramSample> sample_fbdocs = new HashMap<Integer, UnigramSample>();
		
		// Loads each distinct document once, even when it appears in several lists; a document
		// with no sample is left out of both maps and skipped later.
		for (int[] docs : fbdocs) {
			for (int doc : docs) {
				
				if (!sample_fbdocs.containsKey(doc)) {
					
					UnigramSample docsample = index.getDocSample(doc, field, false);
					if (docsample != null) {
						sample_fbdocs.put(doc, docsample);
						doclen_fbdocs.put(doc, index.docLength(doc, field));
					}
					
				}
				
			}
		}
		
		for (int ix1 = 0; ix1 < fbdocs.size(); ix1++) {
			
			int[] docs = fbdocs.get(ix1);
			// Weights are used only when there is one array per feedback list and this one is
			// non-null; otherwise every document weighs 1.
			double[] weight = (fbdocWeights != null && fbdocWeights.size() == fbdocs.size() && fbdocWeights.get(ix1) != null) ? 
					fbdocWeights.get(ix1) : null;
			double[] probQL = fbdocProbQuery.get(ix1);
			
			UnigramSample tmpIteration = null;
			
			for (int ix2 = 0; ix2 < parameter.length; ix2++) {
				
				TreeMapUnigramSample sample = new TreeMapUnigramSample();
				
				// The vocabulary is built only on the first parameter: the union of every word in
				// this list's documents, each set to 0. Later parameters iterate over that first
				// sample's words.
				if (tmpIteration == null) {
					tmpIteration = sample;
					for (int doc : docs) {
						UnigramSample docsample = sample_fbdocs.get(doc);
						if (docsample == null) continue;
						Iterator<String> words = docsample.words();
						while (words.hasNext()) {
							sample.setFreq(words.next(), 0);
						}
					}
				}
				
				Iterator<String> words = tmpIteration.words();
				while (words.hasNext()) {
					
					String word = words.next();
					
					// With a parameter of 0, the corpus lookup is skipped and both formulas reduce
					// to tf/doclen; for Jelinek-Mercer, (1-0)*tf/doclen + 0.
					double tfc = parameter[ix2] == 0 ? 0 : model_corpus.prob(word);
					
					double prob = 0;
					for (int docix = 0; docix < docs.length; docix++) {
						
						int doc = docs[docix];
						
						double docweight = weight == null ? 1 : weight[docix];
						double docprobql = probQL[docix];
						
						UnigramSample docsample = sample_fbdocs.get(doc);
						if (docsample == null) continue;
						
						double tf = docsample.freq(word);
					
						double doclen = doclen_fbdocs.get(doc);
						double prob_d = 0;
						// A zero-length document contributes 0, which keeps doclen out of any
						// division.
						if (doclen != 0) {
							if (smoothing == Smoothing.JelinekMercer) {
								// Example (Dirichlet, next branch): tf=3, doclen=100,
								// parameter=1500 gives (3 + 1500*tfc) / 1600, tfc being P(w|C). Any
								// other smoothing value leaves prob_d at 0.
								prob_d = (1 - parameter[ix2]) * tf / doclen + parameter[ix2] * tfc;
							} else if (smoothing == Smoothing.Dirichlet) {
								prob_d = (tf + parameter[ix2] * tfc) / (doclen + parameter[ix2]);
							}
						}
							
						// Sums P(w|D)·weight·P(Q|D) over the list. For two documents with prob_d
						// 0.02 and 0.01 and query weights 0.5 and 0.1, this gives 0.01 + 0.001 =
						// 0.011.
						prob += prob_d * docweight * docprobql;
						
					}
					
					// Adds the weighted sum to the word's 0 entry, so every vocabulary word ends
					// up with its score.
					sample.collectFreq(word, prob);
					
				}
				
				// Runs after every word is scored and before the sample is wrapped as a model.
				sample.setLength();
				
				rmodels[ix1][ix2] = new MLEUnigramModel(sample);
				
			}
			
			
		}
    	
		return rmodels;
		
	}
	
	/**
	 * Synchronized at class level because SubCalcRM1.status is static: a second concurrent call
	 * would reset and share the same task states.
	 */
	public static synchronized UnigramModel[][] estimateRM1(
			SqIndexReader index, 
			String field, 
			List<int[]> fbdocs, 
			List<double[]> fbdocWeights,
			List<double[]> fbdocProbQuery, 
			Smoothing smoothing, 
			double[] parameter,
			int num_threads
			) throws Exception {
		
		// Uses 1 thread by default, then Squirrel.MAX_CALC_THREAD if it is positive, then
		// num_threads if it is positive.
		int numCalcThread = 1;
		if (Squirrel.MAX_CALC_THREAD > 0) numCalcThread = Squirrel.MAX_CALC_THREAD;
		if (num_threads > 0) numCalcThread = num_threads;
		
		// Caps the thread count at the number of lists; with no lists, no thread starts and an
		// empty grid is returned.
		numCalcThread = numCalcThread <= fbdocs.size() ? numCalcThread : fbdocs.size();
		
		UnigramModel[][] rmodels = new UnigramModel[fbdocs.size()][parameter.length];
		
		UnigramSample srcCorpusSample = index.getCorpusSample(field);
		BufferedUnigramSample bufferedCorpusSample = new BufferedUnigramSample(srcCorpusSample);
		UnigramModel model_corpus = new MLEUnigramModel(bufferedCorpusSample);
		
		Map<Integer, Double> doclen_fbdocs = new HashMap<Integer, Double>();
		Map<Integer, UnigramSample> sample_fbdocs = new HashMap<Integer, UnigramSample>();
		
		for (int[] docs : fbdocs) {
			for (int doc : docs) {
				
				if (!sample_fbdocs.containsKey(doc)) {
					
					// Unlike the single-thread path, a missing sample is stored as null, and the
					// length is still read; workers skip these through their null check.
					UnigramSample docsample = index.getDocSample(doc, field, false);
					sample_fbdocs.put(doc, docsample);
					doclen_fbdocs.put(doc, index.docLength(doc, field));
					
				}
				
			}
		}
		
		SubCalcRM1[] calcs = new SubCalcRM1[numCalcThread];
		Thread[] threads = new Thread[numCalcThread];
		
		// Resets the task states to pending before any worker starts, giving one task per feedback
		// list.
		SubCalcRM1.init_status(fbdocs.size());
		
		for (int threadix = 0; threadix < numCalcThread; threadix++) {
			
			calcs[threadix] = new SubCalcRM1();
			
			calcs[threadix].fbdocs = fbdocs;
			calcs[threadix].fbdocWeights = fbdocWeights;
			calcs[threadix].fbdocProbQuery = fbdocProbQuery;
			calcs[threadix].parameter = parameter;
			calcs[threadix].smoothing = smoothing;
			
			// Every worker shares the grid and the maps. A worker writes only the rows it has
			// claimed and only reads the maps.
			calcs[threadix].rmodels = rmodels;
			calcs[threadix].model_corpus = model_corpus;
			calcs[threadix].doclen_fbdocs = doclen_fbdocs;
			calcs[threadix].sample_fbdocs = sample_fbdocs;
			
			threads[threadix] = new Thread(calcs[threadix]);
			threads[threadix].start();
			
		}
		
		// Joining every thread guarantees all rows are written before return, or a worker's
		// failure is thrown.
		for (int threadix = 0; threadix < numCalcThread; threadix++) threads[threadix].join();
		// Throws the first stored error in worker order; errors from other workers are dropped.
		for (SubCalcRM1 calc : calcs) if (calc.error != null) throw calc.error;
    	
		return rmodels;
		
	}
	/**
	 * Worker that repeatedly claims a feedback list and fills that list's grid row with the same
	 * computation as the single-thread estimator, until no pending list is left.
	 */
	private static class SubCalcRM1 implements Runnable {
		
		/**
		 * Task states: 0 pending, 1 claimed, 2 done. The field is static, so it is shared by every
		 * worker, and the estimate that uses it runs one call at a time.
		 */
		private static int[] status;
		
		/**
		 * Set by the estimator before the thread starts and only read afterwards.
		 */
		private List<int[]> fbdocs;
		private List<double[]> fbdocWeights;
		private List<double[]> fbdocProbQuery;
		private double[] parameter;
		private Smoothing smoothing;
		private UnigramModel[][] rmodels;
		private UnigramModel model_corpus;
		private Map<Integer, Double> doclen_fbdocs;
		private Map<Integer, UnigramSample> sample_fbdocs;
		/**
		 * Holds the last exception this worker caught; it is read after join.
		 */
		private Exception error;
		
		private static void init_status(int length) {
			status = new int[length];
		}
		
		/**
		 * Scans under the class lock for the first pending task and marks it claimed, so no two
		 * workers get the same list; returns -1 once none is pending.
		 */
		private static synchronized int request() {
			
			for (int ix = 0; ix < status.length; ix++) {
				if (status[ix] == 0) {
					status[ix] = 1;
					return ix;
				}
			}
			
			return -1;
		
		}
		/**
		 * Updates a task's state under the same lock that request uses.
		 */
		private static synchronized void notify(int taskix, int state) {
			status[taskix] = state;
		}

		@Override
		public void run() {
			
			int taskix = request();
			// After a caught exception the loop still claims the next task, so one failing list
			// does not stop this worker.
			for (; taskix != -1; taskix = request()) {
			
			try {
					
				int ix1 = taskix;
				
				int[] docs = fbdocs.get(ix1);
				double[] weight = (fbdocWeights != null && fbdocWeights.size() == fbdocs.size() && fbdocWeights.get(ix1) != null) ? 
						fbdocWeights.get(ix1) : null;
				double[] probQL = fbdocProbQuery.get(ix1);
				
				UnigramSample tmpIteration = null;
				
				for (int ix2 = 0; ix2 < parameter.length; ix2++) {
					
					TreeMapUnigramSample sample = new TreeMapUnigramSample();
					
					// The vocabulary is built once, on the first parameter, and reused for the
					// rest, as in the single-thread estimator.
					if (tmpIteration == null) {
						tmpIteration = sample;
						for (int doc : docs) {
							UnigramSample docsample = sample_fbdocs.get(doc);
							if (docsample == null) continue;
							Iterator<String> words = docsample.words();
							while (words.hasNext()) sample.setFreq(words.next(), 0);
						}
					}
					
					Iterator<String> words = tmpIteration.words();
					while (words.hasNext()) {
						
						String word = words.next();
						
						// A parameter of 0 skips the corpus lookup, leaving the unsmoothed
						// tf/doclen.
						double tfc = parameter[ix2] == 0 ? 0 : model_corpus.prob(word);
						
						double prob = 0;
						for (int docix = 0; docix < docs.length; docix++) {
							
							int doc = docs[docix];
							
							double docweight = weight == null ? 1 : weight[docix];
							double docprobql = probQL[docix];
							
							UnigramSample docsample = sample_fbdocs.get(doc);
							if (docsample == null) continue;
							double tf = docsample.freq(word);
						
							double doclen = doclen_fbdocs.get(doc);
							double prob_d = 0;
							// Zero-length documents contribute 0 instead of dividing by zero.
							if (doclen != 0) {
								if (smoothing == Smoothing.JelinekMercer) {
									prob_d = (1 - parameter[ix2]) * tf / doclen + parameter[ix2] * tfc;
								} else if (smoothing == Smoothing.Dirichlet) {
									prob_d = (tf + parameter[ix2] * tfc) / (doclen + parameter[ix2]);
								}
							}
								
							prob += prob_d * docweight * docprobql;
							
						}
						
						sample.collectFreq(word, prob);
						
					}
					
					sample.setLength();
					
					rmodels[ix1][ix2] = new MLEUnigramModel(sample);
					
				}
				
				// Marked done only on success; a failed task stays at 1.
				notify(taskix, 2);
				
			} catch (Exception e) {
				
				e.printStackTrace();
				System.err.println("WARINING: EXCEPTION OCCURS WHEN RUNNING SUB-CALCULATION THREAD OF ESTIMATING RM1 >> " + e.getMessage());
				// The task stays claimed, and the estimate throws the failure after the join.
				error = e;
				
			}
				
			}
			
		}
		
	}

	
	public static UnigramModel estimateRM1(
			SqIndexReader index, String field, int[] fbdocs, 
			UnigramModel query,
			Smoothing smoothQL, double pSmoothQL,
			Smoothing smoothing, double parameter
		) throws IOException, InterruptedException {
		
		// Wraps the parameter in an array and returns the single list's single model.
		return estimateRM1(index, field, fbdocs, query, smoothQL, pSmoothQL, smoothing, new double[]{parameter})[0];
		
	}
	
	public static UnigramModel[] estimateRM1(
			SqIndexReader index, String field, List<int[]> fbdocs, 
			UnigramModel query,
			Smoothing smoothQL, double pSmoothQL,
			Smoothing smoothing, double parameter
		) throws IOException, InterruptedException {
		
		// Keeps column 0 of each row, the model for the one parameter.
		UnigramModel[][] rmodel = estimateRM1(index, field, fbdocs, query, smoothQL, pSmoothQL, smoothing, new double[]{parameter});
		
		UnigramModel[] rmodelReturn = new UnigramModel[rmodel.length];
		for (int ix = 0; ix < rmodel.length; ix++) rmodelReturn[ix] = rmodel[ix][0];
		
		return rmodelReturn;
		
	}
	
	public static UnigramModel[] estimateRM1(
			SqIndexReader index, String field, int[] fbdocs, 
			UnigramModel query,
			Smoothing smoothQL, double pSmoothQL,
			Smoothing smoothing, double[] parameter
		) throws IOException, InterruptedException {
		
		List<int[]> fbdocslist = new ArrayList<int[]>();
		fbdocslist.add(fbdocs);
		
		// Wraps the list in a one-element list and returns that list's row.
		return estimateRM1(index, field, fbdocslist, query, smoothQL, pSmoothQL, smoothing, parameter)[0];
		
	}
	
	public static UnigramModel[][] estimateRM1(
			SqIndexReader index, String field, List<int[]> fbdocs, 
			UnigramModel query,
			Smoothing smoothQL, double pSmoothQL,
			Smoothing smoothing, double[] parameter
		) throws IOException, InterruptedException {
		
		// Null weights make every feedback document count 1.
		return estimateRM1(index, field, fbdocs, null, query, smoothQL, pSmoothQL, 	smoothing, parameter);
		
	}
	
	/**
	 * Ranks every distinct feedback document once by query likelihood; the scores are natural logs,
	 * so e^score is the document's query weight.
	 */
	public static UnigramModel[][] estimateRM1(
	    SqIndexReader index, String field, List<int[]> fbdocs, List<double[]> fbdocWeights,
	    UnigramModel query,
	    Smoothing smoothQL, double pSmoothQL,
	    Smoothing smoothing, double[] parameter
	) throws IOException, InterruptedException {
	    	
		Map<Integer, Double> doc_ql = new HashMap<Integer, Double>(); 
		Set<Integer> alldocset = new HashSet<Integer>();
		
		// Uses the union of documents so that each is ranked once, even when it appears in several
		// lists.
		for (int[] docs : fbdocs) for (int doc : docs) alldocset.add(doc);
		
		int[] doclist = new int[alldocset.size()];
		int ix = 0;
		for (int doc : alldocset) doclist[ix++] = doc;
			
		// Asks for doclist.length results, so every feedback document can receive a score.
		SearchResults results = SqSearchIndex.rankQL(index, field, doclist, query, smoothQL, pSmoothQL, doclist.length);
		Set<SearchResult> resultset = results.getResultSet();
    	
		for (SearchResult result : resultset) doc_ql.put(result.docid(), Math.pow(Math.E, result.score()));
		
		List<double[]> fbdocProbQuery = new ArrayList<double[]>();
		for (ix = 0; ix < fbdocs.size(); ix++) {
			
			int[] docs = fbdocs.get(ix);
			
			double[] qlscores = new double[docs.length];
			
			for (int pos = 0; pos < docs.length; pos++) {
				// A document missing from the ranking leaves the map lookup null, and unboxing it
				// throws NullPointerException.
				qlscores[pos] = doc_ql.get(docs[pos]); 
			}
			
			fbdocProbQuery.add(qlscores);
		}
		
		// The per-list query weights are aligned position by position with fbdocs.
		return estimateRM1(index, field, fbdocs, fbdocWeights, fbdocProbQuery, smoothing, parameter);
		
	}
	
	public static UnigramModel getRM3(
			UnigramModel query,
			UnigramModel rm1,
			double wQuery
	) throws IOException {
		
		// Wraps the model and weight as one-element arrays and returns the single mix.
		return getRM3(query, new UnigramModel[]{rm1}, new double[]{wQuery})[0][0];
		
	}
	
	public static UnigramModel[] getRM3(
			UnigramModel query,
			UnigramModel[] rm1,
			double wQuery
	) throws IOException {
		
		UnigramModel[][] model = getRM3(query, rm1, new double[]{wQuery});
		UnigramModel[] modelReturn = new UnigramModel[rm1.length];
		// Keeps column 0, the single weight's mix, for each relevance model.
		for (int ix1 = 0; ix1 < rm1.length; ix1++) modelReturn[ix1] = model[ix1][0];
		
		return modelReturn;
		
	}
	
	public static UnigramModel[][] getRM3(
			UnigramModel query,
			UnigramModel[] rm1,
			double[] wQuery
	) throws IOException {
		
		// Indexed by relevance model, then by query weight.
		UnigramModel[][] model = new UnigramModel[rm1.length][wQuery.length];
		for (int ix1 = 0; ix1 < rm1.length; ix1++) {
			
			UnigramModel model_rm1 = rm1[ix1];
			
			for (int ix2 = 0; ix2 < wQuery.length; ix2++) {
				
				// The query gets weight wQuery[ix2] and the relevance model the rest; 0.3 gives
				// 0.3 and 0.7.
				model[ix1][ix2] = ModelUtils.interpolate(new UnigramModel[]{query, model_rm1}, new double[]{wQuery[ix2], 1-wQuery[ix2]}, true);
				
			}
			
		}
		
		return model;
		
	}
	
	public static UnigramModel[][] getRM3(
			UnigramModel query,
			UnigramModel[][] rm1,
			double wQuery
	) throws IOException {
		
		UnigramModel[][][] rm3 = getRM3(query, rm1, new double[]{wQuery});
		// Drops the weight dimension, since only one weight is used.
		UnigramModel[][] rm3Return = new UnigramModel[rm3.length][];
		
		for (int ix1 = 0; ix1 < rm3.length; ix1++) {
			rm3Return[ix1] = new UnigramModel[rm3[ix1].length];
			for (int ix2 = 0; ix2 < rm3[ix1].length; ix2++) {
				rm3Return[ix1][ix2] = rm3[ix1][ix2][0];
			}
		}
		
		return rm3Return;
		
	}
	
	public static UnigramModel[][][] getRM3(
			UnigramModel query,
			UnigramModel[][] rm1,
			double[] wQuery
	) throws IOException {
		
		UnigramModel[][][] model = new UnigramModel[rm1.length][][];
		for (int ix1 = 0; ix1 < rm1.length; ix1++) {
			
			// Each row is sized to its own rm1 row, so a ragged input keeps its shape.
			model[ix1] = new UnigramModel[rm1[ix1].length][wQuery.length];
			
			for (int ix2 = 0; ix2 < rm1[ix1].length; ix2++) {
			
				UnigramModel model_rm1 = rm1[ix1][ix2];
			
				for (int ix3 = 0; ix3 < wQuery.length; ix3++) {
					
					// Query weight wQuery[ix3] and relevance model weight 1-wQuery[ix3], as in the
					// two-dimensional getRM3.
					model[ix1][ix2][ix3] = ModelUtils.interpolate(new UnigramModel[]{query, model_rm1}, new double[]{wQuery[ix3], 1-wQuery[ix3]}, true);
				
				}
				
			}
				
		}
		
		return model;
		
	}
	
}
