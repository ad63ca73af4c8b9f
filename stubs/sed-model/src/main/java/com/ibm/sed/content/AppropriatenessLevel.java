/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content;

/** How well a content type handler fits a file. */
public class AppropriatenessLevel implements Comparable {
	public static final AppropriatenessLevel NEVER = new AppropriatenessLevel(0, "NEVER");
	public static final AppropriatenessLevel CAN = new AppropriatenessLevel(1, "CAN");
	public static final AppropriatenessLevel MUST = new AppropriatenessLevel(2, "MUST");

	private final int level;
	private final String name;

	private AppropriatenessLevel(int level, String name) {
		this.level = level;
		this.name = name;
	}

	public int compareTo(Object other) {
		return level - ((AppropriatenessLevel) other).level;
	}

	public String toString() {
		return name;
	}
}
