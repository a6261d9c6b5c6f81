/*
 * Serves unigram counts and probabilities from a Lucene index where each document holds a word and
 * its binary count. A collection total is read from a separate stat file. The constructor reads
 * the total before opening the index, so a bad stat file fails before any index handle exists.
 * Lookups use IndexUtils.find on the word field and ask only for the freq field. prob divides a
 * count by that stored total.
 */
package edu.pitt.sis.iris.squirrel.lm.index;

import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.utils.FieldFilter;
import edu.pitt.sis.iris.squirrel.utils.IndexUtils;
import edu.pitt.sis.iris.utils.ByteUtils;
import edu.pitt.sis.iris.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class UnigramIndexReader implements UnigramSample, UnigramModel {

	private Directory dir;
	private IndexReader index;
	private long totalFreq;
	
	public UnigramIndexReader(String path_dir) throws IOException {
		this(new File(path_dir));
	}
	
	public UnigramIndexReader(File f_dir) throws IOException {
		BufferedReader reader = IOUtils.getBufferedReader( UnigramIndexWriter.getFileStat(f_dir) );
		try {
			// The stat file's first line must hold the total as a plain long; an empty file passes
			// null to parseLong, which throws.
			totalFreq = Long.parseLong( reader.readLine() );
		} finally {
			reader.close();
		}
		
		dir = FSDirectory.open(f_dir);
		index = IndexReader.open(dir);
	}
	
	public void close() throws IOException {
		index.close();
		dir.close();
	}
	
	private static final FieldSelector fs = FieldFilter.byName( "freq" );
	
	public long wordFreq(String word) throws IOException {
		long freq = 0;
		int doc = IndexUtils.find(index, "word", word);
		if (doc > -1) {
			Fieldable fdFreq  = index.document(doc, fs).getFieldable("freq");
			freq = ByteUtils.toLong(fdFreq.getBinaryValue(), fdFreq.getBinaryOffset());
		}
		return freq;
	}
	
	public long totalFreq() {
		return totalFreq;
	}
	
	@Override
	public double freq(String word) throws IOException {
		return wordFreq(word);
	}

	@Override
	public double length() throws IOException {
		return totalFreq();
	}

	@Override
	public double prob(String word) throws IOException {
		double freq = freq(word);
		// Unseen words return 0 before dividing, so a zero total cannot give NaN for them;
		// otherwise a count of 3 over a total of 1000 gives 0.003.
		if (freq == 0) {
			return 0;
		}
		return freq / length();
	}

	@Override
	public Iterator<String> words() throws IOException {
		return new WordIterator();
	}

	@Override
	public int numWords() throws IOException {
		return index.numDocs();
	}
	
	/**
	 * Walks document ids 0 to maxDoc-1 in order. A read failure is thrown, unchecked. remove does
	 * nothing.
	 */
	private class WordIterator implements Iterator<String> {
		
		/**
		 * Next document id to read; the iterator ends once this reaches maxDoc.
		 */
		private int next_docid = 0;
		
		@Override
		public boolean hasNext() {
			if (next_docid < index.maxDoc()) {
				return true;
			}
			return false;
		}
	
		@Override
		public String next() {
			String term = null;
			try {
				Document doc = index.document(next_docid);
				term = doc.get( "word" );
			} catch (IOException e) {
				throw new RuntimeException(e);
			} 
			next_docid++;
			return term;
		}
	
		@Override
		public void remove() {}
	}
	
}
