/*
 * Passes every element, so adding this filter leaves a viewer's contents unchanged.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ResultsMatchFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}

}
