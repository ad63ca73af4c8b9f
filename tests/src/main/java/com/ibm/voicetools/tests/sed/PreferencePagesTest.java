/*
 * Checks that the VoiceXML preference pages of the older editors show defaults and keep what is
 * set on them. Each page is opened with open, its controls are found under the page control by
 * Ui.all, values are changed, and the dialog is closed with OK or Cancel. The page is then
 * reopened to read the stored values back. The macro and color pages are checked through the files
 * their managers name.
 */
package com.ibm.voicetools.tests.sed;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.voicexml.preferences.VoiceXMLColorManager;
import com.ibm.voicetools.voicexml.preferences.VoiceXMLMacroManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The VoiceXML preference pages of the older editor generation keep what is set on them. */
public class PreferencePagesTest {
	/**
	 * With blocking off, open returns at once and the test drives the dialog on the same UI
	 * thread; each caller must end it with OK or Cancel.
	 */
	static PreferenceDialog open(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Searches made under the selected page's control leave out the dialog's own buttons, so index
	 * 0 refers to the page's first field.
	 */
	static Composite control(PreferenceDialog dialog) {
		return (Composite) ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
	}

	@Test
	public void filesAndSourcePagesShowTheirDefaultsAndKeepWhatTheyAreGiven() throws Exception {
		PreferenceDialog dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLSourcePreferencePage");
		List<Text> texts = Ui.all(control(dialog), Text.class);
		// tab width, line width and the auto-activation characters, from the editor's defaults
		assertEquals("4", texts.get(0).getText());
		assertEquals("72", texts.get(1).getText());
		// Defaults must pass the page's own validation, leaving no error message.
		assertNull(((org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage()).getErrorMessage());
		// one "Tab width:" label, just before its field
		List<Label> tabWidth = Ui.all(control(dialog), Label.class).stream().filter(l -> "Tab width:".equals(l.getText())).collect(Collectors.toList());
		assertEquals(1, tabWidth.size());
		// The label's siblings in order; the Text right after the label must be the tab width
		// field, which ties the label to the right field.
		List<Control> row = Arrays.asList(tabWidth.get(0).getParent().getChildren());
		assertSame(texts.get(0), row.get(row.indexOf(tabWidth.get(0)) + 1));
		// Stored on OK and shown again as 6 on reopening. Restore Defaults then brings back 4, and
		// OK saves it so later tests see the default.
		texts.get(0).setText("6");
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLSourcePreferencePage");
		assertEquals("6", Ui.all(control(dialog), Text.class).get(0).getText());
		// The button is matched by its label exactly as written, including the mnemonic ampersand.
		for (Button b : Ui.all(dialog.getShell(), Button.class))
			if ("Restore &Defaults".equals(b.getText()))
				b.notifyListeners(SWT.Selection, new Event());
		assertEquals("4", Ui.all(control(dialog), Text.class).get(0).getText());
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

		dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLFilesPreferencePage");
		Combo endOfLine = Ui.all(control(dialog), Combo.class).get(0);
		endOfLine.setText("LF");
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLFilesPreferencePage");
		assertEquals("LF", Ui.all(control(dialog), Combo.class).get(0).getText());
		// Cancel leaves the LF that was saved just before as the stored value.
		Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
	}

	@Test
	public void newMacroIsSavedAndColorsAreWrittenOnOk() throws Exception {
		PreferenceDialog dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLMacroPage");
		for (Button b : Ui.all(dialog.getShell(), Button.class))
			if ("New".equals(b.getText()))
				b.notifyListeners(SWT.Selection, new Event());
		// After New, the first and third Text fields take the name and body, as the expected name
		// attribute and CDATA in the saved file show.
		java.util.List<Text> texts = Ui.all((org.eclipse.swt.widgets.Composite) ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class);
		texts.get(0).setText("greeting prompt");
		texts.get(2).setText("<prompt>Hello</prompt>");
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		String macros = new String(Files.readAllBytes(new File(VoiceXMLMacroManager.getVoiceXMLMacroManager().getFilename()).toPath()), StandardCharsets.UTF_8);
		assertTrue(macros, macros.contains("name=\"greeting prompt\"") && macros.contains("<![CDATA[<prompt>Hello</prompt>]]>"));

		File colors = new File(VoiceXMLColorManager.getVoiceColorManager().getFilename());
		// With the color file deleted, pressing OK with no changes must write it again.
		colors.delete();
		dialog = open("com.ibm.voicetools.voicexml.preferences.ui.VoiceXMLColorPage");
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		assertTrue(colors.exists());
	}
}
