/*
 * Keeps one unigram sample per condition word in a sorted map and answers pair frequencies and
 * per-condition totals by passing each query to that sample. Samples are either stored as given or
 * built up by the collect methods, which create an empty sample on first use and then add to its
 * frequencies and its length.
 */
package edu.pitt.sis.iris.squirrel.lm.sample;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Convenience implementation of Bigram.
 */
public class TreeMapBigramSample implements BigramSample {

    private TreeMap<String, TreeMapUnigramSample> data = new TreeMap<String, TreeMapUnigramSample>();

    public TreeMapUnigramSample setAs(String condition,
                                      TreeMapUnigramSample sample) throws IOException {
        // Stores the given object itself, so later changes to it show up here; returns the sample
        // previously held for the condition, or null.
        return data.put(condition, sample);
    }

    public TreeMapUnigramSample set(String condition, UnigramSample sample, boolean deepClone) throws Exception {
        // Without deepClone, a TreeMapUnigramSample argument is wrapped around the same word map,
        // so the two share frequency changes.
        TreeMapUnigramSample newSample = new TreeMapUnigramSample(sample, deepClone);

        return data.put(condition, newSample);
    }

    public TreeMapUnigramSample set(String condition,
                                    UnigramSample sample) throws Exception {
        return set(condition, sample, false);

    }

    public void collect(String condition, UnigramSample sample) throws Exception {
        if (!data.containsKey(condition)) {
            data.put(condition, new TreeMapUnigramSample(0));
        }
        TreeMapUnigramSample sp = data.get(condition);
        // The length is raised by the sum of the added frequencies; e.g. a length of 3 plus the
        // words a=2 and b=1 gives 6.
        double length = sp.length();
        Iterator<String> words = sample.words();
        String w;
        while (words.hasNext()) {
            w = words.next();
            double freq = sample.freq(w);
            sp.collectFreq(w, freq);
            length += freq;
        }
        sp.setLength(length);
        return;
    }

    public void collect(String condition, String word, double freq) throws IOException {
        if (!data.containsKey(condition)) {
            data.put(condition, new TreeMapUnigramSample(0));
        }
        TreeMapUnigramSample sp = data.get(condition);
        double length = sp.length();
        sp.collectFreq(word, freq);
        sp.setLength(length + freq);
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public UnigramSample conditionSample(String condition) throws IOException {
        // Returns null, not an empty sample, for a condition that was never set or collected.
        return data.get(condition);
    }

    @Override
    public double freq(String condition, String word) throws IOException {
        TreeMapUnigramSample sample = data.get(condition);

        if (sample == null)
            return 0;

        return sample.freq(word);
    }

    @Override
    public double freq(String condition) throws IOException {
        TreeMapUnigramSample sample = data.get(condition);
        if (sample == null)
            return 0;

        // Uses the conditional sample's stored length, which can differ from the sum of its
        // frequencies when that sample was stored with its own length.
        return sample.length();
    }

	@Override
	public Iterator<String> conditions() throws IOException {
		return data.keySet().iterator();
	}
}
