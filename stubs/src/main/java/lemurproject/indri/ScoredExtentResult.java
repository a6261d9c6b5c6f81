/*
 * Stand-in for Indri's Java interface (package lemurproject.indri), which needs Indri's native
 * search engine. Only the members the project uses; Indri's own jar can take its place.
 */
package lemurproject.indri;

/**
 * One scored document: score is the log of the query likelihood, document the internal id.
 */
public class ScoredExtentResult {
	public double score;
	public int document;
}
