/*
 * A single wizard page that lets the user pick between two pronunciation file types, Pool and ECI,
 * and creates the chosen kind when the wizard finishes. createControl builds the two radio buttons
 * with Pool selected, and LexiconWizard.performFinish calls finish(), which reads the selection.
 */
package com.ibm.voicetools.lexicon;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Page for creation of pronunciation file.
 */
public class LexiconWizardPage extends WizardPage 
{
	/**
	 * Ctor for LexiconWizardPage.
	 * @param pageName
	 */
	protected LexiconWizardPage(String pageName)
	{
		super(pageName);
	}

	/**
	 * Ctor for LexiconWizardPage.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	protected LexiconWizardPage(
		String pageName,
		String title,
		ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}
	
	/**
	 * Create the controls for this page.
	 */
	public void createControl(Composite parent)
	{
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout());
		mainComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | 
           GridData.VERTICAL_ALIGN_FILL));
		setControl(mainComposite);
		radioPool = new Button(mainComposite, SWT.RADIO);			
		radioPool.setText(LexiconManager.getResourceString("LexiconWizard.PoolPronunciation"));
		radioECI = new Button(mainComposite, SWT.RADIO);
		radioECI.setText(LexiconManager.getResourceString("LexiconWizard.ECIPronunciation"));
		// Pool is the default, so one of the two choices is always selected.
		radioPool.setSelection(true); //default to use Pool
		
		// The page is complete from the start because it needs no input to be valid.
		setPageComplete(true);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            parent,
            LexiconWizardPage.PRONUNCIATION_AND_POOL_FILE);
	}

	/**
	 * Create the pronunciation file (8192 = ECI, 4096 = pool).
	 */
	public boolean finish()
	{
		// The manager is created without a project and is passed a null first argument. The
		// selected radio button decides the second argument, 8192 or 4096.
		LexiconManager manager = new LexiconManager((IProject)null);
		if (radioECI.getSelection())
		    manager.composePronunciation(null, 8192);
		else
		    manager.composePronunciation(null, 4096);
		// This always reports success, whatever composePronunciation did.
		return true;
	}
	
	private Button radioPool;
	private Button radioECI;
	
    //
    // Plugin constants
    //

    private static final String PLUGIN_ID         = "com.ibm.voicetools.lexicon.doc";
    private static final String PREFIX            = PLUGIN_ID + '.';
    private static final String PRONUNCIATION_AND_POOL_FILE = PREFIX + "Pronunciation_And_Pool_File";
}
