/*
 * Builds the wizard page where the user picks the target grammar format with two radio buttons
 * and, for source grammar type 1 only, two check boxes that exclude each other. The page keeps no
 * choice of its own: every widget listener writes its state straight into the shared wizard
 * object, and later pages read the choice from there. createControl reads the source type from the
 * wizard first, then preselects one format and records it, so the wizard holds a choice even if
 * the user never clicks. Navigation is fixed to the wizard's second and fourth pages, and the page
 * is always complete.
 */
package com.ibm.voicetools.conversion.grammar;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.help.WorkbenchHelp;

public class GrammarConversionWizardPage3 extends WizardPage {

	private GrammarConversionWizard conversionWizard;
	/**
	 * Stays null unless the source type is 1. Each check box listener writes to the other box's
	 * field, so both boxes are created together in the same branch.
	 */
	Button  checkBox = null;
	Button  dontConvertCheckBox = null ;

	public GrammarConversionWizardPage3(String pageName, String title,
			ImageDescriptor image, GrammarConversionWizard wizard) {
		super(pageName, title, image);
		conversionWizard = wizard;
		// Can be complete from the start because createControl always preselects and records a
		// format.
		setPageComplete(true);
	}

	/**
	 * Create the options for the filetype that the user wants to convert to
	 */
	public void createControl(Composite parent) {
		//Add F1 help
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.grammar.doc.conversiongrammar_format");					  //$NON-NLS-1$

		GridLayout layout = new GridLayout(1, true);
		Group grp = createGroup(parent, Messages.getString("GrammarConversionWizardPage3.grouplabel")); //$NON-NLS-1$
		grp.setLayout(layout);
		createLabel(grp, Messages.getString("GrammarConversionWizardPage3.instructions"));						//$NON-NLS-1$
		Button bx = createRadioButton(grp, Messages.getString("GrammarConversionWizardPage3.buttonXML"), Messages.getString("GrammarConversionWizardPage3.buttonXMLTooltip"));  //$NON-NLS-1$
		Button ba = createRadioButton(grp, Messages.getString("GrammarConversionWizardPage3.buttonABNF"), Messages.getString("GrammarConversionWizardPage3.buttonABNFTooltip")); //$NON-NLS-1$
		// Type 2 selects ABNF and disables XML, type 3 selects XML and disables ABNF, and any
		// other type, for example 1, selects XML with both buttons enabled. setSelection in SWT
		// fires no selection event, so the wizard flag is set by hand in each branch.
		int type = conversionWizard.getSourceGrammarType();
		if (type == 2) {
			ba.setSelection(true);				//Set ABNF to be selected
			conversionWizard.setABNFSelected(true);
			// With the other button disabled, the user cannot change the format for this source
			// type.
			bx.setEnabled(false);
		} else if (type == 3) {
			bx.setSelection(true);				//Set XML to be selected
			conversionWizard.setXMLSelected(true);
			ba.setEnabled(false);
		} else {
			// Any other source grammar type defaults to XML
			bx.setSelection(true);				//Set XML to be selected
			// Both buttons stay enabled here, so the radio listener keeps the wizard flags in step
			// when the user switches.
			conversionWizard.setXMLSelected(true);
		}

		
		/*
		 * For source grammar type 1, present the 'don't convert' and TTS options
		 */
		if (type == 1) {
		    createDontConvertCheckBox(grp, Messages.getString("GrammarConversionWizardPage3.dontConvertCheckbox"), Messages.getString("GrammarConversionWizardPage3.dontConvertCheckboxTooltip")); //$NON-NLS-1$ //$NON-NLS-2$
			createCheckBox(grp, Messages.getString("GrammarConversionWizardPage3.checkbox"), Messages.getString("GrammarConversionWizardPage3.checkboxTooltip"));   //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The group becomes the page's control, so the wizard shows and disposes it with the page.
		setControl(grp);

	}

	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(text);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	private Label createLabel(Composite parent, String label) {
		Label ll = new Label(parent, SWT.WRAP);
		ll.setText(label);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A zero width hint keeps the wrapped label from asking for its full text width, so it
		// wraps to the column. The fixed height reserves room for several lines.
		gd.widthHint = 0;
		gd.heightHint = 60;
		ll.setLayoutData(gd);
		return ll;
	}

	private Button createRadioButton(Composite parent, String label,
			String tooltip) {
		Button radioButton = new Button(parent, SWT.RADIO);
		radioButton.setText(label);
		// The label is stored as the button's data because the listener tells the buttons apart by
		// looking for "ABNF" or "XML" in it. A translated label with neither word updates no flag,
		// and a label with both counts as ABNF.
		radioButton.setData(label);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.horizontalIndent = 150;
		radioButton.setLayoutData(gd1);
		radioButton.setToolTipText(tooltip);
		radioButton.addSelectionListener(new SelectionListener() {
			
			/**
			 * Listener for the radio buttons
			 * @param event
			 */
			public void widgetSelected(SelectionEvent event) {
				// SWT sends a selection event to the button being cleared as well as to the one
				// being chosen. getSelection tells the two cases apart, so switching from XML to
				// ABNF sets the ABNF flag true and the XML flag false.
				Button b2 = (Button) event.widget;
				String compareStr = (b2.getData()).toString();
				if (compareStr.indexOf("ABNF") != -1) { //$NON-NLS-1$
					if (b2.getSelection()) {
						conversionWizard.setABNFSelected(true);
					} else {
						conversionWizard.setABNFSelected(false);
					}
				} else if (compareStr.indexOf("XML") != -1) { //$NON-NLS-1$
					if (b2.getSelection()) {
						conversionWizard.setXMLSelected(true);
					} else {
						conversionWizard.setXMLSelected(false);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		return radioButton;

	}
	
	private Button createCheckBox(Composite parent, String label, String tooltip) {
	    checkBox  =  new Button(parent, SWT.CHECK);			
		checkBox.setText(label);
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_END);
		checkBox.setLayoutData(gd1);
		checkBox.setToolTipText(tooltip);
		checkBox.addSelectionListener(new SelectionListener () {
			
			public void widgetSelected(SelectionEvent event){
				Button b2 = (Button) event.widget;
				// Checking this box clears, unsets and disables the 'don't convert' box, so the
				// wizard never holds both options at once. Unchecking only enables the other box
				// again and leaves it cleared.
				if (b2.getSelection()) {
				    conversionWizard.setTTSSelected(true);
					
					//If the value has already been set by the 'dontConvert' checkbox, uncheck it
					dontConvertCheckBox.setSelection(false);
					conversionWizard.setDontConvertSelected(false);
					dontConvertCheckBox.setEnabled(false);
				} else {
				    conversionWizard.setTTSSelected(false);
					dontConvertCheckBox.setEnabled(true);
				}
				
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		return checkBox;
		
	}

	private Button createDontConvertCheckBox(Composite parent, String label, String tooltip) {
	    dontConvertCheckBox  =  new Button(parent, SWT.CHECK);			
		dontConvertCheckBox.setText(label);
		GridData gd2 = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_END);
		dontConvertCheckBox.setLayoutData(gd2);
		dontConvertCheckBox.setToolTipText(tooltip);
		dontConvertCheckBox.addSelectionListener(new SelectionListener () {
			
			public void widgetSelected(SelectionEvent event){
				Button b2 = (Button) event.widget;
				// Mirrors the TTS listener: checking here clears and disables the TTS box and its
				// wizard flag.
				if (b2.getSelection()) {
				     conversionWizard.setDontConvertSelected(true);
					checkBox.setSelection(false);
					conversionWizard.setTTSSelected(false);
					checkBox.setEnabled(false);
					} else {
					    conversionWizard.setDontConvertSelected(false);
					checkBox.setEnabled(true);
 			 }
 		 }
			
 		 public void widgetDefaultSelected(SelectionEvent event) {
 		 }
 	 });
 	 return dontConvertCheckBox;
 
 }


	/**
	 * Go to the next wizard page
	 */
	public IWizardPage getNextPage() {
		return conversionWizard.getFourthPage();
	}

	/**
	 * Go to the previous wizard page
	 */
	public IWizardPage getPreviousPage() {
		return conversionWizard.getSecondPage();
	}

	public boolean canFlipToNextPage() {
		// Always true, so Next stays enabled whatever the selection state.
		return true;
	}

}
