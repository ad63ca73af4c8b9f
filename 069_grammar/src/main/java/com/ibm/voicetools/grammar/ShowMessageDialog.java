/*
 * Opens an error dialog with the given title and message only when the toolkit plugin is running
 * and its boolean preference named by debugKey is true.
 */
package com.ibm.voicetools.grammar;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

public class ShowMessageDialog {	
	public static void showError(String debugKey, String title, String message){
		if (VoiceToolkitPlugin.getDefault() != null) {
			IPreferenceStore preferenceStore = VoiceToolkitPlugin.getDefault().getPreferenceStore();
			// A key with no stored value reads as false, so nothing is shown unless that
			// preference was set.
			if (preferenceStore != null && preferenceStore.getBoolean(debugKey))
				MessageDialog.openError(null,title,message);
		}
	}
}
