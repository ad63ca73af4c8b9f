/*
 * Workbench new-item wizard whose single page, built in addPages from the workbench and selection
 * stored by init, does the finishing work. init must therefore run before addPages, and
 * performFinish returns whatever the page's finish reports.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class LogicCreationWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private IWorkbench workbench;
	private LogicWizardPage1 logicPage = null;


	
	public LogicCreationWizard() {		
		super();
	}


	public void addPages() {
		logicPage = new LogicWizardPage1(workbench,selection);
	 	addPage(logicPage);
	}


	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(CallFlowResourceHandler.getString("CreateLogicWizard.TitleBar"));		
		// The banner image is loaded relative to this class's package.
		setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(this.getClass(), "icons/logicbanner.gif"));		
	} 


	public boolean performFinish() {

	 	return logicPage.finish();
	
	}
}
