/*
 * Wizard for a new configuration file, holding a single ConfigurationFilePage. On finish it hands
 * control to that page, which opens an editor dialog for the chosen file, and it refreshes the
 * navigator only if the page accepted its input.
 */
package com.ibm.voicetools.vvt;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * ConfigurationFileCreationWizard
 *
 */

public class ConfigurationFileCreationWizard extends BasicNewFileResourceWizard
{
    private ConfigurationFilePage mainPage = null;
    private IWorkbench workbench;
    private IStructuredSelection fileSelected;
    
    public void addPages()
    {
        // fileSelected was stored by init, which the workbench calls before addPages, so the page
        // receives the same selection.
        mainPage = new ConfigurationFilePage("configPage", fileSelected);
        mainPage.setTitle(VVTToolsPlugin.getResourceString("VVTTools.configFileTitle"));
        mainPage.setDescription(VVTToolsPlugin.getResourceString("VVTTools.configFileDescription"));
        addPage(mainPage);
    }

    //workbench, fileselected
    /**
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection fileSelected) 
    {
        super.init(workbench,fileSelected);
    	this.workbench = workbench;
        this.fileSelected = fileSelected;
        this.setWindowTitle(VVTToolsPlugin.getResourceString("VVTTools.configFileTitle"));
    }
    
    public boolean performFinish() 
    {
        // The wizard shell is hidden while the page's finish opens the editor dialog, and is shown
        // again only if finish fails.
        this.getContainer().getShell().setVisible(false);
        Display display = Display.getCurrent();
        Shell shell = null;
        if (display == null)
            shell = new Shell();
        else
            shell = display.getActiveShell();
            
        boolean btemp = mainPage.finish();
        
        if (! btemp)
        {
            this.getContainer().getShell().setVisible(true);
            // A false result means the location field was empty; returning false keeps the wizard
            // open so the user can fill it in.
            MessageDialog.openError(
                getShell(),
                VVTToolsPlugin.getResourceString("VVTTools.missingOptionsTitle"), 
                VVTToolsPlugin.getResourceString("VVTTools.missingConfigFile"));
            return false;
        }
     
        VVTToolsPlugin.doNavigatorRefresh();

        return true;
    }
}
