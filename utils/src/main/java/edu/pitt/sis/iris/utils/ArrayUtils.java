/*
 * Copies a list of Double values, in order, into a new double array of the same length.
 */
package edu.pitt.sis.iris.utils;

import java.util.List;

public class ArrayUtils {

	public static double[] toDoubleArray(List<Double> values) {
		double[] array = new double[values.size()];
		for (int ix = 0; ix < array.length; ix++)
			array[ix] = values.get(ix);
		return array;
	}
}
