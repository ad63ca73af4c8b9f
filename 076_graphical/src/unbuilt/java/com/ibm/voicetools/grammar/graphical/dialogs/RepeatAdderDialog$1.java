/*
 * Passes its radio button to the owning dialog's disableOtherButtons whenever that button is
 * selected.
 */
package com.ibm.voicetools.grammar.graphical.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RepeatAdderDialog$1 extends SelectionAdapter {
      private final Button optionalElementRadio;
      private final RepeatAdderDialog repeatAdderDialog;
  /**
   * Both references are final and set only here, so the listener always reports the same button to
   * the same dialog.
   */
  RepeatAdderDialog$1(RepeatAdderDialog repeatadderdialog, Button button) {
    super();
    repeatAdderDialog = repeatadderdialog;
    optionalElementRadio = button;
  }

        public void widgetSelected(SelectionEvent event)
        {
            // Check other radio buttons
            repeatAdderDialog.disableOtherButtons(optionalElementRadio);
        }
    }
