/*
 * Recomputes the dialog's Enable and Disable buttons on each selection change in the rule table.
 * Both start off, then each selected row whose state column matches the enabled string turns
 * Disable on and any other row turns Enable on.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

class RuleTableSelectionListener extends SelectionAdapter {
      RuleTableSelectionListener(TestWithSpeechDialog dialog) {
	this.dialog = dialog;
}

private final TestWithSpeechDialog dialog;

      public void widgetSelected(SelectionEvent event) {
         int index = 0;
         dialog.disableButton.setEnabled(false);
         dialog.enableButton.setEnabled(false);
         TableItem[] selection = ((Table)event.widget).getSelection();
         for(int loop = 0; loop < selection.length; loop++) {
            // Column 1 holds the localized state text, compared ignoring case, so a selection
            // mixing enabled and disabled rules leaves both buttons on.
            if(selection[loop].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled"))) {
               dialog.disableButton.setEnabled(true);
            } else {
               dialog.enableButton.setEnabled(true);
            }
         }
      }
   }
