package com.ibm.voicetools.grammar.converter;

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
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implements actions to generate a pool from the 
 * current .gram grammar file.
 */
public abstract class GrammarGeneratePoolAction extends Action
{
	/**
	 * Constructor for GrammarGeneratePoolAction.
	 */
	protected GrammarGeneratePoolAction(String text)
	{
		super(text);
	}

	/**
	 * Constructor for GrammarGeneratePoolAction.
	 */
	protected GrammarGeneratePoolAction(String text, ImageDescriptor image)
	{
		super(text, image);
	}

	/**
	 * Returns <tt>true</tt> if the specified grammar file 
	 * has syntax errors or the user declined to save it.
	 */
	protected boolean hasSyntaxErrors(IFile grammarfile)
	{
		// Starts as true, so a declined save reports errors and blocks generation.
		boolean hasErrors = true;
		try {
			if (!promptForModifiedFile(grammarfile)) {
				// not saved: treated as having errors
			}
			else if (checkForErrors(grammarfile)) {
			    MessageDialog.openInformation(
			        null,
		            BNFCompilerPlugin.getResourceString("GeneratePoolAction.result.title"),
		            BNFCompilerPlugin.getResourceString("GeneratePoolAction.result.syntax_error"));

		    } else {
		    	hasErrors = false;
		    }
		}
		catch (CoreException e) {
			Log.log(this, e);
			// A failure while reading markers is logged and treated as no errors, so generation
			// still proceeds.
			hasErrors = false;
		}
		return hasErrors;
	}

	/**
	 * Returns <tt>true</tt> if the specified grammar file 
	 * has grammar errors.
	 * 
	 * @throws CoreException 
	 */
	public boolean checkForErrors(IFile grammarfile) throws CoreException
	{
		boolean hasErrors = true;
		String markerid = "com.ibm.voicetools.grammar.builder.grammarmarker";
		// Only grammar markers on this file itself count: no subtypes and no children.
		IMarker[] m = grammarfile.findMarkers(markerid, false, IResource.DEPTH_ZERO);
		int k;
		int severity;
		if (m == null) {
			hasErrors = false;
		} else {
			hasErrors = false;
			for (k = 0; k < m.length; k++) {
				severity = ((Integer) m[k].getAttribute(IMarker.SEVERITY)).intValue();
				// Only error severity blocks generation. Warnings and info markers do not.
				if (severity == IMarker.SEVERITY_ERROR) {
					hasErrors = true;
					break;
				}
			}
		}
		return hasErrors;
	}
	/**
	 * Prompt for save if the source file is open and dirty.
	 * 
	 * @return <tt>false</tt> if the user declined to save the source file
	 */
	private boolean promptForModifiedFile(IFile file)
	{
		boolean saved = true;
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int k = 0; k < pages.length; k++) {
				// Get the editor references in this page.
				IEditorReference[] references = pages[k].getEditorReferences();
					
				// Test the editor's input.
				for (int l = 0; l < references.length; l++) {
					// getEditor(true) restores the editor if needed, so every open reference can
					// be compared.
					IEditorInput input = references[l].getEditor(true).getEditorInput();
					if ( (input instanceof IFileEditorInput)
						 && ((IFileEditorInput) input).getFile().equals(file)) {
						if (references[l].isDirty()) {
							boolean save =
								MessageDialog.openQuestion(null,
									BNFCompilerPlugin.getResourceString(
										"GeneratePoolAction.result.title"),
									BNFCompilerPlugin.getResourceString(
										"GeneratePoolAction.result.savemsg"));
							if (save) {
								// The user already agreed in the dialog, so this saves without
								// asking again. The first dirty editor for the file ends the
								// search.
								pages[k].saveEditor(references[l].getEditor(true), false);
								return true;
							} else {
								return false;
							}
						}
					}
				}
			}
		}
		// No dirty editor for the file means there is nothing to save.
		return saved;
	}
}
