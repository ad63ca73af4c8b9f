package com.ibm.voicetools.editor.multipage.loaders.old;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;

/**
 * This class holds the IEditorParts added by the contributors.
 */
public class DynamicEditorManager {
	/** A list of IEditorParts. */
	protected List lstEditors;

   public DynamicEditorManager() {
   	// The capacity of 3 only sizes the first backing array. The list still grows past three
   	// editors.
   	this.lstEditors = new ArrayList(3);
   }
   /**
    * @param editorPart IEditorPart
    */
   public void add(IEditorPart editorPart) {
   	// Null and duplicate parts are both kept.
   	lstEditors.add(editorPart);
   }
/**
 * 
 * @return java.util.List
 */
public List getElements() {
	// Returns the live list, so a caller's changes also change this manager.
	return this.lstEditors;
}
}
