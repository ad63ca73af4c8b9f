/*
 * Adapts EditFileAction to audio elements by filling in its hooks: the attribute that names the
 * file, the error dialogs and the plugin instance. EditFileAction itself drives the run. Each
 * error hook shows a dialog with the EditAudioFileErrorTitle key and its own message key, all
 * resolved through VoiceXMLResourceHandler.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.voicetools.editor.voicexml.actions.EditFileAction;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.voicexml.editor.VoiceXMLEditorPlugin;

import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditAudioFileAction extends EditFileAction {
	public EditAudioFileAction(ResourceBundle resourceBundle, String string,
			ITextEditor editor) {
		super(resourceBundle, string, editor);
	}

	protected String editorUniqueAttributeToGet() {
		// The uniqueAttribute that is used when a AUDIO element is selected is
		// set to equal the "src" attribute.
		return "src";
	}

	/**
	 * Error hook for the "file not found" case; the strings are bundle keys, not message text.
	 */
	protected void editorUniqueDisplayAttributeError() {
		VoiceXMLResourceHandler
				.displayErrorDialog("EditAudioFileErrorTitle",
						"EditAudioFileErrorFileNotFound");
	}

	protected void editorUniqueDisplayPathError() {
		VoiceXMLResourceHandler
				.displayErrorDialog("EditAudioFileErrorTitle",
						"EditAudioFileErrorPathNotResolved");

	}

	protected void editorUniniqueEditorNotOpen() {
		VoiceXMLResourceHandler.displayErrorDialog("EditAudioFileErrorTitle",
				"EditAudioFileErrorEditorNotOpen");
	}

	/**
	 * Hands EditFileAction the VoiceXMLEditorPlugin singleton, the same instance on every call.
	 */
	protected AbstractUIPlugin editorUniqueGetPlugin() {
		return VoiceXMLEditorPlugin.getInstance();
	}

}
