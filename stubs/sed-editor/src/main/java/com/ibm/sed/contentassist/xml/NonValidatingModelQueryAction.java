/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.xml;

import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryAction;
import org.w3c.dom.Node;

/** A model query action (insert this content-model node here) that is not checked against the content model. */
public class NonValidatingModelQueryAction implements ModelQueryAction {
	private final CMNode cmNode;
	private final int kind;
	private final int startIndex;
	private final int endIndex;
	private final Object userData;

	public NonValidatingModelQueryAction(CMNode cmNode, int kind, int startIndex, int endIndex, Object userData) {
		this.cmNode = cmNode;
		this.kind = kind;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.userData = userData;
	}

	public int getKind() {
		return kind;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public Node getParent() {
		return null;
	}

	public CMNode getCMNode() {
		return cmNode;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object object) {
	}

	public void performAction() {
	}
}
