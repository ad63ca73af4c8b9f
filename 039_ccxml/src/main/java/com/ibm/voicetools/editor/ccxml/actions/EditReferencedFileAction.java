package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.voicetools.editor.ccxml.CCXMLEditorPlugin;
import com.ibm.voicetools.editor.actions.EditFileAction;
import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;

import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action class that launch the editor for a file referenced by an element.
 * 
 */

public class EditReferencedFileAction extends EditFileAction {

/**
 * Constructor for EditReferencedFileAction.
 * @param bundle
 * @param prefix
 * @param editor
 */
public EditReferencedFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
	super(bundle, prefix, editor);
}

/**
 * Method editorUniqueAttributeToGet.  Returns src
 * @return String
 */
protected String editorUniqueAttributeToGet() {
	// Returns "src" as the base class does. The inherited "next" fallback still applies.
	return "src"; //$NON-NLS-1$
}

/**
 * Pop up error dialog that says the file is not found.
 */
protected void editorUniqueDisplayAttributeError() {
	// The same title key serves all three errors, and only the message key differs.
	CCXMLResourceHandler.displayErrorDialog("EditReferencedFileErrorTitle", "EditReferencedFileErrorFileNotFound");
}

/**
 * Pop up error dialog that says that we can not resolve this path to a file.
 */
protected void editorUniqueDisplayPathError() {
	// Shown for values with a protocol prefix or a leading slash or backslash.
	CCXMLResourceHandler.displayErrorDialog("EditReferencedFileErrorTitle", "EditReferencedFileErrorPathNotResolved");
}

/**
 * Pop up the error dialog that says when problem trying to open the editor!
 */
protected void editorUniniqueEditorNotOpen() {
	CCXMLResourceHandler.displayErrorDialog("EditReferencedFileErrorTitle", "EditReferencedFileErrorEditorNotOpen");
}
/**
 * Returns the AbstractUIPlugin for the specific editor
 * @return AbstractUIPlugin
 */
protected AbstractUIPlugin editorUniqueGetPlugin() {
	// Opened editors use the workbench of the CCXML plugin.
	return CCXMLEditorPlugin.getInstance();
}
}
