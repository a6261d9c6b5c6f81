/*
 * Creates directory chains, deletes directory trees bottom-up, lists and sorts files by name, and
 * walks a tree, passing each non-directory to a FileProcessor.
 */
package edu.pitt.sis.iris.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * general functionality to deal with files and folders.
 * 
 */
public class FileUtils {
	/**
	 * Missing ancestors are created first, recursing upward until a parent exists or the path has
	 * no parent part.
	 */
	public static void mkdir(File dir) {
		// A bare name such as "a" has no parent, so it is created directly; the result of mkdir is
		// ignored.
		if (dir.getParentFile() == null || dir.getParentFile().exists()) {
			dir.mkdir();
		} else {
			// Recursion creates ancestors outermost first, e.g. for a/b/c with only a present, b
			// is made, then c.
			mkdir(dir.getParentFile());
			dir.mkdir();
		}
	}

	public static void deltree(File f) {
		// Children go first because File.delete fails on a non-empty directory; a missing path
		// gives null from listFiles and is skipped.
		if (!f.isFile()) {
			File[] files = f.listFiles();
			if (files != null)
				for (File file : files)
					deltree(file);
			f.delete();
		} else
			f.delete();
	}

	public static final Comparator<File> sort_by_file_name = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			// Only the last name part is compared, case-sensitively.
			return f1.getName().compareTo(f2.getName());
		}
	};

	public static File[] getFiles(File dir) {
		// dir must be an existing directory, since listFiles returns null otherwise.
		File[] files = dir.listFiles();
		Arrays.sort(files, sort_by_file_name);
		return files;
	}

	public static File[] sortByName(File[] files) {
		// Sorts in place and returns the same array.
		Arrays.sort(files, sort_by_file_name);
		return files;
	}

	public static List<File> sortByName(List<File> files) {
		Collections.sort(files, sort_by_file_name);
		return files;
	}

	public static interface FileProcessor extends Processor.OneItem<File> {
		public void process(File f);

	}

	public static void process(File f, FileProcessor proc) {
		if (f.isDirectory()) {
			// Directories themselves are never passed to proc.
			for (File file : f.listFiles()) {
				process(file, proc);
			}
		} else {
			proc.process(f);
		}
	}

}
