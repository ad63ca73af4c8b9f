/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Source editor of a structured model: Eclipse's text editor; the model is the one its document
 * provider gives for the input.
 */
public class StructuredTextEditor extends TextEditor implements org.eclipse.jface.text.IDocumentListener {
	private StructuredModel model;
	private IEditorPart editorPart;
	private boolean manageResourceChanges;

	public StructuredTextEditor() {
		super();
	}

	public StructuredModel getModel() {
		if (model == null && getDocumentProvider() instanceof FileModelProvider && getEditorInput() instanceof IFileEditorInput)
			model = ((FileModelProvider) getDocumentProvider()).getModel((IFileEditorInput) getEditorInput());
		return model;
	}

	public void setModel(StructuredModel model) {
		this.model = model;
	}

	public void setModel(IFileEditorInput input) {
		setInput(input);
	}

	public StructuredTextViewer getTextViewer() {
		return (StructuredTextViewer) getSourceViewer();
	}

	public IDocument getDocument() {
		return getDocumentProvider() == null ? null : getDocumentProvider().getDocument(getEditorInput());
	}

	public Document getDOMDocument() {
		StructuredModel m = getModel();
		return m instanceof XMLModel ? ((XMLModel) m).getDocument() : null;
	}

	public ViewerSelectionManager getViewerSelectionManager() {
		return getTextViewer() == null ? null : getTextViewer().getViewerSelectionManager();
	}

	public int getCaretPosition() {
		return getTextViewer() == null ? 0 : getTextViewer().getTextWidget().getCaretOffset();
	}

	public Node getCaretNode() {
		StructuredModel m = getModel();
		return m == null ? null : (Node) m.getNode(getCaretPosition());
	}

	public List getSelectedNodes() {
		ViewerSelectionManager manager = getViewerSelectionManager();
		return manager == null ? Collections.EMPTY_LIST : manager.getSelectedNodes();
	}

	public void setEditorPart(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}

	public IEditorPart getEditorPart() {
		return editorPart == null ? this : editorPart;
	}

	public void setManageResourceChanges(boolean manage) {
		this.manageResourceChanges = manage;
	}

	public void setSourceViewerConfiguration() {
		setSourceViewerConfiguration(new StructuredTextViewerConfiguration());
	}

	/**
	 * Does nothing in this stub, unlike the host editor, which updates its line number ruler.
	 */
	public void updateLineNumbers() {
	}

	/** Shows the model's current text again. */
	protected void update() {
		if (getTextViewer() != null)
			getTextViewer().refresh();
	}

	/**
	 * Always OK in this stub, so a read-only or locked input is never refused here, unlike the
	 * host editor, which asks the workspace whether the input may be edited.
	 */
	public IStatus validateEdit(Shell context) {
		return Status.OK_STATUS;
	}

	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	protected void safelySanityCheckState(org.eclipse.ui.IEditorInput input) {
		super.safelySanityCheckState(input);
	}

	protected void updateModelDependentActions() {
	}

	public org.eclipse.swt.graphics.Point getSelectionRange() {
		return getTextViewer() == null ? new org.eclipse.swt.graphics.Point(0, 0) : getTextViewer().getSelectedRange();
	}

	public void documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent event) {
	}

	public void documentChanged(org.eclipse.jface.text.DocumentEvent event) {
	}
}
