/*
 * Switches task progress messages on or off, makes locks, clones a template Task into numbered
 * workers through its factory, and runs Runnables on one thread each, returning after all have
 * finished.
 */
package edu.pitt.sis.iris.utils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * general functionalities of one task that can be solved by multiple procs
 * 
 */
public class TaskUtils {
	public static void taskMessageOn() {
		// Task.run prints to out whenever enable_message is true, so out must be set with the
		// flag.
		Task.enable_message = true;
		Task.out = System.out;
	}

	public static void taskMessageOff() {
		Task.enable_message = false;
		Task.out = null;
	}

	public static ReentrantLock getALock() {
		return new ReentrantLock();
	}

	public static Task[] createTasks(Task template, int num) {
		Task[] tasks = new Task[num];
		for (int ix = 0; ix < tasks.length; ix++) {
			tasks[ix] = template.getFactory().create(template);
			// The number is set after create, giving 0 to num-1 whatever the factory assigned.
			tasks[ix].procid = ix;
		}
		return tasks;
	}

	public static void run(Runnable[] procs) throws InterruptedException {
		Thread[] threads = new Thread[procs.length];
		for (int ix = 0; ix < procs.length; ix++) {
			threads[ix] = new Thread(procs[ix]);
		}
		run(threads);
	}

	public static void run(Thread[] threads) throws InterruptedException {
		// All threads start before any join, so they run in parallel; an interrupt during join
		// leaves the rest running.
		for (Thread thread : threads)
			thread.start();
		for (Thread thread : threads)
			thread.join();
	}

}
