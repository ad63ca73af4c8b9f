/*
 * Hosts a VoiceXML text editor as the source page of a multi-page editor and forwards most work to
 * it: saving, markers, adapters, caret, selection and DOM queries. init checks that a file or
 * storage input can be read before the base class initializes, then registers a listener on the
 * window's part service and shell, and dispose removes it. createPages builds the source page,
 * connects the design page, sets the line-number ruler and opens the page remembered in the
 * plugin's preference store, and pageChange keeps that preference current. Property changes from
 * the inner editor are relayed so that the title and input stay in sync.
 */
package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.editor.Logger;
import com.ibm.sed.editor.StorageModelProvider;
import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.util.Assert;
import com.ibm.voicetools.editor.voicexml.VoiceXMLEditorPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VoiceXMLMultiPageEditorPart extends StructuredTextMultiPageEditorPart {

	/**
	 * Runs a state sanity check when this editor becomes the active part or its window's shell is
	 * activated. The active part is tracked from activation and deactivation events, and a
	 * reentrancy flag stops a check that itself triggers activation from starting another.
	 */
	static class PartListener extends ShellAdapter implements IPartListener {
		private IWorkbenchPart fActivePart;
		private final VoiceXMLMultiPageEditorPart multiPageEditor;
		private boolean fIsHandlingActivation;

		PartListener(VoiceXMLMultiPageEditorPart multiPageEditor) {
			super();
			this.multiPageEditor = multiPageEditor;
			this.fIsHandlingActivation = false;
		}
		public void partActivated(IWorkbenchPart part) {
			fActivePart = part;
			handleActivation();
		}
		public void partBroughtToTop(IWorkbenchPart part) {
		}
		public void partClosed(IWorkbenchPart part) {
		}
		public void partDeactivated(IWorkbenchPart part) {
			// Cleared so that a later shell activation while another part is active does nothing.
			fActivePart = null;
		}
		public void partOpened(IWorkbenchPart part) {
		}
		public void shellActivated(ShellEvent e) {
			handleActivation();
		}
		/**
		 * Checks only when the last activated part is this editor; the flag is reset in finally,
		 * so an exception from the check does not block later checks.
		 */
		private void handleActivation() {
			if (fIsHandlingActivation)
				return;

			if (fActivePart == multiPageEditor) {
				fIsHandlingActivation = true;
				try {
					multiPageEditor.safelySanityCheckState();
				} finally {
					fIsHandlingActivation = false;
				}
			}
		}
	}

	protected IPreferenceStore fPreferenceStore = null;
	private VoiceXMLTextEditor fTextEditor;
	/**
	 * Index that addPage returned for the source page, used to update its label after Save As.
	 */
	private int fSourcePageIndex;
	private int fDesignPageIndex;
	private PartListener partListener;


	public VoiceXMLMultiPageEditorPart() {
		super();
	}


	protected void _firePropertyChange(int property) {
		super.firePropertyChange(property);
	}


	/**
	 * Workspace files open through the text editor's own provider. Storage inputs, such as
	 * external files, are loaded into a model first and shown read-only through a
	 * StorageModelProvider that holds that model. Any other input type is rejected with a
	 * PartInitException.
	 */
	protected void addSourcePage() throws PartInitException {
		if (getEditorInput() instanceof IFileEditorInput) {
			fSourcePageIndex = addPage(fTextEditor, getEditorInput());
			setPageText(fSourcePageIndex, fTextEditor.getTitle());
			fTextEditor.setModel((IFileEditorInput) getEditorInput());
		} else if (getEditorInput() instanceof IStorageEditorInput) {
			/*
			 * Handle external files.
			 */
			StructuredModel model = StorageModelProvider.loadModel((IStorageEditorInput) getEditorInput());
			if (model == null) {
				throw new PartInitException(ResourceHandler.getString("32concat_EXC_", new Object[]{getEditorInput().getName()})); //$NON-NLS-1$
			}
			StorageModelProvider storageModelProvider = new StorageModelProvider();
			storageModelProvider.setModel(model);
			fTextEditor.initializeDocumentProvider(storageModelProvider);
			fSourcePageIndex = addPage(fTextEditor, getEditorInput());
			fTextEditor.setModel(model);
			fTextEditor.getTextViewer().setEditable(false);
			fTextEditor.setViewerMode(true);
			fTextEditor.setForceReadOnly(true);
			setPageText(fSourcePageIndex, fTextEditor.getTitle());
		} else {
			throw new PartInitException(ResourceHandler.getString("32concat_EXC_", new Object[]{getEditorInput().getName()})); //$NON-NLS-1$
		}
		fTextEditor.update();
	}

	/**
	 * Order matters: the text editor must exist before it is added as a page, and the pages must
	 * exist before the ruler is set and the remembered page is activated, since setActivePage
	 * checks the page count. A PartInitException from any step is rethrown unchecked.
	 */
	protected void createPages() {
		try {
			createSourcePage();
			addSourcePage();
			connectDesignPage();
			setSourcePageLineNumberRuler();
			setActivePage();
		} catch (PartInitException e) {
			throw new SourceEditingRuntimeException(ResourceHandler.getString("An_error_has_occurred_when1_ERROR_")); //$NON-NLS-1$
		}
	}

	protected void createSourcePage() throws PartInitException {
		// The cast requires any override of createTextEditor to still return a VoiceXMLTextEditor.
		fTextEditor = (VoiceXMLTextEditor) createTextEditor();
		fTextEditor.setManageResourceChanges(true);
		fTextEditor.setEditorPart(this);
		// Lets propertyChanged relay the inner editor's title, input and other property changes;
		// dispose removes this listener.
		fTextEditor.addPropertyListener(this);
	}


	protected StructuredTextEditor createTextEditor() {
		VoiceXMLTextEditor editor = new VoiceXMLTextEditor();
		return editor;
	}

	/**
	 * Undoes init's registrations before the base class disposes the pages: the listener is
	 * removed from the window's part service and shell, and also from the page's part service.
	 */
	public void dispose() {
		Logger.traceFinest("Source Editor", "StructuredTextMultiPageEditorPart::dispose entry"); //$NON-NLS-1$	//$NON-NLS-2$
		disconnectDesignPage();

		IWorkbenchWindow dispInfPar = ((IWorkbenchSite) getSite()).getWorkbenchWindow();
		dispInfPar.getPartService().removePartListener(partListener);
		dispInfPar.getShell().removeShellListener(partListener);

		IWorkbenchPage currentWorkbenchPage = ((IWorkbenchSite) getSite()).getPage();
		IPartService workbenchPageAsIPartService = (IPartService) currentWorkbenchPage;
		workbenchPageAsIPartService.removePartListener(partListener);

		if (fTextEditor != null) {
			fTextEditor.removePropertyListener(this);
		}
		super.dispose();

		Logger.traceFinest("Source Editor", "StructuredTextMultiPageEditorPart::dispose exit"); //$NON-NLS-1$	//$NON-NLS-2$
	}

	public void doSave(IProgressMonitor progressMonitor) {
		fTextEditor.doSave(progressMonitor);
	}

	public void doSaveAs() {
		fTextEditor.doSaveAs();
	}

	/**
	 * Called after Save As in the inner editor: the page label and this part's input follow the
	 * inner editor's new input, then title and dirty listeners are notified.
	 */
	void doSaveAsForStructuredTextMulitPagePart() {
		// update the page label
		// sync the editor input
		setPageText(fSourcePageIndex, fTextEditor.getTitle());
		setInput(fTextEditor.getEditorInput());

		firePropertyChange(IWorkbenchPart.PROP_TITLE);
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Returns true when the input or its file is missing, or when opening the contents throws a
	 * CoreException, which is stored in ex[0] for the caller. The stream is opened only to test
	 * readability and is closed in finally; a failure to close is logged, not thrown.
	 */
	protected boolean fileDoesNotExist(IFileEditorInput fileEditorInput, Throwable[] ex) {
		boolean fileDoesNotExist = false;
		InputStream contentStream = null;
		try {
			if (!fileEditorInput.exists() || !fileEditorInput.getFile().exists()) { //existence check
				fileDoesNotExist = true;
			}
			else {
				try {
					contentStream = fileEditorInput.getFile().getContents(true);
				} catch (CoreException e) {
					fileDoesNotExist = true;
					/* record the core exception */
					ex[0] = e;
				}
			}

		} finally {
			try {
				if (fileEditorInput != null && contentStream != null)
					contentStream.close();
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
		return fileDoesNotExist;
	}

	public Object getAdapter(Class required) {
		Object result = null;
		if (fTextEditor != null) {
			result = fTextEditor.getAdapter(required);
		}
		return result;
	}

	/**
	 * A missing or non-numeric defaultFirstPage attribute falls back to fDesignPageIndex; for
	 * example "1" yields page 1, while "x" yields the design index.
	 */
	protected int getDefaultFirstPage() {
		int defaultValue = Integer.MIN_VALUE;
		IConfigurationElement configElement = getConfigurationElement();
		String value = configElement.getAttribute("com.ibm.sed.editor.defaultFirstPage"); //$NON-NLS-1$
		if (value == null)
			defaultValue = fDesignPageIndex;
		else {
			try {
				defaultValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				defaultValue = fDesignPageIndex;
			}
		}
		Assert.isTrue(defaultValue != Integer.MIN_VALUE);
		return defaultValue;
	}

	protected StructuredModel getModel() {
		StructuredModel result = null;
		if (fTextEditor != null) {
			result = fTextEditor.getModel();
		}
		return result;
	}

	public StructuredTextEditor getTextEditor() {
		return fTextEditor;
	}

	/**
	 * Uses the input's name, or null while no input is set.
	 */
	public String getTitle() {
		String result = null;
		IEditorInput input = getEditorInput();
		if (input != null) {
			result = input.getName();
		}
		return result;
	}

	public void gotoMarker(IMarker marker) {
		if (fTextEditor != null) {
			fTextEditor.gotoMarker(marker);
		}
	}

	/**
	 * A missing workspace file whose read failed with a ResourceException first refreshes that
	 * file in the workspace, then fails with a different message from the other missing-file
	 * cases.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (input instanceof IFileEditorInput) {
			// One-slot array through which fileDoesNotExist hands back the CoreException it
			// caught.
			Throwable[] ex = new CoreException[1];
			if (fileDoesNotExist((IFileEditorInput) input, ex)) {
				/* check if core resource exception */
				if (ex[0] instanceof ResourceException) {
					//sync workspace
					try {
						((IFileEditorInput) input).getFile().refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
					} catch (CoreException e) {
						Logger.logException(e);
					}

					//now issue exception
					throw new PartInitException(ResourceHandler.getString("23concat_EXC_", new Object[]{input.getName()})); //$NON-NLS-1$
				} else {
					throw new PartInitException(ResourceHandler.getString("32concat_EXC_", new Object[]{input.getName()})); //$NON-NLS-1$
				}
			}

		}
		else if (input instanceof IStorageEditorInput) {
			// Storage inputs are probed by opening their contents; a CoreException leaves c null,
			// which is reported as a PartInitException.
			InputStream c = null;
			try {
				c = ((IStorageEditorInput) input).getStorage().getContents();
			} catch (CoreException e) {
			}
			if (c == null) {
				throw new PartInitException(ResourceHandler.getString("32concat_EXC_", new Object[]{input.getName()})); //$NON-NLS-1$
			}
			try {
				c.close();
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
		try {
			super.init(site, input);

			// The listener is created once and reused if init runs again.
			if (partListener == null) {
				partListener = new PartListener(this);
			}

			IWorkbenchWindow dispInfPar = ((IWorkbenchSite) getSite()).getWorkbenchWindow();
			dispInfPar.getPartService().addPartListener(partListener);
			dispInfPar.getShell().addShellListener(partListener);
		} catch (SourceEditingRuntimeException e) {
			// Exceptions from initialisation pass on; an IOException wrapped in
			// SourceEditingRuntimeException is printed first.
			Throwable ourEx = e.getOriginalException();
			if (ourEx instanceof IOException) {
				System.out.println(ourEx);
			}
			throw e;
		}
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Defers to the inner editor when it exists, otherwise to this part's dirty state.
	 */
	public boolean isSaveOnCloseNeeded() {
		boolean result = false;
		if (fTextEditor != null) {
			result = fTextEditor.isSaveOnCloseNeeded();
		}
		else {
			result = isDirty();
		}
		return result;
	}

	/**
	 * Each page switch overwrites the plugin-wide lastActivePage preference, which setActivePage
	 * reads the next time pages are created.
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		// save preference of active page
		saveLastActivePageIndex(newPageIndex);
	}

	/**
	 * Runs the action asynchronously on the display of the first workbench window, or at once on
	 * the calling thread when there is no window.
	 */
	protected void postOnDisplayQue(Runnable afterSaveAction) {
		// execute a posting to the user interface thread
		IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if (workbenchWindows != null && workbenchWindows.length > 0) {
			workbenchWindows[0].getShell().getDisplay().asyncExec(afterSaveAction);
		}
		else {
			afterSaveAction.run();
		}
	}


	/**
	 * A title change adopts the inner editor's input if it differs; an input change does the same
	 * and posts the title notification to the UI thread; any other property from the inner editor,
	 * such as PROP_DIRTY, is re-fired unchanged. Events from other sources are ignored.
	 */
	public void propertyChanged(Object source, int propertyId) {
		switch (propertyId) {
			// title of internal text editor has changed
			case IWorkbenchPart.PROP_TITLE :
				if (source == fTextEditor && fTextEditor.getEditorInput() != getEditorInput()) {
					setInput(fTextEditor.getEditorInput());
				}
				break;
			// input of internal text editor has changed
			case IEditorPart.PROP_INPUT :
				if (source == fTextEditor && fTextEditor.getEditorInput() != getEditorInput()) {
					setInput(fTextEditor.getEditorInput());
					// notify listeners of the title change on the UI thread
					postOnDisplayQue(new Runnable() {
						public void run() {
							_firePropertyChange(IWorkbenchPart.PROP_TITLE);
						}
					});
				}
				break;
			default :
				if (source == fTextEditor) {
					firePropertyChange(propertyId);
				}
				break;
		}
	}


	protected IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null) {
			fPreferenceStore = VoiceXMLEditorPlugin.getDefault().getPreferenceStore();
		}
		return fPreferenceStore;
	}

	/**
	 * Remembers the last active page
	 */
	protected void saveLastActivePageIndex(int newPageIndex) {
		IPreferenceStore preferences = getPreferenceStore();
		preferences.setValue("lastActivePage", newPageIndex); //$NON-NLS-1$
	}
	/**
	 * A stored value outside 0 to pageCount minus 1 falls back to fDesignPageIndex; with two
	 * pages, a stored 5 selects the design page index. An unset preference reads as 0.
	 */
	protected void setActivePage() {
		int newActivePage = getPreferenceStore().getInt("lastActivePage"); //$NON-NLS-1$
		if (newActivePage < 0 || newActivePage >= getPageCount()) {
			newActivePage = fDesignPageIndex;
		}
		setActivePage(newActivePage);
	}
	protected void setSourcePageLineNumberRuler() {
		getTextEditor().updateLineNumbers();
	}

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

	protected void safelySanityCheckState() {
		super.safelySanityCheckState();
	}
	/**
	 * allows inspection on methods available in the designer
	 */
	public IEditorPart getEditorPart() {
		return this;
	}
	/**
	 * get position of caret in currently active editor
	 */

	public int getCaretPosition() {
		// These query methods return -1, (-1,-1) or null while no text editor exists, and
		// otherwise delegate to it.
		if(getTextEditor() == null)
			return -1;
		return getTextEditor().getCaretPosition();
	}

	/**
	 * get x,y range of current selection
	 */

	public Point getSelectionRange() {
		if(getTextEditor() == null)
			return new Point(-1,-1);
		return getTextEditor().getSelectionRange();
	}

	/**
	 * get the underlying document
	 */

	public IDocument getDocument() {
		if(getTextEditor() == null)
			return null;
		return getTextEditor().getDocument();
	}

	public Node getCaretNode() {
		if(getTextEditor() == null)
			return null;
		return getTextEditor().getCaretNode();
	}

	public List getSelectedNodes() {
		if(getTextEditor() == null)
			return null;
		return getTextEditor().getSelectedNodes();
	}

	public Document getDOMDocument() {
		if(getTextEditor() == null)
			return null;
		return getTextEditor().getDOMDocument();
	}

	/**
	 * With no text editor, an error status with code 1 and an empty message is returned.
	 */
	public IStatus validateEdit(Shell context) {
		if(getTextEditor() == null)
			return new Status(IStatus.ERROR, "com.ibm.sed.editor", 1, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		return getTextEditor().validateEdit(context);
	}	

}
