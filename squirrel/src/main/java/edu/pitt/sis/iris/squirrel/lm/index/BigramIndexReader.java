/*
 * Reads back the Lucene index that BigramIndexWriter builds, answering conditional counts and
 * samples. Each lookup runs IndexUtils.find on an untokenized key field, then asks index.document
 * for the one stored field it reads through a static selector. Condition documents carry a total
 * count and an encoded sample of words. Bigram documents, keyed by BigramIndexWriter.bigram, carry
 * one count each. Iterators from conditions read through the same reader, so they depend on it
 * staying open until close.
 */
package edu.pitt.sis.iris.squirrel.lm.index;

import edu.pitt.sis.iris.squirrel.lm.sample.BigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.SortedArrayUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.utils.FieldFilter;
import edu.pitt.sis.iris.squirrel.utils.IndexUtils;
import edu.pitt.sis.iris.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class BigramIndexReader implements BigramSample {

	private Directory dir;
	private IndexReader index;
	
	public BigramIndexReader(String path_dir_ix) throws IOException {
		this(new File(path_dir_ix));
	}
	
	public BigramIndexReader(File dir_ix) throws IOException {
		dir = FSDirectory.open(dir_ix);
		index = IndexReader.open(dir);
	}
	
	public long bigramFreq(String condition, String word) throws IOException {
		long freq = 0;
		// Looks up the "[word|condition]" key. Such documents exist only when the writer indexed
		// individual bigrams, so otherwise this returns 0 for every pair.
		int doc = IndexUtils.find(index, BigramIndexWriter.INDEX_FIELD_NAME_BIGRAM, BigramIndexWriter.bigram(condition, word));
		if (doc > -1) {
			Fieldable fdFreq  = index.document(doc, fs_freq).getFieldable(BigramIndexWriter.INDEX_FIELD_NAME_FREQ);
			// The count is decoded from the field's binary value starting at its offset, matching
			// ByteUtils.toBytes on the writer side.
			freq = ByteUtils.toLong(fdFreq.getBinaryValue(), fdFreq.getBinaryOffset());
		}
		return freq;
	}
	
	@Override
	public double freq(String condition, String word) throws IOException {
		return bigramFreq(condition, word);
	}
	
	public long bigramFreq(String condition) throws IOException {
		long freq = 0;
		// Reads the length field of the condition's document, which is the sum of all word counts
		// merged for that condition; an unknown condition gives 0.
		int doc = IndexUtils.find(index, BigramIndexWriter.INDEX_FIELD_NAME_CONDITION, condition);
		if (doc > -1) {
			Fieldable fdFreq  = index.document(doc, fs_length).getFieldable(BigramIndexWriter.INDEX_FIELD_NAME_LENGTH);
			freq = ByteUtils.toLong(fdFreq.getBinaryValue(), fdFreq.getBinaryOffset());
		}
		return freq;
	}
	
	@Override
	public double freq(String condition) throws IOException {
		return bigramFreq(condition);
	}
	
	/**
	 * Return conditional sample, otherwise null
	 */
	@Override
	public UnigramSample conditionSample(String condition) throws IOException {
		SortedArrayUnigramSample sample = null;
		int doc = IndexUtils.find(index, BigramIndexWriter.INDEX_FIELD_NAME_CONDITION, condition);
		if (doc > -1) {
			Fieldable fd  = index.document(doc, fs_sample ).getFieldable(BigramIndexWriter.INDEX_FIELD_NAME_SAMPLE );
			ByteArrayInputStream instream = new ByteArrayInputStream( fd.getBinaryValue(), fd.getBinaryOffset(), fd.getBinaryLength() );
			DataInputStream data = new DataInputStream(instream);
			// Layout written by the merge: an int word count, a long total, then for each word a
			// UTF string and a long count. Words arrive in the writer's TreeMap order, which is
			// the order SortedArrayUnigramSample receives, and counts are widened to double.
			int size = data.readInt();
			double length = data.readLong();
			String[]   words = new String[size];
			double[] freqs = new double[size];
			for (int i = 0; i < size; i++) {
				words[i] = data.readUTF();
				freqs[i] = data.readLong();
			}
			data.close();
			instream.close();
			sample = new SortedArrayUnigramSample(words, freqs, length);
		}
		return sample;
	}
	
	@Override
	public void close() throws IOException {
		index.close();
		dir.close();
	}

	@Override
	public Iterator<String> conditions() throws IOException {
		return new ConditionIterator();
	}
	
	/**
	 * Lookahead iterator: the constructor and each next() advance to the following term in the
	 * condition field, skipping other fields. When the terms run out, next stays null and the
	 * enumeration is closed. An IOException also ends iteration. remove does nothing.
	 */
	private class ConditionIterator implements Iterator<String> {
		
		private TermEnum conditions;
		private String next;
		
		private ConditionIterator() throws IOException {
			conditions = index.terms();
			while ( conditions.next() ) {
				Term term = conditions.term();
				if ( term.field().equals( BigramIndexWriter.INDEX_FIELD_NAME_CONDITION ) )
			    {
			    	next = term.text();
			    	break;
			    }
			}
			// If no condition term exists, next stays null, so hasNext is false at once and the
			// enumeration is already closed.
			if ( next == null ) conditions.close();
		}
			 
		@Override
		public boolean hasNext() {
			if (next != null) return true;
			return false;
		}
	
		@Override
		public String next() {
			String nextTerm = next;
			
			// Cleared first, so that both the end of the terms and an IOException leave next null
			// and stop iteration after this value.
			next = null;
			try {
				while ( conditions.next() ) {
					Term term = conditions.term();
					if ( term.field().equals( BigramIndexWriter.INDEX_FIELD_NAME_CONDITION ) ) {
				    	next = term.text();
				    	break;
					}
				}
				if ( next == null ) conditions.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			return nextTerm;
		}
	
		@Override
		public void remove() {}
	}
	
	/**
	 * Each selector is passed to index.document so that a lookup asks only for the single field it
	 * then reads.
	 */
	private static final FieldSelector fs_freq   = FieldFilter.byName( BigramIndexWriter.INDEX_FIELD_NAME_FREQ );
	private static final FieldSelector fs_length = FieldFilter.byName( BigramIndexWriter.INDEX_FIELD_NAME_LENGTH );
	private static final FieldSelector fs_sample = FieldFilter.byName( BigramIndexWriter.INDEX_FIELD_NAME_SAMPLE );
	
}
