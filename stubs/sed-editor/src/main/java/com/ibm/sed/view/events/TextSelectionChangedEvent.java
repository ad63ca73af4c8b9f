/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.events;

/** The selected text changed. */
public class TextSelectionChangedEvent extends java.util.EventObject {
	private final int textSelectionStart;
	private final int textSelectionEnd;

	public TextSelectionChangedEvent(Object source, int textSelectionStart, int textSelectionEnd) {
		super(source);
		this.textSelectionStart = textSelectionStart;
		this.textSelectionEnd = textSelectionEnd;
	}

	public int getTextSelectionStart() {
		return textSelectionStart;
	}

	public int getTextSelectionEnd() {
		return textSelectionEnd;
	}
}
