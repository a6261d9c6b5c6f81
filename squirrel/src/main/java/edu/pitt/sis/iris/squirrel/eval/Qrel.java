package edu.pitt.sis.iris.squirrel.eval;

import java.util.HashMap;
import java.util.Map;

/**
 * Relevance judgments of one query: docno to relevance label.
 */
public class Qrel {
	private Map<String, Double> labels;

	public Qrel() {
		this(new HashMap<String, Double>());
	}

	public Qrel(Map<String, Double> labels) {
		this.labels = labels;
	}

	/**
	 * 0 for an unjudged document.
	 */
	public double relevance(String docno) {
		Double label = labels.get(docno);
		return label == null ? 0 : label;
	}

	public void setRelevance(String docno, double relevance) {
		labels.put(docno, relevance);
	}

	Map<String, Double> labels() {
		return labels;
	}
}
