/*
 * End-to-end tests of the VoiceXML debugger together with the workbench's phone view. One run
 * launch plays a document to its end, and a debug launch from the navigator's Debug As menu
 * suspends at a breakpoint and shows its variables. The other two cover the phone keypad's tones
 * and a JSV page launched with its own configuration type. vxmlFile writes the shared DOCUMENT
 * into a project, and waitFor spins the SWT event loop until a condition holds or its time runs
 * out, since launches, suspends and hang-ups arrive asynchronously. suspendedAt and pointsAt read
 * the debug model and the editor's annotations without throwing, so they can be polled.
 */
package com.ibm.voicetools.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.internal.extension.BreakpointProviderBuilder;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;
import org.junit.After;
import org.junit.Test;

import com.ibm.voicetools.sipclient.SipclientPlugin;
import com.ibm.voicetools.tests.ide.Ui;

/**
 * A breakpoint set from the VoiceXML editor, then Debug As > VoiceXML on the file against the stand-in
 * voice server: the phone view dials, the session suspends at the breakpoint with its variables, and
 * terminating the target ends the call.
 */
public class DebugSessionTest {

	static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<vxml version=\"2.0\">\n"
			+ "  <var name=\"greeting\" expr=\"'hello'\"/>\n"
			+ "  <form id=\"main\">\n"
			+ "    <block>\n"
			+ "      <prompt>Hello from the debugger</prompt>\n"
			+ "    </block>\n"
			+ "  </form>\n"
			+ "</vxml>\n";

	private IProject project;

	@After
	public void tearDown() throws Exception {
		for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints())
			bp.delete();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		project.delete(true, true, null);
	}

	/**
	 * Polls the condition on the UI thread, dispatching pending events between checks, and returns
	 * its final value when it holds or the deadline passes.
	 */
	static boolean waitFor(long millis, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// With no events pending, a 50 ms no-op timer wakes sleep, so the deadline is
				// checked at least every 50 ms even when nothing else happens.
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		// Re-checked after the loop, so a condition met just as time ran out still counts as true.
		return condition.getAsBoolean();
	}

	/**
	 * Creates the project only if it is missing but always opens it; creating hello.vxml throws if
	 * it already exists, and tearDown's project delete removes it between tests.
	 */
	static IFile vxmlFile(IProject project) throws Exception {
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile("hello.vxml");
		file.create(new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8")), true, null);
		return file;
	}

	static ILaunchShortcut shortcut() throws Exception {
		// Finds the shortcut by id among the launchShortcuts extensions and instantiates its
		// class.
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.debug.ui.launchShortcuts"))
			if ("com.ibm.voicetools.debug.vxml.ui.launcher.VoiceXMLLaunchShortcut".equals(e.getAttribute("id")))
				return (ILaunchShortcut) e.createExecutableExtension("class");
		throw new AssertionError("no VoiceXML launch shortcut");
	}

	@Test
	public void runAVoiceXMLFileToItsEnd() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("runsession");
		IFile file = vxmlFile(project);
		// Run As > VoiceXML: the server runs the document without stopping and hangs up at its end,
		// which ends the target and removes the launch
		shortcut().launch(new StructuredSelection(file), "run");
		// Exactly one launch must exist right after the shortcut returns, so no earlier launch may
		// remain registered.
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		assertEquals(1, launches.length);
		IDebugTarget target = launches[0].getDebugTarget();
		assertNotNull(target);
		// The target's end and the launch's removal are awaited together for up to 60 seconds,
		// since the document runs asynchronously.
		assertTrue("ended", waitFor(60000, () -> target.isTerminated()
				&& DebugPlugin.getDefault().getLaunchManager().getLaunches().length == 0));
		// After the target ends, the phone must report no established call and all of its audio
		// lines must close, each within 10 seconds.
		assertTrue("hung up", waitFor(10000, () -> !SipclientPlugin.getSipPhone().isCallEstablished()));
		assertTrue("the phone's speaker and microphone are released", waitFor(10000, () -> openAudioStreams() == 0));
	}

	/** Open lines that play or record a stream, as the phone's speaker and microphone do (clips aside). */
	static int openAudioStreams() {
		// Counts open source lines (playback) and target lines (capture) over every mixer; Clip
		// lines are left out, so 0 means no stream is being played or recorded.
		int open = 0;
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			for (Line[] lines : new Line[][] { AudioSystem.getMixer(info).getSourceLines(), AudioSystem.getMixer(info).getTargetLines() })
				for (Line line : lines)
					open += line.isOpen() && !(line instanceof Clip) ? 1 : 0;
		return open;
	}

	static boolean suspendedAt(IDebugTarget target, int line) {
		try {
			// Only the first thread is checked; a target with no threads counts as not suspended.
			IThread thread = target.hasThreads() ? target.getThreads()[0] : null;
			return thread != null && thread.isSuspended() && thread.getTopStackFrame().getLineNumber() == line;
		} catch (Exception e) {
			// Any exception while the model changes under these reads counts as not suspended, so
			// waitFor keeps polling instead of failing.
			return false;
		}
	}

	/** Whether an editor of the file marks this line as the one the session stands at. */
	static boolean pointsAt(IWorkbenchPage page, IFile file, int line) {
		// An editor counts only if one is open on the file's FileEditorInput; without one the
		// answer is false.
		IEditorPart part = page.findEditor(new FileEditorInput(file));
		ITextEditor editor = part == null ? null : part.getAdapter(ITextEditor.class);
		if (editor == null)
			return false;
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
		for (Iterator<Annotation> i = model.getAnnotationIterator(); i.hasNext();) {
			Annotation a = i.next();
			try {
				if (a.getType().startsWith("org.eclipse.debug.ui.currentIP")
						&& document.getLineOfOffset(model.getPosition(a).getOffset()) == line - 1)
					return true;
			} catch (Exception e) {
				// A position that no longer fits the document ends this check with false, and the
				// next poll tries again.
				return false;
			}
		}
		return false;
	}

	@Test
	public void debugAVoiceXMLFileWithTheLaunchShortcut() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("debugsession");
		IFile file = vxmlFile(project);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// the user has answered the debug perspective's question: stay in this perspective
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_perspective_on_suspend", "never");
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_to_perspective", "never");

		// the ruler's toggle action hands the line to the VoiceXML breakpoint providers
		ITextEditor editor = IDE.openEditor(page, file).getAdapter(ITextEditor.class);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		IBreakpointProvider[] providers = BreakpointProviderBuilder.getInstance()
				.getBreakpointProviders((IEditorPart) editor, null, "vxml");
		boolean ours = false;
		for (IBreakpointProvider provider : providers)
			if (provider.getClass().getName().startsWith("com.ibm.voicetools")) {
				provider.addBreakpoint(document, editor.getEditorInput(), 6, document.getLineOffset(5));
				ours = true;
			}
		// At least one voicetools provider must have been called, and exactly one breakpoint of
		// the VoiceXML model must now exist.
		assertTrue(ours);
		assertEquals(1, DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints("com.ibm.voicetools.debug.vxml.model").length);

		// Debug As > VoiceXML on the file in the navigator, with the Debug view open and the editor closed
		page.showView("org.eclipse.debug.ui.DebugView");
		page.closeAllEditors(false);
		IViewPart navigator = page.showView("org.eclipse.ui.views.ResourceNavigator");
		((ISetSelectionTarget) navigator).selectReveal(new StructuredSelection(file));
		// The file was selected and revealed first, so the tree's context menu offers Debug As for
		// it.
		Ui.menu(((TreeViewer) navigator.getSite().getSelectionProvider()).getTree().getMenu(), "Debug As", "1 VoiceXML");

		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		assertEquals(1, launches.length);
		final ILaunch launch = launches[0];
		final IDebugTarget target = launch.getDebugTarget();
		assertNotNull(target);
		// Launching must also have opened the phone view.
		assertNotNull(page.findView("com.ibm.voicetools.sipclient.views.SIMPhone"));

		// the session suspends in its thread on entering the document (the shortcut's configuration
		// breaks on new files), and after a resume at the breakpoint's line
		assertTrue("suspended", waitFor(60000, () -> suspendedAt(target, 2)));
		target.getThreads()[0].resume();
		// After resume the thread runs, so it is checked right away for an empty frame list before
		// the wait for the breakpoint.
		assertEquals("a running thread has no frames", 0, target.getThreads()[0].getStackFrames().length);
		assertTrue("suspended at the breakpoint", waitFor(30000, () -> suspendedAt(target, 6)));
		assertTrue("the editor shows the line", waitFor(30000, () -> pointsAt(page, file, 6)));
		assertTrue(SipclientPlugin.getSipPhone().isCallEstablished());
		IThread thread = target.getThreads()[0];
		IStackFrame frame = thread.getTopStackFrame();
		// The suspended thread reports the one breakpoint it stopped at.
		assertEquals(1, thread.getBreakpoints().length);
		String greeting = null;
		// Document-scope variables appear with a document. prefix; the value string keeps the
		// script's quotes, hence "'hello'".
		for (IVariable v : frame.getVariables())
			if (v.getName().equals("document.greeting"))
				greeting = v.getValue().getValueString();
		assertEquals("'hello'", greeting);

		// Terminate in the Debug view: the call ends and the target with it
		target.terminate();
		assertTrue("terminated", waitFor(30000, target::isTerminated));
		assertTrue("hung up", waitFor(30000, () -> !SipclientPlugin.getSipPhone().isCallEstablished()));
	}

	@Test
	public void keysPressedOnThePhoneShowTheirTones() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("phonekeys");
		// The project is created but never opened; it exists only so tearDown has one to delete.
		project.create(null);
		IViewPart phone = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.ibm.voicetools.sipclient.views.SIMPhone");
		// the keypad's 1 sits at (41, 185); the display above it starts with the phone's address
		Label[] display = new Label[1], one = new Label[1];
		// Both labels are found in one pass over the visible labels of the phone view's window
		// shell.
		for (Label c : LaunchTabsTest.all(phone.getSite().getShell(), Label.class)) {
			if (c.getText().startsWith("Ready"))
				display[0] = c;
			if (c.getLocation().x == 41 && c.getLocation().y == 185)
				one[0] = c;
		}
		// Two MouseDown events act as two presses of the 1 key, so the display is expected to end
		// with DTMF:11.
		one[0].notifyListeners(SWT.MouseDown, new Event());
		one[0].notifyListeners(SWT.MouseDown, new Event());
		assertTrue(display[0].getText(), waitFor(5000, () -> display[0].getText().endsWith("DTMF:11")));
	}

	@Test
	public void aBreakpointInAJSVPageStopsWithTheAggregatorSourceHidden() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("jsvsession");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("menu.jsv");
		file.create(new ByteArrayInputStream(DOCUMENT.replace("Hello from the debugger", "Today at <%= new java.util.Date() %> we have <%= 3 %> slices")
				.getBytes("UTF-8")), true, null);
		ITextEditor editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file)
				.getAdapter(ITextEditor.class);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// the JSV editor's ruler hands the line to the breakpoint providers of its content type and extension
		for (IBreakpointProvider provider : BreakpointProviderBuilder.getInstance()
				.getBreakpointProviders((IEditorPart) editor, "com.ibm.voicetools.model.jsv.jsvsource", "jsv"))
			provider.addBreakpoint(document, editor.getEditorInput(), 6, document.getLineOffset(5));
		// The JSV providers must add exactly one breakpoint, and it belongs to the VoiceXML debug
		// model.
		assertEquals(1, DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.ibm.voicetools.debug.vxml.model").length);

		// Debug Configurations... > VoiceXML JavaServer Page on the page, "Hide the aggregator source" on
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.ibm.voicetools.debug.vxml.launcher.jsvConfig").newInstance(null, "menu");
		// The JSV type's tab group is created without a dialog in debug mode, and its first tab
		// writes its defaults into the working copy.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.debug.ui.launchConfigurationTabGroups"))
			if ("com.ibm.voicetools.debug.vxml.launcher.jsvConfig".equals(e.getAttribute("type"))) {
				ILaunchConfigurationTabGroup tabs = (ILaunchConfigurationTabGroup) e.createExecutableExtension("class");
				tabs.createTabs(null, "debug");
				tabs.getTabs()[0].setDefaults(wc);
			}
		// The source is set after the defaults so they cannot overwrite it; it is the file's
		// location URI as a string.
		wc.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", file.getLocationURI().toString());
		// doSave returns the saved configuration, which is then launched in debug mode.
		ILaunch launch = wc.doSave().launch("debug", null);
		IDebugTarget target = launch.getDebugTarget();
		// The finally block terminates the target and deletes the saved configuration even when an
		// assertion fails, so neither is left for later tests.
		try {
			assertTrue("suspended on entering the page", waitFor(60000, () -> suspendedAt(target, 2)));
			target.getThreads()[0].resume();
			assertTrue("suspended at the breakpoint's line of the page", waitFor(30000, () -> suspendedAt(target, 6)));
		} finally {
			target.terminate();
			waitFor(30000, target::isTerminated);
			launch.getLaunchConfiguration().delete();
		}
	}
}
