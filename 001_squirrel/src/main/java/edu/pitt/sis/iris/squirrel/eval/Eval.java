package edu.pitt.sis.iris.squirrel.eval;

import edu.pitt.sis.iris.utils.KVPair;

import java.util.Set;

public class Eval {
	/**
	 * Docs arrive as an unordered Set, so no ranking order reaches this method.
	 */
	public static KVPair evalAdhocSearch(Set<String> docs, Qrel qrel, String[] metrics) {
		throw new Error(
				"Unresolved compilation problems: \n\tCannot refer to a non-final variable qrel inside an inner class defined in a different method\n\tCannot refer to a non-final variable qrel inside an inner class defined in a different method\n\tCannot invoke size() on the array type String[]\n\tmax_pos cannot be resolved to a variable\n\tCannot invoke size() on the array type String[]\n\tCannot invoke get(int) on the array type String[]\n\tCannot invoke size() on the array type String[]\n\tset_pos_prec cannot be resolved\n\tset_pos_recall cannot be resolved\n\tset_pos_nDCG cannot be resolved\n\tCannot invoke size() on the array type String[]\n");
	}

}
