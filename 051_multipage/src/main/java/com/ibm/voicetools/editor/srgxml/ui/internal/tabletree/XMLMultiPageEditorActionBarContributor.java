package com.ibm.voicetools.editor.srgxml.ui.internal.tabletree;

import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditor;
import com.ibm.voicetools.editor.multipage.exceptions.DynamicMultipageEditorException;
import com.ibm.voicetools.editor.multipage.extensions.DynamicMultipageEditorActionBarContributor;

import java.util.List;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorActionBuilder;

/**
 * Contributor of a dynamic multipage XML editor: the page contributors of its pages, and the
 * actions that extensions declare for the editor id it is made with. The source page's contributor
 * is kept in sourceViewerActionContributor, which that page's site hands to its text editor.
 */
public class XMLMultiPageEditorActionBarContributor extends DynamicMultipageEditorActionBarContributor {

	public IEditorActionBarContributor sourceViewerActionContributor;

	public XMLMultiPageEditorActionBarContributor(String editorId) {
		super();
		if (extendedContributor != null)
			extendedContributor.dispose();
		extendedContributor = new ExtendedEditorActionBuilder().readActionExtensions(editorId);
	}

	protected void loadContributors(IActionBars bars) throws DynamicMultipageEditorException {
		super.loadContributors(bars);
		if (!contributorsLoaded)
			return;
		List editors = ((IDynamicMultipageEditor) multiPageEditor).getEditorSynchronizer().getEditors();
		for (int i = 0; i < editors.size() && i < listContributors.size(); i++)
			if (editors.get(i) instanceof StructuredTextEditor)
				sourceViewerActionContributor = (IEditorActionBarContributor) listContributors.get(i);
	}
}
