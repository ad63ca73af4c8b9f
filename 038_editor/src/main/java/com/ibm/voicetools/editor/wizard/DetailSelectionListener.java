/*
 * Selection listener that passes the first element of a structured selection, or null for any
 * other selection, to the grammar file page's detail text.
 */
package com.ibm.voicetools.editor.wizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class DetailSelectionListener implements ISelectionChangedListener {
	private final NewFileWizard.SelectGrammarFilePage page;

	DetailSelectionListener(NewFileWizard.SelectGrammarFilePage page) {
		super();
		this.page = page;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		Object element = null;
		ISelection selection = event.getSelection();
		// An empty structured selection also yields null, so setDetailText is called on every
		// change, with null when nothing is selected.
		if (selection instanceof IStructuredSelection)
			element = ((IStructuredSelection) selection).getFirstElement();
		page.setDetailText(element);
	}
}
