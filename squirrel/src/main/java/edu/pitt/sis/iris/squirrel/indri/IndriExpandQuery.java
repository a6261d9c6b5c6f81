/*
 * Reads a tab-separated query file, runs each query in a chosen index range against an Indri index
 * scored with Dirichlet smoothing, and expands it with relevance-model expanders for every
 * combination of feedback documents, feedback terms and original-query weight. The expanders are
 * built once, before any query runs, and kept in nested maps keyed by those three values; the
 * query loop walks the same parameter arrays to fetch them. Each query's retrieved results feed
 * all expanders, and the expanded queries go to one output file per query, one line per
 * combination. A failure on one query is reported, and the loop moves on to the next.
 */
package edu.pitt.sis.iris.squirrel.indri;

import edu.pitt.sis.iris.squirrel.analysis.TextAnalysis;
import edu.pitt.sis.iris.utils.IOUtils;
import edu.pitt.sis.iris.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lemurproject.indri.QueryEnvironment;
import lemurproject.indri.RMExpander;
import lemurproject.indri.ScoredExtentResult;

/**
 * Expand queries with the Relevance Model in Indri.
 */
public class IndriExpandQuery {

	/**
	 * args[3] is never read.
	 */
	public static void main(String[] args) {
		try{
			// With fewer than eleven arguments, the usage text is printed and the program exits.
			if(args == null || args.length < 11) {
				System.out.println("Usage:");
				System.out.println("\tjava -Xmx2g -Djava.library.path=/home/alice/workspace/common.libs/indri5/swig/obj/java/ -jar IndriExpandQuery.jar path_index path_queries path_dirout runname top_return dir_miu fbdocs(10-50,10) fbterms(5-50,5) qorgWeights(0-1,0.1) task_bg task_ed");
				System.exit(0);
			}
			// parse parameters
			String path_index = args[0];
			String path_queries = args[1]; // Query file is "qid(tab)filename(tab)query"
			String path_dir_out = args[2];
			
			int topresult = Integer.parseInt(args[4]);
			int miu = Integer.parseInt(args[5]);
			int[] fbdocs = StringUtils.parseToIntArray(args[6]);
			int[] fbterms = StringUtils.parseToIntArray(args[7]);
			double[] qorgWeights = StringUtils.parseToDoubleArray(args[8]);
			// task_bg and task_ed pick queries by zero-based position, with task_ed exclusive; the
			// loop also stops at the end of the list, so 0 and 100 on a 40-query file run
			// positions 0 to 39.
			int task_bg = Integer.parseInt(args[9]);
			int task_ed = Integer.parseInt(args[10]);
			
			File dirout = new File(path_dir_out);
			// mkdir creates only the last directory, so the parent directory must already exist.
			if(!dirout.exists())  dirout.mkdir();
		
			/**
			 * Loading queries
			 */
			List<String[]> queries = new ArrayList<String[]>();
			{
				BufferedReader reader = IOUtils.getBufferedReader(path_queries);
				for(String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] splits = line.split("\t");
					// Only lines with exactly three tab-separated columns are kept; any other line
					// is reported and skipped.
					if(splits == null || splits.length <= 0)
						continue;
					
					if(splits.length == 3)
						queries.add(splits);
					else  System.out.println(" >> cannot recognize this line: " + line);
				}
				reader.close();
			}
			
			/**
			 * Initialize search engine of Indri
			 */
			QueryEnvironment index = new QueryEnvironment();
			index.addIndex(path_index);
			// 2097152 is 2 * 1024 * 1024.
			index.setMemory(2097152L);
			index.setStopwords(TextAnalysis.ARRAY_STOPWORDS_INDRI);
			// Retrieval is scored by Dirichlet smoothing, with mu taken from args[5].
			index.setScoringRules(new String[] {"method:dirichlet,mu:" + miu});
			
			/**
			 * Initialize Expanders
			 */
			Map<Integer, Map<Integer, Map<Double, RMExpander>>> qexps = new TreeMap<Integer, Map<Integer, Map<Double, RMExpander>>>();
			// One expander is built for each fbdocs × fbterms × qorgWeights combination. The
			// nested maps use the same keys that the query loop looks up later.
			for(int fbdoc : fbdocs) {
				for(int fbterm : fbterms) {
					for(double qorgWeight : qorgWeights) {
						Map<Object, Object> paramExpander = new HashMap<Object, Object>();
						paramExpander.put("fbDocs", "" + fbdoc);
						paramExpander.put("fbTerms", "" + fbterm);
						paramExpander.put("fbMu", "" + 0);
						// fbOrigWeight is passed with two decimals, so 0.3 becomes "0.30".
						paramExpander.put("fbOrigWeight", new Formatter().format("%2.2f", qorgWeight).toString());
						
						RMExpander qexp = new RMExpander(index, paramExpander);
						if(!qexps.containsKey(fbdoc))                   qexps.put(fbdoc, new TreeMap<Integer, Map<Double, RMExpander>>());
						if(!qexps.get(fbdoc).containsKey(fbterm))       qexps.get(fbdoc).put(fbterm, new TreeMap<Double, RMExpander>());
						qexps.get(fbdoc).get(fbterm).put(qorgWeight, qexp);
					}
				}
			}
			
			
			/**
			 * Run each query and expand it with the relevance model
			 */
			for (int ix = task_bg; ix < task_ed && ix < queries.size() ; ix++) {
				String[] queryinfo = queries.get(ix);
				String qid = queryinfo[0];
				String fname = queryinfo[1];
				String query = queryinfo[2];
				// Each query's output file is named by its second column, so two queries with the
				// same name write to the same file and the later one replaces the earlier.
				File fout = new File(dirout, fname);
				System.out.print(" >> task " + (ix + 1) + "/" + queries.size() + ": qid = \"" + qid + "\" query = " + query + " ... ");
				
				try {
					// These top-ranked results are the feedback documents for every expander
					// below.
					ScoredExtentResult[] results_ql = index.runQuery(query, topresult);
					String[] docnos = index.documentMetadata(results_ql, "docno");
					List<ScoredExtentResult> tmp = new ArrayList<ScoredExtentResult>();
					for(int i = 0; i < results_ql.length; i++) {
						String docno = docnos[i];
						ScoredExtentResult result = results_ql[i];
						tmp.add(result);
					}
					results_ql = new ScoredExtentResult[tmp.size()];
					for(int i = 0; i < tmp.size(); i++) 
						results_ql[i] = tmp.get(i);
					
					BufferedWriter writer = IOUtils.getBufferedWriter(fout);
					try {
						// These loops repeat the construction order over the same arrays, so every
						// lookup finds an expander; a value repeated in an argument list maps to
						// one expander, but its line is written again.
						for(int fbdoc : fbdocs) {
							for(int fbterm : fbterms) {
								for(double qorgWeight : qorgWeights) {
									RMExpander qexp = qexps.get(fbdoc).get(fbterm).get(qorgWeight);
									String query_rm3 = qexp.expand(query, results_ql);
									
									String fn = qid + "." + fbdoc + "." + fbterm + "." + new Formatter().format("%2.1f", qorgWeight).toString().replaceAll("\\.", "_") + ".RM3";
									// Lines use the input's qid, filename and query layout, so an
									// output file can be read back as a query file.
									writer.write(qid + "\t" + fn + "\t" + query_rm3 + "\n");
								}
							}
						}
					} finally {
						writer.close();
					}
					System.out.println("finished, results are saved at " + fout.getAbsolutePath());
				} 
				catch(Exception e) {
					System.out.println("failed because of exception occurs");
					e.printStackTrace();
				}
			}
				
			index.close();
		}
		catch(Exception e) {
			// Argument parsing, query loading and index setup errors end up here and stop the run.
			e.printStackTrace();
		}
	}

}
