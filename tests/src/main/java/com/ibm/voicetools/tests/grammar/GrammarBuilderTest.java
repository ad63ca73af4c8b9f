/*
 * Starts an MRCP server jar as a child process on a free port, points the MRCP engine preferences
 * at it and makes it the current engine, then restores the earlier selection and stops the server
 * after the test. The test gives a project only the grammar builder and confirms this through the
 * List Builders action. It then writes grammars and polls the builder's markers with severity()
 * through Ui.waitFor, because building happens after the file change returns. listBuilders() reads
 * what the action prints by swapping System.out while it runs.
 */
package com.ibm.voicetools.tests.grammar;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * List Builders names the grammar builder of a project. The grammar builder of a voice project compiles its ABNF
 * grammars on the selected engine (the MRCP engine on the stand-in speech server) and checks their semantic tags: a grammar with a broken tag gets an
 * error marker on the tag's line, and the mended grammar none; an SRGS XML grammar's tags are checked offline.
 */
public class GrammarBuilderTest {

	/**
	 * Marker type the builder creates; severity() and the line check look up only this type,
	 * without subtypes.
	 */
	private static final String MARKER = "com.ibm.voicetools.grammar.builder.grammarmarker";

	private Process server;
	/**
	 * The selection found before the test; null means the key was unset, and tearDown then removes
	 * the key instead of writing a value.
	 */
	private String previousEngine;
	private IProject project;

	@Before
	public void startServerAndChooseEngine() throws Exception {
		// Binding port 0 lets the system choose a free port, and the socket is closed again so the
		// server process can bind that port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		// Runs the jar with the same Java installation as the tests, resolving the jar path
		// against the working directory; inheritIO sends the server's output to this process's
		// console.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
				new File("stubs/mrcp-server/target/mrcp-server.jar").getAbsolutePath(), String.valueOf(port)).inheritIO().start();
		// A fixed wait so the server is listening before any engine call connects.
		Thread.sleep(1500);
		IEclipsePreferences mrcp = InstanceScope.INSTANCE.getNode("com.ibm.voicetools.engines.mrcp");
		mrcp.put("recognizerURL", "rtsp://localhost:" + port + "/media/recognizer");
		mrcp.put("synthesizerURL", "rtsp://localhost:" + port + "/media/synthesizer");
		mrcp.put("locale", "en_US");
		IEclipsePreferences engines = InstanceScope.INSTANCE.getNode("com.ibm.voicetools.engines");
		previousEngine = engines.get("engines.current", null);
		// The builder compiles on whichever engine this key names, so it must hold the MRCP
		// engine's label.
		engines.put("engines.current", "MRCP Speech Server");
	}

	@After
	public void tearDown() throws Exception {
		IEclipsePreferences engines = InstanceScope.INSTANCE.getNode("com.ibm.voicetools.engines");
		if (previousEngine == null)
			engines.remove("engines.current");
		else
			engines.put("engines.current", previousEngine);
		// Ends the server process before the project is deleted.
		server.destroy();
		if (project != null)
			project.delete(true, true, null);
	}

	@Test
	public void marksABrokenGrammarAndClearsTheMarkWhenMended() throws Exception {
		project = Fixtures.project("BuiltGrammars");
		IProjectDescription description = project.getDescription();
		ICommand builder = description.newCommand();
		builder.setBuilderName("com.ibm.voicetools.grammar.builder.bnf");
		// A build spec holding only this builder means List Builders should print exactly its id.
		description.setBuildSpec(new ICommand[] { builder });
		project.setDescription(description, null);
		assertEquals("com.ibm.voicetools.grammar.builder.bnf", listBuilders(project).trim());

		IFile grammar = Fixtures.file(project, "answer.gram", "#ABNF 1.0;\nlanguage en-US;\nroot $answer;\ntag-format <semantics/1.0>;\n\npublic $answer = yes {out = ;} | no;\n");
		// Polls until the builder, which runs after the file is created, has placed an error
		// marker.
		assertTrue("no error marker", Ui.waitFor(() -> severity(grammar) == IMarker.SEVERITY_ERROR));
		assertEquals(6, grammar.findMarkers(MARKER, false, 0)[0].getAttribute(IMarker.LINE_NUMBER, -1));

		// Forced new contents without local history start a rebuild, and the mended tag assigns 1.
		grammar.setContents(new java.io.ByteArrayInputStream("#ABNF 1.0;\nlanguage en-US;\nroot $answer;\ntag-format <semantics/1.0>;\n\npublic $answer = yes {out = 1;} | no;\n"
				.getBytes("UTF-8")), true, false, null);
		// severity() returns -1 only when no marker is left, so this waits for the builder to
		// clear the mark.
		assertTrue("the error marker stays", Ui.waitFor(() -> severity(grammar) == -1));
		assertEquals(0, grammar.findMarkers(MARKER, false, 0).length);

		// an SRGS XML grammar with the SRGS DOCTYPE, as the new grammar wizard writes it
		IFile xml = Fixtures.file(project, "answer.grxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE grammar PUBLIC \"-//W3C//DTD GRAMMAR 1.0//EN\" \"http://www.w3.org/TR/speech-grammar/grammar.dtd\">\n"
				+ "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" xml:lang=\"en-US\" root=\"answer\" tag-format=\"semantics/1.0\">\n"
				+ "<rule id=\"answer\" scope=\"public\"><one-of><item>yes<tag>out = ;</tag></item><item>no</item></one-of></rule>\n</grammar>\n");
		// Only the presence of an error marker is checked here, not its line.
		assertTrue("no error marker on the SRGS XML grammar", Ui.waitFor(() -> severity(xml) == IMarker.SEVERITY_ERROR));
	}

	/** Runs List Builders of the project's context menu; answers what it prints. */
	private static String listBuilders(IProject project) throws Exception {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			if ("com.ibm.voicetools.grammar.builder.ProjectContribution".equals(contribution.getAttribute("id"))) {
				IActionDelegate delegate = (IActionDelegate) contribution.getChildren("action")[0].createExecutableExtension("class");
				Action action = new Action() {
				};
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Kept so the finally block restores System.out even if the action throws.
				PrintStream stdout = System.out;
				// An autoflushing stream ensures each printed line reaches out before it is read.
				System.setOut(new PrintStream(out, true));
				try {
					delegate.selectionChanged(action, new StructuredSelection(project));
					delegate.run(action);
				} finally {
					System.setOut(stdout);
				}
				return out.toString();
			}
		throw new AssertionError("no List Builders action");
	}

	/** The highest severity of the grammar markers on the file, -1 when there is none. */
	private static int severity(IFile file) {
		try {
			// Starting at -1 makes a file with no markers report -1, and any marker with a
			// severity attribute raises the value.
			int severity = -1;
			for (IMarker m : file.findMarkers(MARKER, false, 0))
				severity = Math.max(severity, m.getAttribute(IMarker.SEVERITY, -1));
			return severity;
		} catch (CoreException e) {
			// -2 differs from -1 and from every real severity, so a wait for either of those keeps
			// polling after a failed lookup.
			return -2;
		}
	}
}
