package edu.pitt.sis.iris.squirrel.lm.sample;

import java.io.IOException;
import java.util.Iterator;

/**
 * Buffers all words that have been collected in a new bufferedSample. 
 * A word is only added to bufferedSample by an invokation of freq(). 
 * Intended to use to wrap another UnigramSample so that each word
 * is looked up in it only once.
 *
 */
public class BufferedUnigramSample implements UnigramSample {

	/**
	 * Lookups that miss the buffer go here. numWords() always reports this source's count, not the
	 * buffer's.
	 */
	private UnigramSample src;
	/**
	 * Created with the source's length at construction, so length() keeps that value and is not
	 * the sum of the buffered frequencies.
	 */
	private TreeMapUnigramSample buffer;
	private int max_buffer;
	
	public BufferedUnigramSample(UnigramSample src) throws IOException {
		this(src, 0);
	}
	
	/**
	 * A max_buffer of zero or less means the buffer has no size limit.
	 */
	public BufferedUnigramSample(UnigramSample src, int max_buffer) throws IOException {
		this.src = src;
		this.max_buffer = max_buffer;
		buffer = new TreeMapUnigramSample(src.length());
	}
	
	@Override
	public double freq(String word) throws IOException {

		if (buffer.contains(word)) return buffer.freq(word);

		double freq = src.freq(word);
		
		// Once the limit is reached, new words are still looked up in the source on every call but
		// are no longer stored.
		if (max_buffer<=0 || buffer.numWords()<max_buffer) {
			buffer.setFreq(word, freq);
		}

		return freq;
	}

	@Override
	public double length() {
		return buffer.length();
	}

	@Override
	public Iterator<String> words() {
		return buffer.words();
	}
	
	/**
	 * 
	 * @return the buffered frequencies of the words that were requested.
	 */
	public TreeMapUnigramSample bufferedSample() {
		return buffer;
	}

	@Override
	public int numWords() throws IOException {
		return src.numWords();
	}
}
