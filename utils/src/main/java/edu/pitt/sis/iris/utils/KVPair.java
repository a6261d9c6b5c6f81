package edu.pitt.sis.iris.utils;

import java.util.TreeMap;

/**
 * A set of named values: a map from String keys to Object values, such as a search result's meta
 * information, an experiment's parameters or one query's metric values.
 */
public class KVPair extends TreeMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * A Number value as double; other values are parsed from their text.
	 */
	public double getDouble(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
	}
}
