/*
 * Shows a message in an SWT MessageBox with an OK button plus any extra style bits, parented to
 * the dialog's parent shell; a null message shows nothing, and a null title leaves the box
 * untitled.
 */
package com.ibm.voicetools.callflow.designer.model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ValidationDialog extends BasicDialog {
	
public ValidationDialog(Shell parent) {
	super(parent);
}
public ValidationDialog(Shell parent, String text) {
	super(parent, text);
}

public ValidationDialog(Shell parent, String text, Image icon) {
	super(parent, text, icon);
}
/** 
  * Opens a dialog with the given message
  */
public void showMessage(String message, String title, int style) {
	if (message != null) {
		MessageBox mb = new MessageBox(parentShell, SWT.OK | style);
		if (title != null) mb.setText(title);
		mb.setMessage(message);
		mb.open();
	}
}
}
