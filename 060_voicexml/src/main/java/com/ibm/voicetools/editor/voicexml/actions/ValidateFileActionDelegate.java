/*
 * Validates the XML of the file open in the active multi-page structured editor, using the
 * editor's in-memory model so that unsaved edits are checked. setActiveEditor stores both the
 * editor part and its text page. run then needs both of them, plus a workspace file behind the
 * editor input. If any of these is missing it shows the same error dialog key; otherwise it hands
 * the file and model to ValidateXMLAction.
 */
package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.etools.xml.common.ui.actions.ValidateXMLAction;
import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.model.StructuredModel;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

/**
 * This is the Action for validating a file
 * @see IEditorActionDelegate
 */
public class ValidateFileActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor;
	StructuredTextEditor textEditor = null;

	/**
	 * Constructor for ValidateFileActionDelegate
	 */
	public ValidateFileActionDelegate() {
		super();
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// A null text page means setActiveEditor has not yet seen a
		// StructuredTextMultiPageEditorPart.
		if (textEditor == null)  {
        	VoiceXMLResourceHandler.displayErrorDialog(
           		"ValidateXMLErrorTitle",
            	"ValidateXMLFileErrorEditorNotFound");		
		} else {
			BusyIndicator.showWhile(((SourceViewer)textEditor.getTextViewer()).getControl().getDisplay(),
				new Runnable() {
					public void run() { 
				    	// editor holds the last part given to setActiveEditor, whatever its type;
				    	// if it is null the runnable returns with no dialog.
				    	if (editor != null)  {
				    		IFile file = null;
				    		IEditorInput editorInput = ((EditorPart)textEditor).getEditorInput();
				    		// Inputs that are not an IFileEditorInput leave file null and lead to
				    		// the error dialog below.
				    		if (editorInput instanceof IFileEditorInput) {
				    			file = ((IFileEditorInput)editorInput).getFile();						
				    		}
				    		if (file == null) {
				            	VoiceXMLResourceHandler.displayErrorDialog(
				               		"ValidateXMLErrorTitle",
				                	"ValidateXMLFileErrorEditorNotFound");
				            	return;		    		
				    		}	
				    		
				        	/*
				        	 * Get the current source from the editor's model rather than the
				        	 * file so we don't get stale information
				        	 */
				        	StructuredModel model = textEditor.getModel();
				        	// A null model stops the run with the same dialog key used for a
				        	// missing editor or file.
				        	if (model == null) {
				            	VoiceXMLResourceHandler.displayErrorDialog(
				               		"ValidateXMLErrorTitle",
				                	"ValidateXMLFileErrorEditorNotFound");
				            	return;		    		
				        	}
						
					    	ValidateXMLAction vAction = new ValidateXMLAction();
					    	vAction.setInput(file, model, true);
					    	vAction.run();						

				    	}	
					}
			});		
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/*
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart editor) {
		this.editor = editor;
		if(editor instanceof StructuredTextMultiPageEditorPart)	{
			textEditor = ((StructuredTextMultiPageEditorPart)editor).getTextEditor();
		} 
	}

}
