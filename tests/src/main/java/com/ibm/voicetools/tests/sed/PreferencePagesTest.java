package com.ibm.voicetools.tests.sed;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.voicexml.preferences.VoiceXMLColorManager;
import com.ibm.voicetools.voicexml.preferences.VoiceXMLMacroManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The VoiceXML preference pages of the older editor generation keep what is set on them. */
public class PreferencePagesTest {
	static PreferenceDialog open(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void newMacroIsSavedAndColorsAreWrittenOnOk() throws Exception {
		PreferenceDialog dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLMacroPage");
		for (Button b : Ui.all(dialog.getShell(), Button.class))
			if ("New".equals(b.getText()))
				b.notifyListeners(SWT.Selection, new Event());
		java.util.List<Text> texts = Ui.all((org.eclipse.swt.widgets.Composite) ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class);
		texts.get(0).setText("greeting prompt");
		texts.get(2).setText("<prompt>Hello</prompt>");
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		String macros = new String(Files.readAllBytes(new File(VoiceXMLMacroManager.getVoiceXMLMacroManager().getFilename()).toPath()), StandardCharsets.UTF_8);
		assertTrue(macros, macros.contains("name=\"greeting prompt\"") && macros.contains("<![CDATA[<prompt>Hello</prompt>]]>"));

		File colors = new File(VoiceXMLColorManager.getVoiceColorManager().getFilename());
		colors.delete();
		dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLColorPage");
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		assertTrue(colors.exists());
	}
}
