package edu.pitt.sis.iris.squirrel.eval;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import edu.pitt.sis.iris.utils.KVPair;

public class CrossValidataion {

	/**
	 * Empty entry point: running this class does nothing and exits at once.
	 */
	public static void main(String[] args) {
	}

	/**
	 * The metrics array is passed in rather than read from a shared list, so each call picks its
	 * own columns.
	 */
	public static Map<String, KVPair> nFolds(int folds, List<String> queries, Collection<ExperimentEvals> experiments, String[] metrics) {
			throw new Error(
					"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tThe method getEvaluations() from the type CrossValidataion.ExperimentEvals refers to the missing type Parameter\n");
	}

	/**
	 * Bundles one experiment's key, its KVPair set and a map from String to KVPair holding
	 * its evaluations.
	 */
	public static class ExperimentEvals {
		private String key;
		private KVPair paras;
		private Map<String, KVPair> task_evals;

		public ExperimentEvals(String key, KVPair paras, Map<String, KVPair> taskEvals) {
			throw new Error(
					"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tThe method getEvaluations() from the type CrossValidataion.ExperimentEvals refers to the missing type Parameter\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tThe method getEvaluations() from the type CrossValidataion.ExperimentEvals refers to the missing type Parameter\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
		}

		public String key() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public KVPair getParameters() {
			throw new Error(
					"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
		}

		public Map<String, KVPair> getEvaluations() {
			throw new Error(
					"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n");
		}
	}

	/**
	 * Takes the same queries, experiments and metrics as nFolds but has no fold count.
	 */
	public static Map<String, KVPair> leaveOneOut(List<String> queries, Collection<ExperimentEvals> experiments, String[] metrics) {
			throw new Error(
					"Unresolved compilation problems: \n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tParameter cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tMap<String,KVPair> cannot be resolved to a type\n\tThe method getEvaluations() from the type CrossValidataion.ExperimentEvals refers to the missing type Parameter\n");
	}

}
