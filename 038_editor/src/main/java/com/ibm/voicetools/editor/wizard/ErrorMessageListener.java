/*
 * Selection listener that makes the grammar file page recompute its error message on every
 * selection change, without reading the event.
 */
package com.ibm.voicetools.editor.wizard;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class ErrorMessageListener implements ISelectionChangedListener {
	private final NewFileWizard.SelectGrammarFilePage page;

	ErrorMessageListener(NewFileWizard.SelectGrammarFilePage page) {
		super();
		this.page = page;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		page.updateErrorMessage();
	}
}
