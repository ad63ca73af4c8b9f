/*
 * Tests of the main tab of the VoiceXML and JSV launch configurations. create saves a
 * configuration with the given source, break-on-new-file and local-mode attributes. edit opens the
 * launch dialog on it and hands its shell to a callback, and each test then reads the attributes
 * back from the saved configuration. Because the launch dialog keeps edit from returning until it
 * closes, edit schedules a display timer that polls for the Edit Configuration shell, runs the
 * callback and presses Close. all, button, text and click are static, and the other debug tests
 * reuse them to find and press widgets.
 */
package com.ibm.voicetools.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** The main tabs of the VoiceXML and JSV launch configurations show a configuration and save the user's changes. */
public class LaunchTabsTest {

	/**
	 * Prefix shared by the configuration type ids and the attribute keys.
	 */
	static final String ATTR = "com.ibm.voicetools.debug.vxml.launcher.";
	/**
	 * Set by create in each test and deleted by tearDown.
	 */
	private ILaunchConfiguration config;

	@After
	public void tearDown() throws Exception {
		config.delete();
	}

	/**
	 * Depth-first list of visible controls of the type under parent; controls under a hidden
	 * ancestor report isVisible false and are left out.
	 */
	static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && c.isVisible())
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}

	/**
	 * Mnemonic ampersands are ignored. On failure the message lists every visible button's label
	 * along with the shell's title.
	 */
	static Button button(Shell shell, String label) {
		for (Button b : all(shell, Button.class))
			if (label.equals(b.getText().replace("&", "")))
				return b;
		StringBuilder labels = new StringBuilder();
		for (Button b : all(shell, Button.class))
			labels.append(" [").append(b.getText()).append(']');
		throw new AssertionError("no button " + label + " in " + shell.getText() + ":" + labels);
	}

	/**
	 * Finds a field by its current text, so it must be called before that text changes.
	 */
	static Text text(Shell shell, String content) {
		for (Text t : all(shell, Text.class))
			if (content.equals(t.getText()))
				return t;
		throw new AssertionError("no text field showing " + content);
	}

	/**
	 * Sets the selection before firing Selection, so listeners read the new state.
	 */
	static void click(Button b, boolean selection) {
		b.setSelection(selection);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens the configuration's Edit Configuration dialog and lets the user act in it. */
	void edit(Consumer<Shell> user) {
		// The active shell is taken before the dialog opens and becomes its parent.
		Display display = Display.getCurrent();
		Shell window = display.getActiveShell();
		// First poll after 500 ms, then every 200 ms for up to 100 more tries.
		display.timerExec(500, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && "Edit Configuration".equals(shell.getText())) {
						try {
							user.accept(shell);
						} finally {
							// Close is pressed in finally, so a failing callback still ends the
							// dialog and lets edit return.
							button(shell, "Close").notifyListeners(SWT.Selection, new Event());
						}
						return;
					}
				if (++tries < 100)
					display.timerExec(200, this);
			}
		});
		// Opens the dialog on config in the debug launch group; the call returns once the dialog
		// has been closed.
		DebugUITools.openLaunchConfigurationDialog(window, config, "org.eclipse.debug.ui.launchGroup.debug", null);
	}

	/**
	 * The type suffix selects the configuration type, such as voiceXMLConfig or jsvConfig; the
	 * working copy is named tabs, and the saved configuration is returned.
	 */
	ILaunchConfiguration create(String type, String source, boolean breakOnNewFile, boolean local) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.ibm.voicetools.debug.vxml.launcher." + type).newInstance(null, "tabs");
		wc.setAttribute(ATTR + "MODE_LOCAL", local);
		wc.setAttribute(ATTR + "VXML_SOURCE", source);
		wc.setAttribute(ATTR + "BREAK_ON_NEW_FILE", breakOnNewFile);
		return wc.doSave();
	}

	@Test
	public void theVoiceXMLTabShowsAndSavesTheSourceAndBreakOnNewFile() throws Exception {
		config = create("voiceXMLConfig", "/tmp/first.vxml", false, true);
		boolean[] shown = new boolean[1];
		String[] refused = new String[2];
		edit(shell -> {
			Text source = text(shell, "/tmp/first.vxml");
			Button breakOnNewFile = button(shell, "Break on new file");
			// True when the tab shows the saved false for Break on new file.
			shown[0] = !breakOnNewFile.getSelection();
			// The dialog object is taken from the shell's data so its error message can be read.
			TitleAreaDialog dialog = (TitleAreaDialog) shell.getData();
			// Tries an empty name and then a file that does not exist. Each waits up to 5 seconds
			// for an error message and records it, with ", Apply enabled" appended if Apply stayed
			// enabled.
			for (int i = 0; i < refused.length; i++) {
				source.setText(i == 0 ? "" : "nosuch.vxml");
				DebugSessionTest.waitFor(5000, () -> dialog.getErrorMessage() != null);
				refused[i] = dialog.getErrorMessage() + (button(shell, "Apply").isEnabled() ? ", Apply enabled" : "");
			}
			// A valid path clears the error, so Apply saves the new source together with the
			// ticked box.
			source.setText("/tmp/second.vxml");
			click(breakOnNewFile, true);
			button(shell, "Apply").notifyListeners(SWT.Selection, new Event());
		});
		assertTrue("restored", shown[0]);
		assertEquals("an empty or missing file is refused with a message", Arrays.asList("The VoiceXML file name is not valid",
				"The VoiceXML file name is not valid"), Arrays.asList(refused));
		assertEquals("/tmp/second.vxml", config.getAttribute(ATTR + "VXML_SOURCE", ""));
		assertTrue(config.getAttribute(ATTR + "BREAK_ON_NEW_FILE", false));
		// MODE_LOCAL keeps the true given to create, and saving the tab must also have written a
		// temporary workspace directory attribute.
		assertTrue(config.getAttribute(ATTR + "MODE_LOCAL", false));
		assertNotNull(config.getAttribute(ATTR + "ATTR_TEMP_WORKSPACE_DIR", (String) null));
	}

	@Test
	public void theJSVTabSavesItsURL() throws Exception {
		// Created with break-on-new-file on and local mode off.
		config = create("jsvConfig", "http://localhost/first.jsv", true, false);
		edit(shell -> {
			text(shell, "http://localhost/first.jsv").setText("http://localhost/second.jsv");
			button(shell, "Apply").notifyListeners(SWT.Selection, new Event());
		});
		assertEquals("http://localhost/second.jsv", config.getAttribute(ATTR + "VXML_SOURCE", ""));
		// Read with a default of true, so false shows that the stored local-mode value survived
		// the save.
		assertFalse(config.getAttribute(ATTR + "MODE_LOCAL", true));
	}
}
