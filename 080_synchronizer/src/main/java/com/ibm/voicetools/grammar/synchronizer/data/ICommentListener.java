/*
 * Declares two no-argument callbacks, for listeners registered through
 * ICommentCarrier.addCommentListener.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

public interface ICommentListener {
	
	public void firstCommentAdded();
	public void allCommentsRemoved();
}
