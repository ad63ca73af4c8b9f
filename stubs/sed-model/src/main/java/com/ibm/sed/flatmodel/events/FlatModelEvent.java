/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel.events;

/** Tells what a change of a flat model replaced. */
public class FlatModelEvent {
	private final Object source;
	private final int originalStart;
	private final int originalLength;
	private final String originalChanges;

	public FlatModelEvent(Object source, int originalStart, int originalLength, String originalChanges) {
		this.source = source;
		this.originalStart = originalStart;
		this.originalLength = originalLength;
		this.originalChanges = originalChanges;
	}

	public Object getOriginalSource() {
		return source;
	}

	public int getOriginalStart() {
		return originalStart;
	}

	public int getOriginalLength() {
		return originalLength;
	}

	public String getOriginalChanges() {
		return originalChanges;
	}
}
