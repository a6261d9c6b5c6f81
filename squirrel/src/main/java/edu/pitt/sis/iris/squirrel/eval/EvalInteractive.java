package edu.pitt.sis.iris.squirrel.eval;

import edu.pitt.sis.iris.squirrel.search.SearchResults;
import edu.pitt.sis.iris.utils.KVPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Session evaluation under a user model: each round's list is scanned down with continuation
 * probability pdown, and after each round the user reformulates with probability preform or stops.
 */
public class EvalInteractive {
	/**
	 * Each name is looked up in the KVPair that EvalAdhoc returns, so each must be one that it
	 * fills.
	 */
	public static String[] session_eval_metrics = { "P@5", "P@10", "P@15", "P@20", "P@30", "P@40", "P@50", "P@75",
			"P@100", "avgPrec", "R@5", "R@10", "R@20", "R@30", "R@40", "R@50", "R@75", "R@100", "R@150", "R@200",
			"R@300", "R@400", "R@500", "nDCG@5", "nDCG@10", "nDCG@15", "nDCG@20", "nDCG@30", "nDCG@40", "nDCG@50",
			"nDCG@75", "nDCG@100" };

	/**
	 * Row qix of the array is the docnos of resultlists[qix], keeping round order.
	 */
	public static Map<String, Double> evalPaths(Map<String, Double> qrel, SearchResults[] resultlists, double preform,
			double pdown) {
		String[][] results = new String[resultlists.length][];
		for (int qix = 0; qix < resultlists.length; qix++)
			results[qix] = resultlists[qix].getResultDocno();
		return evalPaths(qrel, results, preform, pdown);
	}

	/**
	 * 
	 * @param qrel
	 * @param results
	 * @param pdown
	 *            the downward probability of the search session
	 * @param preform
	 *            the reformulation probability at each round of the session
	 * @return
	 */
	public static Map<String, Double> evalPaths(Map<String, Double> qrel, String[][] results, double preform,
			double pdown) {
		// Every metric starts at 0; with no rounds the loop never runs and all stay 0.
		Map<String, Double> eval = new HashMap<>();

		for (String metric : session_eval_metrics)
			eval.put(metric, 0.0);

		// accumulate over every possible stopping round
		for (int stop_qix = 0; stop_qix < results.length; stop_qix++) {
			updateEvalPaths(eval, qrel, stop_qix, results, preform, pdown);
		}

		return eval;
	}

	/**
	 * 
	 * @param sum_eval
	 *            weighted sum of the different stopping rounds
	 * @param stop_qix
	 *            the stopping round, also the number of reformulations
	 * @param qrel
	 * @param results
	 * @param preform
	 *            the reformulation probability at each round of the session
	 * @param pdown
	 *            the downward probability of the search session
	 */
	public static void updateEvalPaths(Map<String, Double> sum_eval, Map<String, Double> qrel, int stop_qix,
			String[][] results, double preform, double pdown) {
		// The last round has no stop term, so the weights sum to 1: with 3 rounds and preform 0.5
		// they are 0.5, 0.25 and 0.25.
		if (stop_qix == results.length - 1) { // full depth
			Map<String, Double> eval = evalPaths(qrel, results, pdown);

			double eval_weight = Math.pow(preform, stop_qix);
			for (String metric : session_eval_metrics) {
				double prev_val = sum_eval.containsKey(metric) ? sum_eval.get(metric) : 0.0;
				double new_val = prev_val + eval.get(metric) * eval_weight;
				sum_eval.put(metric, new_val);
			}
			return;
		}
		// limit the depth of the results, and add a dummy result list in the last
		// round, to indicate early stop
		String[][] eval_results = new String[stop_qix + 2][];
		for (int ix = 0; ix <= stop_qix; ix++)
			eval_results[ix] = results[ix];
		// add a dummy result list to indicate the session is stopped
		eval_results[eval_results.length - 1] = new String[] { "dummy" };
		Map<String, Double> eval = evalPaths(qrel, eval_results, pdown);
		double eval_weight = Math.pow(preform, stop_qix);
		eval_weight *= (1 - preform); // the early stop prob at the stop_qix-th round
		for (String metric : session_eval_metrics) {
			double prev_val = sum_eval.containsKey(metric) ? sum_eval.get(metric) : 0.0;
			double new_val = prev_val + eval.get(metric) * eval_weight;
			sum_eval.put(metric, new_val);
		}
	}

	/**
	 * 
	 * @param qrel
	 * @param results
	 * @param pdown
	 *            the downward probability of the search session
	 * @return
	 */
	public static Map<String, Double> evalPaths(Map<String, Double> qrel, String[][] results, double pdown) {
		Map<String, Double> eval = new HashMap<>();
		for (String metric : session_eval_metrics)
			eval.put(metric, 0.0);
		// Recursion starts at round 0 with an empty path and probability 1.
		updateEvalPaths(qrel, eval, new int[] {}, 1.0, 0, results, pdown);
		return eval;
	}

	/**
	 * examines each possible path through the rounds of the session, recursively
	 * 
	 * @param qrel
	 * @param eval
	 * @param prev_reform_position
	 * @param prev_path_prob
	 * @param qix
	 *            the rounds of reformulations, at the end of search path eval
	 *            represents the stopping index, @note that it starts from 0
	 * @param results
	 *            all the search results at each round
	 * @param pdown
	 */
	public static void updateEvalPaths(Map<String, Double> qrel, Map<String, Double> eval, int[] prev_reform_position,
			double prev_path_prob, int qix, String[][] results, double pdown) {
		// No position is chosen in the last round: its whole list closes the path.
		if (qix == results.length - 1) {
			// compute search result and eval, since this is the last index of results
			updateEvalPath(qrel, eval, prev_reform_position, prev_path_prob, results);
			return;
		} else {

			// loop through all possible positions at current round
			for (int pos = 0; pos < results[qix].length; pos++) {
				// A fresh copy, so sibling positions never see each other's choice.
				int[] new_curr_position = new int[qix + 1];
				for (int i = 0; i < prev_reform_position.length; i++)
					new_curr_position[i] = prev_reform_position[i];
				new_curr_position[qix] = pos;
				// Truncated geometric stop: for a list of length 2 and pdown 0.5 the weights are
				// 2/3 and 1/3, summing to 1. pdown of 1 gives 0/0.
				double new_curr_prob = prev_path_prob * Math.pow(pdown, pos) * (1 - pdown)
						/ (1 - Math.pow(pdown, results[qix].length)); // normalized
				updateEvalPaths(qrel, eval, new_curr_position, new_curr_prob, qix + 1, results, pdown);
			}
			return;
		}
	}

	/**
	 * 
	 * @param qrel
	 * @param eval
	 *            the eval to be updated
	 * @param path_reform_position
	 * @param path_prob
	 * @param results
	 */
	public static void updateEvalPath(Map<String, Double> qrel, Map<String, Double> eval, int[] path_reform_position,
			double path_prob, String[][] results) {
		// A doc keeps its first rank; later repeats are skipped. The list is the top pos+1 docs of
		// each earlier round, then the full last list.
		Set<String> exists = new HashSet<>();
		List<String> resultlist = new ArrayList<>();
		// construct the search result list for this path
		for (int qix = 0; qix < path_reform_position.length; qix++) {
			int pos = path_reform_position[qix];
			for (int p = 0; p <= pos; p++) {
				String docno = results[qix][p];
				if (!exists.contains(docno)) {
					exists.add(docno);
					resultlist.add(docno);
				}
			}
		}
		// add the rest of the results in the last round/query
		for (int p = 0; p < results[results.length - 1].length; p++) {
			String docno = results[results.length - 1][p];
			if (!exists.contains(docno)) {
				exists.add(docno);
				resultlist.add(docno);
			}
		}
		KVPair eval_result = new EvalAdhoc().setQrels(new Qrel(qrel)).eval(resultlist);

		for (String metric : session_eval_metrics) {
			double prev_val = eval.containsKey(metric) ? eval.get(metric) : 0.0;
			// Each path adds its score times its probability, so eval ends as the expectation over
			// paths.
			double new_val = prev_val + eval_result.getDouble(metric) * path_prob;
			eval.put(metric, new_val);
		}
	}

	/**
	 * 
	 * @param qrel
	 *            true relevance labels
	 * @param query_results
	 *            the ranked list of each query
	 * @param k
	 *            the cut off to evaluate, session eval, e.g., first 10 ranks, first
	 *            ten queries
	 * @return
	 */
	public static double nsDCG(Map<String, Double> qrel, String[][] query_results, int k) {
		// default discounting factors b = 2.0 and bq = 4.0
		return nsDCG(qrel, query_results, k, 2.0, 4.0);
	}

	/**
	 * nsDCG measure, where b is the rank discounting factor and bq is the
	 * session discounting factor
	 * 
	 * @param qrel
	 * @param query_results
	 * @param k
	 * @param b
	 * @param bq
	 * @return
	 */
	public static double nsDCG(Map<String, Double> qrel, String[][] query_results, int k, double b, double bq) {
		// using the relevance label of 0,1,2...
		List<Double> ideallist = new ArrayList<>();
		// Ideal gains use only positive labels, sorted highest first.
		for (String doc : qrel.keySet())
			if (qrel.get(doc) > 0)
				ideallist.add(qrel.get(doc));
		Collections.sort(ideallist, new Comparator<Double>() {
			@Override
			public int compare(Double o1, Double o2) {
				return o2.compareTo(o1);
			}
		});

		double sum_list = 0.0;
		double sum_ideal = 0.0;

		// Rank runs on across queries and is never reset, so the second query's first doc has rank
		// k+1 if the first list had k docs.
		int rank = 0;
		for (int ix = 0; ix < query_results.length; ix++) {
			String[] results = query_results[ix];
			// session discounting factor
			double j = ix + 1.0;
			// log base bq of (bq-1+j): the first query gets 1; with bq 4 the second gets about
			// 1.16. b and bq must exceed 1, or the divisor is 0.
			double discount_session = Math.log(bq - 1.0 + j) / Math.log(bq);

			// At most k docs per query are scored.
			for (int top = 0; top < k && top < results.length; top++) {
				rank++;
				// With b 2, rank 1 gives 1 and rank 2 about 1.585.
				double discount_rank = Math.log(rank + b - 1) / Math.log(b); // rank discounting factor
				String docno_true = results[top];
				double rel_true = qrel.containsKey(docno_true) ? qrel.get(docno_true) : 0.0;

				// The ideal gain at the same global rank gets the same discounts, so both sums
				// share a scale. Repeated docs across queries count each time.
				double rel_ideal = rank <= ideallist.size() ? ideallist.get(rank - 1) : 0.0;

				// Gain 2^rel - 1: label 2 gives 3, label 0 gives 0.
				double dcg_true = (Math.pow(2, rel_true) - 1) / (discount_rank * discount_session);
				double dcg_ideal = (Math.pow(2, rel_ideal) - 1) / (discount_rank * discount_session);

				sum_list += dcg_true;
				sum_ideal += dcg_ideal;
			}
		}

		// No positive labels, or k of 0, leaves sum_ideal at 0 and returns 0.
		return sum_ideal == 0.0 ? 0.0 : sum_list / sum_ideal;
	}

}
