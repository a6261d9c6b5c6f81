/*
 * Keeps a ranked list of SearchResult objects in a TreeSet ordered by SearchResult.compareTo,
 * optionally capped at maxSize by evicting the last element after each add. Positions in that
 * order are counted from 1 and are used to cut sub-lists and to pull out docids, docnos or results
 * for an inclusive range. Missing docnos or docids can be filled in one result at a time, or
 * across nested arrays of lists through the static buffer methods, which cache each lookup so
 * every value is fetched from the index at most once per call. Lists are printed as plain text or
 * TREC run lines, and loadTrecFormat builds one list per query id from a TREC run file.
 */
package edu.pitt.sis.iris.squirrel.search;

import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import lemurproject.indri.QueryEnvironment;

public class SearchResults implements Iterable<SearchResult> {
	/**
	 * Zero or a negative value means the list is never trimmed.
	 */
	private int maxSize;
	/**
	 * Results comparing equal are kept only once, so a second hit with the same rank and score and
	 * no docno or docid is dropped by add.
	 */
	private TreeSet<SearchResult> resultset;

	public SearchResults() {
		this(0);
	}
	public SearchResults(int maxSize) {
		this.maxSize = maxSize;
		resultset = new TreeSet<SearchResult>();
	}

	public int maxSize() {
		return maxSize;
	}
	public int size() {
		return length();
	}
	public int length() {
		return resultset.size();
	}

	public Iterator<SearchResult> iterator() {
		return resultset.iterator();
	}

	/**
	 * Returns false when the set already holds an equal result or when the new result itself is
	 * evicted. Example with maxSize 2, equal ranks and scores 3.0 and 2.0: adding 1.0 evicts 1.0
	 * and returns false; adding 5.0 evicts 2.0 and returns true.
	 */
	public boolean add(SearchResult result) {
		boolean added = resultset.add(result);
		if(added && maxSize>0 && resultset.size()>maxSize) {
			// last() is the result with the largest rank, or among equal ranks the lowest score.
			SearchResult smallest = resultset.last();
			resultset.remove(smallest);
			// Compared by identity, since the evicted element is the very object just added only
			// in that case.
			if(smallest==result)
				added = false;
		}
		return added;
	}

	public SearchResults topResultlist(int top) {
		return subResultlist(1, top);
	}
	public SearchResults subResultlist(int bg) {
		return subResultlist(bg, resultset.size());
	}
	/**
	 * bg and ed are inclusive 1-based positions in set order, not the stored rank values; the new
	 * list has no size cap.
	 */
	public SearchResults subResultlist(int bg, int ed) {
		SearchResults results = new  SearchResults();
		int rank = 0;
		for(SearchResult result: resultset) {
			rank++;
			if(rank>ed) break;
			if(rank>=bg && rank<=ed)
				results.add(result);
		}
		return results;
	}

	public int[] getResultDocid() {
		return getResultDocid(1, resultset.size());
	}
	/**
	 * Positions are clamped to 1..size before the array is sized. Example with 5 results, bg 2 and
	 * ed 10: ed becomes 5 and the array holds the docids at positions 2 to 5.
	 */
	public int[] getResultDocid(int bg, int ed) {
		if(bg<1)
			bg = 1;
		if(ed>resultset.size())
			ed = resultset.size();
		int[] docids = new int[ed-bg+1];
		int ix = 0;
		int rank = 0;
		for(SearchResult result: resultset) {
			rank++;
			if(rank>ed) break;
			if(rank>=bg && rank<=ed) {
				docids[ix] = result.docid();
				ix++;
			}
		}
		return docids;
	}
	public String[] getResultDocno() {
		return getResultDocno(1, resultset.size());
	}
	/**
	 * Same clamping and positions as getResultDocid, returning docnos, which may be null.
	 */
	public String[] getResultDocno(int bg, int ed) {
		if(bg<1)
			bg = 1;
		if(ed>resultset.size())
			ed = resultset.size();
		String[] docids = new String[ed-bg+1];
		int ix = 0;
		int rank = 0;
		for(SearchResult result: resultset) {
			rank++;
			if(rank>ed) break;
			if(rank>=bg && rank<=ed) {
				docids[ix] = result.docno();
				ix++;
			}
		}
		return docids;
	}

	public List<Integer> getResultDocidList() {
		return getResultDocidList(1, resultset.size());
	}
	/**
	 * Same range rules as the array form, collected into a list.
	 */
	public List<Integer> getResultDocidList(int bg, int ed) {
		if(bg<1)
			bg = 1;
		if(ed>resultset.size())
			ed = resultset.size();
		List<Integer> docids = new ArrayList<Integer>();
		int rank = 0;
		for(SearchResult result: resultset) {
			rank++;
			if(rank>ed) break;
			if(rank>=bg && rank<=ed)
				docids.add(result.docid());
		}
		return docids;
	}
	public List<String> getResultDocnoList() {
		return getResultDocnoList(1, resultset.size());
	}
	public List<String> getResultDocnoList(int bg, int ed) {
		if(bg<1)
			bg = 1;
		if(ed>resultset.size())
			ed = resultset.size();
		List<String> docids = new ArrayList<String>();
		int rank = 0;
		for(SearchResult result: resultset) {
			rank++;
			if(rank>ed) break;
			if(rank>=bg && rank<=ed)
				docids.add(result.docno());
		}
		return docids;
	}

	/**
	 * Returns the internal set itself; anything added through it bypasses the maxSize trimming in
	 * add.
	 */
	public Set<SearchResult> getResultSet() {
		return this.resultset;
	}
	public SearchResult[] getResults() {
		// A bg of 0 is raised to 1 by the clamping below, so this covers the whole list.
		return getResults(0, resultset.size());
	}
	public SearchResult[] getResults(int bg, int ed) {
		if(bg<1)
			bg = 1;
		if(ed>resultset.size())
			ed = resultset.size();
		SearchResult[] results = new SearchResult[ed-bg+1];
		int ix = 0;
		int rank = 0;
		for(SearchResult result: resultset) {
			rank++;
			if(rank>ed) break;
			if(rank>=bg && rank<=ed) {
				results[ix] = result;
				ix++;
			}
		}
		return results;
	}
	public List<SearchResult> getResultsList() {
		return getResultsList(1, resultset.size());
	}
	public List<SearchResult> getResultsList(int bg, int ed) {
		if(bg<1)
			bg = 1;
		if(ed>resultset.size())
			ed = resultset.size();
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		int rank = 0;
		for(SearchResult result: resultset) {
			rank++;
			if(rank>ed) break;
			if(rank>=bg && rank<=ed)
				results.add(result);
		}
		return results;
	}

	public void setResultsDocno(QueryEnvironment index, String fdDocno) throws Exception {
		setResultsDocno(index, fdDocno, false);
	}
	/**
	 * Looks up only results whose docno is still null unless resetAll is true; each result makes
	 * its own index call.
	 */
	public void setResultsDocno(QueryEnvironment index, String fdDocno, boolean resetAll) throws Exception {
		for(SearchResult result: resultset) {
			if(resetAll || result.docno()==null)
				result.setDocno(index, fdDocno);
		}
	}
	public void setResultsDocno(SqIndexReader index, String fdDocno) throws IOException {
		setResultsDocno(index, fdDocno, false);
	}
	public void setResultsDocno(SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		for(SearchResult result: resultset) {
			if(resetAll || result.docno()==null)
				result.setDocno(index, fdDocno);
		}
	}
	/**
	 * The array forms are wrapped into one three-level array so that a single docid cache covers
	 * every list.
	 */
	public static void setDocnoBuffer(SearchResults[] results, SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		setDocnoBuffer(new SearchResults[][] {results}, index, fdDocno, resetAll);
	}
	public static void setDocnoBuffer(SearchResults[] results, SqIndexReader index, String fdDocno) throws IOException {
		setDocnoBuffer(results, index, fdDocno, false);
	}
	public static void setDocnoBuffer(SearchResults[][] results, SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		setDocnoBuffer(new SearchResults[][][] {results}, index, fdDocno, resetAll);
	}
	public static void setDocnoBuffer(SearchResults[][] results, SqIndexReader index, String fdDocno) throws IOException {
		setDocnoBuffer(results, index, fdDocno, false);
	}
	public static void setDocnoBuffer(SearchResults[][][] results, SqIndexReader index, String fdDocno) throws IOException {
		setDocnoBuffer(results, index, fdDocno, false);
	}
	/**
	 * A null field name returns at once and changes nothing. The docid-to-docno cache means a
	 * docid found in several lists, say docid 7 in three lists with no docno, triggers one
	 * index.get and the other two copy the value.
	 */
	public static void setDocnoBuffer(SearchResults[][][] results, SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		if(fdDocno==null)
			return;
		TreeMap<Integer, String> buffer = new TreeMap<Integer, String>();
		for(int i=0; i<results.length; i++)
		for(int j=0; j<results[i].length; j++)
		for(int k=0; k<results[i][j].length; k++) {
			SearchResults result = results[i][j][k];
			for(SearchResult rst : result.resultset) {
				// Without resetAll, docnos already present seed the cache, and the first docno
				// seen for a docid wins.
				if((!resetAll && rst.docno()!=null) && !buffer.containsKey(rst.docid()))
					buffer.put(rst.docid(), rst.docno());
				if(!resetAll && rst.docno()!=null)
					continue;
				// With resetAll every result reaches this point, so only the first occurrence of
				// each docid is looked up and the rest reuse it.
				if(buffer.containsKey(rst.docid()))
					rst.setDocno(buffer.get(rst.docid()));
				else {
					rst.setDocno(index, fdDocno);
					String docno = rst.docno();
					buffer.put(rst.docid(), docno);
				}
			}
		}
	}

	public void setResultsDocid(QueryEnvironment index, String fdDocno) throws Exception {
		setResultsDocid(index, fdDocno, false);
	}
	/**
	 * Fills only results still holding docid -1 unless resetAll is true; a docno that cannot be
	 * found raises from SearchResult.setDocid.
	 */
	public void setResultsDocid(QueryEnvironment index, String fdDocno, boolean resetAll) throws Exception {
		for(SearchResult result: resultset) {
			if(resetAll || result.docid()==-1)
				result.setDocid(index, fdDocno);
		}
	}
	public void setResultsDocid(SqIndexReader index, String fdDocno) throws IOException {
		setResultsDocid(index, fdDocno, false);
	}
	public void setResultsDocid(SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		for(SearchResult result: resultset) {
			if(resetAll || result.docid()==-1)
				result.setDocid(index, fdDocno);
		}
	}
	/**
	 * Mirrors setDocnoBuffer with a docno-to-docid cache: known pairs seed it without resetAll,
	 * and each docno is looked up in the index at most once per call.
	 */
	public static void setDocidBuffer(SearchResults[][][] results, SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		if(fdDocno==null)
			return;
		TreeMap<String, Integer> buffer = new TreeMap<String, Integer>();
		for(int i=0; i<results.length; i++)
		for(int j=0; j<results[i].length; j++)
		for(int k=0; k<results[i][j].length; k++) {
			SearchResults result = results[i][j][k];
			for(SearchResult rst : result.resultset) {
				// Only results with both a docid and a docno seed the cache.
				if((!resetAll && rst.docid()!=-1) && rst.docno()!=null && !buffer.containsKey(rst.docno()))
					buffer.put(rst.docno(), rst.docid());
				if(!resetAll && rst.docid()!=-1)
					continue;
				if(buffer.containsKey(rst.docno()))
					rst.setDocid(buffer.get(rst.docno()));
				else {
					rst.setDocid(index, fdDocno);
					int docid = rst.docid();
					buffer.put(rst.docno(), docid);
				}
			}
		}
	}
	public static void setDocidBuffer(SearchResults[][][] results, SqIndexReader index, String fdDocno) throws IOException {
		setDocidBuffer(results, index, fdDocno, false);
	}
	public static void setDocidBuffer(SearchResults[][] results, SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		setDocidBuffer(new SearchResults[][][] {results}, index, fdDocno, resetAll);
	}
	public static void setDocidBuffer(SearchResults[][] results, SqIndexReader index, String fdDocno) throws IOException {
		setDocidBuffer(new SearchResults[][][] {results}, index, fdDocno, false);
	}
	public static void setDocidBuffer(SearchResults[] results, SqIndexReader index, String fdDocno, boolean resetAll) throws IOException {
		setDocidBuffer(new SearchResults[][] {results}, index, fdDocno, resetAll);
	}
	public static void setDocidBuffer(SearchResults[] results, SqIndexReader index, String fdDocno) throws IOException {
		setDocidBuffer(new SearchResults[][] {results}, index, fdDocno, false);
	}

	@Override
	public String toString() {
		return toString(-1, false);
	}
	public String toString(int top) {
		return toString(top, false);
	}
	/**
	 * Starts with a "Length of the list" header line. A negative top prints every result, while 0
	 * prints the header only. Without useAssignedRank the first column is the position in set
	 * order, starting at 1.
	 */
	public String toString(int top, boolean useAssignedRank) {
		StringBuilder sb = new StringBuilder();
		int rank = 1;
		sb.append("Length of the list: "+resultset.size());
		for(SearchResult result: resultset) {
			if(top>=0 && rank>top)
				break;
			sb.append("\n");
			if(useAssignedRank)
				sb.append(result.toString());
			else
				sb.append(result.toString(rank));
			rank++;
		}
		return sb.toString();
	}
	/**
	 * Here only a positive top limits the output, so 0 writes every result; each line, including
	 * the last, ends with a newline.
	 */
	public String toStringTrecFormat(boolean useAssignedRank, String qid, String runname, int top, String separator) {
		StringBuilder sb = new StringBuilder();
		int rank = 1;
		for(SearchResult result: resultset) {
			if(top>0 && rank>top)
				break;
			if(useAssignedRank)
				sb.append(result.toStringTrecFormat(qid, runname, separator));
			else
				sb.append(result.toStringTrecFormat(qid, runname, rank, separator));
			sb.append("\n");
			rank++;
		}
		return sb.toString();
	}
	public String toStringTrecFormat(boolean useAssignedRank, String qid, String runname, int top) {
		return toStringTrecFormat(useAssignedRank, qid, runname, top, SearchResult.DEFAULT_TREC_RESULT_SEPARATOR);
	}
	public String toStringTrecFormat(boolean useAssignedRank, String qid, String runname, String separator) {
		return toStringTrecFormat(useAssignedRank, qid, runname, 0, separator);
	}
	public String toStringTrecFormat(boolean useAssignedRank, String qid, String runname) {
		return toStringTrecFormat(useAssignedRank, qid, runname, 0, SearchResult.DEFAULT_TREC_RESULT_SEPARATOR);
	}
	public String toStringTrecFormat(String qid, String runname, int top, String separator) {
		return toStringTrecFormat(false, qid, runname, top, separator);
	}
	public String toStringTrecFormat(String qid, String runname, int top) {
		return toStringTrecFormat(false, qid, runname, top, SearchResult.DEFAULT_TREC_RESULT_SEPARATOR);
	}
	public String toStringTrecFormat(String qid, String runname, String separator) {
		return toStringTrecFormat(false, qid, runname, 0, separator);
	}
	public String toStringTrecFormat(String qid, String runname) {
		return toStringTrecFormat(false, qid, runname, 0, SearchResult.DEFAULT_TREC_RESULT_SEPARATOR);
	}

	public static Map<String, SearchResults> loadTrecFormat(Reader reader) throws IOException {
		return loadTrecFormat(reader, 0);
	}
	/**
	 * Groups lines by qid into a map sorted by qid string, each list uncapped. A maxrank of 0 or
	 * less keeps every line. A malformed line aborts the whole load with the IOException from
	 * parseTrecFormat.
	 */
	public static Map<String, SearchResults> loadTrecFormat(Reader reader, int maxrank) throws IOException {
		Map<String, SearchResults> results = new TreeMap<String, SearchResults>();
		BufferedReader r = new BufferedReader(reader);
		try {
			String line = r.readLine();
			while(line!=null) {
				SearchResult result = SearchResult.parseTrecFormat(line);
				// The maxrank filter runs before a rank of 0 is replaced, so lines whose rank
				// column did not parse always pass it.
				if(maxrank<=0 || result.rank<=maxrank) {
					String qid = result.metainfo.getString("qid");
					if(!results.containsKey(qid))
						results.put(qid, new SearchResults());
					// A rank of 0 becomes the list's current size. For a new qid whose first two
					// lines have unparseable ranks, the first keeps 0 and the second gets 1.
					if(result.rank==0)
						result.rank = results.get(qid).size();
					results.get(qid).add(result);
				}
				line=r.readLine();
			}
		} finally {
			// Closing the wrapper also closes the reader passed in, also when a line fails.
			r.close();
		}
		return results;
	}
	public static Map<String, SearchResults> loadTrecFormat(File f, int maxrank) throws IOException {
		// The inner call's finally block already closes this reader, even on failure, so the close
		// below runs only after success.
		BufferedReader reader = IOUtils.getBufferedReader(f);
		Map<String, SearchResults> results = loadTrecFormat(reader, maxrank);
		reader.close();
		return results;
	}
	public static Map<String, SearchResults> loadTrecFormat(File f) throws IOException {
		BufferedReader reader = IOUtils.getBufferedReader(f);
		Map<String, SearchResults> results = loadTrecFormat(reader);
		reader.close();
		return results;
	}
	public static Map<String, SearchResults> loadTrecFormat(String path, int maxrank) throws IOException {
		return loadTrecFormat(new File(path), maxrank);
	}
	public static Map<String, SearchResults> loadTrecFormat(String path) throws IOException {
		return loadTrecFormat(new File(path));
	}
}
