package edu.pitt.sis.iris.squirrel.eval;

import java.util.Collection;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

import edu.pitt.sis.iris.utils.KVPair;

public class EvalReport {
	/**
	 * Neither array has an initializer, so both are null until assigned.
	 */
	public static String[] report_metrics;
	public static String[] compare_metrics;

	/**
	 * The widths have no initializer and start at 0 until set.
	 */
	public static int WIDTH_REPORT_COLUMN;
	public static int WIDTH_REPORT_METRIC;
	public static int WIDTH_REPORT_COLUMN_COMPARE;
	/**
	 * Private comparator for metric names, reachable only inside this class.
	 */
	private static Comparator<String> cp_metric;

	public EvalReport() {
		throw new Error(
				"Unresolved compilation problems: \n\tThe import jsc cannot be resolved\n\tThe import jsc cannot be resolved\n\tThe import jsc cannot be resolved\n\tThe import org.apache.commons.math cannot be resolved\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved\n\tStatUtils cannot be resolved\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved\n\tParameter cannot be resolved\n\tStatUtils cannot be resolved\n\tStatUtils cannot be resolved\n\tPairedTtest cannot be resolved to a type\n\tPairedTtest cannot be resolved to a type\n\tPairedData cannot be resolved to a type\n\tWilcoxonTest cannot be resolved to a type\n\tWilcoxonTest cannot be resolved to a type\n\tPairedData cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
	}

	/**
	 * Returns a boxed Integer per metric name.
	 */
	private static Integer getSortPrior(String metric) {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	/**
	 * Takes an array of names and returns them as a List.
	 */
	public static List<String> sortMetrics(String[] metrics) {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	public static String headline() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Takes its metric names as an argument instead of using a shared list.
	 */
	public static String headline(String[] metrics) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static String report(String name, KVPair parameter) {
		throw new Error(
				"Unresolved compilation problem: \n\tParameter cannot be resolved to a type\n");
	}

	public static String report(String[] metrics, String name, KVPair parameter) {
		throw new Error(
				"Unresolved compilation problem: \n\tParameter cannot be resolved to a type\n");
	}

	/**
	 * Takes a set of column names plus a map from name to Parameter.
	 */
	public static String report(Collection<String> columns, Map<String, KVPair> evaluations) {
		throw new Error(
				"Unresolved compilation problem: \n\tParameter cannot be resolved to a type\n");
	}

	public static String report(String[] metrics, Collection<String> columns,
			Map<String, KVPair> evaluations) {
		throw new Error(
				"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved\n\tStatUtils cannot be resolved\n");
	}

	/**
	 * Writes into the caller's Formatter instead of returning a String.
	 */
	static void report(Formatter formatter, String name, KVPair parameter) {
		throw new Error(
				"Unresolved compilation problem: \n\tParameter cannot be resolved to a type\n");
	}

	public static String headlineCompare() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static String headlineCompare(String[] metrics) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static String reportCompare(String name, KVPair parameter,
			KVPair otherParameter) {
		throw new Error(
				"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
	}

	public static String reportCompare(String[] metrics, String name, KVPair parameter,
			KVPair otherParameter) {
		throw new Error(
				"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
	}

	/**
	 * Takes two metric arrays plus one name and one KVPair, unlike the other comparison
	 * overloads, which take two Parameters.
	 */
	public static String reportCompareSignificance(String[] metrics, String[] compareMetrics,
			String name, KVPair parameter) {
		throw new Error(
				"Unresolved compilation problem: \n\tParameter cannot be resolved to a type\n");
	}

	/**
	 * The throws clause names IllegalArgumentException, so callers may pass two maps that do not
	 * match.
	 */
	public static String reportCompare(Collection<String> columns,
			Map<String, KVPair> evaluations, Map<String, KVPair> otherEvaluations) throws IllegalArgumentException {
		throw new Error(
				"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
	}

	public static String reportCompare(String[] metrics, String[] compareMetrics,
			Collection<String> columns, Map<String, KVPair> evaluations,
			Map<String, KVPair> otherEvaluations) throws IllegalArgumentException {
		throw new Error("Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved\n\tParameter cannot be resolved\n\tStatUtils cannot be resolved\n\tStatUtils cannot be resolved\n\tPairedTtest cannot be resolved to a type\n\tPairedTtest cannot be resolved to a type\n\tPairedData cannot be resolved to a type\n\tWilcoxonTest cannot be resolved to a type\n\tWilcoxonTest cannot be resolved to a type\n\tPairedData cannot be resolved to a type\n");
	}

	/**
	 * Writes the two-KVPair comparison into the caller's Formatter.
	 */
	static void reportCompare(Formatter formatter, String name, KVPair parameter,
			KVPair otherParameter) {
		throw new Error(
				"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
	}

}
