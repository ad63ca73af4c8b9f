/*
 * Asks the user for the sample rate and sample encoding of a headerless audio file whose name
 * comes from the parent window. Each radio click writes the choice into two public static fields.
 * On OK, buttonPressed works both values out again from the button states, passes them to the
 * parent's setters and closes. createDialogArea must run before buttonPressed, since the latter
 * reads the radio buttons it creates. Because the fields are static, every instance shares them
 * and they keep their values after the dialog closes.
 */
package com.ibm.voicetools.audio.analysis;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Modal dialog that gets file format of a raw (headerless) audio file
 */
public class RawFormatDialog extends ToolsBasicDialog {
	private AudioAnalysisToolWindow parent = null;
	private Shell myShell;
	private String title;
	private String m_sFileName;
	
	private Button rate1 = null;
	private Button rate2 = null;
	private Button rate3 = null;
	private Label pcm = null;
    private Button intelpcm = null;
    private Button Motorolapcm = null;
	private Button ALaw8Bit = null;
	private Button muLaw8Bit = null;
	private static final int ID_8K = 1001;
	private static final int ID_11K = 1002;
	private static final int ID_22K = 1003;
	private static final int ID_PCM = 1004;
	private static final int ID_INTELPCM = 1005;
	private static final int ID_MOTOROLAPCM = 1006;
	private static final int ID_ALAW = 1007;
	private static final int ID_MULAW = 1008;
	/**
	 * Shared by all instances; 8000 and format code 100 match the radio buttons selected by
	 * default.
	 */
	public static int m_iRawSampleRate = 8000;
	/**
	 * Format code mapping kept by radioSelected and buttonPressed: 100 Intel PCM, 101 Motorola
	 * PCM, 102 mu-law, 103 A-law.
	 */
	public static int m_iRawFormat = 100;
	
	private static final String PLUGIN_ID = "com.ibm.voicetools.audio.doc"; //$NON-NLS-1$
	private static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$
	/**
	 * Help context id made by joining the plugin id, a dot and "raw_audio"; it is attached to the
	 * dialog in createDialogArea.
	 */
	private static final String RAWAUDIO = PREFIX + "raw_audio";//$NON-NLS-1$
	
	/**
	 * Constructor.
	 */
	public RawFormatDialog(AudioAnalysisToolWindow parent) {
		super(parent.getShell());
		
		setTitle(AnalysisPlugin.getResourceString("RawFormatDialog.title"));
		m_sFileName = parent.getFileName();
		this.parent = parent;

		// A missing or unreadable icon image is ignored and the dialog opens without it.
		try {
		   setImage(ImageDescriptor.createFromFile(AudioAnalysisToolWindow.class, "images/audqual.gif").createImage());
		}
		   catch(Exception e) {
		   }
	}

	protected Control createDialogArea(Composite parent) {
		Composite widgetParent = (Composite) super.createDialogArea(parent);
		Object dummy = null;
		Control labelControl;
		
		// Use group border at top for title
		Group group = createGroup(widgetParent,
				AnalysisPlugin.getResourceString("RawFormatDialog.audiofile"), 2,
				(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

		// The file name label spans both columns and three rows of the group, so it fills the
		// group's area on its own.
		labelControl = createLabel(group, m_sFileName);
		GridData gd = (GridData) labelControl.getLayoutData();
		gd.horizontalSpan = 2;
		gd.verticalSpan = 3;
		labelControl.setLayoutData(gd);
						
		// outerquad holds both the sample-rate group and the format group; each radio button's id
		// lets radioListener tell them apart.
		Composite outerquad = createComposite(widgetParent, SWT.NONE, 2);
		group = createGroup(outerquad,
				AnalysisPlugin.getResourceString("RawFormatDialog.samplerate"), 1, 1);

		rate1 = createRadioButton(group, ID_8K, AnalysisPlugin.getResourceString("RawFormatDialog.8K"), radioListener); //$NON-NLS-1$
		// The buttons always start at 8K and Intel PCM, whatever values the static fields hold
		// from an earlier use.
		rate1.setSelection(true);
		rate2 = createRadioButton(group, ID_11K, AnalysisPlugin.getResourceString("RawFormatDialog.11K"), radioListener); //$NON-NLS-1$
		rate3 = createRadioButton(group, ID_22K, AnalysisPlugin.getResourceString("RawFormatDialog.22K"), radioListener); //$NON-NLS-1$
		
		group = createGroup(outerquad,
				AnalysisPlugin.getResourceString("RawFormatDialog.format"), 1, 1);

		// A plain caption heading the format choices, not a selectable button.
		pcm = createLabel(group, AnalysisPlugin.getResourceString("RawFormatDialog.PCMLabel"));  //$NON-NLS-1$
		intelpcm = createRadioButton(group, ID_INTELPCM, AnalysisPlugin.getResourceString("RawFormatDialog.intelPcmLabel"), radioListener);  //$NON-NLS-1$
		intelpcm.setSelection(true);
		Motorolapcm = createRadioButton(group, ID_MOTOROLAPCM, AnalysisPlugin.getResourceString("RawFormatDialog.motorolaPcmLabel"), radioListener);  //$NON-NLS-1$
		ALaw8Bit = createRadioButton(group, ID_ALAW, AnalysisPlugin.getResourceString("RawFormatDialog.aLawLabel"), radioListener);  //$NON-NLS-1$
		muLaw8Bit = createRadioButton(group, ID_MULAW, AnalysisPlugin.getResourceString("RawFormatDialog.muLawLabel"), radioListener);  //$NON-NLS-1$
		
		WorkbenchHelp.setHelp(parent, RAWAUDIO);
		return widgetParent;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		GridData gridData = (GridData)parent.getLayoutData();
		gridData.horizontalAlignment = 2;
		parent.setLayoutData(gridData);
				
		Button button = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		
	}

	protected void buttonPressed(int id) {
		switch (id) {

			// Only OK is handled; any other id leaves the dialog open and changes nothing.
			case IDialogConstants.OK_ID: {
				// User pressed OK, so persist data and close dialog
				if( rate1.getSelection() )  // Save selected sample rate
				   m_iRawSampleRate = 8000;
				else if( rate2.getSelection() )
					m_iRawSampleRate = 11025;
				else if( rate3.getSelection() )
					m_iRawSampleRate = 22050;

				// For example, if the A-law button is selected with rate2, the parent receives
				// 11025 and 103.
				if(intelpcm.getSelection()) {  // Save selected format						   
					m_iRawFormat = 100;
				}
				else if(Motorolapcm.getSelection()) {
				  m_iRawFormat = 101;
				}
				else if(ALaw8Bit.getSelection()) {
				  m_iRawFormat = 103;
				}
				else if(muLaw8Bit.getSelection()) {
			      m_iRawFormat = 102;
			    }
				// The parent gets the values only here. Closing the dialog any other way leaves
				// the parent unchanged, while the static fields keep whatever the last radio click
				// set.
				parent.setM_iRawSampleRate(m_iRawSampleRate);  // Save in parent
				parent.setM_iRawFormat(m_iRawFormat);
				close();
				break;
			}
		}
	}
	
	/** Called to handle radio button selection events.
	 * 
	 * @param id  Button ID
	 */
	protected void radioSelected(int id)
	{
		// Updates only the static fields and not the parent; the parent learns of the choice on
		// OK.
		switch(id) {
		  case ID_8K:
		    m_iRawSampleRate = 8000;
		    break;
		  case ID_11K:
		    m_iRawSampleRate = 11025;
		    break;
		  case ID_22K:
	        m_iRawSampleRate = 22050;
	        break;
		  case ID_INTELPCM:
		    // Choosing Intel PCM also enables that button before setting code 100.
		    intelpcm.setEnabled(true);
		    m_iRawFormat = 100;
		    break;
		  case ID_MOTOROLAPCM:
		    m_iRawFormat = 101;
		    break;
		  case ID_ALAW:
		  	m_iRawFormat = 103;
		  	break;
		  case ID_MULAW:
		    m_iRawFormat = 102;
		    break;
	      default:
	    }  // End switch
		
	}

	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			RawFormatDialog.this.buttonPressed(((Integer) ((Control) e.widget).getData()).intValue());
		}
	};
	
	private SelectionAdapter radioListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Reads the Integer id stored in the radio button's data and routes it to
			// radioSelected; a widget without Integer data would make the cast throw.
			RawFormatDialog.this.radioSelected(((Integer) ((Control) e.widget).getData()).intValue());
		}
	};
}
