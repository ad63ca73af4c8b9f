/*
 * Drives the Voice Toolkit preference page through a non-blocking preference dialog and checks
 * what its OK button leaves behind. The first test picks a locale, clears every check box and
 * listens for locale changes, then reads the plug-in and its store back and resets the keys it
 * touched. The second test stores an interpreter path, restores defaults and checks that OK
 * dropped the path. openPage returns with the dialog still open, so each test closes it by
 * pressing OK.
 */
package com.ibm.voicetools.tests.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.ibm.voicetools.ide.LocaleListener;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

/** Window > Preferences > Voice Toolkit: what the page stores, the plug-in reads back. */
public class VoiceToolkitPreferencePageTest {

	/** Opens Window > Preferences on the Voice Toolkit page, without blocking. */
	static PreferenceDialog openPage() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.ibm.voicetools.ide.VoiceToolkitPreferencePage", null, null);
		// If it blocked, open would run the event loop until the dialog closed, and the test could
		// never reach the page.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void storesWhatThePluginReadsBack() {
		PreferenceDialog dialog = openPage();
		Composite page = (Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl();
		// The first combo under the page is taken to be the locale list.
		Combo locales = Ui.all(page, Combo.class).get(0);
		// If the entry is missing, indexOf gives -1, which select ignores, and the locale
		// assertions below then fail.
		locales.select(locales.indexOf("German (Germany)"));
		for (Button check : Ui.all(page, Button.class))
			if ((check.getStyle() & SWT.CHECK) != 0) {
				check.setSelection(false);
				// setSelection fires no event in SWT, so a Selection event is sent by hand so that
				// the page's listeners see the change.
				check.notifyListeners(SWT.Selection, new Event());
			}
		List<Locale> told = new ArrayList<>();
		// Collects each locale the plug-in announces, and told.get(0) below needs at least one.
		LocaleListener listener = told::add;
		VoiceToolkitPlugin.addLocaleListener(listener);
		Ui.closeWhenOpen(VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.localeChangeTitle"));
		try {
			Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		} finally {
			// Removed in finally so that a failing OK does not leave this listener registered for
			// other tests.
			VoiceToolkitPlugin.removeLocaleListener(listener);
		}

		VoiceToolkitPlugin plugin = VoiceToolkitPlugin.getDefault();
		IPreferenceStore store = plugin.getPreferenceStore();
		assertEquals("de_DE", plugin.getCurrentLocale());
		assertEquals("de_DE", store.getString("RECOENGINE_LOCALE"));
		assertEquals("iso-8859-1", plugin.getCurrentEncoding());
		assertFalse(store.getBoolean("AIX_BUILD"));
		assertFalse(store.getBoolean("CONFIRM_UNKNOWN"));
		// Locale.GERMANY is de_DE, the same locale as the stored string.
		assertEquals(Locale.GERMANY, told.get(0));
		// Resets every key this test changed, so later tests and runs start from the defaults.
		store.setToDefault("DEFAULT_LOCALE");
		store.setToDefault("RECOENGINE_LOCALE");
		store.setToDefault("AIX_BUILD");
		store.setToDefault("CONFIRM_UNKNOWN");
	}

	@Test
	public void defaultsThenOkDropsTheChosenInterpreter() {
		IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();
		// Set before the page opens, so the page loads this path as its current value.
		store.setValue("ECMA_INTERPRETER", "/opt/rhino/js.jar");
		PreferenceDialog dialog = openPage();
		for (Button button : Ui.all(dialog.getShell(), Button.class))
			if ("Restore Defaults".equals(button.getText().replace("&", "")))
				button.notifyListeners(SWT.Selection, new Event());
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		// Only checks that the value is no longer the stored path; it does not check what default
		// replaced it.
		assertFalse("/opt/rhino/js.jar".equals(store.getString("ECMA_INTERPRETER")));
	}
}
