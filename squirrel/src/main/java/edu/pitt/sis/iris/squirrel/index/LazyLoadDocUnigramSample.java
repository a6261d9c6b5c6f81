/*
 * Presents one document field as a UnigramSample but reads its term-frequency vector from the
 * Lucene index only when freq, numWords or words is first called. length answers from the
 * docLength passed in, without touching the index. When the field has no stored vector, the sample
 * stays empty: freq and numWords return 0 and words returns null.
 */
package edu.pitt.sis.iris.squirrel.index;

import edu.pitt.sis.iris.squirrel.lm.sample.SortedArrayUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.TermFreqVector;

public class LazyLoadDocUnigramSample implements UnigramSample {

	private SortedArrayUnigramSample sample;
	
	private int docid;
	private String field;
	private double docLength;
	private IndexReader ixreader;
	
	public LazyLoadDocUnigramSample(IndexReader ixreader, int docid, String field, double docLength) {
		this.ixreader = ixreader;
		this.docid = docid;
		this.field = field;
		this.docLength = docLength;
	}
	
	/**
	 * If the vector is null, sample stays null, so every later call queries the index again.
	 */
	private synchronized void load() throws IOException {
		TermFreqVector vector = ixreader.getTermFreqVector(docid, field);
		if (vector != null)
			sample = new SortedArrayUnigramSample(vector.getTerms(), vector.getTermFrequencies(), docLength);
	}
	
	@Override
	public double freq(String word) throws IOException {
		if(sample == null)
			load();
		return sample == null ? 0 : sample.freq(word);
	}

	@Override
	public double length() throws IOException {
		return docLength;
	}

	@Override
	public int numWords() throws IOException {
		if(sample == null)
			load();
		return sample == null ? 0 : sample.numWords();
	}

	@Override
	public Iterator<String> words() throws IOException {
		if(sample == null)
			load();
		return sample == null ? null : sample.words();
	}
}
