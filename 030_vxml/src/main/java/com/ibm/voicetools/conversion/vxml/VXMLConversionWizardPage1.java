/*
 * Builds the welcome page of the conversion wizard: a titled group holding two wrapping text
 * labels and a context help id. The page is complete from the start and Next is always enabled. It
 * does not build the next page itself; getNextPage only hands back the wizard's second page, which
 * the dialog creates when Next is pressed here.
 */
package com.ibm.voicetools.conversion.vxml;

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

/**
 * The first page of the ConversionWizard.
 */

public class VXMLConversionWizardPage1 extends WizardPage
{
    private VXMLConversionWizard conversionWizard;
    
    /**
     * Constructor for ConversionWizardPage1.
     */
    public VXMLConversionWizardPage1( String pageName, String title, ImageDescriptor titleImage, VXMLConversionWizard converterWizard ) {
        super( pageName, title, titleImage );
        conversionWizard = converterWizard;
        // There is nothing to fill in on this page, so it counts as complete as soon as it exists.
        setPageComplete( true );
    }

    /* (non-Javadoc)
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl( Composite parent ) {

    		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.sed.editor.doc.conversionvxml_welcome");
        GridLayout layout = new GridLayout( 1, true );

        Group mainGroup = createGroup(parent, Messages.getString("VXMLConversionWizardPage1.grouplabel"));
        mainGroup.setLayout( layout );
        createLabel(mainGroup, Messages.getString("VXMLConversionWizardPage1.description"));
        createLabel(mainGroup, Messages.getString("VXMLConversionWizardPage1.clicknext"));
  
        setControl( mainGroup );
    }

    /**
     * Creates a group.
     */
    private Group createGroup( Composite parent, String label ) {
        Group group = new Group( parent, SWT.NONE );
        group.setLayout( new GridLayout());
        group.setText( label );
        GridData data = new GridData( GridData.FILL_HORIZONTAL );
        group.setLayoutData( data );
        return group;
    }

    /**
     * Creates a label.
     */
    private Label createLabel( Composite parent, String text ) {
        Label label = new Label( parent, SWT.WRAP );
        label.setText( text );
        GridData gridData = new GridData(GridData.FILL_BOTH); 
		// A width hint of 0 keeps the wrapping label's long text from widening the dialog, so the
		// text wraps to the group's width instead.
		gridData.widthHint = 0; 
		label.setLayoutData(gridData);
        return label;
    }

    public IWizardPage getNextPage() {
        // The second page is null until the dialog's nextPressed calls createNewSecondPage, which
        // it does before super.nextPressed asks this page for its next page.
        return conversionWizard.getSecondPage();
    }

    /**
     * Returns true when the Next button is enabled.
     */
    public boolean canFlipToNextPage() {
        return true;
    }


}
