package edu.pitt.sis.iris.squirrel.eval;

import edu.pitt.sis.iris.utils.KVPair;

import java.util.ArrayList;
import java.util.Set;

public class Eval {
	/**
	 * Docs are evaluated in the set's iteration order; the result holds just the named metrics.
	 */
	public static KVPair evalAdhocSearch(Set<String> docs, Qrel qrel, String[] metrics) {
		// The set's iteration order stands for the ranking.
		KVPair all = new EvalAdhoc().setQrels(qrel).eval(new ArrayList<String>(docs));
		KVPair eval = new KVPair();
		for (String metric : metrics)
			eval.put(metric, all.get(metric));
		return eval;
	}

}
