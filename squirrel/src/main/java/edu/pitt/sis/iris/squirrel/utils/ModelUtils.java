/*
 * Static helpers for unigram language models and samples. They write and read models and samples
 * as tab-separated text or a binary stream, and build counted samples from token arrays or
 * analyzer output. They also trim models by rank or probability, mix models with weights, score
 * one model against another, and separate a background noise model from feedback samples by
 * repeated re-estimation. Most routines build a TreeMapUnigramSample of word frequencies, set its
 * length and wrap it in an MLEUnigramModel. The factorOut loops call private estimate steps until
 * a cosine change reaches the shared static threshold or a loop cap is reached.
 */
package edu.pitt.sis.iris.squirrel.utils;

import edu.pitt.sis.iris.squirrel.Squirrel;
import edu.pitt.sis.iris.squirrel.analysis.TextAnalyzer;
import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.lm.model.MLEUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.SortedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.BigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.SortedArrayUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.search.SearchResults;
import edu.pitt.sis.iris.squirrel.search.SqSearchIndex;
import edu.pitt.sis.iris.utils.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class ModelUtils {

	public ModelUtils() {
	}

	/**
	 * Demonstration run: it analyzes two short queries, runs searchQL for each against a Squirrel
	 * index and pools the retrieved documents' "stem" samples into one feedback sample per query.
	 * It then factors the corpus model out of both samples jointly and out of each alone, and
	 * prints the top 50 entries of every resulting model.
	 */
	public static void main(String[] args) {
		try {
			Analyzer analyzer = TextAnalyzer.get("std tk", "kstem", "lc", "indri stop");
			String q1 = "human genetic code";
			String q2 = "human genetic assessments";

			UnigramModel m1 = parseToModel(q1, analyzer);
			UnigramModel m2 = parseToModel(q2, analyzer);

			SqIndexReader index = new SqIndexReader("/home/user/Data/index.squirrel/trec.robust.04");
			try {
				SearchResults rs1 = SqSearchIndex.searchQL(index, "stem", m1, Smoothing.Dirichlet, 1500d, 20);
				SearchResults rs2 = SqSearchIndex.searchQL(index, "stem", m2, Smoothing.Dirichlet, 1500d, 20);
				TreeMapUnigramSample sample1 = new TreeMapUnigramSample();
				TreeMapUnigramSample sample2 = new TreeMapUnigramSample();
				for (int doc : rs1.getResultDocid()) {
					sample1.collectSample(index.getDocSample(doc, "stem"));
				}
				for (int doc : rs2.getResultDocid()) {
					sample2.collectSample(index.getDocSample(doc, "stem"));
				}
				// Lengths are set only after every retrieved document's sample has been collected,
				// so they cover the pooled counts.
				sample1.setLength();
				sample2.setLength();

				// With alpha 0.4 and beta 0.4, the remaining 1 - 0.4 - 0.4 = 0.2 of each word's
				// mass goes to the corpus noise model in the joint factoring; the single-sample
				// calls below give noise the same 0.2 weight.
				double alpha = 0.4;
				double beta = 0.4;
				UnigramModel noise = index.getCorpusModel("stem");
				// Joint factoring is capped at 100 rounds; the array holds the first query's
				// model, the second's and the shared one, in that order.
				UnigramModel[] models = factorOut(sample1, sample2, noise, alpha, beta, 100);
				// These single-sample calls pass no loop cap, so they run until the change reaches
				// the threshold.
				UnigramModel qm1 = factorOut(sample1, noise, 0.2);
				UnigramModel qm2 = factorOut(sample2, noise, 0.2);
				System.out.println("Model 1:");
				System.out.println(new SortedUnigramModel(models[0]).toString(50));
				System.out.println("Model 2:");
				System.out.println(new SortedUnigramModel(models[1]).toString(50));
				System.out.println("Model share:");
				System.out.println(new SortedUnigramModel(models[2]).toString(50));
				System.out.println("QM1:");
				System.out.println(new SortedUnigramModel(qm1).toString(50));
				System.out.println("QM2:");
				System.out.println(new SortedUnigramModel(qm2).toString(50));
			} finally {
				// Closed in finally so the index is released even when a search or sample read
				// throws.
				index.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeModel(String path, UnigramModel model) throws IOException {
		writeModel(new File(path), model);
	}

	public static void writeModel(File f, UnigramModel model) throws IOException {
		// Closes the writer once written; the Writer overload leaves closing to its caller.
		BufferedWriter writer = IOUtils.getBufferedWriter(f);
		writeModel(writer, model);
		writer.close();
	}

	/**
	 * Layout is a header line holding only the word count, then one word<TAB>probability line per
	 * word. Because the header has no second field, readSample takes the length as 1.0 when it
	 * reads this back without normalizing.
	 */
	public static void writeModel(java.io.Writer writer, UnigramModel model) throws IOException {
		writer.write(model.numWords() + "\n");
		for (Iterator<String> words = model.words(); words.hasNext();) {
			String w = words.next();
			writer.write(w + "\t" + model.prob(w) + "\n");
		}

	}

	public static void writeSample(String path, UnigramSample sample) throws IOException {
		writeSample(new File(path), sample);
	}

	public static void writeSample(File f, UnigramSample sample) throws IOException {
		BufferedWriter writer = IOUtils.getBufferedWriter(f);
		writeSample(writer, sample);
		writer.close();
	}

	/**
	 * Header holds the word count and the sample length, tab-separated, followed by
	 * word<TAB>frequency lines; this is the layout readSample parses.
	 */
	public static void writeSample(java.io.Writer writer, UnigramSample sample) throws IOException {
		writer.write(sample.numWords() + "\t" + sample.length() + "\n");
		for (Iterator<String> words = sample.words(); words.hasNext();) {
			String w = words.next();
			writer.write(w + "\t" + sample.freq(w) + "\n");
		}

	}

	/**
	 * Parses the file as a sample of the given storage class using the project's default charset
	 * and wraps it in an MLEUnigramModel.
	 */
	public static UnigramModel readModel(Class<? extends UnigramSample> instantiation, String path, boolean normalize)
			throws IOException {
		java.io.Reader reader = new InputStreamReader(new FileInputStream(path), Squirrel.DEFAULT_CHARSET);
		UnigramModel model = readModel(instantiation, reader, normalize);
		reader.close();
		return model;
	}

	public static UnigramModel readModel(Class<? extends UnigramSample> instantiation, File f, boolean normalize)
			throws IOException {
		java.io.Reader reader = new InputStreamReader(new FileInputStream(f), Squirrel.DEFAULT_CHARSET);
		try {
			return readModel(instantiation, reader, normalize);
		} finally {
			reader.close();
		}
	}

	public static UnigramModel readModel(Class<? extends UnigramSample> instantiation, java.io.Reader reader,
			boolean normalize) throws IOException {
		UnigramSample sample = readSample(instantiation, reader, normalize);
		if (sample != null)
			return new MLEUnigramModel(sample);
		else
			return null;
	}

	public static UnigramSample readSample(Class<? extends UnigramSample> instantiation, String path, boolean normalize)
			throws IOException {
		return readSample(instantiation, new File(path), normalize);
	}

	public static UnigramSample readSample(Class<? extends UnigramSample> instantiation, File f, boolean normalize)
			throws IOException {
		java.io.Reader reader = new InputStreamReader(new FileInputStream(f), Squirrel.DEFAULT_CHARSET);
		try {
			return readSample(instantiation, reader, normalize);
		} finally {
			reader.close();
		}
	}

	/**
	 * Only TreeMapUnigramSample and SortedArrayUnigramSample are accepted, compared by class
	 * identity, so subclasses fall to the IOException. With normalize, the length is the sum of
	 * the frequencies read; without it, the length is the header's second field, or 1.0 when the
	 * header has one field. Example: header "2\t5.0" with entries a 3.0 and b 1.0 gives length 4.0
	 * normalized and 5.0 otherwise.
	 */
	public static UnigramSample readSample(Class<? extends UnigramSample> instantiation, java.io.Reader reader,
			boolean normalize) throws IOException {
		if (instantiation == TreeMapUnigramSample.class) {
			TreeMapUnigramSample sample = new TreeMapUnigramSample();
			BufferedReader r = new BufferedReader(reader);
			double sampTrueLength = 0.0;
			double sampOrigLength = 0.0;
			String line = r.readLine();
			// An empty stream leaves the original length at 0.0 and yields an empty sample.
			if (line != null) {
				String[] splits = line.split("\t");
				if (splits.length > 1)
					sampOrigLength = Double.parseDouble(splits[1]);
				else
					sampOrigLength = 1.0;
			}
			// Lines that do not split into exactly two tab-separated fields are skipped; a
			// non-numeric second field throws NumberFormatException.
			for (line = r.readLine(); line != null; line = r.readLine()) {
				String[] splits = line.split("\t");
				if (splits != null && splits.length == 2) {
					String w = splits[0];
					double prob = Double.parseDouble(splits[1]);
					sample.collectFreq(w, prob);
					sampTrueLength += prob;
				}
			}

			// Closing the BufferedReader also closes the reader the caller passed in.
			r.close();
			if (normalize)
				sample.setLength(sampTrueLength);
			else
				sample.setLength(sampOrigLength);
			return sample;
		}
		if (instantiation == SortedArrayUnigramSample.class) {
			BufferedReader r = new BufferedReader(reader);
			int numWords = 0;
			double sampTrueLength = 0.0;
			double sampOrigLength = 0.0;
			String line = r.readLine();
			if (line != null) {
				String[] splits = line.split("\t");
				// The header's first field sizes the arrays, so it must be at least the number of
				// well-formed entry lines that follow, or the loop below runs past the array end.
				numWords = Integer.parseInt(splits[0]);
				if (splits.length > 1)
					sampOrigLength = Double.parseDouble(splits[1]);
				else
					sampOrigLength = 1.0;
			}
			String[] words = new String[numWords];
			double[] freqs = new double[numWords];
			int wdix = 0;
			for (line = r.readLine(); line != null; line = r.readLine()) {
				String[] splits = line.split("\t");
				if (splits != null && splits.length == 2) {
					String w = splits[0];
					double prob = Double.parseDouble(splits[1]);
					words[wdix] = w;
					freqs[wdix] = prob;
					wdix++;
					sampTrueLength += prob;
				}
			}

			r.close();
			SortedArrayUnigramSample sample = null;
			if (normalize)
				sample = new SortedArrayUnigramSample(words, freqs, sampTrueLength);
			else
				sample = new SortedArrayUnigramSample(words, freqs, sampOrigLength);
			return sample;
		} else {
			throw new IOException("Not supported model underlying storage option: " + instantiation.getName() + ".");
		}
	}

	/**
	 * Binary layout: int word count, double length, then for each word its modified-UTF-8 string
	 * and double frequency. Closing the DataOutputStream closes the given stream as well.
	 */
	public static void outputUnigramSample(OutputStream os, UnigramSample sample) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		writeUnigramSample(dos, sample);
		dos.close();
	}

	private static void writeUnigramSample(DataOutputStream dos, UnigramSample sample) throws IOException {
		dos.writeInt(sample.numWords());
		dos.writeDouble(sample.length());
		Iterator<String> words = sample.words();
		while (words.hasNext()) {
			String w = words.next();
			double freq = sample.freq(w);
			dos.writeUTF(w);
			dos.writeDouble(freq);
		}
	}

	/**
	 * Binary counterpart of outputUnigramSample: an int count of conditions, then per condition
	 * the condition (UTF) and its conditioned sample laid out as outputUnigramSample does.
	 */
	public static void outputBigramSample(OutputStream os, BigramSample sample) throws IOException {
		// Conditions are gathered first because their count must be written before any of them.
		List<String> conditions = new ArrayList<String>();
		for (Iterator<String> it = sample.conditions(); it.hasNext();)
			conditions.add(it.next());
		DataOutputStream dos = new DataOutputStream(os);
		dos.writeInt(conditions.size());
		for (String condition : conditions) {
			dos.writeUTF(condition);
			writeUnigramSample(dos, sample.conditionSample(condition));
		}
		dos.close();
	}

	/**
	 * No rank cap is applied; every word is copied into map, and the total probability copied is
	 * returned.
	 */
	public static double dumpModel(UnigramModel model, Map<String, Double> map) throws IOException {
		// -Double.MAX_VALUE as the minimum lets every finite probability through.
		return dumpModel(model, map, 0, -Double.MAX_VALUE);
	}

	public static Map<String, Double> dumpModel(UnigramModel model) throws IOException {
		Map<String, Double> map = new TreeMap<String, Double>();
		dumpModel(model, map, 0, -Double.MAX_VALUE);
		return map;
	}

	public static double dumpModel(UnigramModel model, Map<String, Double> map, int top) throws IOException {
		return dumpModel(model, map, top, -Double.MAX_VALUE);
	}

	public static Map<String, Double> dumpModel(UnigramModel model, int top) throws IOException {
		Map<String, Double> map = new TreeMap<String, Double>();
		dumpModel(model, map, top, -Double.MAX_VALUE);
		return map;
	}

	public static double dumpModel(UnigramModel model, Map<String, Double> map, double minValue) throws IOException {
		return dumpModel(model, map, 0, minValue);
	}

	public static Map<String, Double> dumpModel(UnigramModel model, double minValue) throws IOException {
		Map<String, Double> map = new TreeMap<String, Double>();
		dumpModel(model, map, 0, minValue);
		return map;
	}

	/**
	 * A non-negative top wraps the model in SortedUnigramModel, so ranks follow that order; only a
	 * negative top keeps the model's own order. A positive top stops after that many ranks, and
	 * words below minValue are skipped but still use up a rank. Returns the summed probability put
	 * into map. Example: sorted probabilities 0.5, 0.3, 0.2 with top 2 and minValue 0.4 store only
	 * the first word and return 0.5.
	 */
	public static double dumpModel(UnigramModel model, Map<String, Double> map, int top, double minValue)
			throws IOException {
		double dumpedProb = 0.0;
		if (top >= 0)
			model = new SortedUnigramModel(model);
		int word_rank = 0;
		for (Iterator<String> words = model.words(); words.hasNext();) {
			word_rank++;
			String word = words.next();
			double prob = model.prob(word);
			if (top > 0 && word_rank > top)
				break;
			if (prob >= minValue) {
				map.put(word, prob);
				dumpedProb += prob;
			}
		}

		return dumpedProb;
	}

	public static Map<String, Double> dumpModel(UnigramModel model, int top, double minValue) throws IOException {
		Map<String, Double> map = new TreeMap<String, Double>();
		dumpModel(model, map, top, minValue);
		return map;
	}

	public static UnigramModel filterModel(UnigramModel model, int top, boolean normalize) throws IOException {
		return filterModel(model, top, -Double.MAX_VALUE, normalize);
	}

	public static UnigramModel filterModel(UnigramModel model, double minProb, boolean normalize) throws IOException {
		return filterModel(model, 0, minProb, normalize);
	}

	/**
	 * Uses the same ranking and thresholds as dumpModel, but the kept words go into a new sample
	 * that is wrapped as a model. With normalize, the length becomes the kept mass, e.g. 0.8 when
	 * 0.5 and 0.3 survive; otherwise it is set to 1.0.
	 */
	public static UnigramModel filterModel(UnigramModel model, int top, double minProb, boolean normalize)
			throws IOException {
		TreeMapUnigramSample qsample = new TreeMapUnigramSample(1.0);
		double dumpedProb = 0.0;
		if (top >= 0)
			model = new SortedUnigramModel(model);
		int word_rank = 0;
		for (Iterator<String> words = model.words(); words.hasNext();) {
			word_rank++;
			String word = words.next();
			double prob = model.prob(word);
			if (top > 0 && word_rank > top)
				break;
			if (prob >= minProb) {
				qsample.collectFreq(word, prob);
				dumpedProb += prob;
			}
		}

		if (normalize)
			qsample.setLength(dumpedProb);
		else
			qsample.setLength(1.0);
		return new MLEUnigramModel(qsample);
	}

	public static UnigramModel parseToModel(String[] parsedTokens, String... filterTokens) throws IOException {
		UnigramSample sample = parseToSample(parsedTokens, filterTokens);
		return new MLEUnigramModel(sample);
	}

	/**
	 * Collects each token not in filterTokens with weight 1.0 per occurrence, matching by exact
	 * string equality; a null or empty filter list keeps every token.
	 */
	public static UnigramSample parseToSample(String[] parsedTokens, String... filterTokens) throws IOException {
		HashSet<String> filterset = new HashSet<String>();
		if (filterTokens != null && filterTokens.length > 0) {
			for (String token : filterTokens) {
				filterset.add(token);
			}

		}
		TreeMapUnigramSample qsample = new TreeMapUnigramSample();
		for (String token : parsedTokens) {
			if (!filterset.contains(token))
				qsample.collectFreq(token, 1.0);
		}

		qsample.setLength();
		return qsample;
	}

	public static UnigramModel parseToModel(String text, Analyzer analyzer) throws IOException {
		return parseToModel(new StringReader(text), analyzer);
	}

	public static UnigramSample parseToSample(String text, Analyzer analyzer) throws IOException {
		return parseToSample(new StringReader(text), analyzer);
	}

	public static UnigramModel parseToModel(java.io.Reader reader, Analyzer analyzer) throws IOException {
		UnigramSample sample = parseToSample(reader, analyzer);
		return new MLEUnigramModel(sample);
	}

	/**
	 * Returns null when either the reader or the analyzer is null. Each term the analyzer emits is
	 * collected with weight 1.0 under its CharTermAttribute text, and the text is analyzed under
	 * an empty field name.
	 */
	public static UnigramSample parseToSample(java.io.Reader reader, Analyzer analyzer) throws IOException {
		if (reader != null && analyzer != null) {
			TreeMapUnigramSample qsample = new TreeMapUnigramSample();
			TokenStream ts = analyzer.tokenStream("", reader);
			CharTermAttribute attr = ts.getAttribute(CharTermAttribute.class);
			while (ts.incrementToken())
				qsample.collectFreq(attr.toString(), 1.0);
			ts.close();
			qsample.setLength();
			return qsample;
		} else {
			return null;
		}
	}

	/**
	 * Mixes the models over the given vocabulary only: each word's value is the sum of
	 * models[ix].prob(w) * weights[ix], so weights needs at least models.length entries. Example:
	 * weights 0.7 and 0.3 with probabilities 0.2 and 0.1 give 0.17. Words whose mix is not
	 * positive are dropped. normalize sets the length to the total mixed mass; otherwise the
	 * length is 1.0.
	 */
	public static UnigramModel interpolate(UnigramModel[] models, double[] weights, Iterator<String> voc,
			boolean normalize) throws IOException {
		TreeMapUnigramSample sample = new TreeMapUnigramSample();
		double totalIntProb = 0.0;
		while (voc.hasNext()) {
			String w = voc.next();
			double prob = 0.0;
			for (int ix = 0; ix < models.length; ix++)
				prob += models[ix].prob(w) * weights[ix];

			if (prob > 0.0) {
				sample.collectFreq(w, prob);
				totalIntProb += prob;
			}
		}

		if (normalize)
			sample.setLength(totalIntProb);
		else
			sample.setLength(1.0);
		return new MLEUnigramModel(sample);
	}

	/**
	 * Takes the union of all models' vocabularies as the words to mix; the contains check stops a
	 * word listed by several models from being collected twice.
	 */
	public static UnigramModel interpolate(UnigramModel[] models, double[] weights, boolean normalize)
			throws IOException {
		TreeMapUnigramSample sample = new TreeMapUnigramSample();
		double totalIntProb = 0.0;
		for (UnigramModel m : models) {
			for (Iterator<String> voc = m.words(); voc.hasNext();) {
				String w = voc.next();
				if (!sample.contains(w)) {
					double prob = 0.0;
					for (int ix = 0; ix < models.length; ix++)
						prob += models[ix].prob(w) * weights[ix];

					if (prob > 0.0) {
						sample.collectFreq(w, prob);
						totalIntProb += prob;
					}
				}
			}

		}

		if (normalize)
			sample.setLength(totalIntProb);
		else
			sample.setLength(1.0);
		return new MLEUnigramModel(sample);
	}

	/**
	 * Returns exp of the sum, over m2's words only, of m1.prob(w) * ln m2.prob(w). Example: a
	 * single word with 0.5 under m1 and 0.25 under m2 gives exp(0.5 * ln 0.25) = 0.5.
	 */
	public static double prob(UnigramModel m1, UnigramModel m2) throws IOException {
		double logValue = 0.0;
		for (Iterator<String> words = m2.words(); words.hasNext();) {
			String w = words.next();
			logValue += m1.prob(w) * Math.log(m2.prob(w));
		}

		return Math.pow(Math.E, logValue);
	}

	/**
	 * Works like the two-argument prob, but only m2's words in SortedUnigramModel order up to top
	 * contribute. The count is checked after each term, so at least one word is always used.
	 */
	public static double prob(UnigramModel m1, UnigramModel m2, int top) throws IOException {
		double logValue = 0.0;
		m2 = new SortedUnigramModel(m2);
		int count = 0;
		for (Iterator<String> words = m2.words(); words.hasNext();) {
			String w = words.next();
			logValue += m1.prob(w) * Math.log(m2.prob(w));
			if (++count >= top)
				break;
		}

		return Math.pow(Math.E, logValue);
	}

	/**
	 * Sums pb1 * ln(pb1 / pb2) over m2's words, contributing 0 where m1 gives 0, and prints one
	 * tab-separated line per word with both probabilities and that word's term. Example: pb1 0.5
	 * and pb2 0.25 add 0.5 * ln 2 ≈ 0.347.
	 */
	public static double kld(UnigramModel m1, UnigramModel m2) throws IOException {
		double value = 0.0;
		for (Iterator<String> words = m2.words(); words.hasNext();) {
			String w = words.next();
			double pb1 = m1.prob(w);
			double pb2 = m2.prob(w);
			value += pb1 != 0.0 ? pb1 * Math.log(pb1 / pb2) : 0.0;
			System.out.println(w + "\t" + m1.prob(w) + "\t" + m2.prob(w) + "\t"
					+ (pb1 != 0.0 ? pb1 * Math.log(pb1 / pb2) : 0.0));
		}

		return value;
	}

	/**
	 * A divergence of 0 maps to 1, and larger divergences map to smaller values, e.g. 0.347 gives
	 * about 0.707.
	 */
	public static double expNegKld(UnigramModel m1, UnigramModel m2) throws IOException {
		double kld = kld(m1, m2);
		return Math.pow(Math.E, -kld);
	}

	public static UnigramModel factorOut(UnigramSample sample, UnigramModel noise, double weightNoise)
			throws IOException {
		return factorOut(sample, noise, weightNoise, 0);
	}

	/**
	 * Convergence threshold shared by both factorOut loops; it is public and mutable, so a change
	 * affects every later call.
	 */
	public static double threadshold_cosine_stable = 0.0001;

	/**
	 * Starts from the sample's own MLE model and repeatedly re-estimates it with the noise share
	 * taken out. It returns once 1 - cosine between successive estimates, measured over the
	 * sample's words, is at most the threshold. A maxLoop of 0 or less means no cap; otherwise the
	 * latest estimate is returned after maxLoop rounds.
	 */
	public static UnigramModel factorOut(UnigramSample sample, UnigramModel noise, double weightNoise, int maxLoop)
			throws IOException {
		UnigramModel currEst = new MLEUnigramModel(sample);
		for (int loop = 0; maxLoop <= 0 || loop < maxLoop; loop++) {
			UnigramModel newEst = esitmateFactorOut(sample, currEst, noise, weightNoise);
			double cosine = cosine(sample.words(), newEst, currEst);
			if (1.0 - cosine <= threadshold_cosine_stable)
				return newEst;
			currEst = newEst;
		}

		return currEst;
	}

	/**
	 * Cosine is computed over the listed words only, and the iterator is consumed, so each call
	 * needs a fresh one. Returns 0.0 when the dot product is 0 instead of dividing. Example: (0.5,
	 * 0.5) against (1, 0) gives 0.5 / sqrt(0.5 * 1) ≈ 0.707.
	 */
	public static double cosine(Iterator<String> words, UnigramModel stat1, UnigramModel stat2) throws IOException {
		double top = 0.0;
		double bot1 = 0.0;
		double bot2 = 0.0;
		while (words.hasNext()) {
			String word = words.next();
			double pb1 = stat1.prob(word);
			double pb2 = stat2.prob(word);
			top += pb1 * pb2;
			bot1 += pb1 * pb1;
			bot2 += pb2 * pb2;
		}

		return top != 0.0 ? top / Math.pow(bot1 * bot2, 0.5) : 0.0;
	}

	// Expected share of each word's frequency explained by the current estimate rather than the noise model.
	private static UnigramModel esitmateFactorOut(UnigramSample sample, UnigramModel currentEst, UnigramModel noise,
			double weightNoise) throws IOException {
		// The length starts at 0.0 and is set once every expected frequency has been summed.
		TreeMapUnigramSample predictSample = new TreeMapUnigramSample(0.0);
		double predictLength = 0.0;
		double weightCurrEst = 1.0 - weightNoise;
		for (Iterator<String> seenwords = sample.words(); seenwords.hasNext();) {
			String word = seenwords.next();
			double freq = sample.freq(word);
			double pbCurrEst = currentEst.prob(word);
			double pbNoise = noise.prob(word);
			// Each count is split in proportion to the two weighted probabilities. Example: freq
			// 4, weightNoise 0.2, current 0.1 and noise 0.1 give 4 * 0.08 / (0.08 + 0.02) = 3.2
			// kept, with 0.8 left to noise.
			double predictFreq = freq * weightCurrEst * pbCurrEst
					/ (weightCurrEst * pbCurrEst + weightNoise * pbNoise);
			// setFreq is used because each sample word is visited exactly once per round.
			predictSample.setFreq(word, predictFreq);
			predictLength += predictFreq;
		}

		predictSample.setLength(predictLength);
		return new MLEUnigramModel(predictSample);
	}

	public static UnigramModel[] factorOut(UnigramSample sample1, UnigramSample sample2, UnigramModel noise,
			double alpha, double beta) throws IOException {
		return factorOut(sample1, sample2, noise, alpha, beta, 0);
	}

	/**
	 * Each sample is explained as alpha times its own model, beta times a model shared by both
	 * samples, and 1 - alpha - beta times noise. The shared model starts from both samples pooled.
	 * Each round prints the three 1 - cosine changes, and the loop returns once their sum is
	 * within the threshold; a maxLoop above 0 caps the rounds.
	 */
	public static UnigramModel[] factorOut(UnigramSample sample1, UnigramSample sample2, UnigramModel noise,
			double alpha, double beta, int maxLoop) throws IOException {
		UnigramModel initM1 = new MLEUnigramModel(sample1);
		UnigramModel initM2 = new MLEUnigramModel(sample2);
		TreeMapUnigramSample sampleMs = new TreeMapUnigramSample();
		sampleMs.collectSample(sample1);
		sampleMs.collectSample(sample2);
		sampleMs.setLength();
		UnigramModel initMs = new MLEUnigramModel(sampleMs);
		UnigramModel[] currEst = { initM1, initM2, initMs };
		for (int loop = 0; loop < maxLoop || maxLoop <= 0; loop++) {
			UnigramModel[] newEst = estimateFactorOut(sample1, sample2, currEst[0], currEst[1], currEst[2], noise,
					alpha, beta);
			double diff1 = 1.0 - cosine(sample1.words(), newEst[0], currEst[0]);
			double diff2 = 1.0 - cosine(sample2.words(), newEst[1], currEst[1]);
			// The shared change is measured over the pooled vocabulary, because the shared model
			// draws counts from both samples.
			double diffs = 1.0 - cosine(sampleMs.words(), newEst[2], currEst[2]);
			System.out.printf(" >> Loop " + (loop + 1) + ": %8.6f, %8.6f, %8.6f.\n", diff1, diff2, diffs);
			if (diff1 + diff2 + diffs <= threadshold_cosine_stable)
				return currEst;
			currEst = newEst;
		}

		return currEst;
	}

	private static UnigramModel[] estimateFactorOut(UnigramSample sample1, UnigramSample sample2, UnigramModel currM1,
			UnigramModel currM2, UnigramModel currMs, UnigramModel noise, double alpha, double beta)
			throws IOException {
		TreeMapUnigramSample expSampleM1 = new TreeMapUnigramSample();
		TreeMapUnigramSample expSampleM2 = new TreeMapUnigramSample();
		TreeMapUnigramSample expSampleMs = new TreeMapUnigramSample();
		for (Iterator<String> words = sample1.words(); words.hasNext();) {
			String w = words.next();
			double freq = sample1.freq(w);
			// Example: freq 10, alpha 0.4, beta 0.4, own 0.1, shared 0.05, noise 0.1. The
			// denominator is 0.04 + 0.02 + 0.02 = 0.08, so 5 goes to the sample's own model, 2.5
			// to the shared model and the remaining 2.5 to noise.
			double expFreqM1 = freq * alpha * currM1.prob(w) / (alpha * currM1.prob(w) + beta * currMs.prob(w) + (1.0 - alpha - beta)
					* noise.prob(w));
			double expFreqMs = freq * beta * currMs.prob(w) / (alpha * currM1.prob(w) + beta * currMs.prob(w) + (1.0 - alpha - beta)
					* noise.prob(w));
			expSampleM1.collectFreq(w, expFreqM1);
			// The shared sample is fed by both loops, so a word found in both samples adds a share
			// from each.
			expSampleMs.collectFreq(w, expFreqMs);
		}

		for (Iterator<String> words2 = sample2.words(); words2.hasNext();) {
			String w = words2.next();
			double freq = sample2.freq(w);
			double expFreqM2 = freq * alpha * currM2.prob(w) / (alpha * currM2.prob(w) + beta * currMs.prob(w) + (1.0 - alpha - beta)
					* noise.prob(w));
			double expFreqMs = freq * beta * currMs.prob(w) / (alpha * currM2.prob(w) + beta * currMs.prob(w) + (1.0 - alpha - beta)
					* noise.prob(w));
			expSampleM2.collectFreq(w, expFreqM2);
			expSampleMs.collectFreq(w, expFreqMs);
		}

		expSampleM1.setLength();
		expSampleM2.setLength();
		expSampleMs.setLength();
		return new UnigramModel[] { new MLEUnigramModel(expSampleM1), new MLEUnigramModel(expSampleM2),
				new MLEUnigramModel(expSampleMs) };
	}

	/**
	 * Copies into a TreeMap, so keys come back in string order whatever order the sample iterates
	 * in.
	 */
	public static Map<String, Double> toMap(UnigramSample sample) throws IOException {
		TreeMap<String, Double> map = new TreeMap<String, Double>();
		for (Iterator<String> words = sample.words(); words.hasNext();) {
			String w = words.next();
			double f = sample.freq(w);
			map.put(w, f);
		}

		return map;
	}

	public static Map<String, Double> toMap(UnigramModel model) throws IOException {
		TreeMap<String, Double> map = new TreeMap<String, Double>();
		for (Iterator<String> words = model.words(); words.hasNext();) {
			String w = words.next();
			double p = model.prob(w);
			map.put(w, p);
		}

		return map;
	}

	/**
	 * Multiplies each listed word's probability, counting a repeated word each time it appears;
	 * logProb takes the natural log of this product.
	 */
	public static double prob(UnigramModel model, String[] words) throws IOException {
		double prob = 1.0;
		for (int i = 0; i < words.length; i++)
			prob *= model.prob(words[i]);

		return prob;
	}

	public static double logProb(UnigramModel model, String[] words) throws IOException {
		double prob = prob(model, words);
		return Math.log(prob);
	}

	/**
	 * Walks the words in SortedUnigramModel order but reads each probability from the original
	 * model. With rescale, the no-argument setLength is called; otherwise the length stays as
	 * given to the constructor.
	 */
	public static UnigramModel filter(UnigramModel model, int top, boolean rescale) throws IOException {
		UnigramModel sortedModel = new SortedUnigramModel(model);
		TreeMapUnigramSample sample = new TreeMapUnigramSample(1.0);
		int count = 0;
		for (Iterator<String> words = sortedModel.words(); words.hasNext();) {
			String w = words.next();
			double prob = model.prob(w);
			sample.setFreq(w, prob);
			count++;
			if (top <= 0 || count >= top)
				break;
		}

		if (rescale)
			sample.setLength();
		return new MLEUnigramModel(sample);
	}

	/**
	 * Keeps every word whose probability is at least minValue, in the model's own order, and
	 * handles rescale the same way as the top-based filter.
	 */
	public static UnigramModel filter(UnigramModel model, double minValue, boolean rescale) throws IOException {
		TreeMapUnigramSample sample = new TreeMapUnigramSample(1.0);
		for (Iterator<String> words = model.words(); words.hasNext();) {
			String w = words.next();
			double prob = model.prob(w);
			if (prob >= minValue)
				sample.setFreq(w, prob);
		}

		if (rescale)
			sample.setLength();
		return new MLEUnigramModel(sample);
	}
}
