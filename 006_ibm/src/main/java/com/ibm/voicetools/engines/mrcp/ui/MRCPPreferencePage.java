package com.ibm.voicetools.engines.mrcp.ui;

import com.ibm.voicetools.engines.mrcp.IMRCPSettings;
import com.ibm.voicetools.engines.mrcp.MRCPEngineWorker;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.engines.mrcp.MRCPPreferenceConstants;
import com.ibm.voicetools.engines.mrcp.TTSVoice;
import com.ibm.voicetools.engines.mrcp.jmx.WVSJMXClient;
import com.ibm.voicetools.engines.mrcp.spi.MRCPRecognizer;
import com.ibm.voicetools.engines.mrcp.spi.MRCPSynthesizer;
import com.ibm.voicetools.engines.ui.AbstractEnginePreferencePage;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class MRCPPreferencePage extends AbstractEnginePreferencePage implements MRCPPreferenceConstants, IMRCPSettings, IWorkbenchPreferencePage {
	private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.mrcp.doc";
	private static final String PREFIX = PLUGIN_ID + '.';
	private static final String MRCP_PREF = PREFIX + "mrcp_pref";
	
	private Button mulawButton = null;
	private Button alawButton= null;
	private Combo recUrlCombo = null;
	private	Combo	synUrlCombo = null;
	private	Text	recEncText = null;
	private	Text	synEncText = null;
	private	Combo	ttsVoice = null;
	private	Button	refreshButton;
	
	private boolean clearCacheOnOK = false;
	private boolean JMXAvailable = false;
	private boolean initializing = false;
	
	public MRCPPreferencePage() {
		super();

		setPreferenceStore(MRCPEnginesPlugin.getDefault().getPreferenceStore());
		setDescription(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.Description")); //$NON-NLS-1$
	}

	protected Control createContents(Composite parent) {
		initializing = true;
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		main.setLayout(layout);

		addLanguageSelectionPanel(main, 1);

		createCompressionGroup(main);
		setServerSetting(main, 1);
		//	Create the Test Connection button
		createTestConnectionButton(main);
		
		setInitialValues();
		
		initializing = false;
		setValid(isValid());
		return main;
	}

	private void setInitialValues() {
		Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
		mulawButton.setSelection(preferences.getBoolean("true"));
		alawButton.setSelection(preferences.getBoolean("false"));
		recUrlCombo.setText(preferences.getString("recognizerURL"));
		recEncText.setText(preferences.getString("recognizerEncoding"));
		synUrlCombo.setText(preferences.getString("synthesizerURL"));
		synEncText.setText(preferences.getString("synthesizerEncoding"));
		// This uses the hostname from synUrlCombo, so it must run after the URL text is set. It
		// must also run before updateVoiceList, because the language warning checks JMXAvailable.
		JMXAvailable = wvsJMXClient();
		updateVoiceList();
		updateChoiceButtonState();
		
		//	Record the current recognizer and synthesizer settings in their histories
		saveRecHistory(preferences);
		saveSynHistory(preferences);
	}
	
	private void updateChoiceButtonState() {
		//	Set the button enabled only when the WAS JMX client class is available 
		refreshButton.setEnabled(false);
		// Refreshing voices needs a JMX client for the synthesizer host, so the button stays
		// disabled without one.
		if (JMXAvailable){
			refreshButton.setEnabled(true);
		}
		setValid(isValid()); // update the valid setting
	}

	private void createTestConnectionButton(Composite main) {
		Button	testButton = new Button(main, SWT.PUSH);
		testButton.setToolTipText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TestConnectionButtonToolTip"));
		testButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The test runs on the UI thread, so the wait cursor is set before the
						// blocking call and cleared after it.
						getControl().setCursor(getControl().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
						testServerConnection();
						getControl().setCursor(null);
					}
				}
		);
		testButton.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TestConnectionButton"));
	}

	/**
	 * Helper method for creating a label and a text box function
	 * 
	 * @param main
	 *            The Composite in which to create the label and text box.
	 * @param labelStr
	 *            The text value of the label.
	 * @param toolTipStr
	 *            The tool tip to display for the label and text box.
	 * 
	 * @return The Text display box.
	 */
	private Text createLabelAndText(Composite	main,
			String	labelStr,
			String	toolTipStr,
			String	helpID,
			int	horizontalSpan) 
	{
		Label label = new Label(main, SWT.NONE);
		label.setText(labelStr);
		label.setToolTipText(toolTipStr);
		label.setLayoutData(new GridData());

		Text text = new Text(main, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = horizontalSpan;
		gridData.grabExcessHorizontalSpace = true;
		text.setLayoutData(gridData);
		text.setToolTipText(toolTipStr);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(text, helpID);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(label, helpID);
		
		return text;
	}

	/**
	 * Helper method for creating a label and a combo box.
	 * 
	 * @param main
	 *            The Composite in which to create the label and text box.
	 * @param labelStr
	 *            The text value of the label.
	 * @param toolTipStr
	 *            The tool tip to display for the label and text box.
	 * @param elements
	 *            The items to display in the Combo Box.
	 * 
	 * @return The Combo Box.
	 */
	private Combo createComboBox(Composite main,
			String labelStr,
			String toolTipStr,
			Object[] elements) 
	{
		Label label = new Label(main, SWT.NONE);
		label.setText(labelStr);
		label.setToolTipText(toolTipStr);
		label.setLayoutData(new GridData());

		Combo comboBox = new Combo(main, SWT.DROP_DOWN);
		comboBox.setVisibleItemCount(4);
		comboBox.setToolTipText(toolTipStr);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		// A span of 2 lets the label and combo fill the three columns of the group grid.
		gridData.horizontalSpan = 2;
		comboBox.setLayoutData(gridData);

		for (int i = 0; i < elements.length; i++) {
			comboBox.add(elements[i].toString());
		}

		return comboBox;
	}

	private void createCompressionGroup(Composite main) 
	{
		Group grp = new Group(main,SWT.NONE);
		grp.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.CompressionSettings"));
		grp.setLayout( new GridLayout(2, false) );
        GridData layoutdata = new GridData();
		layoutdata.horizontalAlignment = SWT.FILL;
        layoutdata.grabExcessHorizontalSpace = true;
		grp.setLayoutData( layoutdata );
		
		mulawButton = new Button(grp, SWT.RADIO);
		mulawButton.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.mulawSetting"));
		
		alawButton = new Button(grp, SWT.RADIO);
		alawButton.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.alawSetting"));
	}

	private void setServerSetting(Composite parent, int spanValue) 
	{
		Group grp = new Group(parent,SWT.NONE);
		grp.setText("");
		GridData layoutdata = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        layoutdata.horizontalAlignment = SWT.FILL;
        layoutdata.grabExcessHorizontalSpace = true;
		layoutdata.horizontalSpan = spanValue;
		grp.setLayoutData( layoutdata );
		grp.setLayout( new GridLayout(1, false) );
				
		createRecognitionGroup(grp);
		addVerticalSpacer(grp, 1);
		createSynthesizerGroup(grp);
	}
	
	private Label getLocalServerMessage(Composite parent)
	{
		Label noteLabel = new Label(parent, SWT.WRAP);
		noteLabel.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.localServerMsg"));
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 200;
		gd.heightHint = 50;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		noteLabel.setLayoutData(gd);
		return noteLabel;
	}

	private void localServerMessage(Composite parent, int spanValue)
	{
		Group grp = new Group(parent,SWT.NONE);
		grp.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.Note"));
		GridData layoutdata = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        layoutdata.horizontalAlignment = SWT.FILL;
        layoutdata.grabExcessHorizontalSpace = true;
		layoutdata.horizontalSpan = spanValue;
		grp.setLayoutData( layoutdata );
		grp.setLayout( new GridLayout(1, false) );
				
		getLocalServerMessage(grp);
	}

	private void createSynthesizerGroup(Composite parent) 
	{
		Group grp = new Group(parent, SWT.NONE);
		grp.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynthesizerSettings"));
		grp.setLayout(new GridLayout(3, false));
		GridData layoutdata = new GridData();
		layoutdata.horizontalAlignment = SWT.FILL;
		layoutdata.grabExcessHorizontalSpace = true;
		grp.setLayoutData(layoutdata);

		ArrayList comboValues = createComboValues("synHistory", 6, "synthesizerURL");
		synUrlCombo = createComboBox(	grp,
				MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynthesizerURL"),
				MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynURLTooltip"),
				comboValues.toArray());
		synUrlCombo.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						MRCPPreferencePage.this.setValid(MRCPPreferencePage.this.isValid());				
					}
				});
		synUrlCombo.addSelectionListener(
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
						// The combo index is used as the history slot number, which holds only
						// while the combo items are in slot order. Fields 1 to 5 are locale,
						// mu-law, A-law, encoding and voice index.
						int selectedIndex = ((Combo) e.getSource()).getSelectionIndex();
						String value = preferences.getString("synthesizerURL" + String.valueOf(selectedIndex));
						String[] args = value.split("~");
						setSynValues(args[1], Boolean.valueOf(args[2]).booleanValue(),
								Boolean.valueOf(args[3]).booleanValue(), args[4], Integer.parseInt(args[5]));
					}

					public void widgetDefaultSelected(SelectionEvent e) {/*do nothing*/}
				}
		);

		synEncText =
			createLabelAndText(	grp,
					MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynthesizerEncoding"),
					MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynEncodingTooltip"),
					MRCP_PREF,
					2);
		synEncText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				MRCPPreferencePage.this.setValid(MRCPPreferencePage.this.isValid());				
			}
		});

		//	TTS Voice preferences UI
		Label ttsVoiceLabel = new Label(grp, SWT.NONE);
		ttsVoiceLabel.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TTSVoiceLabel"));
		ttsVoiceLabel.setToolTipText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TTSVoiceTooltip"));
		ttsVoiceLabel.setLayoutData(new GridData());

		ttsVoice = new Combo(grp, SWT.READ_ONLY);
		ttsVoice.setToolTipText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TTSVoiceTooltip"));
		GridData ggData = new GridData(GridData.FILL_HORIZONTAL);
		ggData.grabExcessHorizontalSpace = true;
		ggData.horizontalAlignment = SWT.FILL;
		ttsVoice.setLayoutData(ggData);

		refreshButton = new Button(grp,SWT.PUSH);
		refreshButton.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TTSVoiceButtonLabel"));
		refreshButton.setToolTipText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TTSVoiceButtonTooltip")); //$NON-NLS-1$
		GridData bdata = new GridData();
		bdata.horizontalAlignment = GridData.END;
		bdata.grabExcessHorizontalSpace = false;
		refreshButton.setLayoutData(bdata);
		refreshButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						String hostname = getSynthesizerHostname(); // hostname from the synthesizer URL
						// A null hostname skips the refresh with no message.
						if (	(hostname != null)
								&&
								( ! newRefreshVoiceList(hostname, getSelectedLocale()) )
						) {
							MessageDialog.openInformation(	MRCPEnginesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
									MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.UpdateVoiceList"),		//$NON-NLS-1$
									MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.UpdateVoiceListError"));	//$NON-NLS-1$
						}
					}
				}
		);
	}

	protected boolean newRefreshVoiceList(String hostname, Locale selectedLocale) {
		try {
			// Any Throwable from loading or refreshing yields false, which makes the caller show
			// the UpdateVoiceList message.
			MRCPEnginesPlugin.getDefault().loadVoicesFrom(hostname);
			updateVoiceList();
			updateVoiceListFromServer();
			return true;
		} 
		catch (Throwable cause) {/* do nothing */}
		return false;
	}
	
	private void createRecognitionGroup(Composite parent) {
		Group grp = new Group(parent, SWT.NONE);
		grp.setText(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecognizerSettings"));
		grp.setLayout( new GridLayout(3, false) );
        GridData layoutdata = new GridData();
		layoutdata.horizontalAlignment = SWT.FILL;
        layoutdata.grabExcessHorizontalSpace = true;
		grp.setLayoutData(layoutdata);

		ArrayList comboValues = createComboValues("recHistory",
				6,
				"recognizerURL");
		recUrlCombo = createComboBox(	grp,
				MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecognizerURL"),
				MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecURLTooltip"),
				comboValues.toArray());
		recUrlCombo.addSelectionListener(
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
						// The combo index is used as the history slot number. Fields 1 to 4 are
						// locale, mu-law, A-law and encoding.
						int selectedIndex = ((Combo) e.getSource()).getSelectionIndex();
						String value = preferences.getString("recognizerURL" + String.valueOf(selectedIndex));
						String[] args = value.split("~");
						setRecValues(args[1], Boolean.valueOf(args[2]).booleanValue(),
								Boolean.valueOf(args[3]).booleanValue(), args[4]);
					}

					public void widgetDefaultSelected(SelectionEvent e) {/*do nothing*/}
				}
		);
		recUrlCombo.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						MRCPPreferencePage.this.setValid(MRCPPreferencePage.this.isValid());				
					}
				});

		recEncText =
			createLabelAndText(	grp,
					MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecognizerEncoding"),
					MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecEncodingTooltip"),
					MRCP_PREF,
					1);
		recEncText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						MRCPPreferencePage.this.setValid(MRCPPreferencePage.this.isValid());				
					}
				});
	}

	public void init(IWorkbench workbench) {
		// No work to do
	}
	
	// Static methods to get preference values so that all
	// the engine classes have access to them through 1 source
	public static int getCompressionFormat() {
		// The preference keys "true" and "false" hold the mu-law and A-law radio states. Format 0
		// means the mu-law key is set, and 1 means it is not.
		return (MRCPEnginesPlugin.getDefault().getPreferenceStore().getBoolean("true"))
		? 0 : 1;
	}

	public String getRecognizerEncoding() {
		return MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("recognizerEncoding");
	}
	
	public String getRecognizerLogFile() {
		String logLocation = Platform.getInstallLocation().getURL().getFile();
	    // The log path is the install location plus /logs/mrcp.log, converted to platform
	    // separators by Path.
	    return new Path(logLocation+"/logs/mrcp.log").toOSString();
	}

	public String getRecognizerLanguage() {	
		VoiceToolkitPlugin vp = null;
		String	recognizerLanguage = "";
		// vp is always null at this point, so the value comes from
		// VoiceToolkitPlugin.getDefault(), and the result stays "" if that is null.
		if (vp == null)
			vp = VoiceToolkitPlugin.getDefault();

		if (vp != null)
			recognizerLanguage = vp.getCurrentLocale();

		return recognizerLanguage;
	}

	public String getRecognizerURL() {
		String	recognizerURL = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("recognizerURL");
		
		// A bare scheme with no host counts as unset, and "" is returned just as for an empty
		// preference.
		if ( (recognizerURL.equalsIgnoreCase("rtsp://")) 
			|| 
			 (recognizerURL.equalsIgnoreCase("rtspu://"))) {
			recognizerURL = "";	
		}
		
		return recognizerURL;
	}

	public String getSynthesizerEncoding() {
		return MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("synthesizerEncoding");
	}

	public String getSynthesizerLogFile() {
		return getRecognizerLogFile();
	}

	public String getSynthesizerURL() {
		String	synthesizerURL = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("synthesizerURL");

		if ( (synthesizerURL.equalsIgnoreCase("rtsp://"))
			||
			 (synthesizerURL.equalsIgnoreCase("rtspu://"))) {
			synthesizerURL = "";
		}

			return synthesizerURL;
	}

	public void displayError() {
		MessageDialog.openError(	MRCPEnginesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
				null,
				MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.NoURLValueSet"));
	}

	protected String getEngineInterfaceId() {
		return MRCPEngineWorker.class.getName();
	}

	@Override
	protected void localeChanged(Locale selectedLocale) {
		// The voice list has to be updated right after the base class call
		super.localeChanged(selectedLocale);
		// The list is rebuilt for the new locale before the plugin is notified. The saved voice
		// index for the current synthesizer URL is then reapplied on top of it.
		updateVoiceList();
		MRCPEnginesPlugin.notifyLocale(selectedLocale.toString());
		updateVoiceListFromServer();
	}

	private void updateLanguageWarning() {
		String	warningStr = null;
		setLanguageWarning(warningStr);		// start by setting clearing the warning

		// if WAS installed, determine if the requested language language is one of the installed languages
		if (JMXAvailable) {
			String selectedEngineLanguage = getSelectedLocale().toString().toLowerCase();
			String installedLanguages = MRCPEnginesPlugin.getDefault().getInstalledLanguages();
			// This is a case-insensitive substring test against the installed list text, where the
			// server's en-US is the locale's en_us. A list not read yet (null, or the preference's
			// empty default) never raises the warning, and without JMX the warning stays cleared.
			if (	( installedLanguages != null && installedLanguages.length() > 0 )
					&&
					( installedLanguages.toLowerCase().replace('-', '_').indexOf(selectedEngineLanguage) == -1 )
			) {
				warningStr = MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.LanguageNotInstalled");
				setLanguageWarning(warningStr); // set the warning to what it needs
			}
			else
				setLanguageWarning(null);
		}
	}
	
	private void updateVoiceList() {
		Locale theLocale = getSelectedLocale();
		
		//	Get the tts voice list from the plugin so that it can be shared across dialogs
		TTSVoice voiceList[] = MRCPEnginesPlugin.getDefault().getCachedTTSVoiceList(theLocale);
		
		TTSVoice savedVoicePreference = MRCPEnginesPlugin.getTTSVoicePreference(theLocale);
		
		ttsVoice.setItems(new String[0]);
		
		// set the index of the selected voice to 0.  If the saved voice is found, 
		// it will be updated to that index as well
		int selectedIndex = 0;
		int	limit = voiceList.length;
		// After Restore Defaults only the first cached voice is offered, and performOk then clears
		// the voice cache.
		if (clearCacheOnOK)
			limit = 1;
		for(int ndx = 0; ndx<limit; ndx++) {
			TTSVoice voice = voiceList[ndx];
			ttsVoice.add(voice.toString());
			// Each voice is stored on the combo under its index as a string, which
			// getSelectedVoice uses to map the selection back to a TTSVoice.
			ttsVoice.setData(String.valueOf(ndx), voice);

			if ( voiceList[ndx].equals(savedVoicePreference) )
				selectedIndex = ndx;
		}	
		ttsVoice.select(selectedIndex);

		// update the warning text for language
		updateLanguageWarning();
	}

	public boolean isValid() {
		// Validation is skipped while createContents builds and fills the widgets. The setText
		// calls in setInitialValues fire the modify listeners before every field holds its stored
		// value.
		if ( initializing )
			return true;
		
		if ( !isURLOK(recUrlCombo.getText()) ) {
			setErrorMessage(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.URLError"));
			return false;
		}
		
		if ( !isURLOK(synUrlCombo.getText()) ) {
			setErrorMessage(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.URLError"));
			return false;
		} 

		if ( !encodingOK(synEncText.getText()) ) {
			setErrorMessage(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.EncodingError"));
			return false;
		}
		
		if ( !encodingOK(recEncText.getText()) ) {
			setErrorMessage(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.EncodingError"));
			return false;
		}

		setErrorMessage(null);
		return true;
	}

	/**
	 *  Returns true if encoding string is non-null AND non blank
	 */
	protected boolean encodingOK(String encoding) {
		// An encoding made only of whitespace fails.
		if ((encoding != null) && (encoding.trim().length() > 0))
			return true;
		
		return false;
	}

	/**
	 *  Returns true only if url string length > 0 AND url string starts with "rtsp://" or "rtspu://" (case sensitive !!)  
	 */
	private boolean isURLOK(String url) {	
		if ( url != null ) {
			if ( (url.length() > 0)
					&&
					(  url.startsWith("rtsp://")
							||
					   url.startsWith("rtspu://") ) ) {
					return true;
			} 
			else
				return false;
		}

		return true;
	}

	protected void performDefaults() {
		// Populate the fields with the default values
		Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
		recUrlCombo.setText(preferences.getDefaultString("recognizerURL"));
		recEncText.setText(preferences.getDefaultString("recognizerEncoding"));
		synUrlCombo.setText(preferences.getDefaultString("synthesizerURL"));
		synEncText.setText(preferences.getDefaultString("synthesizerEncoding"));
		setLocale(preferences.getDefaultString("locale"));
		ttsVoice.select(0);
		mulawButton.setSelection(true);
		alawButton.setSelection(false);
		// This tells performOk to clear the voice cache instead of saving a voice preference.
		clearCacheOnOK = true;

		// Go update the list of TTS Voices
		updateVoiceList();
		updateChoiceButtonState(); // update and validate 
	}

	public boolean performOk() {
		// Save the settings to the preference store
		Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
		Locale locale = getSelectedLocale();
		String localeName = locale.toString();
		preferences.setValue("locale", localeName);
		preferences.setValue("recognizerEncoding", recEncText.getText());
		preferences.setValue("recognizerURL", recUrlCombo.getText());
		preferences.setValue("synthesizerEncoding", synEncText.getText());
		preferences.setValue("synthesizerURL", synUrlCombo.getText());
		preferences.setValue("true", mulawButton.getSelection());
		preferences.setValue("false", alawButton.getSelection());
		
		if (clearCacheOnOK) {
			//	when the reset defaults button is invoked, the reload of voices is done indirectly
			MRCPEnginesPlugin.getDefault().clearVoiceCache();
			clearCacheOnOK = false;
			//	reload the voice list for the selected locale through the base class
			super.localeChanged(getSelectedLocale());
			updateVoiceList();
		}
		else {
			// Set the Preference Voice for the Selected Locale
			TTSVoice theSelectedVoice = getSelectedVoice();
			// The voice preference is kept per locale under a key such as "ttsVoice.en_US".
			preferences.setValue("ttsVoice."+localeName, theSelectedVoice.getPreferenceValue());
		}
		
		// The histories are written after the values above, so slot 0 of each one records what was
		// just saved.
		saveRecHistory(preferences);
		saveSynHistory(preferences);
		return true;
	}

	private void saveRecHistory (Preferences preferences)	{
		// Read before the counter is changed below. It is only used to fold the counter back once
		// it passes 6.
		int rollOverCount = preferences.getInt("recHistory") % 6;
		String stringWithTags = recUrlCombo.getText() + "~" + getSelectedLocale() + "~" + mulawButton.getSelection() + "~" +
		alawButton.getSelection() + "~" + recEncText.getText();
		
		int count = preferences.getInt("recHistory");
		// Only slots 0 to 5 are ever written, so the scan is capped at 6 even though the counter
		// can run higher.
		if (count > 6)
			count = 6;
		
		int	alreadyInRecList = -1;
		// Entries are matched on the URL field only, and if the URL sits in more than one slot the
		// last match wins.
		for (int i=0; i<count; i++) {
			String value = preferences.getString("recognizerURL" + String.valueOf(i));
			String[] args = value.split("~");
			if ( args[0].equals(recUrlCombo.getText()) ) {
				alreadyInRecList = i;
			}
		}

		//	If the current recognizer is not in the previously used list,
		//	then update all the history info and managed comnbo entries
		if ( alreadyInRecList == -1 ) {
			// For a new URL, slots 0 to 4 move to 1 to 5, the old slot 5 is dropped, and slot 0 is
			// then free for the new entry.
			shiftHistoryDown("recognizerURL", 5);
			preferences.setValue("recognizerURL" + String.valueOf(0), stringWithTags);
			// A counter of 7 gives rollOverCount 1, is reset to 7 and then incremented to 8. A
			// counter of 12 gives 0, is reset to 6 and then becomes 7. Once past 6 the counter
			// stays between 7 and 12, and every reader caps it at 6.
			if ( preferences.getInt("recHistory") > 6 )
				preferences.setValue("recHistory", ((rollOverCount%6)+6));
			preferences.setValue("recHistory", preferences.getInt("recHistory")+1);
			
			//Now add to the combo box as well
			String[] comboBoxString = recUrlCombo.getItems();
			// The combo mirrors the history slots in the same order. The selection listeners map a
			// combo index straight to a slot key, so both must be reordered the same way.
			if (comboBoxString.length < 6) {
				recUrlCombo.add(recUrlCombo.getText(), 0);
			} else {
				shiftComboIndex(comboBoxString, (comboBoxString.length-1));
				comboBoxString[0] = recUrlCombo.getText();
				recUrlCombo.setItems(comboBoxString);
				recUrlCombo.select(0);
			}
		} else {
			String[] comboBoxString = recUrlCombo.getItems();
			// Moves items 0 to k-1 down by one and overwrites item k, where k is the slot found
			// above. This brings the entry to the front without duplicating it.
			shiftComboIndex(comboBoxString, alreadyInRecList);
			comboBoxString[0] = recUrlCombo.getText();
			recUrlCombo.setItems(comboBoxString);
			recUrlCombo.select(0);
			
			//If recognizer is already in the list, then move it to the front of the history
			shiftHistoryDown("recognizerURL", alreadyInRecList);
			preferences.setValue("recognizerURL" + String.valueOf(0), stringWithTags);
		}
	}
		
	private void saveSynHistory (Preferences preferences)	{
		int rollOverCount = preferences.getInt("synHistory") % 6;
		// Synthesizer slots add a sixth field, the TTS voice combo index, for example
		// "...~UTF-8~2". It is parsed with Integer.parseInt by the synUrlCombo listener and by
		// updateVoiceListFromServer, so it must stay last. getSelectionIndex gives -1 when no
		// voice is selected.
		String stringWithTags = synUrlCombo.getText() + "~" + getSelectedLocale() + "~" + mulawButton.getSelection() + "~" +
		alawButton.getSelection() + "~" + synEncText.getText() + "~" + ttsVoice.getSelectionIndex();
		
		int count = preferences.getInt("synHistory");
		if (count > 6)
			count = 6;
		
		int	alreadyInSynList = -1;
		for (int i=0; i<count; i++) {
			String value = preferences.getString("synthesizerURL" + String.valueOf(i));
			String[] args = value.split("~");
			if ( args[0].equals(synUrlCombo.getText()) ) {
				alreadyInSynList = i;
			}
		}

		
		if ( alreadyInSynList == -1 ) {
			shiftHistoryDown("synthesizerURL", 5);
			preferences.setValue("synthesizerURL" + String.valueOf(0), stringWithTags);
			if ( preferences.getInt("synHistory") > 6 )
				preferences.setValue("synHistory", ((rollOverCount%6)+6));
			preferences.setValue("synHistory", (preferences.getInt("synHistory")+1));
			
			//Now add to the combo box as well
			String[] comboBoxString = synUrlCombo.getItems();
			if (comboBoxString.length < 6) {
				synUrlCombo.add(synUrlCombo.getText(), 0);
			} else {
				shiftComboIndex(comboBoxString, (comboBoxString.length-1));
				comboBoxString[0] = synUrlCombo.getText();
				synUrlCombo.setItems(comboBoxString);
				synUrlCombo.select(0);
			}
		} else {
			//If synthesizer is already in the list, then move it to the front of the history
			shiftHistoryDown("synthesizerURL", alreadyInSynList);
			preferences.setValue("synthesizerURL" + String.valueOf(0), stringWithTags);
			
			String[] comboBoxString = synUrlCombo.getItems();
			shiftComboIndex(comboBoxString, alreadyInSynList);
			comboBoxString[0] = synUrlCombo.getText();
			synUrlCombo.setItems(comboBoxString);
			synUrlCombo.select(0);
		}
	}

	public	TTSVoice	getSelectedVoice() {
		int		selectedIndex = ttsVoice.getSelectionIndex();
		// -1 means nothing is selected, and TTSVoice.DEFAULT is returned in that case.
		if (selectedIndex >= 0) {
			return (TTSVoice)ttsVoice.getData(String.valueOf(selectedIndex));
		}
		else
			return TTSVoice.DEFAULT;
	}
	
	private void testServerConnection() {
		String returnMsg = "";
		
		boolean bothConnection = true;
		//	First we test the reco server...
		MRCPRecognizer recognizer = new MRCPRecognizer(recUrlCombo.getText(), new Properties());
		if ( !recognizer.isValid() ) {
			returnMsg = MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecoConnectionFailed") + recognizer.getErrorMessage() + "\n";
			bothConnection = false;
		} else {
			String testResult = recognizer.testUrlPath();
			if (testResult == null)
				returnMsg = MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecoConnectionSuccess");
			else {
				returnMsg = MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.RecoConnectionFailed") + testResult + "\n";
				bothConnection = false;
			}
		}
		
		//	We then test the synthesis server...
		MRCPSynthesizer synthesizer = new MRCPSynthesizer(synUrlCombo.getText(), new Properties());
		if ( !synthesizer.isValid() ) {
			returnMsg = returnMsg + MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynthConnectionFailed") + synthesizer.getErrorMessage() + "\n";
			bothConnection = false;
		} else {
			String testResult = synthesizer.testUrlPath();
			if (testResult == null)
				returnMsg = returnMsg + MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynthConnectionSuccess");
			else {
				returnMsg = returnMsg + MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.SynthConnectionFailed") + testResult + "\n";
				bothConnection = false;
			}
		}
		
		if(bothConnection) {
			MessageDialog.openInformation (
					MRCPEnginesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
					MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TestConnectionButton"),
					returnMsg);
		} else {
			MessageDialog.openError (
					MRCPEnginesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
					MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.TestConnectionButton"),
					returnMsg);
		}
	}

	protected String getSynthesizerHostname() {
		String	hostname;
		String	synUrl = synUrlCombo.getText();
		
		// try minimal checks for a valid, non-null URL; return null if these fail...
		if ( synUrl.length() < 8 )
			return null;
		
		// indexOf returns -1 when "://" is absent, which makes this 2.
		int startingPosition = synUrl.indexOf("://") + 3;
		if (startingPosition ==2)
			return null;

		// get the hostname while chopping off the tail end of the thing
		int endingPosition = synUrl.indexOf("/", startingPosition);
		if (endingPosition == -1)
			hostname = synUrl.substring(startingPosition);
		else
			hostname = synUrl.substring(startingPosition, endingPosition);
		return hostname;
	}

	private boolean wvsJMXClient() {
		boolean wvsJMXPresent = true;
		WVSJMXClient testClient = WVSJMXClient.getClient(getSynthesizerHostname(), null);
		if (testClient == null)
			wvsJMXPresent = false;
		return wvsJMXPresent;
	}
	
	/**
	 * Moves items[0..emptyIndex-1] up by one place. The old items[emptyIndex] is lost, and
	 * items[0] keeps its old value until the caller overwrites it. Example: {a,b,c,d} with
	 * emptyIndex 2 becomes {a,a,b,d}.
	 */
	private void shiftComboIndex(String items[], int emptyIndex) {
		//Save previous item before history swap
		for(int x=emptyIndex; x>0; x--)
		{
			items[x] = items[x-1];
		}
	}

	/**
	 * Makes the same shift on preference keys. With emptyIndex 5, key 4 is copied to 5 and so on
	 * down to key 0 copied to 1, and key 0 is left for the caller to write.
	 */
	private void shiftHistoryDown(String recognizerURL_str, int emptyIndex) {
		//Save previous item before history swap
		Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
		for(int x=emptyIndex; x>0; x--)
		{
			preferences.setValue(recognizerURL_str + String.valueOf(x), preferences.getString(recognizerURL_str + String.valueOf(x-1)));
		}
	}

	private ArrayList createComboValues(String recHistory_str, int recHISTORY_SIZE, String recognizerURL_str) {
		//	Create an ArrayList of strings to be placed into the url combo box
		ArrayList comboValues = new ArrayList();
		Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
		
		int recCount = preferences.getInt(recHistory_str);
		if (recCount > recHISTORY_SIZE)
			recCount = recHISTORY_SIZE;
		
		for (int i=0; i<recCount; i++) {
			String recUrl = preferences.getString(recognizerURL_str + String.valueOf(i));
			String[] args = recUrl.split("~");
			// Only the URL field of each slot is shown in the combo, at the slot's own index.
			comboValues.add(i,args[0]);
		}
		return comboValues;
	}
	
	
	/**
	 * The parameters follow history fields 1 to 4, and the first is the locale string passed to
	 * setLocale.
	 */
	private void setRecValues(String central, boolean mulaw_alaw, boolean alaw, String encoding) {
		setLocale(central);
		mulawButton.setSelection(mulaw_alaw);
		alawButton.setSelection(alaw);
		recEncText.setText(encoding);
	}

	private void setSynValues(String central, boolean mulaw_alaw, boolean alaw, String encoding, int voiceSelectionIndex) {
		setLocale(central);
		mulawButton.setSelection(mulaw_alaw);
		alawButton.setSelection(alaw);
		synEncText.setText(encoding);
		ttsVoice.select(voiceSelectionIndex);
	}

	private void updateVoiceListFromServer() {
		//	When changing the selected language, the selected synthesis engine may change.  
		//	In order to correctly display the previously saved preference TTS Voice, 
		//	this code existst.  The synthesis voice history is examined to find if an entry
		//	exists for the currently selected synthesis engine... if it is
		//	found, then the saved voice selection index is grabbed and used to
		//	set the TTS Voice selection list...  if this value can't be found, then the 
		//	default voice (0) is selected...
		Preferences preferences = MRCPEnginesPlugin.getDefault().getPluginPreferences();
		String procurl = synUrlCombo.getText();
		boolean synUrlEntryFound = false;
		int synUrlSlot = -1;
		// All 6 slots are scanned whatever the counter says. An empty slot splits to a single
		// empty field and never matches a non-empty URL.
		for (int i=0; i<6; i++) {
			String value = preferences.getString("synthesizerURL" + String.valueOf(i));
			String[] args = value.split("~");
			if ( args[0].equals(procurl)) {
				synUrlEntryFound = true;
				synUrlSlot = i;
			}
		}

		try {
			//	If something was found, the preference value is used, other wise default is assumed
			if (synUrlEntryFound) {
				// get voice value and update selection 
				String value1 = preferences.getString("synthesizerURL" + String.valueOf(synUrlSlot));
				String[] args1 = value1.split("~");
				int ttsVoiceIndex = Integer.parseInt(args1[5]);
				ttsVoice.select(ttsVoiceIndex);
			}
		}
		catch (Exception exc) {
			// silent error; the saved voice index could not be read, so fall back to the default voice
			ttsVoice.select(0);
		}
	}
}
