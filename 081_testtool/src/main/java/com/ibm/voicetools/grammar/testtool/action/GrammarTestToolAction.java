/*
 * Editor action that sends the workspace file open in a grammar editor to the grammar test tool
 * launcher. The constructors store the editor and set the label. On run, the action reads the
 * editor's input and calls the launcher only when that input is a workspace file.
 */
package com.ibm.voicetools.grammar.testtool.action;

import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.grammar.testtool.GrammarTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.LaunchGrammarTestTool;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

public class GrammarTestToolAction extends Action {
	private GrammarEditor editor;

	/**
	 * Without an explicit label, the text comes from the plugin resource string
	 * "GrammarTestToolAction.label".
	 */
	public GrammarTestToolAction(GrammarEditor editor) {
		this(editor, GrammarTestToolPlugin
				.getResourceString("GrammarTestToolAction.label")); //$NON-NLS-1$
	}

	public GrammarTestToolAction(GrammarEditor editor, String text) {
		super(text);
		this.editor = editor;
	}

	public GrammarTestToolAction(GrammarEditor editor, String text,
			ImageDescriptor image) {
		super(text, image);
		this.editor = editor;
	}

	public void run() {
		// The cast requires the stored editor to be an EditorPart.
		IEditorInput editorInput = ((EditorPart) editor).getEditorInput();
		IFile file = null;

		// If the input is not file-backed, no file can be passed, so run does nothing.
		if (editorInput instanceof IFileEditorInput) {
			file = ((IFileEditorInput) editorInput).getFile();
			LaunchGrammarTestTool.run(file);
		}
	}
}
