package edu.pitt.sis.iris.squirrel.eval;

import edu.pitt.sis.iris.utils.KVPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad hoc metrics of one ranking: avgPrec, and P@k, R@k, nDCG@k at each cutoff. A document is
 * relevant when its label is above 0; every metric is 0 when nothing is relevant.
 */
public class EvalAdhoc {
	public static int[] cutoffs = { 5, 10, 15, 20, 30, 40, 50, 75, 100, 150, 200, 300, 400, 500 };

	private Qrel qrel;

	public EvalAdhoc setQrels(Qrel qrel) {
		this.qrel = qrel;
		return this;
	}

	public KVPair eval(List<String> ranking) {
		List<Double> ideal = new ArrayList<Double>();
		for (double label : qrel.labels().values())
			if (label > 0)
				ideal.add(label);
		Collections.sort(ideal, Collections.reverseOrder());
		int numRelevant = ideal.size();

		int maxCutoff = cutoffs[cutoffs.length - 1];
		// cumulative counts by rank: relevant[k] and dcg[k] cover the top k documents
		int[] relevant = new int[maxCutoff + 1];
		double[] dcg = new double[maxCutoff + 1];
		double[] idcg = new double[maxCutoff + 1];
		double sumPrec = 0;
		int found = 0;
		for (int rank = 1; rank <= Math.max(ranking.size(), maxCutoff); rank++) {
			double label = rank <= ranking.size() ? qrel.relevance(ranking.get(rank - 1)) : 0;
			if (label > 0) {
				found++;
				sumPrec += 1.0 * found / rank;
			}
			if (rank <= maxCutoff) {
				double discount = Math.log(rank + 1) / Math.log(2);
				double idealLabel = rank <= numRelevant ? ideal.get(rank - 1) : 0;
				relevant[rank] = found;
				dcg[rank] = dcg[rank - 1] + (label > 0 ? Math.pow(2, label) - 1 : 0) / discount;
				idcg[rank] = idcg[rank - 1] + (Math.pow(2, idealLabel) - 1) / discount;
			}
		}

		KVPair eval = new KVPair();
		eval.put("avgPrec", numRelevant == 0 ? 0.0 : sumPrec / numRelevant);
		for (int k : cutoffs) {
			eval.put("P@" + k, numRelevant == 0 ? 0.0 : 1.0 * relevant[k] / k);
			eval.put("R@" + k, numRelevant == 0 ? 0.0 : 1.0 * relevant[k] / numRelevant);
			eval.put("nDCG@" + k, idcg[k] == 0 ? 0.0 : dcg[k] / idcg[k]);
		}
		return eval;
	}
}
