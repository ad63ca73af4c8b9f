/*
 * Limits result rows to the grammar tests selected in a summary table: the constructor collects
 * the selected test IDs once, and select keeps an audio row only when its test ID is in that list.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ResultsFilter extends ViewerFilter {

	ArrayList testIDs = null;
	
	public ResultsFilter(TableItem[] selectedSummaries) {
		super();
		testIDs = getTestIDs(selectedSummaries);
	}

	private ArrayList getTestIDs(TableItem[] selectedSummaries)
	{
		ArrayList selectedTestIDs = null;
		if (selectedSummaries != null)
		{
			int numSelectedSummaries = selectedSummaries.length;
			selectedTestIDs = new ArrayList();
	
			for (int i = 0; i < numSelectedSummaries; i++)
			{
				// Items whose data is not a GrammarTestSummary are skipped, so a selection without
				// summaries yields an empty list.
				if (selectedSummaries[i].getData() instanceof TestDetailsTabItem.GrammarTestSummary)
				{
					TestDetailsTabItem.GrammarTestSummary gts = (TestDetailsTabItem.GrammarTestSummary)(selectedSummaries[i].getData());			
					selectedTestIDs.add(new String(gts.getTestID()));
				}
			}
		}
		
		return selectedTestIDs;
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if ((element instanceof DetailsSource))
		{
			return select(viewer, parentElement, ((DetailsSource)element).getAudioNode());
		}
		else
		{		
			// get ID (of selected element)		
			Node audioNode = (Node)element;
			Node parent = audioNode.getParentNode();
			// The test ID is read from the element two levels above the audio node.
			Node grandParent = parent.getParentNode();
			String testID = ((Element)grandParent).getAttribute("id");
			
			if (testIDs != null &&
				testIDs.size() > 0)
			{	
				for (int i = 0; i < testIDs.size(); i++)
				{
					if (testID.equals(testIDs.get(i)))
					{
						return true;
					}
				}
				return false;
			}
		}
		// Reached when the ID list is null or empty, so having no usable selection shows every
		// row.
		return true;
	}

}
