package com.ibm.voicetools.grammar.graphical.edit.parts;

/**
 * interface that all grammar editable edit parts should implement...this is special so that
 * figures can easily use direct edit on figures that have a text value
 */
public interface IGrammarEditableEditPart extends IGrammarEditPart
{
	public void performDirectEdit();
	
	/**
	 * Whether direct edit starts as soon as the part is created.
	 */
	public boolean getEditOnCreate();
	
	public void setEditOnCreate(boolean val);

}
