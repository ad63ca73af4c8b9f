/*
 * Handles a selection in the problems view: the outline and session highlight update at once,
 * while the grammar table refresh is queued to run later on the UI thread.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

final class ProblemsSelectionListener extends SelectionAdapter
{
	final ProblemsTabItem problemsTabItem;

	ProblemsSelectionListener(ProblemsTabItem object)
	{
		problemsTabItem = object;
	}

	public void widgetSelected(SelectionEvent e)
	{
        problemsTabItem.updateOutline();
		problemsTabItem.highlightSession();
		
		Runnable r = new ProblemsGrammarTableRefresher(this);
		Display display = Display.getCurrent(); 
		// asyncExec runs the refresher after this handler returns, so the grammar table updates
		// after the outline and highlight.
		display.asyncExec(r);		
	}
}
