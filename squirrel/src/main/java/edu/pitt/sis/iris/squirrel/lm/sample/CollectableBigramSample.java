/*
 * Stores pair frequencies in a two-level sorted map, keyed by the first word and then by the
 * second, and reads them back either in the given order or summed over both orders. The total
 * length is kept apart from the map and changes only through the two setLength methods, so
 * collecting pairs leaves it stale until setLength() is called.
 */
package edu.pitt.sis.iris.squirrel.lm.sample;

import java.util.Map;
import java.util.TreeMap;

public class CollectableBigramSample {
	private double length;
	private Map<String, Map<String, Double>> sample;

	public CollectableBigramSample() {
		sample = new TreeMap<String, Map<String, Double>>();
	}

	public void setLength() {
		// Rebuilds the total as the sum of every stored pair frequency; e.g. the pairs (a,b)=2 and
		// (b,a)=3 give 5.
		length = 0.0;
		for (String w1: sample.keySet()) {
			for (String w2: sample.get(w1).keySet())
				length += sample.get(w1).get(w2);
		}
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double length() {
		return length;
	}

	public void collect(String w1, String w2, double freq) {
		if (!sample.containsKey(w1))
			sample.put(w1, new TreeMap<String, Double>());

		// Replaces any earlier frequency for the same pair instead of adding to it, and merging
		// another sample does the same.
		sample.get(w1).put(w2, freq);
	}

	public void collect(CollectableBigramSample aSample) {
		for (String w1: aSample.sample.keySet()) {
			if (!sample.containsKey(w1))
				sample.put(w1, new TreeMap<String, Double>());

			for (String w2: aSample.sample.get(w1).keySet())
				sample.get(w1).put(w2, aSample.sample.get(w1).get(w2));
		}
	}

	public double freq(String w1, String w2, boolean ordered) {
		if (ordered)
			return freqOrdered(w1, w2);
		else
			return freqUnordered(w1, w2);
	}

	public double freqOrdered(String w1, String w2) {
		Map<String, Double> sp = sample.get(w1);
		if (sp == null)
			return 0.0;

		Double fq = sp.get(w2);
		if (fq == null)
			return 0.0;

		return fq;
	}

	public double freqUnordered(String w1, String w2) {
		// Adds both directions, so with (a,b)=2 and (b,a)=3 either argument order yields 5.
		return freqOrdered(w1, w2) + freqOrdered(w2, w1);
	}
}
