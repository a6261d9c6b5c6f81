/*
 * Holds one ranked retrieval hit (rank, internal docid, external docno, score and a key-value map
 * of extra fields) and orders hits by rank, then by score from high to low, then by docno and
 * docid. The docid and docno can be filled in from each other through a Squirrel index reader or
 * an Indri QueryEnvironment. Hits can be written as tab-separated text or as six-column TREC run
 * lines, and parseTrecFormat reads one such line back.
 */
package edu.pitt.sis.iris.squirrel.search;

import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.utils.KVPair;

import java.io.IOException;

import lemurproject.indri.QueryEnvironment;

public class SearchResult implements Comparable<SearchResult> {
	/**
	 * First sort key in compareTo; it stays 0 until set, and parseTrecFormat also leaves 0 when
	 * the rank column does not parse.
	 */
	protected int rank;
	/**
	 * -1 marks an unknown internal id; compareTo skips the docid tie-break and the setDocid
	 * variants report failure on that value.
	 */
	protected int docid;
	/**
	 * null while the external docno is unknown; compareTo then skips the docno tie-break.
	 */
	protected String docno;
	protected double score;
	protected KVPair metainfo;
	/**
	 * Written as the second TREC column by the overloads that take no separator.
	 */
	public static final String DEFAULT_TREC_RESULT_SEPARATOR = "Q0";

	public SearchResult(int docid, String docno, double score) {
		this.docid = docid;
		this.docno = docno;
		this.score = score;
		this.metainfo = new KVPair();
	}
	public SearchResult(String docno, double score) {
		this(-1, docno, score);
	}
	public SearchResult(int docid, double score) {
		this(docid, null, score);
	}
	public SearchResult() {
		this(-1, null, 0);
	}

	/**
	 * Sorts ascending by rank, then descending by score, so with equal ranks a score of 2.5 comes
	 * before 1.0. Two hits with equal rank and score are equal here if either lacks a docno and
	 * either lacks a docid.
	 */
	@Override
	public int compareTo(SearchResult result) {
		int val = rank-result.rank;
		if(val==0) {
			// The arguments are swapped on purpose so that a higher score sorts first.
			val = new Double(result.score).compareTo(score);
			if(val==0) {
				// Each tie-break runs only when both sides know the value; otherwise the
				// comparison stays 0.
				if(docno!=null && result.docno!=null)
					val = docno.compareTo(result.docno);
				if(val==0 && docid!=-1 && result.docid!=-1)
					val = docid-result.docid;
			}
		}
		return val;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows compareTo, which keeps it consistent with the TreeSet ordering used by
		// SearchResults.
		if(obj==null || !(obj instanceof SearchResult))
			return false;
		SearchResult result = (SearchResult) obj;
		if(compareTo(result)==0)
			return true;
		return false;
	}
	@Override
	public int hashCode() {
		// A missing docno or docid is passed over by equals, so only rank and score take part.
		return 31*rank+Double.hashCode(score);
	}

	public int rank() {
		return rank;
	}
	public SearchResult setRank(int rank) {
		this.rank = rank;
		return this;
	}

	public int docid() {
		return docid;
	}
	public SearchResult setDocid(int docid) {
		this.docid = docid;
		return this;
	}
	public SearchResult setDocid(SqIndexReader index, String field_docno) throws IOException {
		// A -1 from find is taken as not found and raised as an IOException, so a successful call
		// never leaves docid at -1.
		this.docid = index.find(field_docno, docno);
		if(docid==-1)
			throw new IOException("Cannot locate internal document id. Squirrel docno field name: "+field_docno+", document docno: "+docno);
		return this;
	}
	public SearchResult setDocid(QueryEnvironment index, String field_docno) throws Exception {
		// Only the first matching id is kept when several documents share the docno.
		int[] ids = index.documentIDsFromMetadata(field_docno, new String[] {docno});
		if(ids==null || ids.length==0)
			throw new IOException("Cannot locate internal document id. Indri docno field name: "+field_docno+", document docno: "+docno);
		this.docid = ids[0];
		return this;
	}

	public String docno() {
		return docno;
	}
	public SearchResult setDocno(String docno) {
		this.docno = docno;
		return this;
	}
	public SearchResult setDocno(SqIndexReader index, String field_docno) throws IOException {
		this.docno = index.get(docid, field_docno);
		return this;
	}
	public SearchResult setDocno(QueryEnvironment index, String field_docno) throws Exception  {
		// Looks up the docno for this docid; the docid must already be set.
		String[] docnos = index.documentMetadata(new int[] {docid}, field_docno);
		if(docnos==null || docnos.length==0)
			throw new IOException("Cannot locate external document no. Indri docno field name: "+field_docno+", internal document id: "+docid);
		this.docno = docnos[0];
		return this;
	}

	public double score() {
		return score;
	}
	public SearchResult setScore(double score) {
		this.score = score;
		return this;
	}

	public KVPair metainfo() {
		return metainfo;
	}
	public SearchResult setMetainfo(KVPair metainfo) {
		this.metainfo = metainfo;
		return this;
	}
	public SearchResult setMetainfo(String key, Object value) {
		// Recreates the map if setMetainfo(KVPair) left it null.
		if(this.metainfo==null)
			this.metainfo = new KVPair();
		this.metainfo.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return toString(rank);
	}
	/**
	 * Tab-separated rank, docid, docno and score, with rk standing in for the stored rank.
	 */
	public String toString(int rk) {
		StringBuilder sb = new StringBuilder();
		sb.append(rk);
		sb.append("\t");
		sb.append(docid);
		sb.append("\t");
		sb.append(docno);
		sb.append("\t");
		sb.append(score);
		return sb.toString();
	}
	/**
	 * Space-separated qid, separator, docno, rank, score and run name, for example "q1 Q0 D12 3
	 * 4.5 run1".
	 */
	public String toStringTrecFormat(String qid, String runname, int rk, String separator) {
		StringBuilder sb = new StringBuilder();
		sb.append(qid);
		sb.append(" ");
		sb.append(separator);
		sb.append(" ");
		sb.append(docno());
		sb.append(" ");
		sb.append(rk);
		sb.append(" ");
		sb.append(score());
		sb.append(" ");
		sb.append(runname);
		return sb.toString();

	}
	public String toStringTrecFormat(String qid, String runname, String separator) {
		return toStringTrecFormat(qid, runname, rank, separator);
	}
	public String toStringTrecFormat(String qid, String runname, int rk) {
		return toStringTrecFormat(qid, runname, rk, DEFAULT_TREC_RESULT_SEPARATOR);
	}
	public String toStringTrecFormat(String qid, String runname) {
		return toStringTrecFormat(qid, runname, rank, DEFAULT_TREC_RESULT_SEPARATOR);
	}

	public static SearchResult parseTrecFormat(String line) throws IOException {
		// A line needs at least six whitespace-separated tokens; an empty line splits into a
		// single token and is rejected here.
		String[] splits = line.split("\\s+");
		if(splits==null || splits.length<6)
			throw new IOException("Cannot recognize the line as a TREC format search result: \n"+line);
		// Tokens after the sixth are ignored after the warning.
		if(splits.length>6)
			System.err.println(" >> [Warnning] the followings line is possibly not in a valid TREC format:\n"+line);
		String qid = splits[0].trim();
		String docno = splits[2].trim();
		int rank = 0;
		try {
			// An unparseable rank or score quietly becomes 0; loadTrecFormat later replaces a rank
			// of 0.
			rank = Integer.parseInt(splits[3]);
		} catch (Exception e) {
		}
		double score = 0;
		try {
			score = Double.parseDouble(splits[4]);
		} catch (Exception e) {
		}
		String runname = splits[5].trim();
		// The second column is not kept and docid stays -1; qid and run name go into metainfo.
		SearchResult result = new SearchResult(docno, score);
		result.setRank(rank);
		result.setMetainfo("qid", qid);
		result.setMetainfo("runname", runname);
		return result;
	}
}
