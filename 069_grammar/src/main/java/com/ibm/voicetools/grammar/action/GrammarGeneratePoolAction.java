package com.ibm.voicetools.grammar.action;

import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;
import com.ibm.voicetools.ide.Log;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implements the generate pool commands for the Grammar Editor. This command generates a
 * word pool file based on the contents of a grammar.
 * 
 */
public abstract class GrammarGeneratePoolAction extends Action {
	
	/**
	 * Initialize the Action according to the text label and description.
	 *
	 * @param text The text label of the Action.
	 */
	protected GrammarGeneratePoolAction(String text) {
		super(text);
	}
	
	/**
	 * Initialize the Action according to the text label and description.
	 *
	 * @param text The text label of the Action.
	 * @param descriptor The graphical image of the Action.
	 */
	protected GrammarGeneratePoolAction(String text, ImageDescriptor descriptor) {
		super(text, descriptor);
	}
	
	/**
	 * Check for syntax error markers on the grammar file. This is the error prevention step before
	 * any pool generation occurs.
	 * 
	 * @param inputFile the grammar file.
	 * @return true if errors were detected or the user declined to save the modified file, false otherwise.
	 */
	protected boolean hasSyntaxErrors(IFile inputFile) {
		// A declined save blocks generation, while a CoreException is logged and generation goes
		// ahead.
		try {
		if(!promptForModifiedFile(inputFile))
			return true;
		
		if(!checkForErrors(inputFile))
			return false;
		
		MessageDialog.openInformation(null, BNFCompilerPlugin.getResourceString("GeneratePoolAction.result.title"), BNFCompilerPlugin.getResourceString("GeneratePoolAction.result.syntax_error"));
		return true;
	} catch (CoreException e) {
		Log.log(this, e);	
		return false;
	}
	}

	public boolean checkForErrors(IFile inputFile) throws CoreException {
		// Only markers of this type placed directly on the file count; subtypes and children are
		// ignored.
		IMarker[] markers = inputFile.findMarkers("com.ibm.voicetools.grammar.builder.grammarmarker", false, IResource.DEPTH_ZERO);
		if(markers != null){
			for(int i = 0; i < markers.length; i++){
				Object o = markers[i].getAttribute(IMarker.SEVERITY);
				// Each marker must carry an Integer severity attribute, or this cast fails.
				int severity = ((Integer)o).intValue();
				if(severity == IMarker.SEVERITY_ERROR)
					return true;
			}
		}else
			return false;
		
		return false;
	}
	
	/**
	 * Returns false only when the file is open in a dirty editor and the user declines to save;
	 * the first such editor found decides.
	 */
	private boolean promptForModifiedFile(IFile inputFile){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for(int wc=0; wc<windows.length; wc++){
			IWorkbenchPage[] pages = windows[wc].getPages();
			for(int pc=0; pc<pages.length; pc++){
				IEditorReference[] editors = pages[pc].getEditorReferences();
				IEditorPart editor = null;
				for(int ec=0; ec<editors.length; ec++){
					// Passing true restores the editor, so listed but not yet created editors are
					// instantiated.
					editor = editors[ec].getEditor(true);
					IEditorInput editorInput = editor.getEditorInput();
					if(editorInput instanceof IFileEditorInput){
						IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
						if (fileEditorInput.getFile().equals(inputFile)) {
							if(editors[ec].isDirty()){
								if(MessageDialog.openQuestion(null, BNFCompilerPlugin.getResourceString("GeneratePoolAction.result.title"), BNFCompilerPlugin.getResourceString("GeneratePoolAction.result.savemsg"))) {
									// Saves without a second confirmation.
									pages[pc].saveEditor(editors[ec].getEditor(true),false);
									return true;
								}else{
									return false;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}
}
