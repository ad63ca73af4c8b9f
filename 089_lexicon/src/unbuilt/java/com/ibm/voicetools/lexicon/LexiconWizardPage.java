package com.ibm.voicetools.lexicon;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Page for the Pronunciation Wizard
 */
public class LexiconWizardPage extends WizardPage {
	private Button radioPool;
	private Button radioECI;
	
	private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";
	private static final String PREFIX = PLUGIN_ID + ".";
	private static final String PRONUNCIATION_AND_POOL_FILE = 
			PREFIX + "Pronunciation_And_Pool_File";
/**
 * Constructor for Create Pronunciations.
 */
protected LexiconWizardPage(String pageName) {
	super(pageName);
}
/**
 * Constructor for Create Pronunciations.
 */
protected LexiconWizardPage(final String pageName, final String title, final ImageDescriptor titleImage) {
	super(pageName, title, titleImage);
}
/**
 * Creates a Wizard page.
 *
 * @param parent  the parent of the wizard's widgets
 */
public void createControl(Composite parent)
{
   Composite composite = new Composite(parent, SWT.NULL);
   composite.setLayout(new GridLayout());
   composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));

   // initial wizard configuration
   setControl(composite);
   radioPool = new Button(composite, SWT.RADIO);
   radioPool.setText(LexiconManager.getResourceString("LexiconWizard.PoolPronunciation"));
   radioECI = new Button(composite, SWT.RADIO);
   radioECI.setText(LexiconManager.getResourceString("LexiconWizard.ECIPronunciation"));
   // Pool is preselected, so one choice is always made and the page is complete at once.
   radioPool.setSelection(true);
   setPageComplete(true);
	
	// link to help for this dialog
	WorkbenchHelp.setHelp(parent, PRONUNCIATION_AND_POOL_FILE);
}
/**
 * Compose a pronunciation of the selected type.
 */
public boolean finish() {
	// No project is given to the manager; the composed pronunciation depends only on the chosen
	// type.
	LexiconManager manager = new LexiconManager((IProject)null);
	// The ECI choice passes 8192, the pool choice 4096; null is passed as the first argument
	// either way.
	if (radioECI.getSelection()) {
		manager.composePronunciation(null, 8192);
	} else {
		manager.composePronunciation(null, 4096);
	}
	// Always true, so finishing never keeps the wizard open.
	return true;
}
}
