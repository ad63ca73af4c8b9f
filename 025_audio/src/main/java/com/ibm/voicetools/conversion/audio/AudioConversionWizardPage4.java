/*
 * Fourth step of the audio conversion wizard: the user chooses one output format out of four radio
 * buttons, AU, VOX, ULW and WAV. When the controls are built, the conversion method that page 3
 * stored in the wizard limits the choices. With "2WAV", WAV is forced and the other three are
 * disabled. With "2ULAW", only WAV is disabled. Each selection sets one format flag in the wizard
 * and clears the other three. getNextPage sets the selected flag once more before moving to the
 * fifth page, which reads these flags.
 */
package com.ibm.voicetools.conversion.audio;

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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class AudioConversionWizardPage4 extends WizardPage {
    
    //declare fields
    Button auButton = null;
    /**
     * All four buttons share one Group and so act as a single radio set.
     */
    Button voxButton = null;
    Button ulwButton = null;
    Button wavButton = null;
    private AudioConversionWizard conversionWizard;

    /**
     * Basic constructor.
     * 
     */
    public AudioConversionWizardPage4(String pageName, String title,
            ImageDescriptor titleImage, AudioConversionWizard iWizard)
    {
        super (pageName, title, titleImage);
        this.conversionWizard = iWizard;
        // The page becomes complete only after a selection event, although canFlipToNextPage
        // ignores completion.
        this.setPageComplete(false);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        //Set help
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(parent, "com.ibm.voicetools.audio.doc.audio_conversion");

        GridLayout gl = new GridLayout(1, true);
        Group g = createGroup (parent, Messages.getString("AudioConversionWizardPage4.grouplabel"));
        g.setLayout(gl);
        createLabel (g, Messages.getString("AudioConversionWizardPage4.instructions"));
        auButton  = createRadioButton(g, Messages.getString("AudioConversionWizardPage4.buttonAU"), Messages.getString("AudioConversionWizardPage4.buttonAUTooltip"));
        voxButton = createRadioButton(g, Messages.getString("AudioConversionWizardPage4.buttonVOX"), Messages.getString("AudioConversionWizardPage4.buttonVOXTooltip")); 
        ulwButton = createRadioButton(g, Messages.getString("AudioConversionWizardPage4.buttonULW"), Messages.getString("AudioConversionWizardPage4.buttonULWTooltip")); 
        wavButton = createRadioButton(g, Messages.getString("AudioConversionWizardPage4.buttonWAV"), Messages.getString("AudioConversionWizardPage4.buttonWAVTooltip")); 
        
        // This depends on page 3 having stored the method before these controls are created. If no
        // method has been stored, every button stays enabled.
        String conversionMethod = conversionWizard.getConversionMethod();
        if(conversionMethod == "2ULAW")
        {
        	wavButton.setEnabled(false);
        }
        if(conversionMethod == "2WAV")
        {
        	auButton.setEnabled(false);
        	voxButton.setEnabled(false);
        	ulwButton.setEnabled(false);
        	// A programmatic setSelection fires no selection event, so the wizard's WAV flag is
        	// not set here. getNextPage sets it when the user moves on.
        	wavButton.setSelection(true);
        }
        
        setControl(g);
    }

    private Group createGroup (Composite parent, String groupName) {
        Group g = new Group (parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        g.setLayout(gl);
        g.setText(groupName);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        g.setLayoutData(gd);
        return g;
    }

    private Label createLabel (Composite parent, 
                               String message) {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(message);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 0; //force line-wrap
        gd.heightHint = 60;
        l.setLayoutData(gd);
        return l;
    }
    
    private Button createRadioButton (Composite parent,
                                      String label,
                                      String toolTip)
    {
        Button b = new Button (parent, SWT.RADIO);
        b.setText(label);
        // The label text is kept as widget data so the listener can identify the button by its
        // text.
        b.setData(label);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 150;
        b.setLayoutData(gd);
        b.setToolTipText(toolTip);

        b.addSelectionListener(new SelectionListener() {
        	public void widgetSelected (
        		SelectionEvent e
        	) {
                Button button = (Button) e.widget;
                // Selecting a radio button also sends an event to the one being cleared. Ignoring
                // that event keeps the cleared button from overwriting the flags.
                if (!button.getSelection()) {
                    return;
                }
                String buttonLabel = button.getData().toString();
                // These are case-sensitive substring tests, checked in order. A label containing
                // "au" takes the AU branch even if it also contains "vox", "ulw" or "wav".
                if(buttonLabel.indexOf("au") != -1) {
                //If AU is selected, clear VOX, ULW, and WAV 
              	  conversionWizard.setAUSelected(true);
              	  conversionWizard.setVOXSelected(false);
              	  conversionWizard.setULWSelected(false);
              	  conversionWizard.setWAVSelected(false);
                }
                else if(buttonLabel.indexOf("vox") != -1) {
            	  conversionWizard.setVOXSelected(true);
            	  conversionWizard.setAUSelected(false);
            	  conversionWizard.setULWSelected(false);
            	  conversionWizard.setWAVSelected(false);
                }
                else if(buttonLabel.indexOf("ulw") != -1) {
              	  conversionWizard.setULWSelected(true);
              	  conversionWizard.setAUSelected(false);
              	  conversionWizard.setVOXSelected(false);
              	  conversionWizard.setWAVSelected(false);
                }
                else if(buttonLabel.indexOf("wav") != -1) {
                	conversionWizard.setWAVSelected(true);
                	conversionWizard.setAUSelected(false);
                	conversionWizard.setVOXSelected(false);
                	conversionWizard.setULWSelected(false);
                }
                setPageComplete(true);
            }
            public void widgetDefaultSelected (
            	SelectionEvent e
            ) {
            }
        });
        return b;
    }
    
    public IWizardPage getNextPage() {
    	
      // Only the selected flag is set to true here, and nothing is cleared. The listener clears
      // the others. For example, WAV preselected under "2WAV" with no click reaches this branch,
      // which sets the WAV flag.
      if(auButton.getSelection())
      {
    	  conversionWizard.setAUSelected(true);
      }
      else if(voxButton.getSelection())
      {
    	  conversionWizard.setVOXSelected(true);
      }
      else if(ulwButton.getSelection())
      {
    	  conversionWizard.setULWSelected(true);
      }
      else if(wavButton.getSelection())
      {
    	  conversionWizard.setWAVSelected(true);
      }
        return conversionWizard.getFifthPage();
    }
    
    public IWizardPage getPreviousPage() {
        return conversionWizard.getThirdPage();
    }
    public boolean canFlipToNextPage() {
       // Next is enabled as soon as any button is selected, including the WAV button preselected
       // in createControl.
       if((auButton.getSelection() == true) || (voxButton.getSelection() == true) || (ulwButton.getSelection() == true) || (wavButton.getSelection() == true))
       {
          return true;
       }
       return false;
    }
}
