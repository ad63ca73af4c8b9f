/*
 * Multi-page XML editor for SRGXML grammars that supplies its manager ID and save formats, and
 * titles the pages the parent creates. On refresh it tells each page-book view that a part was
 * activated: the unknown-words view gets the workbench's active part, and other views get the
 * active nested editor. Unknown-words page adapters come from the nested editor at index 1.
 */
package com.ibm.voicetools.editor.multipage.srgxml;

import com.ibm.voicetools.editor.multipage.extensions.DynamicMultiPageXMLEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;

public class SRGXMLMultiPageEditorPart extends DynamicMultiPageXMLEditor {
	
	public static final String TARGET_EDITOR_MANAGER_ID = "com.ibm.voicetools.editor.multipage.srgxml.SRGXMLMultiPageEditorPart"; //$NON-NLS-1$

	public String getTargetID(){
		return TARGET_EDITOR_MANAGER_ID;
	}
	
	protected String[] getSaveFormats() {
		return new String[] { 
			"SRGXML", 
			"XML",
			"TEXT",
			"ABNF",
			"BINARY"};
	}

	
	protected void createPages() {
		super.createPages();
		// Titles are set only when exactly two pages exist, so any other count keeps the parent's
		// titles.
		if (getPageCount() == 2) {
			setPageText(0, "Graphics");
			setPageText(1, "SRGXML");
		}
	}
	protected void refreshPageWorkbenchPartListeners() {
		IViewReference[] viewReference = getEditorSite().getPage().getViewReferences();
		IViewPart view = null;
		
		IEditorPart activeEdit = getEditor(1);
		IWorkbenchPart activeWorldEdit = null;
		for (int i=0; i<viewReference.length; i++){
 			// Passing true restores views not yet created, so every open view reference is
 			// instantiated here.
 			view = viewReference[i].getView(true);
 			if (view instanceof PageBookView) {
 				if (view.getClass().getName().equals("com.ibm.voicetools.ide.views.unknownwords.UnknownWords")) { //$NON-NLS-1$
 					// the unknown words view follows the workbench's active part
 					activeWorldEdit = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
 					if (activeWorldEdit instanceof IEditorPart) {
 						activeEdit = (IEditorPart)activeWorldEdit;
 					}
 					((PageBookView)view).partActivated(activeWorldEdit);
 				} else {
 					((PageBookView)view).partActivated(getActiveEditor());
 				}
 			}
 		}
	}
	
	public Object getAdapter(Class adapter) {
		// The adapter is matched by class name rather than by class reference.
		if (adapter.getName().equals("com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage")) { //$NON-NLS-1$
			return (getEditor(1)).getAdapter(adapter);
		}
		return super.getAdapter(adapter);
	}

	


}
