/*
 * Stand-in for Indri's Java interface (package lemurproject.indri), which needs Indri's native
 * search engine. Only the members the project uses; Indri's own jar can take its place.
 */
package lemurproject.indri;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The index is a UTF-8 text file, one document a line, "docno<TAB>text"; documents get internal
 * ids 1, 2, ... in file order. A word is a lower-cased run of letters and digits. Queries are
 * scored by Dirichlet-smoothed query likelihood.
 */
public class QueryEnvironment {
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
	private static final Pattern QUERY_TOKEN = Pattern.compile("#[^\\s(]*\\(|\\(|\\)|[^\\s()]+");
	private static final Pattern MU = Pattern.compile("mu:([0-9.]+)");

	// entry 0 stays empty, so a document's id is its index
	final List<String> docnos = new ArrayList<String>(Arrays.asList((String) null));
	final List<Map<String, Integer>> docTermFreqs = new ArrayList<Map<String, Integer>>(
			Arrays.asList((Map<String, Integer>) null));
	final List<Integer> docLengths = new ArrayList<Integer>(Arrays.asList(0));
	final Map<String, Long> corpusFreqs = new HashMap<String, Long>();
	long corpusLength = 0;
	private Set<String> stopwords = new HashSet<String>();
	private double mu = 2500;

	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		Matcher matcher = WORD.matcher(text.toLowerCase());
		while (matcher.find())
			words.add(matcher.group());
		return words;
	}

	public void addIndex(String path) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			int tab = line.indexOf('\t');
			if (tab < 0)
				continue;
			Map<String, Integer> tfs = new HashMap<String, Integer>();
			List<String> words = words(line.substring(tab + 1));
			for (String word : words) {
				tfs.merge(word, 1, Integer::sum);
				corpusFreqs.merge(word, 1L, Long::sum);
			}
			docnos.add(line.substring(0, tab).trim());
			docTermFreqs.add(tfs);
			docLengths.add(words.size());
			corpusLength += words.size();
		}
		reader.close();
	}

	public void setMemory(long memory) throws Exception {
	}

	public void setStopwords(String[] stopwords) throws Exception {
		this.stopwords = new HashSet<String>(Arrays.asList(stopwords));
	}

	/**
	 * Takes mu from a rule such as "method:dirichlet,mu:1500".
	 */
	public void setScoringRules(String[] rules) throws Exception {
		for (String rule : rules) {
			Matcher matcher = MU.matcher(rule);
			if (matcher.find())
				mu = Double.parseDouble(matcher.group(1));
		}
	}

	/**
	 * The query's words: operators such as #combine( and #weight( and the numeric weights of a
	 * #weight are skipped, and so are stop words.
	 */
	List<String> queryWords(String query) {
		List<String> words = new ArrayList<String>();
		LinkedList<String> operators = new LinkedList<String>();
		Matcher matcher = QUERY_TOKEN.matcher(query);
		while (matcher.find()) {
			String token = matcher.group();
			if (token.endsWith("("))
				operators.push(token);
			else if (token.equals(")"))
				operators.poll();
			else if (!("#weight(".equals(operators.peek()) && token.matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?")))
				for (String word : words(token))
					if (!stopwords.contains(word))
						words.add(word);
		}
		return words;
	}

	double logLikelihood(int document, List<String> words) {
		double score = 0;
		for (String word : words) {
			Long cf = corpusFreqs.get(word);
			if (cf == null)
				continue;
			Integer tf = docTermFreqs.get(document).get(word);
			score += Math.log(((tf == null ? 0 : tf) + mu * cf / corpusLength) / (docLengths.get(document) + mu));
		}
		return score;
	}

	/**
	 * The n best documents, highest score first, ties by id.
	 */
	public ScoredExtentResult[] runQuery(String query, int n) throws Exception {
		List<String> words = queryWords(query);
		List<ScoredExtentResult> results = new ArrayList<ScoredExtentResult>();
		for (int document = 1; document < docnos.size(); document++) {
			ScoredExtentResult result = new ScoredExtentResult();
			result.document = document;
			result.score = logLikelihood(document, words);
			results.add(result);
		}
		results.sort((r1, r2) -> r1.score != r2.score ? Double.compare(r2.score, r1.score) : r1.document - r2.document);
		return results.subList(0, Math.min(n, results.size())).toArray(new ScoredExtentResult[0]);
	}

	public String[] documentMetadata(ScoredExtentResult[] results, String field) throws Exception {
		int[] ids = new int[results.length];
		for (int ix = 0; ix < ids.length; ix++)
			ids[ix] = results[ix].document;
		return documentMetadata(ids, field);
	}

	public String[] documentMetadata(int[] ids, String field) throws Exception {
		checkField(field);
		String[] values = new String[ids.length];
		for (int ix = 0; ix < ids.length; ix++)
			values[ix] = docnos.get(ids[ix]);
		return values;
	}

	public int[] documentIDsFromMetadata(String field, String[] values) throws Exception {
		checkField(field);
		Set<String> wanted = new HashSet<String>(Arrays.asList(values));
		List<Integer> ids = new ArrayList<Integer>();
		for (int document = 1; document < docnos.size(); document++)
			if (wanted.contains(docnos.get(document)))
				ids.add(document);
		return ids.stream().mapToInt(Integer::intValue).toArray();
	}

	private static void checkField(String field) throws Exception {
		if (!"docno".equals(field))
			throw new Exception("Unknown metadata field: " + field);
	}

	public void close() throws Exception {
	}
}
