package com.ibm.voicetools.editor.multipage.extensions;

import com.ibm.sse.editor.ISourceViewerActionBarContributor;
import com.ibm.sse.editor.extension.ExtendedEditorActionBuilder;
import com.ibm.sse.editor.extension.IExtendedContributor;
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
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.EditorActionBars;
import org.eclipse.ui.internal.EditorActionBuilder;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * I am an editor action bar contributor that can participate in loading and initializing
 * action bar contributions from a dynamic set of editors.
 * 
 *
 */
public class DynamicMultipageEditorActionBarContributor extends MultiPageEditorActionBarContributor implements IExtendedContributor, IDynamicMultipageEditorActionBarContributor {
	
	/**
	 * listContributors and listContributorsInitialized are parallel: flag i tells whether
	 * contributor i has already had init(bars, page).
	 */
	protected List listContributors;
	protected EditorActionBuilder cBuilder;
	protected List listContributorsInitialized;
	protected boolean contributorsLoaded = false;
	protected MultiPageEditorPart multiPageEditor = null;
	protected final static String EDITOR_ID = "com.ibm.sse.editor.xml.XMLMultiPageEditorPart"; //$NON-NLS-1$
	
	/**
	 * Read once per contributor instance, at construction, from the action extensions registered
	 * for EDITOR_ID.
	 */
	protected IExtendedContributor extendedContributor =
		new ExtendedEditorActionBuilder().readActionExtensions(EDITOR_ID);
	
	/**
	 * no parameter constructor
	 */
	public DynamicMultipageEditorActionBarContributor() {
		super();
	}
	/**
	 * Initializes the action bars through the super implementation
	 */
	public void init(IActionBars bars) {
		super.init(bars);
	}
	
	/**
	 * Calls the <code>init(IActionBars, IWorkbenchPage)</code> on each of the 
	 * contributors from the <code>List listContributors</code>.  This method is only 
	 * called one time for each contributor, see the <code>List listContributorsInitialized</code>
	 * for status.
	 * @param bars is the action bars of the main workbench
	 * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.IActionBars, org.eclipse.ui.IWorkbenchPage)
	 */
	protected void initContributors(IActionBars bars){
		
		// Loads lazily. A failed load is only printed, contributorsLoaded stays false, and no
		// contributor gets initialized.
		if(!contributorsLoaded || listContributors == null){
			try {
				loadContributors(bars);
			} catch (DynamicMultipageEditorException e) {
				
				e.printStackTrace();
			}
		}
		Object contributor = null;
		
		if(contributorsLoaded){
			Object isInitialized = null;
			
			for( int i=0; i<listContributors.size(); i++){
				contributor = listContributors.get(i);
				
				if(contributor != null) {
					isInitialized = listContributorsInitialized.get(i);
					// A flag that is not a Boolean counts as not initialized.
					if(!(isInitialized instanceof Boolean)) {
						isInitialized = new Boolean(false);
						listContributorsInitialized.set(i, isInitialized);
					}
					// init(bars, page) runs once per contributor. The flag turns true right after,
					// so later calls skip it.
					if(contributor instanceof EditorActionBarContributor && !((Boolean)isInitialized).booleanValue()){
						((EditorActionBarContributor)contributor).init(bars, getPage());
						listContributorsInitialized.set(i,new Boolean(true));
					}
				}
			}
		}
	}
	
	public void loadContributors() {
		try {
			loadContributors(getActionBars());
		} catch (DynamicMultipageEditorException e) {
			
			e.printStackTrace();
		}
	}
	
	public void setMultiPageEditor (MultiPageEditorPart multiPageEditor) {
		this.multiPageEditor = multiPageEditor;
	}
	
	/**
	 * Loads the page contributors through the editor synchronizer of the
	 * multi-page editor.
	 * @param bars is the action bar to included
	 * @throws DynamicMultipageEditorException if the multi-page editor is not an
	 * <code>IDynamicMultipageEditor</code> or no contributors were loaded
	 *
	 */
	protected void loadContributors(IActionBars bars) throws DynamicMultipageEditorException {
		// Without a multi-page editor nothing loads, no exception is thrown, and
		// contributorsLoaded stays false.
		if  (multiPageEditor == null)
			return;

		if(!(multiPageEditor instanceof IDynamicMultipageEditor))
			throw new DynamicMultipageEditorException(
						Messages.getString("DynamicMultipageEditorActionBarContributor.MustImplement")  + //$NON-NLS-1$
						" IDynamicMultipageEditor"); //$NON-NLS-1$
		IDynamicEditorSynchronizer synchronizer = ((IDynamicMultipageEditor)multiPageEditor).getEditorSynchronizer();
		// The contributors are loaded into the synchronizer before its list is read.
		synchronizer.loadContributors(this);
		
		listContributors = synchronizer.getContributors();

		if(listContributors == null) {
			throw new DynamicMultipageEditorException(
					Messages.getString("DynamicMultipageEditorActionBarContributor.NotLoaded")); //$NON-NLS-1$
		}
		
		// Set only once a non-null list has been obtained.
		contributorsLoaded = true;
	}
	/**
	 * Overrides the <code>dispose()</code> method in <code>MultiPageEditorActionBarContributor<code>
	 * so that the page contributors are disposed as well.
	 * <p>
	 * This method calls <code>dispose()</code> on each page contributor, clears
	 * <code>listContributorsInitialized</code> and disposes the extended contributor.</p>
	 * @see org.eclipse.ui.part.EditorActionBarContributor#dispose()
	 */
	public void dispose() {
	
		// Page contributors are disposed first, then the flags are cleared, then the extended
		// contributor is disposed, and super runs last.
		if(listContributors != null){
			Object contributor = null;
			for( int i=0; i<getPageContributors().size(); i++){
				contributor = getPageContributors().get(i);
				
				if(contributor != null && contributor instanceof EditorActionBarContributor) {
					((EditorActionBarContributor)contributor).dispose();
				}
			}
		}
		if(listContributorsInitialized != null) {
			listContributorsInitialized.clear();
		}
		if(extendedContributor != null) {
			extendedContributor.dispose();
		}
		super.dispose();
	}
	
	/**
	 * First calls the <code>super.contributeToMenu(IMenuManager)</code>, then
	 * <code>addToMenu(IMenuManager manager)</code> and then the <code>contributeToMenu(IMenuManager)</code>
	 * of the extended contributor <code>extendedContributor</code>.
	 * 
	 * @param manager is the menu manager to update
	 * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public final void contributeToMenu(IMenuManager manager) {
		// This method is final: subclasses add items through addToMenu. The order is super,
		// subclass, then extension actions.
		super.contributeToMenu(manager);
		
		addToMenu(manager);
		if(extendedContributor != null) {
			extendedContributor.contributeToMenu(manager);
		}
	}
	/**
	 * This method should be overidden instead of <code>contributeToMenu(IMenuManager manager)</code>
	 * in subclasses, so that calls to <code>super</code> are not required.
	 * 
	 * @param manager is the <code>IMenuManager</code> to contribute to.
	 */
	protected void addToMenu(IMenuManager manager) {
	}
	/**
	 * It calls the <code>addToPopupMenu(IMenuManager)</code>
	 * then if there is a extendedContributor, the <code>extendedContributor</code>'s 
	 * <code>contributeToPopupMenu(IMenuManager)</code> is called.
	 * 
	 * @param manager MenuManager to addAction to
	 * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToPopupMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public final void contributeToPopupMenu(IMenuManager manager) {
		// Unlike the other contribute methods, the popup menu has no super call, only the subclass
		// hook and the extension.
		addToPopupMenu(manager);
		if(extendedContributor != null) {
			extendedContributor.contributeToPopupMenu(manager);
		}
		
	}
	/**
	 * This method should be overidden instead of <code>contributeToPopupMenu(IMenuManager manager)</code>
	 * in subclasses to avoid the required call to <code>super<code>
	 * 
	 * @param manager is the <code>IMenuManager</code> to contribute to.
	 */
	protected void addToPopupMenu(IMenuManager manager) {

	}
	/**
	 * First calls the <code>super.contributeToToolBar(IToolBarManager)</code>, then
	 * <code>addToToolBar(IToolBarManager)</code> and then the extended contributor's
	 * <code>contributeToToolBar(IToolBarManager)</code>.
	 * 
	 * @see org.eclipse.ui.IEditorActionBarContributor
	 * @see com.ibm.sse.editor.extension.IExtendedContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	public final void contributeToToolBar(IToolBarManager manager) {
		super.contributeToToolBar(manager);
		
		addToToolBar(manager);
		
		if(extendedContributor != null) {
			extendedContributor.contributeToToolBar(manager);
		}
		
	}
	/**
	 * This method should be overidden instead of <code>contributeToToolBar(IToolBarManager manager)</code>
	 * in subclasses to avoid the required call to <code>super</code>
	 * 
	 * @param manager is the tool bar manager to contribute to.
	 */
	protected void addToToolBar(IToolBarManager manager) {
		
	}
	/**
	 * First calls the <code>super.contributeToStatusLine(IStatusLineManager)</code>, then
	 * <code>addToStatusLine(IStatusLineManager)</code> and then the extended contributor's
	 * <code>contributeToStatusLine(IStatusLineManager)</code>.
	 *
	 * @param manager is the <code>IStatusLineManager</code> to contribute to.
	 */
	public final void contributeToStatusLine(IStatusLineManager manager) {
		super.contributeToStatusLine(manager);		
		addToStatusLine(manager);
		if(extendedContributor != null) {
			extendedContributor.contributeToStatusLine(manager);
		}
	}
	/**
	 * This method should be overidden instead of <code>contributeToStatusLine(IStatusLineManager manager)</code>
	 * in subclasses to avoid the required call to <code>super<code>
	 * by the developer of contributing sub classes.
	 *
	 * @param manager is the <code>IStatusLineManager</code> to contribute to.
	 */
	protected void addToStatusLine(IStatusLineManager manager) {
		
	}

	public void updateToolbarActions() {
		if(extendedContributor != null) {
			extendedContributor.updateToolbarActions();
		}
	}
	/**
	 * Remembers the multi-page editor, loading its contributors first if needed,
	 * then calls the super, updates the toolbar actions and finally sets the
	 * active editor of the extended contributor.
	 * 
	 * @param targetEditor 
	 * @see org.eclipse.ui.IEditorActionBarContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		// Contributors are loaded only once, for dynamic editors. A target that is not a
		// multi-page editor leaves multiPageEditor unchanged.
		if ( targetEditor instanceof MultiPageEditorPart ) {
			if(targetEditor instanceof IDynamicMultipageEditor && !contributorsLoaded) {
				try {
					loadContributors(getActionBars());
				} catch (DynamicMultipageEditorException e) {
					
					e.printStackTrace();
				}
			}
			multiPageEditor = (MultiPageEditorPart) targetEditor;
		}
		// The extended contributor gets the editor only after super and the toolbar update.
		super.setActiveEditor(targetEditor);
		
		updateToolbarActions();
		
		if(extendedContributor != null) {
			extendedContributor.setActiveEditor(targetEditor);
		}
	}
	/**
	 * <p> Overrides <code>setActivePage()</code> in <code>MultiPageEditorActionBarContributor</code>.</p>
	 * It first activates the given page's contributor using <code>activatePage</code> when
	 * there is a multi-page editor, then calls <code>updateToolbarActions()</code> and
	 * finally updates the action bars, if there are any.
	 * @param targetSubEditor
	 * @see com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor#setActivePage(org.eclipse.ui.IEditorPart)
	 */
	public void setActivePage(IEditorPart targetSubEditor) {
		// With no multi-page editor, no page is activated, but the toolbar and action bars are
		// still updated.
		if(multiPageEditor != null){
			activatePage(targetSubEditor);
		}
		updateToolbarActions();
		
		IActionBars bars = getActionBars();
		if(bars != null) {
			bars.updateActionBars();
		}
	}
	
	public int getEditorIndex(IEditorPart targetEditor) {
		// Returns -1 when there is no dynamic multi-page editor, unlike that editor's own
		// not-found result of 0.
		if(multiPageEditor == null) {
			return -1;
		}
		if(multiPageEditor instanceof IDynamicMultipageEditor) {
			return ((IDynamicMultipageEditor)multiPageEditor).getEditorIndex(targetEditor);
		}
		return -1;
	}
	/**
	 * Disables the contributions of the other pages and installs the contributions
	 * of the contributor belonging to the given page.
	 * @param activeEditor
	 *
	 */
	protected void activatePage(IEditorPart activeEditor) {
		
		// Contributors are matched to pages by list position, so contributor i belongs to editor i
		// of the synchronizer.
		int activeEditorIndex = getEditorIndex(activeEditor);
		
		// adjust contributions
		if(getPageContributors() != null) {
			IActionBars bars =  getActionBars();
			
			Object contributor = null;
			
			for(int i = 0; i < getPageContributors().size(); i++){
				contributor = getPageContributors().get(i);
				
				// Every other page's contributor gets the new active editor and has its
				// viewer-specific contributions turned off.
				if(contributor != null && contributor instanceof EditorActionBarContributor &&
					i != activeEditorIndex){
				
					((EditorActionBarContributor)contributor).setActiveEditor(activeEditor);
					if(contributor instanceof ISourceViewerActionBarContributor) {
						((ISourceViewerActionBarContributor)contributor).setViewerSpecificContributionsEnabled(false);
					}
				}
			}
			
			// Clearing before the active contributor's init leaves only its menu, toolbar and
			// global handler contributions.
			removeAllContributionItems(bars);
			
			contributor = getPageContributors().get(activeEditorIndex);
			if(contributor instanceof EditorActionBarContributor) {
				
				((EditorActionBarContributor)contributor).init(bars);
				
				// initializes the extension contributor
				if(bars instanceof EditorActionBars){
					// The action extensions of the page's editor descriptor are read on every
					// activation through a shared EditorActionBuilder.
					if(activeEditor instanceof IDynamicEditor){
						IEditorDescriptor editorDescriptor = ((IDynamicEditor)activeEditor).getEditorDescriptor();
						IEditorActionBarContributor extensionContributor = 
						getEditorActionBuilder().readActionExtensions(editorDescriptor, bars);
						if (extensionContributor != null) {
							((EditorActionBars) bars).setExtensionContributor(extensionContributor);
							extensionContributor.init(bars, activeEditor.getEditorSite().getPage());
						}							
					}
				} 				

				((EditorActionBarContributor)contributor).setActiveEditor(activeEditor);
				
				if(contributor instanceof ISourceViewerActionBarContributor) {
					((ISourceViewerActionBarContributor)contributor).setViewerSpecificContributionsEnabled(true);
				}
				
				// markDirty makes the managers rebuild on the next update. setActivePage then
				// calls updateActionBars.
				bars.getMenuManager().markDirty();
				bars.getStatusLineManager().markDirty();
				bars.getToolBarManager().markDirty();
				bars.getMenuManager().setVisible(true);
				if(bars instanceof IActionBars2) {
					((IActionBars2)bars).getCoolBarManager().markDirty();
				}
			}
		}
	}
	protected EditorActionBuilder getEditorActionBuilder() {
		if(cBuilder == null) {
			cBuilder = new EditorActionBuilder();
		}
		return cBuilder;
	}
	/**
	 * Removes all items of the menu manager of the <code>bars</code>,
	 * then all tool bar manager contributions and finally all 
	 * global action handlers.
	 * 
	 * @param bars to remove contribution items
	 *
	 */
	protected void removeAllContributionItems(IActionBars bars) {
		if(bars != null) {
			bars.getMenuManager().removeAll();
			bars.getToolBarManager().removeAll();
			bars.clearGlobalActionHandlers();
		}
	}
	public List getPageContributors() {
		// The cached list is returned only after a successful load. Otherwise loading is retried
		// on each call, and the result can be null.
		if (listContributors != null && contributorsLoaded) {
			return listContributors;
		}
			try {
				loadContributors(getActionBars());
			} catch (DynamicMultipageEditorException e) {
				
				e.printStackTrace();
			}
			return listContributors;
	}
	public void initContributors() {
		initContributors(getActionBars());
	}
	public IEditorActionBarContributor getContributorByClassName(String contributorName) {
		IEditorActionBarContributor contributor = null;
		if(listContributors == null) {
			return null;
		}
		for( int i=0; i<listContributors.size(); i++){
			Object tmp = listContributors.get(i);
			if(tmp != null) {
				// The match is on the exact runtime class name, e.g. "a.b.C", or "a.b.C$D" for a
				// nested class. contributorName must not be null.
				if(tmp.getClass().getName().equals(contributorName.trim())) {
					if(tmp instanceof IEditorActionBarContributor)
						return (IEditorActionBarContributor)tmp;
				}
			}
		}
		// Null when no contributor matches.
		return contributor;
		
	}
	public void addContributor(IEditorActionBarContributor contributor) {
		
              // Both lists are created and appended together, so flag i always pairs with
              // contributor i.
              if(listContributors == null) {
                     listContributors = new ArrayList(3);
              }
              if(listContributorsInitialized == null) {
                     listContributorsInitialized = new ArrayList(3);
              }
              listContributors.add(contributor);
              // Newly added contributors start uninitialized.
              listContributorsInitialized.add(new Boolean(false));		
	}
	/**
	 * @return Returns the listContributorsInitialized.
	 */
	public List getListContributorsInitialized() {
		return listContributorsInitialized;
	}
	/**
	 * @param listContributorsInitialized The listContributorsInitialized to set.
	 */
	public void setListContributorsInitialized(
			List listContributorsInitialized) {
		this.listContributorsInitialized = listContributorsInitialized;
	}
}
