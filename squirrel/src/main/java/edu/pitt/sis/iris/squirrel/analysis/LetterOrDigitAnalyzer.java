/*
 * Splits field text into tokens at whitespace only, with no lowercasing, filtering or stemming,
 * using the Lucene version set in Squirrel.
 */
package edu.pitt.sis.iris.squirrel.analysis;

import edu.pitt.sis.iris.squirrel.Squirrel;

import java.io.Reader;

import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.WhitespaceTokenizer;

public class LetterOrDigitAnalyzer extends ReusableAnalyzerBase {
	protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
		return new TokenStreamComponents(new WhitespaceTokenizer(Squirrel.LUC_VER, reader));
	}
}
