/*
 * Holds one outgoing connection read from the XML, a source part plus the DataPair of its
 * attributes. createWire turns it into a Wire in the diagram. The target is looked up by id
 * through Callflow.findObject. A non-empty option attribute moves the source to a labelled child
 * of the part.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Wire;

import java.util.List;

class wireObject {
	public DataPair pair = null;
	public LogicSubpart sourcePart = null;
	
	wireObject(LogicSubpart source, DataPair dp) {
		sourcePart = source;
		pair = dp;
	}
	
	public void createWire() {
		String next = pair.findValue("next");
		String gotoid = pair.findValue("gotoid");
		LogicSubpart target = null;
		// A non-empty gotoid overrides next, e.g. next="p2" with gotoid="g1" looks up the target
		// "g1".
		if (gotoid.length() > 0)
			next = gotoid;		
		target = Callflow.findObject(next);
		String sourceTerminal = pair.findValue("wiresourceterminal");
		String targetTerminal = pair.findValue("wiretargetterminal");
		String option = pair.findValue("option");
		// The source becomes the child label whose text equals the option; with no match it
		// becomes null and no wire is made.
		if (option.length() > 0)
			sourcePart = findChild(sourcePart,option);
		// A wire is made only when both ends are found; otherwise the connection is skipped
		// without any message.
		if ((sourcePart != null) && (target != null))
			connect(sourcePart,sourceTerminal,target,targetTerminal);		
	}
	
	public LogicSubpart findChild(LogicSubpart parent,String label) {
		// Only Editable parts have children to search, and the first LogicLabel with matching text
		// is returned.
		if (parent instanceof Editable) {
			List children = ((Editable)parent).getChildren();
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof LogicLabel) 
					if (((LogicLabel)obj).getLabelContents().equals(label))
						return (LogicSubpart)obj;
			}
		} else
			return null;
		return null;
	}
	
	protected void connect(LogicSubpart source, String wiresourceterminal, LogicSubpart target, String wiretargetterminal) {
		Wire wire = new Wire();
		wire.setSource(source);
		wire.setSourceTerminal(wiresourceterminal);
		wire.setTarget(target);
		wire.setTargetTerminal(wiretargetterminal);
		// Both ends and terminals are set before the wire is attached at either end.
		wire.attachSource();
		wire.attachTarget();
	}
	
}
