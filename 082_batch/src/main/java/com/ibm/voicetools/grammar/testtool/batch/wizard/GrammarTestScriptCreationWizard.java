/*
 * Single-page wizard that creates a new grammar test file and opens it in the grammar test editor.
 * The workbench calls init first, storing the selection that addPages then passes to the
 * FileWizardPage. canFinish asks that page to validate, and performFinish lets the page run its
 * final checks, creates the file and opens the editor.
 */
package com.ibm.voicetools.grammar.testtool.batch.wizard;

import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class GrammarTestScriptCreationWizard extends BasicNewFileResourceWizard {

	private IStructuredSelection selection;
	private IWorkbench workbench;
	private FileWizardPage mainPage;	
	public File afile = null;

	public void addPages() {
		mainPage = new FileWizardPage(MRCPTestToolPlugin.getResourceString("GrammarTestScriptCreationWizard.pageType"), selection); //$NON-NLS-1$
		this.addPage(mainPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;

		setWindowTitle(MRCPTestToolPlugin.getResourceString("GrammarTestScriptCreationWizard.windowTitle")); //$NON-NLS-1$
	}

	/**
	 * Returning null for next and previous keeps navigation on the single page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}

	public IWizardPage getStartingPage() {
		mainPage.getProject();
		return mainPage;
	}

	public boolean canFinish() {
		// Finish is enabled only while the main page is shown and its validation, including the
		// file-name checks, passes.
		return ((getContainer().getCurrentPage() == mainPage)
			&& mainPage.validatePage());
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		return null;
	}

	public boolean performFinish() {
		Shell shell = getContainer().getShell();
		shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		// finish may append .gsxml to a name without an extension before the file is created; each
		// failure restores the normal cursor and keeps the wizard open.
		if (!mainPage.finish()) {
			shell.setCursor(null);
			return false;
		}
		IFile file = mainPage.createNewFile();
		if (file == null) {
			shell.setCursor(null);
			return false;
		}
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		try {
			page.openEditor(new FileEditorInput(file),GrammarTestToolEditor.editorID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		return true;
	}

}
