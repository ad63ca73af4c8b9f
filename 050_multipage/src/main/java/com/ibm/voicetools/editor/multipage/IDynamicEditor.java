/*
 * Contract for a page editor hosted in a multi-page editor: it links to its host, names its page,
 * supplies a descriptor and saves in a requested format string such as the TEXT, XML or BINARY
 * constants.
 */
package com.ibm.voicetools.editor.multipage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.part.MultiPageEditorPart;

public interface IDynamicEditor
{
	public static final String FORMAT_TEXT = "TEXT";
	public static final String FORMAT_XML = "XML";
	public static final String FORMAT_BINARY = "BINARY";
	
	public String getDefaultSaveFormat();
	
	public void setMultiPageEditor(MultiPageEditorPart multiPageEditor);
	public MultiPageEditorPart getMultiPageEditor();
	public String getPageName();

	public boolean saveAsFormat(IProgressMonitor monitor, String format, boolean force);
	
	public IEditorDescriptor getEditorDescriptor();

}
