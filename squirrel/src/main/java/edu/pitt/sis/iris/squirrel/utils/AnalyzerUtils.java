/*
 * Runs text through a Lucene Analyzer and turns the resulting terms into a space-joined string, a
 * list or array, or a unigram frequency sample. Each method opens a token stream on an empty field
 * name, reads the CharTermAttribute after every incrementToken call, and closes the stream.
 * editDistanceByWords builds on tokenize to compare two texts word by word.
 */
package edu.pitt.sis.iris.squirrel.utils;

import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class AnalyzerUtils {
	
	/**
	 * Terms are joined with single spaces, and trim removes the trailing one, so input with no
	 * terms yields an empty string.
	 */
	public static String analyze(String input, Analyzer analyzer) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		
		TokenStream ts = analyzer.tokenStream("", new StringReader(input));
		CharTermAttribute attr = ts.getAttribute(CharTermAttribute.class);
		
		while(ts.incrementToken()) {
			sb.append(attr.toString() + " ");
		}
		ts.close();
		
		return sb.toString().trim();
	}
	
	public static List<String> tokenize(String input, Analyzer analyzer) throws IOException {
		
		// A null input or analyzer gives null rather than an empty list, and tokenizeAsArray
		// passes that null on.
		if(input == null || analyzer == null) return null;
		
		List<String> tokens = new ArrayList<String>();
		
		TokenStream ts = analyzer.tokenStream("", new StringReader(input));
		CharTermAttribute attr = ts.getAttribute(CharTermAttribute.class);
		while(ts.incrementToken()) {
			tokens.add(attr.toString());
		}
		ts.close();
		
		return tokens;
	}
	
	public static String[] tokenizeAsArray(String input, Analyzer analyzer) throws IOException {
		
		List<String> tokenlist = tokenize(input, analyzer);
		
		if(tokenlist == null) return null;
		
		String[] tokens = new String[tokenlist.size()];
		for(int ix = 0; ix < tokens.length; ix++) {
			tokens[ix] = tokenlist.get(ix);
		}
		
		return tokens;
	}
	
	public static TreeMapUnigramSample parseAsUnigramSample(String input, Analyzer analyzer) throws IOException {
		
		if(input == null || analyzer == null) return null;
		
		TreeMapUnigramSample sample = new TreeMapUnigramSample();
		
		TokenStream ts = analyzer.tokenStream("", new StringReader(input));
		CharTermAttribute attr = ts.getAttribute(CharTermAttribute.class);
		while(ts.incrementToken()) {
			// Each occurrence adds 1.0, so a term seen three times ends with frequency 3.0;
			// setLength runs only after every term is counted.
			sample.collectFreq(attr.toString(), 1.0);
		}
		ts.close();
		
		sample.setLength();
		
		return sample;
	}
	
	public static int editDistanceByWords(String str1, String str2, Analyzer analyzer) throws IOException {
		
		List<String> tokens1 = tokenize(str1, analyzer);
		List<String> tokens2 = tokenize(str2, analyzer);
		
		// each distinct token is mapped to a single letter so edit distance works on words
		Map<String, String> token_map = new TreeMap<String, String>();
		
		// Distinct tokens from both texts get letters in order of first appearance: tokens a b a
		// and b c map to A, B, C, and the texts become ABA and BC.
		for(String tk : tokens1) {
			String rep = null;
			if(token_map.containsKey(tk))
				rep = token_map.get(tk);
			else
				rep = (char)('A' + token_map.size()) + "";
			
			token_map.put(tk, rep);
		}
		
		for(String tk : tokens2) {
			String rep = null;
			
			if(token_map.containsKey(tk))
				rep = token_map.get(tk);
			else
				rep = (char)('A' + token_map.size()) + "";
			
			token_map.put(tk, rep);
		}
		
		// The limit counts distinct tokens across both texts, not total length, and keeps every
		// code within A to Z.
		if(token_map.size() > 26) {
			throw new IOException("cannot compare strings with more then 26 tokens");
		}
		
		StringBuilder trans_str1 = new StringBuilder();
		StringBuilder trans_str2 = new StringBuilder();
		
		for(String tk : tokens1)
			trans_str1.append(token_map.get(tk));
		for(String tk : tokens2)
			trans_str2.append(token_map.get(tk));
		
		return StringUtils.editDistance(trans_str1.toString(), trans_str2.toString());
	}

}
