package com.ibm.voicetools.ide.views.unknownwords;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * The Unknown Words Content and Label provider for the unknown words list viewer.
 * This information in this provider is used by the list viewer object.
 */
public class ToolsUnknownWordsContentAndLabelProvider implements ILabelProvider, IStructuredContentProvider {
	
	/**
	 * Constructs a new content and label provider for the unknown words list viewer.
	 */
	public ToolsUnknownWordsContentAndLabelProvider() {
		super();
	}

	/**
	 * Disposes of all resources associated with this provider, prior to
	 * being replaced, to avoid resource leaks.
	 */
	public void dispose() {
		// nothing to dispose
	}

	/**
	 * Returns the list of elements to be displayed in the list viewer, given the
	 * argument that is input to the viewer.
	 * 
	 * @param inputElement Object
	 * @return Object[]
	 */
	public Object[] getElements(Object inputElement) {
		ToolsUnknownWordsContent content = null;
		if (inputElement instanceof ToolsUnknownWordsContent) {
			content = (ToolsUnknownWordsContent) inputElement;
		}
		// Any input that is not a ToolsUnknownWordsContent, including null, gives null rather than
		// an empty array.
		return (null != content) ? content.toArray() : null;
	}

	/**
	 *  Returns the image for the label of the given element. 
	 *  
	 * @param element Object
	 * @return Image
	 */
	public Image getImage(Object element) {
		// No element ever gets an image; the list shows text only.
		return null;
	}

	/**
	 * Returns the text for the label of the given element.
	 * 
	 * @param element Object
	 * @return String
	 */
	public String getText(Object element) {
		String text = null;
		if (element instanceof ToolsUnknownWordEntry) {
			ToolsUnknownWordEntry entry = (ToolsUnknownWordEntry) element;
			// An entry that holds more than one item gets " *" appended, so a word "foo" shows as
			// "foo *". A single-item entry shows the bare word.
			text = (entry.hasMultipleItems() ? entry.getUnknownWord() + " *" : entry.getUnknownWord() ); 
		}
		// Elements that are not ToolsUnknownWordEntry get a null label.
		return text;
	}

	/**
	 * Notifies this content provider that the given viewer's input
	 * has been switched to a different element. 
	 * 
	 * @param viewer Viewer
	 * @param oldInput Object
	 * @param newInput Object
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Returns whether changes to the given property of the given element 
	 * would affect the label for that element.
	 * 
	 * @param element Object
	 * @param property String
	 * @return boolean
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever triggers a relabel, so labels only change when the viewer is
		// refreshed.
		return false;
	}

	/**
	 * Adds to this label provider a listener, which will be notified when 
	 * the decorator changes in such a way that labels need to be updated.
	 * 
	 * @param listener ILabelProviderListener
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * Removes from this label provider the given decorator listener.
	 * 
	 * @param listener ILabelProviderListener
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

}
