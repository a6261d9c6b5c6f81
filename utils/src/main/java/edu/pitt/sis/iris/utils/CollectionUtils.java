/*
 * Copies values from primitive or Object varargs, or from a Collection, into a new TreeSet,
 * HashSet, ArrayList or LinkedList, adding items in the source's iteration order. Each call builds
 * a fresh container, so later changes to the source never show in it. The sets drop duplicates and
 * the lists keep them. process is separate: it drains an Iterator and hands each element to a
 * Processor.OneItem callback.
 */
package edu.pitt.sis.iris.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * one util class to make it easy to create and use some collections (
 * TreeSet/HashSet/ArrayList/LinkedList)
 * 
 * 
 */
public class CollectionUtils {
	/**
	 * do something for each element of one collection
	 * 
	 * @param ite
	 *            the iterator of a collection
	 * @param proc
	 *            the processor for one element
	 */
	public static void process(Iterator ite, Processor.OneItem proc) {
		// The iterator is consumed, so it is exhausted on return; an empty iterator means proc is
		// never called.
		while (ite.hasNext()) {
			Object item = ite.next();
			proc.process(item);
		}
	}

	// ==============================================================================================
	// turn an array of primitive values to a specific collection (TreeSet,
	// HashSet,
	// ArrayList, LinkedList)
	// ==============================================================================================

	public static TreeSet<Integer> toTreeSet(int... items) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		// Each int is autoboxed; the TreeSet sorts ascending and drops repeats, e.g. toTreeSet(3,
		// 1, 3) gives [1, 3].
		for (int item : items)
			set.add(item);
		return set;
	}

	public static TreeSet<Long> toTreeSet(long... items) {
		TreeSet<Long> set = new TreeSet<Long>();
		for (long item : items)
			set.add(item);
		return set;
	}

	public static TreeSet<Float> toTreeSet(float... items) {
		TreeSet<Float> set = new TreeSet<Float>();
		// TreeSet of Float orders by Float.compareTo, so -0.0f sorts before 0.0f and both are
		// kept, and NaN sorts after every other value.
		for (float item : items)
			set.add(item);
		return set;
	}

	public static TreeSet<Double> toTreeSet(double... items) {
		TreeSet<Double> set = new TreeSet<Double>();
		for (double item : items)
			set.add(item);
		return set;
	}

	public static TreeSet toTreeSet(Object... items) {
		TreeSet set = new TreeSet();
		// The raw TreeSet uses natural ordering, so every item must be Comparable and comparable
		// with the others, or add throws ClassCastException; a null item throws
		// NullPointerException.
		for (Object item : items)
			set.add(item);
		return set;
	}

	/**
	 * A single Collection argument binds here rather than to the Object varargs overload, since
	 * Java tries non-varargs methods first; otherwise the whole collection would become one
	 * element.
	 */
	public static TreeSet toTreeSet(Collection items) {
		TreeSet set = new TreeSet();
		for (Object item : items)
			set.add(item);
		return set;
	}

	// ==============================================================================================

	public static HashSet<Integer> toHashSet(int... items) {
		HashSet<Integer> set = new HashSet<Integer>();
		// HashSet drops repeats, but its iteration order is not the argument order.
		for (int item : items)
			set.add(item);
		return set;
	}

	public static HashSet<Long> toHashSet(long... items) {
		HashSet<Long> set = new HashSet<Long>();
		for (long item : items)
			set.add(item);
		return set;
	}

	public static HashSet<Float> toHashSet(float... items) {
		HashSet<Float> set = new HashSet<Float>();
		// HashSet membership uses Float.equals, so repeated NaN values collapse to one element
		// while 0.0f and -0.0f stay two.
		for (float item : items)
			set.add(item);
		return set;
	}

	public static HashSet<Double> toHashSet(double... items) {
		HashSet<Double> set = new HashSet<Double>();
		for (double item : items)
			set.add(item);
		return set;
	}

	public static HashSet toHashSet(Object... items) {
		HashSet set = new HashSet();
		// Unlike toTreeSet, a null item is accepted and kept once.
		for (Object item : items)
			set.add(item);
		return set;
	}

	public static HashSet toHashSet(Collection items) {
		HashSet set = new HashSet();
		for (Object item : items)
			set.add(item);
		return set;
	}

	// ==============================================================================================

	public static ArrayList<Integer> toArrayList(int... items) {
		// The list keeps order and duplicates, e.g. toArrayList(3, 1, 3) gives [3, 1, 3], although
		// the local is named set.
		ArrayList<Integer> set = new ArrayList<Integer>();
		for (int item : items)
			set.add(item);
		return set;
	}

	public static ArrayList<Long> toArrayList(long... items) {
		ArrayList<Long> set = new ArrayList<Long>();
		for (long item : items)
			set.add(item);
		return set;
	}

	public static ArrayList<Float> toArrayList(float... items) {
		ArrayList<Float> set = new ArrayList<Float>();
		for (float item : items)
			set.add(item);
		return set;
	}

	public static ArrayList<Double> toArrayList(double... items) {
		ArrayList<Double> set = new ArrayList<Double>();
		for (double item : items)
			set.add(item);
		return set;
	}

	public static ArrayList toArrayList(Object... items) {
		ArrayList list = new ArrayList();
		// Each argument becomes one element, and an Object[] passed directly is spread into its
		// elements.
		for (Object item : items)
			list.add(item);
		return list;
	}

	public static ArrayList toArrayList(Collection items) {
		ArrayList list = new ArrayList();
		for (Object item : items)
			list.add(item);
		return list;
	}

	// ==============================================================================================

	public static LinkedList<Integer> toLinkedList(int... items) {
		// Same order and duplicate rules as toArrayList, only the backing structure differs.
		LinkedList<Integer> set = new LinkedList<Integer>();
		for (int item : items)
			set.add(item);
		return set;
	}

	public static LinkedList<Long> toLinkedList(long... items) {
		LinkedList<Long> set = new LinkedList<Long>();
		for (long item : items)
			set.add(item);
		return set;
	}

	public static LinkedList<Float> toLinkedList(float... items) {
		LinkedList<Float> set = new LinkedList<Float>();
		for (float item : items)
			set.add(item);
		return set;
	}

	public static LinkedList<Double> toLinkedList(double... items) {
		LinkedList<Double> set = new LinkedList<Double>();
		for (double item : items)
			set.add(item);
		return set;
	}

	public static LinkedList toLinkedList(Object... items) {
		LinkedList list = new LinkedList();
		for (Object item : items)
			list.add(item);
		return list;
	}

	public static LinkedList toLinkedList(Collection items) {
		LinkedList list = new LinkedList();
		for (Object item : items)
			list.add(item);
		return list;
	}
	// ==============================================================================
}
