/*
 * Shows the welcome page, a titled group with a description and a click-next hint, and sets a help
 * context on the parent. It is complete from the start and always allows Next, which leads to
 * whatever second page the wizard holds at that moment.
 */
package com.ibm.voicetools.conversion.grammar;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.help.WorkbenchHelp;

public class GrammarConversionWizardPage1 extends WizardPage {

	private GrammarConversionWizard conversionWizard;
	
	public GrammarConversionWizardPage1(String pageName, String title,
				ImageDescriptor titleImage, GrammarConversionWizard conversionWizard) {
		super(pageName, title, titleImage);
		this.conversionWizard = conversionWizard;
		setPageComplete(true);
	}

	public void createControl(Composite parent) {
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.grammar.doc.conversiongrammar_welcome"); //$NON-NLS-1$
		
		GridLayout gridLayout = new GridLayout(1,true);
		
		Group topLevel =  createGroup(parent, Messages.getString("GrammarConversionWizardPage1.grouplabel"));	 //$NON-NLS-1$
		topLevel.setLayout(gridLayout);
		
		createLabel(topLevel, Messages.getString("GrammarConversionWizardPage1.description")); //$NON-NLS-1$
		createLabel(topLevel, Messages.getString("GrammarConversionWizardPage1.clicknext")); //$NON-NLS-1$
		
		setControl(topLevel);
	}
	
	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent,SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(text);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		return group;
	}
	
	private Label createLabel(Composite parent, String text) {
		Label localLabel = new Label(parent, SWT.WRAP);
		localLabel.setText(text);
		GridData data = new GridData(GridData.FILL_BOTH);
		// A zero width hint keeps the text from widening the layout, so with FILL_BOTH the label
		// takes the group's width and SWT.WRAP breaks long text across lines.
		data.widthHint = 0;
		localLabel.setLayoutData(data);
		return localLabel;
	}	
	/**
	 * The wizard's second page stays null until the dialog creates it in nextPressed, just before
	 * it asks for this result.
	 */
	public IWizardPage getNextPage() {
		return conversionWizard.getSecondPage();
	}
	
	public boolean canFlipToNextPage() {
		return true;
	}	
}
