/*
 * Shows the unknown words for a structured text editor in a list and keeps that list in step with
 * the document as nodes are selected. Subclasses supply the editor action names for the list's
 * context menu and the element tag names whose children are searched. The page registers itself
 * with a selection manager; each selected node is walked, and entries whose node has left the
 * document, or whose word no longer appears in their text node, are removed. After each removal
 * the content model is set again, which refreshes the viewer once it exists.
 */
package com.ibm.voicetools.editor.unknownwords;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.view.events.INodeSelectionListener;
import org.eclipse.wst.sse.ui.internal.view.events.NodeSelectionChangedEvent;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import com.ibm.voicetools.editor.VoiceEditorListViewer;
import com.ibm.voicetools.ide.views.unknownwords.UnknownWordsPage;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class VoiceEditorUnknownWordsPage 
			  extends  UnknownWordsPage
			  implements INodeSelectionListener {
	
	protected UnknownWordsContent fModel = null;
	protected UnknownWordsSelectionManagerImpl fViewerSelectionManager = null;
	protected StructuredTextEditor fEditor = null;
	
	
	
	/**
	 * Names passed to the editor's getAction for the context menu; null or an empty array means no
	 * menu is created.
	 */
	protected abstract String[]	editorUniqueGetActionNames();
	/**
	 * Tag names, matched ignoring case, whose element children are walked; a null return throws
	 * NullPointerException once a model is set and an element is selected.
	 */
	protected abstract String[]	editorUniqueGetTagsToCompare();


	public VoiceEditorUnknownWordsPage(StructuredTextEditor editor){
		 
		editorUniqueSetEditor(editor);

	 }

	public void createControl(Composite parent) {		
		   
		// The viewer is assigned before the superclass call, so that call finds it already set.
		fListViewer = new VoiceEditorListViewer(new List(parent, listStyle));  
		
		super.createControl(parent);
		
		// The viewer only reports to a manager set before the control is created; setting one
		// later does not add this listener.
		if ( fViewerSelectionManager != null )
			fListViewer.addSelectionChangedListener(fViewerSelectionManager);
		
		
		final String[] actionNames = editorUniqueGetActionNames();
		if (actionNames != null && actionNames.length != 0) {
			// Create the context menu
			MenuManager menuMgr = new MenuManager("#popup"); 
			// The menu is emptied on every showing, so the listener below adds the actions afresh
			// each time.
			menuMgr.setRemoveAllWhenShown(true);
			Menu menu = menuMgr.createContextMenu(fListViewer.getControl());
			fListViewer.getControl().setMenu(menu);

			// Add the context action contributions to the context menu
			menuMgr.addMenuListener(new IMenuListener() {

				public void menuAboutToShow(IMenuManager menuMgr) {
					for (int i = 0; i < actionNames.length; i++)
						menuMgr.add(editorUniqueGetEditor().getAction(actionNames[i]));
				}
			});

		}
		
		// Applies a model that was set before the control existed.
		if ( fModel != null ) {
			fListViewer.setInput(fModel); 
			update();
		}
		
	}
	
	public void dispose() {
		super.dispose();
		if ( fViewerSelectionManager != null ) {
			// Stops node events reaching a page whose widgets are gone.
			fViewerSelectionManager.removeNodeSelectionListener(this);
			if ( fListViewer != null ) {
                fListViewer.removeDoubleClickListener(fViewerSelectionManager);
				fListViewer.removeSelectionChangedListener(fViewerSelectionManager);
			}
		}

		}
	
	
	protected UnknownWordsSelectionManagerImpl getViewerSelectionManager() {
		return fViewerSelectionManager;
	}

	
	/**
	 * Each selected node is handled on its own, so one event can remove several entries.
	 */
	public void nodeSelectionChanged(NodeSelectionChangedEvent anEvent) {
		
		if ( getListViewer() != null ) {
			java.util.List selectedNodes = anEvent.getSelectedNodes();
			for ( int nodeID = 0 ; nodeID < selectedNodes.size() ; nodeID++ ) {
				Object node = selectedNodes.get(nodeID);
				processNodeSelectionChanged(node);
			}
		}
	}

	/**
	 * Matching elements recurse into their children, so nested text is reached. For a text node,
	 * an entry for that node whose word is missing from the node's source is removed: an entry
	 * "foo" on a node whose source is now "bar baz" is dropped.
	 */
	public void processNodeSelectionChanged(Object object) {
		
		if ( object instanceof IDOMNode ) {

			// Runs on every call, including each recursive one, so detached entries are pruned
			// before any comparison.
			processNodeSelectionChangedCheckValid();
			
			if (fModel != null && ((IDOMNode) object).getNodeType() == IDOMNode.ELEMENT_NODE) {
				String[] tagsToCompare = editorUniqueGetTagsToCompare();
				for (int tagID = 0; tagID < tagsToCompare.length; tagID++) {
					if (tagsToCompare[tagID].compareToIgnoreCase(((IDOMNode) object).getNodeName()) == 0) {
						NodeList nodeList = ((Node) object).getChildNodes();
						
						if (nodeList != null) {
							for (int nodeID = 0; nodeID < nodeList.getLength(); nodeID++) {
								processNodeSelectionChanged(nodeList.item(nodeID));
							}
						}
					}
				}
			}
			
			if (fModel != null && ((IDOMNode) object).getNodeType() == IDOMNode.TEXT_NODE) {
				java.lang.Object[] currentUnknownWords = fModel.toArray();
				if (currentUnknownWords != null) {
					for (int i = 0; i < currentUnknownWords.length; i++) {
						UnknownWordEntry unknownWordEntry = (UnknownWordEntry) currentUnknownWords[i];
						IDOMNode currentNode = unknownWordEntry.getXMLNode();
						
						if (currentNode == object && currentNode.getSource().equals(((IDOMNode) object).getSource())) {
							String originalNodeSource = new String(currentNode.getSource()); 
							String newNodeSource = new String(((IDOMNode) object).getSource());
							String currentWord = unknownWordEntry.getUnknownWord();
							
							if (newNodeSource.indexOf(currentWord) == -1) {
								fModel.removeElement(currentWord, currentNode);
								setContentModel(fModel);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * If a node has already been removed, it can not be re-used
	 */
	public void processNodeSelectionChangedCheckValid() {
		if (fModel != null) {
			java.lang.Object[] currentUnknownWords = fModel.toArray();
			if (currentUnknownWords != null) {
				for (int i = 0; i < currentUnknownWords.length; i++) {
					UnknownWordEntry unknownWordEntry = (UnknownWordEntry) currentUnknownWords[i];
					IDOMNode currentNode = unknownWordEntry.getXMLNode();
					// A null parent marks a node that has been removed from the document; its
					// entry cannot be matched again.
					if (currentNode.getParentNode() == null) {
						String currentWord = unknownWordEntry.getUnknownWord();
						fModel.removeElement(currentWord, currentNode);
						setContentModel(fModel);
					}
				}
			}
		}
	}

	public void setList(Object viewerContent) {
		if ( viewerContent != null ) {
			getListViewer().setInput(viewerContent);
			update();			
		}
	}
	
	public void setContentModel(UnknownWordsContent content) {
		setContentModel(content, false);
	}
	
	/**
	 * When queryShown is true, confirmMessage receives the number of unknown words in the new
	 * content.
	 */
	public void setContentModel(UnknownWordsContent content, boolean queryShown) {
		fModel = content;

		if ( queryShown ) {
			confirmMessage(content.unknownWordsList.size());
		}
		
		// Without a viewer the model is only stored; createControl applies it later.
		if ( getListViewer() != null ) {
			getListViewer().setInput(content);	
			update();			
		}
	}
	
	public void setSelection(ISelection selection) {
		if ( getListViewer() != null ) {
			
		}
	}	
	
	public void setViewerSelectionManager(UnknownWordsSelectionManagerImpl viewerSelectionManager) {
		// The old manager is released first, so that manager no longer sends node events to this
		// page.
		if ( fViewerSelectionManager != null )
			fViewerSelectionManager.removeNodeSelectionListener(this);
			
		fViewerSelectionManager = viewerSelectionManager;
		
		if ( fViewerSelectionManager != null ) {
			fViewerSelectionManager.addNodeSelectionListener(this);
		}	
	}	
	public StructuredTextEditor editorUniqueGetEditor() {
		return fEditor;
	}
	public void editorUniqueSetEditor(StructuredTextEditor editor) {
		fEditor = editor;
	}
}
