/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

/** Makes the design page of a multi-page editor. */
public interface IDesignViewerFactory {
	IDesignViewer createDesignViewer(IEditorPart editor, Composite parent);

	String getTitle();
}
