package edu.pitt.sis.iris.squirrel.search;

import edu.pitt.sis.iris.squirrel.index.SqIndexReader;

import java.io.IOException;

import org.apache.lucene.index.TermDocs;

/**
 * helper class for term-level scoring/querying information
 * 
 */
public class TermScoringInfo
{
	
	private String fd;
	private String term;
	private double weight;
	private double df;
	private double idf;
	private double tfc;
	private TermDocs posting;
	
	/**
	 * currDocid and currDocTf are meaningful only while endOfPosting is false.
	 */
	private int currDocid;
	private int currDocTf;

	private boolean endOfPosting;
	
	private boolean closed;
	
	public TermScoringInfo(SqIndexReader index, String fd, String term, double weight) throws IOException
	{
		this.fd = fd;
		this.term = term;
		this.weight = weight;
		
		df = index.docFreq(fd, term);
		// Example: N=1000, df=10 gives ln(990.5/10.5)≈4.547.
		idf = Math.log((((double)index.mainIndexReader().numDocs()-df+0.5)/(df+0.5)));
		tfc = index.termFreqCorpus(fd, term);
		posting = index.getPosting(fd, term);
		
		// Positions the cursor on the first posting. A term without a posting starts at its end.
		next(); // initialize current docid/tf
	}

	/** @return the field name*/
	public String field()
	{
		return this.fd;
	}
	
	/** @return the term name*/
	public String term()
	{
		return this.term;
	}
	
	/** @return the term vector (query) associated weight*/
	public double weight()
	{
		return this.weight;
	}
	
	/** @return document frequency*/
	public double docFreq()
	{
		return this.df;
	}
	
	/** @return inverse document frequency*/
	public double inverseDocFreq()
	{
		return this.idf;
	}
	
	/** @return corpus frequency*/
	public double termFreqCorpus()
	{
		return this.tfc;
	}
	
	/** move to next scoring document*/
	public void next() throws IOException
	{
		// A null posting is treated as empty.
		endOfPosting = posting==null||!posting.next();
		if (!endOfPosting)
		{
			currDocid = posting.doc();
			currDocTf = posting.freq();
		}
		else
		{
			if (posting!=null)
			{
				posting.close();
				// Recorded so that close() does not close the posting a second time.
				this.closed = true;
			}
		}
	}
	
	/** @return whether reaches posting end*/
	public boolean endOfPosting()
	{
		return this.endOfPosting;
	}
	
	/** @return current document id*/
	public int currDocid()
	{
		return this.currDocid;
	}
	
	/** @return term frequency in current document*/
	public int currDocTf()
	{
		return this.currDocTf;
	}
	
	/** close posting*/
	public void close() throws IOException
	{
		if (!closed && posting!=null)
			posting.close();
	}
	
	/** @return the next scoring documents, -1 if reaches end*/
	public static int nextScoringDoc(TermScoringInfo[] termScoringInfo)
	{
		// Returns the smallest current docid over unfinished cursors. Returns -1 when all are
		// exhausted or the array is empty.
		int doc = -1;
		for (int i=0;i<termScoringInfo.length;i++)
			if (!termScoringInfo[i].endOfPosting && (doc==-1||doc>termScoringInfo[i].currDocid))
				doc = termScoringInfo[i].currDocid;
		return doc;
	}
}
