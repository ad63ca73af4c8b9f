/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.extension;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/** An editor that can ask whether its input may be changed. */
public interface IExtendedSimpleEditor {
	IEditorPart getEditorPart();

	IStatus validateEdit(Shell context);
}
