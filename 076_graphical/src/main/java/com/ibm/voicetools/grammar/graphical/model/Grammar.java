/*
 * Top-level canvas model that holds the grammar's elements and creates the GrammarEditPart that
 * shows them. It also keeps a flag saying whether a root rule exists, which callers set and read.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicContainer;
import com.ibm.voicetools.grammar.graphical.edit.parts.GrammarEditPart;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.EditPart;

/**
 * Grammar is a canvas for holding top-level JSGF elements.
 * 
 */

public class Grammar extends DynamicContainer implements IGrammarContainer {

	/**
	 * Only setRootRuleExist changes this flag; nothing here computes it from the children.
	 */
	protected boolean rootRuleExist = false;

	public void setRootRuleExist(boolean val) {
		this.rootRuleExist = val;
	}
	
	public boolean rootRuleExist() {
		return rootRuleExist;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#createEditPart()
	 */
	public EditPart createEditPart() {
		GrammarEditPart editPart = new GrammarEditPart(this);
		return editPart;
	}

	/**
	 * Initialization data is not used.
	 */
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) throws CoreException {
	}

}
