/*
 * Stand-in for Indri's Java interface (package lemurproject.indri), which needs Indri's native
 * search engine. Only the members the project uses; Indri's own jar can take its place.
 */
package lemurproject.indri;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relevance-model (RM3) query expansion from the top results of a query.
 */
public class RMExpander {
	private QueryEnvironment env;
	private int fbDocs;
	private int fbTerms;
	private double fbMu;
	private String fbOrigWeight;

	public RMExpander(QueryEnvironment env, Map params) {
		this.env = env;
		fbDocs = Integer.parseInt(param(params, "fbDocs", "10"));
		fbTerms = Integer.parseInt(param(params, "fbTerms", "10"));
		fbMu = Double.parseDouble(param(params, "fbMu", "0"));
		fbOrigWeight = param(params, "fbOrigWeight", "0.5").trim();
	}

	private static String param(Map params, String name, String otherwise) {
		Object value = params.get(name);
		return value == null ? otherwise : value.toString();
	}

	/**
	 * P(w|R) proportional to the sum over the top fbDocs documents of exp(score) times the
	 * document's fbMu-smoothed P(w|d); the fbTerms most probable words, renormalized, are
	 * interpolated with the query as "#weight( W #combine( query ) 1-W #weight( p1 w1 ... ) )".
	 */
	public String expand(String query, ScoredExtentResult[] results) throws Exception {
		int docs = Math.min(fbDocs, results.length);
		double maxScore = Double.NEGATIVE_INFINITY;
		for (int ix = 0; ix < docs; ix++)
			maxScore = Math.max(maxScore, results[ix].score);
		Map<String, Double> relevance = new HashMap<String, Double>();
		for (int ix = 0; ix < docs; ix++) {
			int document = results[ix].document;
			// scaling every weight by the same exp(-maxScore) keeps the proportions
			double weight = Math.exp(results[ix].score - maxScore);
			double length = env.docLengths.get(document) + fbMu;
			Map<String, Integer> tfs = env.docTermFreqs.get(document);
			for (Map.Entry<String, Long> cf : env.corpusFreqs.entrySet()) {
				Integer tf = tfs.get(cf.getKey());
				double freq = (tf == null ? 0 : tf) + fbMu * cf.getValue() / env.corpusLength;
				if (freq > 0)
					relevance.merge(cf.getKey(), weight * freq / length, Double::sum);
			}
		}
		List<Map.Entry<String, Double>> terms = new ArrayList<Map.Entry<String, Double>>(relevance.entrySet());
		terms.sort((t1, t2) -> !t1.getValue().equals(t2.getValue()) ? Double.compare(t2.getValue(), t1.getValue())
				: t1.getKey().compareTo(t2.getKey()));
		terms = terms.subList(0, Math.min(fbTerms, terms.size()));
		double sum = 0;
		for (Map.Entry<String, Double> term : terms)
			sum += term.getValue();
		StringBuilder sb = new StringBuilder("#weight( ").append(fbOrigWeight).append(" #combine( ").append(query)
				.append(" ) ").append(BigDecimal.ONE.subtract(new BigDecimal(fbOrigWeight)).toPlainString())
				.append(" #weight( ");
		for (Map.Entry<String, Double> term : terms)
			sb.append(term.getValue() / sum).append(" ").append(term.getKey()).append(" ");
		return sb.append(") )").toString();
	}
}
