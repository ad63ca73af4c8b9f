package com.ibm.voicetools.lexicon;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Wizard for pronunciation files.
 */
public class LexiconWizard extends BasicNewResourceWizard
{
	/**
	 * Ctor for pronunciation wizard.
	 */
	public LexiconWizard()
	{
		super();	
	}
	
	/**
	 * Add pages for creation of a pronunciation file.
	 */
	public void addPages()
	{
		// This is the only page, and performFinish relies on it having been created here.
		mainPage = new LexiconWizardPage("pronunciationPage");
		mainPage.setTitle(LexiconManager.getResourceString("LexiconWizard.title"));
		mainPage.setDescription(LexiconManager.getResourceString("LexiconWizard.description"));
		this.addPage(mainPage);
	}
	
	/**
	 * Initialize the wizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		super.init(workbench, selection);
		this.workbench = workbench;
    	this.setWindowTitle(
    		LexiconManager.getResourceString("LexiconWizard.windowtitle"));
	}
	
	/**
	 * Handle the finish action.
	 */
   public boolean performFinish()
   {
   		// The wizard is hidden before the page composes the file. It finishes with the page's
   		// result, which is always true.
   		this.getContainer().getShell().setVisible(false);
   		return mainPage.finish();
   }
   
   /** 
    * The initial page.
    */
    private LexiconWizardPage mainPage = null;
    private IWorkbench workbench;
}
