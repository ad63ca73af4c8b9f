/*
 * Contract for a multi-page editor whose active page can be set by part or by index, and which
 * exposes its synchronizer.
 */
package com.ibm.voicetools.editor.multipage;

import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IDynamicEditorSynchronizer;

import org.eclipse.ui.IEditorPart;

public interface IDynamicMultipageEditor
{
	void setActiveEditorPage(IEditorPart page);
	void setActiveEditorPage(int pageIndex);
	IEditorPart getActiveEditorPage();
	int getEditorIndex(IEditorPart page);

	IDynamicEditorSynchronizer getEditorSynchronizer();
}
