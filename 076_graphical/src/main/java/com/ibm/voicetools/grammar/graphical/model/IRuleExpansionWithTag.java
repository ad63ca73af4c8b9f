package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;

/**
 * An expansion carrying a semantic tag, held as its child.
 */
public interface IRuleExpansionWithTag extends IRuleExpansion, IDynamicContainer {
	public Tag getTag();

	public void setTag(Tag tag);
}
