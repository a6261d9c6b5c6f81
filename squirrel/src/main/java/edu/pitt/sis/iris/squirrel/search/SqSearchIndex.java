package edu.pitt.sis.iris.squirrel.search;

import edu.pitt.sis.iris.squirrel.Squirrel;
import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.lm.model.SortedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static retrieval routines over one field of an SqIndexReader: query likelihood over the postings
 * of the query terms (searchQL), query likelihood over given document sets (rankQL), and BM25
 * (searchBM25).
 */
public class SqSearchIndex
{
	
	/**
	 * (full) query likelihood retrieval
	 * 
	 * @param index
	 * @param field
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults searchQL(SqIndexReader index, String field, UnigramModel qmodel, Smoothing smoothing, double parameter, int maxReturn) throws IOException, InterruptedException
	{
		// Wraps one model and one parameter, so the result is cell [0][0] of the general form.
		return searchQL(index, field, new UnigramModel[] {qmodel}, smoothing, new double[] {parameter}, maxReturn)[0][0];
	}

	/**
	 * (full) query likelihood retrieval
	 * 
	 * @param index
	 * @param field
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults[] searchQL(SqIndexReader index, String field, UnigramModel[] qmodel, Smoothing smoothing, double parameter, int maxReturn) throws IOException, InterruptedException
	{
		SearchResults[][] results = searchQL(index, field, qmodel, smoothing, new double[] {parameter}, maxReturn);
		SearchResults[] resultsReturn = new SearchResults[results.length];
		for (int ix=0;ix<results.length;ix++)
		{
			// Keeps only the column of the single parameter for each query model.
			resultsReturn[ix] = results[ix][0];
		}
		return resultsReturn;
	}

	/**
	 * (full) query likelihood retrieval
	 * 
	 * @param index
	 * @param field
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults[] searchQL(SqIndexReader index, String field, UnigramModel qmodel, Smoothing smoothing, double[] parameter, int maxReturn) throws IOException, InterruptedException
	{
		// Row 0 belongs to the single query model and holds one entry per parameter.
		return searchQL(index, field, new UnigramModel[] {qmodel}, smoothing, parameter, maxReturn)[0];
	}

	/**
	 * (full) query likelihood retrieval
	 * 
	 * @param index
	 * @param field
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults[][] searchQL(SqIndexReader index, String field, UnigramModel[] qmodel, Smoothing smoothing, double[] parameter, int maxReturn) throws IOException, InterruptedException
	{
		// Uses at least one thread and never more threads than query models, because models are
		// the unit of work. With no models there are no threads and the result is empty.
		int numCalcThread = Squirrel.MAX_CALC_THREAD>0?Squirrel.MAX_CALC_THREAD:1;
		numCalcThread = numCalcThread<=qmodel.length?numCalcThread:qmodel.length; // numCalcThread <= $qmodel total
		
		// The results are indexed [query model][parameter]. Each cell keeps at most maxReturn
		// hits.
		SearchResults[][] results = new SearchResults[qmodel.length][parameter.length];
		for (int ix1=0;ix1<qmodel.length;ix1++)
		{
			for (int ix2=0;ix2<parameter.length;ix2++)
			{
				results[ix1][ix2] = new SearchResults(maxReturn);
			}
		}

		Map<String, Double> termFreqCorpus = new HashMap<String, Double>(); // [term->corpus-freq]
		Map<String, TermScoringInfo> termScoringInfo = new HashMap<String, TermScoringInfo>(); // [term->scoring information]
		TermScoringInfo[] termScoringInfoList = null;
		
		
		for (int ix1=0;ix1<qmodel.length;ix1++)
		{
			UnigramModel qm = qmodel[ix1];
			qm = new SortedUnigramModel(qm);
			Iterator<String> qterms = qm.words();
			while (qterms.hasNext())
			{
				String term = qterms.next();
				double weight = qm.prob(term);
				// Corpus frequency is fetched once for each distinct term across all models. Zero
				// values are cached too, so the scoring threads see 0 rather than a missing key.
				double tf_corpus = termFreqCorpus.containsKey(term)?termFreqCorpus.get(term):index.termFreqCorpus(field, term);
				termFreqCorpus.put(term, tf_corpus);
				// Only terms with positive weight that occur in the corpus get a posting cursor.
				// Documents that contain none of them are never visited or scored.
				if (weight>0 && tf_corpus>0 && !termScoringInfo.containsKey(term))
				{
					TermScoringInfo tminfo = new TermScoringInfo(index, field, term, 0.0);
					termScoringInfo.put(term, tminfo);
				}
			}
		}
		// The HashMap order is arbitrary. That is harmless, because nextScoringDoc takes the
		// minimum docid over all cursors.
		termScoringInfoList = new TermScoringInfo[termScoringInfo.size()];
		int ix=0;
		for (String term:termScoringInfo.keySet())
		{
			termScoringInfoList[ix] = termScoringInfo.get(term);
			ix++;
		}
		double corpuslen = index.corpusLength(field);

		///////////////////////////////
		// document streaming parallel scoring processing
		
		try
		{
			for (int doc=TermScoringInfo.nextScoringDoc(termScoringInfoList);doc!=-1;doc=TermScoringInfo.nextScoringDoc(termScoringInfoList))
			{
				// Documents arrive in ascending docid order, and each arrives once, from the merge of
				// all posting cursors.
				double doclen = index.docLength(doc, field);
		
				// Built fully before any thread starts, and only read by the threads.
				HashMap<String, Double> buffer_doc_tf = new HashMap<String, Double>(); // [term -> tf]
				for (int termix=0;termix<termScoringInfoList.length;termix++)
				{
					String term = termScoringInfoList[termix].term();
					double tf = 0;
					// Only cursors sitting on this document advance. The others keep their position
					// for a later document. This relies on ascending docids within each posting.
					if (doc==termScoringInfoList[termix].currDocid())
					{
						tf = termScoringInfoList[termix].currDocTf();
						termScoringInfoList[termix].next();
					}
				
					if (tf>0)
					{
						buffer_doc_tf.put(term, tf);
					}
				}
			
				// parallel sub processing threads
				SearchQLSubCalculation[] subCalcs = new SearchQLSubCalculation[numCalcThread];
				// Fresh threads are made for each document. Each query model row is always written by
				// the thread with index ix1 % numCalcThread, so no SearchResults is touched by two
				// threads at once.
				Thread[] subCalcThreads = new Thread[numCalcThread];
				for (int partid=0;partid<numCalcThread;partid++)
				{
					subCalcs[partid] = new SearchQLSubCalculation(partid, numCalcThread);
					subCalcs[partid].doc = doc;
					subCalcs[partid].doclen = doclen;
					subCalcs[partid].corpuslen = corpuslen;
					subCalcs[partid].parameter = parameter;
					subCalcs[partid].smoothing = smoothing;
					subCalcs[partid].qmodel = qmodel;
					subCalcs[partid].termFreqCorpus = termFreqCorpus;
					subCalcs[partid].buffer_doc_tf = buffer_doc_tf;
					subCalcs[partid].results = results;
					subCalcThreads[partid] = new Thread(subCalcs[partid]);
					subCalcThreads[partid].start();
				}
				for (int partid=0;partid<numCalcThread;partid++)
				{
					// The join must finish before the next document, because the cursors, doc and
					// buffer change for it. The join also makes the results visible to the caller.
					subCalcThreads[partid].join();
				}
				for (int partid=0;partid<numCalcThread;partid++)
				{
					// A worker's read failure is thrown rather than leaving its models unscored.
					if (subCalcs[partid].error!=null) throw subCalcs[partid].error;
				}
			}
		} finally
		{
			///////////////////////////////
			// close posting files for each of the scored terms
		
			for (int i=0;i<termScoringInfoList.length;i++)
			{
				// Cursors that are already exhausted closed themselves in next(), and close() skips
				// them.
				termScoringInfoList[i].close();
			}
		}
		
		///////////////////////////////
		// done
		
		return results;
	}
	
	
	/**
	 * Scores one document against its share of the query models, for every smoothing parameter in
	 * a single pass over the terms.
	 */
	private static class SearchQLSubCalculation implements Runnable
	{
		private int partid;
		private int totalparts;
		
		private int doc;
		private double doclen;
		private double corpuslen;
		private double[] parameter;
		private Smoothing smoothing;
		private UnigramModel[] qmodel;
		private Map<String, Double> termFreqCorpus;
		private HashMap<String, Double> buffer_doc_tf;
		private SearchResults[][] results;
		private IOException error;
		
		private SearchQLSubCalculation(int partid, int totalparts)
		{
			this.partid = partid;
			this.totalparts = totalparts;
		}
		
		public void run()
		{
			try
			{
				for (int ix1=0;ix1<qmodel.length;ix1++)
				{
					// Query model ix1 belongs to the thread whose partid equals ix1 % totalparts.
					if (ix1%totalparts==partid)
					{
						UnigramModel qm = qmodel[ix1];
						
						double[] scores = new double[parameter.length];
						boolean[] skipdoc = new boolean[parameter.length];
						
						Iterator<String> qterms = qm.words();
						while (qterms.hasNext())
						{
							String qterm = qterms.next();
							
							double tf = buffer_doc_tf.containsKey(qterm)?buffer_doc_tf.get(qterm):0;
							double qw = qm.prob(qterm);
							double tfc = termFreqCorpus.containsKey(qterm)?termFreqCorpus.get(qterm):0;
							
							for (int ix2=0;ix2<parameter.length;ix2++)
							{
								if (!skipdoc[ix2])
								{
									double prob = 0;
									// Example: tf=2, doclen=100, tfc=50, corpuslen=10000. JM with
									// λ=0.5 gives 0.5*0.02+0.5*0.005=0.0125. Dirichlet with μ=1000
									// gives (2+5)/1100≈0.00636.
									if (smoothing==Smoothing.JelinekMercer)
										prob = (1-parameter[ix2])*tf/doclen+parameter[ix2]*tfc/corpuslen;
									else if (smoothing==Smoothing.Dirichlet)
										prob = (tf+parameter[ix2]*tfc/corpuslen)/(doclen+parameter[ix2]);
									
									// A probability of 0 arises when the term is absent from the
									// corpus, when JM has λ=0 and tf=0, or when smoothing is
									// neither kind. Log of 0 is avoided: the parameter is flagged,
									// and the document gets the lowest score. Zero-weight terms
									// are not excluded here.
									if (prob!=0)
										scores[ix2]+=Math.log(prob)*qw;
									else
										skipdoc[ix2]=true;
								}
							}
						}
						
						for (int ix2=0;ix2<parameter.length;ix2++)
						{
							// -Double.MAX_VALUE keeps the score finite while ranking it below
							// every real score.
							double score = skipdoc[ix2]?-Double.MAX_VALUE:scores[ix2];
							results[ix1][ix2].add(new SearchResult(doc, null, score));
						}
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				error = e;
			}
		}
		
	}

	
	/**
	 * (full) query likelihood ranking
	 * 
	 * @param index
	 * @param field
	 * @param targetDocs : explicitly provide the target documents
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults rankQL(SqIndexReader index, String field, int[] targetDocs, UnigramModel qmodel, Smoothing smoothing, double parameter, int maxReturn) throws IOException, InterruptedException
	{
		return rankQL(index, field, targetDocs, new UnigramModel[] {qmodel}, smoothing, new double[] {parameter}, maxReturn)[0][0];
	}

	/**
	 * (full) query likelihood ranking
	 * 
	 * @param index
	 * @param field
	 * @param targetDocs : explicitly provide the target documents
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameters of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults[] rankQL(SqIndexReader index, String field, int[] targetDocs, UnigramModel qmodel, Smoothing smoothing, double[] parameter, int maxReturn) throws IOException, InterruptedException
	{
		return rankQL(index, field, targetDocs, new UnigramModel[] {qmodel}, smoothing, parameter, maxReturn)[0];
	}

	/**
	 * (full) query likelihood ranking
	 * 
	 * @param index
	 * @param field
	 * @param targetDocs : explicitly provide the target documents
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults[] rankQL(SqIndexReader index, String field, int[] targetDocs, UnigramModel[] qmodel, Smoothing smoothing, double parameter, int maxReturn) throws IOException, InterruptedException
	{
		SearchResults[][] results = rankQL(index, field, targetDocs, qmodel, smoothing, new double[] {parameter}, maxReturn);
		SearchResults[] resultsReturn = new SearchResults[results.length];
		for (int ix=0;ix<results.length;ix++)
		{
			resultsReturn[ix] = results[ix][0];
		}
		return resultsReturn;
	}

	/**
	 * (full) query likelihood ranking
	 * 
	 * @param index
	 * @param field
	 * @param targetDocs : explicitly provide the target documents
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults[][] rankQL(SqIndexReader index, String field, int[] targetDocs, UnigramModel[] qmodel, Smoothing smoothing, double[] parameter, int maxReturn) throws IOException, InterruptedException
	{
		List<int[]> tmpTargetDocs = new ArrayList<int[]>();
		tmpTargetDocs.add(targetDocs);
		// One document set is treated as a single group, so the result is group 0.
		return rankQL(index, field, tmpTargetDocs, qmodel, smoothing, parameter, maxReturn)[0];
	}

	/**
	 * (full) query likelihood ranking
	 * 
	 * @param index
	 * @param field
	 * @param targetDocs : explicitly provide the target documents for different target doc groups
	 * @param qmodel : the query model, which is used as the query vector
	 * @param smoothing
	 * @param parameter : parameter of jelinek-mercer or dirichlet smoothing
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults[][][] rankQL(SqIndexReader index, String field, List<int[]> targetDocs, UnigramModel[] qmodel, Smoothing smoothing, double[] parameter, int maxReturn) throws IOException, InterruptedException
	{
		int numCalcThread = Squirrel.MAX_CALC_THREAD>0?Squirrel.MAX_CALC_THREAD:1;
		numCalcThread = numCalcThread<=qmodel.length?numCalcThread:qmodel.length; // numCalcThread <= $qmodel total
		
		// The results are indexed [target group][query model][parameter].
		SearchResults[][][] results = new SearchResults[targetDocs.size()][qmodel.length][parameter.length];
		for (int ix1=0;ix1<targetDocs.size();ix1++)
		{
			for (int ix2=0;ix2<qmodel.length;ix2++)
			{
				for (int ix3=0;ix3<parameter.length;ix3++)
				{
					results[ix1][ix2][ix3] = new SearchResults(maxReturn);
				}
			}
		}

		double corpuslen = index.corpusLength(field);

		// Holds every word of every model, including zero-weight ones. The tf buffers below rely
		// on this key set.
		HashMap<String, Double> tfc = new HashMap<String, Double>(); // term->corpus-freq
		HashMap<Integer, Double> doclen_buffer = new HashMap<Integer, Double>(); // doc->doc-length
		HashMap<Integer, HashMap<String, Double>> tf_buffer = new HashMap<Integer, HashMap<String, Double>>(); // [doc->[term->term-freq]]

		// This loop must run before the buffers are filled, because each doc buffer copies exactly
		// these keys.
		for (int ix2=0;ix2<qmodel.length;ix2++)
		{
			UnigramModel qm = qmodel[ix2];
			Iterator<String> words = qm.words();
			while (words.hasNext())
			{
				String t = words.next();
				if (!tfc.containsKey(t))
				{
					tfc.put(t, index.termFreqCorpus(field, t));
				}
			}
		}
		
		
		for (int ix1=0;ix1<targetDocs.size();ix1++)
		{
			int[] targetDocset = targetDocs.get(ix1);
			
			for (int doc:targetDocset)
			{
				// A document that appears in several groups is read from the index only once.
				if (!tf_buffer.containsKey(doc))
				{
					UnigramSample docsample = index.getDocSample(doc, field);
					double doclen = index.docLength(doc, field);
					HashMap<String, Double> buffer = new HashMap<String, Double>();
					// A frequency is stored for every query word, zeros included, so the unboxing
					// get() in run() never meets null.
					for (String t:tfc.keySet())
					{
						double freq = docsample.freq(t);
						buffer.put(t, freq);
					}
					tf_buffer.put(doc, buffer);
					doclen_buffer.put(doc, doclen);
				}
			}
			
			// parallel sub processing threads
			RankQLSubCalculation[] subCalcs = new RankQLSubCalculation[numCalcThread];
			// Threads only read the shared buffers. The join before the next group keeps them from
			// racing with the main thread adding new documents.
			Thread[] subCalcThreads = new Thread[numCalcThread];
			for (int partid=0;partid<numCalcThread;partid++)
			{
				subCalcs[partid] = new RankQLSubCalculation(partid, numCalcThread);
				subCalcs[partid].ix1 = ix1;
				subCalcs[partid].qmodel = qmodel;
				subCalcs[partid].corpuslen = corpuslen;
				subCalcs[partid].parameter = parameter;
				subCalcs[partid].smoothing = smoothing;
				// Duplicate doc IDs in a set are each scored and added.
				subCalcs[partid].targetDocset = targetDocset;
				subCalcs[partid].tfc = tfc;
				subCalcs[partid].results = results;
				subCalcs[partid].tf_buffer = tf_buffer;
				subCalcs[partid].doclen_buffer = doclen_buffer;
				subCalcThreads[partid] = new Thread(subCalcs[partid]);
				subCalcThreads[partid].start();
			}
			for (int partid=0;partid<numCalcThread;partid++)
			{
				subCalcThreads[partid].join();
			}
			for (int partid=0;partid<numCalcThread;partid++)
			{
				// A worker's read failure is thrown rather than leaving its models unranked.
				if (subCalcs[partid].error!=null) throw subCalcs[partid].error;
			}
		}
		
		return results;
	}
	
	/**
	 * Scores one target group against its share of the query models, for every parameter.
	 */
	private static class RankQLSubCalculation implements Runnable
	{
		private int partid;
		private int totalparts;
		private int ix1;
		private double corpuslen;
		private int[] targetDocset;
		private double[] parameter;
		private Smoothing smoothing;
		private UnigramModel[] qmodel;
		private HashMap<String, Double> tfc;
		private HashMap<Integer, Double> doclen_buffer;
		private HashMap<Integer, HashMap<String, Double>> tf_buffer;
		private SearchResults[][][] results;
		private IOException error;
		
		private RankQLSubCalculation(int partid, int totalparts)
		{
			this.partid = partid;
			this.totalparts = totalparts;
		}
		
		public void run()
		{
			try
			{
				for (int ix2=0;ix2<qmodel.length;ix2++)
				{
					if (ix2%totalparts==partid)
					{
						UnigramModel qm = qmodel[ix2];
						for (int doc:targetDocset)
						{
							HashMap<String, Double> doctf = tf_buffer.get(doc);
							double doclen = doclen_buffer.get(doc);
							double[] doc_scores = new double[parameter.length];
							boolean[] skip_parameter= new boolean[parameter.length];
							Iterator<String> qwords = qm.words();
							while (qwords.hasNext())
							{
								String word = qwords.next();
								double w_tf = doctf.get(word), w_tfc = tfc.get(word), weight = qm.prob(word);
								// Unlike searchQL, terms absent from the corpus or of zero weight
								// are skipped instead of forcing the lowest score. An empty query
								// scores 0.
								if (w_tfc>0&&weight>0)
								{
									for (int ix3=0;ix3<parameter.length;ix3++)
									{
										if (!skip_parameter[ix3])
										{
											double para = parameter[ix3];
											double w_prob = 0;
											if (smoothing==Smoothing.JelinekMercer)
												w_prob = (1-para)*w_tf/doclen+para*w_tfc/corpuslen;
											else if (smoothing==Smoothing.Dirichlet)
												w_prob = (w_tf+para*w_tfc/corpuslen)/(doclen+para);
											
											if (w_prob>0)
												doc_scores[ix3]+=Math.log(w_prob)*weight;
											else
												skip_parameter[ix3]=true;
										}
									}
								}
							}
							for (int ix3=0;ix3<parameter.length;ix3++)
							{
								double score = 0;
								if (skip_parameter[ix3])
									score = -Double.MAX_VALUE;
								else
									score = doc_scores[ix3];
								results[ix1][ix2][ix3].add(new SearchResult(doc, null, score));
							}
						}
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				error = e;
			}
		}
		
	}

	
	/**
	 * BM25 searching, TODO: not optimized
	 * 
	 * @param index
	 * @param field
	 * @param qterms : [query-terms]
	 * @param b : tuning parameter b for document term weighting
	 * @param k1 : tuning parameter k1 for document term weighting
	 * @param k3 : tuning parameter k3 for query term weighting
	 * @param maxReturn : the maximum returned results
	 * @return
	 */
	public static SearchResults searchBM25(SqIndexReader index, String field, String[] qterms, double b, double k1, double k3, int maxReturn) throws IOException
	{
		SearchResults results = new SearchResults(maxReturn);

		// compile query vector
		//
		//     qtokenFreq:         [q-term -> freq]
		//     termScoringInfo:    [q-term -> scoring-info]
		//     termScoringInfoList: scoring-info list
		//
		HashMap<String, Integer> qtokenFreq = new HashMap<String, Integer>();

		Map<String, TermScoringInfo> termScoringInfo = new HashMap<String, TermScoringInfo>(); // [term->scoring information]
		TermScoringInfo[] termScoringInfoList = null;
		
		for (String term:qterms)
		{
			double tf_corpus = index.termFreqCorpus(field, term);

			// Terms absent from the corpus are dropped from the query, including their repeat
			// counts.
			if (tf_corpus>0)
			{
				// Repeated query terms raise the query frequency but share one posting cursor.
				qtokenFreq.put(term, qtokenFreq.containsKey(term)?qtokenFreq.get(term)+1:1);
				if (!termScoringInfo.containsKey(term))
				{
					TermScoringInfo tminfo = new TermScoringInfo(index, field, term, 0.0);
					termScoringInfo.put(term, tminfo);
				}
			}
		}
		
		termScoringInfoList = new TermScoringInfo[termScoringInfo.size()];
		int ix=0;
		for (String term:termScoringInfo.keySet())
		{
			termScoringInfoList[ix] = termScoringInfo.get(term);
			ix++;
		}

		// get useful collection statistics
		
		int N = index.mainIndexReader().numDocs();
		// Example: corpus length 1000000 over N=2000 docs gives an average of 500.
		double avgDoclen = index.corpusLength(field)/N; // average doc length of the collection
		
		///////////////////////////////
		// document streaming scoring processing

		try
		{
			for (int doc=TermScoringInfo.nextScoringDoc(termScoringInfoList);doc!=-1;doc=TermScoringInfo.nextScoringDoc(termScoringInfoList))
			{
				double doclen = index.docLength(doc, field);
				double score = 0;
			
				for (int termix=0;termix<termScoringInfoList.length;termix++)
				{
					String term = termScoringInfoList[termix].term();

					// Always present, because qtokenFreq and the cursor map are filled under the same
					// condition.
					int termFreqQuery = qtokenFreq.get(term);
					double tf = 0;
					if (doc==termScoringInfoList[termix].currDocid())
					{
						tf = termScoringInfoList[termix].currDocTf();
						termScoringInfoList[termix].next();
					}
				
					// compute BM25 score
					double idf_score = termScoringInfoList[termix].inverseDocFreq();
					// Example: k1=1.2, b=0.75, tf=3, doclen=avgDoclen gives 2.2*3/(3+1.2)≈1.571. When
					// tf=0 the term adds nothing.
					double tf_score = (k1+1)*tf/(tf+k1*(1-b+b*doclen/avgDoclen));
					// Example: k3=8 and a term repeated twice gives 9*2/10=1.8.
					double qw_score = (k3+1)*termFreqQuery/(k3+termFreqQuery);
				
					double termScore = idf_score*tf_score*qw_score; 
				
					score = score+termScore;
				}
			
				results.add(new SearchResult(doc, null, score));
			}
		} finally
		{
			///////////////////////////////
			// close posting files for each of the scored terms
		
			for (int i=0;i<termScoringInfoList.length;i++)
			{
				termScoringInfoList[i].close();
			}
		}
		
		///////////////////////////////
		// done
		
		return results;
	}
	
}
