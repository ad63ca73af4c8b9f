/*
 * A base new-file wizard whose editorUnique* hooks supply the main page, plug-in id, window title
 * and icon path; here they return null or empty strings. init sets the title from its hook, and
 * addPages builds the single page through editorUniqueCreateMainPage. performFinish then has that
 * page finish and create the file, reveals the file and opens it in its editor.
 */
package com.ibm.voicetools.sed.wizards.newfile;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class VoiceNewFileResourceWizard extends BasicNewFileResourceWizard {

	protected VoiceFileCreationPage mainPage;

	protected IWorkbench workbench;

	/**
	 * Method for Wizard. Mandatory.
	 */
	public void addPages() {
		// The page comes only from the hook, and performFinish calls it later, so addPages must
		// have run with a subclass hook that returns a page.
		mainPage = editorUniqueCreateMainPage();

		addPage(mainPage);
	}

	protected String  editorUniqueGetPluginId (){
		return ""; //$NON-NLS-1$
	}

	protected VoiceFileCreationPage editorUniqueCreateMainPage(){
		return null;
	}
	
	/**
	 * Method for Wizard. Mandatory.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		this.workbench = workbench;

		setWindowTitle(editorUniqueGetWindowTitle());

		setNeedsProgressMonitor(true);
	}
	protected String editorUniqueGetWindowTitle(){
		return "";
	}


	protected String editorUniqueGetIcon(){
		return ""; //$NON-NLS-1$
	}

	protected void initializeDefaultPageImageDescriptor() {
		try {
			// The page image is the icon path from editorUniqueGetIcon, resolved against the root
			// entry of the bundle named by editorUniqueGetPluginId; on a MalformedURLException no
			// default page image is set.
			URL installURL = Platform.getBundle( editorUniqueGetPluginId() ).getEntry("/");
			setDefaultPageImageDescriptor(
					ImageDescriptor.createFromURL( new URL( installURL, editorUniqueGetIcon() ) ) );
		} catch (MalformedURLException exception) {
			return;
		}
	}

public boolean performFinish() {
    // Returning false while the page cannot finish, or when no file is created, keeps the wizard
    // open.
    if (!mainPage.finish())
    {
        return false;
    }
    
    IFile file = mainPage.createNewFile();
    
    if (file == null)
    {
        return false;
    }
    
    selectAndReveal(file);
    IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
    // The file already exists at this point, so a failure to open the editor is reported and the
    // wizard still returns true and closes.
    try {
        // Open editor on new file.
        IWorkbenchPage dwindow = window.getActivePage();
        if (dwindow != null) {
            IDE.openEditor(dwindow, file, true);
        }
    } catch (PartInitException exception) {
        String msg = "Problems Opening Editor\n"+exception.getMessage();
        System.err.println(msg);
        exception.printStackTrace();
        MessageDialog.openError(getShell(), "Problems Opening Editor", exception.getMessage());
    }
    return true;
}
	
}
