/*
 * Multi-page SRGXML editor. After the inherited pages are built, it finds the structured text
 * source page and attaches a property listener to it. That listener keeps this part's input and
 * name in step with the source editor and re-fires the source editor's other property changes as
 * this part's own. Adapter requests are routed to the source editor or the active nested page.
 * Nested editor sites are built so that the source page reports the source-viewer action
 * contributor and a content-type-based id.
 */
package com.ibm.voicetools.editor.multipage.srgxml.ui.internal.tabletree;

import com.ibm.voicetools.editor.contenttype.ContentTypeIdForVXML;
import com.ibm.voicetools.editor.multipage.extensions.DynamicMultiPageXMLEditor;
import com.ibm.voicetools.editor.srgxml.ui.internal.tabletree.XMLMultiPageEditorActionBarContributor;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class SRGXMLMultiPageEditorPart extends DynamicMultiPageXMLEditor {

	/**
	 * Returned by getTargetID and used as the site id of every nested editor except the source
	 * page.
	 */
	public static final String TARGET_EDITOR_MANAGER_ID = "com.ibm.voicetools.editor.multipage.srgxml.ui.internal.tabletree.SRGXMLMultiPageEditorPart"; //$NON-NLS-1$

	/**
	 * Created on the first call to createPages and reused afterwards, so later calls register the
	 * same listener object.
	 */
	IPropertyListener fPropertyListener = null;
	
	/**
	 * Index of the page holding the StructuredTextEditor, set in createPages; it holds the int
	 * default of 0 until then.
	 */
	int fSourcePageIndex;
	private StructuredTextEditor fTextEditor;

    protected int getFSourcePageIndex(){
		return fSourcePageIndex;
	}
    /**
     * Called by PropertyListener with the source editor's input, so the tab label follows that
     * input.
     */
    protected void setInput(IEditorInput input) {
		super.setInput(input);
		// show the input's name as the part name
		setPartName(input.getName());
	}
    
    public String getTargetID() {
		return TARGET_EDITOR_MANAGER_ID;
	}

	/**
	 * A new array is built on each call, so a caller may change it without affecting later calls.
	 */
	protected String[] getSaveFormats() {
		return new String[] {"SRGXML", "XML", "TEXT", "ABNF", "BINARY"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	protected void createPages() {
		super.createPages();
		int pages = getPageCount();
		// Scans every page; if more than one holds a StructuredTextEditor, the last one becomes
		// the source page.
		for (int i = 0; i < pages; i++) {
			IEditorPart editor = this.getEditor(i);
			if (editor instanceof StructuredTextEditor) {
				fSourcePageIndex = i;
				fTextEditor = (StructuredTextEditor)editor;
			}
		}
		
		if (this.fPropertyListener == null) {
			this.fPropertyListener = new PropertyListener();
		}
		// Requires that one page is a StructuredTextEditor, because getTextEditor only returns
		// what the loop above stored.
		getTextEditor().addPropertyListener(this.fPropertyListener);
	}

	protected void refreshPageWorkbenchPartListeners() {
		   // Tells every PageBookView which part is active so it shows the page for the current
		   // editor; getView(true) also restores views that are not yet created.
		   IViewReference viewRef[] = getEditorSite().getPage().getViewReferences();
		   IViewPart view = null;
		   for (int i=0; i<viewRef.length; i++)
		   {
		     view = viewRef[i].getView(true);
		     if (view instanceof PageBookView)
		     {
		       // The UnknownWords view is activated with the active workbench part,
		       // other page book views with the active nested editor.
		       if (view.getClass().getName().equals
		         ("com.ibm.voicetools.ide.views.unknownwords.UnknownWords"))
		       {
		         // The unknown-words view gets the workbench-wide active part instead of the
		         // nested editor.
		         IWorkbenchPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		         ((PageBookView) view).partActivated(activeEditor);
		       }
		       else
		       {
		         ((PageBookView) view).partActivated(getActiveEditor());
		       }
		     }
		   }
	}

	/**
	 * Answer an adapter for the editor.
	 * Handled adapter classes include IUnknownWordsPage, ITextEditor and IContentOutlinePage.
	 */
	public Object getAdapter(Class adapter) {
		// Matched by class name rather than by a class literal, and answered by the source editor.
		if (adapter.getName().equals("com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage"))
		{
	    	return getTextEditor().getAdapter(adapter);
		}
		// Returns the first page that is an ITextEditor; if there is none, the request falls
		// through to super.
		if (adapter.equals(ITextEditor.class)) {
			int pages = getPageCount();
			for (int i = 0; i < pages; i++) {
				IEditorPart editor = this.getEditor(i);
				if (editor instanceof ITextEditor)
					return editor;
			}
		}
		if (adapter.equals(IContentOutlinePage.class)) {
			
			Control control = getTextEditor().getAdapter(Control.class);
			Display display = control.getDisplay();
			display.asyncExec(null);
			
			// The outline comes from the active nested page; if that page has none, or the active
			// editor is this part, super answers.
			IEditorPart editor = this.getActiveEditor();
			if (editor != null && editor !=this)
			{
				Object adapterFromNestedEditor = editor.getAdapter(adapter);
				if (adapterFromNestedEditor != null)
				{
					return adapterFromNestedEditor;
				}
			}
		}
		return super.getAdapter(adapter);
	}

	StructuredTextEditor getTextEditor() {
		return fTextEditor;
	}
	
	/**
	 * Gives PropertyListener and its runnable access to the protected firePropertyChange.
	 */
	void _firePropertyChange(int property) {
		super.firePropertyChange(property);
	}
	
    
	
	protected IEditorSite createSite(IEditorPart editor) {
		IEditorSite site = null;
		// Identity comparison with the source editor found in createPages decides which kind of
		// site is built.
		if (editor == fTextEditor) {
			site = new MultiPageEditorSite(this, editor) {
				
				/**
				 * Returns the source viewer action contributor of the
				 * multi-page editor's contributor when that is an
				 * XMLMultiPageEditorActionBarContributor, otherwise the
				 * default contributor.
				 */
				public IEditorActionBarContributor getActionBarContributor() {
					IEditorActionBarContributor superReturn = super.getActionBarContributor();
					// When the outer contributor is an XMLMultiPageEditorActionBarContributor, its
					// source viewer contributor replaces the default answer.
					IEditorActionBarContributor siteContributor = getEditorSite().getActionBarContributor();
					if (siteContributor instanceof XMLMultiPageEditorActionBarContributor) {
						superReturn = ((XMLMultiPageEditorActionBarContributor) siteContributor).sourceViewerActionContributor;
					}
					return superReturn;
				}
				
				public String getId() {
					// the content type id with the source viewer suffix
					return ContentTypeIdForVXML.ContentTypeID_SRGXML+".source";//$NON-NLS-1$
				}

			};
		} else {
			site = new MultiPageEditorSite(this, editor) {
				public String getId() {
					return TARGET_EDITOR_MANAGER_ID;
				}
			};
		}
		return site;
	}

	
	/**
	 * Registered only on the source editor; each branch also checks that the source is that
	 * editor.
	 */
	class PropertyListener implements IPropertyListener {
		public void propertyChanged(Object source, int property) {
			switch (property) {
			case IWorkbenchPart.PROP_TITLE:
				// A title change adopts the source editor's input only when it differs from this
				// part's input.
				if (source == getTextEditor() && getTextEditor().getEditorInput()!=getEditorInput()){
					setInput(getTextEditor().getEditorInput());
				}
				break;
			case IEditorPart.PROP_DIRTY:
			case IEditorPart.PROP_INPUT:
				if (source == getTextEditor() && getTextEditor().getEditorInput()!=getEditorInput()) {
					setInput(getTextEditor().getEditorInput());
					// The title change is posted with asyncExec on the source editor's display, so
					// it fires after the current event has been handled.
					Runnable runnable = new Runnable() {
						public void run() {
							_firePropertyChange(IWorkbenchPart.PROP_TITLE);
						}
					};
					StructuredTextEditor textEditor = getTextEditor();
					Control control = textEditor.getAdapter(Control.class);
					Display display = control.getDisplay();
					display.asyncExec(runnable);
				}
				break;
			default:
				// Any other property from the source editor is re-fired as this part's own.
				if (source == getTextEditor()) {
					_firePropertyChange(property);
				}
			}
		}
	}


}
