/*
 * Adapts EditFileAction to grammar elements: it reads the src attribute, shows grammar-specific
 * error dialogs and supplies the VoiceXMLEditorPlugin instance. EditFileAction decides when each
 * hook is called. Each error dialog uses the EditGrammarFileErrorTitle key with its own message
 * key, resolved through VoiceXMLResourceHandler.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.voicetools.editor.voicexml.actions.EditFileAction;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.voicexml.editor.VoiceXMLEditorPlugin;

import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditGrammarFileAction extends EditFileAction {
	public EditGrammarFileAction(ResourceBundle resourceBundle, String string,
			ITextEditor editor) {
		super(resourceBundle, string, editor);
	}

	protected String editorUniqueAttributeToGet() {
		// The uniqueAttribute that is used when a GRAMMAR element is selected is
		// set to equal the "src" attribute.
		return "src";
	}

	protected void editorUniqueDisplayAttributeError() {
		VoiceXMLResourceHandler
				.displayErrorDialog("EditGrammarFileErrorTitle",
						"EditGrammarFileErrorFileNotFound");
	}

	protected void editorUniqueDisplayPathError() {
		VoiceXMLResourceHandler
				.displayErrorDialog("EditGrammarFileErrorTitle",
						"EditGrammarFileErrorPathNotResolved");

	}

	/**
	 * Error hook for the case where the editor is not open; both strings are resource bundle keys.
	 */
	protected void editorUniniqueEditorNotOpen() {
		VoiceXMLResourceHandler.displayErrorDialog("EditGrammarFileErrorTitle",
				"EditGrammarFileErrorEditorNotOpen");
	}

	/**
	 * Returns the same VoiceXMLEditorPlugin singleton on every call.
	 */
	protected AbstractUIPlugin editorUniqueGetPlugin() {
		return VoiceXMLEditorPlugin.getInstance();
	}

}
