/*
 * Builds the main tab of a VoiceXML launch configuration dialog. It offers a choice between a
 * local file path and a remote URL, an optional group of speech input mode controls and a
 * break-on-new-file checkbox. setDefaults seeds a new configuration, initializeFrom copies
 * attributes into the widgets, and performApply copies the widgets back into attributes.
 * Validation runs in two places: canSave checks the live widget text and shows an error message,
 * while isValid checks the saved attributes without reporting anything. Both rely on the shared
 * extension list, isValidURL and isValidSpeechScript. The speech widgets are created only when a
 * plugin option is set at construction, so code that touches them either checks
 * fShowTextInputModeControls or is a listener that exists only when it is set.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.VoiceXMLDebugImages;
import com.ibm.voicetools.ide.utilities.ToolsURIProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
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
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.help.WorkbenchHelp;

public class VoiceXMLLaunchMainTab extends AbstractLaunchConfigurationTab
{
	/**
	 * Extensions accepted for a local source and for file: URLs; the source is lowercased before
	 * comparison, so "Main.VXML" matches ".vxml" while "main.xml" matches neither entry.
	 */
	private String allowableExtensions[] = {".vxm", ".vxml"};

	protected Label fProjLabel;
	protected Label fLocalFileLabel;
	protected Text fLocalFileText;
	protected Text fLocalProjText;
	protected Button fProjButton;

	protected Label fMainLabel;
	protected Text fRemoteFileText;

	protected Button fProjBrowseButton;
	protected Button fFileBrowseButton;
	protected Button fLocalFileButton;
	protected Button fRemoteFileButton;
	protected Button fBreakOnNewFileButton;


	protected Button fSpeechInputAudioButton;
	protected Button fSpeechInputTextButton;
	protected Text fSpeechInputScript;
	protected Button fSpeechInputScriptButton;
	protected Button fSpeechInputBrowseButton;



	/**
	 * Fixed once in the constructor; when false the speech widget fields are never created and
	 * stay null, so any code reading them must check this flag first.
	 */
	private boolean fShowTextInputModeControls= false;

    protected static final String EMPTY_STRING= ""; //$NON-NLS-1$
		
	/**
	 * Constructs a new tab; the text input mode controls are shown only when the plugin option enables them
	 */
	public VoiceXMLLaunchMainTab()
	{
		super();
		// The option defaults to "0"; only the exact value "1" turns the speech controls on, and
		// any other value, including null, leaves them off.
		String flag = VXMLUIModelPlugin.getDefault().getOption("SHOW_TEXT_INPUT_MODE","0");
		if(flag!= null && flag.equals("1"))
			fShowTextInputModeControls = true; 
	}

	/**
	 * Lays out a single-column grid from top to bottom: local radio, local path row, remote radio
	 * and URL field, the optional speech group, then the checkbox; every text edit and button
	 * change calls updateLaunchConfigurationDialog so the dialog re-runs canSave and refreshes its
	 * buttons.
	 */
	public void createControl(Composite parent)
	{
		WorkbenchHelp.setHelp(parent, "debug_main");
		Composite comp= new Composite(parent, SWT.NONE);
		setControl(comp);
		comp.setLayout(new GridLayout());
		
		this.createVerticalSpacer(comp, 1);

		// Create local file button
		fLocalFileButton = createRadioButton(comp, LauncherMessages.getString("VXMLMainTab.LocalFile"));
		fLocalFileButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.LocalFileRadioButton.tooltip"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		fLocalFileButton.setLayoutData(gd);

		// Listener to handle selection changes
		fLocalFileButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent evt)
				{
					handleLocalFileSelected();
				}
				});

		// Edit control for local file path
		Composite projComp= new Composite(comp, SWT.NONE);
		// Two columns put the path field and its browse button on one row, and zero margins keep
		// that row aligned with the radio buttons above it.
		GridLayout projLayout= new GridLayout(2, false);
		projLayout.marginHeight = 0;
		projLayout.marginWidth = 0;
		projComp.setLayout(projLayout);
		projComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fLocalFileText= new Text(projComp, SWT.SINGLE | SWT.BORDER);
		fLocalFileText.setToolTipText(LauncherMessages.getString("VXMLMainTab.LocalFileEditControl.tooltip"));
		GridData data= new GridData(GridData.FILL_HORIZONTAL);
		// The 15-pixel indent places the field visually under the radio button it belongs to.
		data.horizontalIndent = 15;
		fLocalFileText.setLayoutData(data);
		fLocalFileText.addModifyListener(
			new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					updateLaunchConfigurationDialog();
				}
			});

		// Button to browse for local file path
		fFileBrowseButton= createPushButton(projComp, LauncherMessages.getString("VXMLMainTab.BrowseLocal"), null); //$NON-NLS-1$
		fFileBrowseButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.LocalFileBrowseButton.tooltip"));
		fFileBrowseButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent evt)
				{
					chooseVoiceXMLResource();
				}
			});
			
			this.createVerticalSpacer(comp, 1);

		// Create remote file button
		fRemoteFileButton= createRadioButton(comp, LauncherMessages.getString("VXMLMainTab.RemoteFile")); //$NON-NLS-1$
		fRemoteFileButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.RemoteFileRadioButton.tooltip"));
		fRemoteFileButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent evt)
				{
					handleRemoteFileSelected();
				}
			});

		// Edit control for remote resource
		fRemoteFileText= new Text(comp, SWT.SINGLE | SWT.BORDER);
		fRemoteFileText.setToolTipText(LauncherMessages.getString("VXMLMainTab.RemoteFileEditControl.tooltip"));
		data= new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 15;
		fRemoteFileText.setLayoutData(data);
		fRemoteFileText.addModifyListener(
			new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					updateLaunchConfigurationDialog();
				}
			});

		this.createVerticalSpacer(comp, 1);
	
		// The three speech radios share one composite, so SWT treats them as a single mutually
		// exclusive group, separate from the local and remote radios in the outer composite.
		if(fShowTextInputModeControls){

			Composite speechModeComp= new Composite(comp, SWT.NONE);
			GridLayout speechModeLayout= new GridLayout(1, false);
			speechModeLayout.marginHeight = 0;
			speechModeLayout.marginWidth = 0;
			speechModeComp.setLayout(speechModeLayout);
			speechModeComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			fSpeechInputAudioButton = createRadioButton(speechModeComp, LauncherMessages.getString("VXMLMainTab.Speech_Input_Audio")); 
			fSpeechInputAudioButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.Speech_Input_Audio.tooltip"));
			GridData gridDataSpeechInputAudio = new GridData(GridData.FILL_HORIZONTAL);
			fSpeechInputAudioButton.setLayoutData(gridDataSpeechInputAudio);
	
			// Listener to handle selection changes
			fSpeechInputAudioButton.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent evt)
					{
						handleSpeechInputAudioSelected();
					}
					});
			
			fSpeechInputTextButton = createRadioButton(speechModeComp, LauncherMessages.getString("VXMLMainTab.Speech_Input_Text")); 
			fSpeechInputTextButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.Speech_Input_Text.tooltip"));
			GridData gridDataSpeechInputText = new GridData(GridData.FILL_HORIZONTAL);
			fSpeechInputTextButton.setLayoutData(gridDataSpeechInputText);
	
			// Listener to handle selection changes
			fSpeechInputTextButton.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent evt)
					{
						handleSpeechInputTextSelected();
					}
					});
	
			
			fSpeechInputScriptButton = createRadioButton(speechModeComp, LauncherMessages.getString("VXMLMainTab.Speech_Input_File")); 
			fSpeechInputScriptButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.Speech_Input_File.tooltip"));
			GridData gridDataSpeechInputScript = new GridData(GridData.FILL_HORIZONTAL);
			fSpeechInputScriptButton.setLayoutData(gridDataSpeechInputScript);
	
			// Listener to handle selection changes
			fSpeechInputScriptButton.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent evt)
					{
						handleSpeechInputScriptSelected();
					}
					});

			
			// Edit control for the speech input script
			Composite scriptComp= new Composite(speechModeComp, SWT.NONE);
			GridLayout scriptLayout= new GridLayout(2, false);
			scriptLayout.marginHeight = 0;
			scriptLayout.marginWidth = 0;
			scriptComp.setLayout(scriptLayout);
			scriptComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	


			fSpeechInputScript= new Text(scriptComp, SWT.SINGLE | SWT.BORDER);
			fSpeechInputScript.setToolTipText(LauncherMessages.getString("VXMLMainTab.SpeechInputFileEditControl.tooltip"));
			data= new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalIndent = 15;
			fSpeechInputScript.setLayoutData(data);
			fSpeechInputScript.addModifyListener(
				new ModifyListener()
				{
					public void modifyText(ModifyEvent e)
				{
						updateLaunchConfigurationDialog();
					}
				});

			// Button to browse for the speech input file
			fSpeechInputBrowseButton= createPushButton(scriptComp, LauncherMessages.getString("VXMLMainTab.BrowseSpeechInputFile"), null); //$NON-NLS-1$
			fSpeechInputBrowseButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.SpeechInputFileBrowseButton.tooltip"));
			fSpeechInputBrowseButton.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent evt)
					{
						chooseSpeechInputFile();
					}
				});

			this.createVerticalSpacer(scriptComp, 1);
		}

		Composite bpComp= new Composite(comp, SWT.NONE);
		GridLayout bpLayout= new GridLayout(1, false);
		bpLayout.marginHeight = 0;
		bpLayout.marginWidth = 0;
		bpComp.setLayout(bpLayout);
		bpComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Break-on-new-file button
		fBreakOnNewFileButton= new Button(bpComp, SWT.CHECK);
		fBreakOnNewFileButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.BreakOnNewFileButton.tooltip"));
		fBreakOnNewFileButton.setText(LauncherMessages.getString("VXMLMainTab.BreakOnNewFile"));
		fBreakOnNewFileButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent evt)
				{
					updateLaunchConfigurationDialog();
				}
			});

		// The checkbox is hidden rather than left out in non-debug modes, so initializeFrom and
		// performApply can still read and write it in every mode.
		if(!isDebugMode()){
			fBreakOnNewFileButton.setVisible(false);
		}

	}

	/**
	 * A freshly defaulted configuration has an empty source, so it fails both isValid and canSave
	 * until the user enters a path or URL.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config)
	{
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", true);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR", LauncherMessages.getString("tempWorkspaceBaseDirectory"));

		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", EMPTY_STRING);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", false);
		
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE", EMPTY_STRING);
	}

	/**
	 * Reads attributes into locals that carry the same defaults as setDefaults, then pushes them
	 * into the widgets inside finally; because finally also runs after the catch returns, a read
	 * failure still fills the widgets, using values read before the failure and defaults for the
	 * rest.
	 */
	public void initializeFrom(ILaunchConfiguration config)
	{
		boolean breakOnNewFile = true;

		boolean bLocal = true;

		String source = EMPTY_STRING;
		int inputMode = 0;
		String speechInputFile = EMPTY_STRING;

		try
		{
			breakOnNewFile = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true);
			bLocal = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", true);
			config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
			source = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", EMPTY_STRING);
			inputMode = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);
			speechInputFile = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE", EMPTY_STRING);
		}
		catch (CoreException ce)
		{
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Exception_reading_configuration"));
			return;
		}
		finally
		{
			//Reading Local File as test of something being set or not.
			if (bLocal)
			{
				// Both radios are set explicitly because a programmatic setSelection on one SWT
				// radio does not clear its sibling.
				fLocalFileButton.setSelection(true);
				fRemoteFileButton.setSelection(false);
				fLocalFileText.setText(source);
				// Brings the enabled state of the path field, browse button and checkbox into line
				// with the chosen mode.
				handleLocalFileSelected();
			}
			else
			{
				fRemoteFileButton.setSelection(true);
				fLocalFileButton.setSelection(false);
				fRemoteFileText.setText(source);
				handleRemoteFileSelected();
			}
			if(fShowTextInputModeControls){
				// Mode 0 is audio, 1 is text and 2 is script; a stored value outside 0 to 2 leaves
				// all three radios unselected, and the following call then disables the script
				// field because the script radio is not selected.
				fSpeechInputAudioButton.setSelection(inputMode== 0);
				fSpeechInputTextButton.setSelection(inputMode== 1);
				fSpeechInputScriptButton.setSelection(inputMode== 2);
				fSpeechInputScript.setText(speechInputFile);
				handleSpeechInputScriptSelected();
			}
			
			// Applied last, after handleRemoteFileSelected has forced the checkbox on; in remote
			// mode the stored value therefore wins, while the checkbox stays disabled.
			fBreakOnNewFileButton.setSelection(breakOnNewFile);
		}
	}

	/**
	 * Only the field matching the selected mode is written to VXML_SOURCE, so text typed in the
	 * other field is not kept, and initializeFrom later restores the source only into the field of
	 * the saved mode.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
    	int speechInputMode=0;
		boolean local = fLocalFileButton.getSelection();

		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", local);
		if (local)
		{
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", fLocalFileText.getText());
		}
		else
		{
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", fRemoteFileText.getText());
		}

		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", fBreakOnNewFileButton.getSelection());

		// The temp workspace directory and delete flag are rewritten on every apply from fixed
		// values, not from any widget on this tab.
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR", LauncherMessages.getString("tempWorkspaceBaseDirectory"));
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
		
		if (fShowTextInputModeControls){
			// Mode is taken from the radios in order; when neither audio nor text is selected,
			// including when no radio is selected, the result is 2.
			if(fSpeechInputAudioButton.getSelection())
				speechInputMode = 0;
			else if(fSpeechInputTextButton.getSelection())
				speechInputMode = 1;
			else
				speechInputMode = 2;
			
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", speechInputMode);
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE", fSpeechInputScript.getText());
		
		} else {
			// Without the speech controls the mode is forced to audio, and the speech input file
			// attribute is left as it was.
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);
		}
	}

	public String getName()
	{
		return LauncherMessages.getString("VXMLMainTab.TabName");
	}

	public Image getImage()
	{
		return VoiceXMLDebugImages.getImage("com.ibm.voicetools.debug.vxml.ui.vxml_obj.gif");
	}

	/**
	 * Open a file selection dialog that allows user to specify voicexml resource
	 */

	protected void chooseVoiceXMLResource()
	{
		// Plain OS file dialog with no filter; the chosen path goes into the field unchanged, and
		// its extension and existence are checked later by canSave.
		FileDialog dialog= new FileDialog(getShell(), SWT.OPEN);

		dialog.setText(LauncherMessages.getString("Open_10")); //$NON-NLS-1$
		String text= dialog.open();
		if (text != null)
		{
			fLocalFileText.setText(text);
		}
	}

	protected void chooseSpeechInputFile()
	{
		FileDialog dialog= new FileDialog(getShell(), SWT.OPEN);

		dialog.setText(LauncherMessages.getString("Open_10")); //$NON-NLS-1$
		String text= dialog.open();
		if (text != null)
		{
			// Unlike the VoiceXML path, the speech file name goes through
			// ToolsURIProcessor.encodeURIFromFilename before it is stored, and isValidSpeechScript
			// later parses the field as a URL.
			String filename = ToolsURIProcessor.encodeURIFromFilename(text);
			fSpeechInputScript.setText(filename);
		}
	}

	/**
	 * Show the local file selection control
	 */
	protected void handleLocalFileSelected()
	{
		// Runs only while the radio is enabled; the checkbox is re-enabled but keeps its current
		// check state, including the check forced by an earlier remote selection.
		if (fLocalFileButton.getEnabled())
		{
			fLocalFileText.setEnabled(true);
			fFileBrowseButton.setEnabled(true);
			fRemoteFileText.setEnabled(false);
			fBreakOnNewFileButton.setEnabled(true);
			updateLaunchConfigurationDialog();
		}
	}

	/**
	 * Show the remote URI selection control
	 */
	protected void handleRemoteFileSelected()
	{
		if (fRemoteFileButton.getEnabled())
		{
			fLocalFileText.setEnabled(false);
			fFileBrowseButton.setEnabled(false);
			fRemoteFileText.setEnabled(true);
			// From the UI, a remote source always breaks on a new file: the checkbox is checked
			// and then locked.
			fBreakOnNewFileButton.setSelection(true);
			fBreakOnNewFileButton.setEnabled(false);
			updateLaunchConfigurationDialog();
		}
	}
	/**
	 * Audio and text modes both disable the script field and its browse button; only script mode
	 * enables them.
	 */
	protected void handleSpeechInputAudioSelected()
	{
		fSpeechInputScript.setEnabled(false);
		fSpeechInputBrowseButton.setEnabled(false);
		updateLaunchConfigurationDialog();
	}

	protected void handleSpeechInputTextSelected()
	{

		fSpeechInputScript.setEnabled(false);
		fSpeechInputBrowseButton.setEnabled(false);
		updateLaunchConfigurationDialog();
	}

	/**
	 * Reads the radio's actual state instead of assuming it is selected, so the same method serves
	 * initializeFrom after it sets the selections and also handles the event SWT sends to the
	 * radio being deselected.
	 */
	protected void handleSpeechInputScriptSelected()
	{
		if (fSpeechInputScriptButton.getSelection()){
			fSpeechInputScript.setEnabled(true);
			fSpeechInputBrowseButton.setEnabled(true);
		}
		else{
			fSpeechInputScript.setEnabled(false);
			fSpeechInputBrowseButton.setEnabled(false);
		}
		updateLaunchConfigurationDialog();
	}

	/**
	 * @see ILaunchConfigurationTab#dispose()
	 */
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Valid if the VoiceXML source is a local .vxm or .vxml file that exists, or a valid remote URL,
	 * and, when the text input mode controls are shown, the speech script is valid.
	 */
	public boolean isValid(ILaunchConfiguration config)
	{

	    // Checks the saved configuration, not the widgets, except for the speech script, which is
	    // read from its text field. No messages are reported here; the dialog shows those canSave
	    // set.
	    boolean bLocal = true;
		String source = EMPTY_STRING;


		try
		{

			// The source is read after the mode, so a CoreException from either read leaves source
			// empty and the method returns false further down.
			bLocal = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", true);
			source = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", EMPTY_STRING);

			config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);
		}
		catch (CoreException ce)
		{
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Exception_reading_configuration"));
		}

		// The saved source is not trimmed here, while canSave trims the field text before checking
		// it.
		if (source.length() > 0)
		{
			if (bLocal)
			{
				boolean bCorrect=false;
				for (int i=0; i<allowableExtensions.length; i++)
				{
					if ( (source.toLowerCase()).endsWith(allowableExtensions[i]))
					{
						bCorrect=true;
						break;
					}
				}
				if (!bCorrect)
				{
					return false;
				}
				else
				{
					// java.io.File resolves a relative path against the JVM working directory, not
					// the workspace.
					File voicexmlFile = new File(source);
					if (!voicexmlFile.exists())
					{
						return false;
					}
				}
			}
			else
			{
				String errorString = isValidURL(source);
				if (errorString != null)
				{
					return false;
				}
			}
			
			// The speech script check reads the live text field rather than the saved attribute
			// and runs only after the source has passed its own check.
			if(fShowTextInputModeControls){
				String speechScriptErrorString = isValidSpeechScript(fSpeechInputScript.getText());
				if (speechScriptErrorString != null)
				{
					return false;
				}
				
			}

		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Clears earlier messages first so that a message left by a previous check does not stay on
	 * screen, then reports only the first failure, checking in order: empty source, extension,
	 * file existence or URL, then speech script.
	 */
	public boolean canSave()
	{
		setErrorMessage(null);
		setMessage(null);

		boolean bLocal = fLocalFileButton.getSelection();
		String source;
		if (bLocal)
		{
			// Trimmed text is checked, while performApply stores the untrimmed text.
			source = fLocalFileText.getText().trim();
		}
		else {
			source = fRemoteFileText.getText().trim();
		}

		if (source.length() > 0)
		{
			if (bLocal)
			{
				boolean bCorrect=false;
				for (int i=0; i<allowableExtensions.length; i++)
				{
					if ( (source.toLowerCase()).endsWith(allowableExtensions[i]))
					{
						bCorrect=true;
						break;
					}
				}
				if (!bCorrect)
				{
					setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename"));
					return false;
				}
				else
				{
					File voicexmlFile = new File(source);
					if (!voicexmlFile.exists())
					{
						setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename"));
						return false;
					}
				}
			}
			else
			{
				String errorString = isValidURL(source);
				if (errorString != null)
				{
					setErrorMessage(errorString);
					return false;
				}
			}
			
			
			
			
			if(fShowTextInputModeControls){
				String speechScriptErrorString = isValidSpeechScript(fSpeechInputScript.getText());
				if (speechScriptErrorString != null)
				{
					setErrorMessage(speechScriptErrorString);
					return false;
				}
				
			}

		}
		else
		{
			// An empty source gets the same filename message even when remote mode is selected.
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename"));
			return false;
		}

		return true;
	}


	/**
	 * Returns ERROR as soon as any selected element is not an IFile, and OK otherwise, which
	 * includes an empty selection.
	 */
	protected class SelectionValidator implements ISelectionStatusValidator
	{
		public IStatus validate(Object[] selection)
		{
			// Ensure only IFiles are selected
			for (int i=0; i<selection.length; i++)
			{
				if (!(selection[i] instanceof IFile))
				{
					return new Status(IStatus.ERROR, VXMLUIModelPlugin.getUniqueIdentifier(), IStatus.ERROR, LauncherMessages.getString("Invalid_selection_15"), null);
				}
			}
			return new Status(IStatus.OK, VXMLUIModelPlugin.getUniqueIdentifier(), IStatus.OK, LauncherMessages.getString("Click_OK_to_continue._16"), null);
		}
	}

	/**
	 * Returns null when valid, or the message to show; any string that java.net.URL accepts, such
	 * as an http URL, passes without network access, and only file: URLs get the extension check
	 * and are opened to prove they can be read, so "file:/tmp/a.txt" fails the extension check and
	 * a missing "file:/tmp/a.vxml" fails through the IOException from openStream.
	 */
	protected String isValidURL(String voicexmlURL)
	{
		URL url = null;
		try
		{
			url = new URL(voicexmlURL);
			if (voicexmlURL.startsWith("file:"))
			{
				// if is a file, let's make sure it is a voicexml file
				boolean bCorrect=false;
				for (int i=0; i<allowableExtensions.length; i++)
				{
					if ( (voicexmlURL.toLowerCase()).endsWith(allowableExtensions[i]))
					{
						bCorrect=true;
						break;
					}
				}
				if (!bCorrect)
					{
					return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename");
				}
				// The stream is opened only to prove that the file can be read and is closed at
				// once.
				InputStream inStream = url.openStream();
				if (inStream != null)
				{
					inStream.close();
				}
				else
				{
					return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
				}
			}
		}
		catch (MalformedURLException e)
		{
			return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
		}
		catch (IOException e)
		{
			return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
		}
		return null;
	}


	
	/**
	 * Returns null when the script radio is not selected, whatever the text; otherwise the text
	 * must parse as a URL, so an empty field gives the script message through
	 * MalformedURLException, and file: URLs must also open.
	 */
	protected String isValidSpeechScript(String speechScriptURL)
	{
		
		try  
		{
			if (!this.fSpeechInputScriptButton.getSelection())
				return null;

			
			URL url = null;
			try
			{
				url = new URL(speechScriptURL);
				if (speechScriptURL.startsWith("file:"))
				{

					InputStream inStream = url.openStream();
					if (inStream != null)
					{
						inStream.close();
					}
					else
					{
						return LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
					}
				}
			}
			catch (MalformedURLException e)
			{
				return LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
			}
			catch (IOException e)
			{
				return LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
			}
		}
		catch (Exception e)
		{
			return LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
		}
		return null;
	}



	/**
	 * Returns the OS path of a workspace resource, or null if no such member exists (phantoms are
	 * excluded) or if the resource has no local file system location.
	 */
	protected String getPathToWorkspaceFile(String workspaceName)
	{
		IResource res = null;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		res = root.findMember(workspaceName, false);
		if (res == null)
		{
			//Workspace file does not exist?
			return null;
		}
		IPath location = res.getLocation();
		if (location == null)
		{
			//Don't know where the URI is
			return null;
		}
		return location.toOSString();
	}

	/**
	 * Replaces every occurrence of aeText and resumes searching after the inserted text so that it
	 * is never scanned again; for example, replace("a-X-X", "X", "XY") finds X at 2, giving
	 * "a-XY-X" and offset 4, then finds X at 5, giving "a-XY-XY" and offset 7, and then stops.
	 */
	protected String replace(String logText, String aeText, String pathToCommonLog)
	{
		StringBuffer updatedLog = new StringBuffer(logText);

		boolean done = false;
		int nextOptionOffset = 0;
		while (! done)
		{
			nextOptionOffset = updatedLog.toString().indexOf(aeText, nextOptionOffset);
			if (nextOptionOffset >= 0)
			{
				//Found one, replace it and continue after the replacement text
				updatedLog.replace(nextOptionOffset, nextOptionOffset+aeText.length(), pathToCommonLog);
				nextOptionOffset = nextOptionOffset+pathToCommonLog.length();
			}
			else
				done = true;
		}
		return updatedLog.toString();

	}

	/**
	 * Called from createControl, so the launch configuration dialog must already be set on the tab
	 * when the control is built; the mode comparison is case sensitive.
	 */
	protected boolean isDebugMode() {
		ILaunchConfigurationDialog dialog = this.getLaunchConfigurationDialog();
		String mode = dialog.getMode();
		return mode.equals("debug");
	}
}
