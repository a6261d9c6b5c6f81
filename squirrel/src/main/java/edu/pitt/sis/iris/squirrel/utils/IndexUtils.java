/*
 * Looks up Lucene document ids by exact term and reads single stored fields. Single-term find
 * takes the first posting. Multi-field find opens one TermDocs per field-value pair, walks them
 * together to the first document matching every pair, then closes them.
 */
package edu.pitt.sis.iris.squirrel.utils;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;

public class IndexUtils {

	/**
	 * Returns -1 when no document holds the term.
	 */
	public static int find(IndexReader index, String field, String value) throws IOException {
		int doc = -1;
		TermDocs termdocs = index.termDocs(new Term(field, value));
		if(termdocs.next()) doc = termdocs.doc();
		termdocs.close();
		return doc;
	}
	
	/**
	 * Each slot holds -1 where its value matches nothing.
	 */
	public static int[] find(IndexReader index, String field, String[] values) throws IOException {
		int[] docs = new int[values.length];
		for(int ix = 0; ix < docs.length; ix++) {
			docs[ix] = find(index, field, values[ix]);
		}
		return docs;
	}
	
	public static String get(IndexReader index, int docid, String field) throws IOException {
		// Only the named field is loaded, through the cached filter for that name.
		return index.document(docid, FieldFilter.byName(field)).get(field);
	}
	
	public static byte[] getBytes(IndexReader index, int docid, String field) throws IOException {
		return index.document(docid, FieldFilter.byName(field)).getBinaryValue(field);
	}
	
	/**
	 * fields and values are paired by position, so values needs at least as many entries as
	 * fields.
	 */
	public static int find(IndexReader index, String[] fields, String[] values) throws IOException {
		TermDocsIterator[] termdocs = new TermDocsIterator[fields.length];
		
		for(int ix = 0; ix < fields.length; ix++) {
			termdocs[ix] = new TermDocsIterator(index.termDocs(new Term(fields[ix], values[ix])));
		}
		
		int docFound = find(termdocs);

		for(int ix = 0; ix < fields.length; ix++) {
			termdocs[ix].termDocs.close();
		}
		
		return docFound;
	}
	
	// find the very first common document ID, if there isn't one, return -1
	private static int find(TermDocsIterator[] termdocs) throws IOException {
		// this is an array to store all termdocs' next doc id positions that have the same doc id
		int[] bufferedIndexes = new int[termdocs.length];
		int storedIndexes = 0;
		
		int mindocid = -1;
		// Each round finds the smallest current id and the iterators sitting on it, then advances
		// just those. For postings 2,5 and 5,7, the minimum is 2 on the first iterator only, which
		// moves to 5, and the next round returns 5. Exhausted iterators are skipped, so once one
		// runs out the rounds continue until none remain and -1 is returned.
		while(true) {
			storedIndexes = 0;
			mindocid = -1;
			for(int ix = 0; ix < termdocs.length; ix++) 
				if(termdocs[ix].currDoc > -1) {
					if(mindocid == -1 || termdocs[ix].currDoc < mindocid) {
						mindocid = termdocs[ix].currDoc;
						bufferedIndexes[0] = ix;
						storedIndexes = 1;
					} else if(termdocs[ix].currDoc == mindocid) {
						bufferedIndexes[storedIndexes] = ix;
						storedIndexes++;
					}
				}
			if(storedIndexes == termdocs.length) return mindocid;
			if(storedIndexes == 0) return -1;
			for(int pos = 0; pos < storedIndexes; pos++) {
				termdocs[bufferedIndexes[pos]].next();
			}
		}
	}
	
	private static class TermDocsIterator {
		private TermDocs termDocs;
		/**
		 * -1 means the postings are empty or used up.
		 */
		private int currDoc = -1;
		
		private TermDocsIterator(TermDocs termdocs) throws IOException {
			this.termDocs = termdocs;
			if(this.termDocs.next())
				this.currDoc = termDocs.doc();
		}
		
		private void next() throws IOException {
			if(this.termDocs.next())
				this.currDoc = termDocs.doc();
			else
				this.currDoc = -1;
		}
	}
}
