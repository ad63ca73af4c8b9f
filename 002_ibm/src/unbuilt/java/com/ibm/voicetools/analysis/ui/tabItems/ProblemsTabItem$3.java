/*
 * Shows the first column of the selected grammar row in the detail pane. Inline XML is
 * pretty-printed, and for http URLs the URL itself is shown while a queued task fetches the
 * content.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.utilities.xml.TidyXML;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class ProblemsGrammarSelectionListener extends SelectionAdapter
{
	final ProblemsTabItem problemsTabItem;
	private final StyledText grammarDetail;

	ProblemsGrammarSelectionListener(ProblemsTabItem object, StyledText styledText)
	{
		problemsTabItem = object;
		grammarDetail = styledText;
	}

	public void widgetSelected(SelectionEvent e)
	{
		TableItem[] selection = problemsTabItem.grammarTable.getSelection();
		
		// When no row is selected, the detail pane is left unchanged.
		if (selection.length < 1)
			return;
			
		// Redraw is turned off around the text change and turned back on below.
		grammarDetail.setRedraw(false);
		String detail = selection[0].getText(0); 		
		if (detail.startsWith("<?xml"))
			detail = TidyXML.tidy(detail);
		else if (detail.startsWith ("http://")) 
		{
			// attempt to fetch
			Runnable fetchGrammar = new ProblemsGrammarDetailLoader(this,detail,
				grammarDetail);
			// The fetch runs after this handler, so the setText below shows the URL until the
			// loader replaces it.
			problemsTabItem.container.getDisplay().asyncExec(fetchGrammar); 
		}
		grammarDetail.setText(detail);
		grammarDetail.setRedraw(true);
	}
}
