/*
 * Gives the launch configuration dialog two tabs, the VoiceXML main tab followed by the platform's
 * common tab, whatever the launch mode.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class VoiceXMLTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { 
			new VoiceXMLLaunchMainTab(), new CommonTab()});
	}

}
