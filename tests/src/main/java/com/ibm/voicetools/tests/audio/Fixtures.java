package com.ibm.voicetools.tests.audio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/** Workspace files, registered actions and dialogs for the audio tests, driven as a user would. */
class Fixtures {

	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		return project;
	}

	/** Half a second of a 440 Hz tone, 16-bit mono WAV at the rate. */
	static File tone(File file, float rate) throws Exception {
		int frames = (int) rate / 2;
		byte[] b = new byte[frames * 2];
		for (int i = 0; i < frames; i++) {
			int v = (int) (10000 * Math.sin(2 * Math.PI * 440 * i / rate));
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(rate, 16, 1, true, false), frames),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	static IFile tone(IProject project, String name) throws Exception {
		IFile file = project.getFile(name);
		tone(file.getLocation().toFile(), 8000);
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return file;
	}

	static IFile file(IProject project, String name, String text) throws CoreException {
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/** Runs the workbench action of this id (a popup, navigator or action-set action) on the selection. */
	static void run(String actionId, Object... selection) throws CoreException {
		for (String point : new String[] { "org.eclipse.ui.popupMenus", "org.eclipse.ui.actionSets" })
			for (IConfigurationElement parent : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
					for (IConfigurationElement action : parent.getChildren("action"))
						if (actionId.equals(action.getAttribute("id"))) {
							IActionDelegate delegate = (IActionDelegate) action.createExecutableExtension("class");
							if (delegate instanceof org.eclipse.ui.IWorkbenchWindowActionDelegate)
								((org.eclipse.ui.IWorkbenchWindowActionDelegate) delegate)
										.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
							Action a = new Action() {
							};
							delegate.selectionChanged(a, new StructuredSelection(selection));
							delegate.run(a);
							return;
						}
		throw new AssertionError("no action " + actionId);
	}

	/** The controls of an open editor or view: those of its tab in the workbench window. */
	static Composite area(IWorkbenchPart part) {
		Composite window = part.getSite().getShell();
		CTabFolder folder = find(window, CTabFolder.class, f -> {
			for (CTabItem item : f.getItems())
				if (item.getText().replace("*", "").equals(part.getTitle()))
					return true;
			return false;
		});
		for (CTabItem item : folder.getItems())
			if (item.getText().replace("*", "").equals(part.getTitle()))
				return (Composite) item.getControl();
		return null;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** When a shell with this title opens, runs the action on it (from the UI thread's event loop). */
	static void when(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						action.accept(shell);
						return;
					}
				if (++tries < 300)
					display.timerExec(100, this);
			}
		});
	}

	/** Runs the action once the condition holds (checked from the event loop, for up to a minute). */
	static void once(BooleanSupplier condition, Runnable action) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				if (condition.getAsBoolean())
					action.run();
				else if (++tries < 600)
					display.timerExec(100, this);
			}
		});
	}

	/** Presses the button; it takes the focus first, as a click gives it. */
	static void press(Button button) {
		if (!button.isEnabled())
			throw new AssertionError("disabled: " + button);
		button.getShell().forceActive();
		button.setFocus();
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void press(Composite parent, String label) {
		press(button(parent, label));
	}

	/** The first button under the parent whose label (without its mnemonic), or else tool tip, is this text. */
	static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && (text.equals(((Button) c).getText().replace("&", "")) || text.equals(c.getToolTipText())))
				return (Button) c;
			if (c instanceof Composite) {
				Button b = button((Composite) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Selects the radio button with this label, as a click does (its siblings lose the selection). */
	static void choose(Composite parent, String label) {
		Button b = button(parent, label);
		for (Control c : b.getParent().getChildren())
			if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
				((Button) c).setSelection(c == b);
		press(b);
	}

	/** The first control of this class under the parent. */
	static <T extends Control> T find(Composite parent, Class<T> type) {
		return find(parent, type, c -> true);
	}

	/** The first control of this class under the parent that passes the test. */
	static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Composite) {
				T t = find((Composite) c, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Ticks the check box of a tree item, as a click does. */
	static void check(TreeItem item) {
		item.setChecked(true);
		Event e = new Event();
		e.item = item;
		e.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, e);
	}

	/** Expands a tree item, as a click on its twistie does, and returns its children. */
	static TreeItem[] expand(TreeItem item) {
		Event e = new Event();
		e.item = item;
		item.getParent().notifyListeners(SWT.Expand, e);
		item.setExpanded(true);
		return item.getItems();
	}

	/** Whether a label under the parent shows this text. */
	static boolean shows(Composite parent, String text) {
		for (Control c : parent.getChildren())
			if (c instanceof Label && text.equals(((Label) c).getText())
					|| c instanceof Composite && shows((Composite) c, text))
				return true;
		return false;
	}

	/** Runs the UI events until the condition holds or the time is up; returns the condition. */
	static boolean spinUntil(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
		return condition.getAsBoolean();
	}
}
