/*
 * Serves as both content and label provider for a JFace list viewer: getElements turns a
 * ToolsUnknownWordsContent input into its entry array, and getText renders each
 * ToolsUnknownWordEntry as its word. The listener, disposal and input-change hooks do nothing, so
 * it holds no state.
 */
package com.ibm.voicetools.ide.views.unknownwords;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * Content and label provider for unknown words view
 */
public class ToolsUnknownWordsContentAndLabelProvider
	implements ILabelProvider, IStructuredContentProvider {
	/**
	 * Constructor
	 */
	public ToolsUnknownWordsContentAndLabelProvider() {
		super();
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {

	}

	public boolean isLabelProperty(Object element, String property) {
		// Labels depend on no property, so no property change ever forces a relabel.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public Object[] getElements(Object element) {
		ToolsUnknownWordsContent content = null;
		if (element instanceof ToolsUnknownWordsContent)
			content = (ToolsUnknownWordsContent) element;
		if (content != null)
			return content.toArray();
		// Any other input, including null, yields null rather than an empty array.
		return null;
	}

	/*
	 * Returns null; the viewer using this Provider does not have images.
	 */
	public Image getImage(Object element) {
		return null;
	}
	
	public String getText(Object element) {
		if (element instanceof ToolsUnknownWordEntry) {
			ToolsUnknownWordEntry unknownWordEntry =
				(ToolsUnknownWordEntry) element;
			// An entry with several items is flagged, e.g. word "foo" shows as "foo *".
			if (unknownWordEntry.hasMultipleItems()) {
				return new StringBuffer().append(unknownWordEntry.getUnknownWord() ) .append(" *").toString(); //$NON-NLS-2$ //$NON-NLS-1$

			} else {
				return unknownWordEntry.getUnknownWord();
			}
		}
		// Elements that are not entries get a null label.
		return null;

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { 	}

}
