/*
 * Same launch flow as GrammarTestToolAction, but for a StructuredTextEditor, and with the same
 * default label key.
 */
package com.ibm.voicetools.grammar.testtool.action;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.voicetools.grammar.testtool.GrammarTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.LaunchGrammarTestTool;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

public class SRGXMLTestToolAction extends Action {
	private StructuredTextEditor strucEditor = null;

	/**
	 * The label is looked up in the resource strings, as in the grammar editor action.
	 */
	public SRGXMLTestToolAction(StructuredTextEditor part) {
		this(part, GrammarTestToolPlugin
				.getResourceString("GrammarTestToolAction.label"));
	}

	public SRGXMLTestToolAction(StructuredTextEditor part, String label) {
		super(label);
		strucEditor = part;
	}

	public void run() {
		IEditorInput editorInput = ((EditorPart) strucEditor).getEditorInput();
		IFile file = null;

		// Only file-backed input reaches LaunchGrammarTestTool. For any other input the action
		// silently does nothing.
		if (editorInput instanceof IFileEditorInput) {
			file = ((IFileEditorInput) editorInput).getFile();
			LaunchGrammarTestTool.run(file);
		}

	}
}
