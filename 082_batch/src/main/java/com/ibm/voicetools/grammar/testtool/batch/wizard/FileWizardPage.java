package com.ibm.voicetools.grammar.testtool.batch.wizard;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.ide.Log;

import java.io.File;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Wizard page for creating new grammar test files.
 * 
 *
 */
public class FileWizardPage extends WizardNewFileCreationPage {
	private IStructuredSelection sel = null;
	protected boolean preValidateFailed = false;
	protected String preValidateErrorMessage;

	/**
	 * New files start with the content of GrammarTestDocument's new-document stream.
	 */
	protected InputStream getInitialContents() {
		return GrammarTestDocument.getNewDocumentStream();
	}

	public FileWizardPage(String pageName, IStructuredSelection sel) {
		super(pageName, sel);
		this.setTitle(MRCPTestToolPlugin.getResourceString("FileWizardPage.title")); //$NON-NLS-1$
		this.setDescription(MRCPTestToolPlugin.getResourceString("FileWizardPage.description")); //$NON-NLS-1$
		this.setImageDescriptor(ImageDescriptor.createFromFile(FileWizardPage.class, "images/new_wizard.gif")); //$NON-NLS-1$

		this.sel = sel;
	}

	public void handleEvent(Event event) {
		// Run the pre-validation on selection events.
		if (event.type == SWT.Selection) {
			preValidateStatus();
		}
		super.handleEvent(event);
	}
	/**
	 * Pre-validates the page contents.  If this method returns true, then
	 * this page is put into error state and preValidateErrorMessage is
	 * displayed.  Overriders should return true if the page contents
	 * do not validate.
	 */
	protected boolean preValidateStatus() {
		return false;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite top = (Composite) getControl();
		GridData gdTop = (GridData) top.getLayoutData();

		// set the default file name such that "dot" character
		// gets listed.
		setFileName(".gsxml"); //$NON-NLS-1$
		// Two empty labels pad the page's layout after the base-class controls.
		new Label(top, SWT.NONE);
		new Label((Composite) super.getControl(), SWT.NONE);
	}

	/**
	 *  Performs any final actions required by the page before closing.
	 */
	public boolean finish() {
		boolean success = true;
		if (getContainerFullPath() == null) {
			String titl = MRCPTestToolPlugin.getResourceString("FileWizardPage.noProjectSelected"); //$NON-NLS-1$
			String mess = MRCPTestToolPlugin.getResourceString("FileWizardPage.noProjectSelectedMsg"); //$NON-NLS-1$
			MessageDialog.openError(getContainer().getShell(), titl, mess);
			success = false;
		} else if (!validateFileName(true)) {
			success = false;
		}
		return success;
	}

	public IProject getProject() {
		// The instanceof test is also false for a null selection. The first element may be an
		// IResource or adapt to one; otherwise there is no project.
		if (!(sel instanceof IStructuredSelection))
			return null;
		Object element = sel.getFirstElement();
		if (element instanceof IAdaptable && !(element instanceof IResource))
			element = ((IAdaptable) element).getAdapter(IResource.class);
		if (!(element instanceof IResource))
			return null;
		IResource resource = (IResource) element;
		if (resource == null)
			return null;
		return resource.getProject();
	}

	public boolean isFileInMultimodalProject() {
		boolean result = false;
		IProject project = getProject();
		if (project != null) {
			try {
				result = project.hasNature("com.ibm.voicetools.mmide.MultimodalNature"); //$NON-NLS-1$
			} catch (Exception e) {
				Log.log(this, e);
			}
		}
		return result;
	}

	protected boolean validatePage() {
		// Pre-validation runs first and takes precedence over the base-class checks.
		if (preValidateStatus()) {
			setErrorMessage(preValidateErrorMessage);
			return false;
		}
		String fnSaved = getFileName();
		boolean success = super.validatePage();
		if(success) {
			success =this.validateFileName(false);
		}
		// An empty file name fails even when the base class accepted the page.
		if (fnSaved.equals("")) { //$NON-NLS-1$
			success = false;
		}
		return success;
	}

	/**
	 * The suffix after the last dot must be .gsxml (any case), and a name that starts with that
	 * dot is rejected. A name without a dot is checked as name + ".gsxml", and an existing target
	 * fails. For example, "t" checks t.gsxml, while "a.txt" and ".gsxml" fail.
	 */
	public boolean validateFileName(boolean enforce) {
		String fileName = getFileName();
		boolean success = true;
		// Needs a non-null container path. finish() checks this before calling.
		IPath path = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(getContainerFullPath());
		File testFile = new File(path.toOSString(),fileName);
		
		String suffix = null;
		int dotLoc;
		dotLoc = fileName.lastIndexOf("."); //$NON-NLS-1$
		if(dotLoc >= 0) {
			suffix = fileName.substring(dotLoc);
			if(!suffix.equalsIgnoreCase(".gsxml")) { //$NON-NLS-1$
				setErrorMessage(MRCPTestToolPlugin.getResourceString("FileWizardPage.invalidFileNameMsg")); //$NON-NLS-1$
				success = false;
			}
			if(success && dotLoc == 0){
			success = false;
			setErrorMessage(MRCPTestToolPlugin.getResourceString("FileWizardPage.invalidFileNameTitle")); //$NON-NLS-1$
			}
		} else {
			// append .gsxml ext if enforce - this is for a "finish" action.
			 testFile = new File(path.toOSString(),getFileName()+".gsxml"); //$NON-NLS-1$
			// Only the finish path renames the field. Plain page validation leaves what the user
			// typed.
			if (enforce) setFileName(fileName+".gsxml"); //$NON-NLS-1$
		}
		if(success) {
			if(testFile.exists()) {
				setErrorMessage(MRCPTestToolPlugin.getResourceString("FileWizardPage.fileExistsMessage")); //$NON-NLS-1$
				success = false;
			}
		}
		return success;		
		
	}
	/**
	 * Returns the label for the file name field.
	 */
	protected String getNewFileLabel() {
		return MRCPTestToolPlugin.getResourceString("FileWizardPage.fileNameLabel"); //$NON-NLS-1$
	}
}
