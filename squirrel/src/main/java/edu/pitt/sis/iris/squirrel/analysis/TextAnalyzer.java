package edu.pitt.sis.iris.squirrel.analysis;

import edu.pitt.sis.iris.squirrel.Squirrel;

import java.io.Reader;

import org.apache.lucene.analysis.KeywordTokenizer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * An analyzer configured by option names: tokenizer "std tk" or "no tk" (the whole text one
 * token), case "lc" or "no case", stop words "indri stop" or "no stop", stemming "kstem" or "no
 * stem". The stages run in that order whatever the order of the options, and an option not given
 * means "no".
 */
public class TextAnalyzer extends ReusableAnalyzerBase {
	private boolean tokenize;
	private boolean lowercase;
	private boolean stop;
	private boolean stem;

	public static TextAnalyzer get(String... options) {
		TextAnalyzer analyzer = new TextAnalyzer();
		for (String option : options) {
			if (option.equals("std tk") || option.equals("no tk"))
				analyzer.tokenize = option.equals("std tk");
			else if (option.equals("lc") || option.equals("no case"))
				analyzer.lowercase = option.equals("lc");
			else if (option.equals("indri stop") || option.equals("no stop"))
				analyzer.stop = option.equals("indri stop");
			else if (option.equals("kstem") || option.equals("no stem"))
				analyzer.stem = option.equals("kstem");
			else
				throw new IllegalArgumentException("Unknown text analysis option: " + option);
		}
		return analyzer;
	}

	protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
		Tokenizer tokenizer = tokenize ? new StandardTokenizer(Squirrel.LUC_VER, reader) : new KeywordTokenizer(reader);
		TokenStream stream = tokenizer;
		if (lowercase)
			stream = new LowerCaseFilter(Squirrel.LUC_VER, stream);
		if (stop)
			stream = new StopFilter(Squirrel.LUC_VER, stream,
					StopFilter.makeStopSet(Squirrel.LUC_VER, TextAnalysis.ARRAY_STOPWORDS_INDRI));
		if (stem)
			stream = new IndriBugKStemFilter(stream);
		return new TokenStreamComponents(tokenizer, stream);
	}
}
