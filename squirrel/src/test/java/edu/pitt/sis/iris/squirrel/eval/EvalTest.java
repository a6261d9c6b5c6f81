/*
 * Checks evaluation numbers against values worked out by hand. These cover EvalAdhoc's metrics for
 * one ranking, path-weighted session evaluation and nsDCG in EvalInteractive, the EvalReport
 * tables and significance tests, and per-metric fold selection in CrossValidataion. The labels and
 * values helpers turn alternating key and value arguments into a judgment map or a KVPair. The
 * report test overwrites static widths and metric lists in EvalReport, and those settings persist
 * for any later code in the same JVM.
 */
package edu.pitt.sis.iris.squirrel.eval;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.eval.CrossValidataion.ExperimentEvals;
import edu.pitt.sis.iris.utils.KVPair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Ad hoc and session evaluation, reports and cross-validation.
 */
public class EvalTest {
	/**
	 * log2 of 3, which is the DCG discount at rank 2.
	 */
	private static final double LOG2_3 = Math.log(3) / Math.log(2);

	/**
	 * The pairs must alternate String and Number, and an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Double> labels(Object... pairs) {
		Map<String, Double> labels = new HashMap<String, Double>();
		for (int ix = 0; ix < pairs.length; ix += 2)
			labels.put((String) pairs[ix], ((Number) pairs[ix + 1]).doubleValue());
		return labels;
	}

	private static KVPair values(Object... pairs) {
		KVPair values = new KVPair();
		for (int ix = 0; ix < pairs.length; ix += 2)
			values.put((String) pairs[ix], pairs[ix + 1]);
		return values;
	}

	@Test
	public void adhocMetricsOfAHandCheckedRanking() {
		Qrel qrel = new Qrel(labels("a", 1, "b", 2, "c", 1, "n", 0));
		// The relevant documents a and b are at ranks 1 and 3, n has label 0 and so counts as not
		// relevant, and x and z are unjudged.
		KVPair eval = new EvalAdhoc().setQrels(qrel).eval(Arrays.asList("a", "x", "b", "n", "z"));
		assertEquals(2.0 / 5, eval.getDouble("P@5"), 1e-12);
		assertEquals(2.0 / 10, eval.getDouble("P@10"), 1e-12);
		assertEquals(2.0 / 3, eval.getDouble("R@5"), 1e-12);
		// Precision at the two relevant ranks is 1/1 and 2/3, and the sum is divided by all three
		// relevant documents, since c is never retrieved.
		assertEquals((1 + 2.0 / 3) / 3, eval.getDouble("avgPrec"), 1e-12);
		// gains 2^label - 1 at ranks 1 and 3, ideal order 2, 1, 1
		assertEquals((1 + 3 / 2.0) / (3 + 1 / LOG2_3 + 1 / 2.0), eval.getDouble("nDCG@5"), 1e-12);
		for (String metric : EvalInteractive.session_eval_metrics)
			assertTrue(metric, eval.containsKey(metric));

		KVPair none = new EvalAdhoc().setQrels(new Qrel()).eval(Arrays.asList("a"));
		assertEquals(0, none.getDouble("avgPrec"), 0);
		assertEquals(0, none.getDouble("nDCG@10"), 0);

		// The set keeps insertion order, so a is at rank 2: a precision of 1/2 over three relevant
		// documents, and only the two requested metrics are returned.
		KVPair set = Eval.evalAdhocSearch(new LinkedHashSet<String>(Arrays.asList("x", "a")), qrel,
				new String[] { "P@5", "avgPrec" });
		assertEquals(2, set.size());
		assertEquals(0.5 / 3, set.getDouble("avgPrec"), 1e-12);
	}

	@Test
	public void sessionEvaluationExpectsOverPaths() {
		Map<String, Double> qrel = labels("a", 1, "b", 1);
		String[] list = { "a", "b" };
		// one round is the ad hoc evaluation of its list
		Map<String, Double> one = EvalInteractive.evalPaths(qrel, new String[][] { { "b", "x" } }, 0.5, 0.5);
		// Only b, one of the two relevant documents, is found, at rank 1, so avgPrec is 1/2.
		assertEquals(0.5, one.get("avgPrec"), 1e-12);
		// with certain reformulation every path ends in the same list: the path weights sum to one
		Map<String, Double> certain = EvalInteractive.evalPaths(qrel, new String[][] { list, list }, 1.0, 0.3);
		assertEquals(1.0, certain.get("R@5"), 1e-12);
		// stopping after round one (weight 0.5) shows a then "dummy" (prob 2/3) or a, b (prob 1/3)
		Map<String, Double> two = EvalInteractive.evalPaths(qrel, new String[][] { list, list }, 0.5, 0.5);
		assertEquals(0.5 * (2.0 / 3 * 0.5 + 1.0 / 3) + 0.5, two.get("R@5"), 1e-12);
	}

	@Test
	public void nsDCGDiscountsRanksAndQueries() {
		Map<String, Double> qrel = labels("a", 2, "b", 1);
		double session2 = Math.log(5) / Math.log(4);
		// 2 * session2 equals log2 5, and it is the discount applied to b at rank 1 of the second
		// query.
		double dcg = 3 / LOG2_3 + 1 / (2 * session2);
		double ideal = 3 + 1 / LOG2_3;
		assertEquals(dcg / ideal, EvalInteractive.nsDCG(qrel, new String[][] { { "x", "a" }, { "b" } }, 2), 1e-12);
		// A label of 0 makes the ideal 0, and the result must then be 0 rather than a division by
		// zero.
		assertEquals(0, EvalInteractive.nsDCG(labels("a", 0), new String[][] { { "a" } }, 2), 0);
	}

	@Test
	public void reportTablesAndSignificance() {
		// Zero widths turn off padding, so the expected strings are plain tab-separated text.
		EvalReport.WIDTH_REPORT_COLUMN = 0;
		EvalReport.WIDTH_REPORT_METRIC = 0;
		EvalReport.WIDTH_REPORT_COLUMN_COMPARE = 0;
		EvalReport.report_metrics = new String[] { "nDCG@10", "P@10", "avgPrec", "R@5", "P@5", "zz" };
		EvalReport.compare_metrics = new String[] { "P@5" };
		// P@ comes first, then avgPrec, R@ and nDCG@, with P@5 placed before P@10 and the unknown
		// "zz" last.
		assertEquals(Arrays.asList("P@5", "P@10", "avgPrec", "R@5", "nDCG@10", "zz"),
				EvalReport.sortMetrics(EvalReport.report_metrics));
		assertEquals("name\tP@5\tP@10\tavgPrec\tR@5\tnDCG@10\tzz\n", EvalReport.headline());

		String[] metrics = { "P@5" };
		Map<String, KVPair> run = new HashMap<String, KVPair>();
		Map<String, KVPair> base = new HashMap<String, KVPair>();
		for (int ix = 1; ix <= 3; ix++) {
			run.put("q" + ix, values("P@5", 0.2 + 0.2 * ix));
			base.put("q" + ix, values("P@5", 0.2 + 0.1 * ix));
		}
		List<String> names = Arrays.asList("q1", "q2", "q3");
		assertEquals("q1\t0.4000\nq2\t0.6000\nq3\t0.8000\nmean\t0.6000\n", EvalReport.report(metrics, names, run));
		EvalReport.WIDTH_REPORT_COLUMN = 6;
		// q1 has a P@5 of 0.4 against a base of 0.3, a gain of 1/3 that is shown as +33.33%.
		assertEquals("q1    \t0.4000\t+33.33%\n", EvalReport.reportCompare(metrics, "q1", run.get("q1"), base.get("q1")));
		// differences 0.1, 0.2, 0.3: t = 2 sqrt(3) with 2 degrees of freedom; the exact Wilcoxon
		// p-value of three positive differences is 2/8
		String report = EvalReport.reportCompare(metrics, metrics, names, run, base);
		// 0.0742 is the two-sided t-test p-value for t = 2 sqrt 3 with 2 degrees of freedom.
		assertTrue(report, report.endsWith("mean  \t0.6000\tt=0.0742 w=0.2500\n"));

		// With q2 missing from the base, the paired comparison must fail with
		// IllegalArgumentException.
		base.remove("q2");
		try {
			EvalReport.reportCompare(metrics, metrics, names, run, base);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void crossValidationPicksByTheOtherFolds() {
		List<String> queries = Arrays.asList("q0", "q1", "q2", "q3");
		Map<String, KVPair> evalsA = new HashMap<String, KVPair>(), evalsB = new HashMap<String, KVPair>();
		for (int ix = 0; ix < 4; ix++) {
			evalsA.put("q" + ix, values("m", ix % 2 == 0 ? 1.0 : 0.0, "n", 0.5));
			evalsB.put("q" + ix, values("m", ix % 2 == 0 ? 0.0 : 1.0, "n", 0.5 + ix));
		}
		List<ExperimentEvals> experiments = Arrays.asList(new ExperimentEvals("A", values("mu", 10), evalsA),
				new ExperimentEvals("B", values("mu", 20), evalsB));
		// fold 0 (q0, q2) is given B, best on q1 and q3; fold 1 is given A: every choice misses
		Map<String, KVPair> folds = CrossValidataion.nFolds(2, queries, experiments, new String[] { "m", "n" });
		for (String query : queries)
			assertEquals(0.0, folds.get(query).getDouble("m"), 0);
		assertEquals(2.5, folds.get("q2").getDouble("n"), 0);

		// leave one out: q2's choice rests on q0, where A and B tie, so the first, A, is kept
		Map<String, KVPair> loo = CrossValidataion.leaveOneOut(Arrays.asList("q0", "q2"), experiments, new String[] { "n" });
		assertEquals(0.5, loo.get("q2").getDouble("n"), 0);
	}
}
