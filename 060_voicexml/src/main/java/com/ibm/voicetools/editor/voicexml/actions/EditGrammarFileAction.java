package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.voicetools.editor.voicexml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Opens the grammar file named in the src attribute of the element at the caret. Failures are
 * reported with grammar-specific messages.
 */
public class EditGrammarFileAction extends EditFileAction {
  
	public EditGrammarFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	/** 
	* Gets the name of the attribute to get from an editor for a specific
	* action implementation
	*
	*/
	protected String editorUniqueAttributeToGet(){
			// Same attribute as the base class and the audio action.
			return "src"; //$NON-NLS-1$
	} 
	
	/** 
	* Displays an attribute error for a specific action
	* implementation
	*
	*/
	protected void editorUniqueDisplayAttributeError(){
		VoiceXMLResourceHandler.displayErrorDialog("EditGrammarFileErrorTitle", "EditGrammarFileErrorFileNotFound");				 //$NON-NLS-2$ //$NON-NLS-1$
	} 
	
	/** 
	* Displays a Path error for a specific action
	* implementation
	*
	*/
	protected void editorUniqueDisplayPathError() {
		VoiceXMLResourceHandler.displayErrorDialog("EditGrammarFileErrorTitle", "EditGrammarFileErrorPathNotResolved");				 //$NON-NLS-2$ //$NON-NLS-1$
	}
	
	/** 
	* Displays an Editor Not open Error for a specific action
	* implementation
	*
	*/
	protected void editorUniniqueEditorNotOpen() {
		// Shown when the workbench cannot open an editor for the resolved file. This method
		// overrides EditFileAction's only while the name matches it exactly.
		VoiceXMLResourceHandler.displayErrorDialog("EditGrammarFileErrorTitle", "EditGrammarFileErrorEditorNotOpen");				 //$NON-NLS-2$ //$NON-NLS-1$
	}
	
	/** 
	* Gets the Plugin for a action interface
	* @return Abstract UI Plug in for the plug in being run
	*
	*/
	protected AbstractUIPlugin editorUniqueGetPlugin() {
		// Its workbench supplies the page in which the file is opened.
		return VoiceXMLEditorPlugin.getInstance();
	}
	
}
