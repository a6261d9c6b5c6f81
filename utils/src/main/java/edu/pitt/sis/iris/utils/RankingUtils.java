/*
 * Factories for ascending and descending comparators over Integer, Long, Float, Double and String.
 * Each call returns a new stateless instance, and each descending version swaps the operands or
 * the signs of its ascending twin. A null argument throws NullPointerException on unboxing or
 * compareTo.
 */
package edu.pitt.sis.iris.utils;

import java.util.Comparator;

public class RankingUtils {
	public static Comparator<Integer> rankIntegerAsc() {
		return new Comparator<Integer>() {
			@Override
			public int compare(Integer i1, Integer i2) {
				// Integer.compare returns only the sign, so extreme values cannot overflow as a
				// subtraction would.
				return Integer.compare(i1, i2);
			}

		};
	}

	public static Comparator<Integer> rankIntegerDesc() {
		return new Comparator<Integer>() {
			@Override
			public int compare(Integer i1, Integer i2) {
				return Integer.compare(i2, i1);
			}
		};
	}

	public static Comparator<Long> rankLongAsc() {
		return new Comparator<Long>() {
			@Override
			public int compare(Long i1, Long i2) {
				return i1.compareTo(i2);
			}

		};
	}

	public static Comparator<Long> rankLongDesc() {
		return new Comparator<Long>() {
			@Override
			public int compare(Long i1, Long i2) {
				return i2.compareTo(i1);
			}
		};
	}

	public static Comparator<Float> rankFloatAsc() {
		return new Comparator<Float>() {
			@Override
			public int compare(Float f1, Float f2) {
				// The sign of the difference decides the result; if either value is NaN both tests
				// fail and 0 is returned, and 0.0f and -0.0f also count as equal.
				double cp = f1 - f2;

				if (cp < 0)
					return -1;
				else if (cp > 0)
					return 1;
				return 0;

			}

		};
	}

	public static Comparator<Float> rankFloatDesc() {
		return new Comparator<Float>() {
			@Override
			public int compare(Float f1, Float f2) {
				double cp = f1 - f2;

				if (cp < 0)
					return 1;
				else if (cp > 0)
					return -1;
				return 0;
			}
		};
	}

	public static Comparator<Double> rankDoubleAsc() {
		return new Comparator<Double>() {
			@Override
			public int compare(Double d1, Double d2) {
				// For doubles the difference cannot flip sign, but two equal infinities give NaN
				// and so compare as equal.
				double cp = d1 - d2;

				if (cp < 0)
					return -1;
				else if (cp > 0)
					return 1;
				return 0;

			}

		};
	}

	public static Comparator<Double> rankDoubleDesc() {
		return new Comparator<Double>() {
			@Override
			public int compare(Double d1, Double d2) {
				// Signs are reversed, e.g. 2.0 against 1.0 returns -1, so the larger value sorts
				// first.
				double cp = d1 - d2;

				if (cp < 0)
					return 1;
				else if (cp > 0)
					return -1;
				return 0;
			}
		};
	}

	public static Comparator<String> rankStringAsc() {
		return new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				// Order is by UTF-16 code units, so "B" sorts before "a".
				return s1.compareTo(s2);
			}

		};
	}

	public static Comparator<String> rankStringDesc() {
		return new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s2.compareTo(s1);
			}
		};
	}

}
