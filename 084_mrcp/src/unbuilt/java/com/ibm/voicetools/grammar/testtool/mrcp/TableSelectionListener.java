/*
 * Sets the dialog's enable and disable buttons from the selected table rows: disable turns on if
 * any selected row's second column shows the enabled label, and enable turns on if any row shows
 * anything else.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

final class TableSelectionListener extends SelectionAdapter {
	final TestWithSpeechDialog test;

	TableSelectionListener(TestWithSpeechDialog test) {
		this.test = test;
	}

	public void widgetSelected(SelectionEvent e){
				Table table = (Table) e.widget;
				// Both buttons start off, so an empty selection leaves both disabled and a mixed
				// selection turns both on.
				test.disableButton.setEnabled(false);
				test.enableButton.setEnabled(false);	    	
				TableItem [] selectedItems =table.getSelection();
				for (int i=0; i < selectedItems.length; i++){
					if(selectedItems[i].getText(1).equalsIgnoreCase(
							MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled"))){
						test.disableButton.setEnabled(true);				
					    }
					else{
						test.enableButton.setEnabled(true);
					    }
				}		
			}
	}
