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
 * Create first wizard page for lexicon transfer.
 */

public class LexiconWizardPage extends WizardPage
{
   private Button radioVXML; 				// VXML radio button
   private Button radioPool;				// Pool radio button
   private Button radioECI;				// ECI radio button

   private final static String PLUGIN_ID="com.ibm.voicetools.lexicon.doc";
   private final static String PREFIX = PLUGIN_ID+".";
   private final static String PRONUNCIATION_AND_POOL_FILE = PREFIX+"Pronunciation_And_Pool_File";

   /**
    * Constructor 
    *
    * @param pageName - Name of the page
    */

protected LexiconWizardPage(String pageName) {
   super(pageName);
}


   /**
    * Constructor 
    *
    * @param pageName - Name of the page
    * @param title - Title of the page
    * @param titleImage - Image of the page
    */

protected LexiconWizardPage(String pageName, String title, ImageDescriptor titleImage) {
   super(pageName, title, titleImage);
}


   /**
    * Create the main control for the wizard page.
    *
    * @param parent - Parent (composite)
    */

public void createControl(Composite parent)
{
  Composite control = new Composite(parent, SWT.NULL);

  GridLayout layout = new GridLayout();
  
  GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
  
  control.setLayout(layout);
  control.setLayoutData(data);
  setControl(control);

  radioPool = new Button(control, SWT.RADIO);
  radioPool.setText(LexiconManager.getResourceString("LexiconWizard.PoolPronunciation"));

  radioECI = new Button(control, SWT.RADIO);
  radioECI.setText(LexiconManager.getResourceString("LexiconWizard.ECIPronunciation"));

  // With pool preselected, one of the radios is always selected when finish() runs.
  radioPool.setSelection(true);  // Default to pool option

  // Complete at once, because a default choice exists.
  setPageComplete(true);			// Ok to finish
  WorkbenchHelp.setHelp(parent, PRONUNCIATION_AND_POOL_FILE);
}


   /*
    * User has requested transformation.
    *
    * @return boolean - True iff processing is allowed to finish
    */

public boolean finish()
{
   // New manager to process lexicon
   LexiconManager lm = new LexiconManager((IProject)null);
   // The manager has no project; the cast selects the IProject constructor. The ECI choice passes
   // 8192, pool passes 4096, and 3840 is used only when neither is selected.
   if (radioECI.getSelection()) {  // Add pronunc for ECI
       lm.composePronunciation(null, 8192);
   }
   else {
       if (radioPool.getSelection()) {
           lm.composePronunciation(null, 4096);
       } else { 
          lm.composePronunciation(null, 3840);
       }	
   }


   // Finish is never refused.
   return true;
}

}
