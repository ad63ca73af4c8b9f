package com.ibm.voicetools.editor.multipage.srgxml;

import com.ibm.voicetools.editor.multipage.extensions.DynamicMultiPageXMLEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.part.PageBookView;

public class SRGXMLMultiPageEditorPart extends DynamicMultiPageXMLEditor {

	public String getTargetID() {
		return TARGET_EDITOR_MANAGER_ID;
	}

	public static final String TARGET_EDITOR_MANAGER_ID = "com.ibm.voicetools.editor.multipage.srgxml.SRGXMLMultiPageEditorPart";

	protected String[] getSaveFormats() {
		String[] SUPPORTED_FORMATS_8 = { "SRGXML", "XML", "TEXT", "ABNF","BINARY"};
		return SUPPORTED_FORMATS_8;
	}
	
	/*
	 * Creates the pages of this multi-page editor.
	 */
	protected void createPages() {
	
		super.createPages();
		// These indices assume super.createPages added the graphics page at 0 and the source
		// editor at 1; getEditor(1) below depends on this order.
		setPageText(0, "Graphics");
		setPageText(1, "SRGXML");
	}

	// Notifies every page book view of the active part; the unknown words
	// view is given the source editor page instead of the active editor
	protected void refreshPageWorkbenchPartListeners() {

		IViewReference[] views = getEditorSite().getPage().getViewReferences();
		PageBookView wordsView = null;
		Class viewClass = null;
		IEditorPart xmlEditor = getEditor(1);
		for (int i = 0; i < views.length; i++) {

			// Passing true restores views not yet created, so every open view is notified.
			IViewPart vp = views[i].getView(true);
			if (vp instanceof PageBookView) {
				// Matching by class name means this code needs no type from the unknown words
				// view.
				if (vp.getClass().getName().equals(
						"com.ibm.voicetools.ide.views.unknownwords.UnknownWords"))
					((PageBookView) vp).partActivated(xmlEditor);
				else
					((PageBookView) vp).partActivated(getActiveEditor());
			}
		}
	}

	// The unknown words page is provided by the source editor page
	public Object getAdapter(Class adapter) {
		if (adapter.getName().equals(
				"com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage"))
			return getEditor(1).getAdapter(adapter);
		else
			return super.getAdapter(adapter);
	}
}
