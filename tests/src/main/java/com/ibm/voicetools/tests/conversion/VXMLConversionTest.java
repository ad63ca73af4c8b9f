/*
 * Creates a project holding a VoiceXML 1.0 page and drives the conversion wizard through Wizard to
 * produce a converted copy under VoiceXML2. It then checks the copy's text and runs the editor's
 * Validate File on it. Wizard.run does not return while the wizard's dialog is open, so the pages
 * are driven from the callback it hands the dialog's shell. The summary it returns is read before
 * Finish closes the dialog. tearDown closes editors without saving and deletes the project with
 * its contents, so the next run starts without it.
 */
package com.ibm.voicetools.tests.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.After;
import org.junit.Test;

/**
 * The VoiceXML conversion wizard, opened by its action set's action: a VoiceXML 1.0 page with an inline JSGF
 * grammar becomes a VoiceXML 2 page that the VoiceXML editor's Validate File accepts.
 */
public class VXMLConversionTest {

	/**
	 * Set by the test so that tearDown can delete the project and everything in it.
	 */
	private IProject project;

	@After
	public void tearDown() throws Exception {
		// Passing false closes editors without saving, so an editor with unsaved changes is
		// discarded instead of prompting before the project is deleted.
		page().closeAllEditors(false);
		// The two true arguments delete the project's contents on disk as well and force the
		// delete past resources that are out of sync.
		project.delete(true, true, null);
	}

	static IWorkbenchPage page() {
		// Active page of the active workbench window; the tests run on the UI thread, where an
		// active window is available.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@Test
	public void convertsAVoiceXml1PageWithAnInlineJsgfGrammar() throws Exception {
		project = Wizard.project("VXMLConversion");
		Wizard.file(project, "drink.vxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<vxml version=\"1.0\" lang=\"en-US\">\n"
				+ "<form id=\"order\">\n"
				+ "  <field name=\"drink\">\n"
				+ "    <prompt>Coffee or <emp>tea</emp>?<break msecs=\"300\"/></prompt>\n"
				+ "    <grammar type=\"application/x-jsgf\">\n"
				+ "      coffee | tea | [hot] milk\n"
				+ "    </grammar>\n"
				+ "    <dtmf type=\"application/x-jsgf\"> 1 | 2 </dtmf>\n"
				+ "    <catch event=\"telephone.disconnect.hangup\"><exit/></catch>\n"
				+ "  </field>\n"
				+ "</form>\n"
				+ "</vxml>\n");

		// The first two Next presses lead through the wizard to the page with the file tree and
		// then past it; the lambda runs from a display timer while the modal dialog is open.
		String summary = Wizard.run("com.ibm.voicetools.conversion.vxml.VXMLConversionAction", "VoiceXML Conversion", shell -> {
			Wizard.press(shell, "Next >");
			Wizard.tickFiles(shell, "VXMLConversion", "drink.vxml");
			Wizard.press(shell, "Next >");
			Wizard.press(shell, "Next >"); // converts
		});
		// The summary is used as the failure message, so a failed check shows what the wizard
		// reported.
		assertTrue(summary, summary.contains("Converted: /VXMLConversion/drink.vxml"));

		IFile converted = project.getFile("VoiceXML2/drink.vxml");
		// Runs of whitespace collapse to one space so the checks below don't depend on the
		// converter's line breaks and indentation; for example "<one-of>\n  <item>" becomes
		// "<one-of> <item>".
		String text = Wizard.text(converted).replaceAll("\\s+", " ");
		assertTrue(text, text.contains("<!DOCTYPE vxml PUBLIC \"-//W3C//DTD VOICEXML 2.1//EN\" \"http://www.w3.org/TR/voicexml21/vxml.dtd\">"));
		assertTrue(text, text.contains("<vxml xmlns=\"http://www.w3.org/2001/vxml\" version=\"2.1\" xml:lang=\"en-US\">"));
		assertTrue(text, text.contains("<one-of> <item>coffee</item> <item>tea</item>"));
		// Matched by pattern because the grammar and rule elements may carry other attributes;
		// only mode="dtmf" and the items 1 and 2 are required.
		assertTrue(text, text.matches(".*<grammar [^>]*mode=\"dtmf\"[^>]*> <rule [^>]*> <one-of> <item>1</item> <item>2</item>.*"));
		assertTrue(text, text.contains("<emphasis>tea</emphasis>") && text.contains("<break time=\"300ms\""));
		assertTrue(text, text.contains("<catch event=\"connection.disconnect.hangup\"> <exit /> </catch>")); // formatted

		// The converted file is opened and activated before the menu's Validate File runs, and its
		// problem markers are then read from the file alone (depth zero).
		IDE.openEditor(page(), converted, true);
		validateAction().run();
		IMarker[] problems = converted.findMarkers("com.ibm.etools.validation.problemmarker", true, IResource.DEPTH_ZERO);
		// The first marker's message becomes the failure message, so a validation error shows its
		// text; with no markers the message is empty and the count 0 passes.
		assertEquals(problems.length > 0 ? problems[0].getAttribute(IMarker.MESSAGE, "") : "", 0, problems.length);
	}

	/** Validate File of the VoiceXML editor's menu. */
	static org.eclipse.jface.action.IAction validateAction() {
		// The menu bar is reached through the internal WorkbenchWindow class; the found menu item
		// and the Validate File item may come wrapped in SubContributionItem, which inner unwraps
		// before the casts.
		IMenuManager menu = (IMenuManager) inner(((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow())
				.getMenuBarManager().find("com.ibm.voicetools.editor.vxml.menu"));
		return ((ActionContributionItem) inner(menu.find("ValidateFile"))).getAction();
	}

	static IContributionItem inner(IContributionItem item) {
		// Returns the wrapped item of a SubContributionItem and any other item unchanged.
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}
}
