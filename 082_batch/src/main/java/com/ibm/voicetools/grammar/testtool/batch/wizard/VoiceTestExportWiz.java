package com.ibm.voicetools.grammar.testtool.batch.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class VoiceTestExportWiz extends Wizard implements IExportWizard {
	IStructuredSelection selection = null;
	

	public VoiceTestExportWiz() {
			super();
	}
	
	public boolean performFinish() {
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		return;
	}

	/**
	 * init() must run first so the page gets the workbench selection. Otherwise selection is still
	 * null here.
	 */
	public void addPages() {
		super.addPages();
		VoiceTestExportPage exportPage = new VoiceTestExportPage("CHtml", selection); //$NON-NLS-1$
		exportPage.setTitle("Export Grammar Test Script"); //$NON-NLS-1$
		exportPage.setDescription("Select file to export."); //$NON-NLS-1$
		addPage(exportPage);
	}
	
	public boolean canFinish() {
		return super.canFinish();
	}
	
	public void setWindowTitle(String title) {
		super.setWindowTitle(title);
	}
	
}
