package com.ibm.voicetools.grammar.testtool.batch;

/**
 * Class that acts as a synchronization point between two threads that need to communicate
 * a result.
 */
public class ResultsBlocker {
	private Object result = null;
	
	public ResultsBlocker() {
		super();
	}
	
	/**
	 * Wait for a result.
	 * <p>
	 * It is important to note that there can be multiple consumers of a result.  Once a consumer
	 * receives a result the result is set to null so that subsequent invocations of waits will
	 * wait for another result if they have not been notified yet.
	 * </p>
	 * 
	 * @param timeout the timeout to wait (in milliseconds); 0 waits without a timeout.
	 * @return the result, or null if none was set
	 */
	public synchronized Object waitForResult(int timeout) 
				throws InterruptedException {
		// Waits at most once. A result already present returns at once, while a timeout or wakeup
		// without a result returns null.
		if (result == null) {			
			// Wait for the result
			if (timeout == 0) {
				wait();
			} else {
				wait(timeout);
			}
		}
		
		// Reset the result since you could have been notified and not received a result
		// yet from the result.  Clear the result to make sure that all callers get a result
		// (don't let the situation develop where only one caller gets the result).
		Object r = result;
		// With several waiters woken by notifyAll, only the first to regain the lock gets the
		// value; the rest get null.
		result = null;
		return r;					// Return the result. If no result, return null
	}

	/**
	 * Set the result and tell consumers that waiters should be notified that there is a result available.
	 */
	public synchronized void setResult(Object obj) {
		// A result set while nobody waits is kept for the next caller of waitForResult.
		this.result = obj;
		try {
			notifyAll();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
}
