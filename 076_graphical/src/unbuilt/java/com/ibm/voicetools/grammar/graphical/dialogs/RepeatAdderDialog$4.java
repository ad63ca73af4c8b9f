/*
 * Reacts to a selection by enabling both bounds of a range: two text boxes that the listener
 * stores. Unlike the other listeners, it keeps no button of its own. Instead it reads the dialog's
 * repeatNToNButton field and passes that to disableOtherButtons. It then enables both boxes and
 * passes the pair to the two-argument form of disableOtherTextBoxes.
 */
package com.ibm.voicetools.grammar.graphical.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class RepeatAdderDialog$4 extends SelectionAdapter {
      private final Text textBoxNToN_1;
      private final Text textBoxNToN_2;
        private final RepeatAdderDialog repeatAdderDialog;
      RepeatAdderDialog$4(RepeatAdderDialog repeatadderdialog, Text text, Text secondText) {
        super();
        repeatAdderDialog = repeatadderdialog;
        textBoxNToN_1 = text;
        textBoxNToN_2 = secondText;
      }

        public void widgetDefaultSelected(SelectionEvent selectionevent)
        {
        }

        /**
         * Both range fields are enabled together, so the two bounds stay editable as a pair.
         */
        public void widgetSelected(SelectionEvent event)
        {
            // check other buttons
            repeatAdderDialog.disableOtherButtons(repeatAdderDialog.repeatNToNButton);
            textBoxNToN_1.setEnabled(true);
            textBoxNToN_2.setEnabled(true);
            // disable other textboxes
            repeatAdderDialog.disableOtherTextBoxes(textBoxNToN_1, textBoxNToN_2);
        }
    }
