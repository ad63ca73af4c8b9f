/*
 * Changes the text of one log analyzer element so that it can be undone. The model and the new
 * text are set first; execute then saves the element's current text as the old text and writes the
 * new one. undo writes the old text back.
 */
package com.ibm.voicetools.analysis.graphical.commands;

import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;

/**
 * Directly edits the text of a log analyzer element.
 * 
 */
public class LogAnalyzerDirectEditCommand extends LogAnalyzerCommand{
protected ILogAnalyzerElement editableModel = null;
protected String oldText;
protected String newText;
public LogAnalyzerDirectEditCommand() {
}
public LogAnalyzerDirectEditCommand(String label) {
	super(label);
}
public void execute() {
	if ((editableModel != null) && ( newText != null )) {
		// The old text is only captured when none is set yet, so a later execute keeps the text
		// from before the first one, and a value given through setOldText takes priority.
		if (oldText == null) {
			oldText = editableModel.getText();
		}
		editableModel.setText(newText);
		return;
	}
}
public void undo() {
	// If execute never ran and no old text was set, undo leaves the element unchanged.
	if ((editableModel != null) && ( oldText != null )) {
		editableModel.setText(oldText);
		return;
	}
}
public com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement getEditableModel() {
	return editableModel;
}
public void setEditableModel(com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement newEditableModel) {
	editableModel = newEditableModel;
}
public String getNewText() {
	return newText;
}
public void setNewText(String newText) {
	this.newText = newText;
}
/**
 * Returns the oldText.
 * @return String
 */
public String getOldText() {
	return oldText;
}

/**
 * Sets the oldText.
 * @param oldText The oldText to set
 */
public void setOldText(String oldText) {
	this.oldText = oldText;
}

}
