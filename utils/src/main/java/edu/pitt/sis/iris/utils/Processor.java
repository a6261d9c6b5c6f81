/*
 * Callback interfaces taking one, two or three arguments and returning nothing, e.g. for
 * CollectionUtils.process.
 */
package edu.pitt.sis.iris.utils;

/**
 * simple functionalities to do something
 * 
 * 
 */
public class Processor {
	public static interface OneItem<T> {
		public void process(T item);

	}

	public static interface TwoItems<P, Q> {
		public void process(P p, Q q);

	}

	public static interface ThreeItems<P, Q, R> {
		public void process(P p, Q q, R r);

	}

}
