/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.view.events.INodeSelectionListener;
import com.ibm.sed.view.events.ITextSelectionListener;
import com.ibm.sed.view.events.NodeSelectionChangedEvent;
import com.ibm.sed.view.events.TextSelectionChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionEvent;

/** Selection manager of a text viewer: the selected node is the model's node at the caret. */
public class ViewerSelectionManagerImpl implements ViewerSelectionManager {
	private final ITextViewer viewer;
	private final List nodeListeners = new ArrayList();
	private final List textListeners = new ArrayList();
	private final List doubleClickListeners = new ArrayList();
	private StructuredModel model;
	private List selectedNodes = new ArrayList();

	public ViewerSelectionManagerImpl(ITextViewer viewer) {
		this.viewer = viewer;
	}

	public void addNodeSelectionListener(INodeSelectionListener listener) {
		nodeListeners.add(listener);
	}

	public void removeNodeSelectionListener(INodeSelectionListener listener) {
		nodeListeners.remove(listener);
	}

	public void addNodeDoubleClickListener(org.eclipse.jface.viewers.IDoubleClickListener listener) {
		doubleClickListeners.add(listener);
	}

	public void removeNodeDoubleClickListener(org.eclipse.jface.viewers.IDoubleClickListener listener) {
		doubleClickListeners.remove(listener);
	}

	public void caretMoved(com.ibm.sed.view.events.CaretEvent event) {
		selectionMoved();
	}

	public void addTextSelectionListener(ITextSelectionListener listener) {
		textListeners.add(listener);
	}

	public void removeTextSelectionListener(ITextSelectionListener listener) {
		textListeners.remove(listener);
	}

	public int getCaretPosition() {
		return viewer.getTextWidget() == null ? 0 : viewer.getTextWidget().getCaretOffset();
	}

	public List getSelectedNodes() {
		return selectedNodes;
	}

	public void setModel(StructuredModel model) {
		this.model = model;
	}

	private void selectionMoved() {
		int caret = getCaretPosition();
		List nodes = new ArrayList();
		IndexedNode node = model == null ? null : model.getNode(caret);
		if (node != null)
			nodes.add(node);
		selectedNodes = nodes;
		Object[] listeners = nodeListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((INodeSelectionListener) listeners[i]).nodeSelectionChanged(new NodeSelectionChangedEvent(this, nodes, caret));
		org.eclipse.swt.graphics.Point range = viewer.getSelectedRange();
		listeners = textListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((ITextSelectionListener) listeners[i]).textSelectionChanged(new TextSelectionChangedEvent(this, range.x, range.x + range.y));
	}

	public void selectionChanged(SelectionChangedEvent event) {
		selectionMoved();
	}

	/**
	 * Empty in this stub, so a double click reaches none of the listeners added by
	 * addNodeDoubleClickListener, unlike the host manager, which passes it on to them.
	 */
	public void doubleClick(DoubleClickEvent event) {
	}

	public void widgetSelected(SelectionEvent e) {
		selectionMoved();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void release() {
		nodeListeners.clear();
		textListeners.clear();
		doubleClickListeners.clear();
		model = null;
	}
}
