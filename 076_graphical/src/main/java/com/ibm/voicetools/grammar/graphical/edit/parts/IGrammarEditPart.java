/*
 * Contract for grammar edit parts: it exposes the part's model as a grammar model, and the
 * property source that backs its property sheet.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * interface that grammar edit parts implement
 */
public interface IGrammarEditPart  extends IDynamicEditPart
{
	public IGrammarModel getGramModel();
	
	public IPropertySource  getPropertiesView();

}
