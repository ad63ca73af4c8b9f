/*
 * Forwards the first element of a viewer's structured selection to the grammar file page, which
 * updates its detail text for that element.
 */
package com.ibm.voicetools.editor.wizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class DetailTextSelectionListener implements ISelectionChangedListener {
    private final NewFileWizard.SelectGrammarFilePage page;
    
    DetailTextSelectionListener(NewFileWizard.SelectGrammarFilePage page) {
        this.page = page;
    }
    
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // Stays null for a selection that is not structured, and getFirstElement also yields null
        // when the structured selection is empty, so the page must accept null.
        Object selectedElement = null;
        if (selection instanceof IStructuredSelection) {
            selectedElement = ((IStructuredSelection)selection).getFirstElement();
        }
        page.setDetailText(selectedElement);
    }
}
