package com.ibm.voicetools.analysis.ui.tabItems.grammarsTab;

import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;

import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Used with a tree that lists only the unique grammars for a session or all sessions
 */
public class GrammarContentProvider implements ITreeContentProvider {

	// Current session or this is a wta file
	private String session = null;

	// Master editorData, instance data.  this is the data controller
	private WTAEditorData editorData = null;

	/**
	 * Construct and setup instance variables
	 * @param editorData - master data controller
	 */
	public GrammarContentProvider(WTAEditorData editorData) {
		this.editorData = editorData;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) {
		// Only String elements report children.
		if (element instanceof String) 
			return true;
		else 
			return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Get all the unique grammars
		Vector list = new Vector();
		// An empty input string takes the whole-file path: grammars are listed across all sessions
		// and each one gets a null session.
		if (inputElement.equals("")) {	// WTA
			String[] strArray = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getUniqueGrammarDetails();
			for (int i = 0; i<strArray.length; i++) {
				list.add(new LightweightGrammar(strArray[i],null));
			}
		} else {
			// Any other input must be a String holding the session name, or the cast throws
			// ClassCastException.
			String session = (String)inputElement;
			String[] strArray = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getUniqueGrammarDetailsForSession(session);
			for (int i = 0; i<strArray.length; i++) {
				// Each grammar carries the session last stored by inputChanged, and the label
				// provider uses that value to pick a per-session count.
				list.add(new LightweightGrammar(strArray[i], this.session));
			}
		}
		// When the DAO returns no grammars, this is an empty array, never null.
		return (LightweightGrammar[])list.toArray(new LightweightGrammar[0]);
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null new input keeps the previous session rather than clearing it.
		if (newInput != null) {
			session = (String)newInput;
		}
	}

}
