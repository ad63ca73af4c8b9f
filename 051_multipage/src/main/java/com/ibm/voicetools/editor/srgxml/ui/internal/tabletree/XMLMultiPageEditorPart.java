package com.ibm.voicetools.editor.srgxml.ui.internal.tabletree;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * Base of the toolkit's multipage XML editors. Here the pages are one source page, the structured
 * text editor that createTextEditor makes; subclasses make other pages in createPages. The source
 * page serves the text editor adapters (ITextEditor, outline, markers, Unknown Words), saves the
 * file, and hands its new input to this part after Save As.
 */
public class XMLMultiPageEditorPart extends MultiPageEditorPart implements IPropertyListener {

	protected void createPages() {
		try {
			StructuredTextEditor editor = createTextEditor();
			setPageText(addPage(editor, getEditorInput()), "Source"); //$NON-NLS-1$
			editor.addPropertyListener(this);
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), null, null, e.getStatus());
		}
	}

	protected StructuredTextEditor createTextEditor() {
		return new StructuredTextEditor();
	}

	/** The first page that is a structured text editor, or null. */
	private StructuredTextEditor sourcePage() {
		for (int i = 0; i < getPageCount(); i++)
			if (getEditor(i) instanceof StructuredTextEditor)
				return (StructuredTextEditor) getEditor(i);
		return null;
	}

	public void propertyChanged(Object source, int property) {
		if (property == IEditorPart.PROP_INPUT && source instanceof IEditorPart
				&& ((IEditorPart) source).getEditorInput() != getEditorInput())
			setInput(((IEditorPart) source).getEditorInput());
	}

	protected void setInput(IEditorInput input) {
		super.setInput(input);
		setPartName(input.getName());
	}

	public void doSave(IProgressMonitor monitor) {
		sourcePage().doSave(monitor);
	}

	public void doSaveAs() {
		sourcePage().doSaveAs();
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public Object getAdapter(Class type) {
		StructuredTextEditor editor = sourcePage();
		if (editor != null) {
			if (ITextEditor.class.isAssignableFrom(type) && type.isInstance(editor))
				return editor;
			Object adapter = editor.getAdapter(type);
			if (adapter != null)
				return adapter;
		}
		return super.getAdapter(type);
	}
}
