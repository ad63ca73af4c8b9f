/*
 * Builds each following page just before moving to it. nextPressed reads the current page's name,
 * has the wizard create the next page object, then lets the superclass advance. Leaving Page2
 * copies its checked files into the wizard. Leaving Page5 runs the conversion and stores the
 * results before Page6 is built. updateButtons turns Back off on Page6.
 */
package com.ibm.voicetools.conversion.audio;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class AudioConversionWizardDialog extends WizardDialog {

	private AudioConversionWizard converterWizard = null;
	
	public AudioConversionWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard );
		
		// Any wizard that is not an AudioConversionWizard fails here with ClassCastException.
		converterWizard = (AudioConversionWizard)newWizard;
		setPageSize(200, 250);
	}
	
	/**
	 * The new page must exist before super.nextPressed, because the superclass asks the current
	 * page's getNextPage, which returns the wizard's field. On Page6 or an unknown name, pressing
	 * Next does nothing.
	 */
	protected void nextPressed() {
	    if (this.getCurrentPage().getName().compareTo("Page1") == 0) {
	        converterWizard.createNewSecondPage();
			super.nextPressed();
	    }
	    else if (this.getCurrentPage().getName().compareTo("Page2") == 0) {
			/** 
			 * When going from the tree screen to the next screen, need to grab the currently 
			 * selected items in the tree and then pass that to page3 since page3 needs that
			 * data in order to initialize properly.
			 */
			AudioConversionWizardPage2 tempPage2 = (AudioConversionWizardPage2)this.getCurrentPage();
			// Must run before getVector, which otherwise returns the previous contents of the
			// vector.
			tempPage2.createVectorOfSelections();
			converterWizard.setSelectionArrayPage2(tempPage2.getVector());
			converterWizard.createNewThirdPage();
			super.nextPressed();
		}
		else if (this.getCurrentPage().getName().compareTo("Page3") == 0) {
	        converterWizard.createNewFourthPage();
	        super.nextPressed();
	    }
	    else if (this.getCurrentPage().getName().compareTo("Page4") == 0) {
	        converterWizard.createNewFifthPage();
	        super.nextPressed();
	    }
	    else if (this.getCurrentPage().getName().compareTo("Page5") == 0) {
        	AudioConversionWizardPage5 tempPage5 = (AudioConversionWizardPage5)this.getCurrentPage();
		    // The prompt runs first, then process, and only afterwards are the results read, so
		    // Page6 is built with results that already exist.
		    tempPage5.promptForModifiedFile(converterWizard.getSelectionArrayPage2());
		    tempPage5.process();
		    converterWizard.setFinalResults(tempPage5.getFinalResults());
		    converterWizard.createNewSixthPage();
		    super.nextPressed();
	    }
	}
	
	protected void backPressed() {
		super.backPressed();
	}
	
	public void updateButtons() {
	    super.updateButtons();
	    // Checked after the superclass has set the buttons, so its enabling of Back is overridden
	    // once the conversion has run.
	    if (this.getCurrentPage().getName().compareTo("Page6") == 0) 
	        this.getButton(IDialogConstants.BACK_ID).setEnabled(false);
	}
}
