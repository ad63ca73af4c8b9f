/*
 * Reacts to selection of the repeatExactlyRadio button with three steps in order. It passes the
 * button to the dialog's disableOtherButtons, enables its own text box, and then passes that box
 * to disableOtherTextBoxes. Only this listener enables the box; the dialog receives it as an
 * argument.
 */
package com.ibm.voicetools.grammar.graphical.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

class RepeatAdderDialog$2 extends SelectionAdapter {
      private final Button repeatExactlyRadio;
      private final Text textBoxExactly;
      private final RepeatAdderDialog repeatAdderDialog;
      RepeatAdderDialog$2(RepeatAdderDialog repeatadderdialog, Button button, Text text) {
        super();
        repeatAdderDialog = repeatadderdialog;
        repeatExactlyRadio = button;
        textBoxExactly = text;
      }

        /**
         * Default selection is left empty on purpose, so only a plain selection changes the
         * buttons and fields.
         */
        public void widgetDefaultSelected(SelectionEvent selectionevent)
        {
        }

        public void widgetSelected(SelectionEvent event)
        {
            // check other buttons
            repeatAdderDialog.disableOtherButtons(repeatExactlyRadio);
            // The box is enabled here before the dialog call and is then handed to that call as
            // the one to exclude.
            textBoxExactly.setEnabled(true);
            // disable other textboxes
            repeatAdderDialog.disableOtherTextBoxes(textBoxExactly);
        }
    }
