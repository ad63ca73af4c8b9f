/*
 * Introductory wizard page showing a help-linked group with two wrapped text labels. It is
 * complete from construction and always allows Next, whose target is the wizard's second page,
 * which the dialog creates just before moving on.
 */
package com.ibm.voicetools.migration.lexicon;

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

public class LexiconMigrationWizardPage1 extends WizardPage {
	
	private LexiconMigrationWizard migrationWizard;

	public LexiconMigrationWizardPage1(String pageName, String title, ImageDescriptor titleImage, LexiconMigrationWizard migrWizard) {
		super(pageName, title, titleImage);

		migrationWizard=migrWizard;

		setPageComplete( true);
	}




public void createControl(Composite parent) {

	// Attaches the context help ID so help opens on this page's topic.
	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.migration.lexicon.doc.lex_migration_main");
		
	GridLayout layout = new GridLayout(1, true);
	Composite composite = createGroup(parent, Messages.getString("LexiconMigrationWizardPage1.grouplabel"));
	composite.setLayout(layout);

	createLabel(composite, Messages.getString("LexiconMigrationWizardPage1.description"));
	createLabel(composite, Messages.getString("LexiconMigrationWizardPage1.clicknext"));

	setControl(composite);
	composite.setFocus();
}




private Group createGroup(Composite parent, String title) {
	Group group = new Group(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	group.setLayout(layout);
	group.setText(title);
	group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
	return group;

}

private Label createLabel(Composite parent, String txt) {
	Label label = new Label(parent, SWT.WRAP);
	label.setText(txt);
	GridData data = new GridData(GridData.FILL_BOTH);
	// A zero width hint with FILL_BOTH and SWT.WRAP lets the label wrap to the group's width
	// instead of widening to its full text.
	data.widthHint = 0;
	label.setLayoutData(data);
	return label;
}

/* (non-Javadoc)
 * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
 */

public IWizardPage getNextPage() 
{
	// Returns null until createNewSecondPage has run, so this relies on the dialog's nextPressed
	// creating the page before advancing.
	return(migrationWizard.getSecondPage());
}

public boolean canFlipToNextPage()
{
		// Nothing needs validating here.
		return(true);
}

}//end class
