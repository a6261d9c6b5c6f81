/*
 * Finds min and max of int varargs, and builds union, intersection and difference of collections
 * as new TreeSets. Jaccard reuses intersection and union. Since results are TreeSets, elements
 * must be non-null and mutually Comparable.
 */
package edu.pitt.sis.iris.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * check some math functionalities
 * 
 * 
 */
public class MathUtils {
	public static int min(int... values) {
		// At least one value is required; an empty call throws ArrayIndexOutOfBoundsException.
		int min = values[0];
		for (int ix = 1; ix < values.length; ix++) {
			if (values[ix] < min)
				min = values[ix];
		}
		return min;
	}

	public static int max(int... values) {
		int max = values[0];
		for (int ix = 1; ix < values.length; ix++) {
			if (values[ix] > max)
				max = values[ix];
		}
		return max;
	}

	// ================================================================================================
	public static Set union(Collection... sets) {
		Set union = new TreeSet();
		for (Collection set : sets) {
			Iterator ite = set.iterator();
			while (ite.hasNext()) {
				Object obj = ite.next();
				union.add(obj);
			}
		}
		return union;
	}

	public static Set intersection(Collection... sets) {
		Set intersection = new TreeSet();
		// With no collections the result is empty.
		if (sets == null || sets.length == 0)
			return intersection;

		Collection aset = sets[0];
		Iterator ite = aset.iterator();
		while (ite.hasNext()) {
			Object obj = ite.next();
			boolean inallsets = true;

			// Membership uses each collection's own contains, equals for lists but compareTo for
			// TreeSets; with one collection the result is just a sorted, deduplicated copy.
			for (int ix = 1; ix < sets.length; ix++) {
				if (!sets[ix].contains(obj)) {
					inallsets = false;
					break;
				}
			}
			if (inallsets) {
				intersection.add(obj);
			}
		}

		return intersection;
	}

	public static Set exclude(Collection set1, Collection set2) {
		Set difference = new TreeSet();
		Iterator ite = set1.iterator();
		while (ite.hasNext()) {
			Object obj = ite.next();
			// E.g. [1, 2, 3] excluding [2] gives [1, 3].
			if (!set2.contains(obj))
				difference.add(obj);
		}
		return difference;
	}

	// ======================================================================================
	/**
	 * calculate Jaccard Coefficients
	 */
	public static double jaccard(Collection col1, Collection col2) {
		Set overlap = intersection(col1, col2);
		Set union = union(col1, col2);
		// E.g. {1,2,3} and {2,3,4}: overlap 2, union 4, giving 0.5; two empty inputs give 0 with
		// no division by zero.
		return overlap.size() == 0 ? 0
				: (1.0 * overlap.size() / union.size());
	}
}
