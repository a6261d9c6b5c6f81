/*
 * A Lucene FieldSelector that loads only fields whose names are in a set and skips the rest, with
 * a static cache of single-name filters.
 */
package edu.pitt.sis.iris.squirrel.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.FieldSelectorResult;

public class FieldFilter implements FieldSelector {

	private static final long serialVersionUID = -445569267164572887L;
	
	/**
	 * Shared by all callers and keyed by field name; byName returns the same instance for a
	 * repeated name, so addAValidName on that instance changes what later byName calls return.
	 */
	private static HashMap<String, FieldFilter> buffer = new HashMap<String, FieldFilter>();
	
	public static FieldFilter byName(String field) {
		if(buffer.containsKey(field)) {
			return buffer.get(field);
		}
		FieldFilter filter = new FieldFilter(field);
		buffer.put(field, filter);
		return filter;
	}
	
	private HashSet<String> validFieldNames;
	
	private FieldFilter() {
		validFieldNames = new HashSet<String>();
	}
	
	public FieldFilter(String...validFieldNames) {
		this();
		for(String fdname : validFieldNames) {
			this.validFieldNames.add(fdname);
		}
	}
	
	public FieldFilter(Collection<String> validFieldNames) {
		this();
		for(String fdname : validFieldNames) {
			this.validFieldNames.add(fdname);
		}
	}
	
	public boolean isValid(String fdname) {
		return validFieldNames.contains(fdname);
	}
	
	public void addAValidName(String fdname) {
		this.validFieldNames.add(fdname);
	}
	
	/**
	 * Returns LOAD for a listed name and NO_LOAD for every other field.
	 */
	public FieldSelectorResult accept(String fieldName) {
		if(validFieldNames.contains(fieldName))
			return FieldSelectorResult.LOAD;
		else return FieldSelectorResult.NO_LOAD;
	}
}
