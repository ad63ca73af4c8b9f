/*
 * Subclass hooks supply the title, page, bundle id and icon path; init, addPages and
 * initializeDefaultPageImageDescriptor read them, and performFinish relies on the page stored by
 * addPages to create the file, then selects it and opens its editor.
 */
package com.ibm.voicetools.editor.ccxml.wizards.newfile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * Base of the new file wizard on this package's VoiceFileCreationPage: the subclass gives the page,
 * plug-in id, window title and icon; finishing creates the file and opens it in its editor.
 */
public class VoiceNewFileResourceWizard extends BasicNewFileResourceWizard {
	protected IWorkbench workbench;

	/**
	 * Set by addPages and read by performFinish.
	 */
	private VoiceFileCreationPage page;

	public void addPages() {
		page = editorUniqueCreateMainPage();
		addPage(page);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		this.workbench = workbench;
		setWindowTitle(editorUniqueGetWindowTitle());
	}

	protected void initializeDefaultPageImageDescriptor() {
		// The icon path is looked up as an entry inside the bundle named by the plugin id hook.
		setDefaultPageImageDescriptor(ImageDescriptor.createFromURL(Platform.getBundle(editorUniqueGetPluginId()).getEntry(editorUniqueGetIcon())));
	}

	public boolean performFinish() {
		if (!page.finish())
			return false;
		IFile file = page.createNewFile();
		// Returning false leaves the wizard open when no file was created.
		if (file == null)
			return false;
		selectAndReveal(file);
		IWorkbenchPage activePage = getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// Without an active page the file stays created and selected but is not opened.
			if (activePage != null)
				IDE.openEditor(activePage, file, true);
		} catch (PartInitException e) {
			// Finishing still succeeds, since the file exists even when its editor fails to open.
			e.printStackTrace();
			ErrorDialog.openError(getShell(), getWindowTitle(), null, e.getStatus());
		}
		return true;
	}

	protected String editorUniqueGetPluginId() {
		return "";
	}

	protected VoiceFileCreationPage editorUniqueCreateMainPage() {
		return null;
	}

	protected String editorUniqueGetWindowTitle() {
		return "";
	}

	protected String editorUniqueGetIcon() {
		return "";
	}
}
