/*
 * Passes objects from producers to consumers that block until an element is present and the queue
 * is not paused. addElement and addElementToFront insert under the object lock and wake one
 * waiter, while firstElement waits, removes the head and returns it. Each path calls
 * checkCapacityChanged inside the lock to move a high-water mark in steps of capInitial *
 * capFactor. It then calls sendCapacityEvent after leaving the lock. setMode and setTimeout change
 * how waiting consumers behave.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

public class BlockingQueue {

	/**
	 * Reports that the queue size crossed a capacity step, and id holds one of the three constants
	 * below.
	 */
	public static class CapacityEvent extends EventObject {
		public static final int CAPACITY_UNCHANGED = 0;
		public static final int CAPACITY_INCREASED = 1;
		public static final int CAPACITY_DECREASED = 2;
		private int id, oldCapacity, newCapacity;

		public CapacityEvent(Object source, int id, int oldCapacity, int newCapacity) {
			super(source);
			this.id = id;
			this.oldCapacity = oldCapacity;
			this.newCapacity = newCapacity;
		}

		public int getOldCapacity() { return oldCapacity; }
		public int getNewCapacity() { return newCapacity; }
		public int getId() { return id; }
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("[ CapacityEvent");
			sb.append(" (id = "); sb.append(id); sb.append(')');
			sb.append(" (oldCapacity = "); sb.append(oldCapacity); sb.append(')');
			sb.append(" (newCapacity = "); sb.append(newCapacity); sb.append(')');
			sb.append(" ]");
			return sb.toString();
		}
        
	}


	public interface CapacityListener extends EventListener {
   		public void capacityChanged(CapacityEvent evt);
	}
	

	// modes
	public static final int RESUME_MODE = 1;
	public static final int PAUSE_MODE= 2;

	// Constants
	public static final int DEFAULT_TIMEOUT = -1;
	public static final int DEFAULT_SIZE = 10;
	
	/**
	 * While this is PAUSE_MODE, firstElement keeps waiting even when elements are queued.
	 */
	protected int mode;
	/**
	 * Milliseconds for each wait in firstElement; a negative value waits with no limit.
	 */
	protected int timeout;
	protected ArrayList queue;
	protected CapacityListener capListener;
	protected int capFactor;
	/**
	 * capHighWaterMark starts at capInitial and holds the last size at which an increase or
	 * decrease was detected.
	 */
	protected int capInitial, capHighWaterMark;

	/**
	 * Constructor for BlockingQueue
	 */
	public BlockingQueue(final int capInitial, final int timeout) {
		this.capInitial = capInitial;
		this.capHighWaterMark = capInitial;
		this.capFactor = 1;
		this.capListener = null;
		
		// capInitial is also the divisor base in checkCapacityChanged, so a zero value makes the
		// modulo throw ArithmeticException.
		this.queue = new ArrayList(capInitial);
		setTimeout(timeout);
		setMode(RESUME_MODE);
	}

	public BlockingQueue(final int capInitial) {	
		this(capInitial, DEFAULT_TIMEOUT);
	}
	
	public BlockingQueue() {
		this(DEFAULT_SIZE, DEFAULT_TIMEOUT);
	}
	
	public void addElement(final Object element) {
        
		int capEventType = CapacityEvent.CAPACITY_UNCHANGED;
        int capEventOldVal = CapacityEvent.CAPACITY_UNCHANGED;
    
		synchronized (this) {
			queue.add(element);

			capEventType = checkCapacityChanged();
			// This is read after checkCapacityChanged, so it holds the new mark, and
			// sendCapacityEvent rebuilds the old value from it.
			capEventOldVal = capHighWaterMark;

			notify();
		}
		
		// The listener is called after the synchronized block ends, so it runs without holding the
		// queue's lock.
		if ( capEventType == CapacityEvent.CAPACITY_INCREASED )
			sendCapacityEvent(capEventOldVal, capEventType);
	}

	public void addElementToFront(final Object element) {
        
		int capEventType = CapacityEvent.CAPACITY_UNCHANGED;
        int capEventOldVal = CapacityEvent.CAPACITY_UNCHANGED;
    
		synchronized (this) {
			// Index 0 makes this element the next one that firstElement returns.
			queue.add(0, element);

	        capEventType = checkCapacityChanged();
			capEventOldVal = capHighWaterMark;

			notify();
		}
		
		if ( capEventType == CapacityEvent.CAPACITY_INCREASED )
			sendCapacityEvent(capEventOldVal, capEventType);
	}

	/**
	 * capHighWaterMark is left unchanged, so later capacity events are measured against the mark
	 * reached before clearing.
	 */
	public synchronized void clear() {
		queue.clear();
	}

	public Object firstElement() throws InterruptedIOException, InterruptedException {
		Object element = null;
		int capEventType = CapacityEvent.CAPACITY_UNCHANGED;

		synchronized (this) {

			boolean needToWait = true;

			while (needToWait) {
				// keep waiting until an element is available and the queue is not paused
				while ((queue.isEmpty()) || (mode == PAUSE_MODE)) {
					int oldMode = mode;

					// Negative timeout means wait without timeout
					if (timeout < 0) {
						wait();
					}
					else {  
						// With timeout 500, a wait that returns with the queue still empty and the
						// mode unchanged ends in the exception below. If setMode changed the mode
						// meanwhile, the loop waits again.
						wait(timeout);
						// A wait that ends with the mode unchanged and nothing to take has timed out.
						if (mode == oldMode && queue.isEmpty())
							throw new InterruptedIOException("no element within " + timeout + " ms");
					}
				}
				needToWait = false;
			}
			element = queue.remove(0);

			// After a removal, only a decrease result leads to an event.
			capEventType = checkCapacityChanged();
		}

		if ( capEventType == CapacityEvent.CAPACITY_DECREASED ){
			sendCapacityEvent(capHighWaterMark, capEventType);
		}
			
		return element;
	}

	public int getSize() {
		return queue.size();
	}

	public int getTimeout() {
		return timeout;
	}


	public synchronized void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	public synchronized void setMode(final int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			// Wakes every waiter so a switch back to RESUME_MODE releases each blocked firstElement.
			notifyAll();
		}
	}

	public int getMode() {
		return this.mode;
	}
	
	/**
	 * Only one listener is held, and a later call replaces it; null stops events.
	 */
	public void setCapacityListener(final CapacityListener capListener) {
		this.capListener = capListener;
	}

	// defaults to 1 -- capacity changes are checked at multiples of capInitial * capFactor
	public void setCapacityFactor(final int capFactor) 
		throws IllegalArgumentException {
		
		// The factor multiplies the modulo divisor in checkCapacityChanged, so values of zero or
		// less are rejected.
		if ( capFactor > 0 )
			this.capFactor = capFactor; 
		else
			throw new IllegalArgumentException("capacity factor must > 0");
	}

	private final int checkCapacityChanged() {
		int capEventType = CapacityEvent.CAPACITY_UNCHANGED;

		final int nItems = queue.size();

		// With capInitial 10 and factor 1, the mark starts at 10. Reaching 20 items reports an
		// increase and sets the mark to 20, and dropping back to 10 reports a decrease. At 0
		// nothing is reported, because 0 is below capInitial, and sizes between multiples never
		// move the mark.
		if ( nItems % (capInitial * capFactor) == 0 ) {
			if ( nItems > capHighWaterMark ) {
				capEventType = CapacityEvent.CAPACITY_INCREASED;
				capHighWaterMark = nItems;
			}	
			else if ( nItems < capHighWaterMark && nItems >= capInitial ) {
				capEventType = CapacityEvent.CAPACITY_DECREASED;
				capHighWaterMark = nItems;
			}					
		}
		
		return capEventType;
	}

	/**
	 * The updated mark becomes newCapacity, and oldCapacity is stepped back by capInitial. An
	 * increase to 20 with capInitial 10 gives old 10, and a decrease to 10 gives old 20.
	 */
	private final void sendCapacityEvent(final int capEventOldVal, final int capEventType) {
		if ( capListener != null ) {
			CapacityEvent ce = new CapacityEvent(
					BlockingQueue.this,
					capEventType,				
					capEventType == CapacityEvent.CAPACITY_INCREASED ?
						capEventOldVal - capInitial : capEventOldVal + capInitial,
					capEventOldVal
			);
			capListener.capacityChanged(ce);
		}
	}

}
