/*
 * Runs a batch of tab-separated queries against one Indri index and writes a TREC-format ranking
 * file for each query. main parses eight positional arguments and loads every well-formed query
 * line into memory. It then configures a single QueryEnvironment with the index, stopwords and a
 * Dirichlet scoring rule. Next it runs the queries from list index task_bg up to, but not
 * including, task_ed. Each ranking passes through IndriUtils.toSquirrelResults before formatting,
 * so document numbers come from the index's docno metadata.
 */
package edu.pitt.sis.iris.squirrel.indri;

import edu.pitt.sis.iris.squirrel.analysis.TextAnalysis;
import edu.pitt.sis.iris.utils.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lemurproject.indri.QueryEnvironment;
import lemurproject.indri.ScoredExtentResult;

public class IndriSearchQuery {
	
	public static void main(String[] args) {
		try {
			// Fewer than eight arguments prints the usage line and exits with status 0 before any
			// file or index is opened.
			if (args == null || args.length < 8) {
				System.out.println("Usage:");
				System.out.println("\tjava -Xmx2g -Djava.library.path=/home/alice/workspace/common.libs/indri5/swig/obj/java/ " +
						"-jar IndriSearchQuery.jar path_index path_queries path_dirout runname top_return dir_miu task_bg task_ed");
				System.exit(0);
			}
			
			String path_index   = args[0];
			String path_queries = args[1];
			String path_dir_out = args[2];
			String runname      = args[3];
			int topresult       = Integer.parseInt(args[4]);
			int miu             = Integer.parseInt(args[5]);
			int task_bg         = Integer.parseInt(args[6]);
			int task_ed         = Integer.parseInt(args[7]);
			
			File dirout = new File(path_dir_out);
			if (!dirout.exists()) dirout.mkdir();
			
			// each line: qid \t output file name \t query
			List<String[]> queries = new ArrayList<String[]>();
			BufferedReader reader = IOUtils.getBufferedReader(path_queries);
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] splits = line.split("\t");
				if (splits != null && splits.length > 0) {
					// Only lines with exactly three fields are kept. A blank line splits into one
					// empty field and is reported, and so is a query that itself contains a tab.
					if (splits.length == 3) {
						queries.add(splits);
					}
					else {
						System.out.println(" >> cannot recognize this line: " + line);
					}
				}
			}
			reader.close();
			
			QueryEnvironment index = new QueryEnvironment();
			index.addIndex(path_index);
			index.setMemory(2097152l);
			index.setStopwords(TextAnalysis.ARRAY_STOPWORDS_INDRI);
			// With miu 2500 the rule passed to Indri reads "method:dirichlet,mu:2500".
			index.setScoringRules( new String[] { "method:dirichlet,mu:" + miu } );
			
			// The range is half-open and clipped to the query count: with 10 queries, task_bg 5
			// and task_ed 20, list indices 5 to 9 run.
			for (int ix = task_bg; ix < task_ed && ix < queries.size(); ix++) {
				String[] queryinfo = queries.get(ix);
				String qid  = queryinfo[0];
				String fname = queryinfo[1];
				String query = queryinfo[2];
				File fout = new File(dirout, fname);
				System.out.print(" >> task " + (ix + 1) + "/" + queries.size() + ": qid = \"" + qid + "\" query = " + query + " ... ");
				try {
					ScoredExtentResult[] results_ql = index.runQuery(query, topresult);
					BufferedWriter writer = IOUtils.getBufferedWriter(fout);
					try {
						String trecResults = IndriUtils.toSquirrelResults( results_ql, index.documentMetadata(results_ql, "docno") )
								.toStringTrecFormat(qid, runname, topresult, "Q0");
						writer.write(trecResults);
					} finally {
						writer.close();
					}
					System.out.println("finished, results are saved at " + fout.getAbsolutePath());
				} catch (Exception e) {
					System.out.println("failed because of exception occurs");
					e.printStackTrace();
				}
			}
			
			index.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
