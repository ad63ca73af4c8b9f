/*
 * Supplies the text for the grammars table, where column 0 shows a grammar's detail string and
 * column 1 its recognition count. The count is fetched on every request from the MRCP data access
 * object picked by the editor data's DAO id. A grammar with no session is counted across all
 * sessions, otherwise within its own session. Listener calls are ignored and no column has an
 * image.
 */
package com.ibm.voicetools.analysis.ui.tabItems.grammarsTab;

import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The labels to show for the grammars tree
 */
public class GrammarLabelProvider implements ITableLabelProvider {

	// master editor data controller
	private WTAEditorData editorData = null;

	/**
	 * Construct and setup the master editor data controller
	 * @param editorData - master data controller
	 */
	public GrammarLabelProvider(WTAEditorData editorData) {
		this.editorData = editorData;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(Object, String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof LightweightGrammar) {
			LightweightGrammar tempObj = (LightweightGrammar)element;
			if (columnIndex == 0) {
				return tempObj.getDetail();
			} else if (columnIndex == 1) {
				String session = tempObj.getSession();
				// A null session comes from the content provider's WTA branch, so the count spans
				// every session.
				if (session == null) {
					return String.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCountForGrammar(tempObj.getDetail()));
				} else {
					return String.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCountForGrammar(tempObj.getDetail(), session));
				}
			}
		}
		// Other element types and any column index other than 0 or 1 get an empty cell rather than
		// null.
		return "";
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}


}
