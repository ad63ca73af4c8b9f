/*
 * Intro page for the wizard: a titled group with two wrapping instruction labels, tied to a help
 * context. It is complete from construction and always allows Next. getNextPage hands back
 * whatever second page the wizard holds, which the dialog creates when Next is pressed here.
 */
package com.ibm.voicetools.conversion.audio;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class AudioConversionWizardPage1 extends WizardPage {

	private AudioConversionWizard conversionWizard;
	
	/**
	 * @param pageName
	 * @param title
	 * @param titleImage
	 * @param wizard
	 */
	public AudioConversionWizardPage1(String pageName, String title,
			ImageDescriptor titleImage, AudioConversionWizard wizard) {
		super(pageName, title, titleImage);

		conversionWizard = wizard;
		// Nothing is entered on this page, so it never blocks Next or its own completion.
		setPageComplete(true);
	}

	public void createControl(Composite parent) {
        
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.ibm.voicetools.audio.doc.audio_conversion"); //$NON-NLS-1$

		// This one-column layout replaces the plain GridLayout that createGroup installed.
		GridLayout topLayout = new GridLayout(1, true);

		Group firstGroup = createGroup(parent, Messages.getString("AudioConversionWizardPage1.grouplabel")); //$NON-NLS-1$
		firstGroup.setLayout(topLayout);

		Label firstLabel = createLabel(firstGroup, Messages.getString("AudioConversionWizardPage1.description")); //$NON-NLS-1$
		Label clickNextLabel = createLabel(firstGroup, Messages.getString("AudioConversionWizardPage1.clicknext")); //$NON-NLS-1$
		
		// The group itself becomes the page control; no extra composite wraps it.
		setControl(firstGroup);
	}
	
	private Group createGroup(Composite parent, String labelTitle) {
		Group newGroup = new Group(parent, SWT.NONE);
		newGroup.setLayout(new GridLayout());
		newGroup.setText(labelTitle);
		newGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return newGroup;
	}
	
	private Label createLabel(Composite parent, String labelTitle) {
		Label newLabel = new Label(parent, SWT.WRAP);
		newLabel.setText(labelTitle);
		GridData newGridData = new GridData(GridData.FILL_BOTH);
		// A width hint of 0 with FILL_BOTH lets the wrapping label take the available width
		// instead of asking for the width of its whole text on one line.
		newGridData. widthHint = 0;
		newLabel.setLayoutData(newGridData);
		return newLabel;
	}		
	
	/**
	 * Returns null until the dialog's nextPressed calls createNewSecondPage, which happens before
	 * the superclass reads this.
	 */
	public IWizardPage getNextPage() {
	    return conversionWizard.getSecondPage();
	}
	
	public boolean canFlipToNextPage() {
	    // Fixed to true, so Next does not depend on getNextPage being non-null.
	    return true;
	}
}
