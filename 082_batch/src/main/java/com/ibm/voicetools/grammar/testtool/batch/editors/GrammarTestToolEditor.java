/*
 * Provides an Eclipse editor that shows a grammar test document in a form with two bottom tabs:
 * grammar data at index 0 and test details at index 1. init builds the GrammarTestDocument and
 * listens for DOM mutation events on its root. An inserted or removed node, or a real attribute
 * change, marks the editor dirty. While dirty, DOM listening is switched off, and a save clears
 * the flag and switches it back on. Test settings are read through NodeProperties over the
 * document's properties node, with defaults behind it. Problem markers on the edited file are
 * created, and deleted by their date attribute.
 */
package com.ibm.voicetools.grammar.testtool.batch.editors;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.NodeProperties;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.GrammarTestTabItem;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.TestDetailsTabItem;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

public class GrammarTestToolEditor extends EditorPart implements IJobChangeListener, IResourceChangeListener, EventListener {
	
	public static String editorID = "com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor";
	/**
	 * A single static toolkit bound to the default display, created when the class loads and
	 * shared by every instance of this editor.
	 */
	public static FormToolkit toolkit = new FormToolkit(Display.getDefault());
	
	private Form form = null;
	private GrammarTestTabItem grammarsTabItem;
	private TestDetailsTabItem resultsTabItem;	
	private CTabFolder tabFolder = null;
	
	private IWorkspace workspace = null;	
	private NodeProperties testProperties = null;
	private GrammarTestDocument xmlDocument = null;

	/**
	 * Mirrors the workbench dirty state; while it is true the DOM listeners on the document root
	 * are detached, so further edits cost nothing until the next save.
	 */
	private boolean fDirty =  false;

	private static Image gttImage;
	/**
	 * Loads the icon once per class; if loading throws, gttImage stays null.
	 */
	static
	{
		try
		{
			gttImage = ImageDescriptor.createFromFile(MRCPTestToolPlugin.class,"icons/gttMRCP.gif").createImage();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Registers for workspace resource changes as soon as the editor object exists; dispose
	 * removes the registration.
	 */
	public GrammarTestToolEditor() {
		workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(this);
	}

	/**
	 * Returns null when the editor input is not file based.
	 */
	public IFile getFile() {
		IEditorInput input = getEditorInput();
		if (input instanceof IFileEditorInput)
			return ((IFileEditorInput) input).getFile();
		return null;
	}

	/**
	 * Finds markers of the plugin problem type on the file and its members (DEPTH_INFINITE). A
	 * null date deletes all of them; otherwise only markers whose date attribute equals the given
	 * date are deleted, so markers without a date survive. If the lookup throws, markers stays
	 * null and nothing is deleted.
	 */
	public void deleteProblemMarkers(String date) {
		IEditorInput input = getEditorInput();
		if (!(input instanceof IFileEditorInput)) {
			return;
		}
		IMarker[] markers = null;
		try {
			markers = getFile().findMarkers("com.ibm.voicetools.grammar.testtool.batch.problem", true, IFile.DEPTH_INFINITE);
		} catch (CoreException e) {
		}

		if (markers != null && markers.length > 0) {
			for (int i = 0; i < markers.length; i++) {
				IMarker marker = markers[i];
				try {
					String markerDate = (String) marker.getAttribute("date");
					if ((date == null) || ((markerDate != null) && markerDate.equals(date))) {
						marker.delete();
					}
				} catch (CoreException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null for non-file input. The marker is assigned before its attributes are set, so a
	 * CoreException during setAttribute returns a marker with only some attributes. Creating a
	 * marker also marks the editor dirty.
	 */
	public IMarker createProblemMarker(String date, int severity, String message) {
		IMarker marker = null;
		IEditorInput input = getEditorInput();
		if (!(input instanceof IFileEditorInput)) {
			return null;
		}
		try {
			marker = getFile().createMarker("com.ibm.voicetools.grammar.testtool.batch.problem");
			marker.setAttribute("date",date );
			marker.setAttribute("severity",severity);
			marker.setAttribute("message",message);
			setDirty(true);
		} catch (CoreException e2) {
			e2.printStackTrace();
		}
		return marker;
	}

	/**
	 * Increments the last result id stored in the properties, writes it back, marks the editor
	 * dirty and returns the number padded to six digits. Example: last id "41" gives 42, "000000"
	 * + "42" = "00000042", and the last six characters are "000042". Numbers over six digits keep
	 * only their last six, and a non-numeric stored value throws NumberFormatException.
	 */
	public String getNextTestLabel() {
		Properties properties = getTestProperties();

		Integer lastNum = null;
		Integer nextNum = null;

		if (properties != null) {
			lastNum = new Integer(properties.getProperty("properties.data.results.last.id", "0"));
		}
		// lastNum is null only when there are no properties, in which case the label starts at 1.
		if (lastNum == null) {
			nextNum = new Integer(1);
		} else {
			nextNum = new Integer(lastNum.intValue() + 1);
		}

		if (properties != null) {
			properties.setProperty("properties.data.results.last.id", nextNum.toString());
		}
		setDirty(true);

		String numstr = "000000" + nextNum.toString();
		numstr = numstr.substring(numstr.length() - 6);

		return numstr;
	}

	/**
	 * Fallback values handed to NodeProperties for keys absent from the document. The "selected"
	 * keys hold "1" or "0" flags, and last.id starts at "0", so a new document's first label is
	 * "000001".
	 */
	private Properties getDefaults() {
		Properties properties = new Properties();
		properties.setProperty("properties.data.results.last.id", "0");
		properties.setProperty("properties.data.selected.autoSave", "1");
		properties.setProperty("properties.data.selected.completetimeout", "0");
		properties.setProperty("properties.data.selected.confidence", "0");
		properties.setProperty("properties.data.selected.incompletetimeout", "0");
		properties.setProperty("properties.data.selected.nbest", "0");
		properties.setProperty("properties.data.selected.numSessions", "0");
		properties.setProperty("properties.data.selected.resultsTabOnRun", "1");
		properties.setProperty("properties.data.selected.sensitivity", "0");
		properties.setProperty("properties.data.selected.speedvsaccuracy", "0");
		properties.setProperty("properties.data.value.completetimeout", "500");
		properties.setProperty("properties.data.value.confidence", "50");
		properties.setProperty("properties.data.value.incompletetimeout", "1000");
		properties.setProperty("properties.data.value.nbest", "1");
		properties.setProperty("properties.data.value.numSessions", "1");
		properties.setProperty("properties.data.value.sensitivity", "50");
		properties.setProperty("properties.data.value.speedvsaccuracy", "50");
		properties.setProperty("properties.data.columnsize.grammar", "300");
		properties.setProperty("properties.data.columnsize.audio", "300");
		properties.setProperty("properties.summary.columnsize.accepts", "40");
		properties.setProperty("properties.summary.columnsize.accuracy", "60");
		properties.setProperty("properties.summary.columnsize.completetimeout", "105");
		properties.setProperty("properties.summary.columnsize.confidence", "70");
		properties.setProperty("properties.summary.columnsize.correctaccepts", "40");
		properties.setProperty("properties.summary.columnsize.correctrejects", "40");
		properties.setProperty("properties.summary.columnsize.date", "140");
		properties.setProperty("properties.summary.columnsize.errors", "60");
		properties.setProperty("properties.summary.columnsize.falseacceptsin", "40");
		properties.setProperty("properties.summary.columnsize.falseacceptsout", "40");
		properties.setProperty("properties.summary.columnsize.falserejects", "40");
		properties.setProperty("properties.summary.columnsize.id", "80");
		properties.setProperty("properties.summary.columnsize.incompletetimeout", "105");
		properties.setProperty("properties.summary.columnsize.nbest", "49");
		properties.setProperty("properties.summary.columnsize.rejects", "40");
		properties.setProperty("properties.summary.columnsize.sensitivity", "65");
		properties.setProperty("properties.summary.columnsize.speedvsaccuracy", "110");
		properties.setProperty("properties.summary.columnsize.total", "50");
		properties.setProperty("properties.details.columnsize.confidence", "47");
		properties.setProperty("properties.details.columnsize.expsi", "150");
		properties.setProperty("properties.details.columnsize.exputterance", "80");
		properties.setProperty("properties.details.columnsize.file", "150");
		properties.setProperty("properties.details.columnsize.grammar", "150");
		properties.setProperty("properties.details.columnsize.id", "100");
		properties.setProperty("properties.details.columnsize.result", "42");
		properties.setProperty("properties.details.columnsize.si", "150");
		properties.setProperty("properties.details.columnsize.utterance", "80");
		properties.setProperty("properties.details.selected.reveal", "1");
		properties.setProperty("properties.details.selected.showaccepts", "1");
		properties.setProperty("properties.details.selected.showcorrectaccepts", "1");
		properties.setProperty("properties.details.selected.showcorrectrejects", "1");
		properties.setProperty("properties.details.selected.showfailures", "1");
		properties.setProperty("properties.details.selected.showfalseaccepts", "1");
		properties.setProperty("properties.details.selected.showfalserejects", "1");
		properties.setProperty("properties.details.selected.showrejects", "1");		
		return properties;
	}	
	
	/**
	 * Built lazily once per editor from the document's properties node. It needs init to have
	 * created the document first, because getDocument returns null before then.
	 */
	public Properties getTestProperties() {
		if (testProperties == null) {
			Node node = getDocument().getPropertiesNode();
			testProperties = new NodeProperties(node, getDefaults());
		}
		return testProperties;
	}

	/**
	 * Gives the form body a one-column grid with no spacing or side margins, so the tab folder
	 * fills it. A resize listener keeps the body matched to the form's client area.
	 */
	public void createPartControl(Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.grammar.batchtest.doc.batch_gram_data");

		// create components
		form = toolkit.createForm(parent);

		GridLayout l = new GridLayout(1,false);
		l.verticalSpacing = 0;
		l.horizontalSpacing = 0;
		l.marginWidth = 0;
		l.marginHeight = 1;
		form.getBody().setLayout(l);

		Control gem = createTabFolderUI(form.getBody());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gem.setLayoutData(gd);


		// layout form
		form.getBody().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				reflow();
			}
		});
	}

	public void setFocus() {
	}

	/**
	 * Sizes the body to the form's client area before laying it out, so the tab folder follows the
	 * editor's size.
	 */
	private void reflow() {
		form.getBody().setSize(form.getClientArea().width, form.getClientArea().height);
		form.getBody().layout();
		form.layout();
	}

	/**
	 * The order of creation fixes the tab indices: grammars becomes item 0 and results item 1,
	 * which getDataTab and getResultsTab rely on for their casts. Each item gets its text before
	 * initialize is called.
	 */
	private Control createTabFolderUI(Composite parent) {
		Composite comp = toolkit.createComposite(parent);
		comp.setLayout(new FillLayout());
				
		tabFolder = new CTabFolder(comp, SWT.BOTTOM | SWT.BORDER);
		tabFolder.setSimple(false);

		grammarsTabItem = new GrammarTestTabItem(tabFolder, SWT.NONE, this);
		grammarsTabItem.setText(MRCPTestToolPlugin.getResourceString("GrammarTestToolEditor.0"));
		grammarsTabItem.initialize();
		
		resultsTabItem = new TestDetailsTabItem(tabFolder, SWT.NONE, this);
		resultsTabItem.setText(MRCPTestToolPlugin.getResourceString("GrammarTestToolEditor.1"));
		resultsTabItem.initialize();
		
		tabFolder.setSelection(0);
		return comp;
	}

	/**
	 * SWT throws IllegalArgumentException for an index outside the folder's items.
	 */
	public CTabItem getTabItem(int index) {
		return tabFolder.getItem(index);
	}
	public void setTabItem(int index)
	{
		tabFolder.setSelection(index);
	}
	
	public GrammarTestDocument getDocument() {
		return xmlDocument;
	}
	
	/**
	 * Undoes what the constructor, createPartControl and init set up: it disposes the form body,
	 * drops the workspace listener and disposes the document.
	 */
	public void dispose() {
		super.dispose();
		if (form != null) {
			form.getBody().dispose();
		}
		workspace.removeResourceChangeListener(this);
		if (xmlDocument != null) {
			xmlDocument.dispose();
		}
	}

	public void aboutToRun(IJobChangeEvent event) {
	}

	public void awake(IJobChangeEvent event) {
	}

	public void done(IJobChangeEvent event) {
	}

	public void running(IJobChangeEvent event) {
	}

	public void scheduled(IJobChangeEvent event) {
	}

	public void sleeping(IJobChangeEvent event) {
	}

	public void resourceChanged(IResourceChangeEvent event) {
		event.getResource();
		switch (event.getType()) {
			default :
				break;
		}
	}
	
	/**
	 * Writes the document to the current input. Clearing the dirty flag also re-attaches the DOM
	 * listeners, so later edits mark the editor dirty again.
	 */
	public void doSave(IProgressMonitor monitor) {
		xmlDocument.save(getEditorInput());
		setDirty(false);
	}

	/**
	 * Expects a file-based input, since the input is cast to IFileEditorInput. Cancelling the
	 * dialog or getting no path returns without change.
	 */
	public void doSaveAs() {
		Shell shell = getSite().getWorkbenchWindow().getShell();
		SaveAsDialog dialog = new SaveAsDialog(shell);

		IFile original = ((IFileEditorInput) getEditorInput()).getFile();
		dialog.setOriginalFile(original);
		if (dialog.open() != Window.OK)
			return;

		IPath path = dialog.getResult();
		if (path == null)
			return;

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		final IFile file = workspaceRoot.getFile(path);

		// The stream is read from the old input before setInput switches to the new file. The
		// final doSave writes the document to the new file and clears the dirty flag.
		final WorkspaceModifyOperation op = 
			new WorkspaceModifyOperation() 
			{
				public void execute(final IProgressMonitor monitor) throws InvocationTargetException
				{
					try 
					{
						InputStream stream = xmlDocument.getDocumentInputStream(getEditorInput());
						// create fails with a CoreException if the target file already exists. The
						// exception is wrapped so that the catch below shows it in an error
						// dialog.
						file.create(stream, true, monitor);
						
						setInput(new FileEditorInput(file));
						setPartName(file.getName());
						doSave(null);
					}
					catch (CoreException ce) 
					{
						throw new InvocationTargetException(ce);
					}		
				}
			};
		
		try 
		{
			// Runs in the UI thread and cannot be cancelled, as both flags are false.
			new ProgressMonitorDialog(shell).run(false, false, op);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
			MessageDialog.openError(shell, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.title"), e.getTargetException().getMessage());
		}

	}

	/**
	 * Site and input are set before the document is built, since the document is given this
	 * editor. A load failure reported by getFailure becomes a PartInitException, and listening
	 * starts only after a successful load.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		xmlDocument = new GrammarTestDocument(this);
		
		if (xmlDocument.getFailure() != null) { throw new PartInitException(xmlDocument.getFailure().getMessage(), xmlDocument.getFailure()); };
		listenForDomEvents(true);
	}

	/**
	 * Listeners sit on the root only, with useCapture false. Mutation events from descendants
	 * bubble up to the root and reach handleEvent there.
	 */
	private void listenForDomEvents(boolean listen) {
		Element element = xmlDocument.getRoot();
		if (listen) {
			((EventTarget) element).addEventListener("DOMNodeInserted", this, false);
			((EventTarget) element).addEventListener("DOMNodeRemoved", this, false);
			((EventTarget) element).addEventListener("DOMAttrModified", this, false);
		} else {
			((EventTarget) element).removeEventListener("DOMNodeInserted", this, false);
			((EventTarget) element).removeEventListener("DOMNodeRemoved", this, false);
			((EventTarget) element).removeEventListener("DOMAttrModified", this, false);
		}
	}

	public boolean isDirty() {
		return fDirty;
	}
	
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	/**
	 * Acts only when the state changes. Becoming dirty detaches the DOM listeners, and becoming
	 * clean re-attaches them. The dirty property change is posted asynchronously on the display
	 * thread, and exceptions thrown while firing it are ignored.
	 */
	private void setDirty(boolean dirty) {
		if (fDirty != dirty) {
			listenForDomEvents(!dirty);
			fDirty = dirty;
			try {
				getSite().getWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {
							firePropertyChange(IEditorPart.PROP_DIRTY);
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stops the event at the root. Any node insertion or removal marks the editor dirty. An
	 * attribute modification counts only when the new value differs: setting "a" to "a" leaves it
	 * clean. Attribute additions and removals always count.
	 */
	public void handleEvent(Event evt) {
		evt.stopPropagation();
		if (evt.getType().equals("DOMAttrModified")) {
			if (evt instanceof MutationEvent) {
				MutationEvent mutationEvent = (MutationEvent) evt;
				if (mutationEvent.getAttrChange() == MutationEvent.MODIFICATION) {
					if (!mutationEvent.getNewValue().equals(mutationEvent.getPrevValue())) {
						setDirty(true);
					}
				} else {
					setDirty(true);
				}
			}
		} else {
			setDirty(true);
		}
	}	
	

	/**
	 * The cast relies on createTabFolderUI putting the grammar tab at index 0.
	 */
	public GrammarTestTabItem getDataTab()
	{
		return (GrammarTestTabItem)getTabItem(0);
	}
	
	/**
	 * The cast relies on the results tab being created second, at index 1.
	 */
	public TestDetailsTabItem getResultsTab()
	{
		return (TestDetailsTabItem)getTabItem(1);
	}	
	
}
