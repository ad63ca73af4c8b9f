/*
 * Asks the user for the sample rate and encoding of a raw audio file named by the parent tool
 * window, then passes the choice back to it. createDialogArea shows the file name and two radio
 * groups, with the 8K and muLaw buttons preselected. radioSelected records each click in the
 * static m_iRawSampleRate and m_iRawFormat. The OK handler reads the buttons again, sets both
 * statics, hands them to the parent window and closes. Because both values are static, all
 * instances share them and they keep the last choice between dialogs.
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
import org.eclipse.ui.PlatformUI;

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

	/**
	 * Radio-button ids; each is stored as its button's widget data and read back by radioListener.
	 */
	private static final int ID_8K = 1001;

	private static final int ID_11K = 1002;

	private static final int ID_22K = 1003;

	private static final int ID_PCM = 1004;

	private static final int ID_INTELPCM = 1005;

	private static final int ID_MOTOROLAPCM = 1006;

	private static final int ID_ALAW = 1007;

	private static final int ID_MULAW = 1008;

	/**
	 * Public and static, so every dialog instance and any other reader share one value. The
	 * defaults are 8000 Hz and format code 100 until the dialog changes them.
	 */
	public static int m_iRawSampleRate = 8000;

	public static int m_iRawFormat = 100;

	/**
	 * A help context id built from the doc plugin id plus ".raw_audio"; it is attached to the
	 * dialog area.
	 */
	private static final String PLUGIN_ID = "com.ibm.voicetools.audio.doc"; //$NON-NLS-1$
	private static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$

	private static final String RAWAUDIO = PREFIX + "raw_audio"; //$NON-NLS-1$
	
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			buttonPressed(((Integer) event.widget.getData()).intValue());
		}
	};

	/**
	 * Passes the Integer data of the clicked radio button to radioSelected.
	 */
	private SelectionAdapter radioListener = new SelectionAdapter() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			radioSelected(((Integer) event.widget.getData()).intValue());
		}
	};
	
	public RawFormatDialog(AudioAnalysisToolWindow parentDialog) {
        super(parentDialog.getShell());
        this.setTitle(AnalysisPlugin.getResourceString("RawFormatDialog.title")); //$NON-NLS-1$
        // The file name is read from the parent when the dialog is constructed, so the dialog
        // shows the name as it was at that moment.
        m_sFileName = parentDialog.getFileName();
        parent = parentDialog;
        try {
		    ImageDescriptor id =
		       ImageDescriptor.createFromFile(AudioAnalysisToolWindow.class,
		               "images/audqual.gif"); //$NON-NLS-1$
		    		   setImage(id.createImage());
			} catch (Exception e) {
			}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets .Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super
		.createDialogArea(parent);
		Composite mainComposite = parentComposite;

		Label label = null;


		// The group has two columns and the file-name label spans both, so the name gets its own
		// row above the radio groups.
		mainComposite=createGroup(parentComposite,AnalysisPlugin
				.getResourceString("RawFormatDialog.audiofile"),2,GridData.FILL_BOTH);
		label = createLabel(mainComposite,m_sFileName);
        // Expects createLabel to have given the label GridData; that same object is changed and
        // set back.
        GridData gd = (GridData)label.getLayoutData();
        gd.horizontalSpan=2;
        gd.verticalSpan=3;
        label.setLayoutData(gd);

        // A two-column composite places the sample-rate group and the format group side by side.
        mainComposite=createComposite(parentComposite,SWT.NONE,2);
		Group sampleComposite = createGroup(mainComposite, AnalysisPlugin
				.getResourceString("RawFormatDialog.samplerate"),1,1); //$NON-NLS-1$
		rate1 = createRadioButton(sampleComposite, ID_8K, AnalysisPlugin
				.getResourceString("RawFormatDialog.8K"), radioListener); //$NON-NLS-1$
		// One button in each group starts selected, so OK always finds a selected rate and format.
		rate1.setSelection(true);

		rate2 = createRadioButton(sampleComposite, ID_11K, AnalysisPlugin
				.getResourceString("RawFormatDialog.11K"), radioListener); //$NON-NLS-1$

		rate3 = createRadioButton(sampleComposite, ID_22K, AnalysisPlugin
				.getResourceString("RawFormatDialog.22K"), radioListener); //$NON-NLS-1$

		Group pcmComposite = createGroup(mainComposite, AnalysisPlugin
				.getResourceString("RawFormatDialog.format"),1,1); //$NON-NLS-1$

		pcm = createLabel(pcmComposite, AnalysisPlugin
				.getResourceString("RawFormatDialog.PCMLabel")); //$NON-NLS-1$

		intelpcm = createRadioButton(pcmComposite, ID_INTELPCM, AnalysisPlugin
				.getResourceString("RawFormatDialog.intelPcmLabel"), radioListener); //$NON-NLS-1$

		Motorolapcm = createRadioButton(pcmComposite, ID_MOTOROLAPCM, AnalysisPlugin
				.getResourceString("RawFormatDialog.motorolaPcmLabel"), radioListener); //$NON-NLS-1$
		ALaw8Bit = createRadioButton(pcmComposite, ID_ALAW, AnalysisPlugin
				.getResourceString("RawFormatDialog.aLawLabel"), radioListener); //$NON-NLS-1$

		muLaw8Bit = createRadioButton(pcmComposite, ID_MULAW, AnalysisPlugin
				.getResourceString("RawFormatDialog.muLawLabel"), radioListener); //$NON-NLS-1$
		muLaw8Bit.setSelection(true);
		// The help context is set on the parameter parent, which is the dialog composite, not on
		// the field.
		PlatformUI.getWorkbench ().getHelpSystem ().setHelp(parent, RAWAUDIO);
		return (parentComposite);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite buttonBar) {
		GridData gdButtonBar = (GridData) buttonBar.getLayoutData();
		gdButtonBar.horizontalAlignment = GridData.CENTER;
		buttonBar.setLayoutData(gdButtonBar);
		createButton(buttonBar, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int id) {
		// Only OK_ID is handled; any other id leaves the statics and the dialog unchanged.
		switch (id) {
		case IDialogConstants.OK_ID:

			// The values come from the buttons' current state, not from radioSelected. For
			// example, with 11K and the Motorola button chosen, the rate becomes 11025 and the
			// format 101.
			if (rate1.getSelection())
				m_iRawSampleRate = 8000;
			else if (rate2.getSelection())
				m_iRawSampleRate = 11025;
			else if (rate3.getSelection())
				m_iRawSampleRate = 22050;

			if (intelpcm.getSelection())
				m_iRawFormat = 100;
			else if (Motorolapcm.getSelection())
				m_iRawFormat = 101;
			else if (ALaw8Bit.getSelection())
				m_iRawFormat = 103;
			else if (muLaw8Bit.getSelection())
					m_iRawFormat = 102;
			
			// Both values are passed to the parent before close(), so the parent has them as soon
			// as the dialog ends.
			parent.setM_iRawSampleRate(m_iRawSampleRate);
			parent.setM_iRawFormat(m_iRawFormat);
			close();
			break;
		}
	}

	/**
	 * Handle Radio Listener Selection events
	 * 
	 * @param id
	 *            The id of the button pressed
	 */
	protected void radioSelected(int id) {
		// Keeps the statics in step with each click, and ids outside the cases are ignored. For
		// example, clicking 22K sets the rate to 22050.
		switch (id) {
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
		}
	}

}
