/*
 * Action bar contributor for the dynamic multi-page editor that keeps a list of per-page
 * contributors and a parallel list of Boolean flags recording which have been initialized. The
 * contributors come from the multi-page editor's synchronizer, so the editor must be set, through
 * setMultiPageEditor or setActiveEditor, before loadContributors can fill the list;
 * getPageContributors loads on demand. When a page becomes active, activatePage empties the shared
 * action bars, switches off the other contributors and lets the page's contributor and its
 * descriptor-based actions refill the bars. Menu, tool bar and status line contributions combine
 * the superclass, overridable hooks and the actions read for EDITOR_ID.
 */
package com.ibm.voicetools.editor.multipage.extensions;

import com.ibm.voicetools.editor.multipage.IDynamicEditor;
import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditor;
import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor;
import com.ibm.voicetools.editor.multipage.Messages;
import com.ibm.voicetools.editor.multipage.exceptions.DynamicMultipageEditorException;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IDynamicEditorSynchronizer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IActionBars2;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.EditorActionBars;
import org.eclipse.ui.internal.EditorActionBuilder;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorActionBuilder;
import org.eclipse.wst.sse.ui.internal.IExtendedContributor;
import org.eclipse.wst.sse.ui.internal.ISourceViewerActionBarContributor;

public class DynamicMultipageEditorActionBarContributor extends MultiPageEditorActionBarContributor  
	implements IExtendedContributor, IDynamicMultipageEditorActionBarContributor {

	/**
	 * Per-page contributors; a position in this list is the editor index returned by
	 * getEditorIndex, and listContributorsInitialized holds one Boolean flag per position.
	 */
	protected List listContributors ;
	/**
	 * Created on first use by getEditorActionBuilder and reused after that.
	 */
	protected EditorActionBuilder cBuilder;
	protected List listContributorsInitialized;
	/**
	 * True only after loadContributors has obtained a non-null list from the synchronizer.
	 */
	protected boolean contributorsLoaded = false;
	protected MultiPageEditorPart multiPageEditor = null; 
	
	protected static final String EDITOR_ID = "org.eclipse.wst.sse.ui.xml.XMLMultiPageEditorPart"; //$NON-NLS-1$
	
	/**
	 * Actions read in the constructor for EDITOR_ID; it receives each contributeTo* call and
	 * setActiveEditor after the local handling.
	 */
	protected IExtendedContributor extendedContributor;
	
	/**
	 * Descriptor-based actions of the current page; disposed when another dynamic page is
	 * activated and in dispose.
	 */
	private IEditorActionBarContributor activePageActions;
	
	/**
	 * Creates a multi-page contributor.
	 */
	public DynamicMultipageEditorActionBarContributor() {
		super();
		
		extendedContributor = new ExtendedEditorActionBuilder().readActionExtensions(EDITOR_ID);
	
	}

	/**
	 * Initializes this contributor with the given action bars.
	 */
	public void init(IActionBars bars) {
		super.init(bars);
		
	}
	
	protected void initContributors(IActionBars bars) {
		// Loads when needed; a load failure is printed, and the contributors then stay
		// uninitialized.
		if (!contributorsLoaded || this.listContributors == null) {          
			try {
				loadContributors(bars);
			} catch (DynamicMultipageEditorException e) {
				e.printStackTrace();
			}
		}
		
		if (contributorsLoaded) {
			int length = listContributors.size();

			Object tempEditorActionBarContributor = null;

			for (int index = 0; index < length; index++) {
				tempEditorActionBarContributor  =  listContributors.get(index);

				if (tempEditorActionBarContributor  != null) {

					// The flag list is padded with false up to this index, and a non-Boolean entry
					// is reset, so the cast below cannot fail. Example: 3 contributors with 1 flag
					// become flags [f0, false, false].
					while (this.listContributorsInitialized.size() <= index)
						this.listContributorsInitialized.add(new Boolean(false));
					if (!(this.listContributorsInitialized.get(index) instanceof Boolean)) {
						this.listContributorsInitialized.set(index, new Boolean(false));
					}
					// init(bars, page) runs once per contributor, and later calls skip entries
					// flagged true; entries that are not EditorActionBarContributor are never
					// flagged.
					if ((tempEditorActionBarContributor instanceof EditorActionBarContributor)
						&& !((Boolean)(listContributorsInitialized.get(index))).booleanValue()){
						((EditorActionBarContributor)tempEditorActionBarContributor).init(bars,this.getPage());
						this.listContributorsInitialized.set(index, new Boolean(true));
					}		
				}
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor#loadContributors()
	 */
	public void loadContributors() {
		try {
			loadContributors(getActionBars());
		} catch (DynamicMultipageEditorException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor#setMultiPageEditor(org.eclipse.ui.part.MultiPageEditorPart)
	 */
	public void setMultiPageEditor(MultiPageEditorPart multiPageEditor) {
		this.multiPageEditor = multiPageEditor;
	}
	
	
	protected void loadContributors(IActionBars bars) throws DynamicMultipageEditorException {
		// Returns silently before an editor is known; contributorsLoaded stays false so that later
		// calls retry.
		if(this.multiPageEditor == null){
		    return; 
		}
		
		if (!(multiPageEditor instanceof IDynamicMultipageEditor)) {
			throw new DynamicMultipageEditorException(Messages.getString("DynamicMultipageEditorActionBarContributor.MustImplement") + " IDynamicMultipageEditor"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		IDynamicEditorSynchronizer synchronizer = ((IDynamicMultipageEditor)multiPageEditor).getEditorSynchronizer();
		
		// The synchronizer loads its contributors for this contributor, and the list it then
		// returns becomes listContributors.
		synchronizer.loadContributors(this);
		listContributors = synchronizer.getContributors();
		
		if (listContributors == null) {
			throw new DynamicMultipageEditorException(Messages.getString("DynamicMultipageEditorActionBarContributor.NotLoaded")); //$NON-NLS-1$
		}
		
		contributorsLoaded = true;
	}
	
	public void dispose() {

		// Each EditorActionBarContributor page contributor is disposed, then the flags are
		// cleared, the extended and page actions are disposed, and super runs last.
		if (listContributors != null) {
			Object tempContributor = null;
			List textContributors = getPageContributors();
			for (int index = 0; index < textContributors.size(); index++) {
				tempContributor  =  textContributors.get(index);

				if (tempContributor  != null) {
					if (tempContributor instanceof EditorActionBarContributor) {
							((EditorActionBarContributor)tempContributor).dispose();
					}
				}
			}
		}
		
		if (listContributorsInitialized != null) listContributorsInitialized.clear();
		if (extendedContributor != null) extendedContributor.dispose();
		if (activePageActions != null) activePageActions.dispose();
        super.dispose();

	}
	
	/**
	 * Final so that subclasses extend it through addToMenu; the order is superclass, hook,
	 * extended actions.
	 */
	public final void contributeToMenu(IMenuManager menu) {
		super.contributeToMenu(menu);
		addToMenu(menu);
		if (extendedContributor != null) extendedContributor.contributeToMenu(menu);
	}

	protected void addToMenu(IMenuManager menu) {
	}
	
	/**
	 * Only the hook and the extended actions contribute here; there is no superclass call.
	 */
	public final void contributeToPopupMenu(IMenuManager menu) {
		addToPopupMenu(menu);
		if (extendedContributor != null) extendedContributor.contributeToPopupMenu(menu);
		
	}
	
	protected void addToPopupMenu(IMenuManager menu) {
	}
	
	public final void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		addToToolBar(toolBarManager);
		if (extendedContributor != null) extendedContributor.contributeToToolBar(toolBarManager);
	}

	protected void addToToolBar(IToolBarManager toolBarManager) {
		
	}
	
	public final void contributeToStatusLine(IStatusLineManager statusLineManager) {
		super.contributeToStatusLine(statusLineManager);
		addToStatusLine(statusLineManager);
		if (extendedContributor != null) extendedContributor.contributeToStatusLine(statusLineManager);
	}
	
	protected void addToStatusLine(IStatusLineManager statusLineManager) {
	}
	
    public void updateToolbarActions() {
		if (extendedContributor != null) extendedContributor.updateToolbarActions();
    }

	public void setActiveEditor(IEditorPart targetEditor) {
		if(targetEditor instanceof MultiPageEditorPart){
		    // loadContributors reads the multiPageEditor field, so it is assigned first and the
		    // contributors are loaded from the target editor.
			multiPageEditor = (MultiPageEditorPart)targetEditor;
		    // Loads only once; after contributorsLoaded is true, switching to another editor keeps
		    // the list already loaded.
		    if(targetEditor instanceof IDynamicMultipageEditor && !contributorsLoaded){
		        try {
                    loadContributors(getActionBars());
                } catch (DynamicMultipageEditorException e) {
                    e.printStackTrace();
                }
		    }
		}

		// On a MultiPageEditorPart, super.setActiveEditor calls setActivePage with the active
		// nested editor, which reaches activatePage here, so the contributors must already be
		// loaded.
		super.setActiveEditor(targetEditor);
		updateToolbarActions(); // update actions after updating contributor to refresh super
		
		if (extendedContributor != null) extendedContributor.setActiveEditor(targetEditor);
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor#setActivePage(org.eclipse.ui.IEditorPart)
	 */
	public void setActivePage(IEditorPart editorPart) {
	    // Page switching is skipped while no editor is known, but the tool bar actions and the
	    // action bars are still updated.
	    if(this.multiPageEditor != null){
	        activatePage(editorPart);
	    }
		updateToolbarActions(); // update actions after updating contributor to refresh super
		IActionBars actionBars = getActionBars();
		if (actionBars!=null) {
		    actionBars.updateActionBars();
		}
	}
	
	
	
	/**
	 * Returns -1 when there is no editor or the editor is not dynamic; DynamicMultiPageXMLEditor
	 * returns 0 for an unknown part.
	 */
	public int getEditorIndex(IEditorPart editor) {
	    if(this.multiPageEditor == null){
	        return -1; 
	    }
	    int index = -1; 
	    if(this.multiPageEditor instanceof IDynamicMultipageEditor){
	        index = ((IDynamicMultipageEditor)multiPageEditor).getEditorIndex(editor);
	    }
	    return index; 
	}
	
	
	protected void activatePage(IEditorPart editorPart) {
	    int index = getEditorIndex(editorPart); // activate the page indexed by the appropriate editor
	    
		if (getPageContributors() == null) {
			return;
		}
		
		IActionBars bars = getActionBars();
		
		EditorActionBarContributor pageContributor = null;
		// Every contributor except the active one gets the new editor and has its viewer-specific
		// contributions turned off.
		for (int i = 0; i < getPageContributors().size(); i++) {
			Object tempObjContributor  =  getPageContributors().get(i);
			if (tempObjContributor!=null && tempObjContributor instanceof EditorActionBarContributor) {
			    pageContributor = (EditorActionBarContributor) tempObjContributor;
				if( i != index ) {
					pageContributor.setActiveEditor(editorPart); // allow pageContributor to still get setActivePage(IEditorPart) calls
					if (pageContributor instanceof ISourceViewerActionBarContributor) {
						((ISourceViewerActionBarContributor)pageContributor).setViewerSpecificContributionsEnabled(
							false);
					}
				}
			}
		}
		
		// The bars are emptied before the active contributor contributes again, so items from the
		// previous page do not remain.
		removeAllContributionItems(bars);	
		pageContributor = null;
		Object tempContributor  =  getPageContributors().get(index);
		if(tempContributor instanceof EditorActionBarContributor){
		    pageContributor = (EditorActionBarContributor) tempContributor;
			// init(bars) re-adds this contributor's items; DynamicPageActionContributor, for
			// example, fills the menu, tool bar and status line here.
			pageContributor.init(bars);
			if(bars instanceof EditorActionBars){
				// Page actions are read from the editor descriptor only when the bars are
				// EditorActionBars and the page is an IDynamicEditor; the previous set is disposed
				// first.
				if(editorPart instanceof IDynamicEditor) {
					// the page's own editor actions, contributed for the page
					if (activePageActions != null) {
						activePageActions.dispose();
					}
					IEditorActionBarContributor pageActions = getEditorActionBuilder().readActionExtensions(((IDynamicEditor)editorPart).getEditorDescriptor());
					activePageActions = pageActions;
					if (pageActions != null) {
						pageActions.init(bars, getPage());
						pageActions.setActiveEditor(editorPart);
					}
				}		    
			}
			
			pageContributor.setActiveEditor(editorPart); // allow pageContributor to still get setActivePage(IEditorPart) calls
			if (pageContributor instanceof ISourceViewerActionBarContributor) {
				((ISourceViewerActionBarContributor)pageContributor).setViewerSpecificContributionsEnabled(
					true);
			}
			
			// Marking the managers dirty makes them rebuild on the next update; setActivePage then
			// calls updateActionBars.
			bars.getMenuManager().markDirty();
			bars.getStatusLineManager().markDirty();
			bars.getToolBarManager().markDirty();
						
			bars.getMenuManager().setVisible(true);
			
			if (bars instanceof IActionBars2) {
				((IActionBars2)bars).getCoolBarManager().markDirty();
			}
		}
	}

	
    protected EditorActionBuilder getEditorActionBuilder() {
    	if(cBuilder == null){
    		cBuilder = new EditorActionBuilder(); 
    	}
    	return cBuilder; 
    	
    }

	
	/**
	 * Clears the menu, tool bar, status line and global handlers.
	 */
	protected void removeAllContributionItems(IActionBars actionBars) {
		// Does nothing for null bars; global action handlers are cleared along with the items.
		if(actionBars != null) {
			// remove old menu actions
			IMenuManager menu = actionBars.getMenuManager();
			menu.removeAll();
			// remove toolbar
			IToolBarManager toolBar = actionBars.getToolBarManager();
			toolBar.removeAll();  
			// remove status line items
			actionBars.getStatusLineManager().removeAll();
			
			actionBars.clearGlobalActionHandlers();
			
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor#getPageContributors()
	 */
	public List getPageContributors() {
		// Loads on demand, and can still return null when no editor is set or the load failed.
		if (listContributors == null || !contributorsLoaded) {
			try {
				loadContributors(getActionBars());
			} catch (DynamicMultipageEditorException e) {
				e.printStackTrace();
			}
		}

		return listContributors;
	}
	
	public void initContributors() {
		initContributors(getActionBars());
	}

	/**
	 * Returns the first contributor whose runtime class name equals the trimmed argument, or null
	 * when nothing is loaded or nothing matches.
	 */
	public IEditorActionBarContributor getContributorByClassName(String className) {
		if(listContributors == null) return null; 
		
		IEditorActionBarContributor editorActionContributor = null; 
		for (int index = 0; index < listContributors.size(); index++) {
			Object tempEditorActionBarContributor  =  listContributors.get(index);

			if (tempEditorActionBarContributor  != null) {
				if(tempEditorActionBarContributor.getClass().getName().equals(className.trim())){
					if(tempEditorActionBarContributor instanceof IEditorActionBarContributor){
						editorActionContributor = (IEditorActionBarContributor)tempEditorActionBarContributor; 
						break; 
					}
				}
			}
		}

		return editorActionContributor; 
	}
	
	/**
	 * Appends the contributor together with a false flag so that both lists keep the same length;
	 * each list starts with a capacity of 3.
	 */
	public void addContributor(IEditorActionBarContributor editorActionContributor){
		if(listContributors == null){
			listContributors = new ArrayList(3);
		}
		if(listContributorsInitialized == null){
			listContributorsInitialized = new ArrayList(3); 
		}
		listContributors.add(editorActionContributor);
		listContributorsInitialized.add(new Boolean(false)); 
		
			
	}
	
	/**
	 * @return the list of initialization flags for the contributors
	 */
	public List getListContributorsInitialized() {
		return listContributorsInitialized;
	}

	/**
	 * @param list
	 */
	public void setListContributorsInitialized(List list) {
		// A replacement list should hold one flag per contributor index; otherwise
		// initContributors pads it or resets entries.
		listContributorsInitialized = list;
	}

}
