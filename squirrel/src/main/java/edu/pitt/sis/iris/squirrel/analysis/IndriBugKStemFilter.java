/*
 * Replaces the text of each token from the wrapped stream with its stem from IndriBugKStemmer,
 * which also lowercases it; tokens marked as keywords pass through unchanged.
 */
package edu.pitt.sis.iris.squirrel.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.KeywordAttribute;

public final class IndriBugKStemFilter extends TokenFilter {
	private final KeywordAttribute keywordAtt = addAttribute(KeywordAttribute.class);
	private final CharTermAttribute termAttribute = addAttribute(CharTermAttribute.class);
	
	public IndriBugKStemFilter(TokenStream in) {
		super(in);
	}

	@Override
	public boolean incrementToken() throws IOException {
		if (!input.incrementToken()) return false;
		
		// The text is copied out first because the same buffer is emptied and refilled with the
		// stem below.
		String term = new String(termAttribute.buffer(), 0, termAttribute.length());
		if (!keywordAtt.isKeyword()) {
			String stem = IndriBugKStemmer.stem(term);
			// A null or empty stem falls back to the original text, so a non-empty token is never
			// left empty.
			if (stem == null || stem.length() == 0) stem = term;
			termAttribute.setEmpty().append(stem);
		}
		return true;
	}

}
