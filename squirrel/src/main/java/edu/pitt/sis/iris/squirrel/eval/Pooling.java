/*
 * Builds a judgment pool by taking the top k document numbers from each ranked result set and
 * merging them into one sorted, duplicate-free set, skipping null slots; the Collection overload
 * copies its input into an array and delegates.
 */
package edu.pitt.sis.iris.squirrel.eval;

import edu.pitt.sis.iris.squirrel.search.SearchResults;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class Pooling {
	public static Set<String> depthK(int k, SearchResults... multiResults) {
		Set<String> pool = new TreeSet<String>();
		for (SearchResults results : multiResults) {
			String[] docnos = results.getResultDocno(1, k);
			for (String docno : docnos) {
				if (docno!=null) pool.add(docno);
			}
		}
		return pool;
	}
	
	public static Set<String> depthK(int k, Collection<SearchResults> multiResults) {
		SearchResults[] mresults = new SearchResults[multiResults.size()];
		int ix = 0;
		for (SearchResults results : multiResults) { mresults[ix] = results; ix++; }
		return depthK(k, mresults);
	}
}
