/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.xml.common.ui.actions;

import com.ibm.etools.xml.common.ui.validation.ValidateXMLModelAction;

import org.eclipse.core.resources.IFile;

/** The validate action of the XML editors: validates the file (the editor's model text when given). */
public class ValidateXMLAction {
	private IFile file;
	private Object model;
	private boolean showDialog;

	public void setInput(IFile file, Object model, boolean showDialog) {
		this.file = file;
		this.model = model;
		this.showDialog = showDialog;
	}

	public void run() {
		if (file != null)
			new ValidateXMLModelAction(file, model, showDialog).run();
	}
}
