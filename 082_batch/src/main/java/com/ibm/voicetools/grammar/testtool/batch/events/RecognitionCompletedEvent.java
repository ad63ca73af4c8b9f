/*
 * Carries a DOM event announcing a finished recognition, holding the new and previous node values.
 * getTarget casts the new node to an EventTarget, and getTestNode climbs from it to the enclosing
 * GrammarTest element. getResult and getPreviousResult each read the result attribute of the first
 * test element found depth-first under their node, returning null when no such element exists.
 */
package com.ibm.voicetools.grammar.testtool.batch.events;

import org.apache.xerces.dom.events.EventImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;

public class RecognitionCompletedEvent extends EventImpl {

	private Node newValue = null;
	private Node prevValue = null;

	/**
	 * The package prefix and the fully qualified class name are concatenated without a separator,
	 * so the package name appears twice.
	 */
	public static final String event_type = "com.ibm.voicetools.grammar.testtool.batch" + RecognitionCompletedEvent.class.getName();

	public RecognitionCompletedEvent(Node newValue, Node prevValue) {
		this.newValue = newValue;
		this.prevValue = prevValue;
	}

	public String getType() {
		return event_type;
	}
	
	public EventTarget getTarget() {
		return (EventTarget)newValue;
	}


	public Node getTestNode() {
		Node node = newValue;
		while (node != null) {
			String nodeName = node.getNodeName();
			if (nodeName.equals("GrammarTest")) {
				break;
			}
			else if (nodeName.equals("#document")) {
				// Hitting the document node means there is no GrammarTest ancestor, so null is
				// returned.
				node = null;
				break;
			}
			else {
				node = node.getParentNode();
			}
		}
		return node;
	}

	public String getPreviousResult() {
		Node node = findNode(prevValue, "test");
		if (node != null) {
			return ((Element)node).getAttribute("result");
		}
		return null;
	}

	public String getResult() {
		Node node = findNode(newValue, "test");
		if (node != null) {
			return ((Element)node).getAttribute("result");
		}
		return null;
	}
	
	
	//recursive search for node of the given name
	public Node findNode(Node parent, String name) {
		
		if (parent == null) { return null; }
		
		int type = parent.getNodeType();
		// Text nodes have no children and cannot match, so recursion stops there.
		if (type == Node.TEXT_NODE) { return null; }
		
		String nodeName = parent.getNodeName();
		// The starting node is tested first, then children in document order; the first match
		// found is returned.
		if (nodeName.equals(name)) { return parent; }
		
		if (parent.hasChildNodes()) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				Node resultNode = findNode(node, name);
				if (resultNode != null) { return resultNode; }
			}
			return null;
		}
		else { return null; }
	}
}
