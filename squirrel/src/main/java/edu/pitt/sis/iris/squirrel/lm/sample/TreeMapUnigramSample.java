/*
 * Holds word frequencies in a sorted map together with a separately stored total length, and
 * builds that map by copying or sharing another map or sample, by adding counts, or by tokenizing
 * text. The methods that add, set or remove frequencies never touch the length, so after changing
 * the map a caller must call setLength() to resum it or setLength(double) to assign it. Some
 * constructors share the source map instead of copying it, so changes made through either object
 * show in both.
 */
package edu.pitt.sis.iris.squirrel.lm.sample;

import edu.pitt.sis.iris.squirrel.utils.AnalyzerUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.analysis.Analyzer;

public class TreeMapUnigramSample implements UnigramSample {

    private TreeMap<String, Double> sample;
    private double length;

    public TreeMapUnigramSample() {
        this(0);
    }

    public TreeMapUnigramSample(double length) {
        sample = new TreeMap<String, Double>();
        this.length = length;
    }

    public TreeMapUnigramSample(Map<String, Double> sample, double length, boolean deepClone) {
        // This works for TreeMap, HashMap, LinkedHashMap...
        if (sample == null || deepClone || !(sample instanceof TreeMap)) {
            this.sample = new TreeMap<String, Double>();
            if (sample != null) {
                for (String word : sample.keySet()) {
                    this.sample.put(word, sample.get(word));
                }
            }
        } else {
            this.sample = (TreeMap<String, Double>) sample;
        }
        this.length = length;
    }

    public TreeMapUnigramSample(Map<String, Double> sample, double length) {
        this(sample, length, false);
    }

    public TreeMapUnigramSample(Map<String, Double> sample, boolean deepClone) {
        this(sample, 0, deepClone);
        // The length here is the sum of the map's values, since the delegated constructor starts
        // it at zero.
        setLength();
    }

    public TreeMapUnigramSample(Map<String, Double> sample) {
        this(sample, false);
    }

    public TreeMapUnigramSample(UnigramSample sample, boolean deepClone) throws IOException {
        if (sample == null || deepClone || !(sample instanceof TreeMapUnigramSample)) {
            this.sample = new TreeMap<String, Double>();
            Iterator<String> words = sample.words();
            while (words.hasNext()) {
                String word = words.next();
                double freq = sample.freq(word);
                this.sample.put(word, freq);
            }
        } else {
            // Shares the other sample's map, so frequency changes in one appear in the other,
            // while the length is copied only once below.
            this.sample = ((TreeMapUnigramSample) sample).sample;
        }
        this.length = sample.length();
    }

    public TreeMapUnigramSample(UnigramSample sample) throws IOException {
        this(sample, false);
    }

    public boolean contains(String word) {
        return sample.containsKey(word);
    }

    public void collectFreq(String word, double freq) throws IOException {
        // Adds to an existing count or starts a new one; e.g. collecting 2 and then 3 for the same
        // word stores 5.
        sample.put(word, (sample.containsKey(word)) ? sample.get(word) + freq : freq);
    }

    public void collect(String text, Analyzer analyzer) throws IOException {
        List<String> tokens = AnalyzerUtils.tokenize(text, analyzer);
        // Each token counts 1, so a token that appears three times gets 3; a null token list adds
        // nothing.
        if (tokens != null) {
            for (String token : tokens)
                collectFreq(token, 1);
        } else
            return;
    }

    public Double setFreq(String word, double freq) {
        return sample.put(word, freq);
    }

    public void removeFreq(String word) {
        if (sample.containsKey(word))
            sample.remove(word);
    }

    public void collectSample(UnigramSample sp, double weight)
            throws IOException {
        Iterator<String> words = sp.words();
        while (words.hasNext()) {
            String w = words.next();
            // Scales each frequency by the weight before adding it; e.g. a frequency of 4 with
            // weight 0.5 adds 2.
            collectFreq(w, sp.freq(w) * weight);
        }
    }

    public void collectSample(UnigramSample sp) throws IOException {
        Iterator<String> words = sp.words();
        while (words.hasNext()) {
            String w = words.next();
            collectFreq(w, sp.freq(w));
        }
    }

    public void collectSample(Collection<String> words) throws IOException {
        for (String word : words)
            collectFreq(word, 1);
    }

    public void collectSample(Collection<String> words, double weight)
            throws IOException {
        for (String word : words)
            collectFreq(word, weight);
    }

    public void collectSample(String... words) throws IOException {
        for (String word : words)
            collectFreq(word, 1);
    }

    @Override
    public double freq(String word) {
        Double freq = sample.get(word);
        // Words absent from the map report 0.
        return (freq == null) ? 0 : freq;

    }

    @Override
    public double length() {
        return length;
    }

    /**
     * Set the length, return the old one.
     *
     * @return the previous length
     */
    public double setLength(double length) {
        double prevLength = this.length;
        this.length = length;
        return prevLength;
    }

    public double setLength() {
        // Rebuilds the length as the sum of all stored frequencies and returns the value it
        // replaced.
        double prevLength = length;
        length = 0;
        for (String w : sample.keySet())
            length += sample.get(w);
        return prevLength;
    }

    @Override
    public int numWords() {
        // Counts map entries, so a word set to 0 with setFreq still counts.
        return sample.size();
    }

    public Map<String, Double> sample() {
        // Returns the live backing map, so edits made to it change this sample without updating
        // its length.
        return sample;
    }

    @Override
    public Iterator<String> words() {
        return sample.keySet().iterator();
    }

}
