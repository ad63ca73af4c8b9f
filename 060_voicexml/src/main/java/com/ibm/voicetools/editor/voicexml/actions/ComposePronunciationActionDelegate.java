/*
 * An editor action delegate runs a VoiceXMLPronunciationAction against the source page of the
 * active VoiceXML editor. setActiveEditor must run first, since it pulls the text editor out of a
 * multi-page editor part. run then builds the action on that editor with the
 * VoiceXMLCreatePronunciationAction. resource prefix and mode 2, and executes it while a busy
 * cursor shows.
 */
package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

//
// Compose Pronunciation Action
//
public class ComposePronunciationActionDelegate implements IEditorActionDelegate {
	
	private IEditorPart editor;
	 StructuredTextEditor textEditor = null;

    public ComposePronunciationActionDelegate () {
    }
	
    
	public void run(IAction action) {
		    
        // BusyIndicator.showWhile runs the runnable synchronously on the calling thread while
        // showing a busy cursor on the display of the viewer's control.
        BusyIndicator.showWhile(((SourceViewer) textEditor.getTextViewer()).getControl().getDisplay(), new Runnable() {
            public void run() {
                PronunciationAction pronunciationAction = new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLCreatePronunciationAction." , textEditor, 2);	 //$NON-NLS-1$
                pronunciationAction.pronunciationAction();
            }
        });
  	  	
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = targetEditor;
		// When the target is not a multi-page editor part, textEditor keeps its earlier value,
		// which is null before any match.
		if (editor instanceof StructuredTextMultiPageEditorPart) {
			textEditor = ((StructuredTextMultiPageEditorPart) editor).getTextEditor();
		} 	
	}
	
}
