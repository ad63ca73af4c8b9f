/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.xml.common.ui.validation;

import org.eclipse.core.resources.IFile;

/** Validates an XML file as it is saved. */
public class ValidateXMLFileAction extends com.ibm.etools.validate.xml.ValidateAction {
	public ValidateXMLFileAction(IFile file, boolean showDialog) {
		super(file, showDialog);
	}
}
