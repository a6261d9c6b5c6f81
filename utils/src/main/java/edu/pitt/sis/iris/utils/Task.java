package edu.pitt.sis.iris.utils;

import java.io.PrintStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * definition of tasks. we can process one task using one or more procs
 * 
 */
public abstract class Task implements Runnable {

	// ==============================================================================
	// messages about processing related to the task, no debug/error messages
	public static boolean enable_message = false;
	/**
	 * Must be non-null whenever enable_message is true. TaskUtils.taskMessageOn sets both
	 * together.
	 */
	public static PrintStream out;

	// ==============================================================================
	public static interface TaskInfo {

	}

	/**
	 * the task is identified by TaskID, which is actually an integer.
	 * 
	 */
	public static class TaskID implements TaskInfo {
		public int taskid;

		@Override
		public String toString() {
			return "task#" + taskid;
		}
	}

	// ==============================================================================
	protected int procid;
	/**
	 * Shared by all procs on one job. getTaskSyn holds it while the next task is fetched.
	 */
	protected ReentrantLock lock;

	public Task(ReentrantLock lock) {
		this(lock, 0);
	}

	public Task(ReentrantLock lock, int procid) {
		this.lock = lock;
		this.procid = procid;
	}

	/**
	 * the proc id in the current run, from 0 to specific value
	 */
	public int procid() {
		return procid;
	}

	/**
	 * how to name the proc
	 */
	public String procname() {
		return "proc#" + procid;
	}

	// ==============================================================================
	/**
	 * the particular task to be processed, different for each instance
	 */
	public abstract TaskInfo getTask();

	public abstract TaskFactory getFactory();

	/**
	 * Only fetching is serialized, so getTask implementations need no locking of their own,
	 * provided every proc uses the same lock.
	 */
	protected TaskInfo getTaskSyn() {
		lock.lock();
		try {
			return getTask();
		} finally {
			lock.unlock();
		}
	}

	public abstract void runTask(TaskInfo task);

	@Override
	public void run() {
		TaskInfo task = null;
		// Loops until getTask returns null. runTask runs outside the lock, so procs work in
		// parallel.
		while ((task = getTaskSyn()) != null) {
			if (enable_message) {
				out.println(" >> " + procname() + " is processing " + task.toString());
			}
			runTask(task);
		}
	}

	// =================================================================================================
	/**
	 * the task for this proc is specified by an integer id taken from a
	 * shared counter.
	 * 
	 */
	public static abstract class ByID extends Task {
		/**
		 * Shared among procs. next() is reached only through getTaskSyn, under the lock.
		 */
		private Counter counter;

		public ByID(ReentrantLock lock, int procid, Counter counter) {
			super(lock, procid);

			this.counter = counter;
		}

		public Counter counter() {
			return counter;
		}

		@Override
		public TaskInfo getTask() {
			Integer id = counter.next();
			if (id != null) {
				TaskID task = new TaskID();
				task.taskid = id;
				return task;
			}
			return null;
		}

		@Override
		public void runTask(TaskInfo task) {
			// Expects a TaskID, as produced by getTask in this class.
			runTask(((TaskID) task).taskid);
		}

		public abstract void runTask(int taskid);
	}

	// =================================================================================================
	// create one of the task
	// =================================================================================================
	public static interface TaskFactory {
		/**
		 * Builds a new proc from template. TaskUtils.createTasks overwrites its procid afterwards.
		 */
		public Task create(Task template);

	}
}
