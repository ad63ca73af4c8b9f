/*
 * Sends each push-button click to the view's buttonPressed, using the Integer id stored in the
 * clicked button's data, unless the view is marked disposed.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

//Listener for all the buttons
class ButtonSelectionListener extends SelectionAdapter {
    private final MRCPGrammarToolView view;
    
    ButtonSelectionListener(MRCPGrammarToolView view) {
        super();
        this.view = view;
    }
    public void widgetSelected(SelectionEvent e) {
        if (!this.view.viewDisposed) {
            Widget widget = e.widget;
            // A button whose data is not an Integer id would fail this cast.
            this.view.buttonPressed(((Integer) widget.getData()).intValue());
        }
    }
}
