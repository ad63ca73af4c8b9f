/*
 * Models a global-grammar container whose children come in pairs: a Goto at each even index,
 * followed by a LogicLabel. setHeight grows the box with the number of pairs. clone rebuilds
 * another container's labels, and the Go To targets they wire to, through
 * LinkEditPolicy.AddChildCommand. persistentSave writes the container element with each pair's
 * label saved under the Goto's target.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.edit.LinkEditPolicy;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

public class Link extends LogicDiagram {
	static final long serialVersionUID = 1;
	private static Image ICON;
	protected String text = CallFlowResourceHandler.getString("Diagram.GlobalCommands");
	transient int runCount=0;
	protected Dimension MAX_SZ = null;
	protected Dimension MIN_SZ = null;
	public static int count = 0;
	
	static {
		//	Static Constructor
		Class clazz = LogicDiagram.class;
		// The icon is loaded relative to LogicDiagram's class, not Link's.
		ICON = new Image(null, clazz.getResourceAsStream("icons/Link16.gif"));
	}
	
	public Link() {
		super();
		init();
	}
	
	/**
	 * Counts pairs as children divided by 2. Zero or one pair gives 80; from two pairs on, the
	 * height is 111 + (pairs - 2) * 33. For example, 6 children make 3 pairs and a height of 144,
	 * and an odd count such as 5 rounds down to 2 pairs.
	 */
	public void setHeight() {
		int numKids = getChildren().size();
		if(numKids > 0) {
			numKids /= 2;
		}
		switch(numKids) {
			case 0:
			case 1:
				size.height = 80;
				break;
			default:
				size.height = ( 80 + 31 ) + ( ( numKids - 2 ) * ( 32 + 1 ) );
				break;
		}
		setSize(size);
	}
	
	public int getMaxWidth() {
		// Before init sets the limits, both width getters return 0.
		if(MAX_SZ == null) {
			return 0;
		}
		return MAX_SZ.width;
	}
	
	public int getMinWidth() {
		if(MIN_SZ == null) {
			return 0;
		}
		return MIN_SZ.width;
	}

	public Image getIconImage() {
		return ICON;
	}
	
	public Object getPropertyValue(Object id) {
		if (id.equals(ID_OBJECT)) {
			return CallFlowResourceHandler.getString("Properties.Link");
		}
		return super.getPropertyValue(id);
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * For each LogicLabel child of newN, a label with the same contents and items is added to this
	 * container. When that label's first outgoing wire leads to an Editable other than the label
	 * itself, the target is copied into the Goto the command created, through Goto.clone.
	 */
	public void clone(Link newN) {
		List kids = newN.getChildren();
		for(int i = 0; i < kids.size(); i++) {
			Object n = kids.get(i);
			if(n instanceof LogicLabel) {
				LinkEditPolicy.AddChildCommand cmd = new LinkEditPolicy.AddChildCommand();
				cmd.setContents(((LogicLabel)n).getLabelContents());
				cmd.setItems(((LogicLabel)n).getItems() );
				cmd.setParent( this );
				cmd.execute();
				List oKids = ((LogicLabel)n).getSourceConnections();
				if(oKids.size() > 0) {
					Wire w = (Wire) oKids.get(0);
					if(w != null) {
						Object gt;
						if((gt = w.getTarget()) != n) {
							if (gt instanceof Editable) {
								cmd.cChildGoto.clone((Editable) gt);
							}
						}
					}
				}
			}
		}
	}
	
	public void init() {
		MIN_SZ = new Dimension(200, 80);
		// Width is fixed at 200, and the height ranges from 80 to 211.
		MAX_SZ = new Dimension(200, 80 + 131);
		size.width = MIN_SZ.width;
		setHeight();
	}
	
	public String persistentSave(int index) {
		// Like Goto, a repeated or lower index returns the persistentSaveCalledBefore result
		// instead of saving again.
		if (index <= runCount)
			return CallFlowResourceHandler.persistentSaveCalledBefore("Link", index, runCount);
		runCount = index;
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(new StringBuffer("<").append(
				CallFlowResourceHandler.getString("GlobalGrammarElement")).append(" ").append(
				CallFlowResourceHandler.getString("TypeAttribute")).append("=\"Link\" ").append(
				CallFlowResourceHandler.getString("LocationAttribute")).append("=\"")
				.append(getLocation().x).append(",").append(getLocation().y).append(
				"\" ").append(CallFlowResourceHandler.getString("SizeAttribute")).append(
				"=\"").append(getSize().width).append(",").append(getSize().height).append(
				"\"").append(" >").toString() );
		
		List kids = getChildren();
		try {
			if(kids != null) {
				// Walks the children two at a time. An odd count makes get(i + 1) throw, and a
				// child of the wrong kind throws too; both end in a printed stack trace and an
				// empty string.
				for(int i = 0; i < kids.size(); i += 2) {
					Object temp = kids.get(i);
					Object temp2 = kids.get(i + 1);
					if(! (temp instanceof Goto) ) {
						throw new IndexOutOfBoundsException("Global Grammar not constructed properly.  Goto not found in correct place.");
					}
					if(! (temp2 instanceof LogicLabel) ) {
						throw new IndexOutOfBoundsException("Global Grammar not constructed properly.  LogicLabel not found in correct place.");
					}
					// This is called on the class before each label is saved, so it sets state
					// shared by all labels.
					LogicLabel.setGotoValue(false);
					buffer.append(((LogicLabel) temp2).persistentSaveGetLabel(CallFlowResourceHandler.getString("GotoAttribute"), ((Goto) temp).persistentSaveGetLabel()));
				}
			}
		}
		catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
			return "";
		}
		buffer.append(new StringBuffer("</").append(CallFlowResourceHandler.getString("GlobalGrammarElement")).append(">").toString());
		return buffer.toString();
	}
	
	public String toString() {
		return CallFlowResourceHandler.getString("Link.LabelText") + " #" + getID(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
