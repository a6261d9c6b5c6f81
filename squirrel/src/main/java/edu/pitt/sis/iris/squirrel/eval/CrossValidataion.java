package edu.pitt.sis.iris.squirrel.eval;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import edu.pitt.sis.iris.utils.KVPair;

public class CrossValidataion {

	/**
	 * Empty entry point: running this class does nothing and exits at once.
	 */
	public static void main(String[] args) {
	}

	/**
	 * The metrics array is passed in rather than read from a shared list, so each call picks its
	 * own columns. Query i goes to fold i % folds. For each fold and metric, the experiment with
	 * the highest mean of the metric over the queries outside the fold (the first in iteration
	 * order on a tie) gives each query of the fold its value of that metric.
	 */
	public static Map<String, KVPair> nFolds(int folds, List<String> queries, Collection<ExperimentEvals> experiments, String[] metrics) {
		Map<String, KVPair> evals = new TreeMap<String, KVPair>();
		for (String query : queries)
			evals.put(query, new KVPair());
		for (int fold = 0; fold < folds; fold++) {
			for (String metric : metrics) {
				ExperimentEvals best = null;
				double bestMean = 0;
				for (ExperimentEvals experiment : experiments) {
					double sum = 0;
					int count = 0;
					for (int ix = 0; ix < queries.size(); ix++) {
						if (ix % folds != fold) {
							sum += experiment.getEvaluations().get(queries.get(ix)).getDouble(metric);
							count++;
						}
					}
					double mean = count == 0 ? 0 : sum / count;
					if (best == null || mean > bestMean) {
						best = experiment;
						bestMean = mean;
					}
				}
				for (int ix = fold; ix < queries.size(); ix += folds)
					evals.get(queries.get(ix)).put(metric, best.getEvaluations().get(queries.get(ix)).getDouble(metric));
			}
		}
		return evals;
	}

	/**
	 * Bundles one experiment's key, its parameter set and a map from query to KVPair holding its
	 * evaluations.
	 */
	public static class ExperimentEvals {
		private String key;
		private KVPair paras;
		private Map<String, KVPair> task_evals;

		public ExperimentEvals(String key, KVPair paras, Map<String, KVPair> taskEvals) {
			this.key = key;
			this.paras = paras;
			this.task_evals = taskEvals;
		}

		public String key() {
			return key;
		}

		public KVPair getParameters() {
			return paras;
		}

		public Map<String, KVPair> getEvaluations() {
			return task_evals;
		}
	}

	/**
	 * Takes the same queries, experiments and metrics as nFolds but has no fold count: each query
	 * is a fold of its own.
	 */
	public static Map<String, KVPair> leaveOneOut(List<String> queries, Collection<ExperimentEvals> experiments, String[] metrics) {
		return nFolds(queries.size(), queries, experiments, metrics);
	}

}
