/*
 * Hands out ints from bg up to ed exclusive, then null.
 */
package edu.pitt.sis.iris.utils;

public class Counter {
	private int next;
	private int ed;

	public Counter(int bg, int ed) {
		next = bg;
		this.ed = ed;
	}

	public Integer next() {
		if (next < ed) {
			int ret = next;
			next++;
			return ret;
		} 
		return null;
	}
}
