package com.ibm.voicetools.grammar.builder;

import java.util.LinkedList;

/**
 * Hands the result of a compile request from the engine's callback (put) to the visitor that sent it
 * (get), which waits until it is there.
 */
public class SynchQueue {

	private LinkedList items = new LinkedList();

	public synchronized void put(String item) {
		items.addLast(item);
		notifyAll();
	}

	public synchronized String get() {
		while (items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return "";
			}
		}
		return (String) items.removeFirst();
	}
}
