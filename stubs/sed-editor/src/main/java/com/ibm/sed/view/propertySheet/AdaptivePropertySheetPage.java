/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.propertySheet;

import com.ibm.sed.editor.ViewerSelectionManager;
import com.ibm.sed.model.StructuredModel;

/** The properties view page of a structured editor. */
public class AdaptivePropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage {
	private StructuredModel model;
	private ViewerSelectionManager selectionManager;
	private Object textEditor;

	public AdaptivePropertySheetPage(StructuredModel model) {
		this.model = model;
	}

	public void setModel(StructuredModel model) {
		this.model = model;
	}

	public void setViewerSelectionManager(ViewerSelectionManager manager) {
		this.selectionManager = manager;
	}

	public void setTextEditor(Object textEditor) {
		this.textEditor = textEditor;
	}
}
