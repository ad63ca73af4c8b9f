package com.ibm.voicetools.conversion.vxml;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The wizard dialog for the conversion wizard.
 */
public class VXMLConversionWizardDialog extends WizardDialog {

    private VXMLConversionWizard converterWizard;
    
    /**
     * Constructor for the conversion wizard dialog.
     */
    public VXMLConversionWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
        converterWizard = (VXMLConversionWizard) newWizard;
        // Sets the wizard dialog's page size to 200 by 250.
        setPageSize(200, 250);
    }

    /**
     * When the Next button is pressed, we give control to the next page
     * until the last page is reached.
     */
    protected void nextPressed() {
        // Each branch builds the next page before super.nextPressed, because that call asks the
        // current page's getNextPage, which returns the wizard's field.
        if ( getCurrentPage().getName().compareTo("Page1")==0 ) {
        	converterWizard.createNewSecondPage();		          
	    super.nextPressed();
        }
        
        else if ( getCurrentPage().getName().compareTo("Page2")==0 ) {
            // Page 2's checked files are copied into the wizard before page 3 exists, because page
            // 3 reads them from there.
            VXMLConversionWizardPage2 page2 = (VXMLConversionWizardPage2) getCurrentPage();
            page2.createVectorOfSelections();
            converterWizard.setSelectionArrayPage2(page2.getVector());
        	converterWizard.createNewThirdPage();
	    super.nextPressed();
        }
    
        else if ( getCurrentPage().getName().compareTo("Page3")==0 ) {
            VXMLConversionWizardPage3 page3 = (VXMLConversionWizardPage3) getCurrentPage();
            // The modified-file prompt runs before process(), and the results are stored before
            // page 4 is created to show them.
            page3.promptForModifiedFile(converterWizard.getSelectionArrayPage2());
            page3.process();
            converterWizard.setFinalResults(page3.getFinalResults());
        	converterWizard.createNewFourthPage();
	    super.nextPressed();
        }
    }
    
    protected void backPressed(){
	    super.backPressed();
    }
   
    /**
     * Update the buttons status in the button bar; the Back button
     * is disabled on the last page.
     */
    public void updateButtons(){
    		super.updateButtons();
				// After the last page is reached, returning to earlier pages is blocked.
				if ( getCurrentPage().getName().compareTo("Page4")==0) 
		    			getButton(IDialogConstants.BACK_ID).setEnabled(false);		    	
    }  	
}
