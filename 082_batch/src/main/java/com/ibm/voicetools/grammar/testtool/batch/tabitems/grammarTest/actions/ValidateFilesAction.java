/*
 * Resets every current grammar item of the grammar test tab and refreshes the table viewer so the
 * rows show their reset state; with no items it shows an error message instead.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems.grammarTest.actions;

import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.GrammarTestTabItem;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.grammarTest.GrammarItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Action associated with the validateFiles button.  When this action is
 * performed, all current grammar items are reset and the grammar table
 * is refreshed.
 * 
 *
 */
public class ValidateFilesAction extends Action {

	GrammarTestTabItem tabItem = null;
	TableViewer grammarTableCheckBoxViewer = null;

	public ValidateFilesAction(GrammarTestTabItem tabItem) {
		this.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.validate")); //$NON-NLS-1$
		this.tabItem = tabItem;
		// The viewer is looked up only when a tab is given; run dereferences both, so the action
		// needs a non-null tab.
		if (this.tabItem != null)
			grammarTableCheckBoxViewer = tabItem.getGrammarTableViewer();
	}

	public void run() {
		IStructuredSelection selection 
			= (IStructuredSelection) grammarTableCheckBoxViewer.getSelection();
		GrammarItem[] items = tabItem.getAllCurrentGrammarItems();
		// Items come from the tab, not from the table selection, so every item is reset regardless
		// of what is selected.
		if (items.length > 0) {
			for (int i=0; i<items.length; i++) {
				items[i].reset();
			}
      grammarTableCheckBoxViewer.refresh();
		} else {
			String mess = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.moreThanOneRuleSelected"); //$NON-NLS-1$
			tabItem.showErrorMessage(mess);
		}
	}
}
