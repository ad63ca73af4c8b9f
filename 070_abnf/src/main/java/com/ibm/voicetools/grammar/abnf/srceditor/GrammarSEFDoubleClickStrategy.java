/*
 * Keeps the default double-click handling of the text viewer and then runs the editor's create
 * pronunciation action.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * 
 * provides the double click behavior of the viewer.
 */

public class GrammarSEFDoubleClickStrategy extends DefaultTextDoubleClickStrategy {
	private GrammarSEFEditor editor;
	
	public GrammarSEFDoubleClickStrategy(GrammarSEFEditor editor){
		this.editor = editor;
		
	}
	
	/**
	 * The default strategy runs first, so the action runs after the default word selection is
	 * made.
	 */
	public void doubleClicked(ITextViewer text) {
		super.doubleClicked(text);
		editor.getCreatePronunciationAction().run();
	}
	
}
