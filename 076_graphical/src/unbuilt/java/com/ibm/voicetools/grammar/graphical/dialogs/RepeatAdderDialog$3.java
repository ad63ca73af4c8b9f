/*
 * Reacts to selection of the repeatOrMoreRadio button in the same order as the other radio
 * listeners. It passes the button to disableOtherButtons, enables textBoxNorMore, and then passes
 * that box to disableOtherTextBoxes. The dialog methods receive the chosen controls only as
 * arguments, and this listener does the enabling itself.
 */
package com.ibm.voicetools.grammar.graphical.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

class RepeatAdderDialog$3 extends SelectionAdapter {
      private final Button repeatOrMoreRadio;
      private final Text textBoxNorMore;
      private final RepeatAdderDialog repeatAdderDialog;
      RepeatAdderDialog$3(RepeatAdderDialog repeatadderdialog, Button button, Text text) {
        super();
        repeatAdderDialog = repeatadderdialog;
        repeatOrMoreRadio = button;
        textBoxNorMore = text;
      }

        /**
         * An empty default-selection handler keeps default selection from changing the dialog's
         * state.
         */
        public void widgetDefaultSelected(SelectionEvent selectionevent)
        {
        }

        public void widgetSelected(SelectionEvent event)
        {
            // check other buttons
            repeatAdderDialog.disableOtherButtons(repeatOrMoreRadio);
            // The option's count field becomes editable only once its radio button is picked.
            textBoxNorMore.setEnabled(true);
            // disable other textboxes
            repeatAdderDialog.disableOtherTextBoxes(textBoxNorMore);
        }
    }
