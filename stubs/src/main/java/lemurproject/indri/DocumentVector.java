/*
 * Stand-in for Indri's Java interface (package lemurproject.indri), which needs Indri's native
 * search engine. Only the members the project uses; Indri's own jar can take its place.
 */
package lemurproject.indri;

/**
 * A document as a vector: each entry of positions is an index into stems; "[OOV]" marks an
 * unindexed word.
 */
public class DocumentVector {
	public String[] stems;
	public int[] positions;
}
