package com.ibm.voicetools.tests.batch;

import java.io.InterruptedIOException;

import org.junit.Test;

import com.ibm.voicetools.grammar.testtool.batch.BlockingQueue;

/**
 * The queue the batch grammar test's recognizer threads take their tasks from: a consumer waits
 * at most the queue's timeout for a task, then gets the timeout exception that ends its thread.
 */
public class BlockingQueueTest {

	@Test(timeout = 5000, expected = InterruptedIOException.class)
	public void anEmptyQueueTimesOut() throws Exception {
		new BlockingQueue(10, 100).firstElement();
	}
}
