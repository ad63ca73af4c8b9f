/*
 * A new-file wizard page for call flow (.cfb) files: the user picks one of four starting templates
 * with radio buttons, and the chosen diagram is written with Java object serialization as the new
 * file's contents. Button selection sets modelSelected and suggests a file name. When the base
 * page creates the file it asks getInitialContents for the bytes, and that method reads
 * modelSelected. finish() then adds a companion .txt file and an audio folder and opens the
 * editor. createCFB is a separate path that writes a group diagram to a given workspace path and
 * opens it, without the page's fields.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicDiagramFactory;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class LogicWizardPage1 extends WizardNewFileCreationPage implements SelectionListener {
	private IWorkbench workbench;
	/**
	 * Static, so the count is shared by every instance of the page. It rises only after a
	 * successful finish, so after one flow is created the next voting pick suggests
	 * "votingCallFlow2.cfb".
	 */
	private static int exampleCount = 1;
	private Button model1 = null;
	private Button model2 = null;
	private Button model3 = null;
	private Button model4 = null;
	/**
	 * Holds 1 to 4 for model1 to model4. It starts at 1 to match model1, which is selected when
	 * the controls are built.
	 */
	private int modelSelected = 1;
	/**
	 * Cache filled by createNewTxtFile on success, so later calls return this file instead of
	 * creating another.
	 */
	private IFile vxmlFile = null;
	/**
	 * Filled by createNewTxtFile with the call flow name after its last three characters are
	 * swapped for "txt".
	 */
	public StringBuffer vxmlFileName = null;

/**
 * Constructor for LogicWizardPage1.
 * @param workbench
 * @param selection
 */
public LogicWizardPage1(IWorkbench workbench, IStructuredSelection selection) {
	super("sampleLogicPage1", selection);
	setTitle(CallFlowResourceHandler.getString("CreateLogicPage1.Title"));
	setDescription(CallFlowResourceHandler.getString("CreateLogicPage1.Description"));
	this.workbench = workbench;
}

/**
 * A page for creating the call flow of a reusable dialog component group (see createCFB), outside
 * a wizard.
 */
public LogicWizardPage1() {
	// An empty selection gives the page no starting container from a selection.
	this(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
}

/**
 * @see IDialogPage#createControl(Composite)
 */
public void createControl(Composite parent) {
	// Must run first, because the template group is added to the composite that getControl()
	// returns afterwards.
	super.createControl(parent);

	// the templates the new flow starts from
	Group models = new Group((Composite) getControl(), SWT.NONE);
	models.setText(CallFlowResourceHandler.getString("CreateLogicPage1.ModelGroup"));
	models.setLayout(new GridLayout());
	models.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	model1 = createModelButton(models, "CreateLogicPage1.EmptyModel");
	// Matches the default modelSelected of 1.
	model1.setSelection(true);
	model2 = createModelButton(models, "CreateLogicPage1.VotingModel");
	model3 = createModelButton(models, "CreateLogicPage1.CompetitionModel");
	model4 = createModelButton(models, "CreateLogicPage1.ServicesModel");

	// ".cfb" has its dot at index 0, so validatePage rejects it and the page starts incomplete
	// until a name is typed or a template button is pressed.
	setFileName(".cfb");
	setPageComplete(validatePage());
}

/**
 * Get the new contents for this sample model
 *
 * @return java.io.InputStream
 */
protected InputStream getInitialContents() {

	// A fresh id generator is installed on the editor before any template diagram is built.
	LogicEditor.setIdGenerator(new IdGenerator());

	// Stays in use only if modelSelected is outside 1 to 4.
	LogicDiagram modelTemplate = new LogicDiagram();
	
	if ( modelSelected == 1 ) modelTemplate = (LogicDiagram) LogicDiagramFactory.createEmptyModel();
	if ( modelSelected == 2 ) modelTemplate = (LogicDiagram) LogicDiagramFactory.createVotingModel();
	if ( modelSelected == 3 ) modelTemplate = (LogicDiagram) LogicDiagramFactory.createCompetitionModel();
	if ( modelSelected == 4 ) modelTemplate = (LogicDiagram) LogicDiagramFactory.createServicesModel();
				
	ByteArrayOutputStream out = null;
	ByteArrayInputStream in = null;
	ObjectOutputStream objOut = null;
	try {
		out = new ByteArrayOutputStream();
		objOut = new ObjectOutputStream(out);
		// The whole diagram object graph is serialized, so the file format is the Java-serialized
		// LogicDiagram.
		objOut.writeObject(modelTemplate);
		objOut.flush();
		objOut.close();
		out.close();
		in = new ByteArrayInputStream(out.toByteArray());
		// Closing a ByteArrayInputStream has no effect, so the returned stream can still be read.
		in.close();

	} catch (Exception ex) {
		ex.printStackTrace();
	}
	// Null if anything failed before the input stream was built.
	return in;
}
private Button createModelButton(Composite parent, String textKey) {
	Button button = new Button(parent, SWT.RADIO);
	button.setText(CallFlowResourceHandler.getString(textKey));
	// All four buttons share this listener, and widgetSelected tells them apart by event source.
	button.addSelectionListener(this);
	return button;
}

/**
 * Creates, unless it is there already, the call flow of a reusable dialog component group (a
 * diagram with only a comment) and opens it.
 * @param containerFullPath the project the flow belongs to
 * @param path the flow's full path in the workspace
 */
public void createCFB(IPath containerFullPath, IPath path) {
	// getFile returns a handle whether or not the file exists.
	IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	try {
		// An existing file is opened as it is and not rewritten.
		if (!file.exists()) {
			// Creates any missing parent folders.
			new ContainerGenerator(path.removeLastSegments(1)).generateContainer(null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(LogicDiagramFactory.createGroupModel());
			objOut.close();
			file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		}
		// Needs an active workbench window, reached through the workbench field.
		IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), file);
	} catch (Exception e) {
		e.printStackTrace();
		MessageDialog.openError(
			null,
			IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
			NLS.bind(IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorMessage,
				new Object[]{e.getMessage()}));
	}
}

protected IFolder createFolderHandle(org.eclipse.core.runtime.IPath folderPath){
	// Returns a handle only, and no folder is created here.
	return ((IContainer) ResourcesPlugin.getWorkspace().getRoot()).getFolder(folderPath);
}
/**
 * (non-Javadoc)
 * @see org.eclipse.ui.IWorkbenchWizard#finish()
 */
public boolean finish() {
  String filename = getFileName();
  int i = filename.lastIndexOf(".");
  // A name with no dot, or whose only dot is its first character, gets ".cfb" added: "menu"
  // becomes "menu.cfb" and ".x" becomes ".x.cfb".
  if (i < 1) setFileName(filename + ".cfb");
  IFile file = createNewFile();
  if (file == null) {
	return false;
  }

  // The companion .txt file is made right after the call flow file and handed to CodeGenerator
  // through its static field.
  CodeGenerator.vxmlFile = createNewTxtFile();

	//Create audio folder
	IPath audioFolderName = file.getProjectRelativePath().removeFileExtension();
	StringBuffer audioFolderBuffer = new StringBuffer(audioFolderName.toString());
	audioFolderBuffer.append(" ").append(CallFlowResourceHandler.getString("LogicEditor.Audio"));
	org.eclipse.core.runtime.IPath folderPath = file.getProject().getFullPath().append(audioFolderBuffer.toString());
	IFolder audioFolder = createFolderHandle(folderPath);
	if(!audioFolder.exists()){
		try {
			// If folder creation fails, the wizard still goes on to finish.
			audioFolder.create(false,true,null);
		} catch (CoreException e) {
		}
	}

  // Open editor on new file.
  try {
	IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
	// With no active page no editor opens, but finish still succeeds.
	if (page != null) {
	  IDE.openEditor(page, file);
	}
  } catch (PartInitException e) {
	return false;
  }
  // Counted only on success, so the next suggested names carry the next number.
  exampleCount++;
  return true;
}

/**
 * @see SelectionListener#widgetSelected(SelectionEvent)
 */
public void widgetSelected(SelectionEvent e) {
	if( e.getSource() == model1 ) {
		modelSelected = 1;
		// Replaces whatever name the user typed, for example "emptyCallFlow1.cfb" in the first
		// run.
		setFileName("emptyCallFlow" + exampleCount + ".cfb");
	} else if( e.getSource() == model2 ) {
		modelSelected = 2;
		setFileName("votingCallFlow" + exampleCount + ".cfb");
	} else if( e.getSource() == model3 ) {
		modelSelected = 3;
		setFileName("competitionCallFlow" + exampleCount + ".cfb");
	} else if( e.getSource() == model4 ) {
		modelSelected = 4;
		setFileName("serviceCallFlow" + exampleCount + ".cfb");
	}
}

/* (non-Javadoc)
 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
 */
public void widgetDefaultSelected(SelectionEvent e) {
}
/**
* Create the empty .txt file that goes with the call flow file and return it.
* The file is created only once; later calls return the same file.
**/
public IFile createNewTxtFile() {
	// Once created, the same file is returned, so calling this from finish more than once makes no
	// second file.
	if (vxmlFile != null)
		return vxmlFile;

	// set up for newFile
	vxmlFileName = new StringBuffer(getFileName());
	// Expects a three-letter extension: "menu.cfb" becomes "menu.txt".
	vxmlFileName.replace(vxmlFileName.length() - 3, vxmlFileName.length(), "txt");
	final IPath containerFullPath = getContainerFullPath();
	final org.eclipse.core.runtime.IPath filePath = containerFullPath.append(vxmlFileName.toString());
	final IFile file = createFileHandle(filePath);

	// Creating the parent folders and the file each use half of the 2000 progress units.
	WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
	  protected void execute(IProgressMonitor monitor)
		  throws CoreException, InterruptedException {
		try {
		  monitor.beginTask(IDEWorkbenchMessages.WizardNewFileCreationPage_progress,
			  2000);
		  ContainerGenerator generator = new ContainerGenerator(
			  containerFullPath);
		  generator.generateContainer(new SubProgressMonitor(monitor, 1000));
		  // create new file
		  createFile(file, null, new SubProgressMonitor(monitor, 1000));
		} finally {
		  monitor.done();
		}
	  }
	};

	try {
	  // run the file creation operation
	  getContainer().run(true, true, op);
	} catch (InterruptedException e) {
	  // On cancel, vxmlFile stays unset, so a later call tries again.
	  return null;
	} catch (InvocationTargetException e) {
	  Throwable targetException = e.getTargetException();
	  if (targetException instanceof CoreException) {
		ErrorDialog.openError(
			getContainer().getShell(),
			IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle,
			null, // no special message
			((CoreException) targetException).getStatus());
	  } else {
		// Failures that are not CoreExceptions are logged and also shown to the user.
		WorkbenchPlugin.log(MessageFormat.format(
			"Exception in {0}.getNewFile(): {1}",
			new Object[]{getClass().getName(), targetException}));
		MessageDialog.openError(
			getContainer().getShell(),
			IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
			NLS.bind(IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorMessage,
				new Object[]{targetException.getMessage()}));
	  }
	  return null;
	}
	// Cached only after creation succeeded.
	vxmlFile = file;
	return vxmlFile;
}

protected boolean validatePage() {
	String filename = getFileName();
	int i = filename.lastIndexOf(".");
	// A leading dot, such as ".cfb", means an empty base name.
	if (i == 0) {
	  setErrorMessage(CallFlowResourceHandler.getString("LogicWizardPage1.FileName2"));
	  return false;
	}
	// Any extension other than cfb, in any case, is rejected: "a.CFB" passes and "a.txt" fails. A
	// name with no dot goes on to the base checks and gets ".cfb" in finish.
	if (i > 0) {
	  String tail = filename.substring(i + 1, filename.length());
	  if (!tail.equalsIgnoreCase("cfb")) {
		setErrorMessage(CallFlowResourceHandler.getString("LogicWizardPage1.FileName"));
		return false;
	  }
	}
	return super.validatePage();
}
}
