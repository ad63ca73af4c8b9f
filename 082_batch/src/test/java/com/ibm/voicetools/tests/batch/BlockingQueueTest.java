package com.ibm.voicetools.tests.batch;

import static org.junit.Assert.assertEquals;

import java.io.InterruptedIOException;

import org.junit.Test;

import com.ibm.voicetools.grammar.testtool.batch.BlockingQueue;

/**
 * The queue the batch grammar test's recognizer threads take their tasks from: a consumer waits
 * at most the queue's timeout for a task, then gets the timeout exception that ends its thread;
 * while the job is paused, every consumer waits until it resumes.
 */
public class BlockingQueueTest {

	@Test(timeout = 5000, expected = InterruptedIOException.class)
	public void anEmptyQueueTimesOut() throws Exception {
		new BlockingQueue(10, 100).firstElement();
	}

	@Test(timeout = 5000)
	public void resumingReleasesEveryWaitingConsumer() throws Exception {
		final BlockingQueue queue = new BlockingQueue();
		queue.setMode(BlockingQueue.PAUSE_MODE);
		Thread[] consumers = new Thread[2];
		for (int i = 0; i < consumers.length; i++) {
			consumers[i] = new Thread() {
				public void run() {
					try {
						queue.firstElement();
					} catch (Exception e) {
					}
				}
			};
			consumers[i].setDaemon(true);
			consumers[i].start();
		}
		queue.addElement("first");
		queue.addElement("second");
		while (consumers[0].getState() != Thread.State.WAITING || consumers[1].getState() != Thread.State.WAITING)
			Thread.sleep(10);
		queue.setMode(BlockingQueue.RESUME_MODE);
		consumers[0].join(1000);
		consumers[1].join(1000);
		assertEquals(0, queue.getSize());
	}
}
