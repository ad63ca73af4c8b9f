/*
 * An editor action delegate opens the file named by the src attribute at the cursor in the
 * VoiceXML source editor. setActiveEditor supplies the text editor from a multi-page editor part.
 * run shows an error dialog if no editor was found; otherwise it builds an EditAudioFileAction
 * with the EditAudioFile. prefix and runs it under a busy cursor. That action resolves src against
 * the edited file's folder and opens the result in the workbench.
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

public class EditAudioFileActionDelegate implements IEditorActionDelegate {
	
	private IEditorPart     editor;
	 StructuredTextEditor   textEditor = null;

    public EditAudioFileActionDelegate() {
    }
	
    
    public void run(IAction action) {
  	  // This handles the case where setActiveEditor never saw a multi-page editor part; the dialog
  	  // keys are looked up through VoiceXMLResourceHandler.
  	  if ( textEditor == null) {
  		  VoiceXMLResourceHandler.displayErrorDialog("EditAudioFileErrorTitle", "EidtAudioFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
  		  return;
  	  }
  	  BusyIndicator.showWhile(((SourceViewer) textEditor
  	    .getTextViewer()).getControl().getDisplay(), new Runnable() {
  		public void run() {
  			// A new action is built on each run, and it reads the src value at the cursor when its
  			// run() executes.
  			EditFileAction editEditor = new EditAudioFileAction(VoiceXMLResourceHandler.getResourceBundle(), "EditAudioFile." , textEditor); //$NON-NLS-1$
  			editEditor.run();
  		}
  	  	});
  	  	
    }
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	  editor = targetEditor;
	  // Any other kind of editor leaves textEditor as it was.
	  if (editor instanceof StructuredTextMultiPageEditorPart) {
		textEditor = ((StructuredTextMultiPageEditorPart)
			editor).getTextEditor();
	  } 	
	}
	
}
