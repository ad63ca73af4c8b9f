package com.ibm.voicetools.sed.editor;

import com.ibm.sed.editor.ViewerSelectionManager;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.view.events.INodeSelectionListener;
import com.ibm.sed.view.events.NodeSelectionChangedEvent;
import com.ibm.voicetools.ide.views.unknownwords.UnknownWordsPage;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordEntry;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordsContent;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the unknown words list page of the voice editor.
 */
public class VoiceEditorUnknownWordsPage extends UnknownWordsPage implements INodeSelectionListener {

	/** current model */
	protected UnknownWordsContent fModel;

	/**
	 * Set through setViewerSelectionManager, which also registers this page for node selection
	 * events.
	 */
	protected ViewerSelectionManager fViewerSelectionManager;

	/** editor that owns this page */
	protected VoiceTextEditor fEditor;

	/**
	 * @param editor
	 *            VoiceTextEditor
	 */
	public VoiceEditorUnknownWordsPage(VoiceTextEditor editor) {
		super();
		this.editorUniqueSetEditor(editor);
	}
	/**
	 * Creates the SWT control(s) for this page.
	 * 
	 * @param parent
	 *            the widget containing this page
	 */
	public void createControl(Composite parent) {
		// create list viewer first
		fListViewer = new VoiceEditorListViewer(new List(parent,
				listStyle));

		// calls these, which might use above fListViewer
		super.createControl(parent);

		// let the selection manager listen to the list viewer
		if (fViewerSelectionManager != null)
			fListViewer.addSelectionChangedListener(fViewerSelectionManager);
			
		
		// add actions from the "editor" to this page as appropriate
		// (eg:
		// add items to it's context menu so user there can copy/paste/etc as
		// well)
		String [] A_actionNames = editorUniqueGetActionNames();
		
		// The context menu is built only when there are action names.
		if (A_actionNames != null && A_actionNames.length != 0)
		{
			// create following for text context menu
			MenuManager menuMgr = new MenuManager("#popup"); //$NON-NLS-1$
			// The menu is emptied before each show and refilled by the listener, so actions are
			// not added twice.
			menuMgr.setRemoveAllWhenShown(true);
			// fListViewer must be a ListViewer here, or the cast throws.
			Menu menu = menuMgr.createContextMenu(((ListViewer) fListViewer).getControl());
			
			((ListViewer) fListViewer).getControl().setMenu(menu);
			
			//this will dynamically fill up the context menu with text menu
			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					// Actions are looked up by name from the owning editor at each show, so
					// actions registered after this point still appear.
					for (int i = 0;i<A_actionNames.length;i++)
					{
					// get the actions into your menu from the editor
					menuMgr.add(((AbstractTextEditor)editorUniqueGetEditor()).getAction(A_actionNames[i]));
					}
				}
			});
		}

		// A model set before the control existed is applied now.
		if (fModel != null) {
			fListViewer.setInput(fModel);
			update();
		}
	}
	/**
	 * Disposes the SWT resources allocated by this page.
	 */
	public void dispose() {
		super.dispose();
		if (fViewerSelectionManager != null) {
			fViewerSelectionManager.removeNodeSelectionListener(this);
			// Detaches from the selection manager so it no longer calls back into a disposed page.
			if (fListViewer != null) {
				fListViewer.removeDoubleClickListener(fViewerSelectionManager);
				fListViewer.removeSelectionChangedListener(fViewerSelectionManager);
			}
		}
	}
	protected ViewerSelectionManager getViewerSelectionManager() {
		return fViewerSelectionManager;
	}
	
	public void nodeSelectionChanged(NodeSelectionChangedEvent event) {
		if (getListViewer()!= null){
			java.util.List nodeList = event.getSelectedNodes();
			// Each selected node is processed separately, along with its children when it is one
			// of the compared tags.
			for (int i = 0; i < nodeList.size(); i++) {
				processNodeSelectionChanged(nodeList.get(i));
			}
		}
	}

	// Basic Algorithm
	// check if removed tree nodes are validated words
	// if yes then remove from tree
	// process Node Selection Changed checks for changes within section of node
	// selection

	public void processNodeSelectionChanged(Object node) {
		if (node instanceof XMLNode) {
			// First drops entries whose node has been taken out of the document.
			processNodeSelectionChangedCheckValid();
			if (fModel !=null)
			{
				if (((XMLNode) node).getNodeType() == XMLNode.ELEMENT_NODE) {
					String [] sA_TagsToDelete;
					sA_TagsToDelete = editorUniqueGetTagsToCompare();
					for (int i = 0; i< sA_TagsToDelete.length; i++)
					{
							// Tag names match case-insensitively, and a matching element's
							// children are processed recursively, so nested sections are covered.
							if ((sA_TagsToDelete[i].compareToIgnoreCase(((XMLNode) node).getNodeName()))==0) 
							{
								NodeList nl = ((Node)node).getChildNodes();
								if (nl != null)
									for (int idx = 0; idx < nl.getLength(); idx++) {
										processNodeSelectionChanged(nl.item(idx));
								}
							}
					}
				}
				
			}
			if (fModel !=null)
			{
				if (((XMLNode) node).getNodeType() == XMLNode.TEXT_NODE) {
					// Iterates over an array snapshot, so removing entries from fModel during the
					// loop does not disturb the loop.
					Object[] objArray = fModel.toArray();
					if (objArray != null) {
						for (int i = 0; i < objArray.length; i++) {
							UnknownWordEntry uwe = (UnknownWordEntry) objArray[i];
							XMLNode fromXMLNode = uwe.getXMLNode();
							// Entries are matched by node identity, not by equal content.
							if (fromXMLNode == node) {
								XMLNode toXMLNode = (XMLNode) node;
								if (fromXMLNode.getSource().equals(toXMLNode.getSource())) {
									String sfromtext = new String (fromXMLNode.getSource());
									String stotext = new String (toXMLNode.getSource());
									String unknownWord = uwe.getUnknownWord();
									// An entry is removed once its word no longer occurs in the
									// node's current text, e.g. after the word is corrected.
									if (stotext.indexOf(unknownWord)==-1)  
									{
										
										fModel.removeElement(unknownWord, fromXMLNode);
									setContentModel(fModel);
								}
							}
						}

					}
				}
				}
			}
		}
	}
	public void processNodeSelectionChangedCheckValid() {
		if (fModel !=null)
		{
			Object[] objArray = fModel.toArray();
			if (objArray != null) {
				for (int i = 0; i < objArray.length; i++) {
					UnknownWordEntry uwe = (UnknownWordEntry) objArray[i];
					XMLNode fromXMLNode = uwe.getXMLNode();
					// A node with no parent has been detached from the document, so its entry is
					// stale.
					if (fromXMLNode.getParentNode() == null) {
						String unknownWord = uwe.getUnknownWord();
						fModel.removeElement(unknownWord, fromXMLNode);
						// The viewer is refreshed after each removal.
						setContentModel(fModel);
					}
	}
			}
		}
	}

	/**
	 * Sets the viewer content
	 * 
	 * @param obj
	 *            the new input
	 */
	public void setList(Object obj) {
		if (obj != null) {
			getListViewer().setInput(obj);
			update();
		}
	}

	/**
	 * Sets the viewer content
	 * 
	 * @param model
	 *            the unknown words content
	 */
	public void setContentModel(UnknownWordsContent model) {
		setContentModel(model, false);

	}

	/**
	 * Sets the viewer content
	 * 
	 * @param model
	 *            the unknown words content
	 * @param showConfirm
	 *            whether to show the confirmation message
	 */
	public void setContentModel(UnknownWordsContent model, boolean showConfirm) {
		fModel = model;
		if (showConfirm) {
			// unknownWordsList is read directly, so model must not be null when showConfirm is
			// true.
			int len = model.unknownWordsList.size();
			confirmMessage(len);
		}
		// Before createControl the viewer is null; fModel is kept and applied there.
		if (getListViewer() != null) {
			getListViewer().setInput(model);
			update();
		}
	}
	/**
	 * Does not change the viewer selection.
	 * 
	 * @param selection
	 *            ignored
	 */
	public void setSelection(ISelection selection) {
		// Selection requests are ignored; the list selection changes only through the viewer
		// itself.
		if (getListViewer() != null) {
		}
	}
	public void setViewerSelectionManager(ViewerSelectionManager viewerSelectionManager) {
		// Unregisters from the previous manager first, so this page never listens to two managers
		// at once.
		if (fViewerSelectionManager != null)
			fViewerSelectionManager.removeNodeSelectionListener(this);
		fViewerSelectionManager = viewerSelectionManager;
		if (fViewerSelectionManager != null)
			fViewerSelectionManager.addNodeSelectionListener(this);
	}

	public VoiceTextEditor editorUniqueGetEditor()
	{
		return fEditor;
	}

	/**
	 * Set the owning editor so can add actions to the source page context menu
	 * 
	 * @param editor
	 */
	public void editorUniqueSetEditor(VoiceTextEditor editor)
	{
		fEditor = editor;
	}
	/**
	 * return tags whose children are checked as part of the section
	 * 
	 */
	protected String [] editorUniqueGetTagsToCompare() {
		// Subclasses override this with the tag names whose children processNodeSelectionChanged
		// descends into.
		String [] A_tagnames = {"",""};
		return A_tagnames;
	}
	
	/**
	 * return action names to be used for context menu
	 */
	protected String[] editorUniqueGetActionNames()
	{
		// Subclasses override this with editor action ids; a null or zero-length array skips the
		// context menu.
		String[] actionNames =
		{
			"",
			"",
			"",
		};
		return actionNames;
	}
	
}
