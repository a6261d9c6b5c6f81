/*
 * Converts Indri rankings and document vectors into this library's result and sample types. Each
 * of the three model builders walks vector.positions, where every entry indexes into vector.stems.
 * The builders count tokens into a TreeMapUnigramSample and set its length only after counting.
 */
package edu.pitt.sis.iris.squirrel.indri;

import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.search.SearchResult;
import edu.pitt.sis.iris.squirrel.search.SearchResults;

import java.io.IOException;

import lemurproject.indri.DocumentVector;
import lemurproject.indri.ScoredExtentResult;

public class IndriUtils {
	
	public static SearchResults toSquirrelResults(ScoredExtentResult[] indri_results, String[] docno) {
		SearchResults results = new SearchResults();
		for (int ix = 0; ix < indri_results.length; ix++) {
			// Scores and docno values are paired by array position, so docno must be at least as
			// long as indri_results; the first SearchResult argument is always -1.
			results.add( new SearchResult(-1, docno[ix], indri_results[ix].score) );
		}
		return results;
	}
	
	public static UnigramSample getDocumentModel(DocumentVector vector) throws IOException {
		TreeMapUnigramSample sample = new TreeMapUnigramSample();
		String[] stems = vector.stems;
		int[] poses = vector.positions;
		for (int ix, pos = 0; pos < poses.length; pos++) {
			ix = poses[pos];
			String term = stems[ix];
			// For stems ["[OOV]","cat","sat"] and positions [1,2,1,0], the sample counts cat 2 and
			// sat 1, and the "[OOV]" position is dropped.
			if ( !term.equals("[OOV]") ) sample.collectFreq(term, 1);
		}
		sample.setLength();
		return sample;
	}
	
	public static UnigramSample getDocumentModelow1(DocumentVector vector) throws IOException {
		TreeMapUnigramSample sample = new TreeMapUnigramSample();
		String[] stems = vector.stems;
		int[] poses = vector.positions;
		for (int ix1, ix2, pos1, pos2, pos = 0; pos < poses.length - 1; pos++) {
			pos1 = pos;
			pos2 = pos+1;
			ix1 = poses[pos1];
			ix2 = poses[pos2];
			String term1 = stems[ix1];
			String term2 = stems[ix2];
			// Only adjacent positions pair up. With the same example the pairs are (cat,sat),
			// (sat,cat) and (cat,[OOV]), and the last is skipped. Fewer than two positions give an
			// empty sample.
			if ( term1.equals("[OOV]") || term2.equals("[OOV]") ) continue;
			
			String tk = "#1( " + term1 + " " + term2 + " )";
			sample.collectFreq(tk, 1);
		}
		sample.setLength();
		return sample;
	}
	
	public static UnigramSample getDocumentModeluw8(DocumentVector vector) throws IOException {
		TreeMapUnigramSample sample = new TreeMapUnigramSample();
		String[] stems = vector.stems;
		int[] poses = vector.positions;
		for (int ix1, ix2, pos1, pos2, pos = 0; pos < poses.length - 1; pos++) {
			pos1 = pos;
			pos2 = pos+1;
			ix1 = poses[pos1];
			ix2 = poses[pos2];
			String term1 = stems[ix1];
			String term2 = stems[ix2];
			if ( term1.equals("[OOV]") || term2.equals("[OOV]") ) continue;
			
			// Same adjacent-pair walk as getDocumentModelow1, but each pair is written in Indri's
			// #uw8 unordered-window form.
			String tk = "#uw8( " + term1 + " " + term2 + " )";
			sample.collectFreq(tk, 1);
		}
		sample.setLength();
		return sample;
	}
	
}
