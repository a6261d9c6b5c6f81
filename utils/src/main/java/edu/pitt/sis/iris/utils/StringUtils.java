package edu.pitt.sis.iris.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Every match of regex in text, the given groups of each. '.' also matches line ends.
	 */
	public static List<String[]> extract(String text, String regex, int[] groups) {
		List<String[]> matches = new ArrayList<String[]>();
		Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		while (matcher.find()) {
			String[] match = new String[groups.length];
			for (int ix = 0; ix < groups.length; ix++)
				match[ix] = matcher.group(groups[ix]);
			matches.add(match);
		}
		return matches;
	}

	public static List<String> extract(String text, String regex, int group) {
		List<String> matches = new ArrayList<String>();
		for (String[] match : extract(text, regex, new int[] { group }))
			matches.add(match[0]);
		return matches;
	}

	/**
	 * The group of the first match, or null when nothing matches.
	 */
	public static String extractFirst(String text, String regex, int group) {
		Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		return matcher.find() ? matcher.group(group) : null;
	}

	/**
	 * "bg-ed,step" gives bg, bg+step, ... up to and including ed; any other text is a
	 * comma-separated list, e.g. "10" or "10,30".
	 */
	public static double[] parseToDoubleArray(String text) {
		text = text.trim();
		Matcher range = Pattern.compile("([^,]+?)-([^,]+),([^,]+)").matcher(text);
		if (range.matches()) {
			double bg = Double.parseDouble(range.group(1));
			double ed = Double.parseDouble(range.group(2));
			double step = Double.parseDouble(range.group(3));
			// the small tolerance keeps ed when the steps do not add up exactly, as 0-1,0.1
			int count = (int) Math.floor((ed - bg) / step + 1e-9) + 1;
			double[] values = new double[count];
			for (int ix = 0; ix < count; ix++)
				values[ix] = bg + ix * step;
			return values;
		}
		String[] splits = text.split(",");
		double[] values = new double[splits.length];
		for (int ix = 0; ix < splits.length; ix++)
			values[ix] = Double.parseDouble(splits[ix].trim());
		return values;
	}

	public static int[] parseToIntArray(String text) {
		double[] values = parseToDoubleArray(text);
		int[] ints = new int[values.length];
		for (int ix = 0; ix < values.length; ix++)
			ints[ix] = (int) Math.round(values[ix]);
		return ints;
	}

	/**
	 * Levenshtein distance: the fewest insertions, deletions and substitutions of characters that
	 * turn str1 into str2.
	 */
	public static int editDistance(String str1, String str2) {
		int[] prev = new int[str2.length() + 1];
		int[] curr = new int[str2.length() + 1];
		for (int j = 0; j <= str2.length(); j++)
			prev[j] = j;
		for (int i = 1; i <= str1.length(); i++) {
			curr[0] = i;
			for (int j = 1; j <= str2.length(); j++) {
				int cost = str1.charAt(i - 1) == str2.charAt(j - 1) ? 0 : 1;
				curr[j] = Math.min(Math.min(curr[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			int[] swap = prev;
			prev = curr;
			curr = swap;
		}
		return prev[str2.length()];
	}
}
