/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/** Outline page of a structured editor. */
public class StructuredTextEditorContentOutlinePage extends ContentOutlinePage {
	private StructuredModel model;
	private Object textEditor;
	private ViewerSelectionManager viewerSelectionManager;

	public void setModel(StructuredModel model) {
		this.model = model;
	}

	public void setTextEditor(Object textEditor) {
		this.textEditor = textEditor;
	}

	public void setViewerSelectionManager(ViewerSelectionManager manager) {
		this.viewerSelectionManager = manager;
	}

	public void update() {
		if (getTreeViewer() != null)
			getTreeViewer().refresh();
	}
}
