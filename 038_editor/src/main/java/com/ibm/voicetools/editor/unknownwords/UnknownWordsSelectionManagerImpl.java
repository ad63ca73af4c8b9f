package com.ibm.voicetools.editor.unknownwords;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.internal.view.events.INodeSelectionListener;
import org.eclipse.wst.sse.ui.internal.view.events.NodeSelectionChangedEvent;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Passes selections between an editor's text and its unknown words page: choosing an unknown word
 * in the page selects it in the text, and moving the caret tells the node selection listeners (the
 * page) which node the caret is in.
 */
public class UnknownWordsSelectionManagerImpl implements ISelectionChangedListener, IDoubleClickListener, CaretListener {
	private ListenerList fNodeSelectionListeners = new ListenerList();
	protected ITextViewer fTextViewer;
	protected IStructuredModel fModel;

	public UnknownWordsSelectionManagerImpl(ITextViewer textViewer) {
		fTextViewer = textViewer;
		textViewer.getTextWidget().addCaretListener(this);
	}

	public void setModel(IStructuredModel model) {
		fModel = model;
	}

	public void addNodeSelectionListener(INodeSelectionListener listener) {
		fNodeSelectionListeners.add(listener);
	}

	public void removeNodeSelectionListener(INodeSelectionListener listener) {
		fNodeSelectionListeners.remove(listener);
	}

	/**
	 * Fires a node selection for the node at the caret; an offset just past the end of a node
	 * falls back to the character before it.
	 */
	public void caretMoved(CaretEvent event) {
		if (fModel == null)
			return;
		int caret = fTextViewer.getSelectedRange().x;
		IndexedRegion node = fModel.getIndexedRegion(caret);
		if (node == null)
			node = fModel.getIndexedRegion(caret - 1);
		if (node == null)
			return;
		List nodes = new ArrayList();
		nodes.add(node);
		NodeSelectionChangedEvent nodeEvent = new NodeSelectionChangedEvent(this, nodes, caret);
		Object[] listeners = fNodeSelectionListeners.getListeners();
		for (int i = 0; i < listeners.length; i++)
			((INodeSelectionListener) listeners[i]).nodeSelectionChanged(nodeEvent);
	}

	public void doubleClick(DoubleClickEvent event) {
	}

	/**
	 * Selects the chosen unknown word in the text of the node it was found in (its last
	 * occurrence there) and shows it.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection.isEmpty())
			return;
		UnknownWordEntry entry = (UnknownWordEntry) selection.getFirstElement();
		IDOMNode node = entry.getXMLNode();
		String word = entry.getUnknownWord();
		int index = node.getSource().lastIndexOf(word);
		if (index == -1) {
			editorUniqueDisplayErrorMessage();
			return;
		}
		fTextViewer.setSelectedRange(node.getStartOffset() + index, word.length());
		fTextViewer.revealRange(node.getStartOffset() + index, word.length());
	}

	public String editorUniqueGetErrorTitle() {
		return "VoicePronunciationErrorTitle"; //$NON-NLS-1$
	}

	public String editorUniqueGetErrorMessage() {
		return "VoicePronunciationUnknownWordViewBadSelection"; //$NON-NLS-1$
	}

	public void editorUniqueDisplayErrorMessage() {
		VoicetoolsResourceHandler.displayErrorDialog(editorUniqueGetErrorTitle(), editorUniqueGetErrorMessage());
	}
}
