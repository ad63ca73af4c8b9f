/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.xml.common.ui.validation;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.resources.IFile;

/** Validates the text of a file's model, which may be ahead of the saved file. */
public class ValidateXMLModelAction extends com.ibm.etools.validate.xml.ValidateAction {
	private final Object model;

	public ValidateXMLModelAction(IFile file, Object model, boolean showDialog) {
		super(file, showDialog);
		this.model = model;
	}

	protected String getContent() throws Exception {
		if (model instanceof StructuredModel)
			return ((StructuredModel) model).getFlatModel().get();
		if (model instanceof org.eclipse.wst.sse.core.internal.provisional.IStructuredModel)
			return ((org.eclipse.wst.sse.core.internal.provisional.IStructuredModel) model).getStructuredDocument().get();
		return super.getContent();
	}
}
