package com.ibm.voicetools.sed.editor;

import com.ibm.sed.contentproperty.ContentSettings;
import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.editor.IDesignViewer;
import com.ibm.sed.editor.IDesignViewerFactory;
import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.editor.ViewerSelectionManager;
import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.preferences.xml.XMLPreferenceManager;
import com.ibm.sed.util.Assert;
import com.ibm.sed.view.events.INodeSelectionListener;
import com.ibm.sed.view.util.Logger;
import com.ibm.voicetools.lexicon.util.Pronunciation;
import com.ibm.voicetools.lexicon.util.PronunciationListener;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * This is the structured model editor.  The takes a model and displays
 * it's content in the most appropriate manner by refering to the registry
 * of source and design editor pages.
 */
public class VoiceMultiPageEditorPart extends StructuredTextMultiPageEditorPart implements PronunciationListener{
	private static final String copyright = "(c) Copyright Example Vendor 2001-2003."; //$NON-NLS-1$
	protected IPreferenceStore fPreferenceStore= null;
	protected StructuredTextEditor fTextEditor;
	protected int fSourcePageIndex;
	protected IDesignViewer fDesignViewer;
	protected int fDesignPageIndex;
	protected Font fFont;
	protected PreferenceManager fPrefManager = XMLPreferenceManager.getInstance();
	protected PartListener partListener;

	public VoiceMultiPageEditorPart() {
		super();
	}
	/**
	 * Gives the anonymous runnable in propertyChanged access to the
	 * superclass implementation of firePropertyChange.
	 */
	protected void _firePropertyChange(int property) {
		super.firePropertyChange(property);
	}
	/**
	 * Adds the source page to the multi-page editor.
	 */
	protected void addSourcePage() throws PartInitException {
		// Add the text editor as a page of the container
		fSourcePageIndex = addPage(editorUniqueGetTextEditor(), getEditorInput());
		this.setPageText(fSourcePageIndex, editorUniqueGetTextEditor().getTitle());
		((VoiceTextEditor)editorUniqueGetTextEditor()).updatePublic();
	}
	/**
	 * Connect the design page and selection manager.
	 */
	protected void connectDesignPage() {
		if (fDesignViewer != null) {
			// The design viewer follows the same selection manager as the source page, so the text
			// editor must already be created.
			fDesignViewer.setViewerSelectionManager(editorUniqueGetTextEditor().getViewerSelectionManager());
		}
	}
	/**
	 * Creates the design page of the multi-page editor.
	 */
	protected void createAndAddDesignPage() {
		// check if we should add design page
		String extendedUseDesign = getConfigurationElement().getAttribute("com.ibm.sed.editor.useDesignPage"); //$NON-NLS-1$
		// A missing attribute means the design page is used. Any value other than "true" (any
		// case) turns it off, following Boolean.valueOf.
		boolean useDesign = true;
		if (extendedUseDesign != null) {
			useDesign = Boolean.valueOf(extendedUseDesign).booleanValue();
		}
		if (useDesign) {
			IDesignViewerFactory dVF = VoiceEditorPlugin.getInstance().getRegisteredDesignViewerFactory();
			// Without a registered factory there is no design page. fDesignViewer stays null and
			// fDesignPageIndex keeps its default of 0.
			if (dVF != null) {
				// get the container
				Composite ct = this.getContainer();
				// instantiate a new design viewer with a parent of the container
				fDesignViewer = dVF.createDesignViewer(this, ct);
				// set the model to the design viewer
				fDesignViewer.setModel(this.getModel());
				// Create the design viewer on the behalf of Multi-page editor
				fDesignPageIndex = this.addPage(fDesignViewer.getControl());
				this.setPageText(fDesignPageIndex, dVF.getTitle());
			}
		}
	}
	/**
	 * Create the pages for this multi-page editor.
	 */
	protected void createPages() {
		// The order matters. The text editor and its model must exist before the design viewer
		// asks for the model. The design page is added first, so it gets the lower index.
		// Connecting needs the text editor's selection manager. setActivePage runs last because it
		// checks the final page count.
		try {
			createSourcePage();
			createAndAddDesignPage();
			addSourcePage();
			connectDesignPage();
			setSourcePageLineNumberRuler();
			// determine if this editor part has been opened before
			setActivePage();
		} catch (PartInitException pie) {
			// createPages cannot throw a checked exception, so a PartInitException is rethrown as
			// a runtime exception.
			throw new SourceEditingRuntimeException(ResourceHandler.getString("An_error_has_occurred_when1_ERROR_")); //$NON-NLS-1$
		}
	}
	/**
	 * Creates the source page of the multi-page editor.
	 */
	protected void createSourcePage() throws PartInitException {
		editorUniqueSetTextEditor();
		editorUniqueGetTextEditor().setManageResourceChanges(true);
		editorUniqueGetTextEditor().setEditorPart(this);
		editorUniqueGetTextEditor().setSourceViewerConfiguration();
		editorUniqueGetTextEditor().setModel((IFileEditorInput) getEditorInput());
		editorUniqueGetTextEditor().addPropertyListener(this);
	}
	/**
	 * Disconnect the design page and selection manager.
	 */
	protected void disconnectDesignPage() {
		if (editorUniqueGetTextEditor() != null) {
			ViewerSelectionManager vsm = editorUniqueGetTextEditor().getViewerSelectionManager();
			if (vsm != null) {
				// fDesignViewer must be an INodeSelectionListener or null, otherwise this cast
				// throws ClassCastException.
				vsm.removeNodeSelectionListener((INodeSelectionListener) fDesignViewer);
			}
		}
	}
	/**
	 * Disposes of this multi-page editor and removes its listeners.
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#dispose
	 */
	public void dispose() {
		Logger.traceFinest("Source Editor", "VoiceMultiPageEditorPart::dispose entry");
		super.dispose();
		// disconnect the design page from the selection manager
		disconnectDesignPage();
		if (partListener != null) {
			IWorkbenchWindow window = getSite().getWorkbenchWindow();
			window.getPartService().removePartListener(partListener);
			Shell shell = window.getShell();
			if (shell != null && !shell.isDisposed()) {
				shell.removeShellListener(partListener);
			}
		}
		if (editorUniqueGetTextEditor() != null) {
			editorUniqueGetTextEditor().removePropertyListener(this);
		}
		Logger.traceFinest("Source Editor", "VoiceMultiPageEditorPart::dispose exit");
	}
	/**
	 * Saves the multi-page editor's document
	 */
	public void doSave(IProgressMonitor monitor) {
		editorUniqueGetTextEditor().doSave(monitor);
		if (fDesignViewer != null) {
			fDesignViewer.saveOccurred();
		}
	}
	/**
	 * Saves the multi-page editor's document as another file.
	 */
	public void doSaveAs() {
		((AbstractTextEditor) editorUniqueGetTextEditor()).doSaveAs();
		// The title is refreshed because Save As can change the file name.
		setPageText(fSourcePageIndex, editorUniqueGetTextEditor().getTitle());
		// The part takes over the text editor's new input, and the design viewer then reloads the
		// model for the saved-as file.
		setInput(editorUniqueGetTextEditor().getEditorInput());
		// let the design viewer also set up the model for the saved-as file
		if (fDesignViewer != null) {
			fDesignViewer.setModel(this.getModel());
			fDesignViewer.saveAsOccurred();
		}
		// Update editor part 
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/**
	 * Returns true if the file specified by the given input does not exist
	 * or if it's contents cannot be read, false otherwise. If the contents
	 * cannot be read, the exception is stored in the argumented array.
	 * 
	 */
	protected boolean fileDoesNotExist(IFileEditorInput input, Throwable[] error) {
		// The stream is opened only to prove the file is readable, and the finally block closes
		// it. The error array must have at least one slot. A missing file returns true and leaves
		// the slot untouched. A read failure returns true and stores the CoreException.
		InputStream inputStream = null;
		try {
			if (input.exists() && input.getFile().exists()) {
				try {
					// With force set to true, the contents are read even when the workspace is out
					// of sync with the local file system.
					inputStream = input.getFile().getContents(true);
				}
				catch (CoreException ce) {
					error[0] = ce;
					return true;
				}
			}
			else
				return true;
		}
		finally {
			try {
				if ((input != null) && (inputStream != null)) {
					inputStream.close();
				}
			}
			catch (IOException e) {
				Logger.log(e);
			}
		}
		return false;
	}
	/**
	 * Returns the design viewer when <code>IDesignViewer</code> is requested,
	 * otherwise passes the request on to the text editor.
	 * 
	 * @param type the adapter type, as in
	 *    <code>MyAdaptableType.class</code>
	 */
	public Object getAdapter(Class type) {
		Object adapter = null;
		if (type == IDesignViewer.class) {
			// This is null when no design page was created.
			adapter = fDesignViewer;
		}
		else if (editorUniqueGetTextEditor() != null) { 
			// pass on request to text editor
			adapter = editorUniqueGetTextEditor().getAdapter(type);
		}
		return adapter;
	}
	/**
	 * Returns the preferred default first page of the editor.  This will read
	 * the page string id defined in the plugin.xml via the configuration element
	 * attribute, "com.ibm.sed.editor.defaultFirstPage".
	 * 
	 * @return int the index that the page should default to
	 */
	protected int getDefaultFirstPage() {
		// Integer.MIN_VALUE is only a sentinel. Every branch overwrites it, so the assertion
		// holds. For example, "1" gives 1, while a missing or non-numeric value such as "abc"
		// gives fDesignPageIndex.
		int pageNumber = Integer.MIN_VALUE;
		String attr = getConfigurationElement().getAttribute("com.ibm.sed.editor.defaultFirstPage"); //$NON-NLS-1$
		if (attr == null)
			pageNumber = fDesignPageIndex;
		else {
			try {
				pageNumber = Integer.parseInt(attr);
			}
			catch (NumberFormatException e) {
				pageNumber = fDesignPageIndex;
			}
		}
		Assert.isTrue(pageNumber != Integer.MIN_VALUE);
		return pageNumber;
	}
	/**
	 * @return StructuredModel
	 */
	protected StructuredModel getModel() {
		StructuredModel model = null;
		if (editorUniqueGetTextEditor() != null) {
			model = editorUniqueGetTextEditor().getModel();
		}
		return model;
	}
	/**
	 * Returns the StructuredTextEditor.
	 */
	public StructuredTextEditor getTextEditor() {
		return editorUniqueGetTextEditor();
	}
	/**
	 * @see com.ibm.sed.editor.StructuredTextMultiPageEditorPart#getTitle()
	 */
	public String getTitle() {
		// Delegate to the files name for the title
		if (this.getEditorInput() != null)
			return this.getEditorInput().getName();
		return null;
	}
	/**
	 * Goes to the Marker passed in parameter.
	 */
	public void gotoMarker(IMarker marker) {
		org.eclipse.ui.ide.IDE.gotoMarker((AbstractTextEditor) editorUniqueGetTextEditor(), marker);
	}
	/**
	 * Checks that the input is a readable file, sets the content type for
	 * .jsv and .jsm files and registers the part listener.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only file inputs are accepted, because the rest of the part casts to IFileEditorInput.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException(ResourceHandler.getString("Invalid_Input__Must_be_IFi_ERROR_" )); //$NON-NLS-1$
		CoreException error[] = new CoreException[1];
		if (fileDoesNotExist((IFileEditorInput) input, error)) {
			// A ResourceException from reading causes this file to be refreshed (DEPTH_ZERO, the
			// file only) before failing, so a later open sees its current state.
			if (error[0] instanceof ResourceException) {
				try {
					((IFileEditorInput) input).getFile().refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				}
				catch (CoreException ce) {
					Logger.log(ce);
				}
				throw new PartInitException(ResourceHandler.getString("23concat_EXC_", new Object [] {input.getName()})); //$NON-NLS-1$
			}
			throw new PartInitException(ResourceHandler.getString("32concat_EXC_", new Object [] {input.getName()})); //$NON-NLS-1$
		}
		try {
			IFileEditorInput editorInput = (IFileEditorInput) input;
			// The file's extension is compared ignoring case, so "JSV" and "jsv" both match. Failures
			// while storing the content type are ignored and opening continues.
			if ("jsv".equalsIgnoreCase(editorInput.getFile().getFileExtension())) { //$NON-NLS-1$
				try {
					ContentSettings.getInstance().setProperty(editorInput.getFile(), "jsp-content-type", "text/vxml"); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (Exception e) {}
			}
			else {
				if ("jsm".equalsIgnoreCase(editorInput.getFile().getFileExtension())) { //$NON-NLS-1$
					try {
						ContentSettings.getInstance().setProperty(editorInput.getFile(), "jsp-content-type", "application/x-xhtml+voice_xml"); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (Exception e) {}
				}
			}
			super.init(site, input);
			// One listener is kept per part. It is registered for part activation and shell
			// activation, so returning to the window also triggers the disk check.
			if (partListener == null) {
				partListener = new PartListener(this);
			}
			IWorkbenchWindow window = getSite().getWorkbenchWindow();
			window.getPartService().addPartListener(partListener);
			window.getShell().addShellListener(partListener);
		}
		catch (Exception e) {
			// Exceptions from here are rethrown as a PartInitException. An IOException cause of a
			// SourceEditingRuntimeException is also printed.
			if (e instanceof SourceEditingRuntimeException) {
				Throwable cause = ((SourceEditingRuntimeException) e).getOriginalException();
				if (cause instanceof IOException) {
					System.out.println(cause);
				}
			} 
			if (e instanceof PartInitException) {
				throw (PartInitException) e;
			}
			throw new PartInitException(ResourceHandler.getString("An_error_has_occurred_when1_ERROR_")); //$NON-NLS-1$
		}
	}
	/**
	 * isSaveAsAllowed method comment.
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}
	/**
	 * Returns whether the contents need to be saved on dispose
	 */
	public boolean isSaveOnCloseNeeded() {
		if (editorUniqueGetTextEditor() != null)
			return editorUniqueGetTextEditor().isSaveOnCloseNeeded();
		// Used only when there is no text editor.
		return isDirty();
	}
	/**
	 * Changes to the page specified by the provided page index.
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		saveLastActivePageIndex(newPageIndex);
	}
	/**
	 * Executed the argumented runnable inside the workbench
	 * display thread. If we can't get a display or workbench
	 * then it is executed outside the display thread directly
	 */
	protected void postOnDisplayQue(final Runnable runnable) {
		IWorkbenchWindow workbenchWindows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
		// With no workbench window the runnable runs at once on the caller's thread. Otherwise
		// asyncExec queues it on the first window's display, so it runs later even when called
		// from the UI thread.
		if (workbenchWindows == null || workbenchWindows.length <= 0) {
			runnable.run();
			return;
		}
		IWorkbenchWindow window = workbenchWindows[0];
		Shell shell = window.getShell();
		Display display = shell.getDisplay();
		display.asyncExec(runnable);
	}
	/**
	 * Follows input changes of the text editor and forwards its other
	 * property changes.
	 */
	public void propertyChanged(Object source, int propertyId) {
		switch (propertyId) {
			case IEditorPart.PROP_INPUT :
				// This reacts only when the text editor's own input has become a different object,
				// so setInput here does not loop back. The title event is deferred to the display
				// thread.
				if ((source == editorUniqueGetTextEditor()) && (editorUniqueGetTextEditor().getEditorInput() != getEditorInput())) {
					setInput(editorUniqueGetTextEditor().getEditorInput());
					postOnDisplayQue(new Runnable() {
						public void run() {
							_firePropertyChange(IWorkbenchPart.PROP_TITLE);
						}
					});
				}
				break;
			default :
				// Property changes from any other source are dropped.
				if (source == editorUniqueGetTextEditor()) {
					firePropertyChange(propertyId);
				}
				break;
		}
	}
	protected IPreferenceStore getPreferenceStore()
	{
		if( fPreferenceStore == null )
		{
			fPreferenceStore= ((AbstractUIPlugin)VoiceEditorPlugin.getDefault()).getPreferenceStore();
		}
		return fPreferenceStore;
	}
	/**
	 * Saves the index of the last visited page into the preference store.
	 * 
	 * @param index the visited page
	 *  
	 */
	protected void saveLastActivePageIndex(int index) {
		// The key is shared by every editor using this plugin's preference store, so the last page
		// chosen in any of them is remembered.
		getPreferenceStore().setValue("lastActivePage", index); //$NON-NLS-1$
	}
	/**
	 * Gets the preference store from the last session and sets the current active page
	 * to that last viewed page.  If a problem occurs, the fDesignPageIndex is used as
	 * default
	 */
	protected void setActivePage() {
		int value = getPreferenceStore().getInt("lastActivePage"); //$NON-NLS-1$
		// A stored index outside the current pages falls back to the design page. For example, a
		// stored 1 with only one page (count 1) is rejected.
		if ((value < 0) || (value >= this.getPageCount())) {
			value = fDesignPageIndex;
		}
		setActivePage(value);
	}
	/**
	 * Updates the StructuredTextEditor's version of the line number ruler.
	 */
	protected void setSourcePageLineNumberRuler() {
		getTextEditor().updateLineNumbers();
	}
	/**
	 * When NPEs occur we just return false.
	 * @see com.ibm.sed.editor.StructuredTextMultiPageEditorPart#isDirty()
	 */
	public boolean isDirty() {
		boolean isDirty = false;
		try {
			isDirty = super.isDirty();
		}
		catch (NullPointerException e) {
			isDirty = false;
		}
		return isDirty;
	}
	/**
	 * Verify the current editors contents with what exist on disk
	 */
	protected void safelySanityCheckState() {
		if (getTextEditor() == null)
			return;
		((VoiceTextEditor)getTextEditor()).safelySanityCheckStatePublic(getEditorInput());
	}
    /* (non-Javadoc)
     * @see com.ibm.voicetools.lexicon.util.PronunciationListener#applyLexicon(com.ibm.voicetools.lexicon.util.Pronunciation, int)
     */
    public boolean applyLexicon(Pronunciation pron, int addOrDelete) {
    	// always reports success
        return true;
    }
	
	protected void editorUniqueSetTextEditor() {
		fTextEditor = new VoiceTextEditor();
	}

	protected StructuredTextEditor editorUniqueGetTextEditor() {
		return fTextEditor;
	}

	
	static class PartListener extends ShellAdapter implements IPartListener {
		
		private IWorkbenchPart fActivePart;
		private boolean fIsHandlingActivation;
		private long fModificationStamp;
		final private VoiceMultiPageEditorPart editorPart;

		PartListener(VoiceMultiPageEditorPart targetPart) {
			editorPart = targetPart;
			fIsHandlingActivation= false;
			fModificationStamp= -1;
		}
		
		/*
		 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
		 */
		public void partActivated(IWorkbenchPart part) {
			fActivePart= part;
			handleActivation();
		}
	
		/*
		 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
		 */
		public void partBroughtToTop(IWorkbenchPart part) {
		}
	
		/*
		 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
		 */
		public void partClosed(IWorkbenchPart part) {
		}
	
		/*
		 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
		 */
		public void partDeactivated(IWorkbenchPart part) {
			fActivePart= null;
		}
	
		/*
		 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
		 */
		public void partOpened(IWorkbenchPart part) {
		}

		/*
		 * Checks the editor state against the file system when the shell is activated.
		 *
		 * @see org.eclipse.ui.IShellListener#shellActivated(org.eclipse.swt.events.ShellEvent)
		 */
		public void shellActivated(ShellEvent e) {
			handleActivation();
		}
		
		/**
		 * Handles the activation triggering a element state check in the editor.
		 */
		private void handleActivation() {
			// This guard makes a check that itself raises activation return immediately instead of
			// recursing. The finally block resets it even if the check throws.
			if (fIsHandlingActivation)
				return;
			
			// The check runs only while this editor is the active part. After partDeactivated
			// clears fActivePart, shell activation does nothing.
			if (fActivePart == editorPart) {
				fIsHandlingActivation= true;
				try {
					editorPart.safelySanityCheckState();
				} finally {
					fIsHandlingActivation= false;
				}
			}
		}
		
	}
}
