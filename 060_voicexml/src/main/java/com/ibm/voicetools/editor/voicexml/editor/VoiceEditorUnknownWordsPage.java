/*
 * Shows the unknown words of a VoiceXML document in a list and keeps that list in step with node
 * selection in the editor. A ViewerSelectionManager reports the selected nodes, and each one is
 * walked, descending into grammar and choice elements. Entries whose text node was detached, or no
 * longer contains the word, are removed from the shared UnknownWordsContent, which is then fed
 * back to the viewer. A popup menu offers editor actions by id.
 */
package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.sed.editor.ViewerSelectionManager;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.view.events.INodeSelectionListener;
import com.ibm.sed.view.events.NodeSelectionChangedEvent;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordEntry;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordsContent;
import com.ibm.voicetools.ide.views.unknownwords.UnknownWordsPage;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VoiceEditorUnknownWordsPage extends UnknownWordsPage implements
		INodeSelectionListener	{

	/**
	 * Current content, kept even before the control exists so that createControl can set it as the
	 * viewer input.
	 */
	protected UnknownWordsContent fModel;
	
	protected ViewerSelectionManager fViewerSelectionManager;
	protected VoiceXMLTextEditor fEditor;

	public VoiceEditorUnknownWordsPage(VoiceXMLTextEditor editor) {
		super();
		editorUniqueSetEditor(editor);
	}
	public void createControl(Composite parent) {
		// create viewer:
		List list = new List(parent, listStyle);
		// The custom viewer is assigned before super.createControl runs.
		fListViewer = new VoiceEditorListViewer(list);
		
		super.createControl(parent);
		// The manager is hooked to the viewer only if it was set before this point; a later
		// setViewerSelectionManager registers the node listener only.
		if (fViewerSelectionManager != null) {
			fListViewer.addSelectionChangedListener(fViewerSelectionManager);
		}
		String[] actionNames = editorUniqueGetActionNames();
		if(actionNames != null && actionNames.length != 0)
		{
			// Add a context menu
			final MenuManager menuMgr = new MenuManager("#popup");
			// The menu is emptied on every show and refilled with the editor's action for each id,
			// so the editor must be an AbstractTextEditor.
			menuMgr.setRemoveAllWhenShown(true);
			Menu menu = menuMgr.createContextMenu(fListViewer.getControl());
			fListViewer.getControl().setMenu(menu);
			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager mgr) {
					for(int i = 0; i < actionNames.length; i++)
						menuMgr.add(((AbstractTextEditor)editorUniqueGetEditor()).getAction(actionNames[i]));
				}
			});
		}
		if (fModel != null) {
			fListViewer.setInput(fModel);
			update();
		}
	}
	
	public void dispose() {
		super.dispose();
		if (fViewerSelectionManager != null) {
			fViewerSelectionManager.removeNodeSelectionListener(this);
			if (fListViewer != null) {
				fListViewer.removeDoubleClickListener(fViewerSelectionManager);
				fListViewer
						.removeSelectionChangedListener(fViewerSelectionManager);
			}
		}
	}

	protected ViewerSelectionManager getViewerSelectionManager() {
		return fViewerSelectionManager;
	}

	public void nodeSelectionChanged(NodeSelectionChangedEvent event) {
		if (getListViewer() != null) {
			java.util.List nodes = event.getSelectedNodes();
			Object node = null;
			for(int i = 0; i < nodes.size(); i++)
			{
				node = nodes.get(i);
				processNodeSelectionChanged(node);
			}
		}
	}
	
	public void processNodeSelectionChanged(Object node)
	{
		if(node instanceof XMLNode)
		{
			// Detached entries are purged first, on every call, including the recursive calls for
			// children.
			processNodeSelectionChangedCheckValid();
			if(fModel != null && ((XMLNode)node).getNodeType() == Node.ELEMENT_NODE)
			{
				String[] grammarLabels = editorUniqueGetTagsToCompare();
				// Names match case-insensitively, so a Grammar element also has its children
				// processed.
				for(int i = 0; i < grammarLabels.length; i++)
				{
					if(grammarLabels[i].compareToIgnoreCase(((XMLNode)node).getNodeName()) == 0)
					{
						NodeList nodes = ((Node)node).getChildNodes();
						if(nodes != null)
						{
							for(int j = 0; j < nodes.getLength(); j++)
							{
								processNodeSelectionChanged(nodes.item(j));
							}
						}
					}
				}
			}
			if(fModel != null && ((XMLNode)node).getNodeType() == Node.TEXT_NODE)
			{
				Object[] al = fModel.toArray();
				if(al != null)
				{
					UnknownWordEntry uwe = null;
					XMLNode xn = null;
					for(int i = 0; i < al.length; i++)
					{
						uwe = (UnknownWordEntry)al[i];
						xn = uwe.getXMLNode();
						// Entries are matched by node identity. For example, the word "foo" is
						// kept when the source is "food bar", since indexOf finds it as a
						// substring, but it is removed when the source is "bar".
						if(xn == node && xn.getSource().equals(((XMLNode)node).getSource()))
						{
							String s = new String(((XMLNode)node).getSource());
							String w = uwe.getUnknownWord();
							if(s.indexOf(w) == -1)
							{
								fModel.removeElement(w, xn);
								// Each removal resets the viewer input and refreshes it.
								setContentModel(fModel);
							}
						}
					}
				}
			}
		}
	}
	
	public void processNodeSelectionChangedCheckValid()
	{
		if(fModel != null)
		{
			Object[] al = fModel.toArray();
			if(al != null)
			{
				UnknownWordEntry uwe = null;
				XMLNode xn = null;
				for(int i = 0; i < al.length; i++)
				{
					uwe = (UnknownWordEntry)al[i];
					xn = uwe.getXMLNode();
					// A node with no parent is treated as removed from the document, so its entry
					// is dropped.
					if(((Node)xn).getParentNode() == null)
					{
						String w = uwe.getUnknownWord();
						fModel.removeElement(w, xn);
						setContentModel(fModel);
					}
				}
			}
		}
	}

	/**
	 * Null is ignored, and unlike setContentModel this leaves fModel unchanged.
	 */
	public void setList(Object model) {
		if (model != null) {
			getListViewer().setInput(model);
			update();
		}
	}
	
	public void setContentModel(UnknownWordsContent model) {
		setContentModel(model, false);
	}
	
	/**
	 * When check is true the model must be non-null, because its list size is passed to
	 * confirmMessage.
	 */
	public void setContentModel(UnknownWordsContent model, boolean check) {
		fModel = model;
		if(check)
			confirmMessage(model.unknownWordsList.size());
		if (getListViewer() != null) {
			getListViewer().setInput(model);
			update();
		}
	}

	public void setSelection(ISelection selection) {
		if (getListViewer() != null) {
		}
	}

	public void setViewerSelectionManager(
			ViewerSelectionManager viewerSelectionManager) {
		// The page listens to at most one manager: the old one is detached before the new one is
		// attached, and null only detaches.
		if (fViewerSelectionManager != null)
			fViewerSelectionManager.removeNodeSelectionListener(this);
		fViewerSelectionManager = viewerSelectionManager;
		if (fViewerSelectionManager != null)
			fViewerSelectionManager.addNodeSelectionListener(this);
	}
	
	public VoiceXMLTextEditor editorUniqueGetEditor()
	{
		return fEditor;
	}
	
	public void editorUniqueSetEditor(VoiceXMLTextEditor editor)
	{
		fEditor = editor;
	}
	
	/**
	 * Element names whose children are scanned; subclasses may return others.
	 */
	protected String[] editorUniqueGetTagsToCompare()
	{
		String[] tags = {"grammar", "choice"};
		return tags;
	}
	
	protected String[] editorUniqueGetActionNames()
	{
		// Action ids looked up on the editor each time the popup opens.
		String[] actionNames = {"VoiceXMLVerifyPronunciationActionUserAction", "VoiceXMLPlayPronunciationAction", "VoiceXMLCreatePronunciationAction"};
		return actionNames;
	}
	

}
