/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.swt.widgets.Control;

/** A page of a multi-page editor that shows the model another way than as text. */
public interface IDesignViewer {
	Control getControl();

	void setModel(StructuredModel model);

	String getTitle();

	void saveOccurred();

	void saveAsOccurred();

	void setViewerSelectionManager(ViewerSelectionManager manager);
}
