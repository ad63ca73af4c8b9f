package com.ibm.voicetools.editor.multipage.extensions;

import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.xml.StructuredTextEditorXML;
import com.ibm.sse.editor.xml.XMLEditorPlugin;
import com.ibm.voicetools.editor.multipage.IDynamicEditor;
import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditor;
import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor;
import com.ibm.voicetools.editor.multipage.Messages;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IDynamicEditorSynchronizer;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.editor.multipage.synchronizer.manager.DynamicMultipageEditorSynchronizer;
import com.ibm.xmleditor.internal.XMLMultiPageEditorPart;

import java.util.List;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * The DynamicMultiPageXMLEditor is a multi-page XML editor whose pages are
 * supplied by an editor synchronizer.
 *
 */
public class DynamicMultiPageXMLEditor extends XMLMultiPageEditorPart implements IDynamicMultipageEditor , IResourceChangeListener {
	
	protected final String EDITOR_PLUGIN_ID = "com.ibm.sse.editor.xml"; //$NON-NLS-1$
	protected final String CONTENT_OUTLINE_ID = "org.eclipse.ui.views.ContentOutline"; //$NON-NLS-1$

	protected final String PROPERTY_SHEET_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$
	
	/**
	 * The target id is passed to the synchronizer, which uses it to collect
	 * the editors of this multi-page editor.
	 */
	public static final String TARGET_ID = "com.ibm.voicetools.editor.multipage.extensions.DynamicMultiPageXMLEditor"; //$NON-NLS-1$
	
	/**
	 * This is the editor synchronizer which is the main controller for this editor
	 */
	IDynamicEditorSynchronizer editorSynchronizer = null;
	/**
	 * This is used to indicate that the pages have been created in
	 * <code>createPages()</code> and the property sources may be initialized
	 */
	protected boolean readyToIniPropertySources = false;
	/**
	 * This is used to indicate if the property sources have been
	 * initialized
	 */
	protected boolean iniPropertySources = false;
	protected StructuredTextEditor xmlEditor;
			
	/**
	 * No param constructor, sets the editor as a resource change listener
	 */
	public DynamicMultiPageXMLEditor() {
		super();
		// The workspace holds this listener from construction on, so dispose must remove it or the
		// workspace keeps a reference to the closed editor.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Pages are added in the order the synchronizer lists its editors, and entries that are not
	 * editor parts are skipped. The text editor is chosen in two passes. The last step marks the
	 * pages as ready for property source initialization.
	 */
	protected void createPages() {
		// loadEditors has to run before getEditors, because the list read next is the one pages
		// are built from.
		getEditorSynchronizer().loadEditors();
		
		List editors = getEditorSynchronizer().getEditors();
		
		// synchronize editor synchronizer and editor action bar contributor
		IEditorActionBarContributor contributor = getEditorSite().getActionBarContributor();
		// The contributor gets this editor and its contributors loaded and initialized before any
		// page is added, so it can resolve page indexes through this editor once pages become
		// active.
		if(contributor instanceof IDynamicMultipageEditorActionBarContributor) {
			((IDynamicMultipageEditorActionBarContributor)contributor).setMultiPageEditor(this);
			((IDynamicMultipageEditorActionBarContributor)contributor).loadContributors();
			((IDynamicMultipageEditorActionBarContributor)contributor).initContributors();
		}
		Object editor = null;
		xmlEditor = null;
		
		for( int i=0; i<editors.size(); i++) {
			editor = editors.get(i);
			
			// Skipped entries still count in i, so titles follow list position: if entry 0 is
			// skipped, entry 1 is still titled with suffix 2.
			if(editor == null || !(editor instanceof IEditorPart)) 
				continue;
			
			try {

				// The parent is set before addPage, because addPage initializes the page editor
				// with this editor's site.
				if(editor instanceof IDynamicEditor)
					((IDynamicEditor)editor).setMultiPageEditor(this);
				
				// The title is the localized prefix plus the 1-based list position, e.g. list
				// entry 0 becomes prefix + "1".
				setPageText(addPage((IEditorPart) editor, getEditorInput()), 
							Messages.getString("DynamicMultiPageXMLEditor.Editor")+(i+1)); //$NON-NLS-1$

				if(editor instanceof StructuredTextEditor) {
					((StructuredTextEditor)editor).update();
					firePropertyChange (IEditorPart.PROP_TITLE);
					((StructuredTextEditor)editor).getTextViewer().addTextInputListener( new DynamicTextInputListener());
				
					// The first StructuredTextEditorXML wins. Later ones are still added as pages
					// but never become the text editor.
					if ( editor instanceof StructuredTextEditorXML && xmlEditor == null ) {
						xmlEditor = (StructuredTextEditorXML) editor;
					}
				}
			} catch (PartInitException e) {
				// A page that fails to initialize is only printed and skipped. The remaining
				// editors are still added.
				e.printStackTrace();
			}
		}
		
		// fall back to the first structured text editor when no XML editor was found
		if ( xmlEditor == null ) {
			// Second pass: any StructuredTextEditor is accepted. xmlEditor stays null when the
			// list has none.
			for( int i=0; i<editors.size(); i++) {
				editor = editors.get(i);
				if ( editor instanceof StructuredTextEditor ) {
					xmlEditor = (StructuredTextEditor) editor;
					break;
				}
			}
		}
		
		// Set last so that setFocus initializes the property sources only after every page exists.
		readyToIniPropertySources = true;
	}
	

	/**
	 * @return Returns the preferenceStore from the XML editor plugin
	 */
	protected IPreferenceStore getPreferenceStore() {
		return XMLEditorPlugin.getDefault().getPreferenceStore();
	}
	/**
	 * Gives the focus to the given editor part if it is one of this editor's pages
	 * @param editor
	 */
	public void setActiveEditorPage(IEditorPart editor) {
		// Pages are compared by identity, so only the very same instance gets focus. Nothing
		// happens if the editor is not in the list.
		List editors = editorSynchronizer.getEditors();

		for( int i=0; i<editors.size(); i++){
			Object page = editors.get(i);
			if(page instanceof IEditorPart && page == editor) {
				((IEditorPart)page).setFocus();
			}
		}
	}
	/**
	 * Sets the active page to the given index using the <code>setActivePage()</code>
	 * method of <code>MultiPageEditorPart</code>
	 * @param i index of the page to convert to active
	 */
	public void setActiveEditorPage(int i) {
		super.setActivePage(i);
	}

	/**
	 * Creates an instance of this editor's <code>DynamicMultipageEditorSynchronizer</code>
	 * and returns the instance. 
	 * @return <code>IDynamicEditorSynchronizer<code> which will be used to control this 
	 * editor.
	 */
	protected IDynamicEditorSynchronizer createEditorSynchronizer() {
		// The synchronizer is keyed by getTargetID, so a subclass that overrides getTargetID gets
		// its own set of editors.
		return new DynamicMultipageEditorSynchronizer(getTargetID());
	}
	/**
	 * Identifies this multi page editor type to the <code>EditorSynchronizer</code>
	 * which is used to collect this type of editors into this multi-page editor. 
	 * @return <code>String</code> the target id for this 
	 * multi-page editor
	 */
	public String getTargetID() {
		return TARGET_ID;
	}
	/**
	 * Gets the <code>IDynamicEditorSynchronizer<code> controler for this multi page
	 * editor.
	 * @return <code>IDynamicEditorSynchronizer</code> this editor's syncronizer 
	 */
	public IDynamicEditorSynchronizer getEditorSynchronizer() {
		// Created lazily on first use. A synchronizer passed to setEditorSynchronizer before that
		// point replaces the default one.
		if(editorSynchronizer == null)
			editorSynchronizer = createEditorSynchronizer();
		return editorSynchronizer;
	}
	/**
	 * Sets the editor synchronizer for this multi page
	 * @param synchronizer	Interface to the controller for this multi page editor
	 */
	public void setEditorSynchronizer(IDynamicEditorSynchronizer synchronizer) {
		editorSynchronizer =  synchronizer;	
	}
	/**
	 * Returns the editor index, which is also the <code>MultiPageEditorPart</code>
	 * widget index, for the given <code>IEditorPart</code>, or 0 if it is not found.
	 * @param targetEditor is IEditorPart to get index in this <code>MultPageEditorPart</code> 
	 * widget.
	 */
	public int getEditorIndex(IEditorPart targetEditor) {
		List editors = getEditorSynchronizer().getEditors();

		Object editor = null;
		for( int i=0; i<getPageCount(); i++){
			editor = getEditor(i);
			// Comparison is by identity. Because 0 is also the not-found result, callers cannot
			// tell a missing editor from the first one.
			if(editor != null && editor == targetEditor )
				return i;
		}
		return 0;
	}
	/**
	 * This method listens for the <code>IResourceChangeEvent.PRE_CLOSE</code>
	 * event and then asynchronously gets the workbench window's pages.
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		// Only PRE_CLOSE is handled. The work is posted to the UI thread because resource
		// notifications may arrive on other threads.
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE ) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					getSite().getWorkbenchWindow().getPages();
				}});
		}
    }

	/**
	 * Unregisters this editor as a resource change listener and notifies the
	 * outline and property views that all pages are closed
	 */
	public void dispose() {
		// The listener is removed first. The views are notified after super.dispose, so the
		// outline and property sheet drop each page and this editor.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
		
		notifyViewsAllPagesClosed();
	}
	/**
	 * Returns the XML compatible save formats for <code>doSave(...)</code>
	 * @return string[]	{"XML", "TEXT", "BINARY" }
	 */
	protected String[] getSaveFormats() {
		// The order matters: doSave tries the formats in this order and stops at the first
		// success.
		return new String[]{"XML", "TEXT", "BINARY" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * <p> Asks the editors to save in each format until one of them succeeds,
	 * first passing <code>false</code> and then <code>true</code> as last argument.</p>
	 * <p> The implementation of the interface 
	 * <code>com.ibm.voicetools.editor.multipage.IDynamicEditor</code>
	 * is responsible saving the editor.</p>
	 * 
	 * @param monitor
	 *  
	 * @see org.eclipse.ui.IEditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		
		// The editors are reloaded so the save sees the synchronizer's current list.
		getEditorSynchronizer().loadEditors();
		List editors = getEditorSynchronizer().getEditors();
		Object editor = null;
		boolean wasSaved = false;
		String[] formats = getSaveFormats();
	
		// Pass one calls saveAsFormat with false for every format and editor until one returns
		// true. With 3 formats and 2 dynamic editors this is at most 6 calls, and then at most 6
		// more with true.
		for(int kk=0; kk<formats.length && !wasSaved; kk++){
			for( int i=0; i<editors.size() && !wasSaved; i++){
				editor = editors.get(i);
				
				if(editor != null && editor instanceof IEditorPart && editor instanceof IDynamicEditor) {
					wasSaved = ((IDynamicEditor)editor).saveAsFormat(monitor, formats[kk],false);			
				}
			}
		}
		// The second pass runs only when no editor saved during the first one.
		for(int kk=0; kk<formats.length && !wasSaved; kk++){			
			for( int i=0; i<editors.size() && !wasSaved; i++){
				editor = editors.get(i);
				if(editor != null && editor instanceof IEditorPart && editor instanceof IDynamicEditor) {
					wasSaved = ((IDynamicEditor)editor).saveAsFormat(monitor, formats[kk],true);	
				}	
			}
		}
	}
	/**
	 * Lets the first page save itself under a new name, then takes over its
	 * title as page text and its input as the input of this editor.
	 * @see org.eclipse.ui.part.MultiPageEditorPart#doSaveAs()
	 */
	public void doSaveAs() {

		// Save As is delegated to page 0 only, so at least one page must exist.
		IEditorPart editor = getEditor(0);
		editor.doSaveAs();
		setPageText(0, editor.getTitle());
		setInput(editor.getEditorInput());
	}
	/**
	 * Initializes this <code>DynamicMultiPageXMLEditor</code> with the given 
	 * <code>IEditorSite</code> and <code>IEditorInput</code>.
	 * <p> Verifies that the input is a file based class that implements 
	 * <code>IFileEditorInput</code>
	 * @param site is the the site this editor is in 
	 * @param input is the editor input, should be a <code>IFileEditorInput</code>
	 * @see org.eclipse.ui.part.MultiPageEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Non-file inputs are rejected before super.init, so site and input are never set for
		// them.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException(Messages.getString("DynamicMultiPageXMLEditor.InvalidInput") + //$NON-NLS-1$
				": IFileEditorInput"); //$NON-NLS-1$

		super.init(site, input);
	}
	/**
	 * <p>On the first call after the pages have been created, calls <code>init(null)</code>
	 * once on each editor that is an <code>IPropagationSource</code>, then
	 * delegates to the super implementation.</p>
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setFocus()
	 */
	public void setFocus() {
		// The flag is set before the loop, so a nested setFocus call does not run the
		// initialization again. It runs at most once, and only after createPages.
		if ( readyToIniPropertySources && !iniPropertySources ) {
			iniPropertySources =  true;
			List editors = getEditorSynchronizer().getEditors();
			Object editor = null;
			for( int i=0; i<editors.size(); i++){
				editor = editors.get(i);
				if ( editor instanceof IPropagationSource ) {
					((IPropagationSource)editor).init(null);
				}
			}
		}
		super.setFocus();
	}
	/**
	 * Tries to get the <code>Adapter</code> from the active editor by first calling
	 * <code>getActiveEditor()</code>, if there is an adapter available from that then
	 * it is returns.  If there is no adaper available from the active editor then it calls
	 * its super to execute the normal <code>Adapter</code> retrieval.
	 * @see org.eclipse.ui.part.MultiPageEditorPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// The active page's adapter takes precedence. The instanceof check also covers a null
		// active editor.
		IAdaptable page = getActiveEditor();
	  	if (page instanceof IAdaptable) {
	  		Object result = page.getAdapter(adapter);
	  		if (result != null)
	  			return result;
	  	}
	  	return super.getAdapter(adapter);
	}
	/**
	 * Returns the structured text editor found among the pages, creating a
	 * <code>StructuredTextEditorXML</code> if there is none yet.
	 *
	 * @return StructuredTextEditor this editor pages use for the source viewer text input.
	 */
	protected StructuredTextEditor createTextEditor() {
		// An editor found among the pages is returned as is. A new StructuredTextEditorXML is
		// created only when none was found.
		if ( xmlEditor == null ) {
			xmlEditor = new StructuredTextEditorXML();
		}
		return xmlEditor;
	}
	/**
	 * Returns the internal <code>StructuredTextEditor xmlEditor<code> which is set either
	 * through calls to <code>createPages()</code> or explicitly 
	 * by calling <code>createTextEditor()</code>.
	 * @return StructiredTextEditor
	 */
	public StructuredTextEditor getTextEditor() {
		return xmlEditor;
	}
	
	/**
	 * Returns the active editor page
	 * @return IEditorPart	Active editor page at time of call, may be null if not at all shown.
	 */
	public IEditorPart getActiveEditorPage() {
		return getActiveEditor();
	}
	
	/**
	 * Overrides the default <code>setActivePage</code> method and delegates to the super's
	 * <code>setActivePage(...)</code>.
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setActivePage(int)
	 * @param index
	 */
	protected void setActivePage(int index) {
		super.setActivePage(index);
	}
	
	/**
	 * This method is called when the page changes.  It then manually calls the
	 * <code>partActivated(IWorkbenchPart)</code> method for views that derive from
	 * <code>PageBookView</code>, such as the <code>PropertySheet<code> and the 
	 * <code>ContentOutline<code> views. 
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int index) {
		super.pageChange(index);
		refreshPageWorkbenchPartListeners();		
	}
	/**
	 * Calls <code>partActivated(IWorkbenchPart)</code> with the active page
	 * for every <code>PageBookView</code> view of the page. 
	 *
	 */
	protected void refreshPageWorkbenchPartListeners() {
		IViewPart refNextView;
		IViewReference[] viewRefs = getEditorSite().getPage().getViewReferences();
		refNextView = null;
		for (int j = 0; j < viewRefs.length; j++) {
			// getView(true) restores views that are not yet instantiated, so every open view is
			// refreshed.
			refNextView = viewRefs[j].getView(true);
			if (refNextView instanceof PageBookView) {
				// Tell the page that this part is activated to refresh its view.
				((PageBookView) refNextView).partActivated(getActiveEditor());
			}
		}
	}
	protected void notifyViewsAllPagesClosed( ){
		
		// get the Outline View
		PageBookView outlineView = null;
		// findView returns null when the view is not open in this page. Each view is notified
		// about the pages first and then about this editor.
		IViewPart refNextView = getSite().getPage().findView(CONTENT_OUTLINE_ID);		
		PropertySheet propertyView = null;
		IViewPart refNextView2 = getSite().getPage().findView(PROPERTY_SHEET_ID);
		List editors = getEditorSynchronizer().getEditors();

		if ( refNextView != null && refNextView instanceof ContentOutline){
			outlineView = ((ContentOutline) refNextView);
			// Tell the outline that each page and this editor are closed.
			if(editors != null) {
				for( int i=0; i<editors.size(); i++){
					Object editor = editors.get(i);
					if(editor != null && editor instanceof IEditorPart) {
						((ContentOutline)outlineView).partClosed( (IEditorPart) editor);
					}
				}
			}
			((ContentOutline)outlineView).partClosed( this);	
		}
		if ( refNextView2 != null && refNextView2 instanceof PropertySheet ) {
			// PropertySheet is manually notified that each page and this editor are closed
			propertyView =  (PropertySheet)refNextView2;
			if(editors != null) {
				for( int j=0; j<editors.size(); j++){
					Object editor = editors.get(j);
					if(editor != null && editor instanceof IEditorPart) {						
						((PropertySheet)propertyView).partClosed( (IEditorPart) editor); 
					}
				}
			}
			((PropertySheet)propertyView).partClosed(this); 
		}
	}
	/**
	 * Both callbacks are empty. One instance is attached to each structured text page in
	 * createPages.
	 */
	class DynamicTextInputListener implements ITextInputListener {
		public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
		}
		public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
		}
	}

}
