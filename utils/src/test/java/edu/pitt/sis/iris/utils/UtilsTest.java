/*
 * Checks the collection, file, I/O, math and ranking helpers through their visible results. File
 * tests work under the temporary folder, except for one relative directory that the test removes
 * again. Gzip text goes through a writer and reader pair and is checked both as lines and as raw
 * bytes.
 */
package edu.pitt.sis.iris.utils;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Collection, file, I/O, math and ranking helpers.
 */
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void collections() {
		// toTreeSet drops the duplicate 3 and sorts, toHashSet below only drops it, and
		// toLinkedList keeps order and duplicates.
		assertEquals(Arrays.asList(1, 3), new ArrayList<Integer>(CollectionUtils.toTreeSet(new int[] { 3, 1, 3 })));
		assertEquals(2, CollectionUtils.toHashSet(new double[] { 3.0, 1.0, 3.0 }).size());
		assertEquals(Arrays.asList(3L, 1L, 3L), CollectionUtils.toLinkedList(new long[] { 3L, 1L, 3L }));
		assertEquals(Arrays.asList("b", "a"), CollectionUtils.toArrayList(Arrays.asList("b", "a")));
		final List<Object> seen = new ArrayList<Object>();
		// process must hand each item to the processor in iterator order.
		CollectionUtils.process(Arrays.asList("x", "y").iterator(), new Processor.OneItem<Object>() {
			public void process(Object item) {
				seen.add(item);
			}
		});
		assertEquals(Arrays.asList("x", "y"), seen);
	}

	@Test
	public void filesAndGzipText() throws IOException {
		File dir = new File(tmp.getRoot(), "a/b/c");
		FileUtils.mkdir(dir);
		assertTrue(dir.isDirectory());
		// a relative path whose top folder is missing is created from the working directory down
		File relative = new File("mkdir-relative/d");
		FileUtils.mkdir(relative);
		assertTrue(relative.isDirectory());
		FileUtils.deltree(relative.getParentFile());
		assertFalse(relative.getParentFile().exists());
		File gz = new File(dir, "z.txt.gz");
		BufferedWriter writer = IOUtils.getBufferedWriter(IOUtils.gzip(new FileOutputStream(gz)));
		// é takes two bytes in UTF-8, so the text is 5 + 1 + 6 + 1 = 13 bytes after decompressing,
		// as checked below.
		writer.write("caf\u00e9\nline 2\n");
		writer.close();
		IOUtils.getBufferedWriter(new File(dir, "a.txt")).close();
		// The names are expected in name order, although z.txt.gz was created first.
		assertEquals(Arrays.asList("a.txt", "z.txt.gz"), names(FileUtils.getFiles(dir)));

		BufferedReader reader = IOUtils.getBufferedReader(IOUtils.openGzipFile(gz));
		assertEquals("caf\u00e9", reader.readLine());
		assertEquals("line 2", reader.readLine());
		reader.close();
		assertEquals(5 + 1 + 6 + 1, IOUtils.readBytes(IOUtils.openGzipFile(gz.getPath())).length);
		try {
			// An empty plain file is not gzip data and must raise an IOException.
			IOUtils.openGzipFile(new File(dir, "a.txt"));
			fail();
		} catch (IOException e) {
		}

		final List<String> files = new ArrayList<String>();
		// The walk reaches the two files three folders deep and reports no directories.
		FileUtils.process(tmp.getRoot(), new FileUtils.FileProcessor() {
			public void process(File f) {
				files.add(f.getName());
			}
		});
		// The list is sorted first, since the walk's order is not asserted.
		Collections.sort(files);
		assertEquals(Arrays.asList("a.txt", "z.txt.gz"), files);
		// deltree removes a tree that still holds files.
		FileUtils.deltree(new File(tmp.getRoot(), "a"));
		assertFalse(new File(tmp.getRoot(), "a").exists());
	}

	private static List<String> names(File[] files) {
		List<String> names = new ArrayList<String>();
		for (File f : files)
			names.add(f.getName());
		return names;
	}

	@Test
	public void mathAndRanking() {
		assertEquals(-2, MathUtils.min(3, -2, 5));
		assertEquals(5, MathUtils.max(3, -2, 5));
		List<Integer> a = Arrays.asList(1, 2, 3), b = Arrays.asList(2, 3, 4);
		assertEquals(Arrays.asList(1, 2, 3, 4), new ArrayList<Object>(MathUtils.union(a, b)));
		// intersection takes any number of lists, and the order of the last one does not change
		// the result 2, 3.
		assertEquals(Arrays.asList(2, 3), new ArrayList<Object>(MathUtils.intersection(a, b, Arrays.asList(3, 2))));
		assertEquals(Arrays.asList(1), new ArrayList<Object>(MathUtils.exclude(a, b)));
		// The shared 2 and 3 over a union of four give 0.5, and disjoint lists give 0.
		assertEquals(0.5, MathUtils.jaccard(a, b), 0);
		assertEquals(0, MathUtils.jaccard(a, Arrays.asList(9)), 0);

		List<Double> doubles = new ArrayList<Double>(Arrays.asList(0.5, 2.0, 0.25));
		Collections.sort(doubles, RankingUtils.rankDoubleDesc());
		assertEquals(Arrays.asList(2.0, 0.5, 0.25), doubles);
		Collections.sort(doubles, RankingUtils.rankDoubleAsc());
		assertEquals(Arrays.asList(0.25, 0.5, 2.0), doubles);
		List<Float> floats = new ArrayList<Float>(Arrays.asList(0.5f, 0.25f));
		Collections.sort(floats, RankingUtils.rankFloatAsc());
		assertEquals(Arrays.asList(0.25f, 0.5f), floats);
		assertTrue(RankingUtils.rankIntegerDesc().compare(1, 2) > 0);
		// The extremes of long must still order correctly.
		assertTrue(RankingUtils.rankLongAsc().compare(Long.MIN_VALUE, Long.MAX_VALUE) < 0);
		// Z sorts before a by character code, so in descending order it compares after a.
		assertTrue(RankingUtils.rankStringDesc().compare("Z", "a") > 0);
	}
}
