package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicElement;

import org.eclipse.core.runtime.IAdaptable;

/**
 * IGrammarElement is a repository of ALL JSGF models as well as some common interface between them.
 * 
 */

public interface IGrammarElement extends IDynamicElement, IGrammarDrawable, IAdaptable, IRuleAware {
	/**
	 * ID_TEXT is that part of text of the read JSGF part.
	 */
	public final static String ID_TEXT = "text"; //$NON-NLS-1$

	/**
	 * Property ids are plain strings matched by value. Changing one means properties stored under
	 * the old key are no longer found.
	 */
	public final static String ID_COMMENT = "comment"; //$NON-NLS-1$

	public final static String VAL_COMMENT_ADD = "add comment"; //$NON-NLS-1$

	public final static String VAL_COMMENT_REMOVE = "remove comment"; //$NON-NLS-1$
	
	/**
	 * retrieve the right text
	 * @return String
	 */
	public String getText();
	/**
	 * set the right text
	 * @param text
	 */
	public void setText(String text);
	/**
	 * Method getDefaultText returns the text given to an element when it is created.
	 * @return String
	 */
	public String getDefaultText();
	/**
	 * Method setBuiltFromSource
	 * @param b
	 */
	public void setBuiltFromSource(boolean b);

	/**
	 * Method builtFromSource says whether this grammar element is created
	 * from source file or by user typing.
	 * @return boolean
	 */
	public boolean builtFromSource();

	/**
	 * Says whether this grammar element is editable.
	 */
	public boolean isEditable();

}
