/*
 * Maps one base directory to the three fixed subdirectories shared by the builder and the reader:
 * the main index, corpus term frequencies and document lengths. It only builds paths and creates
 * nothing on disk.
 */
package edu.pitt.sis.iris.squirrel.index;

import java.io.File;

public class SqIndexFileManager {
	public static final String PATH_DIR_MAIN_INDEX = "ix.main";
	public static final String PATH_DIR_TFC = "ix.tfc";
	public static final String PATH_DIR_DOCLEN = "ix.doclen";
	
	public static File getDirMainIndex(File baseDir) {
		return new File(baseDir, PATH_DIR_MAIN_INDEX);
	}
	
	public static File getDirTfc(File baseDir) {
		return new File(baseDir, PATH_DIR_TFC);
	}
	
	public static File getDirDoclen(File baseDir) {
		return new File(baseDir, PATH_DIR_DOCLEN);
	}
}
