package com.ibm.voicetools.ide;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.dialogs.WizardNewProjectReferencePage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * New-project wizard that adds the voice builders in BUILDER_LIST to the project and runs the
 * extension processor once per workspace.
 */
public class VoiceToolkitNewProjectResourceWizard
	extends BasicNewResourceWizard
	implements INewWizard, IExecutableExtension {

	private ExtensionProcessor extensionProcessor = new ExtensionProcessor();
	
	private WizardNewProjectCreationPage mainPage;
	private WizardNewProjectReferencePage referencePage;
	private IConfigurationElement fConfigElement;
	private IProject newProject;

	/**
	 * Builder IDs that addToProject adds to each new project's build spec when they are not
	 * already there.
	 */
	private final String [] BUILDER_LIST =
		{	"com.ibm.voicetools.grammar.builder.bnf",
			"org.eclipse.wst.validation.validationbuilder",
			"com.ibm.voicetools.manager.pool.pbs",
			"com.ibm.voicetools.manager.eci.eci"
		};

	
	private static String PAGE_PROBLEMS_TITLE = VoiceToolkitPlugin.getResourceString("NewProject.errorOpeningPage"); //$NON-NLS-1$
	private static String WINDOW_PROBLEMS_TITLE = VoiceToolkitPlugin.getResourceString("NewProject.errorOpeningWindow"); //$NON-NLS-1$
	

	/**
	 * (non-Javadoc)
	 * Method declared in IWizard.
	 */
	@Override
	public void addPages() {
		super.addPages();

		setWindowTitle(VoiceToolkitPlugin.getResourceString("NewVoiceToolkitProjectCreationWizard.windowtitle"));

		mainPage = new VoiceToolkitNewProjectCreationPage("basicNewProjectPage");
		mainPage.setTitle(VoiceToolkitPlugin.getResourceString("NewVoiceToolkitProjectCreationWizard.title"));
		mainPage.setDescription(VoiceToolkitPlugin.getResourceString("NewVoiceToolkitProjectCreationWizard.description"));
		addPage(mainPage);

		//only add page if there are already projects in the workspace
		if (ResourcesPlugin
			.getWorkspace()
			.getRoot()
			.getProjects()
			.length
			> 0) {
			// This page exists only when the workspace already holds projects, so createNewProject
			// must treat referencePage as possibly null.
			referencePage =
				new WizardNewProjectReferencePage("basicReferenceProjectPage");
			referencePage.setTitle(VoiceToolkitPlugin.getResourceString("NewVoiceToolkitProjectCreationWizard.title"));
			referencePage.setDescription(VoiceToolkitPlugin.getResourceString("NewProject.referenceDescription")); 
			addPage(referencePage);
		}
	}

	/**
	 * (non-Javadoc)
	 * Method declared on IWizard.
	 */
	@Override
	public boolean performFinish() {
		
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		// A persistent property on the workspace root marks that a project has been created. While
		// it is unset, extensionProcessor.load runs, so it runs only for the first project in a
		// workspace.
		QualifiedName qn = new QualifiedName("", "TrackVoiceProjects");
		String pres = null;
		
		// newProject stays null if creation was cancelled or failed. Returning false then keeps
		// the wizard open.
		createNewProject();
		if (newProject == null) {
			return false;
		}
		
		try {

			// A CoreException from here on skips the remaining steps, but finish still reveals the
			// project and returns true.
			addToProject(newProject);
			
			IResource rootresource = (IResource) workspace.getRoot();
			
			pres = rootresource.getPersistentProperty(qn);
			if (pres == null) {
				
			// run the extension processor only for the first project created in the workspace
			extensionProcessor.load ();
			
			try {
				rootresource.setPersistentProperty(qn,"project created");
			}
			catch (CoreException ce) {
			}
		}
		}
		catch (CoreException ce) {
			ErrorDialog.openError(getShell(), VoiceToolkitPlugin.getResourceString("NewProject.errorMessage"), null, ce.getStatus()); //$NON-NLS-1$
		}	
		
		selectAndReveal(newProject);
		return true;
	}

	/**
	 * Creates the new project resource.
	 */
	private IProject createNewProject() {
		// A second finish after success reuses the created project instead of creating it again.
		if (newProject != null)
			return newProject;

		final IProject newProjectHandle = mainPage.getProjectHandle();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath locationPath = mainPage.getLocationPath();
		// If we are using defaults, reset the location so it will be placed correctly.
		IPath defaultPath = Platform.getLocation();
		// A null location places the project in the default workspace location rather than pinning
		// it to an explicit path.
		if (defaultPath.equals(locationPath))
			locationPath = null;
		final IProjectDescription description =
			workspace.newProjectDescription(newProjectHandle.getName());
		description.setLocation(locationPath);

		if (referencePage != null) {
			IProject[] referencedProjects = referencePage.getReferencedProjects();
			// An empty selection leaves the description's referenced projects unset.
			if (referencedProjects.length > 0)
				description.setReferencedProjects(referencedProjects);
		}

		// create the new project operation
		IRunnableWithProgress op = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException {
				createProject(description, newProjectHandle, monitor);
			}
		};

		// run the new project creation operation
		try {
			// Runs forked and cancellable. WorkspaceModifyOperation batches the resource changes,
			// and an InterruptedException means the user cancelled.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			// ie.- one of the steps resulted in a core exception	
			Throwable t = e.getTargetException();
			// A CoreException status goes to an ErrorDialog. Any other throwable is logged under
			// the UI plugin's ID and shown as a message containing its text.
			if (t instanceof CoreException)
				ErrorDialog.openError(
					getShell(),
					VoiceToolkitPlugin.getResourceString("NewProject.errorMessage"), //$NON-NLS-1$
					null, // no special message
					((CoreException) t).getStatus());
			else { //CoreExceptions are collected above, but unexpected runtime exceptions and errors may still occur.
				Platform.getLog(Platform.getBundle(PlatformUI.PLUGIN_ID)).log(
					new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, 0, t.toString(), t));
				MessageDialog.openError(
					getShell(),
					VoiceToolkitPlugin.getResourceString("NewProject.errorMessage"), //$NON-NLS-1$
					VoiceToolkitPlugin.format(
						"NewProject.internalError", //$NON-NLS-1$
						new Object[] { t.getMessage()}));
			}
			return null;
		}

		// Set only after the operation succeeds, so a failed attempt leaves newProject null and
		// can be retried.
		newProject = newProjectHandle;

		return newProject;
	}

	/**
	 *	Creates a project resource given the project handle and description.
	 *
	 *	@param description the project description to create a project resource for
	 *	@param projectHandle the project handle to create a project resource for
	 *	@param monitor the progress monitor to show visual progress with
	 *
	 * 	@exception CoreException if the operation fails
	 *	@exception OperationCanceledException if the operation is canceled
	 */
	final void createProject(
		IProjectDescription description,
		IProject projectHandle,
		IProgressMonitor monitor)
		throws CoreException, OperationCanceledException {
		try {
			// The 2000 ticks split evenly: 1000 for create and 1000 for open. Cancellation is
			// checked between them, so a cancel leaves the project created but not open.
			monitor.beginTask("", 2000); //$NON-NLS-1$
			projectHandle.create(description, new SubProgressMonitor(monitor, 1000));
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			projectHandle.open(new SubProgressMonitor(monitor, 1000));
		} finally {
			monitor.done();
		}
	}


    private void addToProject(IProject project) 
    	throws CoreException {
    	
    	IProjectDescription description = project.getDescription();
    	boolean found;
    	ICommand [] oldCommands = description.getBuildSpec();
    	// oldCommands is the spec before the loop, but newCommands is re-read each pass, so each
    	// missing builder goes in front of the earlier ones. From an empty spec the result is eci,
    	// pbs, validationbuilder, bnf.
    	for (int a = 0; a < BUILDER_LIST.length; a++) {
    		found = false;
    		System.out.println("Looking for "+BUILDER_LIST[a]);
    		
            for (int b = 0; b < oldCommands.length; b++) {
                if (oldCommands[b].getBuilderName().equals(BUILDER_LIST[a])) {
                    found = true;
					System.out.println("Don't mess with things found = true");
                    break;
                }
            }
        
            if (!found) { 
				System.out.println("Don't mess with things found = false");
                //add builder to project
                ICommand [] newCommands = description.getBuildSpec();
                
                ICommand command = description.newCommand();
                command.setBuilderName(BUILDER_LIST[a]);
                
                ICommand[] combinedCommands = 
                    new ICommand[newCommands.length + 1];  
                System.arraycopy(
                    newCommands, 0, combinedCommands, 1, 
                    newCommands.length);
                    
                combinedCommands[0] = command;
            
                //update the build spec
                description.setBuildSpec(combinedCommands);
                // The description is saved once for each builder that gets added.
                project.setDescription(description, null);
        	}
    	}
		

    }      
	// (non-Javadoc)
	// Method declared on IExecutableExtension
	public void setInitializationData(
		IConfigurationElement cfig,
		String propertyName,
		Object data) {
		fConfigElement = cfig;
	}

}
