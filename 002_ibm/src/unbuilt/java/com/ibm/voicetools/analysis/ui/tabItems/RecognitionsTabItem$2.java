/*
 * Refreshes the recognitions view's grammar detail each time the widget this listener is attached
 * to reports a selection.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RecognitionsGrammarSelectionListener extends SelectionAdapter
{
	final RecognitionsTabItem recognitionsTabItem;

	RecognitionsGrammarSelectionListener(RecognitionsTabItem object)
	{
		recognitionsTabItem = object;
	}

	public void widgetSelected(SelectionEvent e)
	{
		recognitionsTabItem.updateGrammarDetail();	
	}
}
