/*
 * Model for a connection that carries a tag. The constructor places the inherited tag at a fixed
 * spot and size. Like Connection, it has its own edit part and default size, and it answers null
 * for ICommentCarrier.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.ConnectionWithTagEditPart;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * ConnectionWithTag is the model for connections with tags
 * 
 */

public class ConnectionWithTag extends RuleExpansionWithTag implements IConnector {
	public ConnectionWithTag() {
		super();
		// Runs after super() so that the tag already exists; it is placed at 8,16 and sized 55 by
		// 17.
		this.getTag().setLocation(8, 16);
		this.getTag().setSize(55, 17);
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#createEditPart()
	 */
	public EditPart createEditPart() {
		ConnectionWithTagEditPart conEditPart = new ConnectionWithTagEditPart(this);
		return conEditPart;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#getDefaultSize()
	 */
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_CONNECTION_WITHTAG_SIZE;
	}

	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		// Same rule as Connection: a tagged connection never exposes an ICommentCarrier, and other
		// keys go to the superclass.
		if(adapter == ICommentCarrier.class) {
			return null;
		}
		return super.getAdapter(adapter);
	}

}
