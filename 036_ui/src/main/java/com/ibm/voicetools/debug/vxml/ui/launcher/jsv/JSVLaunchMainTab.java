/*
 * Provides the main tab of a JSV launch configuration dialog, with a URL field, an optional set of
 * speech input mode radio buttons with a script file field, and a checkbox to hide aggregator
 * source. initializeFrom copies stored attributes into the widgets, performApply writes the
 * widgets back, and isValid checks the URL and script and caches the result for canSave. The
 * speech input widgets exist only when the plugin option SHOW_TEXT_INPUT_MODE is "1", read once in
 * the constructor, so every method that touches them first tests fShowTextInputModeControls.
 * createControl must run before initializeFrom, performApply or isValid, because those methods use
 * the widgets it creates.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.VoiceXMLDebugImages;
import com.ibm.voicetools.debug.vxml.ui.launcher.LauncherMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class JSVLaunchMainTab extends AbstractLaunchConfigurationTab {
    /**
     * Result of the last isValid call, which canSave returns; it stays false until isValid has run
     * at least once.
     */
    protected boolean fValidConfiguration = false;
    /**
     * Suffixes a file: URL must end with, compared against the lower-cased URL, so
     * "file:/app/Main.JSP" matches ".jsp".
     */
    private String[] allowableExtensions = {".jsv",".jsp"};

    protected Label fProjLabel;
    protected Label fLocalFileLabel;
    protected Text fLocalFileText;
    protected Text fLocalProjText;
    protected Button fProjButton;
    protected Label fMainLabel;
    protected Text fURLFileText;

    /**
     * Checkbox whose state is saved as ATTR_HIDE_AGGREGATOR_SOURCE; it is hidden outside debug
     * mode but is still read in performApply.
     */
    protected Button fHideAggregatorSourceButton;

    // text input mode controls
    protected Button fSpeechInputAudioButton;;
    protected Button fSpeechInputTextButton;
    protected Button fSpeechInputScriptButton;
    protected Text fSpeechInputScript;
    protected Button fSpeechInputBrowseButton;

    /**
     * Empty String.
     */
    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * If true, then show the text input mode controls.
     */
    private boolean fShowTextInputModeControls = false;

    /**
     * Creates a main tab.
     */
    public JSVLaunchMainTab() 
    {
        // look for the override to show the text input mode
        String override = VXMLUIModelPlugin.getDefault().getOption("SHOW_TEXT_INPUT_MODE", "0");
        // Only the exact value "1" turns the speech input controls on; the default "0", any other
        // value or null keeps them off for the life of this tab.
        if(override != null && override.equals("1"))
        {
            fShowTextInputModeControls = true;
        }
    }

    /**
     * @see ILaunchConfigurationTab#createControl(Composite)
     */
    public void createControl(Composite parent) {
        WorkbenchHelp.setHelp(parent, "debug_main");
        Composite topLevel = new Composite(parent, SWT.NONE);
        // Registers topLevel as this tab's control, which the dialog shows and getShell relies on.
        setControl(topLevel);
        GridLayout gridLayout = new GridLayout();
        topLevel.setLayout(gridLayout);

        createVerticalSpacer(topLevel, 1);
        // URL Selection
        Label leftLabel = new Label(topLevel, SWT.NONE);
        leftLabel.setText(LauncherMessages.getString("VXMLMainTab.JSV_URL"));

        fURLFileText = new Text(topLevel, SWT.SINGLE | SWT.BORDER);
        fURLFileText.setToolTipText(
            LauncherMessages.getString("JSVMainTab.URLPathEditControl.tooltip"));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 15;
        fURLFileText.setLayoutData(gd);
        // Each edit refreshes the dialog, which re-runs isValid, so a file: URL is opened and
        // checked on every keystroke.
        fURLFileText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                updateLaunchConfigurationDialog();
            }
        });
        createVerticalSpacer(topLevel, 1);

        // The speech input widgets are created only here, so when the flag is false those fields
        // stay null and later code must not touch them.
        if (fShowTextInputModeControls) {
            // Text input mode
            Composite speechMode = new Composite(topLevel, SWT.NONE);
            GridLayout speechModeLayout = new GridLayout();
            speechModeLayout.numColumns = 1;
            speechModeLayout.marginHeight = 0;
            speechModeLayout.marginWidth = 0;
            speechMode.setLayout(speechModeLayout);
            speechMode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // Radio button for audio input mode
            fSpeechInputAudioButton =
                createRadioButton(
                    speechMode,
                    LauncherMessages.getString("VXMLMainTab.Speech_Input_Audio"));
            fSpeechInputAudioButton.setToolTipText(
                LauncherMessages.getString("VXMLMainTab.Speech_Input_Audio.tooltip"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
            fSpeechInputAudioButton.setLayoutData(gd);
            fSpeechInputAudioButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    handleSpeechInputAudioSelected();
                }
            });

            // Radio button for text input mode
            fSpeechInputTextButton =
                createRadioButton(
                    speechMode,
                    LauncherMessages.getString("VXMLMainTab.Speech_Input_Text"));
            fSpeechInputTextButton.setToolTipText(
                LauncherMessages.getString("VXMLMainTab.Speech_Input_Text.tooltip"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
            fSpeechInputTextButton.setLayoutData(gd);
            fSpeechInputTextButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    handleSpeechInputTextSelected();
                }
            });

            // Radio button for script input mode
            fSpeechInputScriptButton =
                createRadioButton(
                    speechMode,
                    LauncherMessages.getString("VXMLMainTab.Speech_Input_File"));
            fSpeechInputScriptButton.setToolTipText(
                LauncherMessages.getString("VXMLMainTab.Speech_Input_File.tooltip"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
            fSpeechInputScriptButton.setLayoutData(gd);
            fSpeechInputScriptButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    handleSpeechInputScriptSelected();
                }
            });

            // Composite for script input mode text field and browse button
            Composite scriptLineComposite = new Composite(speechMode, SWT.NONE);
            GridLayout scriptLineLayout = new GridLayout();
            // Two columns place the script path field and its browse button on the same row.
            scriptLineLayout.numColumns = 2;
            scriptLineLayout.marginHeight = 0;
            scriptLineLayout.marginWidth = 0;
            scriptLineComposite.setLayout(scriptLineLayout);
            scriptLineComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // Text field for script input mode
            fSpeechInputScript = new Text(scriptLineComposite, SWT.SINGLE | SWT.BORDER);
            fSpeechInputScript.setToolTipText(
                LauncherMessages.getString("VXMLMainTab.SpeechInputFileEditControl.tooltip"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalIndent = 15;
            fSpeechInputScript.setLayoutData(gd);
            fSpeechInputScript.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent evt) {
                    updateLaunchConfigurationDialog();
                }
            });

            // Browse button for script input mode
            fSpeechInputBrowseButton = createPushButton(
                scriptLineComposite,
                LauncherMessages.getString("VXMLMainTab.BrowseSpeechInputFile"),
                null);
            fSpeechInputBrowseButton.setToolTipText(
                LauncherMessages.getString("VXMLMainTab.SpeechInputFileBrowseButton.tooltip"));
            fSpeechInputBrowseButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    chooseSpeechInputFile();
                }
            });
            createVerticalSpacer(scriptLineComposite, 1);
        }

        // Hide Aggregator source option
        Composite hideAggregatorSourceComposite = new Composite(topLevel, SWT.NONE);
        GridLayout hideAggregatorSourceLayout = new GridLayout();
        hideAggregatorSourceLayout.numColumns = 1;
        hideAggregatorSourceLayout.marginHeight = 0;
        hideAggregatorSourceLayout.marginWidth = 0;
        hideAggregatorSourceComposite.setLayout(hideAggregatorSourceLayout);
        hideAggregatorSourceComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fHideAggregatorSourceButton = new Button(hideAggregatorSourceComposite, SWT.CHECK);
        fHideAggregatorSourceButton.setText(
            LauncherMessages.getString("JSVMainTab.HideAggregatorSource"));
        fHideAggregatorSourceButton.setToolTipText(
            LauncherMessages.getString("JSVMainTab.HideAggregatorSource.tooltip"));
        // Starts checked to match the default in setDefaults; initializeFrom then replaces it with
        // the stored value.
        fHideAggregatorSourceButton.setSelection(true);
        fHideAggregatorSourceButton.setEnabled(true);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 15;
        fHideAggregatorSourceButton.setLayoutData(gd);
        fHideAggregatorSourceButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                updateLaunchConfigurationDialog();
            }
        });

        // hide the option when not debugging
        if (!isDebugMode()) {
            // Only hides the checkbox; performApply still saves its selection, so the stored value
            // is kept when launching in run mode.
            fHideAggregatorSourceButton.setVisible(false);
        }
    }

    /**
     * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy config) {
        // MODE_SPEECH_INPUT is not written here, so initializeFrom falls back to 0 (audio) for a
        // new configuration.
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_AUDIO", true);
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", false);
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true);
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR",
            LauncherMessages.getString("tempWorkspaceBaseDirectory"));
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", EMPTY_STRING);
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", true);
    }

    /**
     * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
     * 
     * Populates the Launch Configuration display from the given ILauchConfiguration
     */
    public void initializeFrom(ILaunchConfiguration config) {
        // These defaults match setDefaults and are what the finally block shows for any attribute
        // not read before an exception.
        boolean useLocal = false;
        String vxmlSource = EMPTY_STRING;
        boolean deleteTemp = true;
        boolean breakOnNew = true;
        boolean hideAggregatorSource = true;

        // text input mode settings: 0 = audio, 1 = text, 2 = script file
        int startSpeechInputMode = 0;
        String startSpeechInputScript = EMPTY_STRING;

        try {
            useLocal = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", false);
            vxmlSource = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", EMPTY_STRING);
            deleteTemp =
                config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
            breakOnNew = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true);
            hideAggregatorSource =
                config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", true);

            // The speech attributes are read only when their widgets exist, so the finally block
            // below has controls to put them in.
            if (fShowTextInputModeControls) {
                startSpeechInputMode =
                    config.getAttribute(
                        "com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT",
                        0);
                startSpeechInputScript =
                    config.getAttribute(
                        "com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE",
                        EMPTY_STRING);
            }

        } catch (CoreException e) {
            // The return does not skip the finally block, so the widgets still get the values read
            // before the failure plus the defaults for the rest.
            setErrorMessage(LauncherMessages.getString("VXMLMainTab.Exception_reading_configuration"));
            return;
        } finally {
            // we are going to just use the URL
            fURLFileText.setText(vxmlSource);

            fHideAggregatorSourceButton.setSelection(hideAggregatorSource);

            // speech input mode controls
            if (fShowTextInputModeControls) {
                // Mode 0, 1 or 2 selects exactly one button; any other stored number leaves all
                // three cleared.
                fSpeechInputAudioButton.setSelection(startSpeechInputMode == 0);
                fSpeechInputTextButton.setSelection(startSpeechInputMode == 1);
                fSpeechInputScriptButton.setSelection(startSpeechInputMode == 2);
                fSpeechInputScript.setText(startSpeechInputScript);
                // setSelection does not fire selection events, so the handler is called directly
                // to enable the script field and browse button only in mode 2, e.g. mode 1 leaves
                // them disabled.
                handleSpeechInputScriptSelected();	// enable or disable the controls as appropriate
            }

        }
    }

    /**
     * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
     * 
     * This method is called to commit changes to the populated ILaunchConfigurationWorkingCopy.
     * The fields are pulled off the form and put as attributes in the working copy.
     */
    public void performApply(ILaunchConfigurationWorkingCopy config) {
        // Local mode, break on new file, the temp workspace directory and delete on terminate are
        // written as fixed values, overwriting anything stored before.
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", false);
        // The text is saved untrimmed even though isValidConfiguration checks the trimmed form.
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", fURLFileText.getText());
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true);
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR",
            LauncherMessages.getString("tempWorkspaceBaseDirectory"));
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE",
            fHideAggregatorSourceButton.getSelection());

        // set the speech input mode attributes based upon what is set. Do not mix with other
        // values.
        if (fShowTextInputModeControls) {
            int startSpeechInputMode;
            // Audio takes precedence over text, and script is the fallback, so if no button is
            // selected (a stored mode outside 0 to 2) mode 2 is saved.
            if (fSpeechInputAudioButton.getSelection()) {
                startSpeechInputMode = 0;
            } else if (fSpeechInputTextButton.getSelection()) {
                startSpeechInputMode = 1;
            } else {
                startSpeechInputMode = 2;
            }

            config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", startSpeechInputMode);
            config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE",fSpeechInputScript.getText());
        } else {
            // Make sure the audio mode will be used
            config.setAttribute(
                "com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT",
                0);
        }
    }

    /**
     * @see ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return LauncherMessages.getString("VXMLMainTab.TabName");
    }

    /**
     * @see ILaunchConfigurationTab#getImage()
     */
    public Image getImage() {
        return VoiceXMLDebugImages.getImage("com.ibm.voicetools.debug.vxml.ui.jsv_obj.gif");
    }

    /**
     * @see ILaunchConfigurationTab#dispose()
     */
    public void dispose() {
        super.dispose();
    }

    /**
     * Determines whether this launch configuration is valid. The result is also remembered
     * for the canSave() method.
     */
    public boolean isValid(ILaunchConfiguration config) {
        // Caches the result because canSave takes no configuration and can only return what the
        // last check found.
        fValidConfiguration = isValidConfiguration(config); // needed by the canSave method...
        return fValidConfiguration;
    }

    public boolean isValidConfiguration(ILaunchConfiguration config) {
        // Clears the messages from the previous check so an error that has been corrected stops
        // showing.
        setErrorMessage(null);
        setMessage(null);

        // Leading and trailing spaces are ignored for validation, so "  " counts as empty and gets
        // the invalid URL message.
        String url = fURLFileText.getText().trim();
        if (url.length() == 0) {
            setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL"));
            return false;
        } // the URL must be valid, too
        else {
            String urlError = isValidURL(url);
            if (urlError != null) {
                setErrorMessage(urlError);
                return false;
            }
        }

        // The script check reads fSpeechInputScriptButton, which exists only when the controls
        // were created.
        if (fShowTextInputModeControls) {
            // if a speech input script is selected, then make sure it is valid
            String speechError = isValidSpeechScript(fSpeechInputScript.getText());
            if (speechError != null) {
                setErrorMessage(speechError);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false until isValid has run, and afterwards mirrors the latest validation without
     * checking again.
     */
    public boolean canSave() {
        return fValidConfiguration;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Private and Protected methods
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Return null if the url is valid, or an error message otherwise. A file url must
     * have an allowed extension and be readable.
     */
    protected String isValidURL(String sUrl) {
        try {
            // Constructing the URL rejects text without a known protocol, e.g. "main.jsv" throws
            // MalformedURLException and gets the invalid URL message.
            URL myURL = new URL(sUrl);
            if (sUrl.startsWith("file:") == false) {
                return null;
            }
            boolean isValid = false;

            for(int i=0;i<allowableExtensions.length;i++)
            {
                // The URL is lower-cased on each pass, so "file:/x/App.JSV" matches ".jsv", while
                // "file:/x/app.vxml" matches neither suffix and gets the invalid filename message.
                if(sUrl.toLowerCase().endsWith(allowableExtensions[i]))
                {
                    isValid = true;
                    break;
                }
            }
            
            if(isValid == false)
            {
                return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename");
            }
            
            // Opening the stream checks that the file is readable; a missing file throws an
            // IOException and becomes the invalid URL message, and an opened stream is closed at
            // once.
            InputStream in = myURL.openStream();
            if (in != null) {
                in.close();
                return null;
            }
            return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
        } catch (MalformedURLException except) {
            return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
        } catch (IOException e) {
            return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
        }
    }

    /**
     * Return null if valid, or an error message otherwise. If the speech input script
     * is turned on, then make sure the file exists.
     */
    protected String isValidSpeechScript(String script) {
        String result = null;
        try {
            // The path is checked only in script mode; in audio or text mode any text, even empty,
            // passes.
            if (fSpeechInputScriptButton.getSelection()) {
                // A relative path is resolved against the process working directory, and an empty
                // path does not exist, so a blank script field in script mode fails.
                File f = new File(script);
                if (!f.exists()) {
                    result = LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
                }
            }
        } catch (Exception e) {
            // Any runtime failure while checking the file, such as a SecurityException from
            // exists, is reported as an invalid script instead of reaching the dialog.
            result = LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
        }

        return result;
    }

    /*
     * Return true if in debug mode
     */
    protected boolean isDebugMode() {
        // Compares the dialog's current mode with the debug mode constant, so the answer depends
        // on whether the dialog was opened for run or debug.
        return (getLaunchConfigurationDialog().getMode().equals(ILaunchManager.DEBUG_MODE));
    }

    protected void chooseSpeechInputFile() {
        // getShell parents the dialog to this tab's window; open returns null on cancel, which
        // leaves the field unchanged.
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setText(LauncherMessages.getString("Open_10"));
        String fileName = dialog.open();
        if (fileName != null) {
            fSpeechInputScript.setText(fileName);
        }
    }

    /**
     * respond by setting feature enablement for the speech input mode
     */
    protected void handleSpeechInputAudioSelected() {
        // The audio and text handlers do the same thing: with no script in use, the path field and
        // browse button are disabled.
        fSpeechInputScript.setEnabled(false);
        fSpeechInputBrowseButton.setEnabled(false);
        updateLaunchConfigurationDialog();
    }

    /**
     * respond by setting feature enablement for the speech input mode
     */
    protected void handleSpeechInputTextSelected() {
        fSpeechInputScript.setEnabled(false);
        fSpeechInputBrowseButton.setEnabled(false);
        updateLaunchConfigurationDialog();
    }

    /**
     * respond by setting feature enablement for the speech input mode
     */
    protected void handleSpeechInputScriptSelected() {
        // Enablement follows the script button's current state, which lets initializeFrom call
        // this after setting the buttons from a stored mode.
        if (fSpeechInputScriptButton.getSelection()) {
            fSpeechInputScript.setEnabled(true);
            fSpeechInputBrowseButton.setEnabled(true);
        } else {
            fSpeechInputScript.setEnabled(false);
            fSpeechInputBrowseButton.setEnabled(false);
        }
        // Refreshing the dialog re-runs isValid, since the script path check depends on which mode
        // is selected.
        updateLaunchConfigurationDialog();
    }
}
