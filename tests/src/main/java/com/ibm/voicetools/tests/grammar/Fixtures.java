package com.ibm.voicetools.tests.grammar;

import static com.ibm.voicetools.tests.ide.Ui.waitFor;
import static com.ibm.voicetools.tests.ide.Ui.all;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.registry.EngineRegistryReader;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

/** Workspace and UI fixtures of the grammar tests. */
class Fixtures {

	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		return project;
	}

	static IFile file(IProject project, String name, String text) throws CoreException {
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	static String text(IFile file) throws Exception {
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	/** Chooses the local speech engine, as the Speech Engines preference page does, and turns off the unknown words count message. */
	static void chooseLocalEngine() {
		VoiceToolkitPlugin.getDefault().getPreferenceStore().setValue("CONFIRM_UNKNOWN", false);
		for (EngineDescriptor engine : EngineRegistryReader.getEngines())
			if (engine.getLabel().equals("Local Speech Engine"))
				EnginesPlugin.setCurrentEngine(engine);
	}

	/** The messages of the markers of the type on the file. */
	static String markers(IFile file, String type) {
		try {
			StringBuilder messages = new StringBuilder();
			for (IMarker m : file.findMarkers(type, false, 0))
				messages.append(m.getAttribute(IMarker.MESSAGE, "")).append('\n');
			return messages.toString();
		} catch (CoreException e) {
			return e.toString();
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static boolean dismissing;

	/**
	 * Until stopDismissing, closes each message box of these titles that opens (the pronunciation check on
	 * save tells when no speech engine can check the words).
	 */
	static void dismissMessages(String... titles) {
		Display display = Display.getCurrent();
		dismissing = true;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					for (String title : titles)
						if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText()))
							shell.close();
				if (dismissing)
					display.timerExec(100, this);
			}
		});
	}

	static void stopDismissing() {
		dismissing = false;
	}
}
