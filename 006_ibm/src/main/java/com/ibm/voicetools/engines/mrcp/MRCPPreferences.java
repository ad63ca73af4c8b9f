package com.ibm.voicetools.engines.mrcp;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the plugin.
 */

public class MRCPPreferences
	extends FieldEditorPreferencePage
	implements IMRCPSettings, IWorkbenchPreferencePage {

	// Preference keys used by the preference dialog
	public static final String P_RECOGNIZER_ENCODING = 
		"recognizerEncoding"; //$NON-NLS-1$
	public static final String P_SYNTHESIZER_ENCODING = 
		"synthesizerEncoding"; //$NON-NLS-1$	
	public static final String P_RECOGNIZER_URL =
		"recognizerURL"; //$NON-NLS-1$
	public static final String P_SYNTHESIZER_URL =
		"synthesizerURL"; //$NON-NLS-1$
	public static final String BLANK_LINE =
		"blankLine"; //$NON-NLS-1$
    /**
     * Static so that MRCPStringFieldEditor.doCheckState can read both URL fields; they stay null
     * until createFieldEditors runs.
     */
    public static StringFieldEditor recURL = null;
    public static StringFieldEditor synURL = null;
	
	/* helpIds */
	private static final String PLUGIN_ID = 
		"com.ibm.voicetools.grammar.testtool.mrcp.doc"; //$NON-NLS-1$
		
	private static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$
	
	private static final String MRCP_PREF = PREFIX + "mrcp_pref"; //$NON-NLS-1$

	/**
	 * Constructor for MRCPPreferences.
	 */
	public MRCPPreferences() {
		// GRID lays field editors out in columns; the groups below span two columns so label and
		// text fit side by side.
		super(GRID);
		setPreferenceStore(MRCPEnginesPlugin.getDefault().getPreferenceStore());
		setDescription( MRCPEnginesPlugin.getResourceString(
			"MRCPPreferencePage.Description")); //$NON-NLS-1$
		
		// setDefault only sets the fallback value, so stored user values are kept each time the
		// page is constructed.
		initializeDefaults();
	}

	/** 
	 * Sets the default values of the preferences.
	 */
	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(P_RECOGNIZER_ENCODING, "UTF-8"); //$NON-NLS-1$
		store.setDefault(P_SYNTHESIZER_ENCODING, "UTF-8"); //$NON-NLS-1$				
		// The default is the bare scheme; getRecognizerURL and getSynthesizerURL treat that value
		// as "no URL set" and return "".
		store.setDefault(P_RECOGNIZER_URL, "rtsp://"); //$NON-NLS-1$
		store.setDefault(P_SYNTHESIZER_URL, "rtsp://"); //$NON-NLS-1$
	}

	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		
		//Blank line of space
		Label lblLabels = new Label (getFieldEditorParent (), SWT.NONE);
		
		//Recognition settings
		Group recoGroup = new Group (getFieldEditorParent(),SWT.NONE);
		recoGroup.setText(MRCPEnginesPlugin.getResourceString( 
			"MRCPPreferencePage.RecognizerSettings")); //$NON-NLS-1$
		recoGroup.setLayout(new GridLayout());
		GridData gridData = new GridData ();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		recoGroup.setLayoutData (gridData);
		
		// Validation runs on every keystroke, and MRCPStringFieldEditor checks both URL fields, so
		// typing in one field also re-checks the other.
		recURL = new MRCPStringFieldEditor( P_RECOGNIZER_URL,
			MRCPEnginesPlugin.getResourceString(
				"MRCPPreferencePage.RecognizerURL"), MRCPStringFieldEditor.UNLIMITED,  //$NON-NLS-1$
				StringFieldEditor.VALIDATE_ON_KEY_STROKE, recoGroup );
		// Empty input is rejected here, because isURLOK itself accepts an empty string.
		recURL.setEmptyStringAllowed(false);
		addField(recURL);
		Control label = recURL.getLabelControl(recoGroup);
		label.setToolTipText( MRCPEnginesPlugin.getResourceString(
			"MRCPPreferencePage.RecURLTooltip")); //$NON-NLS-1$
		Text text = recURL.getTextControl(recoGroup);
		WorkbenchHelp.setHelp(text, MRCP_PREF);
		
		//Add the encoding
		StringFieldEditor stringField;
		stringField = new StringFieldEditor(P_RECOGNIZER_ENCODING,
			MRCPEnginesPlugin.getResourceString( 
				"MRCPPreferencePage.RecognizerEncoding"), recoGroup ); //$NON-NLS-1$
		stringField.setEmptyStringAllowed( false );
		addField (stringField);
		label = stringField.getLabelControl(recoGroup);
		label.setToolTipText( MRCPEnginesPlugin.getResourceString(
			"MRCPPreferencePage.RecEncodingTooltip")); //$NON-NLS-1$
		
		text = stringField.getTextControl(recoGroup);
		WorkbenchHelp.setHelp(text, MRCP_PREF);
		
		//Blank line of space
		stringField = new StringFieldEditor (BLANK_LINE,"", getFieldEditorParent ()); //$NON-NLS-1$
		addField (stringField);
		stringField.getTextControl (getFieldEditorParent ()).setVisible (false);
		
		//Synthesier settings
		Group synthGroup = new Group (getFieldEditorParent(),SWT.NONE);
		synthGroup.setText(MRCPEnginesPlugin.getResourceString( 
			"MRCPPreferencePage.SynthesizerSettings")); //$NON-NLS-1$
		synthGroup.setLayout(new GridLayout());
		gridData = new GridData ();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		synthGroup.setLayoutData (gridData);
		
		synURL = new MRCPStringFieldEditor( P_SYNTHESIZER_URL,
			MRCPEnginesPlugin.getResourceString(
				"MRCPPreferencePage.SynthesizerURL"),  //$NON-NLS-1$
				MRCPStringFieldEditor.UNLIMITED, StringFieldEditor.VALIDATE_ON_KEY_STROKE,
				synthGroup );
		synURL.setEmptyStringAllowed(false);
		addField(synURL);
		label = synURL.getLabelControl(synthGroup);
		label.setToolTipText( MRCPEnginesPlugin.getResourceString(
			"MRCPPreferencePage.SynURLTooltip")); //$NON-NLS-1$
		
		text = synURL.getTextControl(synthGroup);
		WorkbenchHelp.setHelp(text, MRCP_PREF);
		
		//Add the encoding
		stringField = new StringFieldEditor( P_SYNTHESIZER_ENCODING,
			MRCPEnginesPlugin.getResourceString( 
				"MRCPPreferencePage.SynthesizerEncoding"), synthGroup ); //$NON-NLS-1$
		stringField.setEmptyStringAllowed( false );
		addField (stringField);
		label = stringField.getLabelControl(synthGroup);
		label.setToolTipText( MRCPEnginesPlugin.getResourceString(
			"MRCPPreferencePage.SynEncodingTooltip")); //$NON-NLS-1$
		
		text = stringField.getTextControl(synthGroup);
		WorkbenchHelp.setHelp(text, MRCP_PREF);
		
		//Blank line of space
		stringField = new StringFieldEditor (BLANK_LINE,"", getFieldEditorParent ()); //$NON-NLS-1$
		addField (stringField);
		stringField.getTextControl (getFieldEditorParent ()).setVisible (false);
		
		//Check connection button
		lblLabels = new Label (getFieldEditorParent (), SWT.NONE);
		lblLabels = new Label (getFieldEditorParent (), SWT.NONE);
		Button test = new Button (getFieldEditorParent (), SWT.NONE);
		test.setToolTipText( MRCPEnginesPlugin.getResourceString(
			"MRCPPreferencePage.TestConnectionButtonToolTip") ); //$NON-NLS-1$
		test.addSelectionListener(new SelectionAdapter(){
	        public void widgetSelected(SelectionEvent se){
	        String status1,status2, status;
	        // These start as " " rather than "", so if no interface instance is returned both
	        // checks below report failure.
	        String connectionError = " "; //$NON-NLS-1$
	        String error = " "; //$NON-NLS-1$
	         // Local variable, so the interface instance is fetched again on every click.
	         MRCPInterface m_mrcpi = null;
	         
	         status1 = status2 = status = "";
			String m_sRecoURL = " "; //$NON-NLS-1$
			if( m_mrcpi == null )
			{
				m_mrcpi = (MRCPInterface) MRCPEnginesPlugin.getGrammarTestInterfaceInstance();
			}
				
			if( m_mrcpi != null )
			{
				m_sRecoURL =  recURL.getStringValue();
				// An empty result means the connection worked; any other text is shown as the
				// failure detail.
				connectionError = m_mrcpi.verifyConnection( m_sRecoURL );
			}
			if(m_mrcpi != null )
			{
				m_sRecoURL = synURL.getStringValue();
				error = m_mrcpi.verifyConnection( m_sRecoURL );
			}
				
				// The information dialog is used only when both the recognizer and the synthesizer
				// checks returned "".
				boolean success = true;
				if( connectionError.compareTo("") != 0 ) //$NON-NLS-1$
				{
					status1 = MRCPEnginesPlugin.getResourceString( //$NON-NLS-1$
								"MRCPPreferencePage.RecoConnectionFailed" ) //$NON-NLS-1$
									+ connectionError  + "\n"; //$NON-NLS-1$
					success = false;
				}
				else
				{
					status1 = MRCPEnginesPlugin.getResourceString( //$NON-NLS-1$
							"MRCPPreferencePage.RecoConnectionSuccess") + "\n";  //$NON-NLS-1$
				}
				
				if( error.compareTo("") != 0 ) //$NON-NLS-1$
				{
					status2 = MRCPEnginesPlugin.getResourceString( //$NON-NLS-1$
							"MRCPPreferencePage.SynthConnectionFailed") + error; //$NON-NLS-1$
					success = false;
				}
				else
				{
					status2 = MRCPEnginesPlugin.getResourceString( //$NON-NLS-1$
							"MRCPPreferencePage.SynthConnectionSuccess"); //$NON-NLS-1$
				}
				
				status = status1 + status2;
				if( success )
					MessageDialog.openInformation(
						(MRCPEnginesPlugin.getDefault().getWorkbench().
							getActiveWorkbenchWindow().getShell()),
							MRCPEnginesPlugin.getResourceString( //$NON-NLS-1$
								"MRCPPreferencePage.TestConnectionButton"), status); //$NON-NLS-1$
				else
					MessageDialog.openError(
						(MRCPEnginesPlugin.getDefault().getWorkbench().
							getActiveWorkbenchWindow().getShell()),
							MRCPEnginesPlugin.getResourceString( //$NON-NLS-1$
								"MRCPPreferencePage.TestConnectionButton"), status); //$NON-NLS-1$
	        
	        }
		});
		test.setText(MRCPEnginesPlugin.getResourceString( 
			"MRCPPreferencePage.TestConnectionButton") ); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(IWorkbench)
	 * 
	 * Called after the preference dialog for this page is created, but 
	 * before making the page visible.
	 */
	public void init(IWorkbench workbench) {
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.engines.mrcp.IMRCPSettings#getRecognizerEncoding()
	*/
	public String getRecognizerEncoding() {
		return MRCPEnginesPlugin.getDefault().getPreferenceStore().getString(P_RECOGNIZER_ENCODING);
	}
	
	public String getRecognizerLogFile() {
		
		// return path relative to the install location
		URL rootURL = Platform.getInstallLocation().getURL();
		
		// Example: an install location file part of "/opt/tool/" gives "/opt/tool//logs/mrcp.log"
		// before Path converts it to platform separators.
		String log =  rootURL.getFile() + 
				"/logs/mrcp.log"; //$NON-NLS-1$
		
		return new Path(log).toOSString();
	}
	
	/**
	 * Returns "" when VoiceToolkitPlugin has no default instance.
	 */
	public String getRecognizerLanguage() {
		VoiceToolkitPlugin vtPlugin = null;
		String retVal = "";   //$NON-NLS-1$
		
		// Get the current locale from the Voice Tools plugin
		if( vtPlugin == null )
		{
			vtPlugin = VoiceToolkitPlugin.getDefault();
		}
		
		if( vtPlugin != null )
			retVal = vtPlugin.getCurrentLocale();
		
		return retVal;
	}
	
	public String getRecognizerURL() {
		String retVal = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString(P_RECOGNIZER_URL);
		if(retVal.equalsIgnoreCase("rtsp://") || retVal.equalsIgnoreCase("rtspu://")) //$NON-NLS-1$ //$NON-NLS-2$
			retVal = ""; //$NON-NLS-1$
		return retVal;
	}
	
	public String getSynthesizerEncoding(){
		return MRCPEnginesPlugin.getDefault().getPreferenceStore().getString(P_SYNTHESIZER_ENCODING);
	}
	
	public String getSynthesizerLogFile() {
		// Recognizer and synthesizer write to the same log file.
		return getRecognizerLogFile();
	}
	
	public String getSynthesizerURL() {
		String retVal =  MRCPEnginesPlugin.getDefault().getPreferenceStore().getString(P_SYNTHESIZER_URL);
		if(retVal.equalsIgnoreCase("rtsp://") || retVal.equalsIgnoreCase("rtspu://")) //$NON-NLS-1$ //$NON-NLS-2$
			retVal = ""; //$NON-NLS-1$
		return retVal;
	}
	
	/**
	 * Needs an active workbench window for the parent shell. The dialog is shown with a null
	 * title.
	 */
	public void displayError() {
		
		String tempTitle = null;
		String tempMessage = MRCPEnginesPlugin.getResourceString( "MRCPPreferencePage.NoURLValueSet" ); //$NON-NLS-1$
		Shell parent = null;
		
		IWorkbenchWindow window =
			MRCPEnginesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		parent = window.getShell();

		MessageDialog.openError (parent, tempTitle, tempMessage);
	}
}
