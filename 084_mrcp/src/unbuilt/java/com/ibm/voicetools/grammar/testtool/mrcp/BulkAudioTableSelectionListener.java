/*
 * Keeps the dialog's remove button enabled only while at least one row of the bulk audio table is
 * selected.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class BulkAudioTableSelectionListener extends SelectionAdapter {
	final TestWithSpeechDialog test;

	BulkAudioTableSelectionListener(TestWithSpeechDialog test) {
		this.test = test;
	}

	public void widgetSelected(SelectionEvent e)
		{
			if(test.bulkAudioTable.getSelectionCount() > 0)
		    {
		    	test.removeButton.setEnabled(true);
		    }
		    else
		    {
		    	// Zero selected rows, for example after deselecting all, disables it.
		    	test.removeButton.setEnabled(false);
		    }		
		}
	}
