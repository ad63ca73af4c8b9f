/*
 * Refreshes the recognitions view on selection by updating the outline, the session highlight and
 * the grammar table, in that order and at once.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RecognitionsSelectionListener extends SelectionAdapter
{
	final RecognitionsTabItem recognitionsTabItem;

	RecognitionsSelectionListener(RecognitionsTabItem object)
	{
		recognitionsTabItem = object;
	}

	public void widgetSelected(SelectionEvent e)
	{
		try
		{
			// Update outline, highlight the selected session
			// and update the grammar table
            recognitionsTabItem.updateOutline();
			recognitionsTabItem.highlightSession();
			// An exception in any step is printed and swallowed, which skips the steps after it.
			recognitionsTabItem.updateGrammarTable();
		} catch (Exception ex) { ex.printStackTrace(); }	
	}
}
