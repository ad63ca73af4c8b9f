package com.ibm.voicetools.customcomponents.treepropertypages;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

/**
 * The property dialog of tree property pages: it always opens on the first page of the tree, so
 * the pages are gone through in their order.
 */
public class SequencePropertyDialog extends PropertyDialog {

	public SequencePropertyDialog(Shell parentShell, PreferenceManager manager, ISelection selection) {
		super(parentShell, manager, selection);
	}

	protected String getSelectedNodePreference() {
		return null;
	}
}
