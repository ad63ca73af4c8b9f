/*
 * Provides the main launch configuration tab for a source given as a URL, with a URL text field
 * and a hide-aggregator-source checkbox. setDefaults seeds a new configuration, initializeFrom
 * copies stored attributes into the widgets, and performApply writes them back, always marking the
 * source as not local. isValid checks the URL field and caches the outcome for canSave.
 * createControl must run before initializeFrom, performApply or validation, because those read and
 * write its widgets directly.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import com.ibm.voicetools.debug.vxml.launcher.IVXMLLaunchConfigConstants;
import com.ibm.voicetools.debug.vxml.ui.VoiceXMLDebugImages;
import com.ibm.voicetools.debug.vxml.ui.launcher.LauncherMessages;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class JSVLaunchMainTab extends AbstractLaunchConfigurationTab {
	/**
	 * Holds the result of the latest isValid call; canSave returns it, so saving is refused until
	 * isValid has run and passed.
	 */
	protected boolean fValidConfiguration = false;
	/**
	 * Checked only for file: URLs and compared against the lowercased URL, so "file:/a/B.JSP"
	 * matches ".jsp".
	 */
	private String[] allowableExtensions = {".jsv", ".jsp"}; //$NON-NLS-1$ //$NON-NLS-2$

	// local/URL file source select/edit controls
	protected Label fProjLabel;
	protected Label fLocalFileLabel;
	protected Text fLocalFileText;
	protected Text fLocalProjText;
	protected Button fProjButton;
	protected Label fMainLabel;
	protected Text fURLFileText;
	protected Button fHideAggregatorSourceButton;
	
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

	public void createControl(Composite parent) {
		WorkbenchHelp.setHelp(parent, "debug_main");
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		
		createVerticalSpacer(comp, 1);
		
		Label urlLabel = new Label(comp,SWT.NULL); 
		urlLabel.setText(LauncherMessages.getString("VXMLMainTab.JSV_URL")); //$NON-NLS-1$
		fURLFileText = new Text(comp, SWT.BORDER|SWT.SINGLE);
		fURLFileText.setToolTipText(LauncherMessages.getString("JSVMainTab.URLPathEditControl.tooltip"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL); 
		gd.horizontalIndent = 15;
		fURLFileText.setLayoutData(gd);
		
		// Each edit asks the dialog to refresh, which reruns validation against the new text.
		fURLFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});
		
		createVerticalSpacer(comp, 1);
		fHideAggregatorSourceButton = new Button(comp, SWT.CHECK);
		fHideAggregatorSourceButton.setText(LauncherMessages.getString("JSVMainTab.HideAggregatorSource")); //$NON-NLS-1$
		fHideAggregatorSourceButton.setToolTipText(LauncherMessages.getString("JSVMainTab.HideAggregatorSource.tooltip")); //$NON-NLS-1$

		
		// This starting state is replaced by the stored value once initializeFrom runs.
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
		// Outside debug mode the checkbox is only hidden, so performApply still saves its current
		// selection.
		if(!isDebugMode()){
			fHideAggregatorSourceButton.setVisible(false);
			}
	}

	/**
	 * The source starts empty, so after it is loaded into the field the tab reports an invalid URL
	 * until one is typed.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_MODE_AUDIO, true); //$NON-NLS-1$ 
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_MODE_LOCAL, false); //$NON-NLS-1$ 
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_BREAK_ON_NEW_FILE, true);   //$NON-NLS-1$ 
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE, true); //$NON-NLS-1$ 
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_TEMP_WORKSPACE_DIR, LauncherMessages.getString("tempWorkspaceBaseDirectory")); //$NON-NLS-1$ 
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_VXML_SOURCE, "");  //$NON-NLS-1$ 
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_HIDE_AGGREGATOR_SOURCE, true); //$NON-NLS-1$
	}

	public void initializeFrom(ILaunchConfiguration config) {
		boolean useLocalSource = true; 
		String sourceText = EMPTY_STRING;
		boolean deleteTempDir = true; 
		boolean breakOnNewFile = true;
		boolean hideAggregatorSource = true;
		
		try {
			useLocalSource= config.getAttribute(IVXMLLaunchConfigConstants.ATTR_MODE_LOCAL, true);
			sourceText= config.getAttribute(IVXMLLaunchConfigConstants.ATTR_VXML_SOURCE, EMPTY_STRING); 
			deleteTempDir = config.getAttribute(IVXMLLaunchConfigConstants.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE, true);
			breakOnNewFile = config.getAttribute(IVXMLLaunchConfigConstants.ATTR_BREAK_ON_NEW_FILE, true);
			hideAggregatorSource = config.getAttribute(IVXMLLaunchConfigConstants.ATTR_HIDE_AGGREGATOR_SOURCE, true);
		} catch (CoreException ce) {
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Exception_reading_configuration")); //$NON-NLS-1$
			return;
		} finally {			
			// The finally block also runs after the catch returns, so a failed read still fills
			// the widgets with whatever was read before the failure. For example, if reading the
			// source throws, the field is set to the empty string and the box is checked.
			fURLFileText.setText(sourceText);
			fHideAggregatorSourceButton.setSelection(hideAggregatorSource);
		}

	}

	/**
	 * Only the source text and the checkbox come from the widgets; the other attributes get fixed
	 * values. The text is saved untrimmed, although validation trims it.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_MODE_LOCAL, false);
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_VXML_SOURCE, fURLFileText.getText());
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_BREAK_ON_NEW_FILE, true);
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_TEMP_WORKSPACE_DIR, LauncherMessages.getString("tempWorkspaceBaseDirectory"));
		config.setAttribute(IVXMLLaunchConfigConstants.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE, true);	
        config.setAttribute(IVXMLLaunchConfigConstants.ATTR_HIDE_AGGREGATOR_SOURCE, fHideAggregatorSourceButton.getSelection());	
	}
	
	public String getName() {
		return LauncherMessages.getString("VXMLMainTab.TabName"); //$NON-NLS-1$
	}
	
	public Image getImage() {
		return VoiceXMLDebugImages.getImage("com.ibm.voicetools.debug.vxml.ui.jsv_obj.gif");		 //$NON-NLS-1$
	}
	
	public void dispose() {
	   //placeholder: dispose anything that we created that isn't handled by the superclass
	   super.dispose();
	}

	public boolean isValid(ILaunchConfiguration config) {
		fValidConfiguration = isValidConfiguration(config);
		return fValidConfiguration;		
	}
	
	/**
	 * Checks that the URL field holds a usable URL and sets the
	 * error message otherwise.
	 */
	public boolean isValidConfiguration(ILaunchConfiguration config) {
		// Clearing both messages first removes an error left by an earlier check once the input
		// becomes valid.
		setErrorMessage(null);
		setMessage(null);
		String strval = EMPTY_STRING;
		
		// Surrounding spaces are dropped, so a field of only blanks counts as empty.
		strval = fURLFileText.getText().trim();
		if (strval.length() == 0) {
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL")); //$NON-NLS-1$
			return false;
		}
	
		String validCheck = isValidURL(strval);
		if (validCheck != null) {
			setErrorMessage(validCheck);
			return false;
		}
		return true;	
	}
	
	protected String isValidURL(String urlString) {
		URL source = null;
		try {
			source = new URL(urlString);
			if (urlString.startsWith("file:")) {
				// if local URL then use it to test if exists
				boolean isOK = false;
				for (int i = 0; i < allowableExtensions.length; i++) {
					String ext = allowableExtensions[i];
					if (urlString.toLowerCase().endsWith(ext)) {
						isOK = true;
						break;
					}
				}
				if (!isOK)
					return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename");
				// Opening the stream shows that the file can be read, and it is closed at once. If
				// it cannot be opened, the IOException leads to the invalid URL message.
				InputStream inputStream = source.openStream();
				if (inputStream != null) {
					inputStream.close();
				} else {
					return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
				}
			}
		} catch (MalformedURLException MFE) {
			return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
		} catch (IOException IOE) {
			return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
		}
		return null;
	}

	/**
	 * Reports the cached result of the last isValid call instead of validating again.
	 */
	public boolean canSave() {
		return fValidConfiguration;
	}
	
	/**
	 * Needs the launch configuration dialog to be set, since it reads the mode from it;
	 * createControl calls it when deciding whether to hide the checkbox.
	 */
	protected boolean isDebugMode() {
		return getLaunchConfigurationDialog()
			.getMode().equals(ILaunchManager.DEBUG_MODE);
	}
	
	
}
