/*
 * Keeps the text editor's selection, the structured model's nodes and the unknown-words list in
 * step by acting as caret, text-widget and list-selection listener and re-broadcasting
 * node-selection and text-selection events to registered listeners. setTextViewer must run before
 * caret or widget events arrive, since it hooks a CaretMediator and the StyledText widget, and
 * setModel supplies the model used to map offsets to nodes. Caret moves and widget selections map
 * offsets to XML nodes and fire node-selection then text-selection events. A list selection of an
 * UnknownWordEntry instead searches that entry's node source for the word and selects each match
 * in the widget.
 */
package com.ibm.voicetools.editor.voicexml.view.unknownwords;

import com.ibm.sed.editor.CaretMediator;
import com.ibm.sed.editor.ViewerSelectionManager;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.structured.text.impl.FlatNode;
import com.ibm.sed.util.Debug;
import com.ibm.sed.util.Utilities;
import com.ibm.sed.view.events.CaretEvent;
import com.ibm.sed.view.events.INodeSelectionListener;
import com.ibm.sed.view.events.ITextSelectionListener;
import com.ibm.sed.view.events.NodeSelectionChangedEvent;
import com.ibm.sed.view.events.TextSelectionChangedEvent;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceResourceHandler;
import com.ibm.voicetools.editor.voicexml.editor.VoiceEditorListViewer;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The selection manager passes on changes in node selection and text selection
 * among editor and viewers.
 */
public class UnknownWordsSelectionManagerImpl implements ViewerSelectionManager {
	/**
	 * Listener arrays are replaced by new arrays on each add or remove rather than changed in
	 * place, so a firing loop holding the old array is not disturbed by a listener that registers
	 * or unregisters.
	 */
	private INodeSelectionListener[] fNodeSelectionListeners;
	private ITextSelectionListener[] fTextSelectionListeners;
	private List fSelectedNodes;
	private int fCaretPosition;
	/**
	 * Last announced text range; checkIfTextSelectionChanged compares new ranges against these two
	 * values to decide whether to fire.
	 */
	private int fTextSelectionStart;
	private int fTextSelectionEnd;
	private XMLNode fTextSelectionStartNode;
	private XMLNode fTextSelectionEndNode;
	private CaretMediator fCaretMeditator;
	/**
	 * Set only while node-selection listeners are being notified, so selectionChanged can drop a
	 * list selection that this class's own event caused.
	 */
	private boolean isFiringNodeSelectionChanged = false;
	
	public UnknownWordsSelectionManagerImpl() {
		super();
	}
	/**
	 * textViewer must not be null, since setTextViewer asks it for its widget at once.
	 */
	public UnknownWordsSelectionManagerImpl(ITextViewer textViewer) {
		super();
		setTextViewer(textViewer);
	}
	/**
	 * Adds descendants in post-order, each child's own descendants before the child, skipping text
	 * nodes; for element A with children B (containing C) and D, the list gets C, B, D.
	 */
	private void addChildNodes(List nodeList, Node n) {
		NodeList children = n.getChildNodes();
		int nodeCount = children.getLength();
		if (nodeCount > 0) {
			for (int i = 0; i < nodeCount; i++) {
				Node child = children.item(i);
				if (child.getNodeType() != Node.TEXT_NODE) {
					addChildNodes(nodeList, child);
					nodeList.add(child);
				}
			}
		}
	}
	public void addNodeDoubleClickListener(IDoubleClickListener listener) {
	}
	public void addNodeSelectionListener(INodeSelectionListener listener) {

		// A duplicate registration is ignored; at most a warning is printed when the debug flag is
		// set.
		if (Utilities.contains(fNodeSelectionListeners, listener)) {
			if (Debug.displayWarnings) {
				System.out.println("UnknownWordsSelectionManager::addNodeSelectionListener. listener " + listener //$NON-NLS-1$
						+ " was added more than once. "); //$NON-NLS-1$
			}
		} else {
			if (Debug.debugFlatModel) {
				System.out.println("UnknownWordsSelectionManager::addNodeSelectionListener. Adding an instance of " + listener.getClass() + " as a listener on UnknownWordsSelectionManager."); //$NON-NLS-2$ //$NON-NLS-1$
			}

			// The array grows by one and the new listener goes last, so notification order matches
			// registration order.
			int oldSize = 0;
			if (fNodeSelectionListeners != null) {
				oldSize = fNodeSelectionListeners.length;
			}
			int newSize = oldSize + 1;
			INodeSelectionListener[] newListeners = new INodeSelectionListener[newSize];

			if (fNodeSelectionListeners != null) {
				System.arraycopy(fNodeSelectionListeners, 0, newListeners, 0, oldSize);
			}
			newListeners[newSize - 1] = listener;

			fNodeSelectionListeners = newListeners;


			if (Debug.displayWarnings) {
				for (int i = 0; i < newSize; i++) {
				}
			}

		}

	}
	public void addTextSelectionListener(ITextSelectionListener listener) {
		if (Utilities.contains(fTextSelectionListeners, listener)) {
			if (Debug.displayWarnings) {
				System.out.println("UnknownWordsSelectionManager::addTextSelectionListener. listener " + listener //$NON-NLS-1$
						+ " was added more than once. "); //$NON-NLS-1$
			}
		} else {
			if (Debug.debugFlatModel) {
				System.out.println("UnknownWordsSelectionManager::addTextSelectionListener. Adding an instance of " + listener.getClass() + " as a listener on UnknownWordsSelectionManager."); //$NON-NLS-2$ //$NON-NLS-1$
			}

			int oldSize = 0;
			if (fTextSelectionListeners != null) {
				oldSize = fTextSelectionListeners.length;
			}
			int newSize = oldSize + 1;
			ITextSelectionListener[] newListeners = new ITextSelectionListener[newSize];

			if (fTextSelectionListeners != null) {
				System.arraycopy(fTextSelectionListeners, 0, newListeners, 0, oldSize);
			}
			newListeners[newSize - 1] = listener;

			fTextSelectionListeners = newListeners;
		}
	}
	public void caretMoved(CaretEvent event) {

		// A selection end past its start means a non-empty range, which is handled as a range
		// selection rather than a plain caret move.
		if (fTextWidget.getSelection().y > fTextWidget.getSelection().x) 
		{
			textWidgetSelectionChanged();
		} 
		else 
		{
			int pos = event.getPosition();
			
            // When no node is found at the caret, as can happen at the very end of the text, the
            // offset just before it is tried.
            Node node = (Node) fModel.getNode(pos);
			if (node == null) {
				node = (Node) fModel.getNode(pos - 1);
			}
			if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
							
			} 
						
			// A caret move selects the single node under it and reports a collapsed text range
			// pos..pos.
			if (node != null) {
				List list = new Vector();
				list.add(node);
				checkIfCurrentNodeChanged(list, pos);
				checkIfTextSelectionChanged(pos, pos);
			}
		}

	}
	/**
	 * Checks to see if current-node changed and fires event if it does.
	 */
	protected boolean checkIfCurrentNodeChanged(List newSelectedNodes, int caretPosition) {
		// An empty list fires nothing and returns false.
		boolean changed = false;
		if (!newSelectedNodes.isEmpty()) {
			changed = currentNodeChanged(newSelectedNodes, caretPosition);
		}
		return changed;

	}
	/**
	 * Checks to see if the text selection changed and fires event if it does.
	 */
	protected void checkIfTextSelectionChanged(int newTextSelectionStart, int newTextSelectionEnd) {
		// Fires only when start or end differs from the stored range; stored 10..15 and new 10..15
		// fire nothing, while 10..16 fires and stores the new range.
		if ((fTextSelectionStart != newTextSelectionStart) || (fTextSelectionEnd != newTextSelectionEnd)) {
			fTextSelectionStart = newTextSelectionStart;
			fTextSelectionEnd = newTextSelectionEnd;
			fireTextSelectionChangedEvent(new TextSelectionChangedEvent(this, fTextSelectionStart,
					fTextSelectionEnd));
		}
	}
	/**
	 * Returns true if change was fired.
	 */
	private boolean currentNodeChanged(List newSelectedNodes, int caretPosition) {
		// Any non-empty list fires, even if it holds the same nodes as before; the list object
		// itself is stored, so later changes to it by the caller show through getSelectedNodes.
		boolean result = false;
		if (!newSelectedNodes.isEmpty()) {
			fSelectedNodes = newSelectedNodes;
			fCaretPosition = caretPosition;
			fireNodeSelectionChangedEvent(new NodeSelectionChangedEvent(this, fSelectedNodes, fCaretPosition));
			result = true;
		}
		return result;

	}
	public void doubleClick(DoubleClickEvent event) {
	}
	protected void fireNodeDoubleClickEvent(DoubleClickEvent event) {
	}
	protected void fireNodeSelectionChangedEvent(NodeSelectionChangedEvent event) {
		if (fNodeSelectionListeners != null) {
			// The finally block clears the flag even if a listener throws, so later list
			// selections are not dropped.
			isFiringNodeSelectionChanged = true;
			try {
				INodeSelectionListener[] array = fNodeSelectionListeners;
				for (int i = 0; i < array.length; i++) {
					array[i].nodeSelectionChanged(event);
				}
			} finally {
				isFiringNodeSelectionChanged = false;
			}
		}
	}
	protected void fireTextSelectionChangedEvent(TextSelectionChangedEvent event) {
		if (fTextSelectionListeners != null) {
			ITextSelectionListener[] array = fTextSelectionListeners;
			for (int i = 0; i < array.length; i++) {
				array[i].textSelectionChanged(event);
			}
		}
	}
	public int getCaretPosition() {
		return fCaretPosition;
	}
	public List getSelectedNodes() {
		return this.fSelectedNodes;
	}
	/**
	 * Finds the siblings that together cover selectionStart..selectionEnd and returns them with
	 * their non-text descendants, recording the first and last such sibling in
	 * fTextSelectionStartNode and fTextSelectionEndNode.
	 */
	private List getSelectedNodesWithChildren(int selectionStart, int selectionEnd) {
		List selectedFlatNodes = new Vector();
		if (fModel != null) {
			XMLNode startNode = (XMLNode) fModel.getNode(selectionStart);
			XMLNode endNode = (XMLNode) fModel.getNode(selectionEnd);
			if (startNode != null && endNode != null) {
				if (startNode.getNodeType() == Node.TEXT_NODE) {
					startNode = (XMLNode) startNode.getParentNode();
				}
				// Climbs from the end node until it is the start node or one of its following
				// siblings; when the end node runs out of parents, the start node moves up one
				// level and the end node restarts from the node at selectionEnd.
				while (!isSiblingOf(startNode, endNode)) {
					if (endNode != null) {
						endNode = (XMLNode) endNode.getParentNode();
					}
					// No other choice, go back to start and go up parent of start
					if (endNode == null) {
						startNode = (XMLNode) startNode.getParentNode();
						endNode = (XMLNode) fModel.getNode(selectionEnd);
					}
				}
				fTextSelectionStartNode = null;
				// Walks forward from the start node to the end node across siblings, adding each
				// non-text sibling after its descendants; the end node itself is handled after the
				// loop.
				while (startNode != endNode) {
					if (startNode.getNodeType() != Node.TEXT_NODE) {
						addChildNodes(selectedFlatNodes, startNode);
						selectedFlatNodes.add(startNode);
						fTextSelectionEndNode = startNode;
						if (fTextSelectionStartNode == null) {
							fTextSelectionStartNode = startNode;
						}
					}
					startNode = (XMLNode) startNode.getNextSibling();
				}
				// Reached when every sibling before the end node was text, or start already
				// equalled end, so the end node becomes the start node.
				if (fTextSelectionStartNode == null) {
					fTextSelectionStartNode = startNode;
				}
				// Just to verify the selection of endNode in case of a single element selection
				if ((endNode != null) && (endNode.getNodeType() != Node.TEXT_NODE)) {
					addChildNodes(selectedFlatNodes, endNode);
					selectedFlatNodes.add(endNode);
					fTextSelectionEndNode = endNode;
				}
				// Move the startnode to correct position for scrolling when header is included
				int indexValue = selectedFlatNodes.indexOf(fTextSelectionStartNode);
				if (indexValue > 0) {
					selectedFlatNodes.remove(indexValue);
					selectedFlatNodes.add(0, fTextSelectionStartNode);
				}

				return selectedFlatNodes;
			}
		}
		return selectedFlatNodes;
	}
	/**
	 * True when eNode is sNode or a following sibling of it; a null eNode also counts as true.
	 */
	private boolean isSiblingOf(XMLNode sNode, XMLNode eNode) {
		if (eNode == null) {
			return true;
		}
		Node tempNode = sNode;
		while (tempNode != null) {
			if (tempNode == eNode) {
				return true;
			}
			tempNode = (XMLNode) tempNode.getNextSibling();
		}
		return false;
	}
	/**
	 * Re-announces the node at the stored caret position, used after a new model is set; nothing
	 * fires if no model is set or no node is at that offset.
	 */
	protected void refresh() {
		int lastCaretPosition = this.fCaretPosition;
		List previouslySelectedNodes = null;
		if (fModel != null) {
			IndexedNode targetNode = fModel.getNode(lastCaretPosition);
			if (targetNode != null) {
				previouslySelectedNodes = new Vector();
				previouslySelectedNodes.add(targetNode);
				checkIfCurrentNodeChanged(previouslySelectedNodes, lastCaretPosition);
			}
		}
	}
	/**
	 * Detaches from the widget and releases the mediator; clearing the field makes a later
	 * setTextViewer create a new mediator.
	 */
	public void release() {
		if (fTextWidget != null && !fTextWidget.isDisposed()) {
			fTextWidget.removeSelectionListener(this);
		}
		if (fCaretMeditator != null) {
			fCaretMeditator.removeCaretListener(this);
			fCaretMeditator.release();
			fCaretMeditator = null;
		}
	}
	public void removeNodeDoubleClickListener(IDoubleClickListener listener) {
	}
	public void removeNodeSelectionListener(INodeSelectionListener listener) {
		if ((fNodeSelectionListeners == null) || (listener == null)) {
			return; // no listeners
		}
		if (Debug.displayWarnings) {
		}
		if (Utilities.contains(fNodeSelectionListeners, listener)) {
			// create smaller list
			int oldSize = fNodeSelectionListeners.length;
			// Copies every element except the one identical to the listener into an array one
			// shorter, relying on add having kept each listener to a single occurrence.
			INodeSelectionListener[] newListeners = new INodeSelectionListener[oldSize - 1];
			int index = 0;
			for (int i = 0; i < oldSize; i++) {
				if (fNodeSelectionListeners[i] != listener) {
					newListeners[index++] = fNodeSelectionListeners[i];
				}
			}
			fNodeSelectionListeners = newListeners;
		}

		return;
	}
	public void removeTextSelectionListener(ITextSelectionListener listener) {
		if ((fTextSelectionListeners == null) || (listener == null)) {
			return; // no listeners
		}
		if (Utilities.contains(fTextSelectionListeners, listener)) {
			// create smaller list
			int oldSize = fTextSelectionListeners.length;
			ITextSelectionListener[] newListeners = new ITextSelectionListener[oldSize - 1];
			int index = 0;
			for (int i = 0; i < oldSize; i++) {
				if (fTextSelectionListeners[i] != listener) {
					newListeners[index++] = fTextSelectionListeners[i];
				}
			}
			fTextSelectionListeners = newListeners;
		}
		return;
	}
	public void selectionChanged(SelectionChangedEvent event) {
		if (isFiringNodeSelectionChanged) {
			// Return immediately. This event has been dispatched from within
			// this class, and not from some external part, so there is no need
			// to process this selection change event.
			return;
		}
		// Expects a structured selection from a VoiceEditorListViewer whose input is an
		// UnknownWordsContent whose model is an XMLModel; other providers fail these casts.
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();

		UnknownWordsContent input = (UnknownWordsContent) ((VoiceEditorListViewer) event
				.getSelectionProvider()).getInput();

		int selectionSize = sel.size();
		List strListList = sel.toList();
		String string = null;
		int size = 0;
		int start = 0;
		int end = 0;
		
		if (selectionSize > 0) {
			// Only the first selected entry is used.
			UnknownWordEntry entry = (UnknownWordEntry) strListList.get(0);
			DocumentImpl documentImpl = (DocumentImpl) ((XMLModel) (input.getModel())).getDocument();

			string = entry.getUnknownWord();
			size = string.length();
			XMLNode xmlnode = entry.getXMLNode();
			// These node offsets stand as the range when the word is not found in the searched
			// source.
			start = ((IndexedNode)xmlnode).getStartOffset();
			end = ((IndexedNode)xmlnode).getEndOffset();
			boolean keepLooking = true;
			XMLNode nodeToDisplay = xmlnode;
			// The first child, whatever its type, becomes the node whose source is searched; a
			// node without children is searched itself.
			NodeList embeddedNodes = xmlnode.getChildNodes();
			if (null != embeddedNodes){
				// only the first embedded node is used
				for( int i = 0; keepLooking && ( i < embeddedNodes.getLength()); ++ i){
					Node embeddedNode = embeddedNodes.item(i);
					if( Node.TEXT_NODE == embeddedNode.getNodeType()){
					}
					nodeToDisplay = (XMLNode)embeddedNode;
					keepLooking = false;
				}
			}
			boolean endOfText = false;
			int indexToCurrentStartOffset = 0;
			String currentFullText = new String (nodeToDisplay.getSource());
			// Selects each non-overlapping occurrence in turn, so the widget ends on the last one;
			// for a node at offset 100 with source "say hello hello" and word "hello", matches at
			// 4 and 10 give ranges 104..109 and then 110..115.
			while( ! endOfText ){
				int newIndex = currentFullText.indexOf(string, indexToCurrentStartOffset);
				if( -1 == newIndex ){
					endOfText = true;
				} else {
					if( newIndex > currentFullText.length()){
						endOfText = true;
					} else {
						start = ((IndexedNode)nodeToDisplay).getStartOffset()+newIndex;
						end = start + size;
						indexToCurrentStartOffset = newIndex + size;
						try {
							if (fTextWidget != null) {
								checkIfTextSelectionChanged(start, end);
								fTextWidget.setSelectionRange(start, size);
								fTextWidget.showSelection();
							}
						} catch (IllegalArgumentException e ) {
							this.editorUniqueDisplayErrorMessage(); 
							return;
						}
					}
				}
			}
				
			fTextSelectionStartNode = xmlnode;
			fTextSelectionEndNode = xmlnode;

			List list = new Vector();
			// The node-selection event carries the parent of the entry's node; the list always
			// holds one element, so the check below always fires and stores end as the caret
			// position.
			list.add(((Node)fTextSelectionStartNode).getParentNode());
			// This is read before checkIfCurrentNodeChanged sets fCaretPosition to end.
			int lastCaretPosition = this.fCaretPosition;
			if (this.checkIfCurrentNodeChanged(list, end)) {
				if (fTextWidget != null) {
					// start and end hold the last match, already stored by the loop, so this fires
					// only when no match was found and the node's own offsets are used.
					checkIfTextSelectionChanged(start, end);
					if( (lastCaretPosition < start) || (lastCaretPosition > end)){
						// only move the cursor if it is not already in the same block selection
						fTextWidget.setCaretOffset(start);
					}
					fTextWidget.showSelection();
				}
			}
		}
	}
	/**
	 * True when begin and end both fall inside the node's first flat node or both inside its last
	 * flat node, bounds inclusive; with a first flat node at 10..20, a selection 12..18 is true,
	 * and 12..25 then depends on the last flat node.
	 */
	private boolean selectionWithinStartOrEndNode(XMLNode node, int begin, int end){
		if (node == null || node.getFirstFlatNode() == null) {
			return false;
		}
		FlatNode fNode = (FlatNode)node.getFirstFlatNode();
		int fNodeStart = fNode.getStartOffset();
		int fNodeEnd = fNode.getEndOffset();
		FlatNode lNode = (FlatNode)node.getLastFlatNode();
		int lNodeStart = lNode.getStartOffset();
		int lNodeEnd = lNode.getEndOffset();
		return (fNodeStart <= begin && fNodeEnd >= begin && fNodeStart <= end && fNodeEnd >= end)
				|| (lNodeStart <= begin && lNodeEnd >= begin && lNodeStart <= end && lNodeEnd >= end);
	}
	protected void setCaretPosition(int caretPosition) {
		this.fCaretPosition = caretPosition;
	}
	public void setModel(StructuredModel model) {
		fModel = model;
		refresh();
	}
	/**
	 * Unhooks from the previous widget before hooking the new one; an existing mediator is reused
	 * and pointed at the new widget instead of being recreated.
	 */
	public void setTextViewer(ITextViewer textViewer) {
		if (fCaretMeditator != null) {
			fCaretMeditator.removeCaretListener(this);
		}
		if (fTextWidget != null && !fTextWidget.isDisposed()) {
			fTextWidget.removeSelectionListener(this);
		}
		this.fTextWidget = textViewer.getTextWidget();
		if (fCaretMeditator == null) {
			fCaretMeditator = new CaretMediator(fTextWidget);
		} else {
			fCaretMeditator.setTextWidget(fTextWidget);
		}
		fCaretMeditator.addCaretListener(this);
		fTextWidget.addSelectionListener(this);

	}
	/**
	 * When no node is found at an offset, the offset just before it is used, as at the very end of
	 * the text. A selection inside one text node reports that node's parent, a selection lying in
	 * a single element's first or last flat node reports that element, and anything else reports
	 * the covering siblings with their children.
	 */
	private void textWidgetSelectionChanged() {

		int start = fTextWidget.getSelection().x;
		int end = fTextWidget.getSelection().y;
		List lst = null;
		XMLNode startNode = (XMLNode) fModel.getNode(start);
		XMLNode endNode = (XMLNode) fModel.getNode(end);

		if (startNode == null) {
			start--;
			startNode = (XMLNode) fModel.getNode(start);
		}
		if (endNode == null) {
			end--;
			endNode = (XMLNode) fModel.getNode(end);
		}
		fTextSelectionStartNode = startNode;
		fTextSelectionEndNode = endNode;
		if (fTextSelectionStartNode == fTextSelectionEndNode) {
			lst = new Vector();
			if ((fTextSelectionStartNode != null) && (fTextSelectionStartNode.getNodeType() == Node.TEXT_NODE)) {
				lst.add(fTextSelectionStartNode.getParentNode());
			} else {
				// check to see if selection is inclusive of element
				// within single selection
				if (selectionWithinStartOrEndNode(fTextSelectionStartNode, start, end)) {
					lst.add(fTextSelectionStartNode);
				} else {
					lst = getSelectedNodesWithChildren(start, end);
				}
			}
		} else {
			lst = getSelectedNodesWithChildren(start, end);
		}
		// Widens the reported range to whole nodes, from the start node's start offset to the end
		// node's end offset, and reports that end as the caret position.
		if (fTextSelectionStartNode != null) {
			start = ((IndexedNode)fTextSelectionStartNode).getStartOffset();
		}
		if (fTextSelectionEndNode != null) {
			end = ((IndexedNode)fTextSelectionEndNode).getEndOffset();
		}
		checkIfCurrentNodeChanged(lst, end);
		checkIfTextSelectionChanged(start, end);
	}
	public void widgetDefaultSelected(SelectionEvent e) {
		textWidgetSelectionChanged();
	}
	/**
	 * A plain and a default widget selection are handled the same way.
	 */
	public void widgetSelected(SelectionEvent e) {
		this.widgetDefaultSelected(e);
	}
	
	///////////////////
	// Text Selection using error dialog
	////////////
	
	public String editorUniqueGetErrorTitle() {
		// Title and message come from the voice resource bundle and appear in the dialog shown
		// when an unknown-word range cannot be selected.
		return VoiceResourceHandler.getString("VoicePronunciationErrorTitle"); //$NON-NLS-1$
	}
	public String editorUniqueGetErrorMessage() {
		return VoiceResourceHandler.getString("VoicePronunciationUnknownWordViewBadSelection"); //$NON-NLS-1$
	}
	public void editorUniqueDisplayErrorMessage() {
		VoiceResourceHandler.displayErrorDialog(this.editorUniqueGetErrorTitle(), this.editorUniqueGetErrorMessage());
	}



	/**
	 * Set by setTextViewer and setModel respectively; caretMoved and textWidgetSelectionChanged
	 * need both set before any caret or widget event arrives.
	 */
	protected StyledText fTextWidget;
	protected StructuredModel fModel;
}
