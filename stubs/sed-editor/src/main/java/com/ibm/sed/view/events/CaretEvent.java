/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.events;

/** The caret moved. */
public class CaretEvent extends java.util.EventObject {
	private final int position;

	public CaretEvent(Object source, int position) {
		super(source);
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
