/*
 * Model for a plain connection inside a rule expansion. It supplies its own edit part and default
 * size, and it refuses to act as a comment carrier.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.ConnectionEditPart;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * Connection is the model for connections
 * 
 */

public class Connection extends RuleExpansion implements IConnector {

	public Connection() {
		super();
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#createEditPart()
	 */
	public EditPart createEditPart() {
		ConnectionEditPart conEditPart = new ConnectionEditPart(this);
		return conEditPart;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#getDefaultSize()
	 */
	public Dimension getDefaultSize() {
		// Returns the shared constant, not a copy; GrammarElement.getSize copies it before storing
		// it as the size.
		return GrammarConstants.INITIAL_CONNECTION_SIZE;
	}

	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		// Returns null for ICommentCarrier so that a connection never carries a comment. Every
		// other adapter key falls through to the superclass.
		if(adapter == ICommentCarrier.class) {
			return null;
		}
		return super.getAdapter(adapter);
	}

}
