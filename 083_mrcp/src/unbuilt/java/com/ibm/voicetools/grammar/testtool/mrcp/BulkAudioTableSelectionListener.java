/*
 * Keeps the dialog's remove button enabled exactly while one or more rows of the bulk audio table
 * are selected, by rereading the table's selection count on every selection event.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BulkAudioTableSelectionListener extends SelectionAdapter {
     BulkAudioTableSelectionListener(TestWithSpeechDialog dialog) {
	this.dialog = dialog;
}

private final TestWithSpeechDialog dialog;

     public void widgetSelected(SelectionEvent event) {
        int index = 0;
        if (dialog.bulkAudioTable.getSelectionCount() > 0) {
           dialog.removeButton.setEnabled(true);
        } else {
       	   dialog.removeButton.setEnabled(false);
        }
     }
   }
