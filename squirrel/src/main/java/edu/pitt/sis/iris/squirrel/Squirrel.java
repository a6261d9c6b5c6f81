package edu.pitt.sis.iris.squirrel;

import org.apache.lucene.util.Version;

/** Define default constant values for Squirrel. */
public class Squirrel {
	/** Versions */
	public static String version = "0.11";

	/** Calculator */
	public static int MAX_CALC_THREAD = 6;

	/** Global variables */
	public static Version LUC_VER = Version.LUCENE_36;
	/**
	 * Charset name for text I/O. The stemmer's resource readers name UTF-8 directly instead of
	 * reading this field.
	 */
	public static String DEFAULT_CHARSET = "UTF-8";
	// For buffered-document, the maximum number of terms
	public static int MAX_BUFFER_DOCLEN = 60000000;
}
