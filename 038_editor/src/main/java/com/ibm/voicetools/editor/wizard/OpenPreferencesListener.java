/*
 * Opens the preferences through the grammar file page whenever the widget is selected; only
 * widgetSelected is overridden.
 */
package com.ibm.voicetools.editor.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenPreferencesListener extends SelectionAdapter {
    private final NewFileWizard.SelectGrammarFilePage page;
    
    OpenPreferencesListener(NewFileWizard.SelectGrammarFilePage page) {
        this.page = page;
    }
    
    public void widgetSelected(SelectionEvent e) {
        page.openPreferences();
    }
}
