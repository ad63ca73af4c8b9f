/*
 * Two tests of the properties dialog of VoiceXML line breakpoints. The first adds a breakpoint
 * through the editor's breakpoint provider and builds the edit action from its extension point,
 * with a ruler that reports the clicked line. It then runs the action; since run returns only
 * after the dialog closes, a display timer drives the dialog and records whether OK is disabled
 * for Conditional with an empty condition. The second builds a breakpoint whose condition is
 * already enabled and opens the dialog without blocking, so it is driven directly. Both read the
 * condition and evaluation type back from the breakpoint afterwards.
 */
package com.ibm.voicetools.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.internal.extension.BreakpointProviderBuilder;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;
import org.junit.After;
import org.junit.Test;

import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;
import com.ibm.voicetools.debug.vxml.ui.dialogs.VoiceXMLBreakpointPropertiesDialog;
import com.ibm.voicetools.editor.vxml.IActionInit;

/**
 * The VoiceXML editor's edit-breakpoint ruler action, the debugger's contribution: it opens the breakpoint
 * properties dialog for the breakpoint on the clicked line, which refuses a conditional breakpoint without a
 * condition and writes a condition into the breakpoint's marker.
 */
public class BreakpointPropertiesTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		// Every breakpoint in the workspace is deleted, not only this class's, so the next test
		// starts with an empty breakpoint manager.
		for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints())
			bp.delete();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		project.delete(true, true, null);
	}

	@Test
	public void theEditActionSetsABreakpointsCondition() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("breakpoints");
		IFile file = DebugSessionTest.vxmlFile(project);
		ITextEditor editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file)
				.getAdapter(ITextEditor.class);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		for (IBreakpointProvider provider : BreakpointProviderBuilder.getInstance().getBreakpointProviders((IEditorPart) editor, null, "vxml"))
			if (provider.getClass().getName().startsWith("com.ibm.voicetools"))
				provider.addBreakpoint(document, editor.getEditorInput(), 3, document.getLineOffset(2));
		// The first breakpoint of the VoiceXML debug model; tearDown leaves none behind, so it is
		// the one just added.
		VoiceXMLLineBreakpoint bp = (VoiceXMLLineBreakpoint) DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints("com.ibm.voicetools.debug.vxml.model")[0];
		// The breakpoint keeps its source as the file's workspace path.
		assertEquals("/breakpoints/hello.vxml", bp.getSourceFile());

		// the action the editor takes from the extension point, on a click in the ruler at line 3
		IActionInit action = (IActionInit) Platform.getExtensionRegistry()
				.getExtensionPoint("com.ibm.voicetools.editor.vxml.editbreakpointaction").getConfigurationElements()[0]
				.createExecutableExtension("class");
		action.init(editor, new IVerticalRulerInfo() {
			public Control getControl() {
				return null;
			}

			public int getLineOfLastMouseButtonActivity() {
				return 2;
			}

			public int toDocumentLineNumber(int y) {
				return 2;
			}

			public int getWidth() {
				return 0;
			}
		});
		// update must enable the action for the ruler line that holds the breakpoint.
		action.update();
		assertTrue(action.isEnabled());

		// Written by the timer's runnable and read after action.run returns.
		boolean[] refused = new boolean[1];
		Display display = Display.getCurrent();
		// Scheduled before run because run does not return while the dialog is open; after a first
		// 500 ms wait the timer polls every 200 ms, up to 100 more times.
		display.timerExec(500, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && "Line Breakpoint Properties".equals(shell.getText())) {
						Button conditional = LaunchTabsTest.button(shell, "Conditional");
						// Unconditional is cleared and Conditional selected, each followed by a
						// Selection event, so the dialog sees the same switch a radio click makes.
						LaunchTabsTest.click(LaunchTabsTest.button(shell, "Unconditional"), false);
						LaunchTabsTest.click(conditional, true);
						Button ok = null;
						// OK is found by the button id JFace stores in each dialog button's data,
						// not by its label.
						for (Button b : LaunchTabsTest.all(shell, Button.class))
							if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
								ok = b;
						// Conditional is on and the condition field is still empty here, so OK is
						// expected to be disabled.
						refused[0] = !ok.isEnabled();
						// The last visible Text in the dialog is taken as the condition field.
						Text condition = LaunchTabsTest.all(shell, Text.class).get(LaunchTabsTest.all(shell, Text.class).size() - 1);
						condition.setText("greeting == 'hello'");
						// A Modify event is sent explicitly so the dialog's input check runs on
						// the new text before OK is pressed.
						condition.notifyListeners(SWT.Modify, new Event());
						ok.notifyListeners(SWT.Selection, new Event());
						return;
					}
				if (++tries < 100)
					display.timerExec(200, this);
			}
		});
		action.run();
		assertTrue("an empty condition is refused", refused[0]);
		assertTrue(bp.isConditionEnabled());
		assertEquals("greeting == 'hello'", bp.getCondition());
		// After OK the breakpoint holds evaluation type 1; the second test expects the same type
		// after starting from 0.
		assertEquals(1, bp.getEvaluationType());
		assertFalse(bp.isExpired());
	}

	@Test
	public void editingTheConditionOfABreakOnNewValueBreakpointOutsideASessionBreaksWhenTrue() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("breakpoints");
		IFile file = DebugSessionTest.vxmlFile(project);
		Map<String, Object> attributes = new HashMap<>();
		// The keys are the breakpoint's condition attributes: the condition is enabled, it reads
		// greeting, and the evaluation type starts at 0.
		attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled", Boolean.TRUE);
		attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.condition", "greeting");
		attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.evalType", Integer.valueOf(0));
		VoiceXMLLineBreakpoint bp = new VoiceXMLLineBreakpoint(file, "/breakpoints/hello.vxml", 3, -1, -1, 0, true, attributes);

		VoiceXMLBreakpointPropertiesDialog dialog = new VoiceXMLBreakpointPropertiesDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), bp);
		// Opening without blocking returns at once, so the test drives the dialog on this thread
		// instead of from a timer.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Shell shell = dialog.getShell();
			Text condition = LaunchTabsTest.all(shell, Text.class).get(LaunchTabsTest.all(shell, Text.class).size() - 1);
			condition.setText("greeting == 'hello'");
			condition.notifyListeners(SWT.Modify, new Event());
			Button ok = null;
			for (Button b : LaunchTabsTest.all(shell, Button.class))
				if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
					ok = b;
			// OK must be enabled once a non-empty condition has been typed.
			assertTrue("the edited condition is taken", ok.isEnabled());
			ok.notifyListeners(SWT.Selection, new Event());
		} finally {
			// Closing in finally keeps a failed check from leaving the dialog open.
			dialog.close();
		}
		assertEquals("greeting == 'hello'", bp.getCondition());
		// The edited condition replaces the old one, and the evaluation type changes from 0 to 1.
		assertEquals(1, bp.getEvaluationType());
	}
}
