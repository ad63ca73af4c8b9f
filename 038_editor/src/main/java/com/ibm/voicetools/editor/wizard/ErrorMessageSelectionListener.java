/*
 * Asks the grammar file page to recompute its error message on every selection change, without
 * looking at the event itself.
 */
package com.ibm.voicetools.editor.wizard;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class ErrorMessageSelectionListener implements ISelectionChangedListener {
    private final NewFileWizard.SelectGrammarFilePage page;
    
    ErrorMessageSelectionListener(NewFileWizard.SelectGrammarFilePage page) {
        this.page = page;
    }    
    
    public void selectionChanged(SelectionChangedEvent event) {
        page.updateErrorMessage();
    }
}
