/*
 * Third step of the audio conversion wizard: the user picks the conversion direction, either to
 * u-law or to WAV, using two radio buttons. When the controls are built, the source audio type
 * reported by the shared wizard decides which button is preselected and which is disabled, and the
 * matching method string is stored in the wizard. Later selection events and getNextPage write the
 * chosen method string, "2ULAW" or "2WAV", back into the wizard. The fourth page reads that string
 * when its own controls are built.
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

public class AudioConversionWizardPage3 extends WizardPage {
    //declare fields
    Button convertToULWButton = null;
    /**
     * Both buttons are created in the same Group, so SWT treats them as one radio set: selecting
     * one clears the other.
     */
    Button convertToWAVButton = null;
    private AudioConversionWizard conversionWizard;

    /**
     * Basic constructor.
     * 
     */
    public AudioConversionWizardPage3(String pageName, String title,
            ImageDescriptor titleImage, AudioConversionWizard iWizard)
    {
        super (pageName, title, titleImage);
        this.conversionWizard = iWizard;
        // The page stays incomplete until the first selection event from either radio button
        // reaches the listener.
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
        Group g = createGroup (parent, Messages.getString("AudioConversionWizardPage3.grouplabel"));
        g.setLayout(gl);
        createLabel (g, Messages.getString("AudioConversionWizardPage3.instructions"));
        convertToULWButton = createRadioButton(g,
                                               Messages.getString("AudioConversionWizardPage3.2ulaw"),
                                               Messages.getString("AudioConversionWizardPage3.button2ulawTooltip")); 
        convertToWAVButton = createRadioButton(g,
                                               Messages.getString("AudioConversionWizardPage3.2wav"),
                                               Messages.getString("AudioConversionWizardPage3.button2wavTooltip"));
        
        // The source type is read only once, here, so it must already be set in the wizard before
        // this page's controls are built.
        int sourceAudioType = conversionWizard.getSourceAudioType();
        
        // Preselect the only conversion the source audio type allows
        if (sourceAudioType == 0) {
            convertToULWButton.setSelection(true);
            conversionWizard.setConversionMethod("2ULAW");
            convertToWAVButton.setEnabled(false);
        }else
        if (sourceAudioType == 2) {
            convertToWAVButton.setSelection(true);
            conversionWizard.setConversionMethod("2WAV");
            convertToULWButton.setEnabled(false);
       }else
        if (sourceAudioType == 3) {
            convertToWAVButton.setSelection(true);
            conversionWizard.setConversionMethod("2WAV");
            convertToULWButton.setEnabled(false);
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
        // The fixed 60-pixel height reserves room for several wrapped lines of instructions.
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
        // The label text is stored as widget data so that the shared listener can tell which
        // button fired by looking at its text.
        b.setData(label);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Pushes the radio buttons 150 pixels to the right of the instruction label.
        gd.horizontalIndent = 150;
        b.setLayoutData(gd);
        b.setToolTipText(toolTip);

        b.addSelectionListener(new SelectionListener() {
        	public void widgetSelected (
        		SelectionEvent e
        	) {
              Button button = (Button) e.widget;
              String buttonLabel = button.getData().toString();
              // The match is a case-sensitive substring test on the displayed label. If a
              // localized label contains neither "u-law" nor "wav", the event only marks the page
              // complete.
              if(buttonLabel.indexOf("u-law") != -1) {
                  if(button.getSelection() == true) {
                	  conversionWizard.setConversionMethod("2ULAW");
                  }
                  else {
                	  conversionWizard.setWAVSelected(false);
                  }
              }
              else if(buttonLabel.indexOf("wav") != -1) {
                  if(button.getSelection() == true) {
                	  conversionWizard.setConversionMethod("2WAV");
                  }
                  else {
                	  conversionWizard.setULWSelected(false);
                  }
              }
              // Runs for every event, including the one SWT sends to the button that was just
              // deselected.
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
       // Writes the method again from the current button state, so the wizard holds the right
       // value even when the only selection came from the preselection in createControl.
       if(convertToULWButton.getSelection())
       {
    	   conversionWizard.setConversionMethod("2ULAW");
       }
       else if(convertToWAVButton.getSelection())
       {
    	   conversionWizard.setConversionMethod("2WAV");
       }
        return conversionWizard.getFourthPage();
    }
    
    public IWizardPage getPreviousPage() {
    	
        return conversionWizard.getSecondPage();
    }
    public boolean canFlipToNextPage() {
       // Enables Next from button state alone, not from page completion. A preselected button
       // therefore allows moving on without any click.
       if((convertToWAVButton.getSelection() == true) || convertToULWButton.getSelection() == true)
       {
          return true;
       }
       return false;
    }
}
