package com.ibm.voicetools.tests.lexicon;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.registry.EngineRegistryReader;

/** Workspace fixtures of the lexicon tests: projects with the toolkit's builders, files, editors. */
class Projects {

	/** A project with these builders, its lexicon work done by the local speech engine. */
	static IProject create(String name, String... builders) throws CoreException {
		// the engine as chosen on the speech engine preference page
		for (EngineDescriptor engine : EngineRegistryReader.getEngines())
			if (engine.getLabel().equals("Local Speech Engine"))
				EnginesPlugin.setCurrentEngine(engine);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		ICommand[] commands = new ICommand[builders.length];
		for (int i = 0; i < builders.length; i++) {
			commands[i] = description.newCommand();
			commands[i].setBuilderName(builders[i]);
		}
		description.setBuildSpec(commands);
		project.setDescription(description, null);
		return project;
	}

	static void delete(IProject project) throws CoreException {
		page().closeAllEditors(false);
		project.delete(true, true, null);
	}

	static IFile file(IProject project, String name, String text) throws CoreException {
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	static String text(IFile file) throws Exception {
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static IEditorPart open(IFile file) throws PartInitException {
		return IDE.openEditor(page(), file, true);
	}

	/** The line numbers of the markers of the type on the file, in order. */
	static String markerLines(IFile file, String type) throws CoreException {
		java.util.List<Integer> lines = new java.util.ArrayList<Integer>();
		for (IMarker m : file.findMarkers(type, false, 0))
			lines.add(m.getAttribute(IMarker.LINE_NUMBER, -1));
		java.util.Collections.sort(lines);
		return lines.toString().replaceAll("[\\[\\] ]", "");
	}

	/** Runs the action with the stand-in sound device writing what is played to a file, and returns that file. */
	static File played(Runnable action) throws Exception {
		File out = File.createTempFile("played", ".wav");
		out.delete();
		System.setProperty("voicetools.audio.output", out.getPath());
		try {
			action.run();
			long end = System.currentTimeMillis() + 20000;
			while (!out.exists() && System.currentTimeMillis() < end)
				spin(100);
			spin(500);
		} finally {
			System.clearProperty("voicetools.audio.output");
		}
		return out;
	}

	/** Runs the UI events that are waiting, for about the given time. */
	static void spin(long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
	}
}
