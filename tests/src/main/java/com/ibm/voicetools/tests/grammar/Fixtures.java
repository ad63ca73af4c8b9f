package com.ibm.voicetools.tests.grammar;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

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

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the event loop until the condition holds or 30 seconds pass; answers the condition. */
	static boolean waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
		return condition.getAsBoolean();
	}

	/** Every control of this type under the parent, in creation order. */
	static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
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
