/*
 * Runs a counting job as four copies of one task template and checks that every id handed out by a
 * shared Counter is processed exactly once across threads. An atomic array keeps increments from
 * different threads from being lost.
 */
package edu.pitt.sis.iris.utils;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;

/**
 * One job run as tasks over several threads.
 */
public class TaskTest {

	static class CountTask extends Task.ByID {
		final AtomicIntegerArray processed;

		CountTask(ReentrantLock lock, Counter counter, AtomicIntegerArray processed) {
			super(lock, 0, counter);
			this.processed = processed;
		}

		@Override
		public void runTask(int taskid) {
			processed.incrementAndGet(taskid);
		}

		@Override
		public TaskFactory getFactory() {
			return new TaskFactory() {
				public Task create(Task template) {
					CountTask task = (CountTask) template;
					// Each copy shares the template's lock, counter and result array, so all
					// threads draw from one id sequence.
					return new CountTask(task.lock, task.counter(), task.processed);
				}
			};
		}
	}

	@Test
	public void everyIdIsProcessedOnce() throws Exception {
		AtomicIntegerArray processed = new AtomicIntegerArray(200);
		Task[] tasks = TaskUtils.createTasks(new CountTask(TaskUtils.getALock(), new Counter(10, 200), processed), 4);
		assertEquals(3, tasks[3].procid());
		TaskUtils.run(tasks);
		for (int id = 0; id < 200; id++)
			assertEquals("task " + id, id < 10 ? 0 : 1, processed.get(id));
		// A counter whose bounds are equal has nothing to hand out.
		assertNull(new Counter(1, 1).next());
	}
}
