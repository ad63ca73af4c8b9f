package com.ibm.voicetools.grammar.weighting;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class GrammarWeightingWizardDialog extends WizardDialog {
    
    private GrammarWeightingWizard WeightingWizard = null;
    
    private Image titleImage = null;
    
    public GrammarWeightingWizardDialog(Shell shell, IWizard wizard) {
        super(shell, wizard);
        
        // The wizard must be a GrammarWeightingWizard, or this cast throws.
        WeightingWizard = (GrammarWeightingWizard)wizard;
        
        // Set the size of the wizard window.
        setPageSize(200, 250);
     }
     
     // Creates the following page before advancing to it.
     protected void nextPressed()
     {                          
        String name = getCurrentPage().getName();
       
        // The target page is built before advancing because the current page's getNextPage returns
        // the wizard's field, which would otherwise be null or stale. From the rules page,
        // super.nextPressed also starts the weighting run.
        if( name.compareTo("YieldsPage") == 0 )
        {                                    
            WeightingWizard.createRulesPage();
            super.nextPressed();
        }
        else if( name.compareTo("RulesPage") == 0 )
        {                             
            WeightingWizard.createResultsPage();
            super.nextPressed();                 
        }
      }
          
     protected void backPressed()
     {                                              
        super.backPressed();              
     }
        
    public void updateButtons()
    {
        super.updateButtons();
        
        String name = getCurrentPage().getName();
        if(name.compareTo("ResultsPage") == 0) {
            // The run has already happened, so Back is disabled on the results page.
            getButton(IDialogConstants.BACK_ID).setEnabled(false);
        }
    }
    
    public void updateWindowTitle()
    {
        // The shell may not exist yet on the first call.
        if (getShell() == null)
            return;
        
        super.updateWindowTitle();
        
        try {
            if (titleImage == null || titleImage.isDisposed()) {
                titleImage = ImageDescriptor.createFromFile(GrammarWeightingWizardDialog.class, "icons/TitleIcon.gif").createImage();
            }

            getShell().setImage(titleImage);
       
        } catch (Exception e) {
            Logger.log(this, e);
        }
     }
    
    public boolean close()
    {
        boolean closed = super.close();
        if (closed && titleImage != null) {
            titleImage.dispose();
            titleImage = null;
        }
        return closed;
    }
}
