/*
 * Hosts a multi-page XML editor whose pages come from a lazily created synchronizer, which
 * supplies the sub-editors, their configuration elements and their action contributors; the
 * failure handling in createPages treats these lists as index-aligned. createPages loads the
 * editors, hands this editor to a dynamic action bar contributor, adds one page per editor part
 * labelled from its configuration element, and remembers the first structured text editor. Saving
 * walks the dynamic editors through the formats from getSaveFormats until one reports success.
 * Focus, page changes and disposal keep the outline, property sheet and propagation sources in
 * step with the active page. The instance registers itself as a workspace resource listener on
 * construction and unregisters in dispose.
 */
package com.ibm.voicetools.editor.multipage.extensions;

import com.ibm.voicetools.editor.multipage.IDynamicEditor;
import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditor;
import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditorActionBarContributor;
import com.ibm.voicetools.editor.multipage.Messages;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IDynamicEditorSynchronizer;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.editor.multipage.synchronizer.manager.DynamicMultipageEditorSynchronizer;
import com.ibm.voicetools.editor.srgxml.ui.internal.tabletree.XMLMultiPageEditorPart;

import java.util.List;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class DynamicMultiPageXMLEditor extends XMLMultiPageEditorPart implements
		IDynamicMultipageEditor, IResourceChangeListener {

	protected final String EDITOR_PLUGIN_ID = "org.eclipse.wst.sse.ui.xml"; //$NON-NLS-1$
	/**
	 * View ids passed to findView in notifyViewsAllPagesClosed.
	 */
	protected final String CONTENT_OUTLINE_ID = "org.eclipse.ui.views.ContentOutline"; //$NON-NLS-1$
	protected final String PROPERTY_SHEET_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$
	/**
	 * Passed to the synchronizer by createEditorSynchronizer through getTargetID, which subclasses
	 * can override to load a different set of pages.
	 */
	public static final String TARGET_ID = "com.ibm.voicetools.editor.multipage.extensions.DynamicMultiPageXMLEditor"; //$NON-NLS-1$
	  
	/**
	 * Created on the first call to getEditorSynchronizer unless one is injected with
	 * setEditorSynchronizer; setActiveEditorPage(IEditorPart) reads the field directly, without
	 * lazy creation.
	 */
	IDynamicEditorSynchronizer editorSynchronizer = null;

	/**
	 * readyToIniPropertySources becomes true at the end of createPages, and iniPropertySources
	 * then makes setFocus run the propagation-source init only once.
	 */
	protected boolean readyToIniPropertySources = false;
	protected boolean iniPropertySources = false;
	
	/**
	 * First StructuredTextEditor among the pages, or null when there is none.
	 */
	protected StructuredTextEditor xmlEditor ;
	/**
	 * Creates a multi-page editor with dynamic page synchronization capabilities.
	 */
	public DynamicMultiPageXMLEditor() {
		super();
		
		// Registered here and removed in dispose, so the instance receives every workspace change
		// event in between.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Linear search for the configuration element whose "class" attribute equals the given name;
	 * the variable is reset to null after each miss, so a search that runs out returns null and a
	 * hit returns the first match.
	 */
	private IConfigurationElement findElement(String className ) {
	    IConfigurationElement configElement = null;
	    List elements = getEditorSynchronizer().getConfigurationElements();
		for (int index = 0; index < elements.size(); index++) {
			configElement = (IConfigurationElement) elements.get(index);
			if (className.equals(configElement.getAttribute("class"))) { //$NON-NLS-1$
				break;
			}
			configElement = null; 
		}

	    return configElement;
	}

	/**
	 * Attached to the text viewer of each structured text page; both callbacks are empty.
	 */
	class DynamicTextInputListener implements ITextInputListener {

	    /*
	     * @see org.eclipse.jface.text.ITextInputListener#inputDocumentAboutToBeChanged(org.eclipse.jface.text.IDocument,
	     *      org.eclipse.jface.text.IDocument)
	     */
	    public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
	    }

	    /*
	     * @see org.eclipse.jface.text.ITextInputListener#inputDocumentChanged(org.eclipse.jface.text.IDocument,
	     *      org.eclipse.jface.text.IDocument)
	     */
	    public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
	    }
	    
	}

	protected void createPages() {

	    // load editors
		getEditorSynchronizer().loadEditors();
		List editors = getEditorSynchronizer().getEditors();
		
		IEditorActionBarContributor contributor = this.getEditorSite().getActionBarContributor();
		
		// setMultiPageEditor has to come first, because loadContributors returns without loading
		// while the contributor has no editor, and initContributors only inits contributors that
		// were loaded.
		if(contributor instanceof IDynamicMultipageEditorActionBarContributor){
			((IDynamicMultipageEditorActionBarContributor)contributor).setMultiPageEditor(this);
			((IDynamicMultipageEditorActionBarContributor)contributor).loadContributors();
			((IDynamicMultipageEditorActionBarContributor)contributor).initContributors();
		}

		IEditorPart editor = null;
		// Reset so the field records the first structured text editor of this page build.
		xmlEditor = null;
		for (int index = 0; index < editors.size(); index++) {
		    
		    Object tempEditor = editors.get(index);
		    if (tempEditor != null) {
		        if (tempEditor instanceof IEditorPart) {
		            editor = (IEditorPart) tempEditor;
		            // The runtime class name is later matched against the "class" attribute to
		            // find the page label.
		            String className = ((IEditorPart)tempEditor).getClass().getName(); 
		            
		            try {
						if (tempEditor instanceof IDynamicEditor) {
							IDynamicEditor dynamicEditor = (IDynamicEditor) tempEditor;
							dynamicEditor.setMultiPageEditor(this);
						}

                        // addPage returns the new page index used by setPageText; the label keeps
                        // its default when no configuration element matches.
                        int newPage = addPage(editor,this.getEditorInput());
						IConfigurationElement configElement = findElement(className);
						if (configElement != null) setPageText(newPage, configElement.getAttribute("label")); //$NON-NLS-1$ ;
						
                   
						if(editor instanceof StructuredTextEditor){			
					        // This local shadows the field, so the field is only assigned through
					        // this.xmlEditor below, and only while it is still null.
					        StructuredTextEditor xmlEditor = (StructuredTextEditor)editor;
					        xmlEditor.update();
					        firePropertyChange(IEditorPart.PROP_TITLE); 
					        xmlEditor.getTextViewer().addTextInputListener(new DynamicTextInputListener());
					        if(editor instanceof StructuredTextEditor && this.xmlEditor == null){
					            this.xmlEditor = (StructuredTextEditor) editor; 
					        }
						}
                    } catch (PartInitException e) {
                        e.printStackTrace();
                        // On failure, the editor, its configuration element and, if present, its
                        // contributor at the same index are removed, and index-- makes the next
                        // pass revisit this slot, which now holds the following editor. Example: a
                        // failure at index 2 of 4 leaves 3 entries and re-tests index 2.
                        editors.remove(index);
                        getEditorSynchronizer().getConfigurationElements().remove(index);
                        if (index < getEditorSynchronizer().getContributors().size())
                            getEditorSynchronizer().getContributors().remove(index);
                        index--;
                    }
		        }
		    }
		}
		// Fallback when no structured text editor got a page: take the first one left in the list.
		if(xmlEditor == null){
		    for (int index = 0; index < editors.size(); index++) {
		        Object tempEditor = editors.get(index);
		        if(tempEditor instanceof StructuredTextEditor){
		            xmlEditor = (StructuredTextEditor)tempEditor;
		            break;
		        }
		    }
		}

		// Set only after all pages are built; it arms the one-time propagation-source init in
		// setFocus.
		readyToIniPropertySources = true;
	}

	/**
	 * Give focus to the sub-editor that matches the given part.
	 * 
	 * @param editorPart
	 */
	public void setActiveEditorPage(IEditorPart editorPart) {
		// Reads editorSynchronizer directly, so it relies on getEditorSynchronizer having run
		// before (createPages does this); editors are matched by identity.
		IEditorPart editor = null;
		List editors = editorSynchronizer.getEditors();
		for (int index = 0; index < editors.size(); index++) {
			Object tempEditor = editors.get(index);
			if( (tempEditor instanceof IEditorPart) && 
				(tempEditor == editorPart) ){
				editor = (IEditorPart) tempEditor;
				editor.setFocus();
			}
		}
	}
	
	/**
	 * Set the active editor page.
	 * 
	 * @param index
	 */
	public void setActiveEditorPage(int index) {
	    
		super.setActivePage(index);
		
	}

	/**
	 * Create the dynamic synchronizer for this multipage editor.
	 * 
	 * @return the new synchronizer
	 */
	protected IDynamicEditorSynchronizer createEditorSynchronizer() {
		// Each call builds a new synchronizer for getTargetID; getEditorSynchronizer caches the
		// first one.
		return new DynamicMultipageEditorSynchronizer(getTargetID());
	}
	
	public String getTargetID() {
		return TARGET_ID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.multipage.IDynamicMultipageEditor#getEditorSynchronizer()
	 */
	public IDynamicEditorSynchronizer getEditorSynchronizer() {
		
		if( editorSynchronizer == null ){
			editorSynchronizer = createEditorSynchronizer();
		}
		return editorSynchronizer;
	}
	
	/**
	 * Set the dynamic synchronizer for this multipage editor.
	 * 
	 * @param synchronizer
	 */
	public void setEditorSynchronizer(IDynamicEditorSynchronizer synchronizer) {
		this.editorSynchronizer = synchronizer;
	}
	
	
	/**
	 * Return the index associated with <code>IEditorPart</code>.
	 * 
	 * @param editor
	 * @return the index of the editor, or 0 if it is not found
	 */
	public int getEditorIndex(IEditorPart editor) {
		// Matches by identity, so an equal but distinct part is not found.
		List editors = getEditorSynchronizer().getEditors();
		for (int i = 0; i < editors.size(); i++) {
			Object tempEd = editors.get(i);
			if( (tempEd != null) &&  
				(tempEd == editor)){
				return i;
			}
		}
		// Not-found returns 0, the same as the first editor; the contributor's activatePage then
		// treats the part as page 0.
		return 0;

	}

	/**
	 * On pre-close of a resource, queues an empty runnable on the display thread.
	 */
	public void resourceChanged(final IResourceChangeEvent event) {
		
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
				}
			});
		}
	}
	
	public void dispose() {

		// Removed before super.dispose, so no resource events reach a disposed editor.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		
		super.dispose();
		// Runs after super.dispose and reads the editors from the synchronizer, which still holds
		// its list.
		notifyViewsAllPagesClosed();
  
	}

	protected String[] getSaveFormats(){
		// doSave tries these formats in this order; a new array is built on each call, and
		// subclasses override this method to change the order.
		String[] values = {"XML", "TEXT", "BINARY" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return values;
	}

	/**
	 * Reloads the editors, then asks each IDynamicEditor to save in XML, then TEXT, then BINARY,
	 * with false as the third argument; the first true result ends both loops. The same sweep
	 * repeats with true only if nothing succeeded. Example: two editors where only the second
	 * saves BINARY with false gives the calls ed1/XML, ed2/XML, ed1/TEXT, ed2/TEXT, ed1/BINARY,
	 * ed2/BINARY, and the second pass is skipped.
	 */
	public void doSave(IProgressMonitor monitor) {
        // reload the editors
        getEditorSynchronizer().loadEditors();
        List editors = getEditorSynchronizer().getEditors(); 
		 
		IEditorPart editor = null;
		boolean saveComplete = false;
		String[] saveFormats = getSaveFormats();
	
		// first pass, stop at the first editor that saves in one of the formats
		for( int saveFormatsIndex = 0; saveFormatsIndex < saveFormats.length && !saveComplete; saveFormatsIndex++){
	
			for (int index = 0; index < editors.size() && !saveComplete; index++) {
				Object tempEditor = editors.get(index);
				if (tempEditor != null) {
					if (tempEditor instanceof IEditorPart) {
						editor = (IEditorPart) tempEditor;
						if (editor instanceof IDynamicEditor) {
							IDynamicEditor dynamicEditor = (IDynamicEditor) editor;
							saveComplete = dynamicEditor.saveAsFormat(monitor, saveFormats[saveFormatsIndex],false);
						}
					}
				}
			}
		}
		
		// second pass, only reached if nothing was saved in the first pass
		for( int saveFormatsIndex = 0; saveFormatsIndex < saveFormats.length && !saveComplete; saveFormatsIndex++){
	
			for (int index = 0; index < editors.size() && !saveComplete; index++) {
	
				Object tempEditor = editors.get(index);

				if (tempEditor != null) {
					if (tempEditor instanceof IEditorPart) {
						editor = (IEditorPart) tempEditor;
						if (editor instanceof IDynamicEditor) {
							IDynamicEditor dynamicEditor = (IDynamicEditor) editor;
							saveComplete = dynamicEditor.saveAsFormat(monitor, saveFormats[saveFormatsIndex],true);
						}
					}
				}
			}
		
		}
	}
	
	public void doSaveAs() {
		// Delegates to page 0, then takes that page's new title and input for the multi-page
		// editor.
		IEditorPart editor = getEditor(0);
		editor.doSaveAs();
		setPageText(0, editor.getTitle());
		setInput(editor.getEditorInput());
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		// Only file inputs are accepted; any other input fails with a localized message that names
		// the expected type.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException(Messages.getString("DynamicMultiPageXMLEditor.InvalidInput") + ": IFileEditorInput"); //$NON-NLS-1$ //$NON-NLS-2$
		super.init(site, input);
	}
	
	
	 	  
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public void setFocus(){
	    // Runs on the first focus after createPages finishes, and each IPropagationSource editor
	    // receives init(null) once per editor instance.
	    if(readyToIniPropertySources && !iniPropertySources){
	        iniPropertySources = true;
	        List editors = getEditorSynchronizer().getEditors();
	        for (int index = 0; index < editors.size(); index++) {
	            Object tempEditor = editors.get(index);
				if ( (tempEditor instanceof IPropagationSource) ) {
					((IPropagationSource)tempEditor).init(null);
				}
				
	        }
	    }
	    super.setFocus();
	}
	
	/* (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.IBaseContext#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
	
		Object adapter = null;
		// The active page's adapter is preferred; super is used when there is no adaptable page or
		// the page returns null.
		IEditorPart activeEditor = getActiveEditor();
		if (activeEditor instanceof IAdaptable) {
			adapter = ((IAdaptable) activeEditor).getAdapter(type);
		}
		if (adapter != null) {
			return adapter;
		}
		
		return super.getAdapter(type);
	}

	public IEditorPart getActiveEditorPage(){
	    return getActiveEditor();
	}
	
    /*
     * (non-Javadoc) Method declared on MultiPageEditorPart.
     */
    protected void setActivePage(int pageIndex) {
        super.setActivePage(pageIndex);
    }

    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        // Views are refreshed after super.pageChange so that they see the newly active editor.
        refreshPageWorkbenchPartListeners();
    }

    /**
     * Force all content outline and property sheet views to recompute based on the active editor.
     */
    protected void refreshPageWorkbenchPartListeners() {
        PageBookView view = null;

        // getView(true) also restores views that are not yet created; each PageBookView is told
        // that the active page editor was activated.
        IViewReference viewReferences[] = getEditorSite().getPage().getViewReferences();
        IViewPart part = null; 
        for (int index = 0; index < viewReferences.length; index++) {
            part = viewReferences[index].getView(true); 
            if( part instanceof PageBookView){
                view = (PageBookView) part;
                view.partActivated(getActiveEditor());
            }
        }

    }

    /**
     * Notify all content outline and property sheet views that all pages are closed or disposed
     * by setting them to empty.
     */
    protected void notifyViewsAllPagesClosed(){
        
        // findView returns null for a view that is not open, and that view's block is then
        // skipped.
        IViewPart contentOutlineView = getSite().getPage().findView(CONTENT_OUTLINE_ID);
        IViewPart propertySheetView = getSite().getPage().findView(PROPERTY_SHEET_ID);
        
        List editors = getEditorSynchronizer().getEditors();
        // Each sub-editor is reported closed first, then the multi-page editor itself.
        if (contentOutlineView != null && contentOutlineView instanceof ContentOutline) {
            if(editors != null){
	            for (int index = 0; index < editors.size(); index++) {
	                Object tempEditor = editors.get(index);
	                if (tempEditor != null && tempEditor instanceof IEditorPart) {
	                    ((ContentOutline) contentOutlineView).partClosed((IEditorPart) tempEditor);
	                }
	            }
            }
            ((ContentOutline) contentOutlineView).partClosed(this);
        }
        
        if (propertySheetView != null && propertySheetView instanceof PropertySheet) {
            if(editors != null){
	            for (int index = 0; index < editors.size(); index++) {
		            Object tempEditor = editors.get(index);
		            if (tempEditor != null && tempEditor instanceof IEditorPart) {
		                ((PropertySheet) propertySheetView).partClosed((IEditorPart) tempEditor);
		            }
	            }
            }
            ((PropertySheet) propertySheetView).partClosed(this);
        }
    
    }
    
}
