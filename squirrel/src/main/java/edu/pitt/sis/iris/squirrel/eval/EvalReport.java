/*
 * Formats evaluation results as tab-separated text: a header of metric names, one row per named
 * KVPair, then a closing "mean" row. Every header and row lists its metrics through sortMetrics,
 * so the order is P@ cutoffs, avgPrec, R@, nDCG@, then any other name. The compare variants print
 * each value beside its percent change against a second KVPair, and their mean row adds paired
 * t-test and Wilcoxon p-values for the compare metrics. Overloads without a metric array read
 * report_metrics and compare_metrics, and padding reads the three WIDTH fields, so these statics
 * must be set before those calls.
 */
package edu.pitt.sis.iris.squirrel.eval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.inference.TTest;
import org.apache.commons.math3.stat.inference.WilcoxonSignedRankTest;

import edu.pitt.sis.iris.utils.KVPair;

public class EvalReport {
	/**
	 * Default metric list for the overloads that take no array; it stays null until a caller
	 * assigns it.
	 */
	public static String[] report_metrics;
	public static String[] compare_metrics;

	/**
	 * Static ints start at 0, which cell treats as no padding.
	 */
	public static int WIDTH_REPORT_COLUMN;
	public static int WIDTH_REPORT_METRIC;
	public static int WIDTH_REPORT_COLUMN_COMPARE;
	/**
	 * Orders by metric group, then by numeric cutoff, then by name, so "P@5" sorts before "P@10"
	 * even though plain string order would put "P@10" first.
	 */
	private static Comparator<String> cp_metric = new Comparator<String>() {
		@Override
		public int compare(String metric1, String metric2) {
			int val = getSortPrior(metric1).compareTo(getSortPrior(metric2));
			if (val == 0)
				val = Double.compare(cutoff(metric1), cutoff(metric2));
			if (val == 0)
				val = metric1.compareTo(metric2);
			return val;
		}
	};

	/**
	 * The number after '@', or 0 for a name without one.
	 */
	private static double cutoff(String metric) {
		try {
			// A name without '@' gives indexOf -1, so substring(0) is the whole name; for
			// "avgPrec" parsing then fails and the cutoff is 0.
			return Double.parseDouble(metric.substring(metric.indexOf('@') + 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The text padded to the width; a width of 0 means no padding.
	 */
	private static String cell(String text, int width) {
		// A width of 10 gives the format "%-10s", left-justified; longer text is not cut.
		return width > 0 ? String.format("%-" + width + "s", text) : text;
	}

	/**
	 * The metric's value for each name in columns, in order; a name missing from evaluations
	 * throws IllegalArgumentException.
	 */
	private static double[] values(Collection<String> columns, Map<String, KVPair> evaluations, String metric) {
		double[] values = new double[columns.size()];
		int ix = 0;
		for (String name : columns) {
			if (!evaluations.containsKey(name))
				throw new IllegalArgumentException("No evaluation for " + name);
			// Values follow the iteration order of columns, so two arrays built from the same
			// columns pair up name by name.
			values[ix++] = evaluations.get(name).getDouble(metric);
		}
		return values;
	}

	public EvalReport() {
	}

	/**
	 * Group rank used first by cp_metric; any unlisted metric falls into the last group.
	 */
	private static Integer getSortPrior(String metric) {
		if (metric.startsWith("P@"))
			return 0;
		if (metric.equals("avgPrec"))
			return 1;
		if (metric.startsWith("R@"))
			return 2;
		if (metric.startsWith("nDCG@"))
			return 3;
		return 4;
	}

	public static List<String> sortMetrics(String[] metrics) {
		// Copies into an ArrayList so that sorting leaves the caller's array in its given order.
		List<String> sorted = new ArrayList<String>(Arrays.asList(metrics));
		Collections.sort(sorted, cp_metric);
		return sorted;
	}

	public static String headline() {
		return headline(report_metrics);
	}

	public static String headline(String[] metrics) {
		StringBuilder sb = new StringBuilder(cell("name", WIDTH_REPORT_COLUMN));
		for (String metric : sortMetrics(metrics))
			sb.append("\t").append(cell(metric, WIDTH_REPORT_METRIC));
		return sb.append("\n").toString();
	}

	public static String report(String name, KVPair parameter) {
		return report(report_metrics, name, parameter);
	}

	public static String report(String[] metrics, String name, KVPair parameter) {
		StringBuilder sb = new StringBuilder(cell(name, WIDTH_REPORT_COLUMN));
		for (String metric : sortMetrics(metrics))
			sb.append("\t").append(cell(String.format("%.4f", parameter.getDouble(metric)), WIDTH_REPORT_METRIC));
		return sb.append("\n").toString();
	}

	/**
	 * Takes a set of column names plus a map from name to KVPair.
	 */
	public static String report(Collection<String> columns, Map<String, KVPair> evaluations) {
		return report(report_metrics, columns, evaluations);
	}

	public static String report(String[] metrics, Collection<String> columns,
			Map<String, KVPair> evaluations) {
		StringBuilder sb = new StringBuilder();
		for (String name : columns)
			sb.append(report(metrics, name, evaluations.get(name)));
		KVPair means = new KVPair();
		// Means are taken over every column; an empty columns collection makes StatUtils.mean
		// return NaN.
		for (String metric : metrics)
			means.put(metric, StatUtils.mean(values(columns, evaluations, metric)));
		return sb.append(report(metrics, "mean", means)).toString();
	}

	static void report(Formatter formatter, String name, KVPair parameter) {
		formatter.format("%s", report(name, parameter));
	}

	public static String headlineCompare() {
		return headlineCompare(report_metrics);
	}

	public static String headlineCompare(String[] metrics) {
		StringBuilder sb = new StringBuilder(cell("name", WIDTH_REPORT_COLUMN));
		for (String metric : sortMetrics(metrics))
			sb.append("\t").append(cell(metric, WIDTH_REPORT_COLUMN_COMPARE)).append("\t")
					.append(cell("+/-%", WIDTH_REPORT_COLUMN_COMPARE));
		return sb.append("\n").toString();
	}

	public static String reportCompare(String name, KVPair parameter,
			KVPair otherParameter) {
		return reportCompare(report_metrics, name, parameter, otherParameter);
	}

	public static String reportCompare(String[] metrics, String name, KVPair parameter,
			KVPair otherParameter) {
		StringBuilder sb = new StringBuilder(cell(name, WIDTH_REPORT_COLUMN));
		for (String metric : sortMetrics(metrics)) {
			double value = parameter.getDouble(metric);
			double other = otherParameter.getDouble(metric);
			sb.append("\t").append(cell(String.format("%.4f", value), WIDTH_REPORT_COLUMN_COMPARE)).append("\t")
					.append(cell(String.format("%+.2f%%", (value - other) / other * 100), WIDTH_REPORT_COLUMN_COMPARE));
		}
		return sb.append("\n").toString();
	}

	/**
	 * Takes two metric arrays plus one name and one KVPair, unlike the other comparison
	 * overloads, which take two KVPairs.
	 */
	public static String reportCompareSignificance(String[] metrics, String[] compareMetrics,
			String name, KVPair parameter) {
		List<String> compared = Arrays.asList(compareMetrics);
		StringBuilder sb = new StringBuilder(cell(name, WIDTH_REPORT_COLUMN));
		for (String metric : sortMetrics(metrics)) {
			// Reads the p-values that reportCompare stored under "ttest " and "wilcoxon " keys; a
			// metric outside compareMetrics gets an empty cell.
			String pvalues = !compared.contains(metric) ? "" : String.format("t=%.4f w=%.4f",
					parameter.getDouble("ttest " + metric), parameter.getDouble("wilcoxon " + metric));
			sb.append("\t").append(cell(String.format("%.4f", parameter.getDouble(metric)), WIDTH_REPORT_COLUMN_COMPARE))
					.append("\t").append(cell(pvalues, WIDTH_REPORT_COLUMN_COMPARE));
		}
		return sb.append("\n").toString();
	}

	public static String reportCompare(Collection<String> columns,
			Map<String, KVPair> evaluations, Map<String, KVPair> otherEvaluations) throws IllegalArgumentException {
		return reportCompare(report_metrics, compare_metrics, columns, evaluations, otherEvaluations);
	}

	public static String reportCompare(String[] metrics, String[] compareMetrics,
			Collection<String> columns, Map<String, KVPair> evaluations,
			Map<String, KVPair> otherEvaluations) throws IllegalArgumentException {
		KVPair summary = new KVPair();
		for (String metric : metrics) {
			// Both arrays are built over the same columns in the same order, as the paired tests
			// need; a name missing from either map throws here, before any row is written.
			double[] values = values(columns, evaluations, metric);
			double[] others = values(columns, otherEvaluations, metric);
			summary.put(metric, StatUtils.mean(values));
			if (Arrays.asList(compareMetrics).contains(metric)) {
				// pairedTTest returns the two-sided p-value for the differences between paired
				// entries.
				summary.put("ttest " + metric, new TTest().pairedTTest(values, others));
				// the exact p-value is computed for up to 30 pairs, the normal approximation beyond
				summary.put("wilcoxon " + metric,
						new WilcoxonSignedRankTest().wilcoxonSignedRankTest(values, others, values.length <= 30));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String name : columns)
			sb.append(reportCompare(metrics, name, evaluations.get(name), otherEvaluations.get(name)));
		// The summary holds means plus p-values, so the mean row goes through the significance
		// formatter instead of reportCompare.
		return sb.append(reportCompareSignificance(metrics, compareMetrics, "mean", summary)).toString();
	}

	/**
	 * Writes the two-KVPair comparison into the caller's Formatter.
	 */
	static void reportCompare(Formatter formatter, String name, KVPair parameter,
			KVPair otherParameter) {
		// Uses the static report_metrics through the three-argument reportCompare.
		formatter.format("%s", reportCompare(name, parameter, otherParameter));
	}

}
